/*
 * Lets the user pick and save reader settings: two RFID power levels chosen from a fixed list and
 * a three-level sensitivity option, stored as integers in the default SharedPreferences. onCreate
 * restores the saved choices into the spinners and radio buttons and shows the Bluetooth device
 * MAC and name read from the separate BLOOT_CONNECT_INFO preferences. The search button opens
 * SearchReaderActivity with request code 109, and onActivityResult rereads those two values when
 * that screen returns. The save button, guarded against taps within one second, writes all three
 * values and shows a confirmation dialog.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class aa10_00_setting extends AppCompatActivity {

    Context context;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Long mLastClickTime = 0L;

    Button btn_deviceserch;

    TextView tv_serial;
    RadioButton rdo_hard, rdo_row, rdo_middle;
    Spinner spinner_rfid1, spinner_rfid2;

    TextView tv_gun_device_mac, tv_gun_device_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa10_00_setting);
        // Keeps the display on for as long as this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        context = this;
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is created here and reused by every save.
        editor  = preferences.edit(); // 수정할때 필요합니다.



        // The spinners store positions, not these strings, so reordering or inserting entries
        // changes what saved values mean.
        String[] items = {"100", "120", "140", "160", "180", "200", "220", "240" ,"260", "270"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, items);
        spinner_rfid1 = (Spinner) findViewById(R.id.spinner_rfid1);
        spinner_rfid1.setAdapter(adapter);
        // Default position 9 selects the last entry, "270"; the second spinner below defaults to
        // position 0, "100". Both share one adapter.
        spinner_rfid1.setSelection(preferences.getInt("RFIDPOWER_1", 9));

        spinner_rfid2 = (Spinner) findViewById(R.id.spinner_rfid2);
        spinner_rfid2.setAdapter(adapter);
        spinner_rfid2.setSelection(preferences.getInt("RFIDPOWER_2", 0));
        // 시리얼번호
        ((TextView)findViewById(R.id.tv_serial)).setText(aa01_Main.Curent_TELEPHONY_SERVICE);

        // 감도 측정
       rdo_hard = (RadioButton)findViewById(R.id.rdo_hard);
       rdo_middle = (RadioButton)findViewById(R.id.rdo_middle);
       rdo_row = (RadioButton)findViewById(R.id.rdo_row);

        // 0 checks rdo_row, 1 rdo_middle, 2 rdo_hard; any other stored value leaves all three
        // unchecked.
        switch (preferences.getInt("BICONLEVEL_OP", 0)){
            case 0 :
                rdo_row.setChecked(true);
                break;
            case 1 :
                rdo_middle.setChecked(true);
                break;
            case 2 :
                rdo_hard.setChecked(true);
                break;
        }

        tv_gun_device_mac = (TextView)findViewById(R.id.tv_gun_device_mac);
        tv_gun_device_name = (TextView)findViewById(R.id.tv_gun_device_name);

        // A separate private preferences file from the default one used for the other settings.
        SharedPreferences btConnectPref = getSharedPreferences("BLOOT_CONNECT_INFO" ,Context.MODE_PRIVATE);
        // Both values default to the empty string when nothing has been saved, leaving the labels
        // blank.
        String scan_mac = btConnectPref.getString("connect_bt_macaddr" ,"");
        String device_name = btConnectPref.getString("connect_bt_name" ,"");

        tv_gun_device_mac.setText(scan_mac);
        tv_gun_device_name.setText(device_name);
        // 디바이스 검색창으로 이동
        btn_deviceserch = (Button)findViewById(R.id.btn_deviceserch);
        btn_deviceserch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent bluetooth = new Intent(getApplicationContext(), SearchReaderActivity.class);
                // 109 is the code that onActivityResult checks to refresh the device labels.
                startActivityForResult(bluetooth, 109);


            }
        });


        Button btn_save = (Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복방지  1초 이내 중복클릭 방지
                if ((SystemClock.elapsedRealtime() - mLastClickTime) > 1000) {
                    try {

                        // Stays 0, the rdo_row level, unless the hard or middle button is checked,
                        // so it matches the mapping used in onCreate.
                        int BICONLEVEL = 0;

                        if(rdo_hard.isChecked())
                            BICONLEVEL = 2;
                        else if(rdo_middle.isChecked())
                            BICONLEVEL = 1;

                        editor.putInt("BICONLEVEL_OP", BICONLEVEL);
                        // Saves list positions, the same form read back by setSelection in
                        // onCreate.
                        editor.putInt("RFIDPOWER_1", spinner_rfid1.getSelectedItemPosition());
                        editor.putInt("RFIDPOWER_2", spinner_rfid2.getSelectedItemPosition());
                        // apply writes asynchronously, so the confirmation dialog appears without
                        // waiting for disk.
                        editor.apply();

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setIcon(R.drawable.img_white_51);
                        alertDialog.setTitle("적용완료");
                        alertDialog.setMessage("정상적으로 적용되었습니다.");
                        alertDialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } catch (Exception e) {

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setIcon(R.drawable.img_white_51);
                        alertDialog.setTitle("적용 오류");
                        alertDialog.setMessage(e.getMessage());
                        alertDialog.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                }
                // Recorded on every tap, including ignored ones, so each tap restarts the
                // one-second window.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the labels are refreshed even when the search screen is
        // closed without a result.
        if (requestCode == 109) {
            // 디바이스 블루투스 정보 다시 가져오기
            SharedPreferences btConnectPref = getSharedPreferences("BLOOT_CONNECT_INFO" ,Context.MODE_PRIVATE);
            String scan_mac = btConnectPref.getString("connect_bt_macaddr" ,"");
            String device_name = btConnectPref.getString("connect_bt_name" ,"");


            tv_gun_device_mac.setText(scan_mac);
            tv_gun_device_name.setText(device_name);


        }
    }
}
