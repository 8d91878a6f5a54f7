package com.welneza.EnvironmentCorp.enviroment;

import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_POWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ellevio.lib.transport.types.ConnectState;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.gun.GunStandIn;

/** The settings screen (aa10_00_setting): the gun, the two reading powers and the beacon sensitivity. */
public class SettingsTest extends PickupTestBase {

    @Test
    public void savedSettingsAreReadByTheScreensThatUseThem() {
        // Clearing the static mReader makes the home connect to the gun picked in this test
        // instead of keeping a reader left over from an earlier one.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
        home = launch(nextStarted(login("carrier1", "pass1234")));
        tap(home, R.id.btn_setting);
        aa10_00_setting settings = launch(nextStarted(home));

        gun = GunStandIn.attach(GUN_ADDRESS);
        tap(settings, R.id.btn_deviceserch);
        pickGun(settings, GUN_NAME, GUN_ADDRESS);
        assertEquals(GUN_NAME, text(settings, R.id.tv_gun_device_name));
        assertEquals(GUN_ADDRESS, text(settings, R.id.tv_gun_device_mac));
        ((Spinner) settings.findViewById(R.id.spinner_rfid1)).setSelection(5);  // 200
        ((Spinner) settings.findViewById(R.id.spinner_rfid2)).setSelection(3);  // 160
        ((RadioButton) settings.findViewById(R.id.rdo_hard)).setChecked(true);
        tap(settings, R.id.btn_save);
        assertEquals("적용완료", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A newly launched settings screen shows the values come from storage, not from the first
        // screen's views.
        aa10_00_setting again = launch(nextStartedAfter(home, R.id.btn_setting));
        assertEquals(5, ((Spinner) again.findViewById(R.id.spinner_rfid1)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_rfid2)).getSelectedItemPosition());
        assertTrue(((RadioButton) again.findViewById(R.id.rdo_hard)).isChecked());

        tap(home, R.id.switch_read_connect);
        // The reader connects on a background path, so the test waits until its state is Connected
        // before checking its address.
        waitUntil(() -> ReaderManager.getReader() != null && ReaderManager.getReader().getState() == ConnectState.Connected);
        assertTrue(ReaderManager.getReader().toString().contains(GUN_ADDRESS));

        launch(nextStartedAfter(home, R.id.btn_wbj_pinfoserch));
        // The info search screen applies the second power, spinner position 3, so the gun reports
        // 160.
        assertEquals("160", gun.getSetting(SUB_POWER));
        reopen(nextStartedAfter(home, R.id.btn_wbj_insu));
        // The pickup screen applies the first power, spinner position 5, so the gun reports 200.
        assertEquals("200", gun.getSetting(SUB_POWER));
        runBeaconService();
        ScanSettings scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0).scanSettings();
        // The hard sensitivity saved above shows up as low-latency mode on the first active BLE
        // scan that the beacon service starts.
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.getScanMode());
    }

    private static Intent nextStartedAfter(RFIDControlActivity home, int button) {
        tap(home, button);
        return nextStarted(home);
    }
}
