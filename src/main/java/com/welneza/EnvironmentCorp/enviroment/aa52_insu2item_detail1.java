/*
 * Shows the tags of one kind and liquid code, copied from the shared static list
 * aa02_01_wbj_insu2.AllTagLists, as a checkable list, and lets the user delete selected tags or,
 * when KINDCODE is "1", edit a tag's taeban count. onCreate reads KINDCODE, KINDNAME and
 * LIQUIDCODE from the Intent, builds AllTagList_2 rows into 상세보기용태그정보, and wires the select-all
 * box, the delete button and row clicks; ListViewAdapter3 draws those rows. Deletes and edits are
 * written back to the master list and to aa02_01_wbj_insu2.tagListAdapter2, so both must exist
 * before this screen opens. refreshTaebanTotal recomputes the kind's total after each change.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class aa52_insu2item_detail1 extends AppCompatActivity {

    Context context                             ; // 객체생성.1
    /**
     * Filled from the Intent in onCreate; getStringExtra gives null for a missing extra, and then
     * no master entry matches, so the list stays empty.
     */
    String KINDCODE                             ; // 객체생성.2
    String KINDNAME                             ;
    String LIQUIDCODE                           ;
    /**
     * Rows backing adapter5; they are new AllTagList_2 objects, not the master entries, so every
     * change has to be written back by matching the trimmed tag value.
     */
    ArrayList<AllTagList_2> 상세보기용태그정보  ; // 객체생성.3
    /**
     * Both players are created in onCreate and passed to env_utils.releaseWhenDone in onDestroy.
     */
    MediaPlayer soundplay_senduc1               ;
    MediaPlayer soundplay_fail1                 ;

    ListView listview51         ;
    ListViewAdapter3 adapter5   ;
    /**
     * Starts at -1, meaning no row tapped yet, and then holds the position of the last row tapped.
     */
    int ListviewLastSelectIndex ;

    public aa52_insu2item_detail1() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa52_insu2item_detail1);
        // The screen stays on while this activity is in the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this; // 객체생성.1


        Intent intent      = getIntent();
        KINDCODE            = intent.getStringExtra("KINDCODE");
        KINDNAME            = intent.getStringExtra("KINDNAME");
        LIQUIDCODE          = intent.getStringExtra("LIQUIDCODE");
        ((TextView) findViewById(R.id.titleTV  )).setText(KINDNAME + " 상세");


        //-------------------------------------------------------------------Code로 List 가져오기 Start

        soundplay_senduc1 = MediaPlayer.create(this, R.raw.wav_succ1);
        soundplay_fail1   = MediaPlayer.create(this, R.raw.wav_catch);

        상세보기용태그정보 = new ArrayList<AllTagList_2>();

        // Only master entries whose kind code and liquid code both equal the extras are copied;
        // entries of the same kind with another liquid are left out.
        for(aa02_01_wbj_insu2.AllTagList tag : aa02_01_wbj_insu2.AllTagLists){
            if(tag.getKindCode().equals(KINDCODE) & tag.getLiquidCode().equals(LIQUIDCODE)){

                // Scales the master weight by 0.001 and stores it as text; for example 1000
                // becomes 1.0 and the row shows "1.0".
                Double weight  = (tag.getSingleWeight() * 0.001);
                // The first argument is accepted but not stored by the constructor, and each new
                // row starts unselected.
                상세보기용태그정보.add(new AllTagList_2(
                        String.valueOf(1)                ,
                        tag.getTagValue()                ,
                        tag.getKindCode()                ,
                        tag.getKindName()                ,
                        tag.getLiquidName()              ,
                        String.valueOf(weight)   ,
                        String.valueOf(tag.getTaeban_cnt()),
                        tag.getF_sensing_dt()
                ));

            }
        }

        //-------------------------------------------------------------------Code로 List 가져오기 End


        /* 체크박스 전체선택문 시작 */
        CheckBox chk_allcheck = (CheckBox)findViewById(R.id.chk_allcheck);
        // Sets every row's 선택 flag to the box state and redraws. adapter5 is assigned at the end
        // of onCreate, before any user can tap. It fires only when the box itself changes;
        // toggling rows one by one does not update the box.
        chk_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(상세보기용태그정보.size()> 0){
                    for(AllTagList_2 alltaglist2 : 상세보기용태그정보){
                        alltaglist2.set선택(isChecked);
                    }
                    adapter5.notifyDataSetChanged();
                }
            }
        });
        /* 체크박스 전체선택문 끝 */

        Button btn_delete = (Button)findViewById(R.id.btn_delete);
        // Does nothing destructive without a selection: with no row selected it shows an OK-only
        // notice, otherwise it asks for confirmation, and removal runs only from the confirm
        // button.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Boolean findtrueintdetail = false;
                    // Stops at the first selected row, since one is enough to decide which dialog
                    // to show.
                    for(AllTagList_2 singertaglist : 상세보기용태그정보) { if(singertaglist.get선택() == true){ findtrueintdetail = true; break; }}
                    if(findtrueintdetail == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                        builder.setMessage("삭제내역이 없습니다.");
                        builder.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // The message TextView is looked up after show(), because the dialog
                        // builds its views when shown; its text is then enlarged to 42.
                        final AlertDialog dlg = builder.show();
                        TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
                        messageText.setTextSize(42);
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                        builder.setMessage("정말 삭제할까요?");
                        builder.setPositiveButton("[삭제]", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Counts removed master entries, not rows: a selected row whose
                                // trimmed tag value matches two master entries adds 2.
                                int removecnt1 = 0;
                                // Removal goes through the iterator, so rows can be dropped while
                                // walking the list without a ConcurrentModificationException.
                                Iterator<AllTagList_2> iteratordetail = 상세보기용태그정보.iterator();
                                while (iteratordetail.hasNext()){
                                    AllTagList_2 singertaglist = iteratordetail.next();
                                    if (singertaglist.get선택() == true){
                                        iteratordetail.remove();

                                        // Scans the whole master list for each selected row and
                                        // removes every entry with the same trimmed tag value, not
                                        // only the first.
                                        Iterator<aa02_01_wbj_insu2.AllTagList> iterator = aa02_01_wbj_insu2.AllTagLists.iterator();
                                        while (iterator.hasNext()) {
                                            aa02_01_wbj_insu2.AllTagList master = iterator.next();
                                            if(master.getTagValue().trim().equals(singertaglist.getTagValue().trim())){
                                                iterator.remove();
                                                // Runs once per removed master entry, always with
                                                // this screen's KINDCODE and LIQUIDCODE, and the
                                                // master list view is redrawn each time.
                                                aa02_01_wbj_insu2.tagListAdapter2.setMinus_1_KINDCODE(KINDCODE,LIQUIDCODE);
                                                aa02_01_wbj_insu2.tagListAdapter2.notifyDataSetChanged();
                                                removecnt1 = removecnt1 + 1;
                                            }
                                        }

                                    }

                                }

                                // Recomputes the kind total once, after all removals, and before
                                // the result dialog is shown.
                                refreshTaebanTotal();
                                /* 리스트뷰 어댑터 갱신 */
                                adapter5.notifyDataSetChanged();

                                // For example, two selected rows that each match one master entry
                                // give 2 and a dialog starting with "2". If the selected rows
                                // matched no master entry, the count stays 0 and the else branch
                                // runs, although those rows are already gone from the detail list.
                                if(removecnt1 > 0){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                                    builder.setMessage(String.valueOf(removecnt1) + " 건이 삭제되었습니다.");
                                    builder.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                                        // Only when this dialog is confirmed does the master
                                        // adapter get rifreshCount and the detail rows get rebuilt
                                        // from the master list, with the same filter as onCreate.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            //-------------------------------------------------------------------마스터리스트뷰 업데이트 Start
                                            aa02_01_wbj_insu2.tagListAdapter2.rifreshCount(KINDCODE, LIQUIDCODE);
                                            //-------------------------------------------------------------------마스터리스트뷰 업데이트 End

                                            //-------------------------------------------------------------------디테일뷰 새로고침 시작

                                            /* ArrayList-AllTagList 리스트로 새로고칩 - start */

                                            상세보기용태그정보.clear(); // 객체생성.3

                                            // Builds new row objects, so every selection flag goes
                                            // back to false after the rebuild.
                                            for(aa02_01_wbj_insu2.AllTagList tag : aa02_01_wbj_insu2.AllTagLists){
                                                if(tag.getKindCode().equals(KINDCODE) & tag.getLiquidCode().equals(LIQUIDCODE)){
                                                    상세보기용태그정보.add(new AllTagList_2(
                                                            String.valueOf(1)                 ,
                                                            tag.getTagValue()                 ,
                                                            tag.getKindCode()                 ,
                                                            tag.getKindName()                 ,
                                                            tag.getLiquidName()               ,
                                                            String.valueOf(tag.getSingleWeight() * 0.001),
                                                            String.valueOf(tag.getTaeban_cnt()) ,
                                                            tag.getF_sensing_dt()
                                                    ));

                                                }
                                            }
                                            /* ArrayList-AllTagList 리스트로 새로고칩 - end */

                                            /* 리스트뷰 어댑터 갱신 */
                                            adapter5.notifyDataSetChanged();

                                            //-------------------------------------------------------------------디테일뷰 새로고침 End
                                        }
                                    });

                                    final AlertDialog dlg = builder.show();
                                    TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
                                    messageText.setTextSize(42);

                                }else{
                                    // Reached when selected rows existed but none of their tag
                                    // values was found in the master list.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                                    builder.setMessage("삭제내역이 없습니다.");
                                    builder.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog dlg = builder.show();
                                    TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
                                    messageText.setTextSize(42);
                                }
                            }
                        });
                        // Cancelling closes the dialog and leaves every selection as it was.
                        builder.setNegativeButton("[취소]", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog dlg = builder.show();
                        TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
                        messageText.setTextSize(42);
                    }
                }catch (Exception e) {
                    // Catches only what is thrown while checking the selection and building the
                    // dialogs; the deletion code runs later from the confirm button, outside this
                    // try.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("에러");
                    builder.setMessage(e.getMessage()); builder.setPositiveButton("확인", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { }}); builder.show();
                }
            }
        });




        // ListView가 클릭시 반응(Check등 변경)할 수 있도록 설정 함.
        ListviewLastSelectIndex = -1;
        // The click listener below is what lets a row tap change its check state.
        listview51 = (ListView) findViewById(R.id.listview51);
        listview51.setClickable(true);

        listview51.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // posi indexes 상세보기용태그정보 directly, which holds because the adapter's getItem and
                // getCount use the same list.
                AllTagList_2 allTagList_2 = 상세보기용태그정보.get(posi);
                // Flips the row's flag; the checkbox shown in the row follows it on the next
                // redraw.
                if(allTagList_2.get선택() == true ) {
                    allTagList_2.set선택(false);
                } else {
                    allTagList_2.set선택(true );
                }
                adapter5.notifyDataSetChanged();
                ListviewLastSelectIndex = posi; // Listview의 마지막 선택이 어디였는지 지정해주는 부분.
            }
        });

        /* 리스트뷰 어댑터 초기화 */
        adapter5 = new ListViewAdapter3(); listview51.setAdapter(adapter5); adapter5.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands both players to env_utils.releaseWhenDone once the activity is torn down.
        env_utils.releaseWhenDone(soundplay_senduc1, soundplay_fail1);
    }

    /**
     * Inner, non-static adapter that reads the outer activity's 상세보기용태그정보 and KINDCODE live, so
     * any change to that list must be followed by notifyDataSetChanged. Item ids are simply
     * positions.
     */
    public class ListViewAdapter3 extends BaseAdapter {
        /**
         * This is shared by every taeban dialog this adapter opens and is reset when a new one
         * opens, whose field starts empty.
         */
        private int 기존문자열사이즈 = 0; // 새로 입력된 문자를 판별하기 위한 이전 문자열 길이

        /**
         * Set on the first inflate; the taeban click handlers take their Context from it, and a
         * row can only be clicked after it has been inflated at least once.
         */
        LayoutInflater inflater;

        public ListViewAdapter3() {
        }

        @Override
        public int getCount() {
            return 상세보기용태그정보.size();
        }

        @Override
        public Object getItem(int position) {
            return 상세보기용태그정보.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            AllTagList_2 allTagList_2    = 상세보기용태그정보.get(position);

            // A recycled view keeps its old layout, and every widget in it is rebound below.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list51, parent, false);
            }

            CheckBox chkbox                          = (CheckBox) convertView.findViewById(R.id.checkBox);
            TextView textView_1_tagvalue             = (TextView) convertView.findViewById(R.id._list5_tv_tagvalue);
            TextView textView_2_liquid               = (TextView) convertView.findViewById(R.id._list5_tv_liquidname);
            TextView textView_3_weight               = (TextView) convertView.findViewById(R.id._list5_tv_singleweight);
            TextView textView_4_taebancnt            = (TextView) convertView.findViewById(R.id._list5_tv_taebancnt);
            TextView textView_5_sensingtime          = (TextView) convertView.findViewById(R.id._list5_tv_sensingtime);

            // KINDCODE is fixed for the whole screen, so either every row gets the highlighted,
            // tappable taeban cell or none does.
            if(KINDCODE.equals("1")){
                textView_4_taebancnt.setTextColor(Color.parseColor("#FFFFFF"));
                textView_4_taebancnt.setBackgroundColor(Color.parseColor("#df379a"));

                // A new listener is attached on each getView, replacing the one on a recycled
                // view, so it edits the row at this position.
                textView_4_taebancnt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each click makes its own player, which releases itself when playback
                        // finishes.
                        MediaPlayer soundplay = MediaPlayer.create(inflater.getContext(), R.raw._t01);
                        soundplay.setOnCompletionListener(MediaPlayer::release);
                        soundplay.start();
                        //-------------------------------- 클릭하면 태반갯수 입력창 보여주기
                        AlertDialog.Builder alert_await = new AlertDialog.Builder(inflater.getContext(), R.style.MyAlertDialogStyle);
                        alert_await.setIcon(R.drawable.img_white_01);
                        alert_await.setMessage("태반갯수를 입력하세요");

                        // 다이얼로그 입력창 설정
                        final EditText 포켓Edit = new EditText(inflater.getContext());
                        // Reset for the new dialog, because the EditText it tracks starts empty.
                        기존문자열사이즈 = 0;

                        // 텍스트 입력리스너 설정 (새로 입력된 숫자를 소리로 알려줌)
                        포켓Edit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Only growth voices a character, and it voices the last one, not
                                // the inserted one: going from "1" to "12" plays _2, and inserting
                                // 5 in the middle of "12" gives "152", which also plays _2.
                                // Deletions play nothing, and so does a 0.
                                if (기존문자열사이즈 < s.length()) {
                                    String 추가된문자 = s.toString().substring(s.length() - 1);

                                    if (추가된문자.trim().equals("1")) {
                                        MediaPlayer soundplay_text_1 = MediaPlayer.create(inflater.getContext(), R.raw._1);
                                        soundplay_text_1.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_1.start();
                                    }
                                    if (추가된문자.trim().equals("2")) {
                                        MediaPlayer soundplay_text_2 = MediaPlayer.create(inflater.getContext(), R.raw._2);
                                        soundplay_text_2.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_2.start();
                                    }
                                    if (추가된문자.trim().equals("3")) {
                                        MediaPlayer soundplay_text_3 = MediaPlayer.create(inflater.getContext(), R.raw._3);
                                        soundplay_text_3.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_3.start();
                                    }
                                    if (추가된문자.trim().equals("4")) {
                                        MediaPlayer soundplay_text_4 = MediaPlayer.create(inflater.getContext(), R.raw._4);
                                        soundplay_text_4.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_4.start();
                                    }
                                    if (추가된문자.trim().equals("5")) {
                                        MediaPlayer soundplay_text_5 = MediaPlayer.create(inflater.getContext(), R.raw._5);
                                        soundplay_text_5.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_5.start();
                                    }
                                    if (추가된문자.trim().equals("6")) {
                                        MediaPlayer soundplay_text_6 = MediaPlayer.create(inflater.getContext(), R.raw._6);
                                        soundplay_text_6.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_6.start();
                                    }
                                    if (추가된문자.trim().equals("7")) {
                                        MediaPlayer soundplay_text_7 = MediaPlayer.create(inflater.getContext(), R.raw._7);
                                        soundplay_text_7.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_7.start();
                                    }
                                    if (추가된문자.trim().equals("8")) {
                                        MediaPlayer soundplay_text_8 = MediaPlayer.create(inflater.getContext(), R.raw._8);
                                        soundplay_text_8.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_8.start();
                                    }
                                    if (추가된문자.trim().equals("9")) {
                                        MediaPlayer soundplay_text_9 = MediaPlayer.create(inflater.getContext(), R.raw._9);
                                        soundplay_text_9.setOnCompletionListener(MediaPlayer::release);
                                        soundplay_text_9.start();
                                    }
                                }
                                // Stored after every change, deletions included, so the next
                                // comparison uses the current length.
                                기존문자열사이즈 = s.length();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // Requests a numeric keyboard; Integer.parseInt below still handles any
                        // text that cannot be parsed by throwing into the catch.
                        포켓Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        포켓Edit.setTextColor(Color.parseColor("#cd5c5c"));
                        포켓Edit.setTypeface(포켓Edit.getTypeface(), Typeface.BOLD);
                        포켓Edit.setTextSize(36);
                        포켓Edit.setGravity(Gravity.CENTER);
                        포켓Edit.setLines(1);
                        // The EditText is not laid out yet, so getWidth() returns 0 here and the
                        // requested width is 50 pixels.
                        포켓Edit.setWidth(포켓Edit.getWidth() + 50);
                        포켓Edit.setSingleLine();
                        포켓Edit.requestFocus();

                        InputMethodManager imm = (InputMethodManager) inflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Forces the soft keyboard up for the dialog; the OK handler hides it
                        // again.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

                        alert_await.setView(포켓Edit);

                        // OK 버튼과 OK버튼 눌렸을때 이벤트
                        alert_await.setPositiveButton("입력 완료", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                InputMethodManager imm = (InputMethodManager) inflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(포켓Edit.getWindowToken(), 0);

                                try {
                                    // Empty or blank input throws straight to the catch, which
                                    // shows the exception message. The AlertDialog button has
                                    // already closed the input dialog by then.
                                    if(포켓Edit.getText().toString().trim().length()==0) {
                                        throw new Exception("입력값이 없습니다.");
                                    }else{
                                        // For example "12" gives 12; a number too large for int
                                        // throws NumberFormatException, which ends in the same
                                        // error dialog.
                                        int taekcnt = Integer.parseInt(포켓Edit.getText().toString());
                                        // Updates the row copy, then the first master entry with
                                        // the same trimmed tag value; the break leaves any later
                                        // duplicates unchanged.
                                        allTagList_2.setTaeban_cnt(taekcnt);
                                        ListViewAdapter3.this.notifyDataSetChanged();

                                        for(aa02_01_wbj_insu2.AllTagList alltaglist : aa02_01_wbj_insu2.AllTagLists) {
                                            if(alltaglist.getTagValue().trim().equals(allTagList_2.getTagValue().trim())){
                                                alltaglist.setTaeban_cnt(taekcnt);
                                                break;
                                            }
                                        }

                                        // Refreshes the kind total shown by the master adapter,
                                        // then plays the success sound.
                                        refreshTaebanTotal();
                                        MediaPlayer soundplay = MediaPlayer.create(inflater.getContext(), R.raw.wav_succ2);
                                        soundplay.setOnCompletionListener(MediaPlayer::release);
                                        soundplay.start();
                                        dialog.dismiss();

                                    }

                                }catch(Exception e) {
                                    // Plays the error sound and shows the exception's message in a
                                    // separate dialog.
                                    MediaPlayer soundplay = MediaPlayer.create(inflater.getContext(), R.raw.wav_catch);
                                    soundplay.setOnCompletionListener(MediaPlayer::release);
                                    soundplay.start();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(inflater.getContext());
                                    builder.setIcon(R.drawable.img_white_51);
                                    builder.setTitle("중량 계산 오류");
                                    builder.setMessage(e.getMessage());
                                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) { }
                                    });
                                    builder.show();
                                }
                            }
                        });

                        // Cancel 버튼과 Cancel 버튼 눌렸을때 이벤트
                        alert_await.setNeutralButton("취 소", new DialogInterface.OnClickListener() {
                            // Closes without changing anything.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        // 다이얼로그 보여주기
                        final AlertDialog dlg = alert_await.show();
                        // Looked up after show() so that the message view exists; its text is set
                        // to 38.
                        TextView messageText = (TextView) dlg.findViewById(android.R.id.message);
                        messageText.setTextSize(38);

                    }

                });
            }

            // 아이템 내 각 위젯에 데이터 반영
            AllTagList_2 통합리스트       = 상세보기용태그정보.get(position);
            // Is the same object as allTagList_2 above, read again at the same position.
            chkbox.setChecked(통합리스트.get선택());
            textView_1_tagvalue.setText(통합리스트.getTagValue());
            textView_2_liquid.setText(통합리스트.getLiquidName());
            textView_3_weight.setText(통합리스트.getSingleWeight());
            // The count is stored as a String, so setText treats it as text and not as a resource
            // id.
            textView_4_taebancnt.setText(통합리스트.getTaeban_cnt());
            // Keeps everything from index 8 on, so a 12-character value shows its last 4
            // characters. The value must be non-null and at least 8 characters long, or substring
            // throws.
            textView_5_sensingtime.setText(통합리스트.getF_sensing_dt().substring(8));

            return convertView;
        }

    }

    /**
     * Row model for the list: text fields copied from a master entry plus the 선택 flag used by the
     * checkboxes, the select-all box and the delete button.
     */
    public static class AllTagList_2{
        private String tagValue;
        private String kindCode;
        private String kindName;
        private String liquidName;
        private String taeban_cnt;
        private String singleWeight;
        private String f_sensing_dt;
        /**
         * False from construction; changed only through set선택.
         */
        private boolean 선택;

        /**
         * 번호 is accepted but not stored, and singleWeight and taeban_cnt arrive already formatted
         * as text.
         */
        public AllTagList_2(String 번호, String tagValue, String kindCode, String kindName, String liquidName, String singleWeight, String taeban_cnt, String f_sensing_dt) {
            this.tagValue    = tagValue       ;
            this.kindCode    = kindCode       ;
            this.kindName    = kindName       ;
            this.liquidName  = liquidName     ;
            this.singleWeight = singleWeight   ;
            this.taeban_cnt   = taeban_cnt     ;
            this.f_sensing_dt = f_sensing_dt   ;
            this.선택           = false         ;
        }

        public String getLiquidName() {
            return liquidName;
        }

        public String getTagValue() {
            return tagValue;
        }

        public String getKindCode() {
            return kindCode;
        }

        public String getKindName() {
            return kindName;
        }

        public String getSingleWeight() {
            return singleWeight;
        }

        public String getTaeban_cnt() {
            return taeban_cnt;
        }

        public String getF_sensing_dt() {
            return f_sensing_dt;
        }

        /**
         * Takes an int and keeps it as text, for example 7 becomes "7", so getTaeban_cnt stays a
         * String.
         */
        public void setTaeban_cnt(int taeban_cnt) {
            this.taeban_cnt = String.valueOf(taeban_cnt);
        }

        public boolean get선택() {return 선택;}
        public void set선택(boolean 선택) {this.선택 = 선택;}
    }

    /**
     * Totals taeban across all master entries of this kind, whatever their liquid code, and passes
     * it to SetTabantotlacnt. For example, counts 2 and 3 give 5. Runs after a taeban edit and a
     * delete.
     */
    void refreshTaebanTotal() {
        int updateAlltTaeck = 0;
        for(aa02_01_wbj_insu2.AllTagList alltaglistt : aa02_01_wbj_insu2.AllTagLists) {
            // Only the master kind code is trimmed before the comparison, so " 1" counts toward
            // KINDCODE "1".
            if(alltaglistt.getKindCode().trim().equals(KINDCODE)){
                updateAlltTaeck = updateAlltTaeck + alltaglistt.getTaeban_cnt();
            }
        }

        aa02_01_wbj_insu2.tagListAdapter2.SetTabantotlacnt(updateAlltTaeck, KINDCODE);
    }

    /**
     * Empty on purpose in effect: the back key does nothing, and the screen is left through
     * mCancle.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The only finish() in this activity; it ends the screen and drops its rows, since the master
     * list keeps the real data.
     */
    public void mCancle(View view) {
        finish();
    }

}
