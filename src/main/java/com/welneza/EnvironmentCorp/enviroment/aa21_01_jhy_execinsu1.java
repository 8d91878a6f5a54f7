/*
 * Shows a checklist of tags fetched from the server for the logged-in business number and posts
 * each checked row back to the server one at a time. onCreate wires up the list, the select-all
 * checkbox and the send button, then starts the query task. The query task's rows fill the static
 * PDX_Lists, which the adapter renders. Row clicks and select-all flip each row's 선택 flag and
 * redraw the "checked / total" counter. The send task walks PDX_Lists, makes one request per
 * checked row and collects the failures. Once the user confirms the result dialog, the list is
 * cleared and the query task runs again.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class aa21_01_jhy_execinsu1  extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Context context;

    TextView tv_totalcount;
    ListView list_1;

    /**
     * Static list shared by the adapter, the listeners and both tasks; each onCreate replaces it
     * with a new empty list.
     */
    public static ArrayList<PDX_List> PDX_Lists;

    ListViewAdapter2 adapter;
    /**
     * Set by the send button just before the send task starts, and read by that task as the
     * progress maximum; the listeners count into local variables of the same name instead.
     */
    int 선택카운트;

    /**
     * Time of the last accepted send click in elapsedRealtime milliseconds; later clicks within
     * 1000 ms of it are ignored.
     */
    private Long mLastClickTime = 0L; //중복방지
    MediaPlayer mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch; //효과음
    /**
     * -1 means no row has been clicked yet.
     */
    int ListviewLastSelectIndex; //리스트 마지막 선택 처리

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa21_01_jhy_execinsu1);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Each clip is created once per activity and is started only when not already playing, so
        // rapid events never restart a clip mid-play.
        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        tv_totalcount = (TextView)findViewById(R.id.tv_totalcount);
        // The counter always has the form "checked / total".
        tv_totalcount.setText("0 / 0");

        ListviewLastSelectIndex = -1;
        list_1 = (ListView)findViewById(R.id.list_1);
        list_1.setClickable(true);
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The position indexes PDX_Lists directly, because the adapter maps each position
                // to the same index with no filtering.
                PDX_List manfSaveItem = PDX_Lists.get(position);
                if(manfSaveItem.get선택()){
                    manfSaveItem.set선택(false);
                }else {
                    manfSaveItem.set선택(true);
                }

                // Recounts from scratch instead of adjusting by one, so the counter is right
                // whatever the earlier state; e.g. 3 rows with two checked shows "2 / 3".
                int 선택카운트 = 0;
                for(PDX_List o2:PDX_Lists){
                    if(o2.get선택()) 선택카운트++;
                }
                tv_totalcount.setText(String.valueOf(선택카운트) + " / " + String.valueOf(PDX_Lists.size()));
                adapter.notifyDataSetChanged();
                ListviewLastSelectIndex = position;
            }
        });

        // Created before setAdapter because getCount reads PDX_Lists.size(); the click listener
        // above only reads the list once a row exists to be clicked.
        PDX_Lists = new ArrayList<PDX_List>();
        adapter = new ListViewAdapter2();
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //모두선택
        CheckBox chk_allcheck = (CheckBox)findViewById(R.id.chk_allcheck);
        chk_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // On an empty list nothing is set, but the counter below is still rewritten, as "0
                // / 0".
                if(PDX_Lists.size()>0){
                    for(PDX_List o : PDX_Lists){
                        o.set선택(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }

                int 선택카운트 = 0;
                for(PDX_List o2:PDX_Lists){
                    if(o2.get선택()) 선택카운트++;
                }
                tv_totalcount.setText(String.valueOf(선택카운트) + " / " + String.valueOf(PDX_Lists.size()));
            }
        });

        //전송
        Button btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce, e.g. with a click accepted at 5000 ms, a click at 5600 ms is dropped
                // (600 ≤ 1000) and one at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    try{
                        if(!mediaPlayer_butt.isPlaying()) mediaPlayer_butt.start();
                        선택카운트 = 0;
                        for(PDX_List o2:PDX_Lists){
                            if(o2.get선택()) 선택카운트++;
                        }
                        // The message is shown by the catch below, so with nothing checked the
                        // send task never starts.
                        if(선택카운트==0) throw new Exception("선택항목이 없습니다.");

                        new trtm_recy_receive_insert_Task().execute();

                    }catch (Exception ex) {
                        if(!mediaPlayer_catch.isPlaying()) mediaPlayer_catch.start();
                        // Every failure here, including an empty selection, ends in the same
                        // dialog, which has only an OK button.
                        AlertDialog.Builder alert = new AlertDialog.Builder(aa21_01_jhy_execinsu1.this);
                        alert.setTitle("오 류");
                        alert.setMessage(ex.getMessage());
                        alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        //조회
        new trtm_recy_receive_sel_Task().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    /**
     * One server row: six strings from the query response plus the 선택 flag, which starts false, so
     * freshly loaded rows are unchecked.
     */
    public static class PDX_List{
        private String 인계번호;
        private String 공백;
        private String 태그번호;
        private String 운반업체명;
        private String 배출업체명;
        private String CODE;
        private Boolean 선택 = false;

        /**
         * The query task fills these from the keys manfNums, chk, tagUid, tranChrg, emisChrg and
         * wsteStep, in that order.
         */
        public PDX_List(String 인계번호, String 공백, String 태그번호, String 운반업체명, String 배출업체명, String CODE){
            this.인계번호 = 인계번호; this.공백 = 공백; this.태그번호 = 태그번호;this.운반업체명 = 운반업체명;this.배출업체명 = 배출업체명;this.CODE = CODE;
        }

        public String get인계번호(){
            return this.인계번호;
        }
        public String get공백(){
            return this.공백;
        }
        public String get태그번호(){ return this.태그번호;}
        public String get운반업체명(){
            return this.운반업체명;
        }
        public String get배출업체명(){
            return this.배출업체명;
        }
        public String getCODE(){
            return this.CODE;
        }
        public Boolean get선택(){
            return this.선택;
        }
        public void set선택(Boolean 선택){
            this.선택 = 선택;
        }
    }

    /**
     * Keeps no copy of the rows, so every change to PDX_Lists must be followed by
     * notifyDataSetChanged for the screen to match.
     */
    public class ListViewAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return PDX_Lists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            // Recycled row views are reused, and every field below is set on each call, so no
            // value from the earlier row is left showing.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list211, parent, false);
            }
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            TextView tv_tag_ingeyno = (TextView)convertView.findViewById(R.id.tv_tag_ingeyno);
            TextView tv_tag_uid = (TextView)convertView.findViewById(R.id.tv_tag_uid);
            TextView tv_unban1 = (TextView)convertView.findViewById(R.id.tv_unban1);
            TextView tv_bachul1 = (TextView)convertView.findViewById(R.id.tv_bachul1);
            TextView tv_code = (TextView)convertView.findViewById(R.id.tv_code);

            final PDX_List item = PDX_Lists.get(position);
            // No listener is set on this checkbox here; it only mirrors the flag, which changes
            // through the list's item click or select-all.
            checkBox.setChecked(item.선택);
            tv_tag_ingeyno.setText(item.get인계번호());
            tv_tag_uid.setText(item.get태그번호());
            tv_unban1.setText(item.get운반업체명());
            tv_bachul1.setText(item.get배출업체명());
            tv_code.setText(item.getCODE());
            return convertView;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return PDX_Lists.get(position);
        }
    }


    //===============================================================================================
    //조회
    private class trtm_recy_receive_sel_Task  extends AsyncTask<String, String, Void> {
        /**
         * Built with the activity context when the task object is created.
         */
        ProgressDialog asyncDialog = new ProgressDialog(context);
        /**
         * 0 means success; any exception in doInBackground sets 1 and keeps its message (possibly
         * null) for onPostExecute to show.
         */
        private int ercode = 0;
        private String ermessage = "";
        // The rows found, moved into PDX_Lists on the UI thread in onPostExecute.
        private final ArrayList<PDX_List> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("인수대상 태그를 조회하고 있습니다.");
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Falls back to an empty string when no login number is stored, and is still sent
                // as trtmEntn.
                String 사업자번호 = preferences.getString("LOGIN_UB_NO", "");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("companyNo", aa01_Main.DEV_COMPANY);
                jsonObject.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);

                jsonObject.put("biconTag","");
                jsonObject.put("emisEntn","");
                jsonObject.put("trtmEntn", 사업자번호);

                final ApiResult apiResult = env_utils.callRestApiByPost("/trtm/recycle/receive/tag",jsonObject);
                // A null result from the POST helper is treated as a communication failure.
                if(apiResult == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                final String sItems = apiResult.getItems();
                // An empty items string counts as an error, so an empty result shows the error
                // dialog rather than an empty list.
                if(sItems.isEmpty()) throw new Exception("조회정보가 없습니다.");
                // The TypeToken keeps the generic type, so Gson turns a JSON array of objects into
                // a list with one string map per object.
                Type mapType = new TypeToken<List<Map<String, String>>>() {}.getType();
                final List<Map<String, String>> resultObjects = new Gson().fromJson(sItems, mapType);

                // The rows replace the list, in onPostExecute, only after the request and parse
                // succeed, so a failed or empty query leaves the previous rows in place.
                for(Map<String, String> o :  resultObjects){
                    // A key missing from an object gives null for that field, since Map.get
                    // returns null.
                    rows.add(new PDX_List(o.get("manfNums"), o.get("chk"), o.get("tagUid"), o.get("tranChrg"), o.get("emisChrg"), o.get("wsteStep")));
                }

            }catch (Exception ex){
                ercode = 1;
                ermessage = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. Fresh rows are all unchecked, so e.g. 12 rows shows "0 / 12".
            if(ercode==0){
                PDX_Lists.clear();
                PDX_Lists.addAll(rows);
                adapter.notifyDataSetChanged();
                if(!mediaPlayer_succ.isPlaying()) mediaPlayer_succ.start();
                int 선택카운트 = 0;
                for(PDX_List o2:PDX_Lists){
                    if(o2.get선택()) 선택카운트++;
                }
                tv_totalcount.setText(String.valueOf(선택카운트) + " / " + String.valueOf(PDX_Lists.size()));
            }else{
                if(!mediaPlayer_catch.isPlaying()) mediaPlayer_catch.start();
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setCancelable(false);
                alert.setTitle("-전 송 에 러-");
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}});
                alert.setMessage("서버와 통신중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n" + ermessage);
                alert.show();
            }
            // Dismissed on both the success and the error path.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }

    //전송
    private class trtm_recy_receive_insert_Task  extends AsyncTask<String, String, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(context);
        private int ercode = 0;
        private String ermessage = "";
        /**
         * One entry per failed row, in the form tag number, colon, message, newline.
         */
        ArrayList<String> ErrorList = new ArrayList<String>();
        int 전송완료카운트 = 0;

        @Override
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("선택한 항목을 입고전송하고 있습니다.");
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... strings) {
            try {

                final String 사업자번호 = preferences.getString("LOGIN_UB_NO", "");

                전송완료카운트 = 0;
                // Sets the bar's maximum to the count taken at click time; e.g. with 4 checked
                // rows the bar goes 1 to 4.
                publishProgress(new String[] {"max", Integer.toString(선택카운트)});
                int 라인번호 = 1;

                String sResult = null;
                String sMessage = null;

                for(PDX_List o:PDX_Lists){
                    // Unchecked rows are skipped before 라인번호 advances, so progress counts checked
                    // rows only.
                    if(!o.get선택()) continue;

                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("companyNo", aa01_Main.DEV_COMPANY);
                        jsonObject.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                        jsonObject.put("biconTag","");
                        jsonObject.put("emisEntn","");
                        jsonObject.put("trtmEntn", 사업자번호);
                        jsonObject.put("tagUid", o.get태그번호());

                        final ApiResult apiResult = env_utils.callRestApiByPost("/trtm/recycle/receive",jsonObject);
                        if(apiResult == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");

                        sResult = apiResult.getResult();
                        sMessage = apiResult.getMessage();

                        // Any result other than "SUC", ignoring case and surrounding spaces, is
                        // recorded as a failure. A null result throws here and is recorded by the
                        // catch below. Either way the row still counts as sent.
                        if(!sResult.trim().toUpperCase().equals("SUC")){
                            ErrorList.add(o.get태그번호() + ":" + sMessage + "\n");
                        }

                    }catch (Exception ex){
                        ErrorList.add(o.get태그번호() + ":" + ex.getMessage() + "\n");
                    }

                    // Counted whether or not the row failed, so this is the number of rows
                    // attempted.
                    전송완료카운트++;
                    publishProgress(new String[] {"progress", Integer.toString(라인번호), "전송하고 있습니다.\n>>"+ o.get인계번호() + "\n[" + sResult + "]" + sMessage});
                    // Adds 100 ms per row, e.g. 20 rows take at least 2 s; an interruption here
                    // jumps to the outer catch and ends the loop.
                    Thread.sleep(100);
                    라인번호++;
                }

            }catch (Exception ex){
                // Only code outside the per-row try, such as the sleep, reaches this; a single
                // row's failure never stops the loop.
                ercode = 1;
                ermessage = ex.getMessage();
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[0] picks the message kind: "progress" carries the step number and dialog
            // text, "max" carries the bar maximum.
            if (progress[0].equals("progress")) {
                asyncDialog.setProgress(Integer.parseInt(progress[1]));
                asyncDialog.setMessage(progress[2]);
            } else if (progress[0].equals("max")) {
                asyncDialog.setMax(Integer.parseInt(progress[1]));
            }
        }
        @Override
        protected void onPostExecute(Void aVoid) {

            if(ercode==0){
                // Full success only when no row added an entry to ErrorList.
                if(ErrorList.size()==0){
                    if(!mediaPlayer_succ.isPlaying()) mediaPlayer_succ.start();

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(false);
                    alert.setIcon(R.drawable.img_white_56);
                    alert.setPositiveButton("확 인",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The list is emptied before the reload so it shows no rows while the
                            // query runs. The query task replaces it again itself.
                            PDX_Lists.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalcount.setText("0 / 0");
                            new trtm_recy_receive_sel_Task().execute();
                        }});
                    // Reports the rows attempted, which equals the rows sent on this path.
                    alert.setMessage(String.valueOf(전송완료카운트) +" 건의 전송이 완료되었습니다.");
                    alert.show();
                }else{
                    if(!mediaPlayer_catch.isPlaying()) mediaPlayer_catch.start();

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(false);
                    alert.setIcon(R.drawable.img_white_51);
                    alert.setPositiveButton("확 인",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The key is the text before the first colon of each entry; the first
                            // row whose trimmed 인계번호 equals the trimmed key is removed.
                            for(String o: ErrorList){
                                String str = o.split("\\:")[0];

                                for(int i=0; i<PDX_Lists.size(); i++){
                                    if(PDX_Lists.get(i).get인계번호().trim().equals(str.trim())){
                                        PDX_Lists.remove(PDX_Lists.get(i));
                                        break;
                                    }
                                }
                            }
                            // Then reloaded as after a full success, with what the server still
                            // has to receive: the failed tags stay, the received ones leave.
                            PDX_Lists.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalcount.setText("0 / 0");
                            new trtm_recy_receive_sel_Task().execute();
                        }});
                    // ErrorList.toString() wraps the entries in brackets separated by commas, e.g.
                    // "[T1:msg\n, T2:msg\n]".
                    alert.setMessage("전송은 되었으나 등록이 실패된 목록은 리스트에서 삭제되지 않습니다.\n" + ErrorList.toString());
                    alert.show();
                }

            }else{
                // After a failure outside the row loop, only the dialog is shown: no reload
                // happens, and the list keeps its rows and checks.
                if(!mediaPlayer_catch.isPlaying()) mediaPlayer_catch.start();
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setCancelable(false);
                alert.setTitle("-전 송 에 러-");
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}});
                alert.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n" + ermessage);
                alert.show();
            }

            // Dismissed on every path; the reload only starts when the user presses OK.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }
}
