/*
 * Shows a pick list of emitters in a popup screen and hands the chosen one's number, beacon tag
 * and name back to the calling screen through setResult. The DCINPUT intent extra picks the
 * source: the value "Y" reads the static aa01_Main.대체입력데이터들 list, and otherwise the static
 * aa01_Main.인증비콘정보리스트들 list is read. onCreate fills emis_bicon_info_List2s once, and the search
 * button rebuilds it from the same source with a name filter. ListViewAdapter2 draws that one
 * list, so every rebuild must be followed by notifyDataSetChanged. Entries last scanned more than
 * 60 minutes ago are dropped or reset, and because the aa01_Main entries are changed in place,
 * that reset lasts beyond this screen.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Expects the aa01_Main lists to be filled before it starts and reads them again on every search.
 * Rows are new emis_bicon_info_List2 objects, but the expiry writes go to the source objects
 * themselves.
 */
public class aa02_01_wbj_insu2_bicon_popup2 extends AppCompatActivity{

    Context context;

    /**
     * Read once from the launching intent. Only the exact value "Y" selects the substitute-input
     * source, and the same value is checked again on each search click.
     */
    String DCINPUT;
    /**
     * Read from the default shared preferences, with "60" when the key is absent. In the shown
     * code it only fills in the text of the empty-list dialog, while every expiry check uses a
     * fixed 60 minutes.
     */
    String _persistTime;
    TextView titleTV;
    Button okBtn, cancleBtn;

    ListView listview51;

    ListViewAdapter2 adapter;

    /**
     * One display row. Values are copied in by the constructor and there are no setters, so a
     * search replaces rows instead of editing them. Substitute-input rows always get false for
     * 정식배출자여부, and 1 or 0 for 비콘매칭완료 taken from the source's 스캔유무 flag.
     */
    public static class emis_bicon_info_List2{
        private String 배출업체명;
        private String 배출업체번호;
        private String 배출업체의비콘태그번호;
        private String 최종스캔시간;
        private int 비콘매칭완료;
        private boolean 정식배출자여부;
        private String 배터리잔량;

        public emis_bicon_info_List2(String name, String no, String beaconTagNo, String lastScanTime, int matchDone, boolean regularFlag, String battery){
            this.배출업체명=name;
            this.배출업체번호=no;
            this.배출업체의비콘태그번호=beaconTagNo;
            this.최종스캔시간=lastScanTime;
            this.비콘매칭완료=matchDone;
            this.정식배출자여부=regularFlag;
            this.배터리잔량=battery;
        }
        public String get최종스캔시간(){
            return this.최종스캔시간;
        }
        public int get비콘매칭완료(){
            return this.비콘매칭완료;
        }
        public String get배출업체명(){
            return this.배출업체명;
        }
        public String get배터리잔량(){
            return this.배터리잔량;
        }
        public String get배출업체번호(){
            return this.배출업체번호;
        }
        public String get배출업체의비콘태그번호(){
            return this.배출업체의비콘태그번호;
        }
        public boolean get정식배출자여부(){
            return this.정식배출자여부;
        }
    }
    /**
     * Has the same seven fields, the same constructor argument order and the same getters as
     * emis_bicon_info_List2.
     */
    public static class emis_bicon_info_List2_검색용{
        private String 배출업체명;
        private String 배출업체번호;
        private String 배출업체의비콘태그번호;
        private String 최종스캔시간;
        private int 비콘매칭완료;
        private boolean 정식배출자여부;
        private String 배터리잔량;

