/*
 * Runs the main menu screen and manages the Bluetooth connection to a handheld RFID reader.
 * onCreate loads saved login values and shows an update prompt when the installed version differs
 * from the stored one. Otherwise it wires the menu buttons that open work screens, and it colours
 * two of them by the row counts of local SQLite tables. A connection switch drives the reader: its
 * change listener calls performSwitchClicked, which builds the reader from saved Bluetooth
 * preferences and then connects or disconnects. The reader's state callbacks close the wait
 * dialog, force Normal mode and reset the switch. The reader sits in a static field, so this
 * screen registers itself with a remove-then-add pair, detaches in onDestroy, and updates counts
 * and switch state in onActivityResult as each sub-screen returns.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.welneza.EnvironmentCorp.enviroment.util.PreferenceUtil;
import com.welneza.EnvironmentCorp.enviroment.util.Utils;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import java.lang.ref.WeakReference;

/**
 * Receives both reader state events and UHF tag events from the shared reader. It is registered
 * through addListener in onCreate, in performSwitchClicked and in the DCINPUT/INFO_SEARCH result
 * branch.
 */
public class RFIDControlActivity extends AppCompatActivity implements
        IATEAReaderEventListener,
        IATRfidUhfEventListener {
    private static final String TAG = RFIDControlActivity.class.getSimpleName();
    /**
     * REQUEST_CONNECT and REQUEST_DISCONNECT are message codes for mHandler, not request codes for
     * startActivityForResult.
     */
    private static final int REQUEST_CONNECT = 0x1001;
    private static final int REQUEST_DISCONNECT = 0x1002;
    private static final int REQUEST_DOUBLE_TAG_SEARCH = 0x1004;
    private static final int REQUEST_NOT_SEND_TAG_SEARCH = 0x1005;
    private static final int REQUEST_NOTICE = 0x1006;
    private static int REQUEST_DATA_FORMAT = 0x1010;
    /**
     * REQUEST_BLUETOOTH has the same value as REQUEST_CONNECT, and REQUEST_SEARCH_RFIDREADER has
     * the same value as REQUEST_DISCONNECT. They do not collide, because Handler messages and
     * activity results travel through different channels.
     */
    private static int REQUEST_BLUETOOTH = 0x1001;
    private static final int REQUEST_SEARCH_RFIDREADER = 0x1002;
    private static final int REQUEST_DCINPUT = 0x1007;
    private static final int REQUEST_INFO_SEARCH = 0x1008;
    private Utils mUtil;
    private ProgressDialog mProgress = null;
    private boolean mIsDrawerOpen = false;
    /**
     * Public static, so every instance shares it. onCreate and AsyncInit only ever set it to
     * false.
     */
    public static boolean POWER_OFF_FLAG;
    private boolean isProgress = false;
    private boolean isPause = false;
    /**
     * Holds this screen through a weak reference. Delayed messages posted from
     * requestRfidConnection arrive in checkConnection.
     */
    private ConnectionCheckHandler mHandler = new ConnectionCheckHandler(this);
    /**
     * Written only by onReaderStateChanged: true on Connected, false on Disconnected and
     * Connecting. The tv_newgun click reads it to decide whether to disconnect before opening the
     * search screen.
     */
    private boolean mIsConnected = false;
    private boolean mConnectToReader = true;
    Context context;
    private TextView tv_newgun;
    private static final int REQUEST_WBJ_INSU = 0x1003;
    /**
     * Both battery-intake buttons share this field, so a tap on either one blocks the other for
     * the same 3000 ms window. It starts at 0, so the first tap passes once the device has been up
     * more than 3 seconds.
     */
    private Long mLastClickTime = 0L;

    ProgressDialog _waitDialog;

    private Switch mSwitchConnState;

    private PreferenceUtil mPrefUtil;
    /**
     * Static, so the reader outlives this activity and is shared across instances. The
     * search-result branch sets it to null so that the next performSwitchClicked builds a fresh
     * reader.
     */
    private static ATEAReader mReader = null;

    private BluetoothAdapter mBluetoothAdapter;

    private String mDeviceName;

    /**
     * Lets onResume run initState once per instance instead of on every return from a sub-screen.
     */
    private boolean mFirstRun = true;

    Button btn_wbj_doubletagserch;
    Button btn_wbj_pnotsendtagserch;

    /**
     * Returns the existing reader when there is one. Otherwise the saved name and MAC address must
     * both be non-empty, or it logs and returns null, which callers treat as no device chosen yet.
     * A newly built reader is not stored here; callers assign the result to mReader.
     */
    private ATEAReader getRfidReader() {

        String devName = mPrefUtil.getStringPreference("connect_bt_name");
        String devAddr = mPrefUtil.getStringPreference("connect_bt_macaddr");

        if (mReader == null) {

            if (devName == null || devName.isEmpty()) {
                Log.e(TAG, "devName is null or empty");
                return null;
            } else {
                if (devAddr == null || devAddr.isEmpty()) {
                    Log.e(TAG, "devAddr is null or empty");
                    return null;
                }
                return ReaderManager.getReader(
                        ConnectType.Bluetooth,
                        devName,
                        devAddr,
                        false);
            }
        }

        Log.d(TAG, "mReader is already created.");
        return mReader;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtil = new Utils(RFIDControlActivity.this);

        mPrefUtil = new PreferenceUtil(getApplicationContext());

        setFinishOnTouchOutside(false);
        setContentView(R.layout.content_main);

        // This single dialog is passed to every Utils.showProgress call: connect, disconnect,
        // AsyncInit and AsyncClose.
        mProgress = new ProgressDialog(this);

        // get RFIDREader instance
        mReader = getRfidReader();
        // A null reader is left as is here. performSwitchClicked opens the search screen when the
        // switch is turned on without one.
        if (mReader != null) {
            mReader.addListener(this);
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mSwitchConnState = (Switch) findViewById(R.id.switch_read_connect);

        tv_newgun = (TextView)findViewById(R.id.tv_newgun);
        tv_newgun.setOnClickListener(mOnClickListener);

        // key_first_start defaults to true, so the two flags are reset to false only on the first
        // launch. The statement after this block then stores false, so later launches skip the
        // reset.
        if (mPrefUtil.getBooleanPreference("key_first_start", true)) {
            mPrefUtil.putBooleanPreference("keySaveLog", false);
            mPrefUtil.putBooleanPreference("KeyAcanAutoEnable", false);
        }

        mPrefUtil.putBooleanPreference("key_first_start", false);

        POWER_OFF_FLAG = false;

        // Bluetooth state receiver

        try {
            // Registered here and unregistered in onDestroy. If registration throws, the exception
            // is discarded and onCreate carries on.
            IntentFilter bluetoothStateFilter = new IntentFilter();
            bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            this.registerReceiver(mBluetoothOffReceiver, bluetoothStateFilter);

            IntentFilter uiFilter = new IntentFilter();
            uiFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        }catch(Exception e){

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        String latestVersion = "";
        String msg_notice = "";
        // latestVersion falls back to "0" when no login has stored it. A missing value therefore
        // differs from the installed version name, unless that name is itself "0", and the update
        // dialog appears.
        String VERSION_NM = aa01_Main._versionName;

        SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(RFIDControlActivity.this);

        latestVersion = userInfo.getString("LOGIN_MOBILEVERSION", "0");

        LOGIN_REGDEVICE = userInfo.getString("LOGIN_REGDEVICE", "");
        msg_notice = userInfo.getString("LOGIN_NOTICE", "");

        // When the versions differ, only the update dialog is shown. The button wiring, the
        // unsent-tag prompt and the button colouring in the else branch are all skipped, but the
        // notice and device checks after that branch still run.
        if (!VERSION_NM.equals(latestVersion)) {

            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.z_dialog_updatecheck, viewGroup, false);
            Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);


            AlertDialog.Builder builder = new AlertDialog.Builder(RFIDControlActivity.this);
            builder.setView(dialogView);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(RFIDControlActivity.this, _99_download_apk.class);
                    startActivity(intent);

                }
            });
        }
        else {


        //환경설정
        Button btn = findViewById(R.id.btn_setting);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each click creates a fresh MediaPlayer for the click sound and releases it from
                // its own completion listener, so no player is kept in a field.
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                Intent intent = new Intent(context, aa10_00_setting.class);
                // Request code 1000 matches no branch in onActivityResult, so returning from this
                // screen changes nothing here.
                startActivityForResult(intent, 1000);

            }
        });

        //프로그램 종료
        btn = findViewById(R.id.btn_end);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                // Unlike the back-press dialog, the yes button here finishes without disconnecting
                // first. onDestroy then disconnects a connected reader.
                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog02);
                dilaog.show();
                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });
                dilaog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                        finish();
                    }
                });

            }
        });


        //비밀번호 변경
        btn = findViewById(R.id.btn_changepass);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                Intent intent = new Intent(context, aa12_00_wbj_changepassword.class);
                startActivityForResult(intent, 1000);

            }
        });

        //폐배터리
        btn = findViewById(R.id.btn_wbj_insu);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            // 중복 클릭 방지 시간 설정
            if (SystemClock.elapsedRealtime() - mLastClickTime > 3000) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa02_01_wbj_insu2.class);
                // Sends DCINPUT "N" with REQUEST_WBJ_INSU. The next button sends "Y" with
                // REQUEST_DCINPUT, and onActivityResult handles the two codes differently.
                intent.putExtra("DCINPUT", "N");
                startActivityForResult(intent, REQUEST_WBJ_INSU);
            }

                // Updated on every tap, including ignored ones, so each gap is measured from the
                // previous tap rather than from the last opening. For example, taps at 10.0, 12.0,
                // 14.0 and 17.5 s open the screen only on the first and last tap.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        //폐배터리 입수
        btn = findViewById(R.id.btn_wbj_insu3);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            // 중복 클릭 방지 시간 설정
            if (SystemClock.elapsedRealtime() - mLastClickTime > 3000) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa02_01_wbj_insu2.class);
                intent.putExtra("DCINPUT", "Y");
                startActivityForResult(intent, REQUEST_DCINPUT);
            }

                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        //배터리 적재함 교체
        btn = findViewById(R.id.btn_wbj_bgchanggo);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick1);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa04_01_wbj_storeagewhwaypoint2.class);
                startActivityForResult(intent, 1000);

            }
        });

        //페기물 정보조회
        btn = findViewById(R.id.btn_wbj_pinfoserch);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick1);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa05_01_wbj_pegimulserch.class);
                // REQUEST_INFO_SEARCH shares the switch-reset and listener re-registration branch
                // with REQUEST_DCINPUT.
                startActivityForResult(intent, REQUEST_INFO_SEARCH);

            }
        });

        //전송태그조회
        btn = findViewById(R.id.btn_wbj_psendtagserch);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick1);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa06_01_wbj_sendtagserch2.class);
                startActivityForResult(intent, 1000);

            }
        });

        //미전송태그
        btn_wbj_pnotsendtagserch = findViewById(R.id.btn_wbj_pnotsendtagserch);
        btn_wbj_pnotsendtagserch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick1);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa09_01_wbj_faillistsend.class);
                // On return, REQUEST_NOT_SEND_TAG_SEARCH recolours this button from the
                // send_waste_info row count.
                startActivityForResult(intent, REQUEST_NOT_SEND_TAG_SEARCH);

            }
        });

        //더블체킹
        btn_wbj_doubletagserch = findViewById(R.id.btn_wbj_doubletagserch);
        btn_wbj_doubletagserch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_btnclick1);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                Intent intent = new Intent(context, aa09_03_wbj_doublesend.class);
                // On return, REQUEST_DOUBLE_TAG_SEARCH recolours this button from the
                // send_waste_info2 row count.
                startActivityForResult(intent, REQUEST_DOUBLE_TAG_SEARCH);


            }
        });

        String see_info = "";
        SQLiteDatabase db;
        db = aa01_Main.SQLITE_DB;
        // COUNT always yields exactly one row, so the loop runs once and see_info ends as the
        // count in text form, for example "3", which parseInt turns into 3. aa01_Main.SQLITE_DB
        // must already be open at this point.
        Cursor records = db.rawQuery("select COUNT(tag_uid) AS TAGCOUNT from send_waste_info;", null);
        while (records.moveToNext()) {
            see_info = records.getString(records.getColumnIndex("TAGCOUNT"));
        }
        records.close();

        if (Integer.parseInt(see_info) > 0) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);//AlertDialog.Builder 객체 생성
            dialog.setTitle("[알림]미전송태그");
            dialog.setMessage("미전송태그 리스트가 존재합니다. 미전송태그조회 항목으로 이동하시겠습니까?");
            dialog.setPositiveButton("미전송태그조회 이동",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            Intent intent = new Intent(context, aa09_01_wbj_faillistsend.class);
                            // This uses request code 1000 rather than REQUEST_NOT_SEND_TAG_SEARCH,
                            // so the button colour is not refreshed when that screen closes.
                            startActivityForResult(intent, 1000);

                        }
                    });
            dialog.setNegativeButton("취 소",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {


                        }
                    });
            dialog.show();
        }


        // These run after the buttons have been looked up, because both methods write to the
        // button fields.
        chk_send_waste_info2();
        chk_send_waste_info();
    }


    // A non-blank notice takes precedence. The device-registration check is then left to the
    // REQUEST_NOTICE branch of onActivityResult, which runs it after the notice screen closes.
    if (msg_notice.trim().length()>0 )
    {

        startActivityForResult(new Intent(getApplicationContext(), aa53_notice.class), REQUEST_NOTICE);

    }
    else if(    LOGIN_REGDEVICE.trim().toUpperCase().equals("N")){

        // Reached when the stored flag equals "N" after trimming, in any letter case. The message
        // includes the device identifier held by aa01_Main.
        Intent intent = new Intent(  RFIDControlActivity.this, aa53_check.class);
        intent.putExtra("get_title", "미등록 기기");
        intent.putExtra("get_message", "이 기기는 정식으로 등록된 기기가 \n 아닙니다. \n장치S/N 을 등록 하십시오.\n장치S/N:" +aa01_Main.Curent_TELEPHONY_SERVICE + "\n");
        startActivityForResult(intent, 999);
    }

    }

    /**
     * Counts the rows of send_waste_info2 by stepping through the cursor. It colours the
     * double-check button dark red (#a71919) when there is at least one row and teal (#008080)
     * when the table is empty. btn_wbj_doubletagserch must already be assigned.
     */
    public void chk_send_waste_info2() {
        int total = 0;
        SQLiteDatabase db;
        db = aa01_Main.SQLITE_DB;
        Cursor records = db.rawQuery("select * from send_waste_info2;", null);
        while (records.moveToNext()) {
            total++;
        }

        if (total > 0) {
            btn_wbj_doubletagserch.setTextColor(Color.parseColor("#a71919"));
        } else {
            btn_wbj_doubletagserch.setTextColor(Color.parseColor("#008080"));
        }
    }

    /**
     * Same counting as chk_send_waste_info2, but on send_waste_info, and it colours the unsent-tag
     * button. Zero rows gives teal; one or more gives dark red.
     */
    public void chk_send_waste_info() {
        int total = 0;
        SQLiteDatabase db;
        db = aa01_Main.SQLITE_DB;
        Cursor records = db.rawQuery("select * from send_waste_info;", null);
        while (records.moveToNext()) {
            total++;
        }

        if (total > 0) {
            btn_wbj_pnotsendtagserch.setTextColor(Color.parseColor("#a71919"));
        } else {
            btn_wbj_pnotsendtagserch.setTextColor(Color.parseColor("#008080"));
        }
    }


    /**
     * Every checked-state change that reaches this listener runs a connect or a disconnect.
     * setSwitchChanged detaches it when only the display should change.
     */
    private final CompoundButton.OnCheckedChangeListener mOnSwitchChangedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Log.d(TAG, "+ performSwitchClicked");
                    performSwitchClicked();
                    Log.d(TAG, "- performSwitchClicked");
                }
            };

    /**
     * Detaches the listener around setChecked, so the switch shows a state without connecting or
     * disconnecting, then reattaches it. The listener is attached afterwards even if it was not
     * attached before.
     */
    private void setSwitchChanged(boolean value) {
        mSwitchConnState.setOnCheckedChangeListener(null);
        mSwitchConnState.setChecked(value);
        mSwitchConnState.setOnCheckedChangeListener(mOnSwitchChangedListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;

        // initState attaches the switch listener and, when onCreate obtained a reader, checks the
        // switch. Through the listener, that check starts a connect.
        if (mFirstRun) {
            initState();
            mFirstRun = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsDrawerOpen) {
            return;
        }

        final Dialog dilaog = new Dialog(context);
        dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dilaog.setContentView(R.layout.z_dialog02);
        dilaog.show();
        dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dilaog.dismiss();
            }
        });
        dilaog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects only a reader that is currently connected, then closes the screen.
                if (mReader != null && mReader.getState() == ConnectState.Connected) {
                    mReader.disconnect();
                }
                dilaog.dismiss();
                finish();
            }
        });

    }

    private void initState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "!!! initState");
                // The listener is attached before setChecked(true), so the check reaches
                // performSwitchClicked and mReader.connect(). When mReader is null the switch
                // stays off and nothing connects.
                mSwitchConnState.setOnCheckedChangeListener(mOnSwitchChangedListener);

                if (mReader != null) {
                    mSwitchConnState.setChecked(true);
                    Log.d(TAG, "+- setChecked(true)");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If any step in this block throws, the exception is discarded and the remaining steps
            // are skipped. super.onDestroy has already run by then.
            if (mReader != null && mReader.getState() == ConnectState.Connected) {
                mReader.disconnect();
            }
            // The reader is static and outlives this screen, so it stops calling it.
            if (mReader != null) mReader.removeListener(this);


            unregisterReceiver(mBluetoothOffReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This setChecked keeps the listener attached. If the switch was on, it fires
        // performSwitchClicked, which disconnects; if the switch was already off, nothing fires.
        if (requestCode == REQUEST_WBJ_INSU) {


            if (mReader != null && mReader.getState() != ConnectState.Connected) {
                mSwitchConnState.setChecked(false);
            }


            // A null database returns here, which also skips every later branch and
            // super.onActivityResult.
            if (aa01_Main.SQLITE_DB == null) {

                return;
            }
            String see_tag_cnt = "";
            SQLiteDatabase db;
            db = aa01_Main.SQLITE_DB;
            // Same single-row COUNT read as in onCreate; the string count decides whether the
            // unsent-list dialog opens.
            Cursor records = db.rawQuery("select COUNT(tag_uid) AS TAGCOUNT from send_waste_info;", null);
            while (records.moveToNext()) {
                see_tag_cnt = records.getString(records.getColumnIndex("TAGCOUNT"));
            }

            if (Integer.parseInt(see_tag_cnt) > 0) {
                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog03);
                dilaog.show();
                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });
                dilaog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, aa09_01_wbj_faillistsend.class);
                        startActivity(intent);
                    }
                });
            }

            // Refreshes the double-check button colour after the intake screen may have added
            // rows.
            chk_send_waste_info2();

        }

        if (requestCode == REQUEST_DCINPUT || requestCode == REQUEST_INFO_SEARCH) {
            // Here the switch is reset silently, with no disconnect call. The activity
            // re-registers as listener by remove then add, so it is not registered twice.
            if (mReader != null && mReader.getState() != ConnectState.Connected) {
                setSwitchChanged(false);

                mReader.removeListener(this);
                mReader.addListener(this);
            }
        }

        if (requestCode == REQUEST_DOUBLE_TAG_SEARCH) {
            chk_send_waste_info2();
        }

        if (requestCode == REQUEST_NOT_SEND_TAG_SEARCH) {
            chk_send_waste_info();
        }
        if (requestCode == REQUEST_NOTICE) {
            // Runs the registration check that onCreate skipped because a notice was shown first.
            if (LOGIN_REGDEVICE.trim().toUpperCase().equals("N")) {
                Intent intent = new Intent(  RFIDControlActivity.this, aa53_check.class);
                intent.putExtra("get_title", "등록된 미검증");
                intent.putExtra("get_message", "이 기기는 정식으로 등록된 기기가 \n 아닙니다. \n장치S/N 을 등록 하십시오.\n장치S/N:" +aa01_Main.Curent_TELEPHONY_SERVICE + "\n");
                startActivityForResult(intent, 999);
            }
        }
        if (requestCode == REQUEST_SEARCH_RFIDREADER) {
            Log.d(TAG, String.format("SearchReaderActivity closed. resultCode:%d", resultCode));
            // RESULT_OK means the search screen saved a new name and address. Clearing mReader
            // makes getRfidReader build a reader from them. Checking the switch, if it was off,
            // runs performSwitchClicked to connect to that reader.
            if (resultCode == RESULT_OK) {
                Log.d(TAG, String.format("%s, %s",
                        mPrefUtil.getStringPreference("connect_bt_name"),
                        mPrefUtil.getStringPreference("connect_bt_macaddr")));

                mReader = null;
                mSwitchConnState.setChecked(true);
            } else {
                // Cancelling the search leaves mReader unchanged and only clears this flag.
                mConnectToReader = false;
            }
        }
        if (requestCode == REQUEST_BLUETOOTH) {
            if (resultCode == RESULT_CANCELED) {
                // A cancelled result for this request code closes the whole screen.
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks the user to confirm before connecting. Confirming shows the progress dialog and posts
     * REQUEST_CONNECT to mHandler with a 10000 ms delay. Cancelling resets the switch silently.
     * The back key dismisses the dialog and closes the screen.
     */
    public void requestRfidConnection(final String deviceName, final String deviceAddress) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("건 핸들 연결");
        builder.setMessage("건 핸들을 연결 합니다.\n건 핸들의 전원이 켜져 있는지 확인 하고 계속 진행 하십시오.");
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    finish();
                }
                // Returning false leaves the key event unconsumed by this listener.
                return false;
            }
        });
        builder.setPositiveButton("연 결", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String message = "건 핸들을 연결하고 있습니다.\n" + deviceName;

                mUtil.showProgress(mProgress, RFIDControlActivity.this, message, true);
                mHandler.sendEmptyMessageDelayed(REQUEST_CONNECT, 10000);
            }
        });
        builder.setNegativeButton("취 소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setSwitchChanged(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a new dialog on each call and stores it in _waitDialog, which onReaderStateChanged
     * closes. Non-cancelable only blocks back presses and outside taps. A programmatic cancel()
     * still runs the cancel listener, which shows a toast and unchecks the switch.
     */
    private void showWaitDialog() {
        _waitDialog = new ProgressDialog(this);
        _waitDialog.setMessage("RFID 리더에 연결중입니다.");
        _waitDialog.setCancelable(false);
        _waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Toast.makeText(getApplicationContext(), "연결이 중단되었습니다.", Toast.LENGTH_SHORT).show();
                mSwitchConnState.setChecked(false);
            }
        });
        _waitDialog.show();
    }

    /**
     * Resolves the reader lazily from saved preferences. If none is saved, the switch is reset and
     * the search screen opens so a device can be picked. When the switch was on, the
     * setChecked(false) call re-enters this method through the listener. The listener is added on
     * every call, once: an earlier registration is removed first. Checked means connect and show
     * the wait dialog; unchecked means disconnect.
     */
    private void performSwitchClicked() {
        if (mReader == null) {
            Log.e(TAG, "performSwitchClicked, mReader is null");

            mReader = getRfidReader();
            if (mReader == null) {
                mSwitchConnState.setChecked(false);
                popupSearchActivity();
                return;
            }
        }
        mReader.removeListener(this);
        mReader.addListener(this);
        if (mSwitchConnState.isChecked()) {
            // connect() is started before the wait dialog appears. The dialog closes only when
            // onReaderStateChanged sees Connected or Disconnected.
            mReader.connect();
            showWaitDialog();
        } else {
            mReader.disconnect();
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the search screen if it is already on top of the stack. Its
     * result arrives under REQUEST_SEARCH_RFIDREADER.
     */
    private void popupSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SearchReaderActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, REQUEST_SEARCH_RFIDREADER);
    }

    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState connectState, Object o) {
        Log.d(TAG, String.format("connectState: %s", connectState.toString()));
        switch (connectState) {
            case Connected:
                _waitDialog.dismiss();
                mIsConnected = true;

                try {
                    // Forces Normal operation mode, sets the alert notification with
                    // NotifyMethod(7) and enables continuous mode on the UHF module when the
                    // reader has one. An ATException at any of these steps is logged and the steps
                    // after it are skipped.
                    if (mReader.getOperationMode() != OperationMode.Normal) {
                        mReader.setOperationMode(OperationMode.Normal);
                    }

                    mReader.setAlertNotify(new NotifyMethod(7));
                    if (mReader.getRfidUhf() != null) {
                        mReader.getRfidUhf().setContinuousMode(true);
                    }
                } catch (ATException e) {
                    Log.e("TEST", e.getMessage());
                }
                break;

            case Disconnected:
                _waitDialog.dismiss();
                // cancel() also runs the wait dialog's cancel listener, which shows a toast and
                // unchecks the switch. Unchecking a switch that is on goes through the attached
                // listener and calls disconnect; unchecking one that is already off fires nothing.
                _waitDialog.cancel();

                mSwitchConnState.setChecked(false);
                mIsConnected = false;
                break;

            case Connecting:
                // Connecting leaves the wait dialog open until a final state arrives.
                mIsConnected = false;
                break;
        }
    }

    /**
     * Only REQUEST_DISCONNECT has a case, and it hides the shared progress dialog. Any other code,
     * including the delayed REQUEST_CONNECT, passes through with no effect.
     */
    private void checkConnection(Message msg) {
        switch (msg.what) {
            case REQUEST_DISCONNECT:
                mUtil.showProgress(mProgress, RFIDControlActivity.this, false);
                break;
        }
    }


    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object o) {

        // Any mode other than Normal gets a toast and an immediate switch back to Normal. A
        // failure to switch is only logged.
        if (mode != OperationMode.Normal) {
            Toast.makeText(context, "RFID 모드만 지원합니다.", Toast.LENGTH_SHORT).show();
            try {
                reader.setOperationMode(OperationMode.Normal);
            } catch (ATException e) {
                Log.e("TEST", e.getMessage());
            }
        }
    }

    /**
     * Battery, charger, action and key events are received but ignored. These empty bodies only
     * satisfy IATEAReaderEventListener.
     */
    @Override
    public void onReaderBatteryState(ATEAReader reader, int batteryState, Object o) {
    }

    @Override
    public void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType chargerType, UsbChargerState state, Object o) {
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode resultCode, ActionState state, Object o) {
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType keyType, KeyState state, Object o) {

    }

    @Override
    public void onRfidUhfPowerGainChanged(ATRfidUhf rfidUhf, int power, Object o) {
    }

    /**
     * Each tag read while continuous mode is on is only logged here.
     */
    @Override
    public void onRfidUhfReadTag(ATRfidUhf rfidUhf, String tag, Object o) {
        Log.d("TEST", "<= " + tag);
    }

    @Override
    public void onRfidUhfAccessResult(ATRfidUhf rfidUhf, ResultCode resultCode, ActionState state, String epc, String data, Object o) {
    }

    /**
     * Loaded from preferences in onCreate, then read by the registration check there and in the
     * REQUEST_NOTICE branch.
     */
    String LOGIN_REGDEVICE = "";

    /**
     * Static nested class, so it holds no implicit reference to the activity. Through the weak
     * reference, a delayed message still queued does not keep a closed screen in memory.
     */
    private static class ConnectionCheckHandler extends Handler {
        private final WeakReference<RFIDControlActivity> weakReference;

        public ConnectionCheckHandler(RFIDControlActivity activity) {
            weakReference = new WeakReference<RFIDControlActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().checkConnection(msg);
        }
    }

    private void bluetoothOn() {

    }

    /**
     * doInBackground always returns false, so onPostExecute always takes the unchecked path,
     * resetting the switch silently, and then hides the shared progress dialog.
     */
    class AsyncInit extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            POWER_OFF_FLAG = false;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                setSwitchChanged(true);
            } else {
                setSwitchChanged(false);
            }

            mUtil.showProgress(mProgress, RFIDControlActivity.this, false);
        }
    }

    /**
     * Shows the disconnect progress unless isProgress is set, and clears keySaveLog off the UI
     * thread. Afterwards it resets the switch silently and clears isProgress.
     */
    class AsyncClose extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (!isProgress) {
                mUtil.showProgress(mProgress, RFIDControlActivity.this, "연결 해제", true);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mPrefUtil.putBooleanPreference("keySaveLog", false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            setSwitchChanged(false);

            isProgress = false;
        }
    }

    /**
     * Registered in onCreate for ACTION_STATE_CHANGED and unregistered in onDestroy.
     */
    private BroadcastReceiver mBluetoothOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_newgun:
                    // A connected reader is disconnected first, then the search screen opens so
                    // another reader can be chosen. Its result replaces mReader in the
                    // REQUEST_SEARCH_RFIDREADER branch.
                    if (mReader != null && mIsConnected == true) {
                        mReader.disconnect();
                    }

                    popupSearchActivity();
                    break;

            }
        }
    };
}
