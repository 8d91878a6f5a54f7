/*
 * Lets the user keep one RFID gun connected over Bluetooth while moving between the recycler
 * screens. The connect switch is the single entry point: its listener runs performSwitchClicked,
 * which loads the saved gun when none is held, registers this screen as listener, and then
 * connects or disconnects. Reader callbacks then drive the switch, the wait dialog and
 * mIsConnected, and set the gun's modes once it is connected. setSwitchChanged changes the switch
 * with the listener detached, so updates from callbacks never loop back into a connect.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.welneza.EnvironmentCorp.enviroment.util.PreferenceUtil;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

/**
 * The recyclers' home after login: receiving (aa21_01_jhy_execinsu1), shipping (aa22_01_jhy_exec1)
 * and the waste lookup (aa05_01_wbj_pegimulserch), which reads with the gun. The gun is connected
 * as on RFIDControlActivity: the switch connects the gun saved by SearchReaderActivity, or opens
 * that screen when none is saved; tv_newgun picks another gun.
 */
public class RFIDControlActivity2 extends AppCompatActivity implements IATEAReaderEventListener {
    private static final String TAG = RFIDControlActivity2.class.getSimpleName();
    /**
     * Request code of the search screen, matched in onActivityResult.
     */
    private static final int REQUEST_SEARCH_RFIDREADER = 0x1002;
    Context context;
    private PreferenceUtil mPrefUtil;
    private ATEAReader mReader;
    private Switch mSwitchConnState;
    private ProgressDialog _waitDialog;
    /**
     * Set only by onReaderStateChanged. It is true between Connected and the next Connecting or
     * Disconnected.
     */
    private boolean mIsConnected = false;
    /**
     * Lets onResume connect automatically only once, not every time the screen comes back.
     */
    private boolean mFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        mPrefUtil = new PreferenceUtil(getApplicationContext());
        // May be null when no gun is saved yet; performSwitchClicked tries again later.
        mReader = getRfidReader();
        mSwitchConnState = (Switch) findViewById(R.id.switch_read_connect);