        public emis_bicon_info_List2_검색용(String name, String no, String beaconTagNo, String lastScanTime, int matchDone, boolean regularFlag, String battery){
            this.배출업체명=name;
            this.배출업체번호=no;
            this.배출업체의비콘태그번호=beaconTagNo;
            this.최종스캔시간=lastScanTime;
            this.비콘매칭완료=matchDone;
            this.정식배출자여부=regularFlag;
            this.배터리잔량=battery;
        }
        public String get최종스캔시간(){
            return this.최종스캔시간;
        }
        public int get비콘매칭완료(){
            return this.비콘매칭완료;
        }
        public String get배출업체명(){
            return this.배출업체명;
        }
        public String get배터리잔량(){
            return this.배터리잔량;
        }
        public String get배출업체번호(){
            return this.배출업체번호;
        }
        public String get배출업체의비콘태그번호(){
            return this.배출업체의비콘태그번호;
        }
        public boolean get정식배출자여부(){
            return this.정식배출자여부;
        }
    }
    /**
     * The single backing list for ListViewAdapter2. onCreate fills it, the search button clears
     * and refills it, and positions from the ListView index straight into it.
     */
    ArrayList<emis_bicon_info_List2> emis_bicon_info_List2s;

    /**
     * -1 means no row is picked. Any other value is a position in emis_bicon_info_List2s. It is
     * set by a row tap and reset to -1 whenever a search clears the list, so mOk does not read an
     * index left over from an earlier list.
     */
    int LstSelectIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa02_01_wbj_insu2_bicon_popup2);

        okBtn = (Button)findViewById(R.id.okBtn);
        cancleBtn = (Button)findViewById(R.id.cancleBtn);

        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context=aa02_01_wbj_insu2_bicon_popup2.this;

        // Created before the intent is read, so both branches below can append to it.
        emis_bicon_info_List2s = new ArrayList<emis_bicon_info_List2>();

        Intent i = this.getIntent();
        DCINPUT=i.getStringExtra("DCINPUT");

        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        _persistTime=s.getString("LOGIN_PERSISTTIME", "60");

        // Held as final so the search listener can close the keyboard after a search succeeds.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // On first show the substitute source is listed with no filter and no expiry, and every
        // row gets an empty scan time. The time check for this source runs only when the search
        // button is pressed.
        if(DCINPUT.equals("Y")) {//대체입력인 경우
            for (aa01_Main.대체입력배출자데이터 subEntryD : aa01_Main.대체입력데이터들) {
                emis_bicon_info_List2s.add(new emis_bicon_info_List2(subEntryD.get대체입력배출자명(),subEntryD.get대체입력배출자코드(),subEntryD.get비콘태그(), "",subEntryD.스캔유무 ? 1:0, false, subEntryD.get배터리()));
            }
        }
        else{//대체입력이 아닌 경우
            //비콘매칭완료 1인 경우만 리스트에 추가
            for (aa01_Main.인증비콘데이터 authBD : aa01_Main.인증비콘정보리스트들) {

                if (authBD.get비콘매칭완료() == 1){ //비콘매칭완료
                    try{
                            long now = System.currentTimeMillis();
                            Date date = new Date(now);
                            // The stored time must match this pattern. A value that fails to parse
                            // throws into the empty catch below, so on this path that entry is
                            // neither listed nor reset.
                            SimpleDateFormat sdfResult = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date startDate = sdfResult.parse(authBD.get최종스캔시간());
                            long diff = date.getTime() - startDate.getTime();
                            // Counts whole minutes since the stored scan, and integer division
                            // drops the remainder. A scan at 10:00:00 is still kept at 11:00:59
                            // (60 minutes) but is left out from 11:01:00 on (61 minutes).
                            long diffMinutes = diff / (60000);
                            if(diffMinutes <= 60){
                                emis_bicon_info_List2s.add(new emis_bicon_info_List2(authBD.get배출업체명(), authBD.get배출업체번호(), authBD.get배출업체의비콘태그번호(),authBD.get최종스캔시간(), authBD.get비콘매칭완료(), authBD.get정식배출자여부(), authBD.get배터리잔량()));
                            }else{
                                // Writes back to the shared aa01_Main entry, so an expired match
                                // stays cleared for later searches and for any later read of that
                                // list.
                                authBD.set비콘매칭완료(0);
                            }
                    }catch (Exception e3){

                    }
                }
            }
        }

        text_ship_edit = (EditText)findViewById(R.id.text_ship_edit);
        btn_ship_serch = (Button)findViewById(R.id.btn_ship_serch);
        btn_ship_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(DCINPUT.equals("Y")){//대체입력인경우 대체입력데이터에서 추출한다
                        // Both checks throw into the outer catch, which shows the no-data dialog.
                        // The clear below is never reached, so the current rows and selection stay
                        // as they were.
                        if(aa01_Main.대체입력데이터들 == null) throw new Exception("대체입력 데이터가 없습니다.");
                        if(aa01_Main.대체입력데이터들.size() == 0) throw new Exception("대체입력 데이터가 없습니다.");
                        // Clearing the list and resetting LstSelectIndex together keeps the
                        // selection from pointing at a row of the old list.
                        emis_bicon_info_List2s.clear();//리스트 내역 초기화
                        LstSelectIndex=-1;
                        String ed_text = text_ship_edit.getText().toString();//조회할 검색어가 입력되었을 경우, 한글 초성추출을 수행한다.
                        // 최종 스캔 후 60분이 지난 항목은 스캔 정보를 초기화한다
                        for (aa01_Main.대체입력배출자데이터 subEntryD : aa01_Main.대체입력데이터들) {
                            // Starts at 0, so a scan time that fails to parse counts as fresh and
                            // that entry is not reset.
                            long diffMinutes = 0;
                            try {
                                long now = System.currentTimeMillis();
                                Date date = new Date(now);
                                SimpleDateFormat sdfResult = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date startDate = sdfResult.parse(subEntryD.get최종스캔시간());
                                long diff = date.getTime() - startDate.getTime();
                                diffMinutes = diff / (60000);
                            } catch (Exception e3) {

                            }
                            // Only the shared source entry is changed here: its scan time is
                            // blanked and 스캔유무 is cleared. Any row built from it below therefore
                            // shows 0 for 비콘매칭완료.
                            if (diffMinutes > 60) {
                                subEntryD.set최종스캔시간("");
                                subEntryD.스캔유무 = false;
                            }
                        }
                        // Whitespace-only input counts as empty. A non-empty search uses ed_text
                        // untrimmed, so leading or trailing spaces take part in the match.
                        if(ed_text.trim().length()==0){
                            for (aa01_Main.대체입력배출자데이터 subEntryD : aa01_Main.대체입력데이터들) {
                                emis_bicon_info_List2s.add(new emis_bicon_info_List2(subEntryD.get대체입력배출자명(),subEntryD.get대체입력배출자코드(),subEntryD.get비콘태그(), subEntryD.get최종스캔시간(),subEntryD.스캔유무 ? 1:0, false, subEntryD.get배터리()));
                            }
                        }
                        else{ //검색어가 입력되었으므로 추출된 업체명의 초성과 입력된 검색어의 초성이 일치하는 경우만 추출한다
                            for (aa01_Main.대체입력배출자데이터 subEntryD : aa01_Main.대체입력데이터들) {
                                String 초성문자 = "";
                                // The name is passed together with the search text to
                                // HangulUtils.getHangulInitialSound, and the row is kept if the
                                // returned string contains ed_text. Failing that, a
                                // case-insensitive substring test on the full name is tried. The
                                // two tests sit in if/else, so an entry is added at most once.
                                초성문자 = HangulUtils.getHangulInitialSound(subEntryD.get대체입력배출자명(), ed_text);
                                if(초성문자.indexOf(ed_text) >= 0) {
                                    emis_bicon_info_List2s.add(new emis_bicon_info_List2(subEntryD.get대체입력배출자명(),subEntryD.get대체입력배출자코드(),subEntryD.get비콘태그(), subEntryD.get최종스캔시간(),subEntryD.스캔유무 ? 1:0, false, subEntryD.get배터리()));
                                } else {
                                    if(subEntryD.get대체입력배출자명().toLowerCase(Locale.getDefault()).contains(ed_text.toLowerCase(Locale.getDefault()))) {
                                        emis_bicon_info_List2s.add(new emis_bicon_info_List2(subEntryD.get대체입력배출자명(),subEntryD.get대체입력배출자코드(),subEntryD.get비콘태그(), subEntryD.get최종스캔시간(),subEntryD.스캔유무 ? 1:0, false, subEntryD.get배터리()));
                                    }
                                }
                            }
                        }
                    }
                    else{//대체입력이 아닌경우 인식된 비콘내역에서 추출한다
                        if(aa01_Main.인증비콘정보리스트들 == null) throw new Exception("정식배출자 데이터가 없습니다.");
                        if(aa01_Main.인증비콘정보리스트들.size() == 0) throw new Exception("정식배출자 데이터가 없습니다.");
                        emis_bicon_info_List2s.clear();//리스트 내역 초기화
                        LstSelectIndex=-1;
                        String ed_text = text_ship_edit.getText().toString();//조회할 검색어가 입력되었을 경우, 한글 초성추출을 수행한다.
                        // Lists every matched entry, with no name filter; the expiry test below
                        // runs for each entry whose 비콘매칭완료 is 1.
                        if(ed_text.trim().length()==0) {//조회 조건이 입력되지 않았을 경우 : aa01_Main.인증비콘정보리스트들 중에 비콘매칭완료가 1인 경우만 추출한다
                            for (aa01_Main.인증비콘데이터 authBD : aa01_Main.인증비콘정보리스트들) {
                                if (authBD.get비콘매칭완료() == 1) {
                                    // 스캔시간을 읽지 못하면 경과시간 0분으로 본다
                                    long diffMinutes = 0;
                                    try {
                                        long now = System.currentTimeMillis();
                                        Date date = new Date(now);
                                        SimpleDateFormat sdfResult = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date startDate = sdfResult.parse(authBD.get최종스캔시간());
                                        long diff = date.getTime() - startDate.getTime();
                                        diffMinutes = diff / (60000);
                                    } catch (Exception e3) {

                                    }
                                    try {
                                        // Unlike onCreate, an unparsable time keeps the entry
                                        // listed here, because diffMinutes stays at 0.
                                        if (diffMinutes <= 60) {
                                            emis_bicon_info_List2s.add(new emis_bicon_info_List2(authBD.get배출업체명(), authBD.get배출업체번호(), authBD.get배출업체의비콘태그번호(), authBD.get최종스캔시간(), authBD.get비콘매칭완료(), authBD.get정식배출자여부(), authBD.get배터리잔량()));
                                        } else {
                                            // Same in-place reset as in onCreate, so the entry
                                            // drops out of every later list until something sets
                                            // it back to 1.
                                            authBD.set비콘매칭완료(0);
                                        }
                                    } catch (Exception e3) {

                                    }
                                }
                            }
                        }
                        else {
                            for (aa01_Main.인증비콘데이터 authBD : aa01_Main.인증비콘정보리스트들) {
                                String 초성문자 = "";
                                // The match string is computed for every entry, but it only
                                // filters entries that are matched and within 60 minutes. An
                                // expired entry is reset whether or not its name matches the
                                // search text.
                                초성문자 = HangulUtils.getHangulInitialSound(authBD.get배출업체명(), ed_text);
                                if (authBD.get비콘매칭완료() == 1){ //비콘매칭완료
                                    try{
                                        long now = System.currentTimeMillis();
                                        Date date = new Date(now);
                                        SimpleDateFormat sdfResult = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // Here a parse failure jumps to the empty catch, so the
                                        // entry is skipped and not reset, the same as in onCreate.
                                        Date startDate = sdfResult.parse(authBD.get최종스캔시간());
                                        long diff = date.getTime() - startDate.getTime();
                                        long diffMinutes = diff / (60000);
                                        if(diffMinutes <= 60){
                                            if(초성문자.indexOf(ed_text) >= 0) {
                                                emis_bicon_info_List2s.add(new emis_bicon_info_List2(authBD.get배출업체명(), authBD.get배출업체번호(), authBD.get배출업체의비콘태그번호(),authBD.get최종스캔시간(), authBD.get비콘매칭완료(), authBD.get정식배출자여부(), authBD.get배터리잔량()));
                                            }
                                            else{
                                                if(authBD.get배출업체명().toLowerCase(Locale.getDefault()).contains(ed_text.toLowerCase(Locale.getDefault()))) {
                                                    emis_bicon_info_List2s.add(new emis_bicon_info_List2(authBD.get배출업체명(), authBD.get배출업체번호(), authBD.get배출업체의비콘태그번호(), authBD.get최종스캔시간(), authBD.get비콘매칭완료(), authBD.get정식배출자여부(), authBD.get배터리잔량()));
                                                }
                                            }
                                        }else{
                                            authBD.set비콘매칭완료(0);
                                        }
                                    }catch (Exception e3){

                                    }
                                }
                            }
                        }
                    }
                    // Reached only when the rebuild finished without an exception. The list view
                    // redraws from emis_bicon_info_List2s and the keyboard is closed.
                    adapter.notifyDataSetChanged();
                    imm.hideSoftInputFromWindow(text_ship_edit.getWindowToken(), 0);
                }catch (Exception  e){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("임시배출자 미조회");
                    builder.setMessage("임시배출자 데이터가 없습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            }
        });

        // Checked only after onCreate's fill. With no rows, the dialog's confirm button calls
        // finish(), so the screen closes instead of showing an empty list.
        if(emis_bicon_info_List2s.size() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.drawable.img_white_51);
            builder.setTitle("비콘리스트 없음.");
            builder.setMessage(String.format("비콘 리스트가 없습니다.\r\n최종 스캔된 비콘 저장시간(%s 분)을 지났을 수도 있습니다.", _persistTime));
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }


        titleTV= (TextView)findViewById(R.id.titleTV);

        //배출업체
        listview51 = (ListView) findViewById(R.id.listview51);
        listview51.setClickable(true);
        // Only the tapped position is kept. The values handed back are read from the list again in
        // mOk when the user confirms.
        listview51.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emis_bicon_info_List2 item = emis_bicon_info_List2s.get(position);
                LstSelectIndex=position;


                String 배출업체번호 = item.get배출업체번호();
                String 배출업체의비콘태그번호 = item.get배출업체의비콘태그번호();
            }
        });

        // 리스트 어댑터 생성 및 세팅
        adapter = new ListViewAdapter2();
        // Set after the list is filled, so the first notifyDataSetChanged draws the rows built
        // above.
        listview51.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    // ListViewAdapter 클래스 생성
    public class  ListViewAdapter2 extends BaseAdapter {


        @Override
        public int getCount(){
            // Reads the backing list's size on every call, so the count always matches the last
            // rebuild once notifyDataSetChanged has run.
            return emis_bicon_info_List2s.size();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            final Context context = parent.getContext();
            // "item_bicon_list12" Layout을 inflate하여 convertView 참조 획득.
            if (convertView == null) {
                // Inflates item_bicon_list12 only when the ListView passes no recycled row.
                // Otherwise the passed view is reused.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_bicon_list12, parent, false);
            }


            // 선언한 txt_12_* 이 TextView들의 아이디의 제어권을 받아옴
            TextView txt_12_name = (TextView) convertView.findViewById(R.id.txt_12_name);
            TextView txt_12_address = (TextView) convertView.findViewById(R.id.txt_12_address);
            TextView txt_12_mac = (TextView) convertView.findViewById(R.id.txt_12_mac);
            TextView txt_12_batt = (TextView) convertView.findViewById(R.id.txt_12_batt);


            // 리스트뷰아이템뷰 에 데이터 세팅
            emis_bicon_info_List2 listViewItem = emis_bicon_info_List2s.get(position);

            // LIST_ITEM 들의 순서대로 출력해야 될 값들을 나열함
            txt_12_name.setText(listViewItem.get배출업체명());
            // All four views are reset before the try block. A recycled view therefore never keeps
            // the address, MAC or battery text of the row it showed before when the split below
            // fails.
            txt_12_name.setTextColor(Color.parseColor("#386087"));
            txt_12_address.setText("");
            txt_12_mac.setText("");
            txt_12_batt.setText("");
            try{
                // The name is split on "(#". For example, "Name(#Branch" shows "Name" in the name
                // view and "Branch" in the address view. With no "(#", str[1] throws: the full
                // name stays, and the address, MAC and battery lines stay empty for this row.
                String str[] = listViewItem.get배출업체명().split("\\(#");
                txt_12_name.setText(str[0]);
                txt_12_address.setText(str[1]);
                txt_12_mac.setText(String.format("MAC: %s", listViewItem.get배출업체의비콘태그번호()));
                // Passing "%" as an argument puts a literal percent sign after the value without
                // escaping it in the format string. For a 배터리잔량 of "85" the text ends in "85%".
                txt_12_batt.setText(String.format("배터리: %s%s", listViewItem.배터리잔량, "%"));
            } catch(Exception e) {
            }

            return convertView;
        }
        @Override
        public long getItemId(int position){
            // Uses the position as the id, since rows carry no separate id.
            return position;
        }
        @Override
        public Object getItem(int position){
            return emis_bicon_info_List2s.get(position);
        }
    }

    public void mOk(View v){
        // -1 means there has been no tap since the last fill or search. A dialog asks for a
        // choice, and the screen stays open.
        if(LstSelectIndex==-1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.drawable.img_white_51);
            builder.setTitle("배출자정보 선택");
            builder.setMessage("선택한 리스트가 없습니다.");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else{
            emis_bicon_info_List2 item = emis_bicon_info_List2s.get(LstSelectIndex);
            // A beacon tag equal to "대체입력제한" blocks the choice: a non-cancelable dialog is shown
            // and no result is returned.
            if(item.get배출업체의비콘태그번호().equals("대체입력제한")){
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setMessage("선택한 업체는 대체입력 제한업체로, 대체입력 기능을 사용할 수 없습니다.");
                builder.setCancelable(false);
                builder.setPositiveButton("[확인]",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alertDialog = builder.show();
                // The message view exists only once the dialog is shown, so the text size of 36 is
                // applied after show().
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                textView.setTextSize(36);
            }
            else {
                String 배출업체번호 = item.get배출업체번호();
                String 배출업체의비콘태그번호 = item.get배출업체의비콘태그번호();
                String 배출업체명 = item.get배출업체명();
                // The caller gets the company number, beacon tag and name under these three keys,
                // together with RESULT_OK. The row's other fields are not passed on.
                Intent i = new Intent();
                i.putExtra("select_bicon_cer_compno", 배출업체번호);
                i.putExtra("select_bicon_cer_biconno", 배출업체의비콘태그번호);
                i.putExtra("select_bicon_cer_compname", 배출업체명);
                setResult(RESULT_OK, i);
                finish();
            }
        }

    }
    /**
     * Closes without calling setResult, so the caller gets the default canceled result.
     */
    public void mCancle(View v){
        finish();
    }

    /**
     * Assigned in onCreate before the search listener is attached. The listener reads them only
     * when it is clicked.
     */
    Button btn_ship_serch;
    EditText text_ship_edit;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch on this screen except ACTION_OUTSIDE, for which
        // false is returned.
        int nAction = event.getAction();

        if (nAction == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }

        return true;
    }

    /**
     * The empty body does not call super, so the back key does nothing. In the shown code this
     * screen closes only through finish() in mCancle, a successful mOk, or the empty-list dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
