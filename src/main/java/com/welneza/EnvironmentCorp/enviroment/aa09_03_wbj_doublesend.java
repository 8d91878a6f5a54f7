/*
 * Shows the rows of the local send_waste_info2 table as a checkable list and lets the user delete
 * chosen rows from both the table and the screen. onCreate loads every row into the static
 * PDX_Lists, which ListViewAdapter2 reads directly, so each change to that list is followed by
 * notifyDataSetChanged. Row taps and the select-all box only flip each PDX_List's 선택 flag. The
 * delete button, after a confirm dialog, copies the flagged items, removes one table row and one
 * list entry per copy, then refreshes the count label.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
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

import java.util.ArrayList;

public class aa09_03_wbj_doublesend extends AppCompatActivity {

    /**
     * Static and read directly by the inner adapter; rebuilt from the database on each onCreate
     * and shrunk in place as rows are deleted.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    ListViewAdapter2 adapter;
    Context context;

    /**
     * Created in onCreate and handed to env_utils.releaseWhenDone in onDestroy; each start is
     * skipped while that player is already playing, so a repeated sound is not restarted mid-play.
     */
    MediaPlayer mediaPlayer_butt, mediaPlayer_succ , mediaPlayer_catch;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    ListView list_1;

    // 더블 클릭 방지 변수
    private Long mLastClickTime = 0L;

    String detail_addr;
    double lat_pos, lon_pos;

    /**
     * Snapshot of the items flagged at the moment the delete is confirmed; a new list is built on
     * every confirmation.
     */
    ArrayList<PDX_List> 미전송태그전송선택리스트;
    int ListviewLastSelectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa09_03_wbj_doublesend);


        context = this;
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        editor  = preferences.edit(); // 수정할때 필요합니다.


        mediaPlayer_butt =  MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ =  MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch =  MediaPlayer.create(context, R.raw.wav_catch);



        // -1 means no row has been tapped yet; the row click handler overwrites it with the tapped
        // position.
        ListviewLastSelectIndex = -1;

        list_1 = (ListView) findViewById(R.id.list_1);
        list_1.setClickable(true);
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes PDX_Lists directly because the adapter is backed by that same
                // list, so row n on screen is element n.
                PDX_List PDX_Listitem = PDX_Lists.get(position);

                // A tap flips the flag, so tapping the same row twice leaves it unselected again.
                if(PDX_Listitem.get선택())
                    PDX_Listitem.set선택(false);
                else
                    PDX_Listitem.set선택(true);



                adapter.notifyDataSetChanged();

                ListviewLastSelectIndex = position;
            }
        });


        PDX_Lists = new ArrayList<>();
        String sql = "select * from send_waste_info2;";
        // Uses the shared database handle aa01_Main.SQLITE_DB; every column is read by name as a
        // string, so the PDX_List fields hold text.
        Cursor cursor = aa01_Main.SQLITE_DB.rawQuery(sql, null);

        // Ends equal to the number of rows read, which is also PDX_Lists.size() at this point.
        int Count_trackList = 0;
        while (cursor.moveToNext()) {

            Count_trackList++;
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
        cursor.close();

        // 전송리스트 카운트
        ((TextView)findViewById(R.id.tv_count)).setText("중복 전송 태그수량 : "+ Count_trackList);

        // The adapter takes no list argument; it reads the outer PDX_Lists on every call.
        adapter = new ListViewAdapter2() ;
        list_1.setAdapter(adapter) ;
        adapter.notifyDataSetChanged();

    // 전체선택
        CheckBox ch_allselect = (CheckBox)findViewById(R.id.chk_allcheck);
        // Checking sets every item's flag to true and unchecking clears every flag; with an empty
        // list nothing changes and no refresh is made.
        ch_allselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(PDX_Lists.size() > 0) {

                    for(PDX_List item : PDX_Lists) {
                        item.set선택(isChecked);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });



        // 선택삭제
        Button btn_selectdelete = (Button) findViewById(R.id.btn_selectdelete);
        // Every tap, even one ignored by the one-second check, resets mLastClickTime below, so
        // rapid repeated taps keep extending the window.
        btn_selectdelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 중복방지  1초 이내 중복클릭 방지
                if ((SystemClock.elapsedRealtime() - mLastClickTime) > 1000) {

                    if(!mediaPlayer_butt.isPlaying())
                        mediaPlayer_butt.start();

                    // Nothing is deleted until the positive button is pressed; the negative button
                    // does nothing.
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(aa09_03_wbj_doublesend.this);
                    alertDialog.setTitle("강제전송");
                    alertDialog.setMessage("선택한 항목을 강제로 삭제합니다.\n삭제된 항목은 복구되지 않습니다. 계속하시겠습니까?");
                    // OK 버튼 설정
                    alertDialog.setPositiveButton("삭 제", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(!mediaPlayer_butt.isPlaying())
                                    mediaPlayer_butt.start();

                                // Stays false when no item is flagged, which routes control to the
                                // error dialog below.
                                Boolean pdxlist_check = false;

                                // Deletion works from this copy because the loop below removes
                                // elements from PDX_Lists, which would break a for-each over
                                // PDX_Lists itself; only the copy's tag_uid is used later.
                                미전송태그전송선택리스트 = new ArrayList<>();
                                for(PDX_List item : PDX_Lists) {
                                    if(item.get선택()) {

                                        미전송태그전송선택리스트.add(new PDX_List(

                                                item.getCompany_no(),
                                                item.getCdma_no(),
                                                item.getBicon_tag(),
                                                item.getEmis_entn(),
                                                item.getTag_uid(),
                                                item.getWeight(),
                                                item.getTran_entn(),
                                                item.getVehc_nums(),
                                                item.getTaeban_cnt(),
                                                item.getF_sensing_dt(),
                                                item.getFailddatetime()

                                        ));

                                        pdxlist_check = true;
                                    }
                                }

                                // Thrown rather than returned so the outer catch shows this
                                // message in the error dialog and plays the error sound.
                                if (!pdxlist_check) {
                                    throw new Exception("선택된 항목이 없습니다.");
                                }


                                // 실제 데이터 삭제 진행
                                for (PDX_List selectedItem : 미전송태그전송선택리스트) {
                                    // Each item has its own try, so a failure on one item moves on
                                    // to the next without stopping the remaining deletions.
                                    try {

                                            // The DELETE removes the first table row with this
                                            // trimmed tag_uid, as the loop below removes the first
                                            // list entry, so rows that share a tag_uid go one per
                                            // selected item.
                                            String deleteSql = "DELETE FROM send_waste_info2 WHERE rowid=(SELECT rowid FROM send_waste_info2 WHERE tag_uid=? LIMIT 1);";
                                            aa01_Main.SQLITE_DB.execSQL(deleteSql, new Object[]{selectedItem.getTag_uid().trim()}) ;
                                            // Example: list tags A, B, A with both A rows flagged
                                            // gives a snapshot A, A; the first pass removes index
                                            // 0, leaving B, A, and the second removes the A now at
                                            // index 1. Both sides are trimmed, so " A" and "A"
                                            // match.
                                            for (int k = 0; k < PDX_Lists.size(); k++) {
                                                if (PDX_Lists.get(k).getTag_uid().trim().equals(selectedItem.getTag_uid().trim())) {
                                                    // The break right after removal means the index
                                                    // shift caused by remove never skips an element
                                                    // within this search.
                                                    PDX_Lists.remove(k);
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }

                                    }catch (Exception e) {

                                    }
                                }
                                ((TextView)findViewById(R.id.tv_count)).setText("중복 전송 태그수량 : " + PDX_Lists.size());
                            }catch (Exception e) {
                                // Reached for the no-selection case and for any other exception
                                // before the inner per-item loop; the dialog shows e.getMessage().
                                if(!mediaPlayer_catch.isPlaying())
                                    mediaPlayer_catch.start();

                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(aa09_03_wbj_doublesend.this);
                                alertDialog.setTitle("오 류");
                                alertDialog.setMessage(e.getMessage());
                                alertDialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                                alertDialog.show();
                            }
                        }
                    });
                    // NO 버튼 설정
                    alertDialog.setNegativeButton("취 소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The dialog is shown asynchronously; the click handler returns at once and
                    // the timestamp below is recorded before the user answers.
                    alertDialog.show();
                }
                // 중복방지
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });






    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so all three players are passed on together when the screen
        // closes.
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }


    /**
     * Inner class so it can reach the outer adapter field; it keeps no list of its own, so its
     * count and items always reflect PDX_Lists.
     */
    public class ListViewAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return PDX_Lists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();


            // item_tag_list7 Layout을 inflate하여 convertView 참조 획득.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with attachToRoot false because the ListView attaches the returned row
                // itself; a recycled convertView skips inflation.
                convertView = inflater.inflate(R.layout.item_tag_list7, parent, false);
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            TextView tv_tag_uid = (TextView)convertView.findViewById(R.id.tv_tag_uid);
            TextView tv_f_sensing_dt = (TextView)convertView.findViewById(R.id.tv_f_sensing_dt);
            TextView tv_tran_entn = (TextView)convertView.findViewById(R.id.tv_tran_entn);
            TextView tv_weight = (TextView)convertView.findViewById(R.id.tv_weight);

            // Data Set(listViewItemList)에서 position에 위치한 데이터 참조 획득
            PDX_List listViewItem = PDX_Lists.get(position);

            // Set on every call, not just on inflation, so a recycled row does not keep the check
            // state of the item it showed before.
            checkBox.setChecked(listViewItem.선택);

            tv_tag_uid.setText(listViewItem.getTag_uid());
            tv_f_sensing_dt.setText(listViewItem.getF_sensing_dt());
            tv_tran_entn.setText(listViewItem.getTran_entn());
            tv_weight.setText(listViewItem.getWeight());



            return convertView;
        }

        // 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴. : 필수 구현
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when earlier rows are removed.
            return position;
        }

        // 지정한 위치(position)에 있는 데이터 리턴 : 필수 구현
        @Override
        public Object getItem(int position) {
            return PDX_Lists.get(position);
        }

    }


    /**
     * Static nested holder for one table row plus the 선택 flag; all row values are strings exactly
     * as read from the cursor.
     */
    public static class PDX_List {

        private boolean 선택;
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

        public PDX_List(

                String company_no,
                String cdma_no,
                String bicon_tag,
                String emis_entn,
                String tag_uid,
                String weight,
                String tran_entn,
                String vehc_nums,
                String taeban_cnt,
                String f_sensing_dt,
                String failddatetime
                ) {

            // Every new item starts unselected, including the copies made for the delete snapshot.
            this.선택 = false;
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




}
