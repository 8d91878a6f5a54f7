/*
 * Lists handover records for one vehicle and date, lets the user tick rows, and sends one of three
 * kinds of server request for the ticked rows. The search task pbx_charge_sel_Task posts the date
 * label and the first spinner's vehicle, then refills the shared static PDX_Lists on the UI
 * thread; ListViewAdapter2 draws that list, and row taps or the select-all box flip each row's 선택
 * flag. The send button copies ticked rows into 입고전송리스트 for pbx_charge_Task, the change button
 * gathers them into _changeCarList for tran_vehc_change_Task, and the cancel button copies them
 * into _cancelList for tran_vehc_change_cancle_Task. Each task reads its list only after the
 * button handler has filled and checked it, and the vehicle tasks rerun the search on success. The
 * search, send, change and cancel buttons share one mLastClickTime, so a press within one second
 * of a press on any of them is ignored.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen that drives the searches and transfers; all state lives in fields shared by the click
 * handlers, the adapter and the inner AsyncTask classes, and every one of them runs its UI work on
 * the main thread.
 */
public class aa04_01_wbj_storeagewhwaypoint2  extends AppCompatActivity {
    Context context;
    /**
     * Being static, one list is shared by every instance of this activity; onCreate replaces it
     * with a fresh empty list, the search task refills it, and a change of the first spinner
     * empties it.
     */
    public static ArrayList<PDX_List> PDX_Lists;
    /**
     * Both spinner adapters are backed by aa01_Main.차량번호리스트, so the source and target spinners
     * offer the same vehicle numbers.
     */
    ArrayAdapter<String> 차량번호리스트어레이어댑터1 = null;
    ArrayAdapter<String> 차량번호리스트어레이어댑터2 = null;

    /**
     * Built fresh on each send press from copies of the ticked rows; pbx_charge_Task iterates it,
     * and its result dialogs either clear it or remove the failed entries.
     */
    ArrayList<PDX_List> 입고전송리스트;
    /**
     * Filled by pbx_charge_Task with the rows it tried to send; its size is the first count in the
     * success dialog.
     */
    ArrayList<PDX_List> _newItem;
    /**
     * Filled by pbx_charge_Task with rows already flagged "1" and skipped; its size is the second
     * count in the success dialog.
     */
    ArrayList<PDX_List> _alreadySent;
    /**
     * Holds the ticked row objects themselves, not copies, so it shares objects with PDX_Lists;
     * tran_vehc_change_Task sends one request per entry.
     */
    ArrayList<PDX_List> _changeCarList;
    /**
     * Holds copies of the ticked rows made by the cancel button; tran_vehc_change_cancle_Task
     * sends one request per entry.
     */
    ArrayList<PDX_List> _cancelList;

    Button btn_changecarcancle ;
    Spinner spinner_0201_carno;
    Spinner spinner_0201_carno2;
    TextView tv_0201_date1;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Elapsed-realtime stamp of the last press on any of the four action buttons; a new press is
     * acted on only when more than 1000 ms have passed since it.
     */
    private Long mLastClickTime = 0L;
    ListViewAdapter2 adapter;
    ListView list_1;
    /**
     * Position of the last tapped row, or -1 until a row is tapped; the cancel button uses it to
     * pick the row whose values go into the cancel task's arguments.
     */
    int ListviewLastSelectIndex;   //현재 리스트뷰의 선택된 항목(체크박스체크변경시키기위해)

    //사운드
    MediaPlayer mediaPlayer_catch;
    /**
     * The three players are created once in onCreate and released together in onDestroy; each
     * start is skipped while that player is already playing.
     */
    MediaPlayer mediaPlayer_succ;
    MediaPlayer mediaPlayer_butt;



