/*
 * Shared setup for the pick-up tests. device() gives the app a battery broadcast, Bluetooth on and
 * a last GPS location. openPickup logs in, connects a gun holding the given tags and opens the
 * pick-up screen, and leave() tears down every screen, the service, the reader and the gun.
 * Activities are built by hand, so startedBy records which activity started each child and with
 * which intent, letting finished deliver the child's result as the system would. The other helpers
 * read views, dialogs, the local SQLite tables and the server's JSON state.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.types.ConnectState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.beacon.BeaconStandIn;
import stubs.gun.GunStandIn;

/**
 * The carrier's pick-up screen (aa02_01_wbj_insu2), opened from the home with the gun connected,
 * and the device around it: battery, Bluetooth, a position fix, and the beacons that the scan of
 * ForegroundService hears.
 */
public abstract class PickupTestBase extends AppTestBase {

    /** Tags of the seed as the gun reports them: PC word, then EPC. */
    protected static final String TAG_1 = "3000" + "2CB4B0C010B3C30C30C30C30C30C30C4";  // KKR00AB30000000000001, kind 3 solid
    protected static final String TAG_2 = "3000" + "2CB4B0C010B3C30C30C30C30C30C30C8";  // KKR00AB30000000000002, kind 3 solid
    protected static final String TAG_3 = "3000" + "2CB4B0C010B4C70C30C30C30C30C30CC";  // KKR00AB41000000000003, kind 4 liquid
    protected static final String TAG_4 = "3000" + "2CB4B0C010B3C30C30C30C30C30C30D0";  // KKR00AB30000000000004, kind 3 solid
    protected static final String TAG_5 = "3000" + "2CB4B0C010B3C30C30C30C30C30C30D4";  // KKR00AB30000000000005, sent before
    protected static final String TAG_6 = "3000" + "2CB4B0C010B1C30C30C30C30C30C30D8";  // KKR00AB10000000000006, kind 1 solid
    protected static final String TAG_7 = "3000" + "2CB4B0C010B1C30C30C30C30C30C30DC";  // KKR00AB10000000000007, kind 1 solid
    protected static final String TAG_11 = "3000" + "2CB4B0C03133C30C30C30C30C30C31C4"; // KKR00CD30000000000011, 다라의원's
    protected static final String TAG_31 = "3000" + "2CB4B0C07233C30C30C30C30C30C33C4"; // KKR00GH30000000000031, 자차한의원's
    protected static final String TAG_41 = "3000" + "2CB4B0C092B4C30C30C30C30C30C34C4"; // KKR00IJ40000000000041, 마바요양원's
    /** Beacon of 가나병원 (200010001). */
    protected static final String BEACON_1 = "AA:BB:CC:00:00:01";

    protected GunStandIn gun;
    protected RFIDControlActivity home;
    protected aa02_01_wbj_insu2 pickup;
    protected ActivityController<aa02_01_wbj_insu2> pickupController;
    /**
     * Every pick-up controller built, reopened ones included, so leave() can destroy them all.
     */
    private final List<ActivityController<aa02_01_wbj_insu2>> pickups = new ArrayList<>();
    /**
     * Maps each child to its starter and start intent. It is filled by reopen and openFrom and
     * read by finished.
     */
    private final Map<Activity, Object[]> startedBy = new HashMap<>();
    private ServiceController<ForegroundService> service;

    @Before
    public void device() {
        // As at a fresh start of the app: the home makes its reader from the gun chosen below.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
        // Sticky, so the screen receives level 80 of 100 whenever it registers, which gives
        // Batt:80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf(adapter()).setEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        // Becomes the GPS provider's last known location, which the sends report as latPos
        // 37.5665.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void leave() {
        for (ActivityController<aa02_01_wbj_insu2> c : pickups) c.destroy();
        // Each step is skipped when the test never created that part.
        if (service != null) service.destroy();
        ATEAReader reader = ReaderManager.getReader();
        if (reader != null) reader.disconnect();
        if (gun != null) gun.close();
    }

