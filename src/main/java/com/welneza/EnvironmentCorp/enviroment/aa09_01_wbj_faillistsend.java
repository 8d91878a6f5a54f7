/*
 * Shows the rows held in the local SQLite table send_waste_info as a checkable list and lets the
 * user either delete the checked rows or resend them to the server. Loading fills the static
 * PDX_Lists, which the adapter reads directly and which the row toggle, select-all, delete and
 * post-send handlers all change. Both buttons first copy the checked rows into 미전송태그전송선택리스트.
 * Delete works through that copy at once on the UI thread, while resend hands it to
 * pbx_charge_Task, which posts each row and deletes the rows the server accepted. When the result
 * dialog is confirmed, dropSentRows brings the on-screen list back in line with what the table
 * still holds.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/*
 * 미전송 태그 목록 재전송 및 삭제
 */
public class aa09_01_wbj_faillistsend extends AppCompatActivity {
    /**
     * Filled by the resend button's reverse geocoding just before the task starts, and sent as
     * detailAddr in each GPS report the task makes.
     */
    String detail_addr = "";
    /**
     * Set from GpsTracker on each resend click; lat_pos and lon_pos go into the GPS reports as the
     * decimal strings produced by Double.toString.
     */
    double lat_pos = 0.000;
    double lon_pos = 0.000;
    Context context;
    /**
     * Time from SystemClock.elapsedRealtime of the last click on either button; both buttons share
     * it, so a click on one also holds off the other for one second.
     */
    private Long mLastClickTime = 0L;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    MediaPlayer mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch;
    ListView list_1;
    /**
     * Fresh copies of the checked rows, rebuilt by each button press; the copies start unchecked
     * because the constructor does not take the flag. pbx_charge_Task reads this list from its
     * background thread.
     */
    ArrayList<PDX_List> 미전송태그전송선택리스트;
    /**
     * Static, so it is shared by every instance of this screen and replaced by each onCreate; the
     * adapter reads it on every call rather than keeping its own copy.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    ListViewAdapter2 adapter;
    /**
     * Set to -1 here and to the last tapped position by the item click handler.
     */
    int ListviewLastSelectIndex;

    /**
     * One table row in memory: eleven columns as strings plus a selection flag that lives only in
     * memory and is never written to the table.
     */
    public static class PDX_List {
        // Listview Row 구성.
        private String company_no;
        private String cdma_no;
        private String bicon_tag;
        private String emis_entn;
        private String tag_uid;
        private String weight;
        private String tran_entn;
        private String vehc_nums;
        private String taeban_cnt;
        private String f_sensing_dt;
        private String failddatetime;
        private boolean 선택 = false;

        /**
         * Takes the values in the same order as the column reads in onCreate and the copies made
         * by both buttons; since every parameter is a String, reordering them would swap fields at
         * those call sites without any compile error.
         */
        public PDX_List(String company_no, String cdma_no, String bicon_tag, String emis_entn, String tag_uid, String weight, String tran_entn, String vehc_nums, String taeban_cnt, String f_sensing_dt, String failddatetime) {
            this.company_no = company_no;
            this.cdma_no = cdma_no;
            this.bicon_tag = bicon_tag;
            this.emis_entn = emis_entn;
            this.tag_uid = tag_uid;
            this.weight = weight;
            this.tran_entn = tran_entn;
            this.vehc_nums = vehc_nums;
            this.taeban_cnt = taeban_cnt;
            this.f_sensing_dt = f_sensing_dt;
            this.failddatetime = failddatetime;
        }

        public String getCompany_no() {
            return company_no;
        }


        public String getCdma_no() {
            return cdma_no;
        }


        public String getBicon_tag() {
            return bicon_tag;
        }


        public String getEmis_entn() {
            return emis_entn;
        }

        public String getTag_uid() {
            return tag_uid;
        }

        public String getWeight() {
            return weight;
        }

        public String getTran_entn() {
            return tran_entn;
        }

        public String getVehc_nums() {
            return vehc_nums;
        }

        public String getTaeban_cnt() {
            return taeban_cnt;
        }

        public String getF_sensing_dt() {
            return f_sensing_dt;
        }

        public String getFailddatetime() {
            return failddatetime;
        }

        public boolean get선택() {
            return this.선택;
        }

