/*
 * Shared helpers for tests of the local tables of unsent and duplicate tags. loginWithRows logs
 * in, sets homeIntent and fills a table through aa01_Main.SQLITE_DB, and tagsIn reads the table
 * back. The static helpers drive the list screen (tap a row, delete, resend) and search the fake
 * server's sensings. Subclasses call loginWithRows first, because the database and homeIntent are
 * only ready after the login.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Rows of the app's local tables of unsent and duplicate tags, and the list screens that show them. */
abstract class StoredTagsBase extends AppTestBase {

    /**
     * The beacon address written into the bicon_tag column of every seeded row.
     */
    static final String BEACON = "AA:BB:CC:00:00:01";

    /** The home that the login started. */
    protected Intent homeIntent;

    /** Logs carrier1 in and keeps rows of the table (send_waste_info or send_waste_info2) as aa02_01_wbj_insu2 writes them. */
    protected void loginWithRows(String table, String... tagUids) {
        aa01_Main main = login("carrier1", "pass1234");
        homeIntent = nextStarted(main);
        // The table is emptied first, so each given tag becomes exactly one row, repeated tags
        // included, and nothing else adds to the counts.
        aa01_Main.SQLITE_DB.execSQL("DELETE FROM " + table);
        for (String tagUid : tagUids) {
            // Only tag_uid differs between rows: company, device, beacon, emitter, weight 1500.0,
            // carrier and vehicle are the same for all. failddatetime comes from SQLite's
            // CURRENT_TIMESTAMP.
            aa01_Main.SQLITE_DB.execSQL("INSERT INTO " + table + "(company_no, cdma_no, bicon_tag, emis_entn, tag_uid, weight, tran_entn,"
                            + " vehc_nums, taeban_cnt, f_sensing_dt, failddatetime) values(?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP)",
                    new Object[]{"ATA2", DEVICE_ID.toUpperCase(), BEACON, "200010001", tagUid, "1500.0", "1018100001",
                            "서울12가3456", "0", "2024-03-07 10:00:00"});
        }
    }

    /** The tag_uid of each row of the table. */
    static List<String> tagsIn(String table) {
        List<String> tags = new ArrayList<>();
        // The cursor is closed by try-with-resources; without ORDER BY the rows come in whatever
        // order SQLite returns them.
        try (Cursor c = aa01_Main.SQLITE_DB.rawQuery("select tag_uid from " + table, null)) {
            while (c.moveToNext()) tags.add(c.getString(0));
        }
        return tags;
    }

    static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_count)).getText().toString();
    }

    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list_1);
        // The click passes a freshly bound row view and uses the position as the id, so the
        // screen's item listener sees a matching position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the delete button and confirms the dialog. */
    static void deleteSelected(Activity screen) {
        tap(screen, R.id.btn_selectdelete);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the resend button and waits for the dialog that ends the send; returns its message. */
    static String sendAndWait(Activity screen) {
        // The dialog showing before the tap is kept, so the wait below ends only on a dialog
        // opened by this send.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(screen, R.id.btn_sendipgo);
        // A progress dialog appears while sending; the wait ends on the first new dialog that is
        // not one, which is the one reporting the result.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static boolean sensed(JsonObject state, String tagUid) {
        for (JsonElement e : state.getAsJsonArray("sensings")) {
            // Returns true at the first sensing whose tagUid matches; otherwise the loop runs to
            // the end and returns false.
            if (e.getAsJsonObject().get("tagUid").getAsString().equals(tagUid)) return true;
        }
        return false;
    }

    /** Gives the device a GPS fix, which the resend reports to the server. */
    void placeDevice() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a last-known fix stamped with the current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
