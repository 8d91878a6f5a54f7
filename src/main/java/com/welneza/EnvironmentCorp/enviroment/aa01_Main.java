/*
 * Serves as the login screen of the client and then routes the user into one of two RFID
 * activities. onCreate asks for runtime permissions, reads the device's ANDROID_ID, opens the
 * local SQLite database and wires the buttons, and the login button hands the entered ID and
 * password to LoginTask. LoginTask runs a chain of REST posts in the background (/login,
 * /tran/vehicle/number, then /emis/bicon three times with scrSel A, B and R), saves the login
 * reply into the default SharedPreferences and fills the static lists declared here. onPostExecute
 * picks RFIDControlActivity2 or RFIDControlActivity from the returned recycler flag, or shows the
 * error. The static fields (device id, company code, database handle, lists) hold this shared
 * state, so onCreate must run before LoginTask.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class aa01_Main extends AppCompatActivity {
    /**
     * Starts as "1.0.0" and is overwritten in onCreate with the installed package's versionName,
     * which is also shown in the version label.
     */
    public static String _versionName = "1.0.0";
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    EditText txt_userid;
    EditText txt_userpass;
    Button btn_99gg;
    Button btn_login;
    /**
     * Both service URLs are null until onCreate assigns them, and onCreate reassigns them on every
     * creation of this activity.
     */
    static String ENV_SERVICEURL;
    static String ENV_REST_SERVICEURL;
    /**
     * Holds the upper-cased ANDROID_ID, or "" when the system returns null; every request body
     * sends it as cdmaNo.
     */
    static String Curent_TELEPHONY_SERVICE;
    /**
     * Sent as companyNo in every request body that LoginTask builds.
     */
    static String DEV_COMPANY = "ATA3";
    Context context;
    private SharedPreferences preferences; // 환경설정 값을읽고 쓰기 위한 객체
    private SharedPreferences.Editor editor;

    /**
     * Opened writable in onCreate and shared statically; LoginTask uses it to prune tagnosave and
     * to rewrite and read emis_bicon_info.
     */
    public static SQLiteDatabase SQLITE_DB;
    private static DBHelper SQLITE_HELPER;
    /**
     * Raw list that LoginTask replaces with a new list of the vehcNums strings returned by
     * /tran/vehicle/number on every login that gets that far.
     */
    static ArrayList 차량번호리스트;

    /**
     * One certified-beacon entry built from an /emis/bicon reply with scrSel "A"; name, number and
     * tag are fixed, while scan time, battery text and the match counter can be changed
     * afterwards.
     */
    public static class 인증비콘데이터 {

        private String entnName;
        private String entnNo;
        private String entnBeaconTagNo;
        private String lastScanTime;
        /**
         * Always 0 after construction; only set비콘매칭완료 changes it.
         */
        private int beaconMatchDone;
        private boolean regularEntnFlag;
        private String batteryLevel;

        public 인증비콘데이터(String entnName, String entnNo, String entnBeaconTagNo, String lastScanTime, boolean regularEntnFlag, String batteryLevel) {
            this.entnName = entnName;
            this.entnNo = entnNo;
            this.entnBeaconTagNo = entnBeaconTagNo;
            this.lastScanTime = lastScanTime;
            this.beaconMatchDone = 0;
            this.regularEntnFlag = regularEntnFlag;
            this.batteryLevel = batteryLevel;
        }
        public String get최종스캔시간(){
            return lastScanTime;
        }
        public void set최종스캔시간(String lastScanTime){
            this.lastScanTime = lastScanTime;
        }
        public void set배터리잔량(String batteryLevel){
            this.batteryLevel = batteryLevel;
        }
        public void set비콘매칭완료(int beaconMatchDone){
            this.beaconMatchDone = beaconMatchDone;
        }
        public String get배터리잔량(){
            return batteryLevel;
        }
        public int get비콘매칭완료(){
            return beaconMatchDone;
        }
        public boolean get정식배출자여부(){
            return  regularEntnFlag;
        }
        public String get배출업체명() { return entnName; }
        public String get배출업체번호() { return entnNo; }
        public String get배출업체의비콘태그번호()
        {
            return entnBeaconTagNo;
        }
    }

    /**
     * Rebuilt by LoginTask only when recyclerFlag is "N"; any other login leaves whatever a
     * previous run stored here, or null if none ran.
     */
    static ArrayList<인증비콘데이터> 인증비콘정보리스트들;


    /**
     * Immutable name, code and beacon tag of one temporary discharger, loaded from the
     * emis_bicon_info table rather than straight from the server reply.
     */
    public static class TempDischargerData {
        private String tempEntnName;
        private String tempEntnCode;
        private String beaconTag;

        public TempDischargerData(String tempEntnName, String tempEntnCode, String beaconTag) {
            this.tempEntnName = tempEntnName;
            this.tempEntnCode = tempEntnCode;
            this.beaconTag = beaconTag;
        }

        public String get임시배출자명() {
            return tempEntnName;
        }

        public String get임시배출자코드() {
            return tempEntnCode;
        }

        public String get비콘태그() {
            return beaconTag;
        }

    }

    /**
     * Rebuilt by LoginTask on the "N" path; entries come from the emis_bicon_info rows whose
     * loginid matches the ID just used to log in.
     */
    static ArrayList<TempDischargerData> 임시배출자데이터들;


    /**
     * Substitute-input entry from an /emis/bicon reply with scrSel "R"; the last scan time starts
     * as "" and, with the battery and scan flag, is a public field that other code can write
     * directly.
     */
    public static class 대체입력배출자데이터 {
        private String substituteEntnName;
        private String substituteEntnCode;
        private String beaconTag;
        public  String 최종스캔시간;
        public  String 배터리;
        public  boolean 스캔유무;

        public 대체입력배출자데이터(String substituteEntnName, String substituteEntnCode, String beaconTag,String battery,boolean scanFlag) {
            this.substituteEntnName = substituteEntnName;
            this.substituteEntnCode = substituteEntnCode;
            this.beaconTag = beaconTag;
            this.배터리 = battery;
            this.스캔유무 = scanFlag;
            this.최종스캔시간 = "";
        }
        public String get대체입력배출자명() {
            return substituteEntnName;
        }

        public String get대체입력배출자코드() {
            return substituteEntnCode;
        }

        public String get비콘태그() {
            return beaconTag;
        }

        public String get배터리() { return  배터리;}

        public  boolean get스캔유무() { return  스캔유무; }
        public void  set최종스캔시간(String lastScanTime) {this.최종스캔시간 = lastScanTime;}
        public String  get최종스캔시간() {return this.최종스캔시간;}
    }

    /**
     * Rebuilt by LoginTask on the "N" path; LoginTask creates every entry with battery "" and scan
     * flag false.
     */
    static ArrayList<대체입력배출자데이터> 대체입력데이터들;



    /**
     * Time of the last tap on the login button in elapsedRealtime milliseconds, used to ignore
     * taps that come within 3000 ms of the previous one.
     */
    private Long mLastClickTime = 0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa01_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        try {
            // On NameNotFoundException the default "1.0.0" stays and only the message is logged.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            _versionName = pi.versionName;
            Log.e("TEST", String.format("versionName : %s",_versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TEST", e.getMessage());
        }
        int permissionCheck_bt_admin;
        int permissionCheck_bt;
        int permissionCheck_foregound;
        int permissionCheck_bglocation;
        int permissionCheck_cloaction;
        int permissionCheck_floaction;
        int permissionCheck_write;
        int permissionCheck_read;
        int permissionCheck_lock;
        int permissionCheck_vib;
        int permissionCheck_internet;
        int permissionCheck_installed;


        // Each result is PERMISSION_GRANTED or PERMISSION_DENIED; one denied permission is enough
        // to trigger the request for the whole set below.
        permissionCheck_foregound = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE);
        permissionCheck_bglocation =  checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        permissionCheck_cloaction =  checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionCheck_bt_admin =  checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        permissionCheck_bt =  checkSelfPermission(Manifest.permission.BLUETOOTH);
        permissionCheck_floaction =  checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionCheck_write =  checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck_read =  checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionCheck_lock =  checkSelfPermission(Manifest.permission.WAKE_LOCK);
        permissionCheck_vib =  checkSelfPermission(Manifest.permission.VIBRATE);
        permissionCheck_internet =  checkSelfPermission(Manifest.permission.INTERNET);
        permissionCheck_installed =  checkSelfPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);


        if (
                permissionCheck_foregound == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_bglocation == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_cloaction == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_bt_admin == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_bt == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_floaction == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_internet == PackageManager.PERMISSION_DENIED ||

                        permissionCheck_vib == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_lock == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_read == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_write == PackageManager.PERMISSION_DENIED ||
                        permissionCheck_installed == PackageManager.PERMISSION_DENIED
        ) {

            // requestPermissions is asynchronous and shows the system prompt later, so onCreate
            // goes on setting up the screen whether or not anything is granted yet; 1000 is the
            // request code the result callback would receive.
            requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.INTERNET
                    , Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);



        }





        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        txt_userid = findViewById(R.id.txt_userid);
        // Prefills the ID saved as LASTLOGINID by the last successful login, or "" before any.
        txt_userid.setText(preferences.getString("LASTLOGINID",""));
        txt_userpass = (EditText) findViewById(R.id.txt_userpass);
        // Focus goes to the password field and the soft keyboard is forced open, because the ID is
        // usually already filled in.
        txt_userpass.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);


        ENV_SERVICEURL = "http://api.server.example:6262/services/transreceive?wsdl";
        ENV_REST_SERVICEURL = "http://api.server.example:8005/mobile";


        // The ID is upper-cased after the null check, so the label, the cdmaNo field and the
        // stored LOGIN_CDMANO comparison all see one case.
        Curent_TELEPHONY_SERVICE = Settings.Secure.getString(aa01_Main.this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(Curent_TELEPHONY_SERVICE == null){
            Curent_TELEPHONY_SERVICE = "";
        }
        Curent_TELEPHONY_SERVICE = Curent_TELEPHONY_SERVICE.toUpperCase();

        // Only a blank ID reaches here; the dialog cannot be cancelled, and its button finishes
        // the activity, but the rest of onCreate still runs first.
        if (Curent_TELEPHONY_SERVICE.trim().length() == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            dialog.setMessage("CDMA 번호 및 시리얼번호가 잘못되었습니다.");
            dialog.setCancelable(false);

            dialog.setPositiveButton("[확 인]", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // The message TextView exists only after show(), so the enlarged text size has to be
            // set after this call.
            AlertDialog alertDialog = dialog.show();
            TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
            messageView.setTextSize(42);
        }



        // Opens or creates "env.db" at schema version 1 through DBHelper.
        SQLITE_HELPER = new DBHelper(this, "env.db", null, 1);
        SQLITE_DB = SQLITE_HELPER.getWritableDatabase();
        // Runs the helper's onCreate against the open database on every launch, not only when the
        // file is first created, so what it executes meets existing tables each time.
        SQLITE_HELPER.onCreate(SQLITE_DB);


        TextView verText = (TextView) findViewById(R.id.textView2);
        // Shows the installed version name followed by the fixed text ": 8005".
        verText.setText(String.format("Ver %s : 8005",_versionName));
        verText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens RFIDControlActivity straight away, without going through LoginTask, so none of the
        // static lists or login preferences are refreshed by this path.
        final Button btn01  = (Button) findViewById(R.id.btn_99);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(aa01_Main.this.context, RFIDControlActivity.class);
                aa01_Main.this.startActivity(intent);
            }
        });

        Button btn02  = (Button) findViewById(R.id.btn_end);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Exit confirmation: "no" only dismisses the dialog, "yes" finishes this activity;
                // onBackPressed builds the same dialog.
                final Dialog dilaog01 = new Dialog(aa01_Main.this.context);
                dilaog01.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog01.setContentView(R.layout.z_dialog01);
                dilaog01.show();
                dilaog01.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button noBtn = (Button) dilaog01.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog01.dismiss();
                    }
                });
                dilaog01.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
        });

        btn_login  = (Button) findViewById(R.id.btn_changepass);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: the tap is handled only when more than 3000 ms have passed since
                // mLastClickTime, and the first tap passes once more than 3000 ms have elapsed
                // since boot.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 3000) {
                    final MediaPlayer mediaPlayer  = MediaPlayer.create(aa01_Main.this.context, R.raw.wav_btnclick2);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                    try {
                        String userid = txt_userid.getText().toString();
                        String userpass = txt_userpass.getText().toString();

                        // Blank ID or password is turned into an exception so that it ends in the
                        // same error dialog as any other failure in this block.
                        if (userid.trim().length() == 0) {
                            throw new Exception("ID없음");
                        }
                        if (userpass.trim().length() == 0) {
                            throw new Exception("비번없음");
                        }

                        // A new LoginTask is created per tap because an AsyncTask instance can be
                        // executed only once; strings[0] is the ID and strings[1] the password.
                        new aa01_Main.LoginTask().execute(new String[]{userid, userpass});

                    } catch (Exception ex) {

                        // The dialog's only button does nothing beyond closing it, so the user
                        // stays on the login form.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aa01_Main.this.context, R.style.MyAlertDialogStyle);
                        dialog.setMessage("[에러]\n" + ex.getMessage());
                        dialog.setCancelable(false);

                        dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = dialog.show();
                        TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                        messageView.setTextSize(38);

                    }
                }
                // Updated on every tap, including ignored ones: taps at 0, 2000 and 4000 ms handle
                // only the first, since 4000 - 2000 is not over 3000.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        TextView tv_serialNumber = (TextView) findViewById(R.id.tv_serial);
        tv_serialNumber.setText(Curent_TELEPHONY_SERVICE);
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour, so back only leaves the screen after "yes" is
        // pressed in the confirmation dialog.
        final Dialog dilaog01 = new Dialog(aa01_Main.this);
        dilaog01.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dilaog01.setContentView(R.layout.z_dialog01);
        dilaog01.show();
        dilaog01.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button noBtn = (Button) dilaog01.findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dilaog01.dismiss();
            }
        });
        dilaog01.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, String, Void> {
        /**
         * 0 means every step finished; the outer catch in doInBackground sets it to 1.
         */
        private int ercode=0;
        private String ermessage="";
        /**
         * Built when the task object is created, which happens in the click handler on the UI
         * thread; shown in onPreExecute and dismissed at the end of onPostExecute on both paths.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa01_Main.this.context);
        String recyclerFlag;
        /**
         * The ID being logged in with; it is stored as LASTLOGINID and used as loginid in the
         * emis_bicon_info rows.
         */
        String UserID ;

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("로그인 중..");
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... strings) {

            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                System.out.println("current: " + dateFormat.format(cal.getTime()));
                String dateString = dateFormat.format(cal.getTime());
                // The first formatted date is replaced by the date three days earlier, which
                // becomes the cutoff for pruning.
                cal.add(Calendar.DAY_OF_MONTH,-3);
                dateString =  dateFormat.format(cal.getTime());

                // 3일 지난 태그 저장 기록 삭제
                try {
                    // The yyyy-MM-dd form sorts as text in date order, so the string comparison
                    // removes rows whose savedate is earlier than three days before today; a
                    // failure here is ignored and login continues.
                    String strsql = "delete from tagnosave where savedate  < '" + dateString + "' ;";
                    SQLITE_DB.execSQL(strsql);
                } catch (Exception ex) {
                    ex.getMessage();
                }

                UserID = strings[0];
                String UserPass = strings[1];


                ApiResult apiResult;
                String ub_no = "";

                JSONObject jsonParams = new JSONObject();
                String  bodyJsonString;

                jsonParams.put("companyNo", DEV_COMPANY);
                jsonParams.put("cdmaNo", Curent_TELEPHONY_SERVICE);
                jsonParams.put("biconTag", "");
                jsonParams.put("emisEntn", "");

                jsonParams.put("userId", UserID);
                jsonParams.put("userPwd", UserPass);


                 // callRestApiByPost returns null when the call fails, which this task turns into
                 // a communication-error exception.
                 apiResult = env_utils.callRestApiByPost("/login",jsonParams);


                if (apiResult != null) {
                    System.out.println("result: " + apiResult.getResult());
                    System.out.println("status: " + apiResult.getStatus());
                    System.out.println("message: " + apiResult.getMessage());
                    boolean checkItem = apiResult.getItems() == null;
                    System.out.println("getItems is null: " + checkItem);
                    System.out.println(apiResult.toString());




                } else {
                    System.out.println("result is null");
                }

                if (apiResult == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }

                String strResult = apiResult.getItems();
                System.out.println(strResult);

                // 응답 항목의 값을 순서대로 배열에 담는다
                Type type = new TypeToken<Map<String, Object>>(){}.getType();
                // Gson builds the map with the reply's keys in their original order, and that
                // order is what the fixed indexes below rely on.
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(strResult, type);
                String[] values = new String[map.size()];
                Iterator<Object> iter = map.values().iterator();
                int i = 0;
                while (iter.hasNext()) {
                    // Each value is cast to String, so a number, boolean or nested object in the
                    // reply throws ClassCastException, which ends up in the outer catch as a
                    // failed login.
                    values[i++] = (String)iter.next();
                }

                // Values up to index 12, the download address, are read below.
                if (values.length < 13) {
                    // With fewer than 13 values the server's own message becomes the error text,
                    // even before the result code is checked.
                    throw new Exception(apiResult.getMessage());
                }

                String resultCode = values[0];
                ub_no = values[1];
                String loginID = values[2];

                String loginName = values[3];
                loginName = Html.fromHtml(loginName).toString();


                String customerName = values[4];
                customerName = Html.fromHtml(customerName).toString();

                // The recycler flag decides later calls and the target screen: "N" requires
                // vehicle data and loads the beacon lists, and "Y" (any case) opens
                // RFIDControlActivity2.
                recyclerFlag = values[5];
                String cdmaNo = values[6];
                String sirialNo = values[7];
                String readerType = values[8];

                String mobileversion_seq = values[10];	// <앱 버전 시퀀스>
                String mobileversion = values[11];	// <앱버전>
                String mobileversion_downurl = values[12];	// <앱 다운로드 주소>

                String regdevice;	         // <기기등록여부>
                String notice;	             // <공지내용>
                try{
                    // Indexes 13 and 14 are mandatory; a shorter reply throws
                    // ArrayIndexOutOfBoundsException, which is rethrown with extra text and fails
                    // the login.
                    regdevice = values[13];
                    notice = values[14];
                } catch (Exception ex) {
                    throw new Exception(ex.getMessage() + "\n기기등록여부 / 공지내용을 가져오지 못했습니다.");
                }
                String beaconPersistTime = "60";
                try {
                    // Index 15 is optional: with exactly 15 values the catch keeps the default
                    // "60".
                    beaconPersistTime = values[15];
                } catch(Exception ex) {
                    beaconPersistTime = "60";
                }
                finally {
                    Log.e("TEST", String.format("beaconPersistTime: %S",beaconPersistTime));
                }

                String login_giveyn;
                if (values.length > 9) {
                    login_giveyn = values[9];
                } else {
                    login_giveyn = "";
                }


                // Checked only after parsing, so a reply with result code other than "SUC" (in any
                // case) fails with a fixed message and nothing is written to preferences.
                if (!resultCode.toUpperCase().equals("SUC")) {
                    throw new Exception("로그인에 실패 했습니다.");
                }


                // Every value from the login reply is stored under LOGIN_* keys; the recycler flag
                // is stored under LOGIN_REP_NAME.
                editor = preferences.edit();
                editor.putString("LASTLOGINID", UserID);
                editor.putString("LOGIN_UB_NO", ub_no);
                editor.putString("LOGIN_ID", loginID);
                editor.putString("LOGIN_NAME", loginName);
                editor.putString("LOGIN_CUSTOMER_NAME", customerName);
                editor.putString("LOGIN_REP_NAME", recyclerFlag);
                editor.putString("LOGIN_CDMANO", cdmaNo);
                editor.putString("LOGIN_SERIALNO", sirialNo);
                editor.putString("LOGIN_READERTYPE", readerType);
                editor.putString("LOGIN_GIVEYN", login_giveyn);
                editor.putString("LOGIN_MOBILEVERSION_SEQ", mobileversion_seq); //	 <앱 버전 시퀀스>
                editor.putString("LOGIN_MOBILEVERSION", mobileversion); //	 <앱버전>
                editor.putString("LOGIN_MOBILEVERSION_DOWNURL", mobileversion_downurl); //	 <앱 다운로드 주소>
                editor.putString("LOGIN_REGDEVICE", regdevice); //	 <기기등록여부>
                editor.putString("LOGIN_NOTICE", notice); //	 <공지내용>
                editor.putString("LOGIN_PERSISTTIME", beaconPersistTime); //	 <비콘 지속시간>
                // apply writes to disk later, but the in-memory values change at once, so the
                // read-back of LOGIN_UB_NO just below already returns the new ub_no.
                editor.apply();


                ub_no = preferences.getString("LOGIN_UB_NO", "");

                 jsonParams = new JSONObject();

                jsonParams.put("companyNo", DEV_COMPANY);
                jsonParams.put("cdmaNo", Curent_TELEPHONY_SERVICE);
                jsonParams.put("biconTag", "");
                jsonParams.put("emisEntn", "");
                jsonParams.put("tranEntn", ub_no);


                // Asks for the vehicle numbers of the logged-in business number, sent as tranEntn.
                apiResult = env_utils.callRestApiByPost("/tran/vehicle/number",jsonParams);

                if (apiResult == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }



                bodyJsonString = apiResult.getItems();
                // Missing vehicle data is an error only for recyclerFlag "N"; for other flags a
                // null reply just leaves the vehicle list empty.
                if (recyclerFlag.equals("N") && bodyJsonString == null) {
                    throw new Exception("차량정보가 없습니다.");
                }
                Type type2 = new TypeToken<List<Map<String, String>>>(){}.getType();
                Gson gson2 = new Gson();
                // Gson returns null for a null input string, which the null check below then
                // handles.
                List<Map<String, String>> listItems = gson2.fromJson(bodyJsonString, type2);

                차량번호리스트 = new ArrayList<String>();

                if (listItems != null) for (Map<String, String> item : listItems) {
                    차량번호리스트.add(item.get("vehcNums"));
                }

                // Any flag other than "N" ends the task here with ercode still 0, so the three
                // /emis/bicon calls run only for "N".
                if (!recyclerFlag.equals("N")) {
                      return null;
                }

                // scrSel - A: 인증 비콘, B: 임시배출자, R: 대체입력
                jsonParams = new JSONObject();

                jsonParams.put("companyNo", DEV_COMPANY);
                jsonParams.put("cdmaNo", Curent_TELEPHONY_SERVICE);
                jsonParams.put("biconTag", "");
                jsonParams.put("emisEntn", "");
                jsonParams.put("tranEntn", ub_no);
                jsonParams.put("imsiBicon", "");
                jsonParams.put("scrSel", "A");

                apiResult = env_utils.callRestApiByPost("/emis/bicon", jsonParams);
                if (apiResult == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }

                // The list is replaced before the reply is examined, so an empty or null reply
                // leaves it empty rather than holding older entries.
                인증비콘정보리스트들 = new ArrayList<>();


                 strResult = apiResult.getItems();
                if (strResult != null) {

                    if (!strResult.isEmpty()) {
                        Type type4 = new TypeToken<List<Map<String, String>>>() {}.getType();
                        Gson gson4 = new Gson();
                        List<Map<String, String>> listItems4 = gson4.fromJson(strResult, type4);
                        for (Map<String, String> item : listItems4) {
                            // Each certified beacon starts with an empty scan time, the regular
                            // flag true and battery "-".
                            인증비콘정보리스트들.add(new 인증비콘데이터(item.get("entnName"),item.get("entn"),item.get("biconTag"),"",true,"-"))  ;
                        }

                        System.out.println(인증비콘정보리스트들.size());
                    }
                }

                     jsonParams = new JSONObject();
                jsonParams.put("companyNo", DEV_COMPANY);
                jsonParams.put("cdmaNo", Curent_TELEPHONY_SERVICE);
                jsonParams.put("biconTag", "");
                jsonParams.put("emisEntn", "");
                jsonParams.put("tranEntn", ub_no);
                jsonParams.put("imsiBicon", "");
                jsonParams.put("scrSel", "B");

                apiResult = env_utils.callRestApiByPost("/emis/bicon", jsonParams);
                if (apiResult == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }

                // Temporary discharger entries are read back from the local table rather than
                // built straight from the reply.
                임시배출자데이터들 = new ArrayList<>();


                strResult = apiResult.getItems();

                if (strResult != null) {

                    if (!strResult.isEmpty()) {
                        Type type2Temp = new TypeToken<List<Map<String, String>>>() {}.getType();
                        Gson gson2Temp = new Gson();
                        List<Map<String, String>> listItems2Temp = gson2Temp.fromJson(strResult, type2Temp);
                        System.out.println("listItems: " + listItems2Temp.size());

                        if (!listItems2Temp.isEmpty()) {
                            // The delete clears the whole table, for every loginid, but only when
                            // the server list has at least one item; an empty list keeps the old
                            // rows, which the query below then reads.
                            SQLITE_DB.execSQL("DELETE FROM emis_bicon_info");
                            for (Map<String, String> item : listItems2Temp) {
                                String entnNameSql = item.get("entnName");
                                String entnSql = item.get("entn");
                                String biconTagSql = item.get("biconTag");
                                try {
                                    String execStr = "INSERT INTO emis_bicon_info(";

                                    execStr = execStr +"loginid,";
                                    execStr = execStr +"imsi_bicon,";
                                    execStr = execStr +"ndate,";
                                    execStr = execStr +"emis_entn_cd,";
                                    execStr = execStr +"emis_entn_nm)";
                                    execStr = execStr + " values(";
                                    execStr = execStr +"?,";
                                    execStr = execStr +"?,";
                                    execStr = execStr +"CURRENT_TIMESTAMP,";
                                    execStr = execStr +"?,";
                                    execStr = execStr +"?)";

                                    // Bound parameters in the order loginid, imsi_bicon,
                                    // emis_entn_cd, emis_entn_nm; ndate comes from SQLite's
                                    // CURRENT_TIMESTAMP, and a failed insert skips only that one
                                    // row.
                                    SQLITE_DB.execSQL(execStr, new Object[]{UserID, biconTagSql, entnSql, entnNameSql});


                                }catch (Exception ex)
                                {
                                    ex.getMessage();
                                }

                            }

                        }


                        // Only rows saved for the ID used in this login are loaded, which after a
                        // fresh rewrite are the rows just inserted.
                        String strsql = "select imsi_bicon,emis_entn_cd,emis_entn_nm from emis_bicon_info where loginid = ?;";
                        Cursor cursor = SQLITE_DB.rawQuery(strsql, new String[]{UserID});
                        while (cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex("emis_entn_nm");
                            String emisEntnName = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex("emis_entn_cd");
                            String itemCode = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex("imsi_bicon");

                            String biconTag = cursor.getString(columnIndex);

                            임시배출자데이터들.add(new TempDischargerData(emisEntnName,itemCode,biconTag))  ;

                        }
                        cursor.close();



                    }
                }

                 jsonParams = new JSONObject();

                jsonParams.put("companyNo", DEV_COMPANY);
                jsonParams.put("cdmaNo", Curent_TELEPHONY_SERVICE);
                jsonParams.put("biconTag", "");
                jsonParams.put("emisEntn", "");
                jsonParams.put("tranEntn", ub_no);
                jsonParams.put("imsiBicon", "");
                jsonParams.put("scrSel", "R");

                apiResult = env_utils.callRestApiByPost("/emis/bicon", jsonParams);
                if (apiResult == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }

                // Replaced before the reply is read, so a null or empty reply leaves the
                // substitute list empty.
                대체입력데이터들 = new ArrayList<>();


                strResult = apiResult.getItems();
                if (strResult != null) {
                    if (!strResult.isEmpty()) {
                        Type type3 = new TypeToken<List<Map<String, String>>>() {
                        }.getType();
                        Gson gson3 = new Gson();
                        List<Map<String, String>> listItems3 = gson3.fromJson(strResult, type3);
                        System.out.println("listItems: " + listItems3.size());

                        for (Map<String, String> item : listItems3) {
                            String entnName = item.get("entnName");
                            String entn = item.get("entn");
                            String biconTag = item.get("biconTag");
                            // Known status codes in the tag field are swapped for Korean labels; a
                            // null tag throws NullPointerException here and fails the login.
                            if (biconTag.equals("RQFIN")) biconTag = "신청완료";
                            if (biconTag.equals("NOBUY")) biconTag = "미구매";
                            if (biconTag.equals("NOREP")) biconTag = "대체입력제한";
                            // "null" in any letter case, or a blank tag, is normalised to "NULL",
                            // so later code sees one marker for a missing tag.
                            if (biconTag.toUpperCase(Locale.ROOT).equals("NULL")) biconTag = "NULL";
                            if (biconTag.trim().length() == 0) biconTag = "NULL";
                            대체입력데이터들.add(new 대체입력배출자데이터(entnName,entn,biconTag,"",false));
                        }
                    }
                }

            }catch (Exception ex)
            {
                // The message may be null for exceptions thrown without one, and the error dialog
                // then shows "null" after its prefix.
                ercode = 1;
                ermessage = ex.getMessage();

            }

            return null;

        }



        @Override
        protected void onPostExecute(Void aVoid) {
            // Success means every step ran without an exception, including the early return for a
            // recyclerFlag other than "N".
            if (ercode == 0) {
                final MediaPlayer mediaPlayer  = MediaPlayer.create(aa01_Main.this.context, R.raw.wav_succ2);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
                //로그인 성공 화면으로

                runOnUiThread(() -> {
                    // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                    // at once; the ID field stays filled for the next login.
                    txt_userpass.setText("");
                });

                // recyclerFlag "Y" in any case opens RFIDControlActivity2, and every other value,
                // "N" included, opens RFIDControlActivity.
                if (recyclerFlag.toUpperCase().equals("Y")) {
                    Intent intent = new Intent(aa01_Main.this.context, RFIDControlActivity2.class);
                    aa01_Main.this.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(aa01_Main.this.context, RFIDControlActivity.class);
                    aa01_Main.this.startActivity(intent);
                }



            }
            else {
                // The failure path plays its own sound and shows ermessage in a non-cancelable
                // dialog whose button only closes it.
                final MediaPlayer mediaPlayer  = MediaPlayer.create(aa01_Main.this.context, R.raw.wav_catch);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();

                AlertDialog.Builder dialog = new AlertDialog.Builder(aa01_Main.this.context, R.style.MyAlertDialogStyle);
                dialog.setMessage("로그인에실패\n" + ermessage);
                dialog.setCancelable(false);

                dialog.setPositiveButton("[확 인]", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = dialog.show();
                TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                messageView.setTextSize(42);


            }
            // Dismissed after either path, so the spinner is left showing until the next screen or
            // the error dialog has been started.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);
        }

    }


}
