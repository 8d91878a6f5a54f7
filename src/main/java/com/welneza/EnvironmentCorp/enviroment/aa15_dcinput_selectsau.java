/*
 * Lets the user pick a reason from a server-supplied list and an end date, then posts both with a
 * start date to the server and closes with a result code. onCreate sets default dates, wires the
 * list, date picker and buttons, and starts get_rep_reason_Task, which loads the reason rows plus
 * any stored dates and memo. A list click stores the row in selectSau; OK checks that a row is
 * chosen and that the end date is not before the start date or today, then runs
 * send_rep_reason_Task. Only a "SUC" reply with a non-empty message sets RESULT_OK and finishes;
 * cancel sets RESULT_CANCELED.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen state lives in the fields below and is shared by the click handlers and both inner tasks,
 * which reach it through the enclosing instance.
 */
public class aa15_dcinput_selectsau
    extends AppCompatActivity{
    /**
     * Default shared preferences; both tasks read the login key LOGIN_UB_NO from it and send it as
     * tranEntn, falling back to an empty string.
     */
    private SharedPreferences     preferences=null;
    String                        selectSau="";
    TextView                      tv_11;
    /**
     * Intent extras read in onCreate, null if the caller leaves them out; the emitter code is
     * required by get_rep_reason_Task, while sensing_yn is passed through unchanged as sensingYn.
     */
    String                        배출업체코드_emis_entn;
    String                        sensing_yn;
    ListView                      list_1;
    private              Context  context;
    MediaPlayer                   mediaPlayer_catch;
    MediaPlayer                   mediaPlayer_succ;
    MediaPlayer                   mediaPlayer_butt;
    /**
     * Raw list backing adpater; it is filled only in get_rep_reason_Task.onPostExecute, so it
     * changes only on the UI thread.
     */
    ArrayList                     StringList;
    ArrayAdapter<String>          adpater;
    /**
     * Start date and end date, both held as yyyy-MM-dd text; the picker, the OK check and
     * send_rep_reason_Task all split or strip this text on '-', so anything written here must keep
     * that form.
     */
    TextView                      tv_0201_date1;
    TextView                      tv_0201_date2;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa15_dcinput_selectsau);
        // context must be set before any task is created, because each task builds its
        // ProgressDialog from it when constructed.
        this.context   =this;
        this.selectSau ="";


        // The adapter wraps StringList directly, so later additions show after
        // notifyDataSetChanged without a new adapter.
        StringList=new ArrayList();
        adpater   =new ArrayAdapter(this,android.R.layout.simple_list_item_1,StringList);
        list_1    =findViewById(R.id.listview);
        list_1.setAdapter(adpater);
        adpater.notifyDataSetChanged();


        // (1) Preference 객체 -------------------------------------------------------*/
        preferences=PreferenceManager.getDefaultSharedPreferences(context);
        // (2) 미디어플레이어 초기화. ------------------------------------------------*/
        mediaPlayer_succ =MediaPlayer.create(context,R.raw.wav_succ2);
        mediaPlayer_butt =MediaPlayer.create(context,R.raw.wav_btnclick2);
        // The catch sound plays on each refused input or failed request; the success sound plays
        // only when sending succeeds.
        mediaPlayer_catch=MediaPlayer.create(context,R.raw.wav_catch);
        // (3) Intent parameter 전달-------------------------------------------------------*/
        Intent intent      =getIntent();
        this.배출업체코드_emis_entn=intent.getStringExtra("배출업체코드_emis_entn");
        this.sensing_yn  =intent.getStringExtra("sensing_yn");


        // (4) 초기날짜 설정
        DecimalFormat df=new DecimalFormat("00");
        Calendar      c  =Calendar.getInstance();
        // Today as yyyy-MM-dd; Calendar months are zero-based, hence the +1, and the "00" pattern
        // pads to two digits, so 5 March 2024 gives month 2+1=3 and "2024-03-05".
        String strDate=Integer.toString(c.get(Calendar.YEAR))+"-"+df.format(c.get(Calendar.MONTH)+1)+"-"+df.format(c.get(Calendar.DATE));
        Log.d("TEST",String.format("strDate: %s",strDate));
        tv_0201_date1=findViewById(R.id.tv_0201_date1);
        tv_0201_date1.setText(strDate);
        tv_0201_date1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
            }
        });
        // 보수종료일1
        tv_11=findViewById(R.id.tv_11);

        DecimalFormat df1=new DecimalFormat("00");

        Calendar cal=Calendar.getInstance();
        // Default end date is 14 days after today; add rolls month and year over, so 25 January
        // 2024 becomes "2024-02-08". get_rep_reason_Task later replaces this with the stored end
        // date or with today.
        cal.add(Calendar.DATE,14);

        String strDate1=Integer.toString(cal.get(Calendar.YEAR))+"-"+df1.format(cal.get(Calendar.MONTH)+1)+"-"+df1.format(cal.get(Calendar.DATE));
        tv_0201_date2=findViewById(R.id.tv_0201_date2);

        tv_0201_date2.setText(strDate1);
        tv_0201_date2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The picker opens on the current end date, or on today when that date has already
                // passed.
                String temp1=tv_0201_date2.getText().toString();
                int    year =0;
                int    month=0;
                int    day  =0;
                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                try{
                    Date     inputDate=dateFormat.parse(temp1);
                    Calendar inputCal =Calendar.getInstance();
                    Calendar nowCal   =Calendar.getInstance();
                    // Date.getYear counts from 1900 and getMonth is zero-based, so "2024-03-05"
                    // gives 124+1900 and month 2; both calendars are cut to midnight so only the
                    // day is compared.
                    inputCal.set(Calendar.YEAR,inputDate.getYear()+1900);
                    inputCal.set(Calendar.MONTH,inputDate.getMonth());
                    inputCal.set(Calendar.DAY_OF_MONTH,inputDate.getDate());
                    inputCal.set(Calendar.HOUR_OF_DAY,00);
                    inputCal.set(Calendar.MINUTE,00);
                    inputCal.set(Calendar.SECOND,00);
                    inputCal.set(Calendar.MILLISECOND,00);
                    nowCal.set(Calendar.HOUR_OF_DAY,00);
                    nowCal.set(Calendar.MINUTE,00);
                    nowCal.set(Calendar.SECOND,00);
                    nowCal.set(Calendar.MILLISECOND,00);
                    long inputUniv =inputCal.getTimeInMillis();
                    long todayUniv  =nowCal.getTimeInMillis();
                    if(inputUniv<todayUniv){
                        // 입력된 날짜가 현재 보다 작으면 오늘날을 회신한다.
                        Calendar today=Calendar.getInstance();
                        year =today.get(Calendar.YEAR);
                        month=today.get(Calendar.MONTH)+1;
                        day  =today.get(Calendar.DATE);
                    }else{
                        // Here month stays one-based as typed; the dialog below subtracts one, so
                        // "2024-03-05" opens on month index 2.
                        year =Integer.parseInt(temp1.split("\\-")[0]);
                        month=Integer.parseInt(temp1.split("\\-")[1]);
                        day  =Integer.parseInt(temp1.split("\\-")[2]);
                    }
                }catch(ParseException e){
                    // A parse failure is rethrown unchecked instead of opening the picker.
                    throw new RuntimeException(e);
                }


                Log.e("TEST",String.format("year:%d month:%d, day:%d",year,month,day));
                Calendar c=Calendar.getInstance();
                DatePickerDialog dialog=new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker datePicker,int year,int month,int dayofMonth){
                                Calendar cal2=Calendar.getInstance();
                                Log.e("TEST",String.format("onDateSet - year:%d, month:%d, dayofMonth:%d",year,month+1,dayofMonth));
                                cal2.set(Calendar.HOUR_OF_DAY,00);
                                cal2.set(Calendar.MINUTE,00);
                                cal2.set(Calendar.SECOND,00);
                                cal2.set(Calendar.MILLISECOND,00);
                                Date now=cal2.getTime();
                                // The Date constructor takes years since 1900 and a zero-based
                                // month, matching how the picker reports them; startDate subtracts
                                // one from the field's one-based month for the same reason.
                                Date input=new Date(year-1900,month,dayofMonth,0,0,0);
                                String[] inputstartDate=tv_0201_date1.getText().toString().trim().split("\\-");
                                Date startDate=new Date(Integer.valueOf(inputstartDate[0])-1900,Integer.valueOf(inputstartDate[1])-1,
                                        Integer.valueOf(inputstartDate[2]),0,0,0);
                                boolean before1=input.before(startDate);
                                boolean before2=input.before(now);
                                Log.e("TEST",String.format("input %d %d %d",input.getYear(),input.getMonth()+1,input.getDate()));
                                Log.e("TEST",String.format("start %d %d %d",startDate.getYear(),startDate.getMonth()+1,startDate.getDate()));
                                Log.e("TEST",String.format("now %d %d %d",now.getYear(),now.getMonth()+1,now.getDate()));
                                Log.e("TEST",String.format("before1:%d, before2:%d",before1?1:0,before2?1:0));
                                // A refused choice leaves the field unchanged and only plays the
                                // catch sound and shows a toast.
                                if(before1||before2){
                                    if(mediaPlayer_catch.isPlaying()==false){
                                        mediaPlayer_catch.start();
                                    }
                                    Toast.makeText(context,"보수완료일은 현재날짜 또는 사유발생일 보다 이전일자가 될수 없습니다.",
                                                   Toast.LENGTH_SHORT).show();
                                }else{
                                    // Writes the month back one-based and joined with '-', so year
                                    // 2024, month index 2, day 5 is stored in the form the
                                    // handlers split again.
                                    tv_0201_date2.setText(env_utils.padLeft(Integer.toString(year),4,'0')
                                            +"-"+env_utils.padLeft(Integer.toString(month+1),2,'0')+"-"+env_utils.padLeft(Integer.toString(dayofMonth),
                                                                                                                          2,'0'));
                                }
                            }
                        },year,month-1,day);
                dialog.show();
            }
        });


        // Only records the tapped row; nothing is sent until OK.
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView,View view,int i,long l){
                // 클릭한 Row index
                selectSau = (String)adapterView.getItemAtPosition(i);
            }
        });
        // Loading starts after the adapter and date defaults exist, so its results overwrite the
        // default dates.
        new get_rep_reason_Task().execute();

        // 전송처리
        btn_ok=(TextView)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    // An empty selectSau means no row has been tapped, or the tapped row itself is
                    // empty.
                    if(selectSau.trim().length()==0){
                        throw new Exception("사유를 선택 하십시오.");
                    }
                    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                    // Each date is rebuilt piece by piece with a trailing '-';
                    // SimpleDateFormat.parse(String) stops once the pattern is matched, so
                    // "2024-03-05-" parses to 5 March 2024. date1 is the end date and date2 the
                    // start date.
                    String           YY1   =(tv_0201_date2.getText().toString().trim().split("\\-"))[0]+"-";
                    String           MM1   =YY1+(tv_0201_date2.getText().toString().trim().split("\\-"))[1]+"-";
                    String           DD1   =MM1+(tv_0201_date2.getText().toString().trim().split("\\-"))[2]+"-";
                    Date             date1 =format.parse(DD1);
                    String           YY2   =(tv_0201_date1.getText().toString().trim().split("\\-"))[0]+"-";
                    String           MM2   =YY2+(tv_0201_date1.getText().toString().trim().split("\\-"))[1]+"-";
                    String           DD2   =MM2+(tv_0201_date1.getText().toString().trim().split("\\-"))[2]+"-";
                    Date             date2 =format.parse(DD2);
                    // The end date may not precede the start date; equal dates pass.
                    if(date1.compareTo(date2)<0){
                        throw new Exception("사유발생일 이전 날자를 선택할 수 없습니다.");
                    }
                    Date now=new Date();
                    Calendar nowCal = Calendar.getInstance();
                    Calendar state1 = Calendar.getInstance();
                    Calendar state2 = Calendar.getInstance();
                    nowCal.setTime(now);
                    state1.setTime(date2);
                    state2.setTime(date1);

                    // Times are cut to midnight so only calendar days are compared; without this,
                    // the current time of day would make an end date of today look earlier than
                    // now and be refused.
                    nowCal.set(Calendar.HOUR_OF_DAY,00);
                    nowCal.set(Calendar.MINUTE,00);
                    nowCal.set(Calendar.SECOND,00);
                    nowCal.set(Calendar.MILLISECOND,00);
                    state1.set(Calendar.HOUR_OF_DAY,00);
                    state1.set(Calendar.MINUTE,00);
                    state1.set(Calendar.SECOND,00);
                    state1.set(Calendar.MILLISECOND,00);
                    state2.set(Calendar.HOUR_OF_DAY,00);
                    state2.set(Calendar.MINUTE,00);
                    state2.set(Calendar.SECOND,00);
                    state2.set(Calendar.MILLISECOND,00);
                    long state1Univ=state1.getTimeInMillis();
                    long state2Univ=state2.getTimeInMillis();
                    long todayUniv  =nowCal.getTimeInMillis();
                    // state1 is the start date and state2 the end date; the end date must be on or
                    // after both, so with today 2024-03-05 an end date of 2024-03-04 is refused.
                    if((state2Univ<state1Univ)||(state2Univ<todayUniv)){
                        throw new Exception("보수완료일은 현재날짜 또는 사유발생일 보다 이전일자가 될수 없습니다.");
                    }

                    // The task reads both date fields itself in onPreExecute, so the values sent
                    // are the ones just checked.
                    new send_rep_reason_Task().execute();
                }catch(ParseException e){
                    if(mediaPlayer_catch.isPlaying()==false){
                        mediaPlayer_catch.start();
                    }
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    if(mediaPlayer_catch.isPlaying()==false){
                        mediaPlayer_catch.start();
                    }
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 취소 처리
        btn_cancle=(TextView)findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Closes without sending; the caller sees RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the three players made in onCreate to env_utils.releaseWhenDone after the base
        // teardown.
        env_utils.releaseWhenDone(mediaPlayer_succ, mediaPlayer_butt, mediaPlayer_catch);
    }

    /**
     * Set in onCreate from the layout and used only there.
     */
    TextView  btn_ok;
    TextView  btn_cancle;
    /**
     * Fetches the reason rows and any stored start date, end date and memo for the emitter, then
     * fills the list on the UI thread.
     */
    private class get_rep_reason_Task
            extends AsyncTask<String, String, Void>{


        /**
         * Built when the task object is created, which happens after onCreate sets context; it
         * cannot be cancelled, so the screen stays blocked until onPostExecute dismisses it.
         */
        ProgressDialog asyncDialog =new ProgressDialog(aa15_dcinput_selectsau.this.context);
        /**
         * ercode is 0 on success and 1 after any exception in doInBackground; ermessage keeps that
         * exception's message, which may be null.
         */
        private int    ercode      =0;
        private String ermessage   ="";
        // The reason rows found, added to StringList on the UI thread in onPostExecute.
        private final ArrayList<String> rows = new ArrayList<>();


        //스레드 UI 설정한다.
        @Override
        protected void onPreExecute(){
            // 프로그래스 다이얼 로그 생성.
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("태그전송내역을 조회하고 있습니다.");
            // 프로그래스 다이얼 로그 출력.
            asyncDialog.show();
            super.onPreExecute();
        }


        // 스레드 연산 (UI작업을 할 수 없음)
        @Override
        protected Void doInBackground(String... strings){
            try{
                String WORK_WRK_P_NO =preferences.getString("LOGIN_UB_NO","");
                // A null extra makes trim throw as well; both cases land in the catch below and
                // show the error dialog.
                if(배출업체코드_emis_entn.trim().length()==0){
                    throw new Exception("배출업체를 선택 하십시오.");}
                JSONObject jsonParam1=new JSONObject();
                jsonParam1.put("companyNo",aa01_Main.DEV_COMPANY);
                jsonParam1.put("cdmaNo",aa01_Main.Curent_TELEPHONY_SERVICE);
                // An empty biconTag is sent for this lookup; the send task uses "REP" instead.
                jsonParam1.put("biconTag","");
                jsonParam1.put("emisEntn",배출업체코드_emis_entn);
                jsonParam1.put("tranEntn",WORK_WRK_P_NO);
                ApiResult apiResult = env_utils.callRestApiByPost("/tag/rep/reason",jsonParam1);
                if(apiResult==null){
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
                // The items text is read as a flat JSON object of string values; if any of the
                // four keys is missing, get returns null and the trim calls below throw, ending
                // the lookup as an error with an empty list.
                String itemsJson              =apiResult.getItems();
                Type   type                  =new TypeToken<Map<String, String>>(){}.getType();
                Gson   gson                  =new Gson();
                Map    map                   =gson.fromJson(itemsJson,type);
                String fixStrtDate           =(String)map.get("fixStrtDate");
                String fixEndDate      =(String)map.get("fixEndDate");
                String fixMemo           =(String)map.get("fixMemo");
                String repReasonCd       =(String)map.get("repReasonCd");
                // UI 작업
                if(fixStrtDate.trim().length()==8){
                    // Views may only be changed on the UI thread, so each update is posted with
                    // runOnUiThread; updates posted before a later failure still take effect.
                    aa15_dcinput_selectsau.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            String YYYY=fixStrtDate.substring(0,4);
                            String MM  =fixStrtDate.substring(4,6);
                            String DD  =fixStrtDate.substring(6,8);
                            tv_0201_date1.setText(YYYY+"-"+MM+"-"+DD);
                        }
                    });
                }
                SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
                // parse throws ParseException on a malformed eight-character value, which the
                // catch below reports as an error.
                Date inputDate=fixEndDate.trim().length()==8 ? format.parse(fixEndDate) : new Date();
                Date now      =new Date();
                // tempDate is today as yyyyMMdd, for example "20240305", used for the fallback end
                // date.
                String tempDate=format.format(now);
                Date startDate=format.parse(tempDate);
                // Without a stored end date the field becomes today, replacing the 14-day default
                // from onCreate; with one, it shows that date.
                if(fixEndDate.trim().length()!=8){
                    aa15_dcinput_selectsau.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            String YYYY=tempDate.substring(0,4);
                            String  MM=tempDate.substring(4,6);
                            String  DD=tempDate.substring(6,8);
                            tv_0201_date2.setText(YYYY+"-"+MM+"-"+DD);
                        }
                    });
                }else if(fixEndDate.trim().length()==8){
                    String YYYY=fixEndDate.substring(0,4);
                    String MM  =fixEndDate.substring(4,6);
                    String DD  =fixEndDate.substring(6,8);
                    aa15_dcinput_selectsau.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            tv_0201_date2.setText(YYYY+"-"+MM+"-"+DD);
                        }
                    });
                }
                // The memo is shown only when non-empty; otherwise tv_11 keeps its layout text.
                if(fixMemo.trim().length()>0){
                aa15_dcinput_selectsau.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        tv_11.setText(fixMemo);
                    }
                });
            }
                // Reason codes are joined by "$$$", escaped because $ is a regex anchor; "A$$$B"
                // gives two rows, and an empty string gives one empty row, which OK rejects as
                // unselected.
                String[] repHistSeritemList=repReasonCd.split("\\$\\$\\$");
                for(String sub:repHistSeritemList){
                    // Rows are collected here rather than added to StringList, because the
                    // adapter's list must only change on the UI thread.
                    rows.add(sub);
                }
            }catch(
                    Exception e){
                ercode   =1;
                ermessage=e.getMessage();
            }
            return null;
        }


        // 백그라운드 작업이 종료된 후 자동으로 호출되는 메서드
        @Override
        protected void onPostExecute(Void result){
            if(ercode==0){
                // The rows found in the background are added here on the UI thread, and only
                // when the lookup succeeded.
                StringList.addAll(rows);
                adpater.notifyDataSetChanged();
            }else{
                // On failure the list stays empty and a dialog shows ermessage; the user can still
                // leave with cancel.
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("-수 신 에 러-");
                builder.setPositiveButton("확 인",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                    }
                });
                builder.setMessage("대체입력 사유 수신중 에러가 발생 했습니다."
                                           +"\n네트워크에 문제가 있을 수 있습니다.\n\n"+ermessage);
                builder.show();
            }
            // Dismissed in both branches so the blocking spinner never outlives the task.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }
    /**
     * Sends the chosen reason and both dates, then closes the screen with RESULT_OK on success or
     * shows an error dialog.
     */
    private class send_rep_reason_Task
            extends AsyncTask<String, String, Void>{


        ProgressDialog asyncDialog =new ProgressDialog(aa15_dcinput_selectsau.this.context);
        private int    ercode      =0;
        private String ermessage   ="";
        /**
         * Copies of the date fields taken in onPreExecute, which runs on the UI thread, so
         * doInBackground never reads the views.
         */
        private String fixStrtDate   ="";
        private String fixEndDate   ="";


        //스레드 UI 설정한다.
        @Override
        protected void onPreExecute(){
            // 프로그래스 다이얼 로그 생성.
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("대체입력 사유를 전송하고 있습니다.");
            fixStrtDate=tv_0201_date1.getText().toString();
            fixEndDate=tv_0201_date2.getText().toString();
            // 프로그래스 다이얼 로그 출력.
            asyncDialog.show();
            super.onPreExecute();
        }


        // 스레드 연산 (UI작업을 할 수 없음)
        @Override
        protected Void doInBackground(String... strings){
            try{
                String WORK_WRK_P_NO =preferences.getString("LOGIN_UB_NO","");
                JSONObject jsonParam1=new JSONObject();
                jsonParam1.put("companyNo",aa01_Main.DEV_COMPANY);
                jsonParam1.put("cdmaNo",aa01_Main.Curent_TELEPHONY_SERVICE);
                // biconTag "REP" marks this request apart from the lookup's empty tag.
                jsonParam1.put("biconTag","REP");
                jsonParam1.put("emisEntn",배출업체코드_emis_entn);
                jsonParam1.put("tranEntn",WORK_WRK_P_NO);
                // Dashes are stripped to give yyyyMMdd, so "2024-03-05" becomes "20240305".
                jsonParam1.put("fixStrtDate",fixStrtDate.replace("-",""));
                jsonParam1.put("fixEndDate",fixEndDate.replace("-",""));
                jsonParam1.put("fixMemo",selectSau);
                jsonParam1.put("sensingYn",sensing_yn);
                ApiResult apiResult=env_utils.callRestApiByPost("/tag/rep/reason/send",jsonParam1);
                if(apiResult==null){
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
                // Success needs both a non-empty message and a result of exactly "SUC"; anything
                // else is reported as an error, and a null message or result throws here and is
                // caught the same way.
                if((apiResult.getMessage().isEmpty())||(apiResult.getResult().equals("SUC")==false)){
                    throw new Exception("서버통신이 불안정 합니다.");
                }
            }catch(Exception e){
                ercode   =1;
                ermessage=e.getMessage();
            }
            return null;
        }


        // 백그라운드 작업이 종료된 후 자동으로 호출되는 메서드
        @Override
        protected void onPostExecute(Void result){
            if(ercode==0){
                if(mediaPlayer_succ.isPlaying()==false){
                    mediaPlayer_succ.start();
                }
                // RESULT_OK tells the calling screen the send succeeded; finish closes this one.
                setResult(Activity.RESULT_OK);
                finish();
            }else{
                if(mediaPlayer_catch.isPlaying()==false){
                    mediaPlayer_catch.start();
                }
                // The screen stays open on failure so the user can retry with OK or leave with
                // cancel.
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("-수 신 에 러-");
                builder.setPositiveButton("확 인",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                    }
                });
                builder.setMessage("대체입력 사유 수신중 에러가 발생 했습니다."
                                           +"\n네트워크에 문제가 있을 수 있습니다.\n\n"+ermessage);
                builder.show();
            }
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
