/*
 * Drives aa02_01_wbj_insu, which is started directly after a carrier login. The screen loads the
 * vehicle list, authenticates an emitter by the number typed into a dialog, and only then shows
 * the send button. Sending starts aa02_02_wbj_ble, which scans for beacons and finishes with
 * RESULT_OK once the expected beacon appears. That result lets the screen send a sensing that the
 * server stores. The other two tests check that a number of the wrong length and an unknown number
 * both leave the send button hidden.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.beacon.BeaconStandIn;

/** The older send screen aa02_01_wbj_insu over the SOAP service, with the beacon check aa02_02_wbj_ble. */
public class EmitterAuthTest extends AppTestBase {

    /** The seed's emitter 200010001 (serial 1000001) and its beacon. */
    static final String SERIAL = "1000001";
    static final String BEACON = "AA:BB:CC:00:00:01";

    /** Logs carrier1 in and starts the screen on its own (nothing in the app opens it); waits for its vehicle list. */
    private aa02_01_wbj_insu open() {
        // The login's next intent is only awaited and then discarded, so the session and the lists
        // the login fills are in place before the screen is built.
        nextStarted(login("carrier1", "pass1234"));
        aa02_01_wbj_insu screen = Robolectric.buildActivity(aa02_01_wbj_insu.class).setup().get();
        Spinner vehicles = screen.findViewById(R.id.spinner_0201_carno);
        // A null adapter means the vehicle list has not arrived yet.
        waitUntil(() -> vehicles.getAdapter() != null);
        return screen;
    }

    /** Types the number into the authentication dialog and presses 인 증. */
    private static void authenticate(Activity screen, String number) {
        screen.findViewById(R.id.btn_otcerti).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void authenticatesFindsTheBeaconAndSends() {
        aa02_01_wbj_insu screen = open();
        Spinner vehicles = screen.findViewById(R.id.spinner_0201_carno);
        assertEquals(2, vehicles.getCount());
        assertEquals("서울12가3456", vehicles.getItemAtPosition(0));

        authenticate(screen, SERIAL);
        waitUntil(() -> screen.findViewById(R.id.btn_otsend).getVisibility() == View.VISIBLE);
        tap(screen, R.id.btn_otsend);
        Intent check = nextStarted(screen);
        assertEquals(BEACON, check.getStringExtra("TARGET_BEACON_ID"));

        // Devices already advertising reach the scan as it starts; the emitter's beacon comes later.
        BluetoothManager bt = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        // Both are advertising before launch: one has the wrong address, the other the right
        // address under a different name. Neither may finish the screen.
        BeaconStandIn.advertising("KECO-0002-95", "AA:BB:CC:00:00:02");
        BeaconStandIn.advertising("PHONE", BEACON);
        aa02_02_wbj_ble ble = launch(check);
        assertFalse(ble.isFinishing());
        // Only this advertisement finishes the screen, and it does so synchronously, so
        // isFinishing is checked straight after.
        BeaconStandIn.advertise("KECO-0001-95", BEACON);
        assertTrue(ble.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ble).getResultCode());

        // The beacon screen's RESULT_OK is handed back by hand. The send then runs off the main
        // thread and ends with a toast.
        shadowOf(screen).receiveResult(check, Activity.RESULT_OK, null);
        waitUntil(() -> "전송되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = null;
        // The server's stored sensings are searched by tag UID. If none matches, sent stays null
        // and the assertions below fail.
        for (JsonElement e : server.state().getAsJsonArray("sensings")) {
            if (e.getAsJsonObject().get("tagUid").getAsString().equals("KKR00ZB31200000000999")) sent = e.getAsJsonObject();
        }
        assertEquals("200010001", sent.get("emisEntn").getAsString());
        assertEquals(BEACON, sent.get("biconTag").getAsString());
        assertEquals("서울12가3456", sent.get("vehcNums").getAsString());
    }

    @Test
    public void aNumberOfAnotherLengthIsRefused() {
        aa02_01_wbj_insu screen = open();
        // Six digits against the seven of SERIAL are refused without a wait, so the refusal dialog
        // is already the latest.
        authenticate(screen, "100001");
        assertEquals("인증실패", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_otsend).getVisibility());
    }

    @Test
    public void anUnknownNumberHasNoAuthentication() {
        aa02_01_wbj_insu screen = open();
        // Seven digits pass the length check, so the refusal comes later, hence the wait.
        authenticate(screen, "9999999");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "인증정보가 없습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_otsend).getVisibility());
    }
}
