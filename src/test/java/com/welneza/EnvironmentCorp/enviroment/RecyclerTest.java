/*
 * Tests a recycler's two screens reached from RFIDControlActivity2: receiving tags a carrier sent,
 * and shipping tags already received. Each screen loads and sends through tasks shown with a
 * progress dialog, so afterTask waits for those to close. elsewhere posts receive or ship requests
 * straight to the server, setting up tags changed by another handheld. Checks compare the screen's
 * selected/listed count, the static PDX_Lists and the server's sensings records.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The recyclers' home (RFIDControlActivity2): receiving (aa21_01_jhy_execinsu1) and shipping (aa22_01_jhy_exec1). */
public class RecyclerTest extends AppTestBase {

    /**
     * Sent as trtmEntn and expected back as receivedBy on the sensings.
     */
    static final String RECYCLER = "3018100001";
    /** The seed's tags sent by a carrier from emitters that hand their waste to this recycler. */
    static final String FIRST = "KKR00AB30000000000005";
    static final String SECOND = "KKR00CD70000000000013";
    /** A tag of the same emitters that the seed has not sent yet. */
    static final String THIRD = "KKR00AB30000000000001";

    /** Logs the recycler in, taps the button on its home and waits for the screen's list. */
    private Activity openFromHome(int button) {
        aa01_Main main = login("recycler1", "pass1234");
        Intent next = nextStarted(main);
        // A recycler's login leads to RFIDControlActivity2.
        assertEquals(RFIDControlActivity2.class.getName(), next.getComponent().getClassName());
        RFIDControlActivity2 home = launch(next);
        tap(home, button);
        Activity screen = launch(nextStarted(home));
        // The screen loads its list in a task, so this waits for it before returning.
        afterTask();
        return screen;
    }

    /** Waits until no task's progress dialog shows; returns the dialog shown last. */
    private static AlertDialog afterTask() {
        // Looks at every dialog shown so far, so any progress dialog still open keeps this
        // waiting.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK and runs just its click, not what the click posts. */
    private static void okNow(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the click's own work and leaves what it posts queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static String counts(Activity screen) {
        // Shows selected / listed, for example 2 / 2 after the check-all.
        return ((TextView) screen.findViewById(R.id.tv_totalcount)).getText().toString();
    }

    private JsonObject sensing(String tagUid) {
        for (JsonElement e : server.state().getAsJsonArray("sensings")) {
            if (e.getAsJsonObject().get("tagUid").getAsString().equals(tagUid)) return e.getAsJsonObject();
        }
        // Unlike PickupTestBase.sensing, this fails when the tag was never sensed.
        throw new AssertionError("not sensed: " + tagUid);
    }

    /** The recycler receives or ships ("receive", "ship") the tag on another handheld (straight to the server stand-in). */
    private void elsewhere(String step, String tagUid) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mobile/trtm/recycle/" + step)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"trtmEntn\":\"" + RECYCLER + "\",\"tagUid\":\"" + tagUid + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any answer but 200 fails before the screen is opened.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void receivesTheTagsHandedToThisRecycler() {
        Activity screen = openFromHome(R.id.btn_rec_insu);
        // Both tags the carrier sent are listed, none selected.
        assertEquals("0 / 2", counts(screen));

        tap(screen, R.id.chk_allcheck);
        assertEquals("2 / 2", counts(screen));
        tap(screen, R.id.btn_send);
        AlertDialog done = afterTask();
        assertEquals("2 건의 전송이 완료되었습니다.", message(done));
        beforeAFrame(screen.findViewById(R.id.list_1), () -> okNow(done));

        // After OK both received tags have left the list.
        assertEquals("0 / 0", counts(screen));
        assertEquals(RECYCLER, sensing(FIRST).get("receivedBy").getAsString());
        assertEquals(RECYCLER, sensing(SECOND).get("receivedBy").getAsString());
    }

    @Test
    public void shipsTheSelectedReceivedTags() throws IOException {
        elsewhere("receive", FIRST);
        elsewhere("receive", SECOND);
        Activity screen = openFromHome(R.id.btn_rec_exec);
        assertEquals("0 / 2", counts(screen));

        ListView list = screen.findViewById(R.id.list_1);
        // Selects row 1 through a freshly made view for it, without laying the list out.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The test reads which tag sits in row 1 instead of assuming FIRST or SECOND.
        String shipped = aa22_01_jhy_exec1.PDX_Lists.get(1).get태그번호();
        tap(screen, R.id.btn_send);
        AlertDialog done = afterTask();
        assertEquals("전송이 완료되었습니다.", message(done));
        beforeAFrame(list, () -> okNow(done));

        assertEquals("0 / 1", counts(screen));
        assertTrue(sensing(shipped).has("shippedAt"));
        // The other tag was not shipped and stays listed, as 0 / 1 showed.
        assertNull(sensing(shipped.equals(FIRST) ? SECOND : FIRST).get("shippedAt"));
    }

    @Test
    public void receivingNothingSelectedGivesItsMessage() {
        Activity screen = openFromHome(R.id.btn_rec_insu);
        tap(screen, R.id.btn_send);
        assertEquals("선택항목이 없습니다.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The refused send received nothing on the server either.
        assertEquals(0, server.state().getAsJsonArray("sensings").asList().stream()
                .filter(e -> e.getAsJsonObject().has("receivedBy")).count());
    }

    @Test
    public void aTagReceivedMeanwhileFailsAlone() throws Exception {
        Activity screen = openFromHome(R.id.btn_rec_insu);
        // FIRST is received after the list loaded, so it is still listed and the check-all selects
        // it.
        elsewhere("receive", FIRST);
        tap(screen, R.id.chk_allcheck);
        tap(screen, R.id.btn_send);
        AlertDialog partial = afterTask();

        // The message names FIRST's failure while SECOND still goes through.
        assertTrue(message(partial), message(partial).contains(FIRST + ":이미 입고된 태그입니다."));
        assertEquals(RECYCLER, sensing(SECOND).get("receivedBy").getAsString());
        // Meanwhile a carrier sends another tag for this recycler; OK shows what is left to receive.
        env_utils.callRestApiByPost("/waste/sensing/tag", new JSONObject().put("tranEntn", "1018100001")
                .put("emisEntn", "200010001").put("tagUid", THIRD).put("weight", "1500").put("vehcNums", "서울12가3456"));
        // Dismissing reloads the list from the server, which now offers only THIRD.
        beforeAFrame(screen.findViewById(R.id.list_1), () -> okNow(partial));
        assertEquals("0 / 1", counts(screen));
        assertEquals(THIRD, aa21_01_jhy_execinsu1.PDX_Lists.get(0).get태그번호());
    }

    @Test
    public void aTagShippedMeanwhileFailsAndTheShippedOnesLeaveTheList() throws IOException {
        elsewhere("receive", FIRST);
        elsewhere("receive", SECOND);
        Activity screen = openFromHome(R.id.btn_rec_exec);
        // FIRST is shipped after the list loaded, so the send below fails for it alone.
        elsewhere("ship", FIRST);
        tap(screen, R.id.chk_allcheck);
        tap(screen, R.id.btn_send);
        AlertDialog partial = afterTask();

        assertTrue(message(partial), message(partial).contains(FIRST + ":이미 인계된 태그입니다."));
        // ok runs everything the click posts and afterTask waits for the reload. Both tags then
        // leave the list, FIRST included, since it was shipped elsewhere.
        ok(partial);
        afterTask();
        assertEquals("0 / 0", counts(screen));
        assertTrue(sensing(SECOND).has("shippedAt"));
    }
}