        findViewById(R.id.tv_newgun).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a connected gun is disconnected. onReaderStateChanged unchecks the switch
                // when its Disconnected state arrives.
                if (mReader != null && mIsConnected) {
                    mReader.disconnect();
                }
                popupSearchActivity();
            }
        });

        openOnClick(R.id.btn_rec_insu, aa21_01_jhy_execinsu1.class);
        openOnClick(R.id.btn_rec_exec, aa22_01_jhy_exec1.class);
        // Each button plays a click sound and opens its screen, and the gun stays connected behind
        // it.
        openOnClick(R.id.btn_rec_pinfoserch, aa05_01_wbj_pegimulserch.class);

        //프로그램 종료
        findViewById(R.id.btn_end).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                env_utils.playOnce(context, R.raw.wav_btnclick2);

                // Asks for confirmation, and only the yes button closes this screen.
                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog02);
                dilaog.show();
                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dilaog.findViewById(R.id.noBtn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });
                dilaog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // onDestroy disconnects the gun.
                        dilaog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        ((Button) findViewById(buttonId)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                env_utils.playOnce(context, R.raw.wav_btnclick1);
                startActivity(new Intent(context, screen));
            }
        });
    }

    /**
     * The reader of the gun saved by SearchReaderActivity, or null when no gun is saved.
     */
    private ATEAReader getRfidReader() {
        // These are the keys SearchReaderActivity writes when a gun is picked.
        String devName = mPrefUtil.getStringPreference("connect_bt_name");
        String devAddr = mPrefUtil.getStringPreference("connect_bt_macaddr");
        // An empty name or address counts as no saved gun.
        if (devName == null || devName.isEmpty() || devAddr == null || devAddr.isEmpty()) {
            return null;
        }
        return ReaderManager.getReader(ConnectType.Bluetooth, devName, devAddr, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume connects a gun already saved.
        if (mFirstRun) {
            mFirstRun = false;
            // The listener is attached here, not in onCreate, so the setChecked(true) that follows
            // connects the saved gun. With no gun saved, the switch stays off until it is tapped.
            mSwitchConnState.setOnCheckedChangeListener(mOnSwitchChangedListener);
            if (mReader != null) {
                mSwitchConnState.setChecked(true);
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener mOnSwitchChangedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    performSwitchClicked();
                }
            };

    /** Checked connects the gun (and opens the search screen when none is saved); unchecked disconnects. */
    private void performSwitchClicked() {
        if (mReader == null) {
            mReader = getRfidReader();
            if (mReader == null) {
                // Unchecks the switch without re-entering this method, then opens the search
                // screen to pick a gun.
                setSwitchChanged(false);
                popupSearchActivity();
                return;
            }
        }
        // Removing first keeps this screen from being registered twice when the switch is toggled
        // again.
        mReader.removeListener(this);
        mReader.addListener(this);
        if (mSwitchConnState.isChecked()) {
            mReader.connect();
            // Not cancelable, so it stays up until the Connected or Disconnected callback
            // dismisses it.
            _waitDialog = new ProgressDialog(this);
            _waitDialog.setMessage("RFID 리더에 연결중입니다.");
            _waitDialog.setCancelable(false);
            _waitDialog.show();
        } else {
            mReader.disconnect();
        }
    }

    /** Sets the switch without connecting or disconnecting. */
    private void setSwitchChanged(boolean value) {
        // The listener is detached so that this setChecked does not call performSwitchClicked.
        mSwitchConnState.setOnCheckedChangeListener(null);
        mSwitchConnState.setChecked(value);
        mSwitchConnState.setOnCheckedChangeListener(mOnSwitchChangedListener);
    }

    private void popupSearchActivity() {
        Intent intent = new Intent(getApplicationContext(), SearchReaderActivity.class);
        // SINGLE_TOP reuses the search screen when it is already on top, instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_SEARCH_RFIDREADER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the gun and the switch as they were.
        if (requestCode == REQUEST_SEARCH_RFIDREADER && resultCode == RESULT_OK) {
            // The gun just chosen replaces the one held, then the switch connects it.
            if (mReader != null) {
                mReader.removeListener(this);
                // Cleared so that performSwitchClicked reads the newly saved gun from the
                // preferences.
                mReader = null;
            }
            // Unchecking first makes the next setChecked(true) a real change, since the listener
            // fires only on a change. Otherwise a switch left on would not connect.
            setSwitchChanged(false);
            mSwitchConnState.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReader != null) {
            mReader.removeListener(this);
            // Only a connected gun is disconnected, and the listener has already been removed at
            // this point.
            if (mReader.getState() == ConnectState.Connected) {
                mReader.disconnect();
            }
        }
    }

    /** On Connected the gun is set as RFIDControlActivity sets it: Normal mode, alert notify 7, continuous mode. */
    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState connectState, Object o) {
        Log.d(TAG, String.format("connectState: %s", connectState.toString()));
        switch (connectState) {
            case Connected:
                // Dismisses the wait dialog shown by performSwitchClicked.
                if (_waitDialog != null) _waitDialog.dismiss();
                mIsConnected = true;
                try {
                    if (reader.getOperationMode() != OperationMode.Normal) {
                        reader.setOperationMode(OperationMode.Normal);
                    }
                    reader.setAlertNotify(new NotifyMethod(7));
                    if (reader.getRfidUhf() != null) {
                        reader.getRfidUhf().setContinuousMode(true);
                    }
                } catch (ATException e) {
                    // A failed setting is only logged, and the link stays up.
                    Log.e("TEST", e.getMessage());
                }
                break;

            case Disconnected:
                // The dialog is still showing only when a connect attempt failed, so the toast
                // marks that case. A link that drops later only changes the switch.
                if (_waitDialog != null && _waitDialog.isShowing()) {
                    _waitDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "연결이 중단되었습니다.", Toast.LENGTH_SHORT).show();
                }
                mIsConnected = false;
                // Unchecks the switch without triggering another disconnect.
                setSwitchChanged(false);
                break;

            case Connecting:
                mIsConnected = false;
                break;
        }
    }

    /** Only Normal mode is accepted, as on RFIDControlActivity. */
    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object o) {
        if (mode != OperationMode.Normal) {
            Toast.makeText(context, "RFID 모드만 지원합니다.", Toast.LENGTH_SHORT).show();
            try {
                // Any other mode is switched straight back to Normal.
                reader.setOperationMode(OperationMode.Normal);
            } catch (ATException e) {
                Log.e("TEST", e.getMessage());
            }
        }
    }

    /**
     * This screen does not react to actions, battery, keys or the charger.
     */
    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode resultCode, ActionState state, Object o) {
    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int batteryState, Object o) {
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType keyType, KeyState state, Object o) {
    }

    @Override
    public void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType chargerType, UsbChargerState state, Object o) {
    }
}
