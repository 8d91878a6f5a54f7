/*
 * Lists the rows held in the local SQLite table send_waste_info and lets the user check them one
 * by one or all at once, delete the checked rows outright, or resend them to a REST server. Both
 * actions first copy the checked rows into unsentSelectedList. The resend path then reads a GPS
 * fix and a geocoded address, and hands the copy to pbx_charge_Task. That task posts each row on a
 * worker thread, deletes each row the server answers "SUC" for, and lets dropSentRows prune the
 * list afterwards. The static PDX_Lists is the one list that the click handlers, the adapter and
 * the task all read and change.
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

public class aa03_01_wbj_crhinsu extends AppCompatActivity
{

    //-------- 공통
    private Long mLastClickTime = 0L;
    /**
     * Set to the activity itself in onCreate. The resend task builds its progress dialog and
     * result dialogs with it.
     */
    Context context;
    /**
     * Read by the resend task, which sends the stored LOGIN_MOBILEVERSION (default "0") as curVer
     * with each location post.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Click, success and error sounds. Each start is guarded by isPlaying(), so a sound already
     * playing is not restarted. All three are handed to env_utils.releaseWhenDone in onDestroy.
     */
    MediaPlayer mediaPlayer_butt;
    MediaPlayer mediaPlayer_succ;
    MediaPlayer mediaPlayer_catch;

    /**
     * Filled by the resend button just before the task starts. Every location post in one run
     * sends these same values, however many rows there are.
     */
    double lat_pos;
    double lon_pos;
    String detail_addr;

    //-------- 화면개체
    ListViewAdapter2 adapter;
    /**
     * Static, and replaced with a fresh list each time onCreate runs. The adapter reads it through
     * the class name, and the row click, check-all, delete and resend code all index into it.
     * Because of this, positions from the ListView match indexes here.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    /**
     * A snapshot of copies of the checked rows, rebuilt by each delete or resend click. The resend
     * task iterates it, and dropSentRows prunes it.
     */
    ArrayList<PDX_List> unsentSelectedList ;
    ListView list_1;
    /**
     * One send_waste_info row. The columns are kept as strings, in constructor order, and the
     * selected flag exists only in memory, not in the table.
     */
    public static class PDX_List{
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
        /**
         * Starts false, so freshly loaded rows and the copies made for unsentSelectedList begin
         * unchecked.
         */
        private boolean selected = false;
        public PDX_List(String company_no, String cdma_no, String bicon_tag, String emis_entn, String tag_uid, String weight, String tran_entn, String vehc_nums, String taeban_cnt, String f_sensing_dt, String failddatetime )
        {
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
        public String getCompany_no()
        {
            return company_no;
        }
        public String getCdma_no()
        {
            return cdma_no;
        }
        public String getBicon_tag()
        {
            return bicon_tag;
        }
        public String getEmis_entn()
        {
            return emis_entn;
        }
        public String getTag_uid()
        {
            return tag_uid;
        }
        public String getWeight()
        {
            return weight;
        }
        public String getTran_entn()
        {
            return tran_entn;
        }
        public String getVehc_nums()
        {
            return vehc_nums;
        }
        public String getTaeban_cnt()
        {
            return taeban_cnt;
        }
        public String getF_sensing_dt()
        {
            return f_sensing_dt;
        }
        public String getFailddatetime()
        {
            return failddatetime;
        }
        /**
         * Returns the in-memory check state that getView shows in the row's checkbox.
         */
        public boolean get선택()
        {
            return selected;
        }
        public void set선택(boolean selected)
        {
            this.selected = selected;
        }
    }
    //----------

    int ListviewLastSelectIndex;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa03_01_wbj_crhinsu);

        //-------- 공통
        context =this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch= MediaPlayer.create(context, R.raw.wav_catch);

        //-------- 화면개체
        ListviewLastSelectIndex = -1;
        list_1 = (ListView) findViewById(R.id.list_1);
        list_1.setClickable(true);
        // A tap on a row flips its check state. The position indexes PDX_Lists directly, which
        // holds because the adapter serves that same list.
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                PDX_List citem = PDX_Lists.get(position);
                if(citem.get선택())
                {
                    citem.set선택(false);
                }
                else
                {
                    citem.set선택(true);
                }
                // Needed so getView runs again and the checkbox shows the flipped flag.
                adapter.notifyDataSetChanged();
                // Remembers the last tapped position. Before any tap it holds -1.
                ListviewLastSelectIndex = position;

            }
        });

        //미전송 태그 조회하여 PDX_List에 넣음
        PDX_Lists = new ArrayList<>();
        // Counts the rows read, for the label below. After loading it equals PDX_Lists.size().
        int count = 0;
        String SQL = "select * from send_waste_info;";
        // Reads every column of every row through the database handle held by aa01_Main, which
        // must already be open. Each value is looked up by column name, so column order in the
        // table does not matter.
        Cursor cursor = aa01_Main.SQLITE_DB.rawQuery(SQL, null);
        while (cursor.moveToNext())
        {
            count = count + 1;
            PDX_Lists.add(new PDX_List(
                    cursor.getString(cursor.getColumnIndex("company_no")),
                    cursor.getString(cursor.getColumnIndex("cdma_no")),
                    cursor.getString(cursor.getColumnIndex("bicon_tag")),
                    cursor.getString(cursor.getColumnIndex("emis_entn")),
                    cursor.getString(cursor.getColumnIndex("tag_uid")),
                    cursor.getString(cursor.getColumnIndex("weight")),
                    cursor.getString(cursor.getColumnIndex("tran_entn")),
                    cursor.getString(cursor.getColumnIndex("vehc_nums")),
                    cursor.getString(cursor.getColumnIndex("taeban_cnt")),
                    cursor.getString(cursor.getColumnIndex("f_sensing_dt")),
                    cursor.getString(cursor.getColumnIndex("failddatetime"))
            ));
        }
        // Closed once the rows are copied into PDX_List objects, which keep no link to the cursor.
        cursor.close();
        TextView tv_count = (TextView) findViewById(R.id.tv_count);
        // The count is set at load, after the forced delete and after a resend.
        tv_count.setText("미전송태그 수량 : " + count);

        //어댑터
        adapter = new ListViewAdapter2();
        // The adapter holds no list of its own; it reads PDX_Lists on every call.
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //전체체크_체크박스
        CheckBox chk_allcheck = (CheckBox) findViewById(R.id.chk_allcheck);
        // Checking or unchecking the box sets every row to that state. With an empty list nothing
        // changes. Tapping single rows later does not move this box back.
        chk_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(PDX_Lists.size()>0)
                {
                    for (PDX_List citem : PDX_Lists)
                    {
                        citem.set선택(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //선택태그_삭제
        Button btn_selectdelete = (Button) findViewById(R.id.btn_selectdelete);
        // Forced delete. It removes the checked rows from the table and the list without
        // contacting the server.
        btn_selectdelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ignores a click within 1000 ms of the time stored in mLastClickTime. That time
                // is rewritten at the end of this handler even when the click is ignored, so rapid
                // tapping keeps extending the wait.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000)
                {
                    if(!mediaPlayer_butt.isPlaying()){   mediaPlayer_butt.start();    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(aa03_01_wbj_crhinsu.this);
                    builder.setTitle("강제전송");
                    builder.setMessage("선택한 항목을 강제로 삭제합니다.\n삭제된 항목은 복구되지 않습니다. 계속하시겠습니까?");
                    // The deletion runs only when the user confirms. Cancel leaves both the table
                    // and the list as they were.
                    builder.setPositiveButton("삭 제", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                if(!mediaPlayer_butt.isPlaying()){   mediaPlayer_butt.start();    }

                                //선택한 항목의 리스트를 미전송 리스트로 변환
                                unsentSelectedList = new ArrayList<PDX_List>();
                                // Turns true on the first checked row. If it stays false, the
                                // exception below sends control to the catch, which plays the
                                // error sound and shows the message.
                                boolean isSelected = false;
                                for(PDX_List item : PDX_Lists)
                                {
                                    if (item.get선택())
                                    {
                                        // Copies the row's fields rather than keeping the object,
                                        // so the loop below can remove list entries without
                                        // changing the collection it walks.
                                        unsentSelectedList.add(new PDX_List(item.company_no, item.cdma_no, item.bicon_tag, item.emis_entn, item.tag_uid, item.weight, item.tran_entn, item.vehc_nums, item.taeban_cnt, item.f_sensing_dt, item.failddatetime));
                                        isSelected = true;
                                    }
                                }
                                if (!isSelected) { throw new Exception("선택된 항목이 없습니다."); }

                                // Each row has its own try block, so a failure on one row does not
                                // stop the deletion of the others.
                                for(PDX_List item : unsentSelectedList)
                                {
                                    try
                                    {
                                        //SQLite에서 삭제
                                        String SQL = "DELETE FROM send_waste_info WHERE tag_uid=?";
                                        // Deletes every table row with this trimmed tag_uid. If
                                        // several rows share a uid, all of them go in this one
                                        // statement.
                                        aa01_Main.SQLITE_DB.execSQL(SQL, new Object[]{item.getTag_uid().trim()});
                                        //리스트뷰에서 삭제
                                        for(int i=0; i<PDX_Lists.size(); i++)
                                        {
                                            PDX_List tmpItem = PDX_Lists.get(i);
                                            // Compares trimmed uids, so padding on either side
                                            // does not block the match.
                                            if(tmpItem.getTag_uid().trim().equals(item.getTag_uid().trim()))
                                            {
                                                // Removes only the first list entry with this uid,
                                                // then stops scanning. Removing inside an index loop
                                                // is safe here only because of that break.
                                                PDX_Lists.remove(i);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        //강제삭제는 예외처리 무시하고 그냥 진행
                                    }
                                }
                                // Shows the number of rows left in the list. For example, 10 rows
                                // with 3 deleted shows 7.
                                tv_count.setText("미전송태그 수량 : " + PDX_Lists.size());
                            }
                            catch (Exception ex)
                            {
                                if(!mediaPlayer_catch.isPlaying()){   mediaPlayer_catch.start();    }

                                AlertDialog.Builder builder = new AlertDialog.Builder(aa03_01_wbj_crhinsu.this);
                                builder.setTitle("오 류");
                                builder.setMessage(ex.getMessage());
                                builder.setPositiveButton("확 인", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                    builder.setNegativeButton("취 소", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
                // Recorded on every click, including ignored ones. The resend button compares
                // against this same field.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        //입고전송_전송
        Button btn_sendipgo = (Button) findViewById(R.id.btn_sendipgo);
        btn_sendipgo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the shared time, but this handler does not write it, so it only waits out a
                // recent delete-button click.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000)
                {
                    try
                    {
                        //버튼음 재생
                        if (!mediaPlayer_butt.isPlaying()) {mediaPlayer_butt.start();}

                        // The coordinates come from GpsTracker as soon as it is built. This
                        // handler does not wait for a new fix.
                        GpsTracker gpsTracker = new GpsTracker(aa03_01_wbj_crhinsu.this);
                        lat_pos = gpsTracker.getLatitude();
                        lon_pos = gpsTracker.getLongitude();

                        Geocoder geocoder = new Geocoder(aa03_01_wbj_crhinsu.this, Locale.getDefault());
                        List<Address> addressList = null;
                        try
                        {
                            // Asks for up to 7 addresses, but only the first is used. An
                            // IOException (no geocoder or network) and an IllegalArgumentException
                            // (latitude or longitude out of range) each become an exception with
                            // its own message, which the outer catch shows.
                            addressList = geocoder.getFromLocation(lat_pos, lon_pos, 7);
                        }
                        catch (IOException ioException)
                        {
                            throw new Exception("위치정보를 확인할 수 없습니다. / 13");
                        }
                        catch (IllegalArgumentException illegalArgumentException)
                        {
                            throw new Exception("GPS정보가 잘못되었습니다. / 19");
                        }

                        detail_addr = "";
                        // A null or empty result does not stop the resend. The placeholder address
                        // is sent instead.
                        if (addressList == null || addressList.size() == 0)
                        {
                            detail_addr = "주소없음";
                        }
                        else
                        {
                            Address address = addressList.get(0);
                            // Takes only the first address line of the best match.
                            detail_addr = address.getAddressLine(0).toString();
                        }


                        //선택한 항목의 리스트를 미전송 리스트로 변환
                        unsentSelectedList = new ArrayList<PDX_List>();
                        boolean isSelected = false;
                        for(PDX_List item : PDX_Lists)
                        {
                            if (item.get선택())
                            {
                                unsentSelectedList.add(new PDX_List(item.company_no, item.cdma_no, item.bicon_tag, item.emis_entn, item.tag_uid, item.weight, item.tran_entn, item.vehc_nums, item.taeban_cnt, item.f_sensing_dt, item.failddatetime));
                                isSelected = true;
                            }
                        }
                        // Nothing checked stops here with an error dialog, and the task is never
                        // started. Otherwise the snapshot, coordinates and address are all set
                        // before execute, which the task relies on.
                        if (!isSelected) { throw new Exception("선택된 항목이 없습니다."); }

                        //선택항목 재전송
                        new pbx_charge_Task().execute();
                    }
                    catch (Exception ex)
                    {
                        if(!mediaPlayer_catch.isPlaying()){   mediaPlayer_catch.start();    }

                        AlertDialog.Builder builder = new AlertDialog.Builder(aa03_01_wbj_crhinsu.this);
                        builder.setTitle("오 류");
                        builder.setMessage(ex.getMessage());
                        builder.setPositiveButton("확 인", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        //닫기_버튼
        Button btn_close = (Button) findViewById(R.id.btn_close);
        // Asks for confirmation, then closes this screen. Rows still in the table stay there for
        // the next visit.
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000)
                {
                    if(!mediaPlayer_butt.isPlaying()){   mediaPlayer_butt.start();    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(aa03_01_wbj_crhinsu.this);
                    builder.setTitle("메뉴로 이동");
                    builder.setMessage("현재까지 진행했던 내용이 모두 사라집니다. 메인메뉴로 이동하시겠습니까?");
                    builder.setPositiveButton("메인메뉴로 이동", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Ends only this activity. Any resend task already running still shows
                            // its own dialogs when it finishes.
                            finish();
                        }
                    });
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // User cancelled the dialog
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are handed over only when the activity is destroyed, so sounds started by a
        // task that finishes earlier still have their players.
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    /**
     * Runs the resend. onPreExecute shows a progress dialog. doInBackground posts the rows and
     * reports progress as string arrays whose first element is "max" or "progress". onPostExecute
     * picks one of three result dialogs.
     */
    private class pbx_charge_Task extends AsyncTask<String, String, Void>
    {
        /**
         * Built when the task object is built, on the UI thread, with the activity as its context.
         */
        ProgressDialog asyncDialog = new ProgressDialog(context);
        /**
         * Stays 0 unless an exception escapes the per-row handling, such as an interrupted sleep.
         * If it becomes 1, ermessage holds that exception's text.
         */
        private int ercode = 0;
        private String ermessage = "";
        /**
         * Collects one "code:message" line for each row the server did not accept or that threw an
         * exception.
         */
        ArrayList<String> ErrorList = new ArrayList<String>();

        @Override
        protected void onPreExecute()
        {
            // Cannot be dismissed by tapping outside or pressing back, so the user cannot leave
            // while rows are being posted.
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("선택항목을 재전송 하고 있습니다.");
            asyncDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // The bar's maximum is the number of selected rows. Because index starts at 1, the
                // bar is full after the last row.
                String max = Integer.toString(unsentSelectedList.size());
                publishProgress("max", max);

                String curVersion = preferences.getString("LOGIN_MOBILEVERSION","0");

                int index = 1;
                // The beacon tag of the previous row. A location post is sent only when the tag
                // changes, so rows tagged A, A, B, A cause three location posts, not four.
                String preBC = "";
                String result = null;
                String message = null;
                String progressMsg = "";
                for (PDX_List item : unsentSelectedList)
                {
                    // An item that fails before any answer reports no code, not an earlier item's.
                    result = "";
                    message = "";
                    try
                    {
                        // Compares trimmed tags. Since preBC starts empty, the first row always
                        // causes a location post unless its own tag is blank.
                        if (!preBC.trim().equals(item.getBicon_tag().trim()))
                        {
                            preBC = item.getBicon_tag().trim();
                            try
                            {
                                JSONObject jsonObj = new JSONObject();
                                // The location post takes its company number from
                                // aa01_Main.DEV_COMPANY, while the tag post below uses the row's
                                // own company_no.
                                jsonObj.put("companyNo", aa01_Main.DEV_COMPANY);
                                jsonObj.put("cdmaNo", item.getCdma_no());
                                jsonObj.put("biconTag", item.getBicon_tag());
                                jsonObj.put("emisEntn", item.getEmis_entn());
                                jsonObj.put("tranEntn", item.getTran_entn());
                                jsonObj.put("latPos", Double.toString(lat_pos));
                                jsonObj.put("lonPos", Double.toString(lon_pos));
                                jsonObj.put("detailAddr", detail_addr);
                                jsonObj.put("scrSel", "");
                                jsonObj.put("sensingYn", "");
                                jsonObj.put("curVer", curVersion);

                                ApiResult apiResult = env_utils.callRestApiByPost("/tran/gps", jsonObj);
                                // A null ApiResult is treated as a failed call. Here that failure,
                                // like a non-"SUC" code, is caught just below and ignored.
                                if (apiResult == null) { throw new Exception("서버와의 통신에서 문제가 발생했습니다."); }
                                result = apiResult.getResult();
                                message = apiResult.getMessage();
                                // The code is compared after trimming and upper-casing, so " suc"
                                // counts as success.
                                if (!result.trim().toUpperCase().equals("SUC")) { throw new Exception("서버에서 전송실패 코드가 회신되었습니다."); }
                            }
                            catch (Exception ex)
                            {
                                //위치정보 전송은 예외처리 무시하고 다음 수거항목 등록으로 넘어감
                            }
                        }

                        // The row itself is posted whether or not its location post succeeded.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("companyNo", item.getCompany_no());
                        jsonObj.put("cdmaNo", item.getCdma_no());
                        jsonObj.put("biconTag", item.getBicon_tag());
                        jsonObj.put("emisEntn", item.getEmis_entn());
                        jsonObj.put("tagUid", item.getTag_uid());
                        jsonObj.put("weight", item.getWeight());
                        jsonObj.put("tranEntn", item.getTran_entn());
                        jsonObj.put("vehcNums", item.getVehc_nums());
                        jsonObj.put("taebanCnt", item.getTaeban_cnt());
                        jsonObj.put("fSensingDt", item.getF_sensing_dt());

                        // A null result is thrown as an exception, which the catch below records
                        // in ErrorList with the text of that exception.
                        ApiResult apiResult = env_utils.callRestApiByPost("/waste/sensing/tag", jsonObj);
                        if (apiResult == null)
                        {
                            throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                        }
                        result = apiResult.getResult();
                        message = apiResult.getMessage();
                        // Only a "SUC" answer removes the row from the table. Every other code is
                        // recorded with the server's message, and the row stays in the table for a
                        // later resend.
                        if (result.trim().toUpperCase().equals("SUC"))
                        {
                            //SQLite에서 삭제
                            String SQL = "DELETE FROM send_waste_info WHERE Tag_uid = ?";
                            // The column written as Tag_uid matches tag_uid, because SQLite
                            // compares column names without regard to case.
                            aa01_Main.SQLITE_DB.execSQL(SQL, new Object[]{item.getTag_uid()});
                        }
                        else
                        {
                            ErrorList.add(result.trim() + ":" + message + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        // The entry starts with whatever code was set before the failure, which is
                        // "" when no answer arrived. A failed call therefore reads as ":message".
                        ErrorList.add(result.trim() + ":" + ex.getMessage() + "\n");
                    }

                    progressMsg = "전송하고 있습니다.\n";
                    progressMsg = progressMsg + ">>" + item.getTag_uid() + "\n";
                    // Shows the row's uid with the code and message it got. Both are "" when no
                    // answer arrived.
                    progressMsg = progressMsg + "[" + result + "]" + message;
                    publishProgress("progress", Integer.toString(index), progressMsg);
                    index = index + 1;
                    // Pauses 100 ms after each row, so 20 rows add at least two seconds. An
                    // interruption ends the whole loop through the outer catch.
                    Thread.sleep(100);
                }
            }
            catch (Exception ex)
            {
                ercode = 1;
                ermessage = ex.getMessage();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... strings)
        {
            // Dispatches on the first element. "progress" carries a 1-based index and a message,
            // and "max" carries the total.
            if (strings[0].equals("progress")){
                asyncDialog.setProgress(Integer.parseInt(strings[1]));
                asyncDialog.setMessage(strings[2]);
            }else if(strings[0].equals("max")){asyncDialog.setMax(Integer.parseInt(strings[1]));}
        }
        @Override
        protected void onPostExecute(Void result){

            // There are three outcomes. All rows succeeded; the run completed but some rows
            // failed; or an exception ended the run.
            if (ercode==0){
                if (ErrorList.size()==0){

                    if(!mediaPlayer_succ.isPlaying()){   mediaPlayer_succ.start();   }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setCancelable(false);
                    dialog.setIcon(R.drawable.img_white_56);
                    dialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // After the clear, dropSentRows has only PDX_Lists left to prune. The
                            // count in the message below was read before this click, so it still
                            // shows the number sent.
                            unsentSelectedList.clear();
                            dropSentRows();
                        }
                    });
                    dialog.setMessage(Integer.toString(unsentSelectedList.size())+" 건이 전송되었습니다.");
                    dialog.show();

                }else {

                    if(!mediaPlayer_catch.isPlaying()){   mediaPlayer_catch.start();   }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setCancelable(false);
                    dialog.setIcon(R.drawable.img_white_51);
                    dialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the rows that were sent. The rows listed in ErrorList stay
                            // both in the table and on screen, still checked.
                            dropSentRows();
                        }
                    });
                    // ArrayList.toString gives a bracketed, comma-separated list of the entries,
                    // each already ending in a newline.
                    dialog.setMessage("전송은 되었으나 등록이 실패된 목록은 리스트에서 삭제되지 않습니다.\n" + ErrorList.toString());
                    dialog.show();
                }

            }else{

                if(!mediaPlayer_catch.isPlaying()){   mediaPlayer_catch.start();   }

                // On an aborted run the list is not pruned. Any rows deleted from the table before
                // the abort stay on screen until the next sync or reload.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setCancelable(false);
                dialog.setTitle("-전 송 에 러-");
                dialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n"+ermessage);
                dialog.show();
            }

            // The progress dialog closes after the result dialog is shown, so the result stays on
            // screen.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * After a resend: drops the rows that send_waste_info no longer holds, the sent ones, from the
     * list and the selection, and shows the new count, as the forced delete does.
     */
    void dropSentRows()
    {
        // Keeps a row only while its tag_uid still has at least one match in send_waste_info. The
        // check runs once per row, so rows removed by the task or by a forced delete all drop out.
        for (ArrayList<PDX_List> rows : Arrays.asList(PDX_Lists, unsentSelectedList))
        {
            // Walks backward so a removal does not shift rows not yet checked. For rows [a, b, c]
            // where only b was sent, the loop keeps c, removes b, then keeps a.
            for (int i = rows.size() - 1; i >= 0; i--)
            {
                if (DatabaseUtils.queryNumEntries(aa01_Main.SQLITE_DB, "send_waste_info", "tag_uid=?", new String[]{rows.get(i).getTag_uid()}) == 0) { rows.remove(i); }
            }
        }
        // Needed after pruning, because getCount and getView read PDX_Lists directly.
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tv_count)).setText("미전송태그 수량 : " + PDX_Lists.size());
    }

    // 리스트뷰 Adapter
    public class ListViewAdapter2 extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Tracks PDX_Lists, so every add or remove must be followed by notifyDataSetChanged
            // before the ListView asks again.
            return aa03_01_wbj_crhinsu.PDX_Lists.size();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final int pos = position;
            final Context context = parent.getContext();
            // Inflates a new row layout only when there is no recycled view. A recycled view is
            // refilled with all its fields below, so no stale values are left.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list7, parent, false);
            }
            //화면객체 정의
            CheckBox chk_selected = (CheckBox) convertView.findViewById(R.id.checkBox);
            TextView tv_tag_uid = (TextView) convertView.findViewById(R.id.tv_tag_uid);
            TextView tv_f_sensing_dt = (TextView) convertView.findViewById(R.id.tv_f_sensing_dt);
            TextView tv_tran_entn = (TextView) convertView.findViewById(R.id.tv_tran_entn);
            TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);

            //화면개체에 값 정의
            final aa03_01_wbj_crhinsu.PDX_List itemdata = aa03_01_wbj_crhinsu.PDX_Lists.get(pos);

            // Reads the flag field directly. The checkbox has no listener here, so the check state
            // changes only through the row click and check-all handlers.
            chk_selected.setChecked(itemdata.selected);

            tv_tag_uid.setText(itemdata.getTag_uid());
            tv_f_sensing_dt.setText(itemdata.getF_sensing_dt());
            tv_tran_entn.setText(itemdata.getTran_entn());
            tv_weight.setText(itemdata.getWeight());

            return convertView;
        }
        @Override
        public Object getItem(int position)
        {
            return aa03_01_wbj_crhinsu.PDX_Lists.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids shift whenever rows above are removed.
            return position;
        }
    }

}
