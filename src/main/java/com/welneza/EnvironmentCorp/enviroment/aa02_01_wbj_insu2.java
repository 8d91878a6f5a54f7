/*
 * Runs the carrier hand-over screen for medical waste. It drives a UHF RFID reader, turns each
 * accepted tag read into an ASCII value, and keeps a deduplicated list of those values in the
 * static AllTagLists and the shared tagListAdapter2. The user picks an emitter through beacon
 * popups, a temporary-discharger picker or substitute-input mode; each route shows its own panel
 * and sets 배출업체코드_emis_entn and TARGET_BEACON_ID. senders checks the tags, weights and location
 * and picks scr_sel from whichever panel is visible. send_waste_info_Task then posts a position
 * report followed by every tag, and stores each tag's outcome in local SQLite tables.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welneza.EnvironmentCorp.barcode.adapter.TagListAdapter2;
import com.welneza.EnvironmentCorp.barcode.view.base.ActionActivity;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives reader-level events (connection state, operation mode, keys) as well as UHF tag reads.
 * Both listeners are registered in onStart and removed in onStop, and removed again in onDestroy.
 * Tag reads therefore only reach this activity while it is started.
 */
public class aa02_01_wbj_insu2 extends ActionActivity implements IATEAReaderEventListener, IATRfidUhfEventListener {
    private static final String TAG = aa02_01_wbj_insu2.class.getSimpleName();
    private ListView lstTags;
    private boolean mIsReadStart = false;
    private ATEAReader mReader;
    private Button btn_bicon;
    /**
     * Static, so every instance shares it. Each run of initWidgets replaces it with a freshly
     * created player.
     */
    public static MediaPlayer mediaPlayer_Beacon;
    /**
     * Created three seconds after initWidgets runs and fires every three seconds. It stays null
     * until then, which is why onDestroy checks it before cancelling.
     */
    Timer Becon_Info_timer;

    /**
     * Static view references that are reassigned on every initWidgets call. onRfidUhfReadTag
     * writes the list size into txtCount, and onPostExecute resets both labels to "0".
     */
    public static TextView txtCount;
    public static TextView tag_alltotalcount;

    ImageButton btn_dcinputcancle;
    ImageButton btn_imsicancle3;
    ImageButton btn_imsicancle;
    Button btn_sendalld1;
    Button btn_tempdischarge;

    Button btn_dcinput;
    TextView tv_dcinput;
    private TextView tv_immi;
    private TextView tv_immi3;
    TextView tv_bcdate;
    TextView tv_titlep;

    ImageView img_view_lock;
    LinearLayout linearLayout41;
    LinearLayout linearLayout413;
    LinearLayout linearLayout4131;

    Context context;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    TextView txt_batt;

    TextView tv_0201_date1;
    Spinner spinner_0201_carno;
    ArrayAdapter<String> 차량번호리스트어레이어댑터;
    private ObjectAnimator animator;
    String 배출자인증번호 = "";
    /**
     * One debounce stamp is shared by the emitter, temporary-discharger and send buttons, so a tap
     * on any of them blocks all of them for one second. unsentAlertSnoozedAt holds the
     * elapsedRealtime of the last "remind in 5 minutes" tap and starts at 0.
     */
    private Long mLastClickTime = 0L, unsentAlertSnoozedAt = 0L;
    /**
     * Set from the DCINPUT launch extra at the end of initWidgets. When true, the substitute-input
     * layout survives an upload, and the result dialog's button finishes the activity.
     */
    Boolean isDCINPUT_Mode = false;

    /**
     * Emitter code sent with every request; a blank value means no emitter is chosen, and senders
     * rejects that. Results 502, 509 and 2003 set it. It is cleared by the three cancel
     * confirmations, by entering substitute mode (801) and at the end of every upload.
     */
    private String 배출업체코드_emis_entn;
    /**
     * Beacon tag of the chosen emitter. The upload task matches it against biconalltags or
     * 대체입력데이터들 to find a battery reading. The task may also overwrite it in place with RQFIN,
     * NOBUY or NOREP when it holds one of the placeholder labels.
     */
    private String TARGET_BEACON_ID;
    /**
     * Sent as scrSel: "B" for the temporary-discharger panel, "R" for substitute input, and "A"
     * for the popup-chosen emitter or no panel at all.
     */
    private String scr_sel;
    /**
     * Filled by senders just before an upload. The task reads whatever the most recent senders
     * call stored, including when it is started from onActivityResult.
     */
    double lat_pos, lon_pos;
    String detail_addr;
    /**
     * Index of the last tapped row; it stays -1 until a row is tapped.
     */
    int LstSelectIndex = -1;
    MediaPlayer 미디어_중량을입력하세요, mediaPlayer_succ, mediaPlayer_butt, mediaPlayer_catch;

    public static TagListAdapter2 tagListAdapter2;
    /**
     * Static list of accepted tags in read order. The upload task iterates it, and clear empties
     * it. initWidgets replaces it with a new list, so a fresh instance never sees tags from an
     * earlier one.
     */
    public static ArrayList<AllTagList> AllTagLists = new ArrayList<AllTagList>();