        public void set선택(boolean 선택) {
            this.선택 = 선택;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.aa09_01_wbj_faillistsend);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // Three players are created once and reused; every start in this screen is guarded by
        // isPlaying, so a sound that is still playing is not restarted.
        mediaPlayer_butt =  MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ =  MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch =  MediaPlayer.create(context, R.raw.wav_catch);

        ListviewLastSelectIndex=-1;
        list_1 = (ListView) findViewById(R.id.list_1);
        list_1.setClickable(true);

        // Tapping anywhere on a row flips its flag and redraws; the row's CheckBox only mirrors
        // the flag, which getView sets from it.
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 항목 선택 상태 전환
                PDX_List item = PDX_Lists.get(position);

                if (item.get선택()) {
                    item.set선택(false);
                } else {
                    item.set선택(true);
                }
                adapter.notifyDataSetChanged();
                ListviewLastSelectIndex=position ;
            }
        });


        //미전송 자료 불러오기
        {
            // Every row of send_waste_info is loaded in query order. The label shows the count; the
            // forced delete and a resend update it.
            PDX_Lists = new ArrayList<PDX_List>();
            // Counts rows as they are added, so it ends equal to PDX_Lists.size(); an empty table
            // gives an empty list and a count of 0.
            int nCnt=0;
            Cursor cursor = aa01_Main.SQLITE_DB.rawQuery("select * from send_waste_info;", null);
            while (cursor.moveToNext()) {
                nCnt++;
                PDX_Lists.add(new PDX_List(
                        cursor.getString(cursor.getColumnIndex("company_no"))
                        , cursor.getString(cursor.getColumnIndex("cdma_no"))
                        , cursor.getString(cursor.getColumnIndex("bicon_tag"))
                        , cursor.getString(cursor.getColumnIndex("emis_entn"))
                        , cursor.getString(cursor.getColumnIndex("tag_uid"))
                        , cursor.getString(cursor.getColumnIndex("weight"))
                        , cursor.getString(cursor.getColumnIndex("tran_entn"))
                        , cursor.getString(cursor.getColumnIndex("vehc_nums"))
                        , cursor.getString(cursor.getColumnIndex("taeban_cnt"))
                        , cursor.getString(cursor.getColumnIndex("f_sensing_dt"))
                        , cursor.getString(cursor.getColumnIndex("failddatetime"))
                ));
            }
            ((TextView) findViewById(R.id.tv_count)).setText("미전송태그 수량 : "+nCnt);
        }

        // Created only after PDX_Lists is filled; because getCount and getView read the static
        // list, every later change to it needs notifyDataSetChanged to reach the screen.
        adapter = new ListViewAdapter2();
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ((CheckBox) findViewById(R.id.chk_allcheck)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking or clearing the box sets every row's flag to match; with no rows nothing
            // happens. Toggling rows one by one does not change this box.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PDX_Lists.size() > 0) {
                    for(PDX_List item : PDX_Lists) {
                        item.set선택(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });



        //선택 자료 강제 삭제
        ((Button)findViewById(R.id.btn_selectdelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click at 5000 ms runs; a click at 5600 ms is ignored but still stores
                // 5600 below, so a click at 6400 ms is ignored as well, because 800 is not over
                // 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {

                    if (!mediaPlayer_butt.isPlaying()) {
                        mediaPlayer_butt.start();
                    }

                    // Only the positive button of this dialog changes anything; cancelling leaves
                    // the list, the flags and the table as they were.
                    AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this);
                    builder.setTitle("강제전송");
                    builder.setMessage("선택한 항목을 강제로 삭제합니다.\n삭제된 항목은 복구되지 않습니다. 계속하시겠습니까?");
                    builder.setPositiveButton("삭 제", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (!mediaPlayer_butt.isPlaying()) {
                                    mediaPlayer_butt.start();
                                }
                                boolean ichk = false;
                                // Copies are taken so the loop below can remove rows from
                                // PDX_Lists while walking a separate list.
                                미전송태그전송선택리스트 = new ArrayList();
                                for (PDX_List item : PDX_Lists) {
                                    if (item.get선택()) {
                                        ichk = true;
                                        미전송태그전송선택리스트.add(new PDX_List(
                                                item.getCompany_no()
                                                , item.getCdma_no()
                                                , item.getBicon_tag()
                                                , item.getEmis_entn()
                                                , item.getTag_uid()
                                                , item.getWeight()
                                                , item.getTran_entn()
                                                , item.getVehc_nums()
                                                , item.getTaeban_cnt()
                                                , item.getF_sensing_dt()
                                                , item.getFailddatetime()));
                                    }
                                }

                                // With nothing checked, the thrown message ends up in the error
                                // dialog of the outer catch, and no row is touched.
                                if (!ichk) {
                                    throw new Exception("선택된 항목이 없습니다.");
                                }

                                // Each row runs in its own try with an empty catch, so a failure
                                // on one row is passed over silently and the loop goes on with the
                                // next.
                                for (PDX_List item : 미전송태그전송선택리스트) {

                                    //삭제
                                    try {
                                        String strSql = "DELETE FROM send_waste_info WHERE tag_uid=?;";
                                        // Matches on the trimmed tag uid, so every table row with
                                        // that uid is deleted, not just the one that was checked.
                                        aa01_Main.SQLITE_DB.execSQL(strSql, new Object[]{item.getTag_uid().trim()});

                                        // Removes only the first list row whose trimmed uid
                                        // matches; if two list rows share a uid and only one was
                                        // checked, the other stays on screen although its table
                                        // row is gone.
                                        for (int i = 0; i < PDX_Lists.size(); i++) {
                                            if (PDX_Lists.get(i).getTag_uid().trim().equals(item.getTag_uid().trim())) {
                                                PDX_Lists.remove(i);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    } catch (Exception ex) {  }
                                }
                                ((TextView) findViewById(R.id.tv_count)).setText("미전송태그 수량 : " + PDX_Lists.size());

                            } catch (Exception ex) {

                                //사운드
                                if (!mediaPlayer_catch.isPlaying()) {
                                    mediaPlayer_catch.start();
                                }

                                // Shows the exception's message, such as the no-selection text
                                // thrown above.
                                AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this);
                                builder.setTitle("오 류");
                                builder.setMessage(ex.getMessage());
                                builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.show();
                            }
                        }
                    });

                    builder.setNegativeButton("취 소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.show();
                }

                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });


        //선택 항목 강제전송
        ((Button)findViewById(R.id.btn_sendipgo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same one-second hold-off as the delete button, sharing the same timestamp.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    try {
                        if (!mediaPlayer_butt.isPlaying()) {
                            mediaPlayer_butt.start();
                        }

                        //GPS가져오기
                        GpsTracker gps = new GpsTracker(aa09_01_wbj_faillistsend.this);
                        // The position is read once per press and reused for every GPS report the
                        // task sends in this run.
                        lat_pos = gps.getLatitude();
                        lon_pos = gps.getLongitude();

                        //주소 가져오기
                        Geocoder geocoder = new Geocoder(aa09_01_wbj_faillistsend.this, Locale.getDefault());
                        List<Address> addresses;
                        try {
                            // Asks for up to seven addresses, but only the first line of the first
                            // address is kept.
                            addresses = geocoder.getFromLocation(lat_pos, lon_pos, 7);
                        } catch (IOException ioException) {
                            // Both geocoder failures are rethrown as messages for the error dialog
                            // below, so the task does not start and nothing is sent.
                            throw new Exception("위치정보를 확인할 수 없습니다. / " + "13");
                        } catch (java.lang.IllegalArgumentException illegalArgumentException) {
                            throw new Exception("GPS정보가 잘못되었습니다. / " + "19");
                        }

                        detail_addr = "";

                        // A null or empty result still lets the send go ahead, with the fixed
                        // no-address text as detailAddr.
                        if (addresses == null || addresses.size() == 0) {
                            detail_addr = "주소없음";
                        } else {
                            detail_addr = addresses.get(0).getAddressLine(0).toString();
                        }

                        boolean ichk = false;
                        // Built with the same copying as the delete path; the task walks this list
                        // in this order.
                        미전송태그전송선택리스트 = new ArrayList();
                        for (PDX_List item : PDX_Lists) {
                            if (item.get선택()) {
                                ichk = true;
                                미전송태그전송선택리스트.add(new PDX_List(
                                        item.getCompany_no()
                                        , item.getCdma_no()
                                        , item.getBicon_tag()
                                        , item.getEmis_entn()
                                        , item.getTag_uid()
                                        , item.getWeight()
                                        , item.getTran_entn()
                                        , item.getVehc_nums()
                                        , item.getTaeban_cnt()
                                        , item.getF_sensing_dt()
                                        , item.getFailddatetime()));
                            }
                        }

                        // With nothing checked the task is not started, even though the GPS and
                        // address lookups above have already run.
                        if (!ichk) {
                            throw new Exception("선택된 항목이 없습니다.");
                        }

                        // AsyncTask runs onPreExecute on the UI thread here, so the modal progress
                        // dialog is up before the background loop starts.
                        new pbx_charge_Task().execute();

                    } catch (Exception ex) {
                        //사운드
                        if (!mediaPlayer_catch.isPlaying()) {
                            mediaPlayer_catch.start();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this);
                        builder.setTitle("오 류");
                        builder.setMessage(ex.getMessage());
                        builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }
                }

                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    /**
     * After a resend: drops the rows that send_waste_info no longer holds, the sent ones, from the
     * list and the selection, and shows the new count, as the forced delete does.
     */
    void dropSentRows() {
        // Walks the screen list and then the selection; each index runs from the end to the start
        // so a removal does not shift rows not yet checked. Example: rows A, B, C with B sent: i=2
        // keeps C, i=1 removes B, i=0 keeps A.
        for (ArrayList<PDX_List> rows : Arrays.asList(PDX_Lists, 미전송태그전송선택리스트)) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                // One count query per row against the table; the uid is passed untrimmed, matching
                // the way the task's delete passes it, so a row the task deleted is found missing
                // here.
                if (DatabaseUtils.queryNumEntries(aa01_Main.SQLITE_DB, "send_waste_info", "tag_uid=?", new String[]{rows.get(i).getTag_uid()}) == 0) {
                    rows.remove(i);
                }
            }
        }
        // Called from a dialog button on the UI thread, so the adapter can be notified directly.
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tv_count)).setText("미전송태그 수량 : " + PDX_Lists.size());
    }

    /**
     * Holds no data of its own; every method indexes the static PDX_Lists, so list changes must be
     * followed by notifyDataSetChanged.
     */
    public class ListViewAdapter2 extends BaseAdapter {

        // ListViewAdapter의 생성자
        public ListViewAdapter2() {
        }

        // Adapter에 사용되는 데이터의 개수를 리턴. : 필수 구현
        @Override
        public int getCount() {
            return PDX_Lists.size() ;
        }

        // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴. : 필수 구현
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();

            // PDX_Lists에서 position에 위치한 데이터 참조 획득
            final PDX_List listViewItem = PDX_Lists.get(position);

            // Inflates a row only when the ListView offers no view to reuse; a reused view has the
            // check state and all four texts overwritten below, so nothing from its previous row
            // shows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list7, parent, false);
            }

            //CheckBox
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // Reads the field directly; the same value get선택 returns.
            checkBox.setChecked(listViewItem.선택);


            TextView tv_tag_uid = (TextView) convertView.findViewById(R.id.tv_tag_uid);
            tv_tag_uid.setText(listViewItem.getTag_uid());

            TextView tv_f_sensing_dt = (TextView) convertView.findViewById(R.id.tv_f_sensing_dt);
            tv_f_sensing_dt.setText(listViewItem.getF_sensing_dt());

            TextView tv_tran_entn = (TextView) convertView.findViewById(R.id.tv_tran_entn);
            tv_tran_entn.setText(listViewItem.getTran_entn());

            TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            tv_weight.setText(listViewItem.getWeight());


            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return PDX_Lists.get(position);
        }

        // 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴. : 필수 구현
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids move when rows above are removed.
            return position ;
        }

    }

    /**
     * Runs the resend off the UI thread: onPreExecute shows a modal progress bar, doInBackground
     * posts each selected row and collects failures, onProgressUpdate moves the bar, and
     * onPostExecute shows the outcome. Per-row failures arrive in ErrorList, while a failure that
     * ends the loop arrives in ercode and ermessage.
     */
    private class pbx_charge_Task extends AsyncTask<String, String, Void> {
        /**
         * Built when the task object is created in the button handler, with the activity as its
         * context.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa09_01_wbj_faillistsend.this.context);
        private int ercode = 0;
        private String ermessage = "";

        /**
         * One entry per row the server did not accept or whose sensing call threw, each ending in
         * a newline; a failed GPS report adds no entry.
         */
        ArrayList<String> ErrorList= new ArrayList<>();

        @Override
        protected void onPreExecute() {
            /** 작업 시작 전 호출 **/

            asyncDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes it, so the user waits until onPostExecute
            // dismisses it.
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("선택항목을 재전송 하고 있습니다.");

            // 프로그레스 다이얼로그 show
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            /** 작업 시작 **/
            try {
                // 작업
                publishProgress("max", Integer.toString(미전송태그전송선택리스트.size()));

                int cnt = 0;
                String resultCode=null ;
                String resultMessage=null ;
                // Starts empty, so a GPS report is sent for a row whose trimmed beacon tag differs
                // from the previous report's. Example: tags X, X, Y, X send GPS reports for rows
                // 1, 3 and 4.
                String last_send_bicon_tag = "";

                // Sent as curVer in each GPS report; "0" when the preference is absent.
                String cur_version = preferences.getString("LOGIN_MOBILEVERSION", "0");

                // Rows are sent strictly one after another in selection order, with a 100 ms pause
                // after each.
                for (PDX_List item : 미전송태그전송선택리스트) {
                    // A row that fails before any answer reports no code, not an earlier row's.
                    resultCode = "";
                    resultMessage = "";

                    // 비콘태그가 바뀔 때만 GPS 정보 전송
                    if (!last_send_bicon_tag.trim().equals(item.getBicon_tag().trim())) {
                        // Recorded before the request, so a failed GPS report is not retried for
                        // following rows with the same tag.
                        last_send_bicon_tag = item.getBicon_tag().trim();
                        try {
                            JSONObject postData_xt1 = new JSONObject();
                            // The GPS report takes the company number from aa01_Main.DEV_COMPANY
                            // and cdmaNo from the row, while the sensing post below does the
                            // reverse: company_no from the row and cdmaNo from
                            // Curent_TELEPHONY_SERVICE.
                            postData_xt1.put("companyNo", aa01_Main.DEV_COMPANY);
                            postData_xt1.put("cdmaNo", item.getCdma_no());
                            postData_xt1.put("biconTag", item.getBicon_tag());
                            postData_xt1.put("emisEntn", item.getEmis_entn());
                            postData_xt1.put("tranEntn", item.getTran_entn());
                            postData_xt1.put("latPos", Double.toString(lat_pos));
                            postData_xt1.put("lonPos", Double.toString(lon_pos));
                            postData_xt1.put("detailAddr", detail_addr);
                            postData_xt1.put("scrSel", "C");
                            postData_xt1.put("sensingYn", "");
                            postData_xt1.put("curVer", cur_version);
                            postData_xt1.put("vehcNums", item.getVehc_nums());

                            // A null result or a non-SUC code throws into the empty catch below,
                            // so a GPS failure neither stops the row nor is reported, apart from
                            // leaving its code and message in resultCode and resultMessage.
                            ApiResult apiResult = env_utils.callRestApiByPost("/tran/gps", postData_xt1);
                            if (apiResult == null) {
                                throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                            }

                            resultCode = apiResult.getResult();
                            resultMessage = apiResult.getMessage();
                            if (!resultCode.trim().toUpperCase().equals("SUC")) {
                                throw new Exception("서버에서 전송실패 코드가 회신되었습니다.");
                            }
                        } catch (Exception ex) {}
                    }

                    //센싱 데이터 전송
                    try {
                        JSONObject postData_xt1 = new JSONObject();
                        postData_xt1.put("companyNo", item.getCompany_no());
                        postData_xt1.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                        postData_xt1.put("biconTag", item.getBicon_tag());
                        postData_xt1.put("emisEntn", item.getEmis_entn());
                        postData_xt1.put("tagUid", item.getTag_uid());
                        postData_xt1.put("weight", item.getWeight());
                        postData_xt1.put("tranEntn", item.getTran_entn());
                        postData_xt1.put("vehcNums", item.getVehc_nums());
                        postData_xt1.put("taebanCnt", item.getTaeban_cnt());
                        postData_xt1.put("fSensingDt", item.getF_sensing_dt());
                        // A row counts as sent only when the reply code, trimmed and upper-cased,
                        // equals SUC, so a reply such as "suc " also passes; only then is its
                        // table row deleted.
                        ApiResult apiResult = env_utils.callRestApiByPost("/waste/sensing/tag", postData_xt1);
                        if (apiResult == null) {
                            throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                        }

                        resultCode = apiResult.getResult();
                        resultMessage = apiResult.getMessage();
                        if (!resultCode.trim().toUpperCase().equals("SUC")) {
                            // Example: a reply code "ERR" with message "fail" adds the entry
                            // "ERR:fail" followed by a newline.
                            ErrorList.add(resultCode.trim() + ":" + resultMessage + "\n");
                        } else {
                            //전송 완료된 자료 삭제
                            String strSql2 = "DELETE FROM send_waste_info WHERE Tag_uid =?;";
                            // SQLite column names are case-insensitive, so Tag_uid names the same
                            // tag_uid column used elsewhere; the uid is not trimmed here.
                            aa01_Main.SQLITE_DB.execSQL(strSql2, new Object[]{item.getTag_uid()});
                        }
                    } catch (Exception ex) {
                        // If the sensing call threw before any reply, resultCode still holds this
                        // row's GPS reply code or the empty string, giving entries such as
                        // ":message".
                        ErrorList.add(resultCode.trim() + ":" + ex.getMessage() + "\n");
                    }

                    // The progress value is cnt + 1, so the bar reaches the max set above on the
                    // last row. For example, with 3 rows the values go 1, 2, 3. The message shows
                    // this row's resultCode and resultMessage as last assigned, which can come
                    // from its GPS report if its sensing call threw first.
                    publishProgress("progress", Integer.toString(cnt + 1) ,"전송하고 있습니다.\n>>"+item.getTag_uid()+"\n["+resultCode+"]"+resultMessage);
                    // The pause sits inside the outer try, so an interrupt here ends the whole
                    // loop through the outer catch.
                    Thread.sleep(100);
                    cnt++;
                }


            } catch (Exception ex) {
                // 작업 오류 발생
                ercode = 1;
                // Set only for exceptions outside the two inner try blocks, such as a null beacon
                // tag in the comparison above. Rows handled before it keep their deletes, and
                // ErrorList is then not shown.
                ermessage = ex.getMessage();
            }
            return null;
        }

        /**
         * Values arrive as string arrays from publishProgress: ["max", n] sets the bar's range,
         * and ["progress", n, text] sets its position and message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            /** 백그라운드 작업 중 호출 **/
            if (values[0].equals("progress")) {
                // 프로그레스 다이얼로그 상태 설정
                asyncDialog.setProgress(Integer.parseInt(values[1]));
                asyncDialog.setMessage(values[2]);
            } else if (values[0].equals("max")) {
                // 프로그레스 다이얼로그 최대값
                asyncDialog.setMax(Integer.parseInt(values[1]));
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            /** 작업 종료 호출 **/

            if (ercode==0) {
                if (ErrorList.size()==0){

                    //출력
                    //사운드
                    if (!mediaPlayer_succ.isPlaying()) {
                        mediaPlayer_succ.start();
                    }

                    // The message below is built before the button clears the selection, so it
                    // reports the full count; for example, 3 accepted rows show "3 건이 전송되었습니다.".
                    AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this.context);
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.img_white_56);
                    builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing first leaves dropSentRows only the screen list to
                            // reconcile.
                            미전송태그전송선택리스트.clear();
                            dropSentRows();
                        }
                    });
                    builder.setMessage(Integer.toString(미전송태그전송선택리스트.size())+" 건이 전송되었습니다.");
                    builder.show();
                }else{
                    //출력
                    //사운드
                    if (!mediaPlayer_catch.isPlaying()) {
                        mediaPlayer_catch.start();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this.context);
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.img_white_51);
                    builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows the server refused are still in the table, so dropSentRows
                            // keeps them on screen with their checks, while accepted rows leave
                            // both lists.
                            dropSentRows();
                        }
                    });
                    // ErrorList.toString wraps the entries in brackets and joins them with ", ",
                    // on top of each entry's own newline.
                    builder.setMessage("전송은 되었으나 등록이 실패된 목록은 리스트에서 삭제되지 않습니다.\n"+ErrorList.toString());
                    builder.show();
                }
            }else{
                //사운드
                if (!mediaPlayer_catch.isPlaying()) {
                    mediaPlayer_catch.start();
                }

                // After a loop-ending failure the list is not refreshed, so rows already sent stay
                // on screen until a later resend is confirmed or the screen is loaded again.
                AlertDialog.Builder builder = new AlertDialog.Builder(aa09_01_wbj_faillistsend.this.context);
                builder.setCancelable(false);
                builder.setTitle("-전 송 에 러-");
                builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n" + ermessage);
                builder.show();
            }

            // Dismissed after the result dialog is shown; show does not block, so the result
            // dialog stays up on its own.
            asyncDialog.dismiss();

            super.onPostExecute(result);
        }
    }
}