    /**
     * Builds the screen: loads preferences and sounds, wires the list, the select-all box, the
     * date label, both spinners and the four action buttons; nothing is fetched until the search
     * button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa04_01_wbj_storeagewhwaypoint2);
        context = this;

        // The editor is kept so the first spinner's listener can store its index under "CARNO",
        // which the next onCreate reads back.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        btn_changecarcancle = findViewById(R.id.btn_changecarcancle);
        btn_changecarcancle.setEnabled(true);
        // Cancel flow: needs a tapped row and at least one ticked row, copies the ticked rows into
        // _cancelList, refuses if any copy has an empty 임계차량번호, then asks for confirmation before
        // starting tran_vehc_change_cancle_Task.
        btn_changecarcancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 중복클릭 방지 시간 설정
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    // Every check below throws an Exception whose message becomes the text of the
                    // error dialog in the catch block, so validation stops at the first failing
                    // rule.
                    if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
                    try{
                        // -1 means no row has been tapped since the screen opened, so there is no
                        // row to take the task arguments from.
                        if( ListviewLastSelectIndex == -1) throw new Exception("선택된 항목이 없습니다.");
                        // The adapter hands out PDX_Lists entries by position, so this is the last
                        // tapped row as it sits in the current list.
                        final PDX_List itm = (PDX_List) adapter.getItem(ListviewLastSelectIndex);
                        // The list is reused and cleared so the task sees only the rows ticked on
                        // this press.
                        if( _cancelList == null) _cancelList = new ArrayList<>();
                        else _cancelList.clear();


                        boolean flag = false;
                        for (PDX_List item: PDX_Lists) {
                            if (item.get선택()){
                                // Copies go through the constructor, so each copy starts with 선택
                                // false; only the eight data fields are carried over.
                                _cancelList.add(new PDX_List(item.get인계번호(), item.get보관장소경유여부(), item.get운반차량번호(), item.get임계차량번호(), item.get배출업체명(), item.get폐기물명(), item.get성상(), item.get인수중량()));
                                flag = true;
                            }
                        }//end of for
                        if (!flag) throw new Exception("선택된 항목이 없습니다.");

                        // A single ticked row with no 임계차량번호 gets its own message; with several
                        // rows the loop below gives the general message, e.g. two rows where the
                        // second is empty fail in the loop.
                        PDX_List item= _cancelList.get(0);
                        if (_cancelList.size() == 1 && item.get임계차량번호().isEmpty()) {
                            throw new Exception("차량변경이 되지 않은 항목입니다.\n\n'취소' 할수 없습니다.");
                        }

                        for (PDX_List itm1 : _cancelList) {
                            if  (itm1.get임계차량번호().isEmpty()) {
                                throw new Exception("차량변경이 되지 않은 항목을 제외하고 재진행 하시기 바랍니다.");
                            }
                        }

                        // Writes each 인계번호 queued for cancelling to the log at error level under
                        // the tag TEST.
                        for (PDX_List pdx: _cancelList) {
                            Log.e("TEST",String.format("%s", pdx.get인계번호()));
                        }
                        // [Dialog]
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aa04_01_wbj_storeagewhwaypoint2.this);
                        dialog.setTitle("차량변경 취소");
                        // The prompt shows how many rows will be cancelled, e.g. three ticked rows
                        // give "3 건".
                        dialog.setMessage( "현재 선택된 항목의 차량변경을 취소 하시겠습니까?\n\n인계번호 수량 :" +String.format("%d 건",_cancelList.size()));
                        // Confirming starts the cancel task with the tapped row's 인계번호 and 운반차량번호
                        // plus the second spinner's vehicle; the task itself walks _cancelList.
                        dialog.setPositiveButton("변경취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //[차량변경취소처리]
                                new tran_vehc_change_cancle_Task().execute(new String[]{itm.get인계번호(),itm.get운반차량번호(),spinner_0201_carno2.getSelectedItem().toString()});
                            }
                        });
                        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override  public void onClick(DialogInterface dialog, int which) { }
                        });
                        dialog.show();
                    }
                    catch (Exception e) {
                        // All validation failures land here and are shown in a dialog that can
                        // only be closed with its button.
                        if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                        AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                        dialog.setMessage( e.getMessage());
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = dialog.show();
                        // The message view is looked up on the dialog returned by show() so its
                        // text can be enlarged to 26.
                        TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                        txtMessage.setTextSize(26);

                    }
                }
                // The stamp is refreshed on every press, including ignored ones, so tapping
                // repeatedly inside one second keeps the button blocked.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });//end of button onclick

        //list - ID REF
        ListviewLastSelectIndex = -1;
        // With the index at -1 until a row is tapped, the cancel button refuses to run on a
        // freshly opened screen.
        list_1 = (ListView) findViewById(R.id.list_1);
        list_1.setClickable(true);
        // A tap toggles the row's 선택 flag and redraws the list, then records the position for the
        // cancel button.
        list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions map straight into PDX_Lists because the adapter serves that list in
                // order.
                PDX_List itm = PDX_Lists.get(position);
                if (itm.get선택()) itm.set선택(false);
                else itm.set선택(true);

                adapter.notifyDataSetChanged();
                //리스트뷰의 선택된 항목 ID저장
                ListviewLastSelectIndex = position;
            }
        });

        // PDX_Lists is created before the adapter is attached, since getCount reads its size as
        // soon as the list view asks for rows.
        PDX_Lists = new ArrayList<>();
        adapter = new ListViewAdapter2();
        list_1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final CheckBox chk_allcheck = (CheckBox)findViewById(R.id.chk_allcheck);
        // Checking or unchecking the box sets every row's 선택 to the same value; on an empty list
        // nothing happens.
        chk_allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( PDX_Lists.size() > 0) {
                    for (PDX_List pdx: PDX_Lists) {
                        pdx.set선택(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });



        //[조회]
        Button btn_serch = findViewById(R.id.btn_serch);
        // Starts a search when the debounce window has passed; the search reads the date label and
        // first spinner when it begins.
        btn_serch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 중복클릭 방지 시간 설정
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    new pbx_charge_sel_Task().execute(new String[]{});
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });//end of button onclick


        //날짜
        tv_0201_date1 = findViewById(R.id.tv_0201_date1);
        // The label starts as today in the "yyyy년 MM월 dd일" form with zero-padded month and day;
        // the date picker later writes the unpadded form, and both parsers handle either by
        // stripping spaces and padding.
        Date currentTime = Calendar.getInstance().getTime();
        String date_text = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(currentTime);
        tv_0201_date1.setText(date_text);
        // Tapping the date label plays the click sound and opens the date picker through showDate.
        tv_0201_date1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
                showDate();
            }
        });

        //경유차량변호
        spinner_0201_carno = (Spinner)findViewById(R.id.spinner_0201_carno);
        // First spinner: the source vehicle used by the search, the send request and the change
        // request.
        차량번호리스트어레이어댑터1 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item1, aa01_Main.차량번호리스트);
        spinner_0201_carno.setAdapter(차량번호리스트어레이어댑터1);
        try{
            // Restores the saved index but falls back to 0 when it would fall outside the adapter,
            // e.g. a saved 5 with four vehicles gives 5 + 1 > 4, so 0 is chosen; any exception
            // here is ignored.
            int sidx = preferences.getInt("CARNO",0);
            if( sidx + 1 > 차량번호리스트어레이어댑터1.getCount()){
                spinner_0201_carno.setSelection(0);
            }else{
                spinner_0201_carno.setSelection(sidx);
            }
            차량번호리스트어레이어댑터1.notifyDataSetChanged();
        }catch(Exception e){}
        //차량번호 변경
        spinner_0201_carno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
                editor.putInt("CARNO", i);
                editor.apply();
                PDX_Lists.clear();
                adapter.notifyDataSetChanged();  //리스트뷰 데이터 갱신
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        //운송회사의 경유차량리스트
        spinner_0201_carno2 = (Spinner)findViewById(R.id.spinner_0201_carno2);
        // Second spinner: the target vehicle for the send request, the change request and the
        // cancel task's third argument.
        차량번호리스트어레이어댑터2 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item1,aa01_Main.차량번호리스트);
        spinner_0201_carno2.setAdapter(차량번호리스트어레이어댑터2);
        차량번호리스트어레이어댑터2.notifyDataSetChanged();
        //차량번호 변경
        spinner_0201_carno2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Changing the target only plays the click sound; the list is kept.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });



        //입고전송버튼
        final Button btn_sendipgo = findViewById(R.id.btn_sendipgo);
        // Send flow: copies ticked rows into a new 입고전송리스트, refuses if none are ticked or any has
        // 보관장소경유여부 "1", then starts pbx_charge_Task.
        btn_sendipgo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // 중복클릭 방지 시간 설정
            if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                try {
                    if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
                    입고전송리스트 = new ArrayList<>();
                    //선택된 리스트
                    boolean flag = false;
                    for (PDX_List item: PDX_Lists) {
                        if (item.get선택()){
                            입고전송리스트.add(new PDX_List(item.get인계번호(), item.get보관장소경유여부(), item.get운반차량번호(), item.get임계차량번호(), item.get배출업체명(), item.get폐기물명(), item.get성상(), item.get인수중량()));
                            flag = true;
                        }
                    }//end of for
                    if (!flag) throw new Exception("선택된 항목이 없습니다.");

                    PDX_List item= 입고전송리스트.get(0);
                    // A single ticked row already flagged "1" gets its own message; several rows
                    // with any flagged "1" fail in the loop below.
                    if (입고전송리스트.size() == 1 && item.get보관장소경유여부().equals("1")) {
                        throw new Exception("이미 경유처리되었습니다.");
                    }

                    for (PDX_List itm : 입고전송리스트) {
                        if  (itm.get보관장소경유여부().equals("1")) {
                            throw new Exception("이미 경유처리된 항목을 제외하고 재진행 하시기 바랍니다.");
                        }
                    }
                    //[반입처리]
                    new pbx_charge_Task().execute(new String[]{});
                }
                catch (Exception e) {
                    if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                    AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                    dialog.setMessage( e.getMessage());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialog.show();
                    TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                    txtMessage.setTextSize(26);

                }
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            }
        });


        //차량변경버튼
        final Button btn_changecar = findViewById(R.id.btn_changecar);
        // Change flow: gathers the ticked rows before the debounce check, so _changeCarList is
        // rebuilt even on an ignored press, then validates and confirms before starting
        // tran_vehc_change_Task.
        btn_changecar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //선택된 리스트
                if( _changeCarList == null) _changeCarList = new ArrayList<>();
                else _changeCarList.clear();

                for (PDX_List item: PDX_Lists) {
                    if (item.get선택()){
                        _changeCarList.add(item);
                    }
                }
                // 중복클릭 방지 시간 설정
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    if (!mediaPlayer_butt.isPlaying())  mediaPlayer_butt.start();
                    try {
                        // Nothing ticked stops the flow before any other check.
                        if( _changeCarList.isEmpty()) throw new Exception("선택된 경유차량이 없습니다.");
                        for (PDX_List itm : _changeCarList) {  //경유체크
                            // Rows flagged "0" are rejected, so a vehicle change applies only to
                            // rows already marked "1".
                            if  (itm.get보관장소경유여부().equals("0")) {
                                throw new Exception("미경유 항목 제외후, 재진행 하시기 바랍니다.");
                            }
                        }
                        // The comparison ignores case; the lowercased source is also what the
                        // prompt shows and what is passed as the task's second argument.
                        final String carno = spinner_0201_carno.getSelectedItem().toString().toLowerCase();
                        if ( carno.equals(spinner_0201_carno2.getSelectedItem().toString().toLowerCase())) {
                            throw new Exception("변경하려는 차량번호가 기존과 같습니다.");
                        }

                        PDX_List item= _changeCarList.get(0);
                        // A single row that already has a 임계차량번호 gets the "already changed"
                        // message; with several rows the loop rejects the batch if any has one.
                        if (_changeCarList.size() == 1 && !item.get임계차량번호().isEmpty()) {
                            throw new Exception("이미 변경되었습니다.\n\n'취소' 후 재진행하시기 바랍니다.");
                        }
                        for (PDX_List itm1 : _changeCarList) {
                            if  (!itm1.get임계차량번호().isEmpty()) {
                                throw new Exception("인계차량 정보가 있는 항목을 제외하고 재진행 하시기 바랍니다.");
                            }
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aa04_01_wbj_storeagewhwaypoint2.this);
                        dialog.setTitle("운반자 차량변경");
                        // The prompt lists the row count and the before and after vehicles, e.g.
                        // two rows give "2 건" followed by both vehicle numbers.
                        String s = "현재 선택된 항목의 운반자 차량을 변경 하시겠습니까?\n\n인계번호 수량 :" +String.format("%d 건",_changeCarList.size()) +  "\n변경전:" +carno + " ▶ 변경후:" + spinner_0201_carno2.getSelectedItem().toString();
                        dialog.setMessage( s);
                        // Confirming starts the change task with "ATA2", the lowercased source and
                        // the second spinner's vehicle; the target is read again at confirm time.
                        dialog.setPositiveButton("차량 변경", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //---[차량변경처리]
                                new tran_vehc_change_Task().execute(new String[]{"ATA2",carno,spinner_0201_carno2.getSelectedItem().toString()});
                            }
                        });
                        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override  public void onClick(DialogInterface dialog, int which) { }
                        });
                        dialog.show();
                    }
                    catch (Exception e) {
                        if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                        AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                        dialog.setMessage( e.getMessage());
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = dialog.show();
                        TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                        txtMessage.setTextSize(26);
                    }
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });


    }// end of create

    /**
     * Releases the three players through env_utils.releaseWhenDone when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(mediaPlayer_butt, mediaPlayer_succ, mediaPlayer_catch);
    }

    /**
     * Opens a date picker set to today and writes the chosen date back to the label; it derives
     * today by formatting as yyyy-MM-dd and splitting on '-', and always starts at today rather
     * than at the date the label shows.
     */
    void showDate() //날짜 선택하기 기능
    {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = sdfNow.format(date); //yyyy-MM-dd
        int mYear = Integer.parseInt( formatDate.split("\\-")[0] );
        int mMonth = Integer.parseInt( formatDate.split("\\-")[1] );
        int mDay = Integer.parseInt( formatDate.split("\\-")[2] );
        Date currentTime = Calendar.getInstance().getTime();
        DatePickerDialog dp = new DatePickerDialog(
                aa04_01_wbj_storeagewhwaypoint2.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog months are zero-based, so one is added back; the result
                        // is unpadded, e.g. month index 2 and day 7 give "3월 7일" after the year.
                        String msg = Integer.toString(year) + "년 "+ Integer.toString(monthOfYear + 1) + "월 " + Integer.toString(dayOfMonth) + "일";
                        tv_0201_date1.setText(msg);
                    }
                }, mYear, mMonth-1, mDay);
        dp.setMessage("메시지");
        dp.show();
    }


    /**
     * Serves PDX_Lists directly: the count is its size, an item is its entry at the position, and
     * the id is the position itself.
     */
    public class ListViewAdapter2 extends  BaseAdapter {

        @Override
        public int getCount() {
            return PDX_Lists.size();
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override public Object getItem(int position) { return PDX_Lists.get(position) ; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context context = parent.getContext();
            View v = convertView;

            // A recycled row view is reused and a new one is inflated only when none is offered;
            // every field is set again below so reused views show no stale values.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_tag_list61, parent, false);
            }

            //id refrence
            CheckBox ch = (CheckBox)v.findViewById(R.id.checkBox);
            TextView tv_ingeyno = (TextView) v.findViewById(R.id.tv_ingeyno);
            TextView tv_backname = (TextView) v.findViewById(R.id.tv_backname);
            TextView tv_movetyn = (TextView) v.findViewById(R.id.tv_movetyn);
            TextView tv_outcmpname = (TextView) v.findViewById(R.id.tv_outcmpname);
            TextView tv_movecarno = (TextView) v.findViewById(R.id.tv_movecarno);
            TextView tv_move2carno = (TextView) v.findViewById(R.id.tv_move2carno);
            TextView tv_weight = (TextView) v.findViewById(R.id.tv_weight);


            PDX_List pdxitem = PDX_Lists.get(position);
            // Reads the 선택 field directly, so a row's box follows taps and the select-all box
            // after each notifyDataSetChanged.
            ch.setChecked(pdxitem.선택) ;
            tv_ingeyno.setText(pdxitem.get인계번호());
            // Shows 폐기물명 followed by the first character of 성상 in parentheses; an empty 성상 makes
            // substring throw StringIndexOutOfBoundsException.
            tv_backname.setText(pdxitem.get폐기물명() + "(" + pdxitem.get성상().substring(0,1) + ")");
            // Only "1" is shown as 경유; any other non-null value is shown as 미경유.
            tv_movetyn.setText(pdxitem.get보관장소경유여부().equals("1") ? "경유" : "미경유");
            tv_outcmpname.setText(pdxitem.get배출업체명());
            tv_movecarno.setText(pdxitem.get운반차량번호());
            tv_weight.setText(pdxitem.get인수중량());

            tv_move2carno.setText(pdxitem.get임계차량번호());

            return v;
        }

    }

    //----------------------------------------------------------
    // 경유차량 조회
    //-----------------------------------------------------------------
    private class pbx_charge_sel_Task extends AsyncTask<String, String, Void> {

        /**
         * Searches handover rows for the chosen date and source vehicle; the progress dialog is
         * built with the activity context when the task object is created.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa04_01_wbj_storeagewhwaypoint2.this.context);
        private int ercode = 0;
        private String ermessage ="";
        private String datest = "";
        private String fromVehcNums = "";
        // The rows found, moved into PDX_Lists on the UI thread in onPostExecute.
        private final ArrayList<PDX_List> rows = new ArrayList<>();

        /**
         * Reads the date label and the first spinner on the UI thread and keeps them in fields, so
         * doInBackground never touches views.
         */
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("인계내역을 조회하고 있습니다.");
            datest = tv_0201_date1.getText().toString();
            fromVehcNums = spinner_0201_carno.getSelectedItem().toString();

            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // The logged-in number stored under "LOGIN_UB_NO" is sent as the transporter.
                String tran_entn = preferences.getString("LOGIN_UB_NO", "") ;
                // Turns the label into yyyyMMdd: splitting on 년 gives the year and " M월 D일",
                // splitting that on 월 gives month and day, spaces and 일 are removed, and each part
                // is left-padded, e.g. month "3" becomes "03".
                String[] dt = datest.split("\\년");
                String yy = dt[0].replace(" ","");
                String mm = dt[1].split("\\월")[0].replace(" ","");
                String dd = dt[1].split("\\월")[1].replace("일","").replace(" ","");
                String ddd = env_utils.padLeft(yy, 4,'0') + env_utils.padLeft(mm, 2,'0')+ env_utils.padLeft(dd, 2,'0');
                final JSONObject param = new JSONObject();
                param.put("companyNo", aa01_Main.DEV_COMPANY);
                param.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                param.put("biconTag", "");
                param.put("emisEntn", ""); // emisEntn : 배출자, tranEntn : 운반자, disposalEntn : 처리자
                param.put("tranEntn", tran_entn);
                param.put("recvDate", ddd);
                param.put("fromVehcNums", fromVehcNums);

                // One POST to /pbx/transit/tag; a null response is turned into a communication
                // error message.
                ApiResult resp = env_utils.callRestApiByPost("/pbx/transit/tag", param);
                if (resp == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");

                // A missing or empty items string and an empty parsed list both lead to the same
                // "no results" message.
                String sjson = resp.getItems();
                if (sjson == null || sjson.isEmpty()) throw new Exception("조회정보가 없습니다.");

                Type listType = new TypeToken<List<Map<String,String>>>() {}.getType();
                // Gson parses the items string as a JSON array of objects whose values are read as
                // strings.
                List<Map<String,String>> list = new Gson().fromJson(sjson, listType);
                if (list.isEmpty() ) throw new Exception("조회정보가 없습니다.");

                // The rows replace PDX_Lists only after the empty checks above pass, so a failed
                // or empty search leaves the previous rows on screen. The swap happens in
                // onPostExecute, on the UI thread that the list view reads from.
                for (Map<String,String> entry : list) {
                    // Server keys are passed in constructor order: manfNums, dpstYsno,
                    // recvVehcNums, giveVehcNums, emisName, wsteName, gntp, recvQunt; a missing
                    // key leaves that field null.
                    PDX_List pdx = new PDX_List(
                            entry.get("manfNums"),
                            entry.get("dpstYsno"),
                            entry.get("recvVehcNums"),
                            entry.get("giveVehcNums"),
                            entry.get("emisName"),
                            entry.get("wsteName"),
                            entry.get("gntp"),
                            entry.get("recvQunt")
                    );
                    rows.add(pdx);
                }
            }
            catch (Exception e) {
                // Any failure, including a parse error, sets ercode 1 and keeps the message for
                // onPostExecute on the UI thread.
                ercode = 1;
                ermessage = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // UI 쓰레드
            if ( ercode == 0) {
                // On success the old rows are replaced and the list redrawn; on failure PDX_Lists
                // is left unchanged.
                PDX_Lists.clear();
                PDX_Lists.addAll(rows);
                adapter.notifyDataSetChanged();
                if (!mediaPlayer_succ.isPlaying())  mediaPlayer_succ.start();
            }
            else {
                if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                AlertDialog.Builder alert = new AlertDialog.Builder(aa04_01_wbj_storeagewhwaypoint2.this.context);
                alert.setCancelable(false);
                alert.setTitle("시스템메세지");
                alert.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                alert.setMessage(ermessage);
                alert.show();
            }
            // The progress dialog is dismissed on both the success and the error path.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }//---------------- pbx_charge_sel_Task end -----------------------------------------------------------


    // -----------------------------------------------------------------------------
    // 차량번호 일괄변경취소 (운반자 초기화)
    // 예) tran_vehc_change_cancle_Task().execute(new String[]{itm.인계번호,itm.운반차량번호,spinner_0201_carno2.getSelectedItem().toString()});
    // -----------------------------------------------------------------------------
    private class tran_vehc_change_cancle_Task extends AsyncTask<String, String, Void> {
        /**
         * Cancels vehicle changes row by row for _cancelList, then reruns the search when every
         * request succeeded.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa04_01_wbj_storeagewhwaypoint2.this.context);
        private int ercode = 0;
        private String ermessage ="";

        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("운반자 차량을 변경하고 있습니다.");
            asyncDialog.show();
            super.onPreExecute();
        }

        /**
         * Progress messages come as ("max", n) to set the maximum or ("progress", i, text) to set
         * the position and message text.
         */
        protected void onProgressUpdate(String... s) {
            if (s[0].equals("progress")) {
                asyncDialog.setProgress(Integer.parseInt(s[1]));
                asyncDialog.setMessage(s[2]);
            }
            else  if (s[0].equals("max")) {
                asyncDialog.setMax(Integer.parseInt(s[1]));
            }
        }
        @Override
        protected Void doInBackground(String... strings) {

            try {
                final String mangfnum = strings[0];
                final String fromVehcNums = strings[1];
                final String toVehcNums = strings[2];

                String tran_entn = preferences.getString("LOGIN_UB_NO", "") ;
                // The maximum is the number of rows to cancel.
                publishProgress("max", Integer.toString(_cancelList.size()));
                //개별전송
                int i = 1;
                // One PUT to /tran/vehicle per row with cancelYn "Y", the row's 운반차량번호 as source
                // and its 임계차량번호 as target; the first null response or non-"SUC" result stops the
                // loop, so rows before it stay cancelled and later rows are not sent.
                for( PDX_List itm : _cancelList ) {
                    final JSONObject param = new JSONObject();
                    param.put("companyNo", aa01_Main.DEV_COMPANY);
                    param.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                    param.put("biconTag", "");
                    param.put("emisEntn", "");
                    param.put("tranEntn", tran_entn);
                    param.put("manfNums", itm.get인계번호());
                    param.put("recvDt", "");
                    param.put("fromVehcNums", itm.get운반차량번호());
                    param.put("toVehcNums",itm.get임계차량번호());
                    param.put("cancelYn","Y");
                    ApiResult resp = env_utils.callRestApiByPut("/tran/vehicle", param);
                    if (resp == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                    if (!resp.getResult().equals("SUC")) throw new Exception(resp.getMessage().trim());

                    // The position counts from 1 and the message shows the 인계번호 and the server's
                    // result; a 100 ms pause follows each request.
                    publishProgress("progress", Integer.toString(i),"전송하고 있습니다.\n>>" +  itm.get인계번호() + "\n[" + resp.getResult() + "]" + resp.getMessage());
                    Thread.sleep(100);
                    i++;
                }//endfor
            }
            catch (Exception e) {
                ercode = 1;
                ermessage = e.getMessage();
            }
            return null;
        }
        protected void onPostExecute(Void result) {
            // UI 쓰레드
            if ( ercode == 0) {
                // Success reruns the search so the list shows the updated rows.
                new pbx_charge_sel_Task().execute(new String[]{});
                if (!mediaPlayer_succ.isPlaying())  mediaPlayer_succ.start();
            }
            else {
                if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                // The error dialog prefixes the kept message with an error heading.
                dialog.setMessage("[에 러]\n\n" + ermessage );
                dialog.setCancelable(false);
                dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = dialog.show();
                TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                txtMessage.setTextSize(26);
            }
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }//---------------- tran_vehc_change_cancle_Task end -----------------------------------------------------------

    // -----------------------------------------------------------------------------
    // 차량번호 일괄변경 (운반자)
    // 예) tran_vehc_change_Task().execute(new String[]{"ATA2",carno,spinner_0201_carno2.getSelectedItem().toString()});
    // -----------------------------------------------------------------------------
    private class tran_vehc_change_Task extends AsyncTask<String, String, Void> {
        /**
         * Changes the vehicle row by row for _changeCarList, then reruns the search when every
         * request succeeded.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa04_01_wbj_storeagewhwaypoint2.this.context);
        private int ercode = 0;
        private String ermessage ="";

        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("운반자 차량을 변경하고 있습니다.");
            asyncDialog.show();
            super.onPreExecute();
        }

        /**
         * Uses the same ("max", n) and ("progress", i, text) message protocol as the cancel task.
         */
        protected void onProgressUpdate(String... s) {
            if (s[0].equals("progress")) {
                asyncDialog.setProgress(Integer.parseInt(s[1]));
                asyncDialog.setMessage(s[2]);
            }
            else  if (s[0].equals("max")) {
                asyncDialog.setMax(Integer.parseInt(s[1]));
            }
        }
        @Override
        protected Void doInBackground(String... strings) {

            try {
                final String mangfnum = strings[0];
                final String fromVehcNums = strings[1];
                final String toVehcNums = strings[2];

                String tran_entn = preferences.getString("LOGIN_UB_NO", "") ;
                // The maximum is the number of rows to change.
                publishProgress("max", Integer.toString(_changeCarList.size()));
                //개별전송
                int i = 1;
                // One PUT to /tran/vehicle per row with cancelYn "N", the row's 운반차량번호 as source
                // and toVehcNums as target; the first null response or non-"SUC" result stops the
                // loop, leaving earlier rows changed and later rows unsent.
                for( PDX_List itm : _changeCarList ) {
                    final JSONObject param = new JSONObject();
                    param.put("companyNo", aa01_Main.DEV_COMPANY);
                    param.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                    param.put("biconTag", "");
                    param.put("emisEntn", "");
                    param.put("tranEntn", tran_entn);
                    param.put("manfNums", itm.get인계번호());
                    param.put("recvDt", "");
                    param.put("fromVehcNums", itm.get운반차량번호());
                    param.put("toVehcNums",toVehcNums);
                    param.put("cancelYn","N");
                    ApiResult resp = env_utils.callRestApiByPut("/tran/vehicle", param);
                    if (resp == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                    if (!resp.getResult().equals("SUC")) throw new Exception(resp.getMessage().trim());

                    publishProgress("progress", Integer.toString(i),"전송하고 있습니다.\n>>" +  itm.get인계번호() + "\n[" + resp.getResult() + "]" + resp.getMessage());
                    Thread.sleep(100);
                    i++;
                }//endfor
            }
            catch (Exception e) {
                ercode = 1;
                ermessage = e.getMessage();
            }
            return null;
        }
        protected void onPostExecute(Void result) {
            // UI 쓰레드
            if ( ercode == 0) {
                // Success reruns the search so the changed rows show their new 임계차량번호.
                new pbx_charge_sel_Task().execute(new String[]{});
                if (!mediaPlayer_succ.isPlaying())  mediaPlayer_succ.start();
            }
            else {
                if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                dialog.setMessage( ermessage);
                dialog.setCancelable(false);
                dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = dialog.show();
                TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                txtMessage.setTextSize(26);
            }
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }//---------------- tran_vehc_change_Task end -----------------------------------------------------------


    //-----------------------------------------------------------------
    // 임계지전송
    //-----------------------------------------------------------------
    private class pbx_charge_Task extends AsyncTask<String, String, Void> {

        /**
         * Sends each row of 입고전송리스트 to /pbx/transit; unlike the vehicle tasks, a failed row is
         * recorded and the loop goes on to the next one.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa04_01_wbj_storeagewhwaypoint2.this.context);
        private int ercode = 0;
        private String ermessage ="";
        private String recvDt = "";
        private String fromVehcNums = "";
        private String toVehcNums = "";

        /**
         * Each failed row adds "인계번호:message\n"; the result dialog lists these, and the text
         * before the first ':' is used to find the row again.
         */
        ArrayList<String> ErrorList = new ArrayList<String>();

        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            // The horizontal style makes the setMax and setProgress values visible as a bar.
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("선택한 항목을 입고전송하고 있습니다.");
            // The date label and both spinners are captured here on the UI thread; every row in
            // this run uses the same three values.
            recvDt = tv_0201_date1.getText().toString();  //보관장소 경유 조회시작일자
            fromVehcNums = spinner_0201_carno.getSelectedItem().toString(); //경유차량번호 출발지/변경전 차량번호
            toVehcNums = spinner_0201_carno2.getSelectedItem().toString(); //임간지 변경 차량번호(인계차량번호)


            asyncDialog.show();
            super.onPreExecute();
        }

        protected void onProgressUpdate(String... s) {
            if (s[0].equals("progress")) {
                asyncDialog.setProgress(Integer.parseInt(s[1]));
                asyncDialog.setMessage(s[2]);
            }
            else  if (s[0].equals("max")) {
                asyncDialog.setMax(Integer.parseInt(s[1]));
            }
        }


        @Override
        protected Void doInBackground(String... strings) {
            String reschk = null;
            String resmsg = null;

            try {
                //인계정보가 출발지 차량번호 ( 운반차량번호)  == 차량정보 (fromVehcNums)
                //변경대상 차량번호(giveVehcNums)     ==  차량대상변경(toVehcNums)

                String tran_entn = preferences.getString("LOGIN_UB_NO", "") ;
                // The maximum counts all rows, including ones later skipped as already handled.
                publishProgress("max", Integer.toString(입고전송리스트.size()));
                // Both result lists are reused and cleared so the counts cover only this run.
                if (_newItem == null) _newItem = new ArrayList<>();
                else _newItem.clear();

                if (_alreadySent == null) _alreadySent = new ArrayList<>();
                else _alreadySent.clear();


                //개별전송
                int i = 1;
                for( PDX_List itm : 입고전송리스트 ) {
                    // 이미 경유처리된 항목은 전송하지 않음
                    if  (itm.get보관장소경유여부().equals("1")) {
                        Log.e("TEST",String.format("%s already handled",itm.get인계번호()));
                        _alreadySent.add(itm);
                        continue;
                    }
                    // Rows are added before sending, so the "new" count includes rows whose
                    // request then fails.
                    _newItem.add(itm);

                    String tag = itm.get인계번호();
                    try{
                        final JSONObject param = new JSONObject();
                        param.put("companyNo", aa01_Main.DEV_COMPANY);
                        param.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                        param.put("biconTag", "keco01099999999");
                        param.put("emisEntn", "200022584");
                        param.put("tranEntn", tran_entn);
                        param.put("manfNums", tag);
                        // Splits the label on the 년, 월 and 일 markers and pads it to yyyyMMdd, as the search does.
                        String[] dt = recvDt.replace(" ","").split("[년월일]");
                        param.put("recvDt", env_utils.padLeft(dt[0], 4,'0') + env_utils.padLeft(dt[1], 2,'0') + env_utils.padLeft(dt[2], 2,'0'));
                        param.put("fromVehcNums", fromVehcNums);   //출발지차량번호(condition)
                        param.put("toVehcNums", toVehcNums);       //변경후 인계차량번호
                        // A null response throws into the inner catch and a non-"SUC" result is
                        // recorded; either way only that row is marked failed.
                        ApiResult resp = env_utils.callRestApiByPost("/pbx/transit", param);
                        if (resp == null) throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                        reschk = resp.getResult();
                        resmsg = resp.getMessage();
                        if (!resp.getResult().equals("SUC"))  ErrorList.add(itm.get인계번호() + ":" + resp.getMessage() + "\n");

                    }
                    catch(Exception e){
                        ErrorList.add(itm.get인계번호() + ":" + e.getMessage() + "\n");
                    }

                    // Progress advances once per row actually attempted and shows its 인계번호 with
                    // the latest result and message.
                    publishProgress("progress", Integer.toString(i),"전송하고 있습니다.\n>>" + tag + "\n["+ reschk + "]" + resmsg);
                    Thread.sleep(100);
                    i++;
                }//endfor
            }
            catch (Exception e) {
                // Only a failure outside the per-row try, such as an interrupted sleep, ends the
                // whole run with ercode 1.
                ercode = 1;
                ermessage = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // UI 쓰레드
            if ( ercode == 0) {
                // With no failed rows the dialog shows the new and already-handled counts;
                // pressing OK clears 입고전송리스트 and reruns the search.
                if (ErrorList.size() == 0 ) {
                    if (!mediaPlayer_succ.isPlaying())  mediaPlayer_succ.start();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(aa04_01_wbj_storeagewhwaypoint2.this.context, R.style.MyAlertDialogStyle);
                    int n =_newItem.size();
                    int m =_alreadySent.size();
                    dialog.setMessage(String.format("%s\n%s",String.format("신규 경유처리: %d 건", n), String.format("이미 경유상태: %d 건",m)));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            입고전송리스트.clear();
                            new pbx_charge_sel_Task().execute(new String[]{});
                        }
                    });
                    AlertDialog alert = dialog.show();
                    TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                    txtMessage.setTextSize(26);
                }
                else {
                    if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                    AlertDialog.Builder dialog = new AlertDialog.Builder( context, R.style.MyAlertDialogStyle);
                    // With failures the dialog shows ErrorList's text; no search is rerun on this
                    // path.
                    dialog.setMessage("전송완료.\n실패된 목록은 삭제안됨\n" +ErrorList.toString());
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //실패한 항목을 전송리스트에서 제거
                            for (String str : ErrorList) {
                                // Takes the 인계번호 before the first ':' and removes the first row in
                                // 입고전송리스트 whose trimmed 인계번호 matches it.
                                String tag = str.split("\\:")[0];
                                for( int i = 0; i < 입고전송리스트.size() ; i++) {
                                    if (입고전송리스트.get(i).get인계번호().trim().equals(tag.trim()) ){
                                        입고전송리스트.remove(입고전송리스트.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    AlertDialog alert = dialog.show();
                    TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                    txtMessage.setTextSize(26);

                }
            }
            else {
                // A run-ending failure shows only the kept message.
                if (!mediaPlayer_catch.isPlaying())  mediaPlayer_catch.start();
                AlertDialog.Builder dialog = new AlertDialog.Builder(aa04_01_wbj_storeagewhwaypoint2.this.context, R.style.MyAlertDialogStyle);
                dialog.setMessage(ermessage);
                dialog.setCancelable(false);
                dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = dialog.show();
                TextView txtMessage = (TextView)alert.findViewById(android.R.id.message);
                txtMessage.setTextSize(26);
            }
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }//---------------- pbx_charge_Task end -----------------------------------------------------------


    /**
     * One handover row; the eight text fields are set once by the constructor and only 선택 changes
     * afterwards, through taps, the select-all box or set선택.
     */
    public static class PDX_List {
        private String 인계번호;
        private String 보관장소경유여부;
        private String 운반차량번호;
        private String 임계차량번호;
        private String 배출업체명;
        private String 폐기물명;
        private String 성상;
        private String 인수중량;
        /**
         * Each row starts unticked, including copies made by the send and cancel buttons.
         */
        private Boolean 선택 = false;
        /**
         * Parameter order matches the search's key order, so the server's recvVehcNums becomes
         * 운반차량번호 and giveVehcNums becomes 임계차량번호.
         */
        public PDX_List(String mangfnum, String dpstYsno, String fromVecno, String giveVehcNums, String emisName, String wsteName, String gntp, String recvQunt) {
            this.인계번호 = mangfnum;
            this.보관장소경유여부 = dpstYsno;
            this.운반차량번호 = fromVecno;
            this.임계차량번호 = giveVehcNums;
            this.배출업체명 =emisName;
            this.폐기물명 = wsteName;
            this.성상 = gntp;
            this.인수중량 = recvQunt;

        }
       public String get인계번호() { return this.인계번호; }
      public String get보관장소경유여부() {   return this.보관장소경유여부; }
      public String get운반차량번호() {   return this.운반차량번호; }
      public String get임계차량번호() {   return this.임계차량번호; }
      public String get배출업체명() {   return this.배출업체명; }
      public String get폐기물명() {   return this.폐기물명; }
      public String get성상() {   return this.성상; }
      public String get인수중량() {   return this.인수중량; }
      /**
       * The getter returns the boxed flag, which the button handlers use directly in if tests.
       */
      public Boolean get선택() {   return this.선택; }
      public void set선택(Boolean selected) { this.선택 = selected; }
    }
}