    /**
     * Tells the base class which layout to use. It also empties the static beacon list, so beacons
     * gathered by an earlier instance are not counted or matched by this one.
     */
    public aa02_01_wbj_insu2() {
        mView = R.layout.aa02_01_wbj_insu2;
        biconalltags.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // ORs the light-status-bar flag into the existing visibility flags, so any other flags
        // already set are kept.
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener removal repeats what onStop does. The action key is handed back only while the
        // reader is connected, and a failure there is only logged, so teardown always continues to
        // the timer, the service and the players.
        if (mReader != null) {
            if (mReader.getRfidUhf() != null) {
                mReader.removeListener(this);
                mReader.getRfidUhf().removeListener(this);
                try {
                    if (mReader.getState() == ConnectState.Connected) {
                        mReader.setUseActionKey(false);
                    }
                } catch (ATException e) {
                    Log.d(TAG, "setUseActionKey failed!");
                }
            }
        }
        if (mIsReadStart) {
            mIsReadStart = false;
        }
        if (Becon_Info_timer != null) {
            Becon_Info_timer.cancel();
        }
        // Stops the beacon-scanning foreground service that initWidgets starts after its
        // three-second delay. The players are released last, after the timer can no longer touch
        // the UI.
        stopService(new Intent(this.context, ForegroundService.class));
        env_utils.releaseWhenDone(미디어_중량을입력하세요, mediaPlayer_succ, mediaPlayer_butt, mediaPlayer_catch);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If ReaderManager has no reader yet, the rest of onStart is skipped. That includes the RF
        // power setting and the unsent-data alert, until a later onStart finds a reader.
        if (mReader == null) {
            mReader = ReaderManager.getReader();
            if (mReader == null) {
                return;
            }
        }
        mReader.addListener(this);
        if (mReader.getRfidUhf() != null) {
            mReader.getRfidUhf().addListener(this);
        }
        // Continuous mode and the action key are only set while connected. An ATException here is
        // rethrown unchecked, so onStart ends with that exception.
        if (mReader.getState() == ConnectState.Connected) {
            try {
                mReader.setUseActionKey(true);
                mReader.getRfidUhf().setContinuousMode(true);
            } catch (ATException e) {
                throw new RuntimeException(e);
            }
        }
        // The warning is shown whenever the reader is not connected; onReaderStateChanged keeps it
        // in step afterwards.
        showWarningMessage(mReader.getState() != ConnectState.Connected);
        SetRFLevel();
        verifyUnsentData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mReader != null) {
            if (mReader.getRfidUhf() != null) {
                mReader.getRfidUhf().removeListener(this);
            }
            mReader.removeListener(this);
        }
    }

    /**
     * The animator is built once and reused on later calls. It fades the warning between alpha 0
     * and 1 over one second and reverses indefinitely until the hide branch cancels it and removes
     * the view.
     */
    private void showWarningMessage(boolean bVisible) {
        TextView txt = (TextView) findViewById(R.id.warningMessage);
        if (bVisible) {
            txt.setVisibility(View.VISIBLE);
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(txt, "alpha", 0f, 1f);
                animator.setDuration(1000);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            animator.start();
            Log.d(TAG, "Show WarningMessage");
        } else {
            if (animator != null) animator.cancel();
            txt.setVisibility(View.GONE);
            Log.d(TAG, "Hide WarningMessage");
        }
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "+onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Counts the rows in send_waste_info, the table where the upload task stores failed tags. If
     * any exist, it shows a non-cancellable alert offering the resend screen or a five-minute
     * snooze. COUNT without GROUP BY always yields exactly one row, so the loop runs once.
     */
    private void verifyUnsentData() {
        String 전송실패수량 = "";
        String query01 = "select COUNT(tag_uid) AS TAGCOUNT from send_waste_info;";
        Cursor cursor = aa01_Main.SQLITE_DB.rawQuery(query01, null);
        while (cursor.moveToNext()) {
            전송실패수량 = cursor.getString(cursor.getColumnIndex("TAGCOUNT"));
        }
        cursor.close();
        if (Integer.parseInt(전송실패수량) > 0) {
            // 300000 ms is five minutes of elapsedRealtime. If the alert was snoozed at 1,000,000,
            // a check at 1,200,000 gives 200,000 and stays silent, while a check at 1,400,000
            // gives 400,000 and shows the alert again.
            if (SystemClock.elapsedRealtime() - unsentAlertSnoozedAt > 300000) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                dialog.setMessage("[미전송태그]\n미전송된 태그가 존재합니다.");
                dialog.setCancelable(false);
                dialog.setPositiveButton("[보기]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent2 = new Intent(context, aa09_01_wbj_faillistsend.class);
                        startActivity(intent2);
                    }
                });
                dialog.setNegativeButton("[5분뒤알림]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unsentAlertSnoozedAt = SystemClock.elapsedRealtime();
                    }
                });
                AlertDialog alertDialog3 = dialog.show();
                TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                messageText1.setTextSize(26);
            }
        }
    }

    @Override
    protected void startAction() {
        // Repeats the check in verifyUnsentData and uses the same snooze stamp, so snoozing either
        // alert silences both for five minutes.
        String 전송실패수량 = "";
        String query01 = "select COUNT(tag_uid) AS TAGCOUNT from send_waste_info;";
        Cursor cursor = aa01_Main.SQLITE_DB.rawQuery(query01, null);
        while (cursor.moveToNext()) {
            전송실패수량 = cursor.getString(cursor.getColumnIndex("TAGCOUNT"));
        }
        cursor.close();

        if (Integer.parseInt(전송실패수량) > 0) {
            if (SystemClock.elapsedRealtime() - unsentAlertSnoozedAt > 300000) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                dialog.setMessage("[미전송태그]\n미전송된 태그가 존재합니다.");
                dialog.setCancelable(false);
                dialog.setPositiveButton("[보기]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent2 = new Intent(context, aa09_01_wbj_faillistsend.class);
                        startActivity(intent2);
                    }
                });
                dialog.setNegativeButton("[5분뒤알림]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unsentAlertSnoozedAt = SystemClock.elapsedRealtime();
                    }
                });

                AlertDialog alertDialog3 = dialog.show();
                TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                messageText1.setTextSize(26);
            }
        }

        try {
            int nPo = preferences.getInt("RFIDPOWER_1", 0);
            int[] limParsePowers = new int[]{100, 120, 140, 160, 180, 200, 220, 240, 260, 280, 300};
            int vMax = limParsePowers[nPo];
        } catch (Exception e) {
            String mess = e.getMessage();
        }
    }

    /**
     * Maps the stored RFIDPOWER_1 index to a value in the table. Index 9, the default, gives 270,
     * and index 3 gives 160. Power is only sent while connected. Any exception, such as an index
     * outside 0–9 or a reader error, is caught, and the reader keeps its current power.
     */
    private void SetRFLevel() {
        try {
            int nPo = preferences.getInt("RFIDPOWER_1", 9); //기본값은 최고감도
            int[] limParsePowers = new int[]{100, 120, 140, 160, 180, 200, 220, 240, 260, 270};
            int vMax = limParsePowers[nPo];
            if (mReader.getState() == ConnectState.Connected) {
                mReader.getRfidUhf().setPower(vMax);
                Log.e("TEST", String.format("RFLevel: %d", vMax));
            }
        } catch (Exception e) {
            String mess = e.getMessage();
        }
    }

    @Override
    protected void initWidgets() {
        // Keep-screen-on is added before the base class sets up its widgets. Fullscreen is cleared
        // and the default system UI visibility restored after that setup, so the status bar stays
        // visible on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.initWidgets();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        scr_sel = "A";
        // context is assigned here, and every dialog, player and intent below uses it. The upload
        // task's ProgressDialog is built from it too, so a task must not be created before this
        // line has run.
        context = this;
        AllTagLists = new ArrayList<AllTagList>();
        txt_batt = (TextView) findViewById(R.id.txt_batt);
        txt_batt.setText("Batt:" + getBatteryRemain(context) + "%");

        tv_bcdate = (TextView) findViewById(R.id.tv_bcdate);
        tv_bcdate.setText("배출일");

        lstTags = (ListView) findViewById(R.id.tag_list);
        lstTags.setClickable(true);
        // Only records the tapped position; tapping a row does not open or change anything else.
        lstTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LstSelectIndex = position;
            }
        });

        // The adapter is static and shared. onRfidUhfReadTag adds kinds to it, senders validates
        // weights through it, and onPostExecute clears it.
        tagListAdapter2 = new TagListAdapter2(this);
        lstTags.setAdapter(tagListAdapter2);

        txtCount = (TextView) findViewById(R.id.tag_count);
        tag_alltotalcount = (TextView) findViewById(R.id.tag_alltotalcount);

        tv_titlep = (TextView) findViewById(R.id.tv_titlep);
        tv_titlep.setText("운반자 인수");
        tv_titlep.setTextSize(32);

        btn_dcinput = (Button) findViewById(R.id.btn_dcinput);
        // Opens a confirmation dialog. Confirming launches the substitute-input screen with
        // RALLY=N under request 801, and only an OK result there switches this screen into
        // substitute mode.
        btn_dcinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }

                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog13);
                dilaog.show();
                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });

                View yesBtn = dilaog.findViewById(R.id.yesBtn);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent2 = new Intent(context, aa13_00_wbj_dcinput.class);
                        intent2.putExtra("RALLY", "N");
                        startActivityForResult(intent2, 801);
                        dilaog.dismiss();
                    }
                });
            }
        });


        img_view_lock = (ImageView) findViewById(R.id.img_view_lock);
        img_view_lock.setVisibility(View.GONE);
        // The lock icon is shown when a car number was stored earlier. Confirming the dialog
        // re-enables the spinner. The stored CARNO value stays the same until the user picks a new
        // item.
        img_view_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }
                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog04);
                dilaog.show();

                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });

                View yesBtn = dilaog.findViewById(R.id.yesBtn);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_view_lock.setVisibility(View.GONE);
                        spinner_0201_carno.setEnabled(true);
                        spinner_0201_carno.setBackgroundColor(Color.parseColor("#ffffff"));
                        dilaog.dismiss();
                    }
                });

            }
        });


        // The three emitter panels all start hidden. The result handlers show at most one of them
        // at a time, and senders decides the upload mode from which one is visible.
        linearLayout41 = (LinearLayout) findViewById(R.id.linearLayout41);
        linearLayout41.setVisibility(View.GONE);
        linearLayout413 = (LinearLayout) findViewById(R.id.linearLayout413);
        linearLayout413.setVisibility(View.GONE);
        linearLayout4131 = (LinearLayout) findViewById(R.id.linearLayout4131);
        linearLayout4131.setVisibility(View.GONE);

        tv_bcdate.setText("배출일");
        tv_bcdate.setTextSize(20);

        tv_dcinput = (TextView) findViewById(R.id.tv_dcinput);
        tv_immi = (TextView) findViewById(R.id.tv_immi);
        tv_immi3 = (TextView) findViewById(R.id.tv_immi3);

        // The car-number restore below reads these, so they must exist before that block runs.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // The button handlers call isPlaying and start on these players, so they must be created
        // before any click can arrive. onDestroy hands all four to env_utils.releaseWhenDone.
        미디어_중량을입력하세요 = MediaPlayer.create(context, R.raw._01);
        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        btn_bicon = (Button) findViewById(R.id.btn_bicon);
        // Opens the beacon popup under request 501. onActivityResult has no branch for 501, so
        // only the popup itself acts.
        btn_bicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(context, aa02_01_wbj_insu2_bicon_popup.class);
                startActivityForResult(intent2, 501);
            }
        });

        btn_dcinputcancle = (ImageButton) findViewById(R.id.btn_dcinputcancle);
        // Confirming leaves substitute mode. It clears the emitter, hides the substitute panel and
        // restores the normal labels, the date caption and the substitute-input button. In
        // substitute mode the temporary-discharger button was hidden, and this makes it visible
        // again.
        btn_dcinputcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }

                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog08);
                dilaog.show();

                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });

                View yesBtn = dilaog.findViewById(R.id.yesBtn);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mediaPlayer_succ.isPlaying()) {
                            mediaPlayer_succ.start();
                        }
                        배출업체코드_emis_entn = "";
                        linearLayout4131.setVisibility(View.GONE);
                        tv_bcdate.setText("배출일");
                        tv_bcdate.setTextSize(20);

                        btn_tempdischarge.setVisibility(View.VISIBLE);

                        btn_dcinput.setBackgroundColor(Color.parseColor("#778899"));
                        btn_dcinput.setEnabled(true);
                        btn_dcinput.setText("대체입력 전환");

                        tv_titlep.setText("운반자 인수");
                        tv_titlep.setTextSize(32);

                        dilaog.dismiss();
                    }
                });

            }
        });


        btn_imsicancle3 = (ImageButton) findViewById(R.id.btn_imsicancle3);
        // Confirming drops the emitter chosen through the popup (request 509) and hides its panel.
        // No other mode state changes.
        btn_imsicancle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }

                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog05);
                dilaog.show();

                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });

                View yesBtn = dilaog.findViewById(R.id.yesBtn);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mediaPlayer_succ.isPlaying()) {
                            mediaPlayer_succ.start();
                        }
                        배출업체코드_emis_entn = "";
                        linearLayout413.setVisibility(View.GONE);
                        dilaog.dismiss();
                    }
                });
            }
        });

        btn_imsicancle = (ImageButton) findViewById(R.id.btn_imsicancle);
        // Confirming drops the temporary discharger chosen under request 2003 and hides its panel.
        // No other mode state changes.
        btn_imsicancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }

                final Dialog dilaog = new Dialog(context);
                dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dilaog.setContentView(R.layout.z_dialog05);
                dilaog.show();

                dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dilaog.dismiss();
                    }
                });

                View yesBtn = dilaog.findViewById(R.id.yesBtn);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mediaPlayer_succ.isPlaying()) {
                            mediaPlayer_succ.start();
                        }

                        배출업체코드_emis_entn = "";
                        linearLayout41.setVisibility(View.GONE);
                        dilaog.dismiss();
                    }
                });
            }
        });


        btn_sendalld1 = (Button) findViewById(R.id.btn_sendalld1);
        // Opens the emitter popup under request 509. DCINPUT=Y is passed only while the substitute
        // panel is visible. Any exception raised while launching is shown in an error dialog
        // instead of propagating.
        btn_sendalld1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    try {
                        Intent intent2 = new Intent(context, aa02_01_wbj_insu2_bicon_popup2.class);
                        if (linearLayout4131.getVisibility() == View.VISIBLE) {
                            intent2.putExtra("DCINPUT", "Y");
                        } else {
                            intent2.putExtra("DCINPUT", "N");
                        }
                        startActivityForResult(intent2, 509);
                    } catch (Exception e) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                        dialog.setMessage("[에러]\n" + e.getMessage());
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alertDialog3 = dialog.show();
                        TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                        messageText1.setTextSize(36);
                    }
                }
                // The stamp is updated even when a tap was blocked, so steady tapping keeps
                // extending the block. With taps at 0, 800 and 1600 ms, the second is blocked (800
                // ≤ 1000) and resets the stamp. The third then also sees a gap of only 800 and is
                // blocked.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        btn_tempdischarge = (Button) findViewById(R.id.btn_tempdischarge);
        // Opens the temporary-discharger picker under request 2003; the same one-second debounce
        // stamp applies.
        btn_tempdischarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    Intent intent2 = new Intent(context, aa51_temporary_discharger_select1.class);
                    startActivityForResult(intent2, 2003);
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        Button btn_otsend3 = (Button) findViewById(R.id.btn_otsend3);
        // In substitute mode, the selectsau screen runs first, and an OK result under 802 calls
        // senders. sensing_yn is "Y" only when the entry whose beacon tag equals TARGET_BEACON_ID
        // is marked scanned. Entries carrying the three placeholder labels are skipped, so a
        // placeholder target always gives "N". In every other mode the button goes straight to
        // senders.
        btn_otsend3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linearLayout4131.getVisibility() == View.VISIBLE) {
                    String integrityYn = "N";
                    for (aa01_Main.대체입력배출자데이터 alreadyData : aa01_Main.대체입력데이터들) {
                        if (alreadyData.get비콘태그().equals("미구매")) continue;
                        if (alreadyData.get비콘태그().equals("신청완료")) continue;
                        if (alreadyData.get비콘태그().equals("대체입력제한")) continue;
                        if (alreadyData.get비콘태그().equals(TARGET_BEACON_ID)) {
                            if (alreadyData.get스캔유무()) {
                                integrityYn = "Y";
                            }
                            break;
                        }
                    }

                    Intent intent2 = new Intent(context, aa15_dcinput_selectsau.class);
                    intent2.putExtra("배출업체코드_emis_entn", 배출업체코드_emis_entn);
                    intent2.putExtra("sensing_yn", integrityYn);
                    startActivityForResult(intent2, 802);
                } else {
                    senders();
                }
            }
        });

        tv_0201_date1 = (TextView) findViewById(R.id.tv_0201_date1);
        Date currentTime = Calendar.getInstance().getTime();
        // Shows today's date in the Korean year-month-day pattern; showDate later replaces it with
        // the picked date in the same style.
        String date_text = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(currentTime);
        tv_0201_date1.setText(date_text);

        tv_0201_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }
                showDate();
            }
        });

        spinner_0201_carno = (Spinner) findViewById(R.id.spinner_0201_carno);

        // The spinner is backed directly by the shared list aa01_Main.차량번호리스트.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item1, aa01_Main.차량번호리스트);

        spinner_0201_carno.setAdapter(adapter);
        차량번호리스트어레이어댑터 = adapter;

        try {
            // A CARNO value of -1 means nothing was ever stored, so the spinner stays editable.
            // Any stored index locks the spinner behind the lock icon. Any exception in this block
            // is ignored, and the spinner keeps its default state.
            int 최종선택값 = preferences.getInt("CARNO", -1);
            if (최종선택값 == -1) {
                img_view_lock.setVisibility(View.GONE);
                spinner_0201_carno.setEnabled(true);
                spinner_0201_carno.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                img_view_lock.setVisibility(View.VISIBLE);
                spinner_0201_carno.setEnabled(false);
                spinner_0201_carno.setBackgroundColor(Color.parseColor("#D9D9DB"));
                img_view_lock.setBackgroundColor(Color.parseColor("#D9D9DB"));
            }
            // A stored index past the end of the list falls back to the first item. For example, a
            // stored 5 with 3 cars gives 6 > 3, so item 0 is selected, while a stored 2 gives 3 >
            // 3, which is false, so item 2 is kept.
            if (최종선택값 + 1 > adapter.getCount()) {
                spinner_0201_carno.setSelection(0);
            } else {
                spinner_0201_carno.setSelection(최종선택값);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }


        // Every selection is saved under CARNO. After any pick, the next launch therefore starts
        // with the spinner locked.
        spinner_0201_carno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!mediaPlayer_butt.isPlaying()) {
                    mediaPlayer_butt.start();
                }
                editor.putInt("CARNO", position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

        // Ask for Bluetooth to be turned on when it is missing or off.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request 1 has no branch in onActivityResult, so the user's answer to the Bluetooth
            // prompt is not examined here.
            startActivityForResult(enableBtIntent, 1);
        }

        // Location permission is requested only when it is not granted and the system does not ask
        // for a rationale first. When a rationale is due, no request is made here.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1234);
        }


        // The Handler is created on the UI thread, so its delayed runnable runs on the main looper
        // three seconds later. Only then are the scanning service and the refresh timer started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Intent serviceIntent = new Intent(context, ForegroundService.class);
                            serviceIntent.putExtra("inputExtra", "환경공단에서 발행한 주변 비콘을 검색하고 있습니다.");
                            ContextCompat.startForegroundService(context, serviceIntent);

                            Becon_Info_timer = new Timer();
                            // The TimerTask runs on the Timer's own thread, so every widget change
                            // is posted back through runOnUiThread.
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(() -> {
                                        btn_bicon.setText("비콘 " + String.valueOf(biconalltags.size()));
                                    });

                                    // Counts the entries in the shared certified-beacon list whose
                                    // 비콘매칭완료 flag is 1; that count becomes the emitter button's
                                    // label.
                                    int 선택된배출자 = 0;
                                    for (aa01_Main.인증비콘데이터 alreadyData1 : aa01_Main.인증비콘정보리스트들) {
                                        if (alreadyData1.get비콘매칭완료() == 1)
                                            선택된배출자 += 1;
                                    }

                                    // In substitute mode the emitter button label is left as set
                                    // by request 801 and not overwritten with the count.
                                    if (linearLayout4131.getVisibility() != View.VISIBLE) {
                                        if (선택된배출자 > 0) {
                                            int finalSelBeacon = 선택된배출자;
                                            runOnUiThread(() -> {
                                                btn_sendalld1.setText("배출자(" + String.valueOf(finalSelBeacon) + ")");
                                            });
                                        } else {
                                            runOnUiThread(() -> {
                                                btn_sendalld1.setText("배출자선택");
                                            });
                                        }
                                    }

                                    runOnUiThread(() -> {
                                        txt_batt.setText("Batt:" + getBatteryRemain(context) + "%");
                                    });

                                }
                            };
                            // Starts at once and repeats every 3000 ms until onDestroy cancels the
                            // timer. An exception while starting the service or the timer is
                            // caught and ignored.
                            Becon_Info_timer.schedule(task, 0, 3000);
                        } catch (Exception e) {
                            String mess = e.getMessage();
                        }
                    }
                }, 3000);
            }
        });

        mediaPlayer_Beacon = MediaPlayer.create(context, R.raw.human_newbecon2);
        // A DCINPUT extra of "Y" opens the substitute-input screen immediately with RALLY=Y. It
        // also hides the cancel button, so this instance cannot leave substitute mode. Without the
        // extra, isDCINPUT_Mode keeps its initial false.
        String DcInputMode = getIntent().getStringExtra("DCINPUT");
        if (DcInputMode != null) {
            if (DcInputMode.equals("Y")) {

                btn_tempdischarge.setVisibility(View.GONE);
                tv_titlep.setText("운반자 인수(대체입력)");
                tv_titlep.setTextSize(24);

                Intent intent2 = new Intent(context, aa13_00_wbj_dcinput.class);
                intent2.putExtra("RALLY", "Y");
                startActivityForResult(intent2, 801);

                btn_dcinputcancle.setVisibility(View.GONE);
                isDCINPUT_Mode = true;
            } else {
                isDCINPUT_Mode = false;
            }
        }
    }

    /**
     * Validates everything an upload needs and then starts send_waste_info_Task, or asks for an
     * emitter first. Each check throws an Exception whose message the catch block shows to the
     * user. It shares the one-second debounce stamp with the buttons, so taps inside that window
     * do nothing.
     */
    private void senders() {
        if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
            try {
                boolean chkGpsflag = env_utils.getGPSflag(context);
                if (!chkGpsflag) {
                    throw new Exception("위치정보를 0N 하고 재시도 하십시오.");
                }

                // A null code and a code of only spaces give the same message; both count as no
                // emitter chosen.
                if (배출업체코드_emis_entn == null) {
                    throw new Exception("배출자 정보가 없습니다. \n배출자를 선택 하십시오.");
                } else if ((배출업체코드_emis_entn.trim().length() == 0)) {
                    throw new Exception("배출자 정보가 없습니다. \n배출자를 선택 하십시오.");
                }
                if (tagListAdapter2.getCount() == 0) {
                    throw new Exception("전송할 태그가 없습니다.");
                }
                // Rejects the upload if the adapter reports any kind without a total weight.
                // Otherwise reSetCalc runs, and any tag whose singleWeight is still 0 or less
                // stops the upload.
                if (tagListAdapter2.chk_zero_weight() > 0) {
                    throw new Exception("총중량을 입력하지 않은 종류가 있습니다.");
                }
                tagListAdapter2.reSetCalc();

                for (AllTagList alreadyData : AllTagLists) {
                    if (alreadyData.singleWeight <= 0) {
                        throw new Exception("무게가 0 으로 계산된 태그가 있습니다. 총중량을 다시 입력 하십시오.");
                    }
                }

                GpsTracker gpsTracker = new GpsTracker(this);
                lat_pos = gpsTracker.getLatitude();
                lon_pos = gpsTracker.getLongitude();

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(lat_pos, lon_pos, 7);
                } catch (IOException ioException) {
                    throw new Exception("위치정보를 확인할 수 없습니다. / 13");
                } catch (IllegalArgumentException illegalArgumentException) {
                    throw new Exception("GPS정보가 잘못되었습니다. / 19");
                }

                detail_addr = "";
                // With no address found, a fixed placeholder text is sent as detailAddr in place
                // of a street address.
                if (addresses == null || addresses.size() == 0) {
                    detail_addr = "주소없음";
                } else {
                    Address address = addresses.get(0);
                    detail_addr = address.getAddressLine(0).toString();
                }

                // The visible panel decides the mode: the temporary-discharger panel gives B, the
                // popup-emitter panel gives A, and the substitute panel gives R. With no panel
                // visible, the emitter popup opens under 502, and its OK result starts the upload
                // with mode A.
                if (linearLayout41.getVisibility() == View.VISIBLE) {
                    scr_sel = "B";
                    if (배출업체코드_emis_entn.trim().length() > 0) {
                        new send_waste_info_Task().execute();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                        dialog.setMessage("임시배출자를 선택하세요");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alertDialog3 = dialog.show();
                        TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                        messageText1.setTextSize(36);
                    }
                } else if (linearLayout413.getVisibility() == View.VISIBLE) {
                    scr_sel = "A";
                    new send_waste_info_Task().execute();
                } else if (linearLayout4131.getVisibility() == View.VISIBLE) {
                    scr_sel = "R";
                    new send_waste_info_Task().execute();
                } else {
                    scr_sel = "A";
                    Intent intent2 = new Intent(context, aa02_01_wbj_insu2_bicon_popup2.class);
                    startActivityForResult(intent2, 502);
                }
            } catch (Exception e) {
                // Only the missing-total-weight message starts with "총", so that case plays the
                // weight voice prompt _01. Every other failure plays the catch sound.
                if (e.getMessage().substring(0, 1).equals("총")) {
                    env_utils.playOnce(context, R.raw._01);
                } else {
                    if (!mediaPlayer_catch.isPlaying()) {
                        mediaPlayer_catch.start();
                    }
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                dialog.setMessage("[에러]\n" + e.getMessage());
                dialog.setCancelable(false);
                dialog.setPositiveButton("[확인]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog alertDialog3 = dialog.show();
                TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                messageText1.setTextSize(36);
            }
        }
        // Updated after the work, including when the call was blocked by the debounce check.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackPressed() {

        // Back opens a confirmation dialog; only its yes button dismisses the dialog and finishes
        // the activity.
        final Dialog dilaog = new Dialog(context);
        dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dilaog.setContentView(R.layout.z_dialog06);
        dilaog.show();
        dilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button noBtn = (Button) dilaog.findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dilaog.dismiss();
            }
        });

        View yesBtn = dilaog.findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dilaog != null && dilaog.isShowing()) {
                    dilaog.dismiss();
                }
                finish();
            }
        });

    }

    @Override
    protected void clear() {
        // Empties the adapter and the tag list together, so the two stay in step. The count label
        // then shows the adapter's count, which is 0 after clearing.
        tagListAdapter2.clear();
        AllTagLists.clear();
        txtCount.setText(String.format(Locale.US, "%d", tagListAdapter2.getCount()));
    }

    @Override
    protected void activateReader() {
        super.activateReader();
        enableWidgets(true);
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast without registering a receiver and scales
     * the level to a percentage. For example, level 45 with scale 50 gives 45 / 50 × 100 = 90.
     */
    public static int getBatteryRemain(Context ctx) {
        Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        return (int) ((float) rawlevel / (float) scale * 100.0f);
    }

    /**
     * Splits today's date into year, month and day for the picker. DatePickerDialog counts months
     * from 0, so month is passed as month − 1 here, and onDateSet adds 1 back.
     */
    void showDate() {
        long now = System.currentTimeMillis();
        final Date date = new Date(now);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String strNow = simpleDate.format(date);
        int year = Integer.parseInt(strNow.split("\\-")[0]);
        int month = Integer.parseInt(strNow.split("\\-")[1]);
        int day = Integer.parseInt(strNow.split("\\-")[2]);

        Calendar calendar = Calendar.getInstance();
        Date mDate = calendar.getTime();

        final DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Only the label changes. A pick of 2024, index 2, day 5 shows as 2024년 3월 5일.
                String msg = Integer.toString(year) + "년 " + Integer.toString(month + 1) + "월 " + Integer.toString(dayOfMonth) + "일";
                tv_0201_date1.setText(msg);
            }
        }, year, month - 1, day);
        dpd.setMessage("메시지");
        dpd.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result shows a toast and starts the upload directly, reusing the emitter and
        // location from the last senders call.
        if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(context, "위치인증되었습니다.", Toast.LENGTH_SHORT).show();
                new send_waste_info_Task().execute();
            }
        }

        // Entering substitute mode resets the emitter and beacon, shows only the substitute panel
        // and hides the temporary-discharger button. It also locks the substitute-input button in
        // its mode colour and resets the emitter button label.
        if (requestCode == 801) {
            if (resultCode == Activity.RESULT_OK) {
                // #. 배출업체정보 초기화
                배출업체코드_emis_entn = "";
                TARGET_BEACON_ID = "";

                // #. 대채입력 화면으로 교체
                linearLayout4131.setVisibility(View.VISIBLE);
                linearLayout41.setVisibility(View.GONE);
                linearLayout413.setVisibility(View.GONE);
                btn_tempdischarge.setVisibility(View.GONE);

                tv_bcdate.setText("사유발생일");
                tv_bcdate.setTextSize(13);
                btn_dcinput.setBackgroundColor(Color.parseColor("#ff4500"));
                btn_dcinput.setEnabled(false);
                btn_dcinput.setText("대체입력 모드");
                tv_titlep.setText("운반자 인수(대체입력)");
                tv_titlep.setTextSize(24);
                btn_sendalld1.setText("배출자선택");
                env_utils.playOnce(context, R.raw.wav_dcinput);
            }
        }

        // An OK result from the selectsau screen runs senders, which finds the substitute panel
        // visible and uploads with mode R.
        if (requestCode == 802) {
            if (resultCode == Activity.RESULT_OK) {
                senders();
            }
        }

        // The popup returns the emitter code and beacon tag. The upload starts at once, because
        // senders already ran its checks before opening this popup.
        if (requestCode == 502) {
            if (resultCode == Activity.RESULT_OK) {
                배출업체코드_emis_entn = data.getStringExtra("select_bicon_cer_compno");
                TARGET_BEACON_ID = data.getStringExtra("select_bicon_cer_biconno");
                new send_waste_info_Task().execute();
            }
        }

        // The popup's emitter is shown in the substitute panel when that panel is visible.
        // Otherwise the temporary-discharger panel is swapped for the popup-emitter panel. Either
        // way the emitter code and beacon tag are replaced.
        if (requestCode == 509) {
            if (resultCode == Activity.RESULT_OK) {
                env_utils.playOnce(context, R.raw.wav_imsiselect3);
                배출업체코드_emis_entn = data.getStringExtra("select_bicon_cer_compno");
                TARGET_BEACON_ID = data.getStringExtra("select_bicon_cer_biconno");
                String tagname = data.getStringExtra("select_bicon_cer_compname");
                if (linearLayout4131.getVisibility() == View.VISIBLE) {
                    tv_dcinput.setText(tagname);
                } else {
                    linearLayout41.setVisibility(View.GONE);
                    linearLayout413.setVisibility(View.VISIBLE);
                    tv_immi3.setText(tagname);
                }
            }
        }

        // Choosing a temporary discharger also leaves substitute mode. It shows only the
        // temporary-discharger panel and restores the normal title, date caption and
        // substitute-input button.
        if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                //임시배출자 코드
                String botag = data.getStringExtra("BCNOS");
                String tagname = data.getStringExtra("BCNAME");
                String emistag = data.getStringExtra("BCCODE");
                TARGET_BEACON_ID = data.getStringExtra("BCTAGNO");
                env_utils.playOnce(context, R.raw.wav_imsiselect8);
                linearLayout41.setVisibility(View.VISIBLE);
                linearLayout413.setVisibility(View.GONE);
                linearLayout4131.setVisibility(View.GONE);
                btn_tempdischarge.setVisibility(View.VISIBLE);
                tv_bcdate.setText("배출일");
                tv_bcdate.setTextSize(20);
                btn_dcinput.setBackgroundColor(Color.parseColor("#778899"));
                btn_dcinput.setEnabled(true);
                btn_dcinput.setText("대체입력 전환");
                tv_titlep.setText("운반자 인수");
                tv_titlep.setTextSize(32);
                tv_immi.setText(tagname);
                배출업체코드_emis_entn = emistag;
            }
        }
    }

    @Override
    public void onReaderActionChanged(@Nullable ATEAReader reader, @NonNull ResultCode resultCode, @NonNull ActionState actionState, @Nullable Object o) {
    }

    @Override
    public void onReaderBatteryState(@Nullable ATEAReader reader, int batteryState, @Nullable Object o) {
    }

    @Override
    public void onReaderKeyChanged(@Nullable ATEAReader reader, @NonNull KeyType keyType, @NonNull KeyState keyState, @Nullable Object o) {

    }

    /**
     * Keeps the blinking warning in step with the connection, so it shows for every state other
     * than Connected.
     */
    @Override
    public void onReaderStateChanged(@Nullable ATEAReader reader, @NonNull ConnectState connectState, @Nullable Object o) {
        Log.d(TAG, "connectState: " + connectState.toString());
        if (connectState == ConnectState.Connected)
            showWarningMessage(false);
        else
            showWarningMessage(true);
    }

    /**
     * Any mode other than Normal triggers a toast and a request to switch the reader back. A
     * failure there is only logged.
     */
    @Override
    public void onReaderOperationModeChanged(@Nullable ATEAReader reader, @NonNull OperationMode operationMode, @Nullable Object o) {
        if (operationMode != OperationMode.Normal) {
            Toast.makeText(this.context, "RFID 모드만 지원합니다.", Toast.LENGTH_SHORT).show();
            try {
                reader.setOperationMode(OperationMode.Normal);
            } catch (ATException error) {
                Log.e("TEST", error.getMessage());
            }
        }
    }

    @Override
    public void onReaderUsbChargerChanged(@Nullable ATEAReader reader, @NonNull UsbChargerType usbChargerType, @NonNull UsbChargerState usbChargerState, @Nullable Object o) {

    }

    @Override
    public void onRfidUhfAccessResult(ATRfidUhf atRfidUhf, ResultCode resultCode, ActionState actionState, String epc, String data, Object o) {

    }

    @Override
    public void onRfidUhfPowerGainChanged(ATRfidUhf atRfidUhf, int power, Object o) {

    }

    /**
     * Static list of beacon entries in the form info^tagcode. The upload task takes the tag code
     * after '^' and the battery from the third ':'-separated field of the info part. The
     * constructor clears it, and the timer shows its size.
     */
    static public ArrayList<String> biconalltags = new ArrayList();
    /**
     * One accepted tag. It holds the decoded tag value and the kind and liquid codes taken from
     * fixed positions in it, plus the weight and count that the upload sends. It is Parcelable, so
     * it can travel in intents.
     */
    static public class AllTagList implements Parcelable {
        private String tagValue;
        private String kindCode;
        private String kindName;
        private String liquidName;
        private Double singleWeight;

        private int taeban_cnt;
        private String f_sensing_dt;
        private String liquidCode;

        public AllTagList(String tagValue) {
            this.tagValue = tagValue;

            // The read time is fixed when the entry is first created, in the form yyyyMMddHHmmss,
            // and sent as fSensingDt.
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
            this.f_sensing_dt = simpleDate.format(date);

            this.taeban_cnt = 0;
            this.singleWeight = 0.0;

            // The eighth character (index 7) is the kind code. A value whose eighth character is
            // "4" gets kindCode "4" and the damaging-waste name. A value shorter than nine
            // characters throws here, and onRfidUhfReadTag's catch then drops the read.
            kindCode = tagValue.substring(7, 8);
            switch (kindCode) {
                case "0":
                    kindName = "조직물류폐기물(태반재활용시제외)";
                    break;
                case "1":
                    kindName = "인체조직물태반(재활용하는경우만해당)";
                    break;
                case "3":
                    kindName = "일반의료폐기물";
                    break;
                case "4":
                    kindName = "손상성폐기물";
                    break;
                case "5":
                    kindName = "병리계폐기물";
                    break;
                case "6":
                    kindName = "생물,화학폐기물";
                    break;
                case "7":
                    kindName = "혈액오염폐기물";
                    break;
                case "8":
                    kindName = "격리의료";
                    break;
                default:
                    kindName = "종류없음";
                    break;
            }


            // The ninth character (index 8) is the liquid code: "0" for solid, "1" for liquid.
            liquidCode = tagValue.substring(8, 9);
            switch (tagValue.substring(8, 9)) {
                case "0":
                    liquidName = "고상";
                    break;
                case "1":
                    liquidName = "액상";
                    break;
                default:
                    kindName = "X";
                    break;
            }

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

        public void setSingleWeight(double singleWeight) {
            this.singleWeight = singleWeight;
        }

        public void setTaeban_cnt(int taeban_cnt) {
            this.taeban_cnt = taeban_cnt;
        }

        public Double getSingleWeight() {
            return this.singleWeight;
        }

        public String getKindName() {
            return kindName;
        }

        public int getTaeban_cnt() {
            return taeban_cnt;
        }

        public String getF_sensing_dt() {
            return f_sensing_dt;
        }

        public String getLiquidCode() {
            return liquidCode;
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them, or every later value
         * shifts.
         */
        public AllTagList(Parcel src) {
            this.tagValue = src.readString();
            this.kindCode = src.readString();
            this.kindName = src.readString();
            this.liquidName = src.readString();
            this.singleWeight = src.readDouble();
            this.taeban_cnt = src.readInt();
            this.f_sensing_dt = src.readString();
            this.liquidCode = src.readString();
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeString(this.tagValue);
            dest.writeString(this.kindCode);
            dest.writeString(this.kindName);
            dest.writeString(this.liquidName);
            dest.writeDouble(this.singleWeight);
            dest.writeInt(this.taeban_cnt);
            dest.writeString(this.f_sensing_dt);
            dest.writeString(this.liquidCode);
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<AllTagList> CREATOR = new Parcelable.Creator<AllTagList>() {
            @Override
            public AllTagList createFromParcel(Parcel in) {
                return new AllTagList(in);
            }

            @Override
            public AllTagList[] newArray(int size) {
                return new AllTagList[size];
            }
        };
    }

    /**
     * Filters raw EPC reads down to new, unsent tags and appends each one once to AllTagLists and
     * the adapter. Any exception, such as a short or non-hex id, silently drops that read.
     */
    @Override
    public void onRfidUhfReadTag(ATRfidUhf atRfidUhf, String tagId, Object data) {
        Log.d(TAG, String.format("<= %s", tagId));

        try {
            // After trimming, an id of 35 characters or fewer is ignored; one of 36 or more
            // passes.
            if (tagId.trim().length() <= 35) {
                return;
            }
            String rfid_epc = tagId.toUpperCase();
            // Characters 4–7 of the uppercased id must equal one of the two accepted markers;
            // every other tag is ignored.
            String 태그구분자 = rfid_epc.substring(4, 8);
            if ((태그구분자.equals("2CB4") || (태그구분자.equals("28B4")))) {
            } else {
                return;
            }

            // The 32 hex characters after the first four (16 bytes) pass through the env_utils
            // helpers to become the ASCII value. The length check above leaves at least 32
            // characters after index 4.
            String read_epc_ascii = env_utils.toAsciiString(env_utils.decode(env_utils.HexStrToByte((tagId.substring(4)).substring(0, 8 * 4))));

            // A tag is accepted only if its kind character is one of 0, 1 or 3–8 and its liquid
            // character is 0 or 1. These are the same codes AllTagList names.
            boolean isDCInputTag = false;
            String 종류코드 = read_epc_ascii.substring(7, 8);
            switch (종류코드) {
                case "0":
                case "1":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                    isDCInputTag = true;
                    break;
            }
            String 액체고체 = read_epc_ascii.substring(8, 9);
            switch (액체고체) {
                case "0":
                case "1":
                    break;
                default:
                    isDCInputTag = false;
                    break;
            }

            // A value already stored in tagnosave was sent successfully before, so it is rejected.
            // This keeps a second scan of a delivered tag out of the list.
            String query_check = "select * from tagnosave where  tagno = ?";
            Cursor cursor_check = aa01_Main.SQLITE_DB.rawQuery(query_check, new String[]{read_epc_ascii});
            if (cursor_check.moveToNext()) {
                isDCInputTag = false;
            }
            cursor_check.close();

            if (isDCInputTag) {
                // Deduplicates on the decoded value, so a tag the reader reports repeatedly in
                // continuous mode is added only once.
                boolean bNextDuptag = false;
                for (AllTagList existing : AllTagLists) {
                    if (existing.tagValue.equals(read_epc_ascii)) {
                        bNextDuptag = true;
                        break;
                    }
                }

                if (!bNextDuptag) {
                    AllTagList newTag = new AllTagList(read_epc_ascii);
                    AllTagLists.add(newTag);
                    txtCount.setText(String.format(Locale.US, "%d", AllTagLists.size()));
                    // The adapter receives the kind and liquid codes and names, not the tag value
                    // itself.
                    tagListAdapter2.addItem(newTag.getKindCode(), newTag.getKindName(), newTag.getLiquidName(), newTag.getLiquidCode());
                    tagListAdapter2.notifiupdate();
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Uploads in three phases on a background thread: battery lookup, position report, then one
     * request per tag. It counts successes, duplicates and errors for the final dialog. ercode 1
     * means at least one phase failed, and ermessage holds the last failure text.
     */
    private class send_waste_info_Task extends AsyncTask<String, String, Void> {
        /**
         * Created when the task is constructed, so the activity's context must already be set.
         */
        ProgressDialog asyncDialog = new ProgressDialog(context);
        private int ercode = 0;
        private String ermessage = "";
        int 중복수량 = 0;
        int 성공수량 = 0;
        ArrayList<String> ErrorList = new ArrayList<>();
        private String vehc_nums = "";

        @Override
        protected void onPreExecute() {
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("폐기물 정보를 업로드 하고 있습니다.");

            // The car number is read on the UI thread before the background work starts, and every
            // tag request sends it.
            vehc_nums = spinner_0201_carno.getSelectedItem().toString();
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String tranEntn;
            String curVer;
            String batt = "";
            String sensingYn = "N";
            try {
                중복수량 = 0;
                성공수량 = 0;

                tranEntn = preferences.getString("LOGIN_UB_NO", "");
                curVer = preferences.getString("LOGIN_MOBILEVERSION", "0");

                // In substitute mode the battery comes from the matching substitute-input entry,
                // and only if that entry was scanned. The three placeholder labels are skipped, so
                // they never match.
                if (linearLayout4131.getVisibility() == View.VISIBLE) {
                    for (aa01_Main.대체입력배출자데이터 alreadyData : aa01_Main.대체입력데이터들) {
                        if (alreadyData.get비콘태그().equals("미구매")) continue;
                        if (alreadyData.get비콘태그().equals("신청완료")) continue;
                        if (alreadyData.get비콘태그().equals("대체입력제한")) continue;

                        if (alreadyData.get비콘태그().equals(TARGET_BEACON_ID)) {
                            if (alreadyData.get스캔유무()) {
                                batt = ":" + alreadyData.배터리;
                                sensingYn = "Y";
                            }
                            break;
                        }
                    }
                } else {
                    // For an entry "x:y:87^ abcd ", tagcode is "ABCD". If TARGET_BEACON_ID is
                    // "ABCD", batt becomes ":87" and sensingYn "Y". A missing third field leaves
                    // batt empty but still marks the beacon as sensed.
                    for (String al : aa02_01_wbj_insu2.biconalltags) {
                        String bcinfo = al.split("\\^")[0];
                        String tagcode = al.split("\\^")[1].trim().toUpperCase();
                        if (tagcode.equals(TARGET_BEACON_ID)) {
                            try {
                                batt = ":" + al.split("\\^")[0].split("\\:")[2];
                            } catch (Exception err11) {
                            }
                            sensingYn = "Y";
                            break;
                        }
                    }
                }
            } catch (Exception e1) {
                this.ercode = 1;
                this.ermessage = e1.getMessage();
                return null;
            }

            try {
                // Without a sensed beacon, no battery suffix is sent.
                if (!sensingYn.trim().toUpperCase(Locale.ROOT).equals("Y")) {
                    batt = "";
                }
                // The placeholder labels are rewritten into fixed codes in the activity field
                // itself. onPostExecute therefore matches beacons against the rewritten value.
                if (TARGET_BEACON_ID.trim().equals("신청완료")) {
                    TARGET_BEACON_ID = "RQFIN";
                }
                if (TARGET_BEACON_ID.trim().equals("미구매")) {
                    TARGET_BEACON_ID = "NOBUY";
                }
                if (TARGET_BEACON_ID.trim().equals("대체입력제한")) {
                    TARGET_BEACON_ID = "NOREP";
                }

                // This report uses aa01_Main.DEV_COMPANY as companyNo, whereas each tag request
                // uses the fixed value "ATA2".
                JSONObject reqjb = new JSONObject();
                reqjb.put("companyNo", aa01_Main.DEV_COMPANY);
                reqjb.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                reqjb.put("biconTag", TARGET_BEACON_ID + batt);
                reqjb.put("emisEntn", 배출업체코드_emis_entn);
                reqjb.put("tranEntn", tranEntn);
                reqjb.put("latPos", Double.toString(lat_pos));
                reqjb.put("lonPos", Double.toString(lon_pos));
                reqjb.put("detailAddr", detail_addr);
                reqjb.put("scrSel", scr_sel);
                reqjb.put("sensingYn", sensingYn);
                reqjb.put("curVer", curVer);
                reqjb.put("vehcNums", vehc_nums);

                ApiResult r = env_utils.callRestApiByPost("/tran/gps", reqjb);
                if (r != null) {
                    String rbody = r.getItems();
                    if ((rbody == null) || (rbody.isEmpty())) {
                        throw new Exception("인증정보가 없습니다.");
                    }
                    // The response body is read as a flat string map, and its "result" must equal
                    // SUC, ignoring case and surrounding spaces.
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> p = new Gson().fromJson(rbody, type);
                    String pr = p.get("result");
                    String ermessage = p.get("message");

                    if (pr.trim().toUpperCase().equals("SUC") == false) {
                        throw new Exception("서버에서 전송실패 코드가 회신되었습니다.");
                    }
                } else {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
            } catch (Exception e1) {
                // A failed position report does not stop the tag upload below.
            }

            try {

                // The progress bar maximum is the number of tags. Entries are sent in list order.
                publishProgress("max", Integer.toString(AllTagLists.size()));
                // The index advances only when the server answered. With three tags where the
                // second gets no answer, progress goes 1, then 2 for the third, so the bar stops
                // at 2 of 3.
                int totalListCount = 1;
                for (AllTagList q : AllTagLists) {
                    if (progressUpdte(totalListCount, q, q.getTagValue(), tranEntn, batt)) {
                        totalListCount++;
                    }
                }
            } catch (Exception e) {
                this.ercode = 1;
                this.ermessage = e.getMessage();
                return null;
            }

            return null;
        }

        /**
         * "progress" messages carry an index and a status text, and "max" carries the bar length;
         * both are applied on the UI thread.
         */
        protected void onProgressUpdate(String... msgs) {
            if (msgs[0].equals("progress")) {
                asyncDialog.setProgress(Integer.parseInt(msgs[1]));
                asyncDialog.setMessage(msgs[2]);
            } else if (msgs[0].equals("max")) {
                asyncDialog.setMax(Integer.parseInt(msgs[1]));
            }
        }

        // Sends one tag; returns true when the server answered so the progress index advances.
        protected boolean progressUpdte(int nIdx, AllTagList q, String taguid, String tranEntn, String batt) {
            // Defaults are empty strings, so a failure partway through still stores whatever
            // fields were filled before it.
            String company = "";
            String cdma_no = "";
            String biconTag = "";
            String entn = "";
            String tagUid = "";
            String weight = "";
            String taeban_cnt = "";
            String f_sensing_dt = "";
            String vehc_nums = "";
            boolean answered = false;

            try {
                tagUid = taguid;
                weight = q.getSingleWeight().toString();
                taeban_cnt = String.valueOf(q.getTaeban_cnt());
                f_sensing_dt = q.getF_sensing_dt();

                company = "ATA2";
                biconTag = TARGET_BEACON_ID;
                entn = 배출업체코드_emis_entn;
                vehc_nums = this.vehc_nums;

                JSONObject infosend_req = new JSONObject();
                infosend_req.put("companyNo", company);
                infosend_req.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE);
                // The battery suffix from phase one is appended to the beacon tag, for example
                // "ABCD:87".
                infosend_req.put("biconTag", biconTag + batt);
                infosend_req.put("emisEntn", entn);
                infosend_req.put("tagUid", tagUid);
                infosend_req.put("weight", weight);
                infosend_req.put("tranEntn", tranEntn);
                infosend_req.put("vehcNums", vehc_nums);
                infosend_req.put("taebanCnt", taeban_cnt);
                infosend_req.put("fSensingDt", f_sensing_dt);

                ApiResult r = env_utils.callRestApiByPost("/waste/sensing/tag", infosend_req);
                if (r != null) {
                    String rs = r.getResult();
                    String rbd = r.getMessage();
                    String pr = rs.trim().toUpperCase();

                    // On SUC the tag value is saved in tagnosave with today's date.
                    // onRfidUhfReadTag then rejects that tag if it is scanned again.
                    if (pr.equals("SUC")) {
                        성공수량 += 1;
                        try {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            @SuppressLint("SimpleDateFormat") String nowday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                            String strSQL = "insert into tagnosave (tagno,savedate) values (?,?);";
                            aa01_Main.SQLITE_DB.execSQL(strSQL, new Object[]{q.getTagValue(), nowday});
                        } catch (Exception w1) {
                            w1.getMessage();
                        }
                    } else {
                        // FAIL2 counts as a duplicate and goes to send_waste_info2.
                        // verifyUnsentData does not count that table.
                        if (rs.trim().toUpperCase().equals("FAIL2")) {
                            //중복태그넣기
                            중복수량 += 1;
                            // ### send_waste_info2 에 입력하기(중복된거)
                            String insert2 = "INSERT INTO send_waste_info2(";
                            insert2 += "'company_no',";
                            insert2 += "'cdma_no',";
                            insert2 += "'bicon_tag',";
                            insert2 += "'emis_entn',";
                            insert2 += "'tag_uid',";
                            insert2 += "'weight',";
                            insert2 += "'tran_entn',";
                            insert2 += "'vehc_nums',";
                            insert2 += "'taeban_cnt',";
                            insert2 += "'f_sensing_dt',"; //사유발생일
                            insert2 += "'failddatetime')";
                            insert2 += " values(";
                            insert2 += "?,?,?,?,?,?,?,?,?,?,";
                            insert2 += "CURRENT_TIMESTAMP)";
                            try {
                                aa01_Main.SQLITE_DB.execSQL(insert2, new Object[]{
                                        String.valueOf(company), String.valueOf(aa01_Main.Curent_TELEPHONY_SERVICE), String.valueOf(biconTag),
                                        String.valueOf(entn), String.valueOf(tagUid), String.valueOf(weight),
                                        String.valueOf(tranEntn), String.valueOf(vehc_nums),
                                        String.valueOf(taeban_cnt), String.valueOf(f_sensing_dt)});
                            } catch (Exception w1) {
                                w1.getMessage();
                            }
                        } else {
                            // Any other result code is kept, with its message, for the error count
                            // and stored in send_waste_info. That table feeds the unsent-tags
                            // alert and the resend screen.
                            ErrorList.add(rs.trim() + ":" + rbd + "\n");
                            // ### send_waste_info 에 입력하기.(에러인것만)
                            String insert2 = "INSERT INTO send_waste_info(";
                            insert2 += "'company_no',";
                            insert2 += "'cdma_no',";
                            insert2 += "'bicon_tag',";
                            insert2 += "'emis_entn',";
                            insert2 += "'tag_uid',";
                            insert2 += "'weight',";
                            insert2 += "'tran_entn',";
                            insert2 += "'vehc_nums',";
                            insert2 += "'taeban_cnt',";
                            insert2 += "'f_sensing_dt',"; //사유발생일
                            insert2 += "'failddatetime')";
                            insert2 += " values(";
                            insert2 += "?,?,?,?,?,?,?,?,?,?,";
                            insert2 += "CURRENT_TIMESTAMP)";

                            try {
                                aa01_Main.SQLITE_DB.execSQL(insert2, new Object[]{
                                        String.valueOf(company), String.valueOf(aa01_Main.Curent_TELEPHONY_SERVICE),
                                        String.valueOf(biconTag), String.valueOf(entn), String.valueOf(tagUid),
                                        String.valueOf(weight), String.valueOf(tranEntn), String.valueOf(vehc_nums),
                                        String.valueOf(taeban_cnt), String.valueOf(f_sensing_dt)});
                            } catch (Exception w1) {
                                w1.getMessage();
                            }
                        }
                    }
                    // Any response counts as answered, whatever its result code; only a missing
                    // response or an exception leaves this false.
                    answered = true;
                    publishProgress("progress", Integer.toString(nIdx), "전송하고 있습니다.\n>>" + taguid + "\n[" + rs + "]" + rbd);
                    // Pauses 200 ms after each answered tag before the next request.
                    Thread.sleep(200);
                } else {
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
            } catch (Exception e) {
                // No response or an exception stores the tag in send_waste_info and sets ercode.
                // The loop in doInBackground still goes on to the next tag.
                String insert2 = "INSERT INTO send_waste_info(";
                insert2 += "'company_no',";
                insert2 += "'cdma_no',";
                insert2 += "'bicon_tag',";
                insert2 += "'emis_entn',";
                insert2 += "'tag_uid',";
                insert2 += "'weight',";
                insert2 += "'tran_entn',";
                insert2 += "'vehc_nums',";
                insert2 += "'taeban_cnt',";
                insert2 += "'f_sensing_dt',"; //사유발생일
                insert2 += "'failddatetime')";
                insert2 += " values(";
                insert2 += "?,?,?,?,?,?,?,?,?,?,";
                insert2 += "CURRENT_TIMESTAMP)";

                try {
                    aa01_Main.SQLITE_DB.execSQL(insert2, new Object[]{
                            String.valueOf(company), String.valueOf(aa01_Main.Curent_TELEPHONY_SERVICE),
                            String.valueOf(biconTag), String.valueOf(entn), String.valueOf(tagUid),
                            String.valueOf(weight), String.valueOf(tranEntn), String.valueOf(vehc_nums),
                            String.valueOf(taeban_cnt), String.valueOf(f_sensing_dt)});
                } catch (Exception w1) {
                    w1.getMessage();
                }

                this.ercode = 1;
                this.ermessage = e.getMessage();
            }
            return answered;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no phase failure, a clean run shows the success total and anything else shows
            // the summary counts. A failure shows only the last error message.
            if (ercode == 0) {
                // The non-short-circuit & evaluates both sides, which gives the same result as &&
                // here.
                if ((ErrorList.size() == 0) & (중복수량 == 0)) {
                    if (!mediaPlayer_succ.isPlaying()) {
                        mediaPlayer_succ.start();
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(aa02_01_wbj_insu2.this.context, R.style.MyAlertDialogStyle);
                    // The total is the full size of AllTagLists, which equals the success count
                    // only in this clean branch.
                    dialog.setMessage(Integer.toString(AllTagLists.size()) + " 건이 전송 완료 되었습니다.");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("[종료]", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only in a DCINPUT launch does the dialog button close the activity;
                            // otherwise the screen stays open for the next load.
                            if (isDCINPUT_Mode) {
                                finish();
                            }
                        }
                    });

                    AlertDialog alertDialog3 = dialog.show();
                    TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                    messageText1.setTextSize(34);
                } else {
                    if (!mediaPlayer_catch.isPlaying()) {
                        mediaPlayer_catch.start();
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(aa02_01_wbj_insu2.this.context, R.style.MyAlertDialogStyle);
                    dialog.setMessage("미전송내역이 있습니다." + "\n\n전송성공:" + String.valueOf(성공수량) + "\n중복수량:" + String.valueOf(중복수량) + "\n에러수량:" + String.valueOf(ErrorList.size()));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("[부분에러]", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (isDCINPUT_Mode) {
                                finish();
                            }
                        }
                    });

                    AlertDialog alertDialog3 = dialog.show();
                    TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                    messageText1.setTextSize(34);
                }
            } else {
                if (!mediaPlayer_catch.isPlaying()) {
                    mediaPlayer_catch.start();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(aa02_01_wbj_insu2.this.context, R.style.MyAlertDialogStyle);
                dialog.setMessage("전송중 에러발생.\n" + ermessage);
                dialog.setCancelable(false);
                dialog.setPositiveButton("[부분에러]", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog alertDialog3 = dialog.show();
                TextView messageText1 = (TextView) alertDialog3.findViewById(android.R.id.message);
                messageText1.setTextSize(34);
            }

            // Clears the match flag on the first certified beacon whose tag equals the possibly
            // rewritten TARGET_BEACON_ID, so that emitter drops out of the count below.
            for (int inx = 0; inx < aa01_Main.인증비콘정보리스트들.size(); inx++) {
                if (aa01_Main.인증비콘정보리스트들.get(inx).get배출업체의비콘태그번호().equals(TARGET_BEACON_ID)) {
                    aa01_Main.인증비콘정보리스트들.get(inx).set비콘매칭완료(0);
                    break;
                }
            }

            int 선택된배출자 = 0;
            for (aa01_Main.인증비콘데이터 alreadyData1 : aa01_Main.인증비콘정보리스트들) {
                if (alreadyData1.get비콘매칭완료() == 1)
                    선택된배출자 += 1;
            }

            // The recount mirrors the timer's logic so the label updates at once instead of on the
            // next three-second tick.
            if (linearLayout4131.getVisibility() != View.VISIBLE) {
                btn_sendalld1.setText("배출자(" + String.valueOf(선택된배출자) + ")");
            }

            배출업체코드_emis_entn = "";
            linearLayout41.setVisibility(View.GONE);
            linearLayout413.setVisibility(View.GONE);


            // A normal launch drops back to normal mode after every upload. A DCINPUT launch keeps
            // the substitute panel and labels.
            if (!isDCINPUT_Mode) {
                linearLayout4131.setVisibility(View.GONE);

                btn_dcinput.setBackgroundColor(Color.parseColor("#778899"));
                btn_dcinput.setEnabled(true);
                btn_dcinput.setText("대체입력 전환");

                btn_tempdischarge.setVisibility(View.VISIBLE);

                tv_bcdate.setText("배출일");
                tv_bcdate.setTextSize(20);

                tv_titlep.setText("운반자 인수");
                tv_titlep.setTextSize(32);
            }

            // Resets every substitute-input entry's scanned flag and battery, so the next
            // substitute upload needs a new beacon scan before it sends sensing "Y".
            for (aa01_Main.대체입력배출자데이터 alreadyData : aa01_Main.대체입력데이터들) {
                alreadyData.스캔유무 = false;
                alreadyData.배터리 = "";
            }

            // Empties the tag list and the adapter and zeroes both counters before the progress
            // dialog closes, so the screen is ready for a new load.
            aa02_01_wbj_insu2.this.clear();
            aa02_01_wbj_insu2.tagListAdapter2.setClearList();
            aa02_01_wbj_insu2.tagListAdapter2.notifiupdate();
            txtCount.setText("0");
            tag_alltotalcount.setText("0");
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
