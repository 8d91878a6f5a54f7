/*
 * An Android screen that asks a server for tag transmission results for one date and one vehicle,
 * and lists the returned rows. onCreate wires up the list, the search button, a date text view
 * that opens a picker, and a vehicle spinner whose position is saved in preferences under "CARNO".
 * The search button starts pbx_charge_sel_Task. The task reads the shown date text, parses it in
 * the background, posts a JSON query to "/waste/send/tag/result" and turns the Gson-parsed items
 * into PDX_List rows. On success onPostExecute swaps them into the static PDX_Lists that
 * ListViewAdapter2 reads; otherwise it shows an error dialog. The date text must keep its 년/월/일
 * shape, because the task splits on those characters.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class aa06_01_wbj_sendtagserch1 extends AppCompatActivity {

    Context context;

    TextView tv_0201_date1;

    Spinner spinner_0201_carno;

    /**
     * Written on every click of the search button, even a skipped one, so steady clicking keeps
     * the query blocked. Example: a click at 5000 ms runs; clicks at 5600 and 6400 are each under
     * 1000 ms from the one before, so both are skipped.
     */
    private Long mLastClickTime = 0L;

    ArrayList<PDX_List> 입고전송리스트;
    MediaPlayer mediaPlayer_catch;
    MediaPlayer mediaPlayer_succ;
    MediaPlayer mediaPlayer_butt;


    int ListviewLastSelectIndex;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    ArrayAdapter<String> 차량번호리스트어레이어댑터1;

    ListView list_1;
    /**
     * Static and shared with the adapter, which reads it directly for count, items and views. It
     * is recreated in onCreate, and only a successful task changes its contents.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    ListViewAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa06_01_wbj_sendtagserch1);

        context = this;

        //객체 할당 설정
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();


        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);



        ListviewLastSelectIndex =-1;


        list_1 = findViewById(R.id.list_1);
        list_1.setClickable(true);
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    PDX_List Data = PDX_Lists.get(i);
                } catch (Exception ex) {

                }


            }
        });

        // Must exist before the adapter is attached, because getCount reads its size. While it is
        // empty the list shows nothing until a search succeeds.
        PDX_Lists = new ArrayList<PDX_List>();


        // Adapter 생성
        adapter = new ListViewAdapter2() ;
        // 리스트뷰 참조 및 Adapter달기
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        ((Button)findViewById(R.id.btn_serch)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) { //1초이내 반복클릭 방지
                    // 서버메세지 통신
                     new pbx_charge_sel_Task().execute();
                }

                mLastClickTime = SystemClock.elapsedRealtime();

            }
        });


        tv_0201_date1 = (TextView)findViewById(R.id.tv_0201_date1);

        Date today = Calendar.getInstance().getTime();
        // This pattern has to match what onDateSet writes and what the task parses: a year, month
        // and day each followed by 년, 월 and 일.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault());
        String current_Date = mdformat.format(today);
        tv_0201_date1.setText(current_Date);

        tv_0201_date1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!mediaPlayer_butt.isPlaying()) mediaPlayer_butt.start();

                showDate();

            }
        });


        spinner_0201_carno = (Spinner)findViewById(R.id.spinner_0201_carno);
        // Application of the Array to the Spinner
        차량번호리스트어레이어댑터1= new ArrayAdapter<String>(getApplicationContext(), R.layout.bb02_spinner_center_item,aa01_Main.차량번호리스트);
        차량번호리스트어레이어댑터1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        spinner_0201_carno.setAdapter(차량번호리스트어레이어댑터1);

        try {
            //선택한 차량이 삭제된 경우 처음에 자동 선택
            Integer pos= preferences.getInt("CARNO", 0);
            if((pos+1)>차량번호리스트어레이어댑터1.getCount()){
                spinner_0201_carno.setSelection(0);
            }
            else {
                spinner_0201_carno.setSelection(pos);
            }

            차량번호리스트어레이어댑터1.notifyDataSetChanged();
        } catch (Exception ex) {}

        //선택한 차량을 설정저장 한다.
        spinner_0201_carno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(!mediaPlayer_butt.isPlaying()) mediaPlayer_butt.start();

                // Stores the index that onCreate later restores with its bounds check.
                editor.putInt("CARNO", i);
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all three players that onCreate created, through env_utils.
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }


    /**
     * Seeds the picker with today's date, not with the date shown in tv_0201_date1. Today is
     * formatted as "yyyy-MM-dd" and split back into numbers. The month is passed minus one because
     * DatePickerDialog takes zero-based months; for example "07" becomes 7 and is passed as 6.
     */
    void showDate() {
        long nowDate = System.currentTimeMillis();
        Date date = new Date(nowDate);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String today = simpleDate.format(date);
        int year = Integer.parseInt(today.split("\\-")[0]);
        int month = Integer.parseInt(today.split("\\-")[1]);
        int day = Integer.parseInt(today.split("\\-")[2]);

        Date today2 = Calendar.getInstance().getTime();

        DatePickerDialog dialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Converts the zero-based month back and writes no leading zeros, giving month 6
                // and day 5 as "7월 " and "5일". The task pads these again before sending.
                String strYear = Integer.toString(year)+"년 " ;
                String strMonth = Integer.toString(month+1)+"월 " ;
                String strDay = Integer.toString(dayOfMonth)+"일";
                String current_Date = strYear+strMonth+strDay;
                tv_0201_date1.setText(current_Date);
            }
        },year,month -1,day);
        dialog.setMessage("메시지");
        dialog.show();
    }




    /**
     * Has no list of its own and reads the static PDX_Lists every time. Callers must call
     * notifyDataSetChanged on the UI thread after that list changes.
     */
    public class ListViewAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return PDX_Lists.size();
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Context context = parent.getContext();

            // Inflates only when there is no recycled row, then refills every field, so a reused
            // row never shows old values.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_tag_list81, parent, false);
            }
            TextView tv_bachulup = (TextView) view.findViewById(R.id.tv_bachulup);
            TextView tv_pegimulname = (TextView) view.findViewById(R.id.tv_pegimulname);
            TextView tv_liquidname = (TextView) view.findViewById(R.id.tv_liquidname);
            TextView tv_totalweight = (TextView) view.findViewById(R.id.tv_totalweight);
            TextView tv_totalcount = (TextView) view.findViewById(R.id.tv_totalcount);



            PDX_List Data = PDX_Lists.get(position);

            // 아이템 내 각 위젯에 데이터 반영
            tv_bachulup.setText(Data.get배출업체명());
            tv_pegimulname.setText(Data.get폐기물명());
            tv_liquidname.setText(Data.get성상());
            tv_totalweight.setText(Data.get성상별중량합계());
            tv_totalcount.setText(Data.get성상별태그개수());


            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return PDX_Lists.get(position) ;
        }
    }


    /**
     * Holds one result row as five strings, in the constructor order emisChrg, wste, gntp, weight,
     * tagCnt from the response. The fields have no setters.
     */
    public static class PDX_List {
        private String 배출업체명;
        private String 폐기물명;
        private String 성상;
        private String 성상별중량합계;
        private String 성상별태그개수;

        public PDX_List(String emisChrg, String wste, String gntp, String weightSum, String tagCount) {
            this.배출업체명 = emisChrg;
            this.폐기물명 = wste;
            this.성상 = gntp;
            this.성상별중량합계 = weightSum;
            this.성상별태그개수 = tagCount;
        }

        public String get배출업체명() {
            return 배출업체명;
        }

        public String get폐기물명() {
            return 폐기물명;
        }

        public String get성상() {
            return 성상;
        }

        public String get성상별중량합계() {
            return 성상별중량합계;
        }

        public String get성상별태그개수() {
            return 성상별태그개수;
        }

    }



    private class pbx_charge_sel_Task extends AsyncTask<String, String, Void> {
        /**
         * Built when the task object is constructed on the button click, then shown in
         * onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa06_01_wbj_sendtagserch1.this.context);
        /**
         * 0 means success and 1 means any exception in doInBackground. ermessage carries that
         * exception's message into the error dialog.
         */
        private int ercode = 0;
        private String ermessage="";
        private String datest="";
        // The rows found, moved into PDX_Lists on the UI thread in onPostExecute.
        private final ArrayList<PDX_List> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("태그전송내역을 조회하고 있습니다.");


            // The date text is captured here, before the background work starts, and
            // doInBackground parses only this copy.
            datest = tv_0201_date1.getText().toString();

            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // 백그라운드 쓰레드
            try {

                JSONObject jsonParam = null;

                String 사업자번호 =preferences.getString("LOGIN_UB_NO", "");

                // Parsing example: "YYYY년 7월 5일" splits on 년 into "YYYY" and " 7월 5일". The second
                // part splits on 월 into " 7" and " 5일". Removing spaces and 일 leaves "7" and "5".
                // Text without 년 or 월 throws here and ends up in the error dialog.
                String[] 분리1 =datest.split("\\년");
                String 조회년 = 분리1[0].replace(" ","");
                String[] 분리2 = 분리1[1].split("\\월");
                String 조회월 = 분리2[0].replace(" ","");
                String 조회일 = 분리2[1].replace("일","").replace(" ","");


                jsonParam = new JSONObject();
                // biconTag and emisEntn are sent empty. tranEntn is the saved "LOGIN_UB_NO" value,
                // or empty when none is stored.
                jsonParam.put("companyNo", aa01_Main.DEV_COMPANY);
                jsonParam.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);

                jsonParam.put("biconTag", "");

                jsonParam.put("emisEntn", "");

                jsonParam.put("tranEntn", 사업자번호);
                // The year, month and day go through env_utils.padLeft with widths 4, 2 and 2 and
                // the fill '0', then are joined into one value. From the example above, "7" and
                // "5" become "07" and "05".
                jsonParam.put("giveDate", env_utils.padLeft(조회년,4,'0')+env_utils.padLeft(조회월,2,'0')+env_utils.padLeft(조회일,2,'0'));
                // With no spinner item selected, getSelectedItem gives null and this line throws.
                // The catch below turns that into the error dialog.
                jsonParam.put("vehcNums", spinner_0201_carno.getSelectedItem().toString());

                ApiResult rtn = env_utils.callRestApiByPost("/waste/send/tag/result", jsonParam);

                // A null result and an empty item string both become exceptions, so their messages
                // reach the user through ermessage.
                if (rtn == null) {
                    // 서버와 통신에서 문제가 발생한경우
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }else {
                    String rtnItems = rtn.getItems();

                    if (rtnItems.isEmpty()) {
                        // 응답데이터가 없는 경우
                        throw new Exception("조회정보가 없습니다.");
                    }

                    Type type = new TypeToken<List<Map<String, String>>>() {}.getType();

                    // The TypeToken makes Gson read the items as a JSON array of string-to-string
                    // objects, one map per row.
                    ArrayList<Map<String, String>> list = new Gson().fromJson(rtnItems, type);


                    // These rows replace the static PDX_Lists in onPostExecute on the UI thread, where
                    // the adapter learns of them. A key missing from a map leaves that field null.
                    for(Map<String, String> map : list){
                        rows.add(new PDX_List(
                                map.get("emisChrg"), //배출사업장 담당업체명
                                map.get("wste"), //폐기물명
                                map.get("gntp"), //성상(gntp)명
                                map.get("weight"), //성상별 중량합계
                                map.get("tagCnt"))); //성상별 태그개수
                    }

                }


            } catch (Exception ex) {
                // Rows collected before a failure are dropped, because onPostExecute copies them
                // only when ercode is 0.
                ercode = 1;
                ermessage = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The clear and addAll both run on the UI thread before the notify, so the adapter
            // never sees a half-filled list. On failure the previous results stay on screen.
            if(ercode==0){
                PDX_Lists.clear();
                PDX_Lists.addAll(rows);
                adapter.notifyDataSetChanged();
                if(!mediaPlayer_succ.isPlaying()) mediaPlayer_succ.start();
            }
            else
            {
                // Error path: plays the catch sound and shows a dialog that cannot be cancelled,
                // with the exception message appended.
                if(!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();

                AlertDialog.Builder builder = new AlertDialog.Builder(aa06_01_wbj_sendtagserch1.this.context);
                builder.setCancelable(false);
                builder.setTitle("-전 송 에 러-");
                builder.setPositiveButton("확 인",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n" +ermessage);
                builder.show();
            }

            // Runs after both branches, so the progress dialog always closes.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }




}
