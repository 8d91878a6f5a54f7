/*
 * Confirms that the user is near an emitter by waiting for its beacon in a BLE scan. The scan runs
 * from onCreate until a match is found or the screen is destroyed.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Location check of aa02_01_wbj_insu: scans BLE until the emitter's beacon TARGET_BEACON_ID is
 * seen, then returns RESULT_OK. As in ForegroundService, a beacon is a device whose name starts
 * with KECO (dashes left out) and whose address is the beacon tag. Back cancels.
 */
public class aa02_02_wbj_ble extends AppCompatActivity {
    private BluetoothLeScanner btScanner;
    private String targetBeaconId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa02_02_wbj_ble);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Uppercased and trimmed to match the form the scan callback gives addresses. A missing
        // extra becomes "NULL", which matches no address.
        targetBeaconId = String.valueOf(getIntent().getStringExtra("TARGET_BEACON_ID")).toUpperCase(Locale.ROOT).trim();
        ((TextView) findViewById(R.id.tv_ble_target)).setText(targetBeaconId);

        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btScanner = btManager.getAdapter().getBluetoothLeScanner();
        btScanner.startScan(leScanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        btScanner.stopScan(leScanCallback);
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            // Results can still arrive after finish, so a screen that is ending ignores them.
            // Devices without a name cannot be beacons.
            if (name == null || isFinishing()) {
                return;
            }
            String address = result.getDevice().getAddress().toUpperCase(Locale.ROOT).trim();
            // A name like "keco-01" becomes "KECO01" and passes; the address must then equal the
            // target exactly.
            if (name.toUpperCase(Locale.ROOT).trim().replace("-", "").startsWith("KECO") && address.equals(targetBeaconId)) {
                // Stops the scan at the first match, before the result is set.
                btScanner.stopScan(leScanCallback);
                setResult(RESULT_OK);
                finish();
            }
        }
    };
}
