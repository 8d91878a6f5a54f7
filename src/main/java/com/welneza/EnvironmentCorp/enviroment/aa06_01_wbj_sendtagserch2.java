/*
 * Looks up server records for one date and one vehicle and lists them. The user sets the date
 * through a date dialog and the vehicle through a spinner, then the search button starts
 * pbx_charge_sel_Task. That task posts a JSON request to /waste/send/tag/result/all off the UI
 * thread and parses the reply into PDX_List rows. On the UI thread it copies those rows into the
 * static PDX_Lists, which ListViewAdapter2 reads to draw each list row. Two checkboxes show or
 * hide one panel each and also decide whether each row shows its two optional sections.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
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

public class aa06_01_wbj_sendtagserch2 extends AppCompatActivity {

    /**
     * Static list shared between the adapter and the search task; onCreate replaces it with a new
     * empty list on every creation, so rows from an earlier instance are not shown.
     */
    public static ArrayList<PDX_List> PDX_Lists = null;
    Context context;
    /**
     * Time of the last tap on the search button, from SystemClock.elapsedRealtime, used to drop
     * repeated taps within one second.
     */
    private Long mLastClickTime = 0L;
    MediaPlayer mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch;

    ListView list_1;
    ListViewAdapter2 adapter;
    /**
     * Set to -1 in onCreate and not changed again in the code shown.
     */
    int ListviewLastSelectIndex;

    /**
     * Wraps the vehicle number list held by aa01_Main; the spinner shows exactly the entries of
     * that list.
     */
    ArrayAdapter<String> 차량번호리스트어레이어댑터1;
    TextView tv_0201_date1;
    Spinner spinner_0201_carno;

    ArrayList<PDX_List> 입고전송리스트;

    CheckBox chk_inge_startdate,chk_tag;
    LinearLayout LinearLayout_inge2,LinearLayout_tag2;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa06_01_wbj_sendtagserch2);

        this.context = this;

        // Default shared preferences hold the saved spinner index under "CARNO" and the login
        // value read under "LOGIN_UB_NO" by the search task.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        ListviewLastSelectIndex = -1;
        list_1 = (ListView)findViewById(R.id.list_1);
        list_1.setClickable(true);
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    PDX_List currItem = PDX_Lists.get(position);
                } catch (Exception ex) {
                }
            }
        });

        // The list must exist before the adapter is attached, because getCount reads
        // PDX_Lists.size() as soon as the ListView asks for its items.
        PDX_Lists = new ArrayList<>();
        adapter = new ListViewAdapter2();
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //-------------입고시작일자---------------
        LinearLayout_inge2 = (LinearLayout)findViewById(R.id.LinearLayout_inge2);
        // Both panels start hidden to match the unchecked checkboxes; the listeners below keep
        // them in step afterwards.
        LinearLayout_inge2.setVisibility(View.GONE);

        LinearLayout_tag2 = (LinearLayout)findViewById(R.id.LinearLayout_tag2);
        LinearLayout_tag2.setVisibility(View.GONE);

        chk_inge_startdate = (CheckBox)findViewById(R.id.chk_inge_startdate);
        chk_inge_startdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Only the top panel changes here; list rows pick up the new checkbox state the
                // next time they are bound, for example after a search calls notifyDataSetChanged.
                if(chk_inge_startdate.isChecked()==false) {
                    LinearLayout_inge2.setVisibility(View.GONE);
                } else {
                    LinearLayout_inge2.setVisibility(View.VISIBLE);
                }
            }
        });

        //---태그번호---
        chk_tag = (CheckBox)findViewById(R.id.chk_tag);
        chk_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if(chk_tag.isChecked()==false) {
                    LinearLayout_tag2.setVisibility(View.GONE);
                } else {
                    LinearLayout_tag2.setVisibility(View.VISIBLE);
                }
            }
        });

        //--------------------------------------------

        Button btn_serch = (Button)findViewById(R.id.btn_serch);
        btn_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a search runs only if more than 1000 ms have passed since the previous
                // tap. mLastClickTime is updated even for ignored taps, so taps at t, t+600 and
                // t+1200 start just one search, because each later tap comes only 600 ms after the
                // one before it.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    pbx_charge_sel_Task task = new pbx_charge_sel_Task();
                    task.execute();
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        //---------시작날짜---------------------------
        tv_0201_date1 = (TextView)findViewById(R.id.tv_0201_date1);
        Date date = Calendar.getInstance().getTime();
        // The date label is written in this pattern, and doInBackground later splits the text on
        // the same 년, 월 and 일 markers, so the pattern and the parser must change together.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault());
        String strCurDate = sdf.format(date);
        tv_0201_date1.setText(strCurDate);
        tv_0201_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mediaPlayer_butt.isPlaying()){
                    mediaPlayer_butt.start();
                }
                showDate();
            }
        });

        //========================================================
        spinner_0201_carno = (Spinner)findViewById(R.id.spinner_0201_carno);
        // R.layout.bb02_spinner_center_item styles the closed spinner, and the framework one-line
        // item styles the drop-down rows.
        차량번호리스트어레이어댑터1 = new ArrayAdapter<>(getApplicationContext(), R.layout.bb02_spinner_center_item, aa01_Main.차량번호리스트);
        차량번호리스트어레이어댑터1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner_0201_carno.setAdapter(차량번호리스트어레이어댑터1);
        try {
            int savedIndex = preferences.getInt("CARNO", 0);
            // A saved index beyond the end of the list falls back to the first entry. For example,
            // with 3 vehicles and saved index 3, 3+1 > 3 holds, so position 0 is selected.
            if(savedIndex+1 > 차량번호리스트어레이어댑터1.getCount()){
                spinner_0201_carno.setSelection(0);
            }
            else{
                spinner_0201_carno.setSelection(savedIndex);
            }
            차량번호리스트어레이어댑터1.notifyDataSetChanged();
        }
        catch(Exception e){ }
        spinner_0201_carno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(!mediaPlayer_butt.isPlaying()){
                    mediaPlayer_butt.start();
                }
                // Every selection is stored at once with apply(), so the next onCreate restores it
                // through the check above.
                editor.putInt("CARNO", position);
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
        // The three players created in onCreate are passed together to env_utils.releaseWhenDone
        // once the screen is destroyed.
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    /**
     * Opens a date picker preset to today and writes the picked date back into tv_0201_date1 in
     * the same 년/월/일 form that the search task parses.
     */
    void showDate() {
        //---날짜을 표시
        long curTime = System.currentTimeMillis();
        Date mDate = new Date(curTime);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String getTime = simpleDate.format(mDate);
        // Today's year, month and day are taken from a yyyy-MM-dd string; the month is 1-based
        // here.
        int year = Integer.parseInt(getTime.split("\\-")[0]);
        int month = Integer.parseInt(getTime.split("\\-")[1]);
        int day = Integer.parseInt(getTime.split("\\-")[2]);
        Date date = Calendar.getInstance().getTime();
        // DatePickerDialog uses 0-based months, so the dialog gets month - 1 and onDateSet adds 1
        // back. For example, calendar month 12 goes in as 11 and comes back out as 12. The written
        // text has no zero padding, e.g. 3월 rather than 03월.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String msg = Integer.toString(year) + "년 " + Integer.toString(month + 1) + "월 " + Integer.toString(day) + "일";
                tv_0201_date1.setText(msg);
            }
        }, year, month - 1, day);
        datePickerDialog.setMessage("메시지");
        datePickerDialog.show();
    }

    //리스트뷰 어댑터
    public class ListViewAdapter2 extends BaseAdapter {
        /**
         * The row count always follows the current contents of the static PDX_Lists, so callers
         * must call notifyDataSetChanged after changing that list.
         */
        @Override
        public int getCount() {
            return PDX_Lists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            final Context context = parent.getContext();

            // Recycled row views are reused as they are; every field below is set again for each
            // position, so no value from an earlier row stays on screen.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list91, parent, false);
            }

            TextView tv_okdouble = (TextView) convertView.findViewById(R.id.tv_okdouble);
            TextView tv_pegimulname = (TextView) convertView.findViewById(R.id.tv_pegimulname);
            TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight44);
            TextView tv_liquidname = (TextView) convertView.findViewById(R.id.tv_liquidname);
            TextView tv_baechul4 = (TextView) convertView.findViewById(R.id.tv_baechul4);
            TextView tv_inge = (TextView) convertView.findViewById(R.id.tv_inge1);
            TextView tv_jungbokdate = (TextView) convertView.findViewById(R.id.tv_jungbokdate);
            TextView tv_tag9 = (TextView) convertView.findViewById(R.id.tv_tag9);
            LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.LinearLayout_inge);
            LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.LinearLayout_tag);

            // pos indexes PDX_Lists directly, matching getItem and getItemId.
            PDX_List currItem = PDX_Lists.get(pos);

            tv_okdouble.setText(currItem.get정상중복유무());
            tv_pegimulname.setText(currItem.get폐기물종류());
            tv_weight.setText(currItem.get중량());
            tv_liquidname.setText(currItem.get성상());
            tv_baechul4.setText(currItem.get배출업체명());
            tv_inge.setText(currItem.get인계번호());
            tv_jungbokdate.setText(currItem.get중복일경우최초센싱일시());
            tv_tag9.setText(currItem.get태그번호());

            // Rows whose first field, trimmed, equals "정상" get one text color and all other values
            // get the other. A null value in that field would throw here.
            if(currItem.get정상중복유무().trim().equals("정상")){
                tv_okdouble.setTextColor(Color.parseColor("#0c21e5"));
            }
            else{
                tv_okdouble.setTextColor(Color.parseColor("#a41e22"));
            }

            // Each row's optional sections follow the two checkboxes at the moment the row is
            // bound.
            if(chk_inge_startdate.isChecked()==false){
                layout1.setVisibility(View.GONE);
            } else {
                layout1.setVisibility(View.VISIBLE);
            }

            if(chk_tag.isChecked()==false){
                layout2.setVisibility(View.GONE);
            } else {
                layout2.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return PDX_Lists.get(position);
        }
    }

    /**
     * Holds one result row; each field is set only in the constructor and exposed through a plain
     * getter, with no setters.
     */
    public static class PDX_List {
        private String 정상중복유무;
        private String 태그번호;
        private String 전송일자;
        private String 중량;
        private String 차량번호;
        private String 인계번호;
        private String 중복일경우최초센싱일시;
        private String 배출업체명;
        private String 폐기물종류;
        private String 성상;

        /**
         * All ten values are plain strings taken as they come from the parsed JSON map; any of
         * them may be null when the server leaves out a key.
         */
        public PDX_List(String 정상중복유무,String 태그번호,String 전송일자,String 중량,String 차량번호,String 인계번호,String 중복일경우최초센싱일시,String 배출업체명,String 폐기물종류,String 성상){
            this.정상중복유무 = 정상중복유무;
            this.태그번호 = 태그번호;
            this.전송일자 = 전송일자;
            this.중량 = 중량;
            this.차량번호 = 차량번호;
            this.인계번호 = 인계번호;
            this.중복일경우최초센싱일시 = 중복일경우최초센싱일시;
            this.배출업체명 = 배출업체명;
            this.폐기물종류 = 폐기물종류;
            this.성상 = 성상;
        }

        public String get정상중복유무() {  return 정상중복유무;  }
        public String get태그번호() {  return 태그번호;  }
        public String get전송일자() {  return 전송일자;  }
        public String get중량() {  return 중량;  }
        public String get차량번호() {  return 차량번호;  }
        public String get인계번호() {  return 인계번호;  }
        public String get중복일경우최초센싱일시() {  return 중복일경우최초센싱일시;  }
        public String get배출업체명() {  return 배출업체명;  }
        public String get폐기물종류() {  return 폐기물종류;  }
        public String get성상() {  return 성상;  }

    }

    //-------------------------------------------------------------------------------------
    private class pbx_charge_sel_Task extends AsyncTask<String,String,Void> {
        /**
         * Created when the task is constructed in the click handler, tied to the activity context;
         * it is shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa06_01_wbj_sendtagserch2.this.context);
        private int ercode = 0;
        private String ermessage = "";
        private String datest="";
        private String vehcNum="";
        // The rows found, moved into PDX_Lists on the UI thread in onPostExecute.
        private final ArrayList<PDX_List> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false); //다이얼로그 밖을 터치 했을때 캔슬 될것인가
            asyncDialog.setCancelable(false); //폰의 뒤로가기 버튼이 다이얼로그를 캔슬 시킬 것인가
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("태그전송내역을 조회하고 있습니다.");
            // The date text and spinner value are read here on the UI thread, so doInBackground
            // works only on these copies and never touches the views.
            datest = tv_0201_date1.getText().toString();
            vehcNum = spinner_0201_carno.getSelectedItem().toString();
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... values) {
            try {
                // The login value is read from preferences, and an empty string is sent when none
                // is stored.
                final String userId = preferences.getString("LOGIN_UB_NO", "");

                String strDateStart = datest;

                // The label is split on its markers to get year, month and day. For a label ending
                // in " 3월 5일", the text after 년 splits on 월 into " 3" and " 5일", which become "3"
                // and "5" once spaces and 일 are removed.
                String[] parts1 = strDateStart.split("\\년");
                String m_year1 = parts1[0].replace(" ", "");
                String m_month1 = parts1[1].split("\\월")[0].replace(" ", "");
                String m_day1 = parts1[1].split("\\월")[1].replace("일", "").replace(" ", "");

                    JSONObject jso = new JSONObject();
                    jso.put("companyNo", aa01_Main.DEV_COMPANY);
                    jso.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                    jso.put("biconTag", "");
                    jso.put("emisEntn", "");
                    jso.put("tranEntn", userId);
                    // giveDate is the year padded to 4 digits followed by the month and day each
                    // padded to 2, so month "3" and day "5" become "03" and "05" in a yyyyMMdd
                    // string.
                    jso.put("giveDate", env_utils.padLeft(m_year1, 4, '0') + env_utils.padLeft(m_month1, 2, '0')+env_utils.padLeft(m_day1, 2, '0'));
                    jso.put("vehcNums", vehcNum);

                    // A null result becomes an exception, so it is reported through the same error
                    // path as any other failure.
                    ApiResult apiResult = env_utils.callRestApiByPost("/waste/send/tag/result/all", jso);
                    if (apiResult == null) {
                        throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                    }

                    String str_items = apiResult.getItems();
                    if(str_items==null || str_items.isEmpty()){
                        throw new Exception("조회정보가 없습니다.");
                    }

                    // A TypeToken keeps the generic type at runtime so Gson can build a list of
                    // string-to-string maps; a key missing from a row then yields null from
                    // item.get.
                    Type listType = new TypeToken<List<Map<String, String>>>(){}.getType();
                    List<Map<String, String>> items = new Gson().fromJson(str_items, listType);
                    // An empty array is treated like a missing items string and ends in the error
                    // dialog, not in an empty list.
                    if(items.isEmpty()){
                        throw new Exception("조회정보가 없습니다.");
                    }

                    // The rows replace the list, in onPostExecute on the UI thread, only after a
                    // non-empty result has been parsed. Any earlier failure, including an empty or
                    // missing items string, leaves the previous rows on screen.
                    for(Map<String, String> item : items){
                        // The constructor is positional, so this key order has to match the
                        // PDX_List constructor. Swapping two keys silently puts values in the wrong
                        // columns.
                        rows.add(new PDX_List(
                            item.get("dupYn"),
                            item.get("tagUid"),
                            item.get("sensingDate"),
                            item.get("weight"),
                            item.get("vehcNums"),
                            item.get("fManfNums"),
                            item.get("fSensingDate"),
                            item.get("emisName"),
                            item.get("wsteName"),
                            item.get("gntp")
                        ));
                    }
            }
            catch(Exception ex){
                // Any exception, including a parse error, stops the loop and marks the run as
                // failed; onPostExecute then discards rows even if some were already added.
                ercode = 1;
                ermessage = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen closed or recreated meanwhile has no window left for the dialogs.
            if(aa06_01_wbj_sendtagserch2.this.isDestroyed()) return;
            // On success the ListView is refreshed from the rows found in doInBackground, and the
            // success sound plays.
            if(ercode == 0){
                PDX_Lists.clear();
                PDX_Lists.addAll(rows);
                adapter.notifyDataSetChanged();
                if(!mediaPlayer_succ.isPlaying()){
                    mediaPlayer_succ.start();
                }
            }
            else{
                if(!mediaPlayer_catch.isPlaying()){
                    mediaPlayer_catch.start();
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(aa06_01_wbj_sendtagserch2.this.context);
                alert.setCancelable(false);
                alert.setTitle("-전 송 에 러-");
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int whichButton) {
                    }
                });
                alert.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n"+ermessage);
                alert.show();
            }

            // The progress dialog is dismissed after either branch, once the result or the error
            // alert has been handled.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
