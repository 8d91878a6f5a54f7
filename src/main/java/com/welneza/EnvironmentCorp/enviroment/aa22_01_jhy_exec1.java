/*
 * Shows a checklist of tags fetched from a server, lets the user tick rows, and sends each ticked
 * tag to the server one request at a time. On creation the activity wires up the list, the
 * select-all box and the send button, then starts the fetch task. That task builds rows off the UI
 * thread and swaps them into the shared static PDX_Lists in onPostExecute. Tapping a row or the
 * select-all box changes the rows' selection flags and recounts the "selected / total" label.
 * Sending first counts the ticked rows into 선택카운트, which the send task uses as its progress
 * maximum; once the result dialog is confirmed, the list is emptied and fetched again.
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

public class aa22_01_jhy_exec1 extends AppCompatActivity {

    Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Time of the last accepted send click, in elapsed-realtime milliseconds; starting at 0 lets
     * the first click through.
     */
    private Long mLastClickTime = 0L;
    /**
     * Click, success and error sounds; each is started only when not already playing, so rapid
     * repeats do not restart a sound midway.
     */
    MediaPlayer mediaPlayer_butt;
    MediaPlayer mediaPlayer_succ;
    MediaPlayer mediaPlayer_catch;

    ListView list_1;
    /**
     * Position of the last tapped row, -1 until a row is tapped after creation.
     */
    int ListviewLastSelectIndex;
    /**
     * Static and read by the adapter, both tasks and every listener; after onCreate it is only
     * cleared and refilled in place, so the adapter keeps working on the same list object.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    ListViewAdapter2 adapter;
    /**
     * Number of ticked rows, counted by the send button just before the send task starts and read
     * by that task as its progress maximum.
     */
    int 선택카운트;
    TextView tv_totalcount;

    /**
     * Adapter over PDX_Lists that uses each row's position as its id, so ids move whenever the
     * list is reloaded.
     */
    public class ListViewAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return PDX_Lists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            // A recycled row view is reused when given, and a new one is inflated only otherwise;
            // every field below is rebound because a recycled view still shows the previous row's
            // values.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.item_tag_list211, parent, false);
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            TextView tv_ingeyno = (TextView) convertView.findViewById(R.id.tv_tag_ingeyno);
            TextView tv_uid = (TextView) convertView.findViewById(R.id.tv_tag_uid);
            TextView tv_unban1 = (TextView) convertView.findViewById(R.id.tv_unban1);
            TextView tv_bachul1 = (TextView) convertView.findViewById(R.id.tv_bachul1);
            TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);

            PDX_List listViewItem = PDX_Lists.get(position);
            // The tick comes from the model flag, not from the view, so after notifyDataSetChanged
            // each box matches 선택 for its row.
            checkBox.setChecked(listViewItem.선택);
            tv_ingeyno.setText(listViewItem.get인계번호());
            tv_uid.setText(listViewItem.get태그번호());
            tv_unban1.setText(listViewItem.get운반업체명());
            tv_bachul1.setText(listViewItem.get배출업체명());
            tv_code.setText(listViewItem.getCODE());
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

    /**
     * One list row: the server fields plus a selection flag that starts false for every new row.
     */
    public static class PDX_List {
        private Boolean 선택 = false;
        private String 인계번호;
        private String 공백;
        private String 태그번호;
        private String 운반업체명;
        private String 배출업체명;
        private String CODE;

        public PDX_List(String 인계번호, String 공백, String 태그번호, String 운반업체명, String 배출업체명, String CODE) {
            this.인계번호 = 인계번호;
            this.공백 = 공백;
            this.태그번호 = 태그번호;
            this.운반업체명 = 운반업체명;
            this.배출업체명 = 배출업체명;
            this.CODE = CODE;
        }

        public String get인계번호() { return 인계번호; }
        public String get공백() { return 공백; }
        public String get태그번호() { return 태그번호; }
        public String get운반업체명() { return 운반업체명; }
        public String get배출업체명() { return 배출업체명; }
        public String getCODE() { return CODE; }
        public Boolean get선택() { return 선택; }
        public void set선택(Boolean selcheck){ 선택 = selcheck; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa22_01_jhy_exec1);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        tv_totalcount = findViewById(R.id.tv_totalcount);

        ListviewLastSelectIndex = -1;
        list_1 = findViewById(R.id.list_1);
        list_1.setClickable(true);
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap flips the row's flag; the checkbox inside the row is redrawn from that
                // flag by the adapter.
                PDX_List pdxlist = PDX_Lists.get(position);

                boolean b_selcheck = pdxlist.get선택();
                if (b_selcheck == true) {
                    pdxlist.set선택(false);
                }
                else {
                    pdxlist.set선택(true);
                }

                // The whole list is recounted rather than adjusted by one; for example, with 3 of
                // 5 ticked, tapping an unticked row shows "4 / 5".
                int sum = 0;
                for (PDX_List data1 : PDX_Lists) {
                    if (data1.get선택() == true) {
                        sum++;
                    }
                }
                tv_totalcount.setText(String.valueOf(sum) + " / " + String.valueOf(PDX_Lists.size()));
                adapter.notifyDataSetChanged();

                ListviewLastSelectIndex = position;
            }
        });

        // The list is created before the adapter is attached because getCount reads it as soon as
        // the ListView asks.
        PDX_Lists = new ArrayList<PDX_List>();
        adapter = new ListViewAdapter2();
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        CheckBox chk_allcheck = findViewById(R.id.chk_allcheck);
        chk_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With an empty list there is nothing to flip, but the count below still runs and
                // shows "0 / 0".
                if (PDX_Lists.size() > 0) {
                    if (isChecked) {
                        for(PDX_List data1 : PDX_Lists){
                            data1.set선택(true);
                        }
                    } else {
                        for(PDX_List data1 : PDX_Lists){
                            data1.set선택(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                int sum = 0;
                for (PDX_List data1 : PDX_Lists) {
                    if (data1.get선택() == true) {
                        sum++;
                    }
                }
                tv_totalcount.setText(String.valueOf(sum) + " / " + String.valueOf(PDX_Lists.size()));
            }
        });

        Button btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most one send is accepted per second; a second tap within 1000 ms is ignored
                // and does not move the timestamp.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    try {
                        if (!mediaPlayer_butt.isPlaying()) {
                            mediaPlayer_butt.start();
                        }

                        // The count must be taken before execute, because the send task's first
                        // progress call sets the bar maximum from it.
                        선택카운트 = 0;
                        for (PDX_List data1 : PDX_Lists) {
                            if(data1.get선택() == true){
                                선택카운트 ++;
                            }
                        }

                        new trtm_recy_ship_insert_Task().execute();
                    }
                    catch (Exception ex) {
                        // Failures while starting the sound or the task are shown with the
                        // exception message in a dialog.
                        if (!mediaPlayer_catch.isPlaying()) {
                            mediaPlayer_catch.start();
                        }
                        AlertDialog.Builder dlg = new AlertDialog.Builder(aa22_01_jhy_exec1.this);
                        dlg.setTitle("오 류");
                        dlg.setMessage(ex.getMessage());
                        dlg.setPositiveButton("확 인", null);
                        dlg.show();
                    }
                }
            }
        });

        // The first fetch runs once per creation, after all listeners and the adapter are in
        // place.
        new trtm_recy_ship_sel_Task().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    //-------------------------------------------------------------------------------------------------
    //인수대상 태그 목록 조회
    //-------------------------------------------------------------------------------------------------
    private class trtm_recy_ship_sel_Task extends AsyncTask<String, String, Void> {
        /**
         * Built from the context field, which onCreate has set before any task is constructed.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa22_01_jhy_exec1.this.context);
        /**
         * 0 means success; any exception in doInBackground sets 1 and carries its message to
         * onPostExecute on the UI thread.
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
        protected Void doInBackground(String... params) {
            try {
                // Login number from default preferences, or an empty string if none was stored,
                // sent as trtmEntn.
                String LOGIN_UB_NO = preferences.getString("LOGIN_UB_NO", "");

                JSONObject json = new JSONObject();
                json.put("companyNo", aa01_Main.DEV_COMPANY);
                json.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                json.put("biconTag", "");
                json.put("emisEntn", "");
                json.put("trtmEntn", LOGIN_UB_NO);

                ApiResult result = env_utils.callRestApiByPost("/trtm/recycle/ship/tag", json);
                // A null result is treated as a communication failure and ends up in the error
                // dialog.
                if (result == null) {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }

                String items = result.getItems();

                // An empty items string is turned into an error, so the user sees a "no data"
                // message and the rows already shown stay in place.
                if(items.isEmpty()) {
                    throw new Exception("조회정보가 없습니다.");
                }

                Gson gson = new Gson();
                Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
                // Items are parsed as a JSON array of objects whose values are read as strings.
                List<Map<String, String>> list = gson.fromJson(items, type);

                // Rebuild from scratch, into rows that replace the list in onPostExecute. The
                // "chk" value goes into 공백, and any missing key leaves that field null.
                for (Map<String, String> map : list) {
                    rows.add(new PDX_List(
                            map.get("manfNums"),
                            map.get("chk"),
                            map.get("tagUid"),
                            map.get("tranChrg"),
                            map.get("emisChrg"),
                            map.get("wsteStep")
                    ));
                }
            }
            catch(Exception ex) {
                ercode = 1;
                ermessage = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // The list is replaced only on success; on failure the previous rows stay on screen.
            if (ercode == 0) {
                PDX_Lists.clear();
                PDX_Lists.addAll(rows);
                adapter.notifyDataSetChanged();

                if (!mediaPlayer_succ.isPlaying()) {
                    mediaPlayer_succ.start();
                }

                // This local shadows the field 선택카운트, which is left unchanged; new rows are all
                // unticked, so the label reads like "0 / 12".
                int 선택카운트 = 0;
                for (PDX_List data1 : PDX_Lists) {
                    if(data1.get선택() == true){
                        선택카운트 ++;
                    }
                }
                tv_totalcount.setText(String.valueOf(선택카운트) + " / " + String.valueOf(PDX_Lists.size()));
            }
            else {
                if (!mediaPlayer_catch.isPlaying()) {
                    mediaPlayer_catch.start();
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(aa22_01_jhy_exec1.this.context);
                alert.setCancelable(false);
                alert.setTitle("-전 송 에 러-");
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setMessage("서버와 통신중 에러가 발생 했습니다."
                        + "\n" + "네트워크에 문제가 있을 수 있습니다."
                        + "\n\n" + ermessage
                );
                alert.show();
            }
            // Dismissed in both branches, after the result or error dialog has been shown.
            asyncDialog.dismiss();
            super.onPostExecute(unused);
        }
    }

    //--------------------------------------------------------------------------------------------------
    //trtm_recy_ship_insert_Task           인계 전송
    //--------------------------------------------------------------------------------------------------
    private class trtm_recy_ship_insert_Task extends AsyncTask<String, String/*진행도 형식*/, Void> {
        /**
         * Horizontal style, so the per-tag progress set in onProgressUpdate appears as a bar.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa22_01_jhy_exec1.this.context);
        private int ercode = 0;
        private String ermessage = "";
        /**
         * One entry per failed tag, as "tag:message" plus a newline, gathered both from non-SUC
         * replies and from per-tag exceptions.
         */
        ArrayList<String> ErrorList = new ArrayList<String>();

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
        protected Void doInBackground(String... params) {
            try{
                String LOGIN_UB_NO = preferences.getString("LOGIN_UB_NO", "");

                int crntpos = 0;
                String dlvy_res = null;
                String dlvy_messg = null;
                // Progress values are routed by their first element; for example, with 3 ticked
                // rows the max is 3 and progress then steps 1, 2, 3.
                publishProgress("max", Integer.toString(선택카운트));
                for (PDX_List data1 : PDX_Lists) {
                    if (data1.get선택().booleanValue()) {
                        crntpos = crntpos + 1;
                        // The inner try records one tag's failure and lets the loop go on with the
                        // next ticked row.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("companyNo", aa01_Main.DEV_COMPANY);
                            json.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                            json.put("biconTag", "");
                            json.put("emisEntn", "");
                            json.put("trtmEntn", LOGIN_UB_NO);
                            json.put("tagUid", data1.get태그번호());

                            ApiResult result = env_utils.callRestApiByPost("/trtm/recycle/ship", json);
                            if (result == null) {
                                throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                            }

                            dlvy_res = result.getResult();
                            dlvy_messg = result.getMessage();
                            // The result is trimmed and upper-cased before comparison, so " suc "
                            // counts as success; anything else records the server message for that
                            // tag.
                            if (!(dlvy_res.trim().toUpperCase().equals("SUC"))) {
                                ErrorList.add(data1.get태그번호() + ":" + dlvy_messg + "\n");
                            }
                        }
                        catch (Exception ex) {
                            ErrorList.add(data1.get태그번호() + ":" + ex.getMessage() + "\n");
                        }
                        publishProgress("progress", Integer.toString(crntpos), "전송하고 있습니다." + "\n>>" + data1.get인계번호() + "\n[" + dlvy_res + "]" + dlvy_messg);
                        // A 100 ms pause between tags spaces the requests; an interrupted sleep
                        // escapes to the outer catch and ends the whole send with ercode 1.
                        Thread.sleep(100);  //딜레이 줌
                    }
                }
            }
            catch (Exception ex){
                // Reached only by failures outside the per-tag try, such as the sleep above, and
                // reported as a failure of the whole send.
                ercode = 1;
                ermessage = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // "progress" carries the position and a message, and "max" carries the total; any
            // other tag is ignored.
            if (values[0].equals("progress"))
            {
                asyncDialog.setProgress(Integer.parseInt(values[1]));
                asyncDialog.setMessage(values[2]);
            }
            else if (values[0].equals("max"))
            {
                asyncDialog.setMax(Integer.parseInt(values[1]));
            }
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Three outcomes: every tag succeeded; the loop finished but some tags failed; or the
            // loop itself was cut short.
            if (ercode == 0) {
                if(ErrorList.size()==0)
                {
                    if (!mediaPlayer_succ.isPlaying()) {
                        mediaPlayer_succ.start();
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(aa22_01_jhy_exec1.this.context);
                    alert.setCancelable(false);
                    alert.setIcon(R.drawable.img_white_56);
                    alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The list and label are emptied before the refetch, so stale rows do
                            // not show while the new ones load.
                            PDX_Lists.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalcount.setText("0 / 0");
                            new trtm_recy_ship_sel_Task().execute();
                        }
                    });
                    alert.setMessage("전송이 완료되었습니다.");
                    alert.show();
                }
                else{
                    if (!mediaPlayer_catch.isPlaying()) {
                        mediaPlayer_catch.start();
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(aa22_01_jhy_exec1.this.context);
                    alert.setCancelable(false);
                    alert.setIcon(R.drawable.img_white_51);
                    alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            for(String errdata : ErrorList) {
                                // Splitting on ':' leaves the text before the first colon as the
                                // first part.
                                String[] splidata = errdata.split("\\:");
                                String DelData = splidata[0];
                                for(int i=0; i < PDX_Lists.size(); i++) {
                                    if(PDX_Lists.get(i).get인계번호().trim().equals(DelData.trim())){
                                        PDX_List pdxlist = PDX_Lists.get(i);
                                        PDX_Lists.remove(pdxlist);
                                        break;
                                    }
                                }
                            }
                            // Then reloaded as after a full success, with what the server still
                            // has to ship: the failed tags stay, the shipped ones leave.
                            PDX_Lists.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalcount.setText("0 / 0");
                            new trtm_recy_ship_sel_Task().execute();
                        }
                    });
                    // ErrorList.toString lists the entries in brackets, separated by commas, each
                    // still ending in its newline.
                    alert.setMessage("전송은 되었으나 등록이 실패된 목록은 리스트에서 삭제되지 않습니다."
                            + "\n" + ErrorList.toString()
                    );
                    alert.show();
                }
            }
            else {
                if (!mediaPlayer_catch.isPlaying()) {
                    mediaPlayer_catch.start();
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(aa22_01_jhy_exec1.this.context);
                alert.setCancelable(false);
                alert.setTitle("-전 송 에 러-");
                // Confirming this error only closes the dialog; the list stays as it was and no
                // refetch is started.
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setMessage("전송중 에러가 발생 했습니다."
                        + "\n" + "네트워크에 문제가 있을 수 있습니다."
                        + "\n\n" + ermessage
                );
                alert.show();
            }

            asyncDialog.dismiss();
            super.onPostExecute(unused);
        }
    }
}
