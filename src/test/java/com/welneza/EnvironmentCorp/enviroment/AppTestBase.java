/*
 * Base of the app's Robolectric tests. Before each test it starts a StubServer on a free port and
 * routes the JVM's traffic through it, sets a fixed ANDROID_ID, grants the location and Bluetooth
 * permissions and clears the kept reader. After each test it stops the server. Its helpers drive
 * the app as a user would: login fills in and taps the launcher, nextStarted waits for a started
 * activity, launch builds it, and pickGun or chooseGun put a gun in place. The waits spin the main
 * looper because the app's tasks post back to it from other threads.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.gun.GunStandIn;
import stubs.server.StubServer;

/**
 * Runs the app under Robolectric with the stand-ins of stubs/ up: the server (reached through the
 * JVM's proxy setting), a registered ANDROID_ID and, on request, the gun.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tests that need an unregistered device overwrite this value.
     */
    protected static final String DEVICE_ID = "0123456789abcdef";
    protected static final String GUN_ADDRESS = "00:11:22:AA:BB:CC";
    protected static final String GUN_NAME = "AT188 0001";

    protected StubServer server;
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        server = StubServer.start(0);
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // As at a fresh start of the app: no reader is kept yet, and none of an earlier test's events reach this one.
        if (ReaderManager.getReader() != null) ReaderManager.getReader().destroy();
        // The field is cleared by reflection because ReaderManager has no setter, and destroy
        // alone would leave the destroyed reader kept. mAddress is left as it is, which is
        // harmless because reuse also needs mReader to be non-null.
        ReflectionHelpers.setStaticField(ReaderManager.class, "mReader", null);
        // The host plays every sound as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the app's tasks run on their own threads meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each round idles the looper, checks the condition, then sleeps 20 ms. After 15 seconds
        // of real time the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks a view as a user would: the app's buttons ignore a second tap within a few seconds. */
    protected static void tap(Activity activity, int id) {
        // The clock moves 4 seconds before each click, so a tap right after another is not dropped
        // by the app's repeat guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what the user does with the app's tasks run at once, as when a task's work ends just
     * before the list view's next frame; fails unless the list view has heard of every change of
     * its rows by then, since that frame would throw. Then lets the tasks end.
     */
    protected static void beforeAFrame(ListView list, Runnable action) {
        // With tasks run inline, each task's background work finishes inside action.run(), before
        // the looper is idled again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        shadowOf(Looper.getMainLooper()).idle();
        action.run();
        // A ListView's count lags its adapter's until it is told of a change. Unequal counts here
        // mean rows changed without the list being told.
        assertEquals("rows the list view was not told of", list.getAdapter().getCount(), list.getCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button (AlertDialog.BUTTON_...) of the latest AlertDialog. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and logs in; returns the login screen, whose next started activity is the home. */
    protected aa01_Main login(String id, String password) {
        aa01_Main main = Robolectric.buildActivity(aa01_Main.class).setup().get();
        ((EditText) main.findViewById(R.id.txt_userid)).setText(id);
        ((EditText) main.findViewById(R.id.txt_userpass)).setText(password);
        // Only the tap is made here. Callers wait for its result with nextStarted or waitUntil.
        tap(main, R.id.btn_changepass);
        return main;
    }

    /** Waits for the activity to start one of the app's activities and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Intents without a component are taken off the queue and skipped, so the wait ends on the
        // first intent that names a class.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so the intent must be
            // explicit. An intent without a component throws here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * In the SearchReaderActivity that the activity has started, picks the paired gun of this name
     * and address as a user would, and hands the search screen's result back to the activity.
     */
    protected static void pickGun(Activity from, String name, String address) {
        Intent search = nextStarted(from);
        assertEquals(SearchReaderActivity.class.getName(), search.getComponent().getClassName());
        Intent again = shadowOf(from).peekNextStartedActivity();
        // If the caller asked for the search screen twice, the second identical intent is dropped,
        // as SINGLE_TOP would reuse one screen.
        if (again != null && search.filterEquals(again)) shadowOf(from).getNextStartedActivity(); // one screen: SINGLE_TOP
        BluetoothDevice gun = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(gun).setName(name);
        // The gun is made the only paired device, so it is row 0 of the search list that gets
        // clicked.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(gun));
        SearchReaderActivity screen = launch(search);
        shadowOf((ListView) screen.findViewById(R.id.list_rfid_search)).performItemClick(0);
        // The search screen's own result code and intent are fed back to the caller's
        // onActivityResult.
        shadowOf(from).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the gun as SearchReaderActivity would and joins the gun stand-in to its Bluetooth socket. */
    protected GunStandIn chooseGun(String... tags) {
        // commit writes synchronously, so the home reads this gun on its next start. The file is
        // the one PreferenceUtil opens.
        app.getSharedPreferences("BLOOT_CONNECT_INFO", Context.MODE_PRIVATE).edit()
                .putString("connect_bt_name", GUN_NAME).putString("connect_bt_macaddr", GUN_ADDRESS).commit();
        GunStandIn gun = GunStandIn.attach(GUN_ADDRESS, tags);
        assertNotNull(gun);
        return gun;
    }
}