    /** Logs in as carrier1, connects the gun from the home and taps the home's button (btn_wbj_insu or btn_wbj_insu3). */
    protected aa02_01_wbj_insu2 openPickup(int button, String... tags) {
        aa01_Main main = login("carrier1", "pass1234");
        // Must come before the home launches, since the home makes its reader from this gun.
        gun = chooseGun(tags);
        home = launch(nextStarted(main));
        // The button is tapped only after the reader reports Connected.
        waitUntil(() -> ReaderManager.getReader().getState() == ConnectState.Connected);
        tap(home, button);
        // The home's tap only records an intent; reopen builds the screen from it.
        return reopen(nextStarted(home));
    }

    /** Starts the pick-up screen (again) from the home's intent. */
    protected aa02_01_wbj_insu2 reopen(Intent intent) {
        // setup() runs the screen through create, start and resume, so it is ready on return.
        pickupController = Robolectric.buildActivity(aa02_01_wbj_insu2.class, intent).setup();
        pickups.add(pickupController);
        // The home is recorded as starter, so finished can hand the pick-up screen's result back
        // to it.
        startedBy.put(pickupController.get(), new Object[]{home, intent});
        return pickup = pickupController.get();
    }

    /** Starts the activity that this one started last, as the system would. */
    protected <T extends Activity> T openFrom(Activity parent) {
        Intent intent = nextStarted(parent);
        T child = launch(intent);
        startedBy.put(child, new Object[]{parent, intent});
        return child;
    }

    /** Hands the result of a finished activity to the one that started it. */
    protected void finished(Activity child) {
        Object[] from = startedBy.get(child);
        // Fails the test rather than hand over a result from a child that has not finished.
        assertTrue(child.isFinishing());
        shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs what the starter posts on receiving the result, such as the text the tests read
        // next.
        idle();
    }

    /** Lets the host run the beacon service that the screen starts 3 s after it opens; returns once its scan is on. */
    protected void runBeaconService() {
        // Moving the clock 3 s makes the screen's delayed start due, and idle runs it so the start
        // request is recorded.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1.
        service = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        // Advertisements are heard only once the service has registered a scan callback.
        waitUntil(() -> !scanner.getScanCallbacks().isEmpty());
    }

    /** One advertisement heard by the scan: a device of this name at this address. */
    protected void beacon(String address, String name) {
        BeaconStandIn.advertise(name, address);
    }

    /** Reads the gun's field and waits until the screen shows this many tags. */
    protected void readTags(int shown) {
        // Fails at once if pullTrigger returns false.
        assertTrue(gun.pullTrigger());
        // Waits on the shown count, so skipped tags do not stop the wait from ending.
        waitUntil(() -> text(pickup, R.id.tag_count).equals(String.valueOf(shown)));
    }

    /** Types a kind's total weight (kg) into the dialog of its row's tv_totalweight. */
    protected void enterTotalWeight(int row, String kg) {
        row((ListView) pickup.findViewById(R.id.tag_list), row).findViewById(R.id.tv_totalweight).performClick();
        type(kg);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    protected static View row(ListView list, int position) {
        // A ListView has no children until it is measured and laid out. At 1080 by 4000 px it
        // makes rows for every position that fits, and getChildAt matches the adapter position
        // while the first visible position is 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    protected static void clickRow(ListView list, int position) {
        // The row id is passed as the position too; idle runs what the listener posts.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** Types into the input of the latest AlertDialog. */
    protected static void type(String value) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(value);
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps yesBtn of the latest of the screen's own dialogs (z_dialog*). */
    protected static void confirm() {
        // The screen's own dialogs are not AlertDialogs, so the latest one is found through
        // ShadowDialog and its yesBtn.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static List<String> cells(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(row, id));
        return texts;
    }

    protected static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // The cursor closes even if a read throws. Each row contributes its first column as a
        // string.
        try (Cursor c = aa01_Main.SQLITE_DB.rawQuery(sql, args)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** The server's record of a sensed tag, or null. */
    protected JsonObject sensing(String tagUid) {
        // The first record with this tagUid wins.
        for (JsonElement e : server.state().getAsJsonArray("sensings")) {
            if (e.getAsJsonObject().get("tagUid").getAsString().equals(tagUid)) return e.getAsJsonObject();
        }
        // Null instead of a failure, so a test can assert that a tag was never sensed.
        return null;
    }

    protected static List<String> fields(JsonObject o, String... keys) {
        List<String> values = new ArrayList<>();
        // A missing key makes get return null and fails here.
        for (String k : keys) values.add(o.get(k).getAsString());
        return values;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
