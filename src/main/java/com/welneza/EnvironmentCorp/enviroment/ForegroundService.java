/*
 * Runs Bluetooth LE scanning inside a foreground service and keeps shared beacon lists current
 * from the results. onCreate reads the scan mode and the expiry minutes from the default shared
 * preferences and builds the scan settings. onStartCommand posts the persistent notification and
 * starts the scan, and onDestroy stops it with the same callback. A result whose device name
 * yields the prefix KECO refreshes a timestamped registry in aa02_01_wbj_insu2.biconalltags and
 * the matching entries in static lists on aa01_Main. An expiry pass then removes registry entries
 * older than the configured minutes and resets their matches to 0.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ForegroundService extends Service
{
    /// Global Val---------------------------------------------------------------------------------
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    /// Local Val----------------------------------------------------------------------------------
    // BLE
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;
    List<ScanFilter> scanFilters;
    ScanSettings.Builder mScanSettings;
    ScanSettings scanSettings;


    // 대기시간
    private int _beaconPersistTime = 0;


    // Setting Table
    private SharedPreferences preferences;


/// Override------------------------------------------------------------------------------------
    @Override
    public void onCreate()
    {
        super.onCreate();

        // BLE
        BluetoothManager btManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        btScanner = btAdapter.getBluetoothLeScanner();

        // 비콘 옵션
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // BICONLEVEL_OP picks the scan mode: 0 is low power, 1 is balanced and 2 is low latency.
        // Any other value leaves the builder's default mode.
        int _beaconType = preferences.getInt("BICONLEVEL_OP", 0);
        // Sets how many minutes a registry entry may go unseen before the expiry pass drops it.
        // The preference is stored as a string, so a non-numeric value makes parseInt throw and
        // onCreate fail.
        _beaconPersistTime = Integer.parseInt(preferences.getString("LOGIN_PERSISTTIME", "60"));


        mScanSettings = new ScanSettings.Builder();
        if (_beaconType == 0)
        { mScanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER); }
        if (_beaconType == 1)
        { mScanSettings.setScanMode(ScanSettings.SCAN_MODE_BALANCED); }
        if (_beaconType == 2)
        { mScanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); }

        // BLE Scan
        scanSettings = mScanSettings.build();
        scanFilters = new Vector<>();

        // A filter built with no criteria matches every advertiser, so all nearby devices reach
        // the callback and the device-name checks there do the selecting.
        ScanFilter scanFilter = new ScanFilter.Builder().build();
        scanFilters.add(scanFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // 전달받는 데이터
        String input = intent.getStringExtra("inputExtra");

        // Foreground Starup
        createNotificationChannel();  // 알림
        // Tapping the notification opens aa02_01_wbj_insu2. FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for request code 0 and refreshes its extras, and FLAG_IMMUTABLE stops the
        // receiving side from filling in the intent.
        Intent notificationIntent = new Intent(this, aa02_01_wbj_insu2.class);

        // 실행아이콘
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        // On API 26 and later a notification needs an existing channel, which is why
        // createNotificationChannel runs before this builder.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("그린누리 비콘")
                .setContentText(input)
                .setSmallIcon(R.drawable.img_white_01)
                .setContentIntent(pendingIntent)
                .build();

        // Notification ID cannot be 0.
        startForeground(1, notification);

        // BLE 가동
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Results arrive at leScanCallback until stopScan is called with that same
                // callback instance. With Bluetooth off there is no scanner and no scan.
                if (btScanner != null && btAdapter.isEnabled()) btScanner.startScan(scanFilters, scanSettings, leScanCallback);
            }
        });

        // If the process is killed, the system does not restart this service by itself, so
        // scanning resumes only on a new start request.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, and the service is driven only through start requests.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("BLE Mac", "STOP");

        // Scan Stop
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped when no scanner was obtained or Bluetooth is disabled by the time this
                // background task runs.
                if (btScanner != null && btAdapter.isEnabled()) btScanner.stopScan(leScanCallback);
            }
        });
    }


/// User Function-------------------------------------------------------------------------------
    // 알림
    private void createNotificationChannel()
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Calling this on every start does not add a second channel, because creating a
            // channel whose ID already exists keeps the existing one.
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID,"그린누리 BLE 채널",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


/// Callback------------------------------------------------------------------------------------
    // Device scan callback.
    private ScanCallback leScanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            // Any exception below, such as a frame that is too short or a stored time that cannot
            // be parsed, is swallowed by the final catch. That ends the handling of this result,
            // including the expiry pass.
            try
            {
                // Only devices advertising a non-empty name are matched. Unnamed results skip
                // straight to the expiry pass.
                if (result.getDevice().getName() != null && !result.getDevice().getName().isEmpty())
                {
                    // Mac
                    String bicon = result.getDevice().getAddress().toUpperCase().trim();
                    String bicon_FR = result.getDevice().getName().toUpperCase().trim();
                    String bicon_Prefix = "";

                    // The name is split into a four-character prefix and a remainder. With dashes,
                    // the name KECO-01:55 becomes KECO01:55, giving the prefix KECO and the
                    // remainder 01:55. Without dashes, the remainder is the MAC address with its
                    // colons removed, followed by the name from its fifth character. A dashless
                    // name of four characters or fewer becomes the whole prefix, and bicon_FR
                    // keeps the full name.
                    if (bicon_FR.contains("-"))
                    {
                        bicon_Prefix = bicon_FR.replace("-", "");
                        if (bicon_Prefix.length() > 4)
                        {
                            bicon_Prefix = bicon_Prefix.substring(0, 4).toUpperCase(Locale.ROOT);
                            bicon_FR = bicon_FR.replace("-", "");
                            bicon_FR = bicon_FR.substring(4);
                        }
                    }
                    else
                    {
                        bicon_Prefix = bicon_FR.replace("-", "");
                        if (bicon_Prefix.length() > 4)
                        {
                            bicon_Prefix = bicon_Prefix.substring(0, 4).toUpperCase(Locale.ROOT);
                            bicon_FR = bicon.replace(":", "") + bicon_FR.substring(4);
                        }
                    }


                    // 대상 Beacon Device
                    if (bicon_Prefix.equals("KECO"))
                    {
                        String btBeaconFrame;
                        // A remainder that already starts with a colon gets only KECO prepended.
                        // Otherwise a colon is inserted, so the remainder 01:55 gives KECO:01:55.
                        if (bicon_FR.substring(0, 1).equals(":")) btBeaconFrame = "KECO" + bicon_FR;
                        else btBeaconFrame = "KECO" + ":" + bicon_FR;

                        // battery is the third colon-separated field, so KECO:01:55 yields 55. A
                        // frame with fewer than three fields, such as KECO:KECO from a name of
                        // exactly KECO, throws here, and the outer catch abandons this result.
                        String[] temp = btBeaconFrame.split("\\:");
                        String battery = temp[2];

                        //---------------------------------------------------------------------------------------------------------------------------------------
                        // 기등록인지 판단
                        Boolean isSerched = false;
                        // Registry entries have the form frame^MAC^yyyy-MM-dd HH:mm:ss. A known
                        // MAC has its entry replaced with the latest frame and the current time,
                        // and the first match ends the search.
                        for (int i = 0; i < aa02_01_wbj_insu2.biconalltags.size(); i++)
                        {
                            String scanData = aa02_01_wbj_insu2.biconalltags.get(i);  // 스캔한 Beacon

                            String[] scanArr = scanData.split("\\^");                 // Frame, Mac, LastTime
                            String scanFrame = scanArr[0];
                            String scanMac = scanArr[1];

                            // 등록된 Mac 찾음
                            if (scanMac.trim().toUpperCase().equals(bicon))
                            {
                                isSerched = true;

                                // Update Last Time
                                long now = System.currentTimeMillis();        // 시간
                                Date currentTime = new Date(now);

                                SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String getTime = Sdf.format(currentTime);

                                String updateData = btBeaconFrame + "^" + bicon + "^" + getTime;
                                aa02_01_wbj_insu2.biconalltags.set(i, updateData);
                                break;
                            }
                        }


                        // 등록되지 않은 Beacon인 경우
                        if (!isSerched)
                        {
                            String getTime;
                            long now = System.currentTimeMillis();        // 시간
                            Date currentTime = new Date(now);

                            SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            getTime = Sdf.format(currentTime);
                            // A first sighting is recorded before the candidate list is checked.
                            // Later sightings therefore take the update path above, and this block
                            // runs once per MAC until its entry expires.
                            aa02_01_wbj_insu2.biconalltags.add(btBeaconFrame + "^" + bicon + "^" + getTime);

                            // 대기명단에 비콘이 지정한 업체의 비콘인지 확인
                            for (int i = 0; i < aa01_Main.임시배출자데이터들.size(); i++)
                            {
                                // Temp Item
                                aa01_Main.TempDischargerData temp2 = aa01_Main.임시배출자데이터들.get(i);

                                // Temp Beacon 비교
                                if (temp2.get비콘태그().toUpperCase().trim().equals(bicon))
                                {
                                    // List Item Same Beacon Check
                                    boolean isSame = false;
                                    // An entry is added to aa01_Main.인증비콘정보리스트들 only when no entry
                                    // there already carries this tag, so this path never adds a
                                    // duplicate tag.
                                    for (int j = 0; j < aa01_Main.인증비콘정보리스트들.size(); j++)
                                    {
                                        aa01_Main.인증비콘데이터 authBeacon = aa01_Main.인증비콘정보리스트들.get(j);

                                        if (authBeacon.get배출업체의비콘태그번호().toUpperCase().trim().equals(bicon))
                                        {
                                            isSame = true;
                                            break;
                                        }
                                    }

                                    if (!isSame)
                                    {
                                        // The loop below then finds this new entry by its tag
                                        // within the same callback.
                                        aa01_Main.인증비콘데이터 authBeacon = new aa01_Main.인증비콘데이터(temp2.get임시배출자명(), temp2.get임시배출자코드(), temp2.get비콘태그(), "", false, battery);
                                        aa01_Main.인증비콘정보리스트들.add(authBeacon);
                                        // This break stops at the first candidate that produced a
                                        // new entry. A candidate whose tag is already listed lets
                                        // the search continue.
                                        break;
                                    }
                                }
                            }
                        }

                        //---------------------------------------------------------------------------------------------------------------------------------------
                        // 인증여부 Update
                        for(int i=0; i<aa01_Main.인증비콘정보리스트들.size(); i++)
                        {
                            aa01_Main.인증비콘데이터 authBeacon = aa01_Main.인증비콘정보리스트들.get(i);
                            if (authBeacon.get배출업체의비콘태그번호().toUpperCase().trim().equals(bicon))
                            {
                                long now = System.currentTimeMillis();        // 시간
                                Date currentTime = new Date(now);

                                SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String getTime = Sdf.format(currentTime);

                                // The first scan that finds 비콘매칭완료 at 0 sets it to 1, stores the
                                // time and battery, plays the sound and ends the loop. The sound
                                // therefore plays once per match cycle. Later scans only refresh
                                // the time and keep checking other entries with the same tag.
                                if (authBeacon.get비콘매칭완료() == 0)
                                {
                                    authBeacon.set비콘매칭완료(1);
                                    authBeacon.set최종스캔시간(getTime);
                                    authBeacon.set배터리잔량(battery);

                                    // Sound
                                    aa02_01_wbj_insu2.mediaPlayer_Beacon.start();
                                    break;
                                }
                                else
                                {
                                    try { authBeacon.set최종스캔시간(getTime);  }
                                    catch (Exception e) { ; }
                                }
                            }
                        }


                        // 비콘 번호가 같은 대체입력 배터리 Update
                        for (aa01_Main.대체입력배출자데이터 data : aa01_Main.대체입력데이터들)
                        {
                            // Only the first entry in aa01_Main.대체입력데이터들 with this tag gets the
                            // battery, 스캔유무 and time update.
                            if (data.get비콘태그().trim().toUpperCase().equals(bicon.trim()))
                            {
                                long now = System.currentTimeMillis();        // 시간
                                Date currentTime = new Date(now);

                                SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String getTime = Sdf.format(currentTime);

                                // Update
                                data.배터리 = battery;
                                data.스캔유무 = true;
                                data.set최종스캔시간(getTime);
                                break;
                            }
                        }
                    }
                }


                //---------------------------------------------------------------------------------------------------------------------------------------
                // 대기Time 경과 Expire 체크
                ArrayList<String> exeList = new ArrayList<>();
                // This pass runs on every result that reaches it, KECO or not, so entries expire
                // even while only other devices are heard. Minutes are whole numbers from integer
                // division. For example, last seen at 10:00:00 and now 11:00:30 gives 3630000 ms,
                // which is 60 minutes and expires the entry when the setting is 60. With a setting
                // of 0, every entry is removed, including one refreshed in this same call.
                for (int i = 0; i < aa02_01_wbj_insu2.biconalltags.size(); i++)
                {
                    String data = aa02_01_wbj_insu2.biconalltags.get(i);

                    String[] ary = data.split("\\^");
                    String checkTime = ary[2];

                    // Time Check
                    long now = System.currentTimeMillis();        // 시간
                    Date currentTime = new Date(now);

                    SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date first = Sdf.parse(checkTime);


                    // 경과 시간(분)
                    long diff = currentTime.getTime() - first.getTime();
                    long minutes = diff / 60000L;           // 60초 * 1000밀리초

                    // Expired entries are only collected here. Removing them inside this index
                    // loop would skip the entry that follows each removal.
                    if (minutes >= _beaconPersistTime) exeList.add(data);
                }


                // Beacon 등록해제
                for (String expiredEntry : exeList)
                {
                    // 등록해제
                    aa02_01_wbj_insu2.biconalltags.remove(expiredEntry);
                    String[] ary = expiredEntry.split("\\^");
                    String bicon = ary[1];

                    // 배출업체 Update
                    for (int i = 0; i < aa01_Main.인증비콘정보리스트들.size(); i++)
                    {
                        aa01_Main.인증비콘데이터 authBeacon = aa01_Main.인증비콘정보리스트들.get(i);
                        // The tag is compared as the match above compares it, upper-cased and
                        // trimmed.
                        if (authBeacon.get배출업체의비콘태그번호().toUpperCase().trim().equals(bicon))
                        {
                            Log.e("TEST", String.format("Change to non-matching: %s", expiredEntry));
                            // Every entry with the expired tag is reset to 0, not just the first,
                            // so the next sighting counts as a new match and plays the sound
                            // again.
                            authBeacon.set비콘매칭완료(0);
                        }
                    }
                }
            }
            catch (Exception ex) { String msg = ex.getMessage(); }
        }
    };


}
