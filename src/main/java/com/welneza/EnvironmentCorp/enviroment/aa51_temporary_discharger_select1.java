/*
 * Shows a list of temporary dischargers taken from aa01_Main.임시배출자데이터들, lets the user narrow it by
 * name or by code, and returns the tapped entry to the calling screen. The list searchResults is
 * shared by every part: onCreate fills it, each search button clears and refills it, the inner
 * adapter draws it, and mOk reads one row from it. LstSelectIndex is a position into that list, so
 * it must return to -1 whenever the list is rebuilt. mOk sends back the name, code and beacon tag
 * with RESULT_OK, and the back key is ignored.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class aa51_temporary_discharger_select1 extends AppCompatActivity
{
    EditText text_ship_edit;
    EditText text_ship_edit1;

    Button btn_ship_serch;
    Button btn_ship_serch1;
    Button okBtn;
    Button cancleBtn;

    ListView listview51;
    ListViewAdapter2 adapter;

    /**
     * The adapter reads this list directly rather than keeping a copy, so every change must be
     * followed by adapter.notifyDataSetChanged() before the ListView shows it.
     */
    ArrayList<DischargerSearchItem> searchResults; // 검색조회결과

    /**
     * Position of the last tapped row in searchResults; -1 means nothing is chosen, and mOk
     * refuses to finish in that state.
     */
    int LstSelectIndex = -1;

    Context context;
    /**
     * Both players are created in onCreate and handed to env_utils.releaseWhenDone in onDestroy.
     */
    MediaPlayer soundplay_senduc1;
    MediaPlayer soundplay_fail1;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa51_temporary_discharger_select1);

        okBtn = findViewById(R.id.okBtn);
        cancleBtn= findViewById(R.id.cancleBtn);


        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        soundplay_senduc1 = MediaPlayer.create(aa51_temporary_discharger_select1.this, R.raw.wav_succ1);
        soundplay_fail1 = MediaPlayer.create(aa51_temporary_discharger_select1.this, R.raw.wav_catch);

        searchResults = new ArrayList<DischargerSearchItem>();









        // 리스트 아이템을 터치 했을 때 이벤트 발생
        listview51 = (ListView) findViewById(R.id.listview51);
        listview51.setClickable(true);
        // The listener only records the position; it sets no checked or highlighted state on the
        // row.
        listview51.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {

                LstSelectIndex = position;
            }
        });

        adapter = new ListViewAdapter2();

        // 리스트뷰 참조 및 Adapter달기
        listview51.setAdapter(adapter);

        // Before any search, every entry is shown unfiltered, in the same order as the source
        // list.
        for (aa01_Main.TempDischargerData data : aa01_Main.임시배출자데이터들) {
            searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
        }


        adapter.notifyDataSetChanged();




        text_ship_edit = (EditText) findViewById(R.id.text_ship_edit);
        text_ship_edit1 = (EditText) findViewById(R.id.text_ship_edit1);



        btn_ship_serch = (Button) findViewById(R.id.btn_ship_serch);
        btn_ship_serch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A null list and an empty list throw the same exception, so both reach the catch
                // and show one dialog; the exception's own text is not used.
                try {
                    if(aa01_Main.임시배출자데이터들 == null) {
                        throw new Exception("임시배출자 데이터가 없습니다.");
                    }
                    else if(aa01_Main.임시배출자데이터들.size() == 0) {
                        throw new Exception("임시배출자 데이터가 없습니다.");
                    }

                    searchResults.clear();
                    // 목록이 바뀌었으므로 이전 선택은 무효
                    LstSelectIndex = -1;
                    String query = text_ship_edit.getText().toString();

                    // A blank or whitespace-only query shows every entry, just like the first
                    // fill.
                    if (query.trim().length() == 0) {
                        for (aa01_Main.TempDischargerData data : aa01_Main.임시배출자데이터들) {
                            searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                        }
                    }
                    else {
                        for (aa01_Main.TempDischargerData data : aa01_Main.임시배출자데이터들) {
                            // The name is kept if the query appears in what
                            // HangulUtils.getHangulInitialSound returns for it; otherwise a
                            // case-insensitive substring test is tried, e.g. query "ab" matches
                            // name "XABY". The else-if adds each entry at most once even when both
                            // tests would match.
                            if (HangulUtils.getHangulInitialSound(data.get임시배출자명(), query).indexOf(query) >= 0) {
                                searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                            }
                            else if (data.get임시배출자명().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                                searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Hides the keyboard after the list is refreshed so the results are not
                    // covered.
                    imm.hideSoftInputFromWindow(text_ship_edit.getWindowToken(), 0);
                }
                catch(Exception ex) {
                    AlertDialog.Builder msgBox = new AlertDialog.Builder(context);
                    msgBox.setTitle("임시배출자 미조회");
                    msgBox.setMessage("임시배출자 데이터가 없습니다.");
                    msgBox.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    msgBox.show();

                    return;
                }
            }
        });






        // Works like the name search above, but reads text_ship_edit1 and matches the query
        // against the discharger code instead of the name.
        btn_ship_serch1 = (Button) findViewById(R.id.btn_ship_serch1);
        btn_ship_serch1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                try {
                    if(aa01_Main.임시배출자데이터들 == null) {
                        throw new Exception("임시배출자 데이터가 없습니다.");
                    }
                    else if(aa01_Main.임시배출자데이터들.size() == 0) {
                        throw new Exception("임시배출자 데이터가 없습니다.");
                    }

                    searchResults.clear();
                    // 목록이 바뀌었으므로 이전 선택은 무효
                    LstSelectIndex = -1;
                    String query = text_ship_edit1.getText().toString();

                    if (query.trim().length() == 0) {
                        for (aa01_Main.TempDischargerData data : aa01_Main.임시배출자데이터들) {
                            searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                        }
                    }
                    else {
                        for (aa01_Main.TempDischargerData data : aa01_Main.임시배출자데이터들) {
                            // The same two tests as the name search, run on the code:
                            // initial-sound match first, then a case-insensitive substring match.
                            if (HangulUtils.getHangulInitialSound(data.get임시배출자코드(), query).indexOf(query) >= 0) {
                                searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                            }
                            else if (data.get임시배출자코드().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                                searchResults.add(new DischargerSearchItem(data.get임시배출자명(), data.get임시배출자코드(), data.get비콘태그()));
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    imm.hideSoftInputFromWindow(text_ship_edit1.getWindowToken(), 0);
                }
                catch(Exception ex) {
                    AlertDialog.Builder msgBox = new AlertDialog.Builder(context);
                    msgBox.setTitle("임시배출자 미조회");
                    msgBox.setMessage("임시배출자 데이터가 없습니다.");
                    msgBox.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    msgBox.show();

                    return;
                }
            }
        });





    } //onCreate end

    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(soundplay_senduc1, soundplay_fail1);
    }

    public void mOk(View view)
    {
        // A row must be tapped after the latest rebuild, because every search resets the index to
        // -1.
        if (LstSelectIndex == -1) {
            AlertDialog.Builder msgBox = new AlertDialog.Builder(context);

            msgBox.setTitle("임시배출자 선택");

            msgBox.setMessage("선택한 임시배출자가 없습니다.");
            msgBox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            msgBox.show();

            return;
        }

        // The index is valid here: it is set only by taps on the list as currently shown and is
        // reset whenever that list is rebuilt.
        DischargerSearchItem item = searchResults.get(LstSelectIndex);
        String BCName = item.get배출업체명();
        String BCCode = item.get배출업체번호();
        String BCTAGNO = item.get배출업체의비콘태그번호();

        // The caller reads the three values under the keys BCNAME, BCCODE and BCTAGNO.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("BCNAME", BCName);
        resultIntent.putExtra("BCCODE", BCCode);
        resultIntent.putExtra("BCTAGNO", BCTAGNO);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void mCancle(View view)
    {

        // No result is set, so the caller receives the default RESULT_CANCELED with no data.
        finish();

    }

    // 모바일폰 '뒤로가기' 키 눌렀을 경우: 무시
    @Override
    public void onBackPressed()
    {
    }

    // 터치 불가능 상태 관련
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false only for ACTION_OUTSIDE and true for every other event, so all other
        // touches that reach the activity are treated as consumed.
        return event.getAction() != MotionEvent.ACTION_OUTSIDE;
    }







    /**
     * Rows come straight from the outer searchResults, so getCount and getView always reflect the
     * list's current contents.
     */
    public class ListViewAdapter2 extends BaseAdapter {

        public ListViewAdapter2() {

        }

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, which matches the index that onItemClick stores.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            View view = convertView;

            // A recycled row is reused as it is, and only a new one is inflated; all three text
            // views are overwritten below, so old values never show.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.z_listitems72, parent, false);
            }

            TextView txt_imsiaddress1 = (TextView) view.findViewById(R.id.txt_imsiaddress1);

            TextView txt_WKNAME = (TextView) view.findViewById(R.id.txt_WKNAME);

            TextView txt_SHIPNO = (TextView) view.findViewById(R.id.txt_SHIPNO);

            DischargerSearchItem item = searchResults.get(position);

            // 태그값 출력
            String imsitagValue = item.get배출업체의비콘태그번호();

            // A tag of "IMSI", even with spaces around it, shows a label instead of a MAC value.
            if(imsitagValue.trim().equals("IMSI"))
            {
                txt_SHIPNO.setText("MAC : 임시배출자");
            }
            else
            {
                txt_SHIPNO.setText("MAC : " + item.get배출업체의비콘태그번호());
            }


            // 이름은 "업체명(#부가정보)" 형식
            try {
                // For "ABC(#123)" the split gives ["ABC", "123)"], and removing ")" leaves "123"
                // as the extra info. A name with no "(#" yields "" and so shows "(정보없음)". Anything
                // after a second "(#" is ignored: "A(#1)(#2)" shows only "1".
                String[] tmplist = item.get배출업체명().split("\\(#");
                String BCNAME   = tmplist[0];
                String imsi_bcno="";
                if (tmplist.length > 1) {
                    imsi_bcno = tmplist[1];
                }
                imsi_bcno = imsi_bcno.replaceAll("\\)","");

                txt_WKNAME.setText(BCNAME);
                if(imsi_bcno.trim().length()==0)
                {
                    txt_imsiaddress1.setText("(정보없음)");
                }
                else
                {
                    txt_imsiaddress1.setText(imsi_bcno);
                }
            }
            catch(Exception ex)
            {
                // If parsing fails, the whole stored name is shown unchanged together with the
                // no-info placeholder.
                txt_WKNAME.setText(item.get배출업체명());
                txt_imsiaddress1.setText("(정보없음)");
            }

            return view;
        }
    }

    /**
     * Holds one row's name, code and beacon tag; the values are set once by the constructor, in
     * that order, and only read afterwards.
     */
    public class DischargerSearchItem {

        private String companyName;
        private String companyNumber;
        private String beaconTagNumber;

        public DischargerSearchItem(String _companyName, String _companyNumber, String _beaconTagNumber) {
            companyName = _companyName;
            companyNumber = _companyNumber;
            beaconTagNumber = _beaconTagNumber;
        }

        public String get배출업체명() {
            return companyName;
        }

        public String get배출업체번호() {
            return companyNumber;
        }

        public String get배출업체의비콘태그번호() { return beaconTagNumber; }
    }

}
