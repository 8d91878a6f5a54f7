/*
 * Shows a popup listing the beacons collected in the static aa02_01_wbj_insu2.biconalltags, with
 * each beacon's MAC, battery and, when registered, its matching company name. onCreate splits each
 * entry into name, tag number and battery, fills emis_bicon_info_List2s, and hands that list to
 * ListViewAdapter2. For every row, the adapter looks up the tag number in aa01_Main.인증비콘정보리스트들 and
 * checks that entry's last scan time against 60 minutes. The delete button clears the static
 * collection as well as the local list. The window ignores back and outside touches; mOk, mCancle
 * and the empty-list dialog are the shown ways to close it.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class aa02_01_wbj_insu2_bicon_popup extends AppCompatActivity
{
    Context context;
    /**
     * Holds LOGIN_PERSISTTIME, default "60", which is used only in the empty-list message.
     */
    String _persistTime = "";

    TextView titleTV;

    Button cancleBtn, okBtn;

    ListView listview51;
    ListViewAdapter2 adapter;
    /**
     * -1 means no row is chosen; the item click listener sets it to the tapped position.
     */
    int LstSelectIndex;

    //팝업창 밖을 터치하거나 back 버튼을 누를 때 창이 닫히지 않도록
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa02_01_wbj_insu2_bicon_popup);

        okBtn = (Button) findViewById(R.id.okBtn); //리스트를 완성하고 ok버튼을 눌러서 액티비티 종료
        cancleBtn = (Button) findViewById(R.id.cancleBtn); // 취소 버튼

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity itself, which AlertDialog.Builder needs for a themed window.
        context = this;

        //리스트 삭제 버튼
        Button button = (Button) findViewById(R.id.btn_delete);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing the static collection also empties it for the screen that owns it. The
                // adapter, created later in onCreate, exists by the time a click can arrive.
                aa02_01_wbj_insu2.biconalltags.clear();
                emis_bicon_info_List2s.clear();
                adapter.notifyDataSetChanged();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        _persistTime = prefs.getString("LOGIN_PERSISTTIME","60");

        LstSelectIndex = -1;
        // Created before the adapter, which reads it on every getCount and getView call.
        emis_bicon_info_List2s = new ArrayList<>();

        String _paramTagName = "";
        String _paramTagNo = "";
        String battery_value = "";
        for(String beaconEntry : aa02_01_wbj_insu2.biconalltags)
        {
            // Each entry must contain a '^': the text before it is the name and the text after it
            // is the tag number. An entry without one throws from the [1] index.
            _paramTagName = beaconEntry.split("\\^")[0];
            _paramTagNo = beaconEntry.split("\\^")[1];

            battery_value = "";
            try
            {
                // The battery is the third ':' field of the name; for example, "X:AABBCCDDEEFF:87"
                // gives "87". With fewer fields the exception is swallowed and the battery stays
                // empty.
                battery_value = _paramTagName.split(":")[2];
            }
            catch(Exception ex)
            {

            }


            emis_bicon_info_List2s.add(new emis_bicon_info_List2(_paramTagName, _paramTagNo, battery_value));
        }

        //데이터 리스트 갯수가 없으면 작업창을 닫도록
        if(emis_bicon_info_List2s.size() == 0)
        {
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            bld.setIcon(R.drawable.img_white_51);
            bld.setTitle("비콘리스트 없음.");
            bld.setMessage(String.format("비콘 리스트가 없습니다.\r\n최종 스캔된 비콘 저장시간(%s 분)을 지났을 수도 있습니다.", _persistTime));
            bld.setPositiveButton("확인", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            bld.show();
        }

        //타이틀 창 확인
        titleTV = (TextView) findViewById(R.id.titleTV);

        //리스트 뷰
        listview51 = (ListView) findViewById(R.id.listview51);
        listview51.setClickable(true);
        // Only records the position; a tap changes nothing on screen.
        listview51.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                LstSelectIndex = position;
            }
        });

        adapter = new ListViewAdapter2();
        listview51.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    //닫기 버튼 눌렀을 때
    public void mOk(View view)
    {
        finish();
    }

    //취소 버튼 눌렀을 때
    public void mCancle(View view)
    {
        finish();
    }

    //액티비티 밖 터치시 종료방지
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returns false for ACTION_OUTSIDE and true for any other action, so every other touch is
        // reported as consumed.
        return(event.getAction() != MotionEvent.ACTION_OUTSIDE);
    }

    // 팝업창에서는 뒤로가기 버튼이 작동하지 않도록
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Value holder for one row: the raw name, the tag number and the battery text, all set once in
     * the constructor.
     */
    public static class emis_bicon_info_List2
    {
        private String 공태그명;
        private String 공태그번호;
        private String 배터리잔여;

        public emis_bicon_info_List2(String 공태그명1 ,String 공태그번호1, String 배터리잔여1)
        {
            this.공태그명 = 공태그명1;
            this.공태그번호 = 공태그번호1;
            this.배터리잔여 = 배터리잔여1;

        }

        public String get공태그명()
        {
            return 공태그명;
        }

        public String get공태그번호()
        {
            return 공태그번호;
        }

        public String get배터리잔여()
        {
            return 배터리잔여;
        }
    }

    /**
     * Rows shown by ListViewAdapter2; filled in onCreate and cleared by the delete button.
     */
    ArrayList<emis_bicon_info_List2> emis_bicon_info_List2s;
    public class ListViewAdapter2 extends BaseAdapter
    {
        @Override
        public int getCount() {
            return emis_bicon_info_List2s.size();
        }

        @Override
        public Object getItem(int i) {
            return emis_bicon_info_List2s.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Context, Layout inflation
            final Context context = viewGroup.getContext();

            // Inflates only when no recycled view is handed in.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_bicon_list12, viewGroup, false);
            }

            TextView txt_12_name = view.findViewById(R.id.txt_12_name);
            TextView txt_12_address = view.findViewById(R.id.txt_12_address);
            TextView txt_12_mac = view.findViewById(R.id.txt_12_mac);
            TextView txt_12_batt = view.findViewById(R.id.txt_12_batt);

            emis_bicon_info_List2 listViewItem = emis_bicon_info_List2s.get(i);

            // Views are recycled, so both texts, and the name's colour, are reset before the
            // lookup below.
            txt_12_name.setText("");
            txt_12_address.setText("");
            // The address view's colours serve as the default, undoing the stale-beacon colour a
            // recycled view may carry.
            txt_12_name.setTextColor(txt_12_address.getTextColors());
            // A non-matching entry hides the name and address, and the first match makes them
            // visible, after which the break ends the loop. If nothing matches, the last pass has
            // hidden both; if the list is empty, they keep whatever visibility the recycled view
            // had.
            for(aa01_Main.인증비콘데이터 authBD : aa01_Main.인증비콘정보리스트들)
            {
                String entnBeaconTagNo = authBD.get배출업체의비콘태그번호().trim();

                if(!listViewItem.get공태그번호().trim().equals(entnBeaconTagNo))
                {
                    txt_12_name.setVisibility(View.GONE);
                    txt_12_address.setVisibility(View.GONE);
                    continue;
                }
                txt_12_name.setVisibility(View.VISIBLE);
                txt_12_address.setVisibility(View.VISIBLE);

                try
                {
                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    String formatDate = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatDate);
                    // The last scan time must be in yyyy-MM-dd HH:mm:ss form. A parse failure is
                    // swallowed, leaving both texts empty but visible.
                    Date parseDate = simpleDateFormat.parse(authBD.get최종스캔시간());
                    // In minutes, at 60000 ms each. A scan 90 minutes old gives 90, past the fixed
                    // 60-minute limit.
                    long diffMinutes = ((date.getTime() - parseDate.getTime())) / 60000L;

                    // The 60-minute limit is inclusive and doesn't depend on LOGIN_PERSISTTIME.
                    if(diffMinutes <= 60L)
                    {
                        // The full name is set first, so if it has no "(#", the [1] index below
                        // throws, this full text stays and the address is left empty.
                        txt_12_name.setText(authBD.get배출업체명());

                        String[] nameSplit = authBD.get배출업체명().split("\\(#");
                        txt_12_name.setText(nameSplit[0]);
                        txt_12_address.setText(nameSplit[1]);
                    }
                    else
                    {
                        txt_12_name.setText("(유효시간 경과 비콘)");
                        // Marks a stale beacon with a fixed text colour; the address stays empty.
                        txt_12_name.setTextColor(Color.parseColor("#bb4406"));
                    }
                }
                catch (Exception ex)
                {
                }

                // Stops at the first matching entry, whatever the time check or parse gave.
                break;
            }

            try
            {
                // The second ':' field of the name must be at least 12 characters, grouped in
                // pairs; for example, "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Shorter input
                // throws, the message is shown in the MAC field, and the battery text is
                // cleared.
                String[] split_name = listViewItem.get공태그명().split("\\:");
                String splitMac = split_name[1].substring(0, 2) + ":";
                splitMac = splitMac + split_name[1].substring(2, 4) + ":";
                splitMac = splitMac + split_name[1].substring(4, 6) + ":";
                splitMac = splitMac + split_name[1].substring(6, 8) + ":";
                splitMac = splitMac + split_name[1].substring(8, 10) + ":";
                splitMac = splitMac + split_name[1].substring(10, 12);

                txt_12_mac.setText("MAC: " + splitMac);
                // An empty battery value shows the label followed by just "%".
                txt_12_batt.setText("배터리: " + listViewItem.get배터리잔여() + "%");
            }
            catch (Exception ex)
            {
                txt_12_mac.setText("ex: " + ex.getMessage());
                txt_12_batt.setText("");
            }

            return view;
        }

    }
}
