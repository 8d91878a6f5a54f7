/*
 * Picks the Bluetooth device to use as the gun. Paired devices are listed at once, discovered
 * devices are appended as the system reports them, and a tap saves the choice and ends the screen.
 * mDevices and the list adapter grow together, so a row's position indexes the device that row
 * shows.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welneza.EnvironmentCorp.enviroment.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices and those that discovery finds. The device picked is saved as
 * the gun (connect_bt_name, connect_bt_macaddr) and the screen returns RESULT_OK. It serves both
 * RFIDControlActivity and aa10_00_setting.
 */
public class SearchReaderActivity extends AppCompatActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private PreferenceUtil mPrefUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_reader);

        mPrefUtil = new PreferenceUtil(getApplicationContext());
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list_rfid_search);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = mDevices.get(position);
            // Discovery is stopped so the scan does not keep running after the choice is made.
            mBluetoothAdapter.cancelDiscovery();
            mPrefUtil.putStringPreference("connect_bt_name", device.getName());
            mPrefUtil.putStringPreference("connect_bt_macaddr", device.getAddress());
            setResult(RESULT_OK);
            finish();
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registered before startDiscovery so that no found device is missed.
        registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * The gun is opened by its name and address, so a device without a name is not listed; nor is
     * one listed twice.
     */
    private void addDevice(BluetoothDevice device) {
        String name = device.getName();
        // contains relies on BluetoothDevice.equals, which compares addresses, so a paired device
        // found again by discovery is not added twice.
        if (name == null || name.isEmpty() || mDevices.contains(device)) {
            return;
        }
        mDevices.add(device);
        mAdapter.add(name + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is also cancelled here, for the case where the screen closes without a pick.
        mBluetoothAdapter.cancelDiscovery();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mFoundReceiver);
    }

    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                addDevice(device);
            }
        }
    };
}
