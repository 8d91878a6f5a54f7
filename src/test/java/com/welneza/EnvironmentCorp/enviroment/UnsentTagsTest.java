/*
 * Drives the two screens that list rows of the send_waste_info table through resend, forced delete
 * and an empty selection, then checks the table, the screens' static PDX_Lists, the count label
 * and what the server recorded. Each test seeds its rows through loginWithRows before any screen
 * is built, so the screen's list is filled from them when it is set up. After a send, the test
 * checks the table before the result dialog is confirmed and checks the list and the label after,
 * so the rows are deleted before the screen is redrawn.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The unsent tags (send_waste_info): aa09_01_wbj_faillistsend from the home, and aa03_01_wbj_crhinsu. */
public class UnsentTagsTest extends StoredTagsBase {

    @Test
    public void resendFromHomeReportsGpsOnceThenEachTag() {
        // The last row is a tag the server rejects, so one send both succeeds for two rows and
        // fails for one.
        loginWithRows("send_waste_info", "KKR00AB30000000000001", "KKR00AB30000000000002", "KKR00AB39999999999999");
        placeDevice();
        RFIDControlActivity home = launch(homeIntent);
        tap(home, R.id.btn_wbj_pnotsendtagserch);
        aa09_01_wbj_faillistsend screen = launch(nextStarted(home));
        assertEquals("미전송태그 수량 : 3", count(screen));

        // chk_allcheck selects every row, so the send covers all three.
        tap(screen, R.id.chk_allcheck);
        String message = sendAndWait(screen);

        // The server's FAIL text for the unissued tag is passed on in the message, which is also
        // the assertion's message so a mismatch prints it.
        assertTrue(message, message.contains("FAIL:발행되지 않은 태그입니다."));
        // Rows the server accepted are already gone from the table while the dialog is open, and
        // the rejected one stays.
        assertEquals(List.of("KKR00AB39999999999999"), tagsIn("send_waste_info"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog rebuilds the static list from the table, so the rejected row is
        // now its only entry and the count drops from 3 to 1.
        assertEquals("KKR00AB39999999999999", aa09_01_wbj_faillistsend.PDX_Lists.get(0).getTag_uid());
        assertEquals("미전송태그 수량 : 1", count(screen));
        JsonObject state = server.state();
        assertTrue(sensed(state, "KKR00AB30000000000001") && sensed(state, "KKR00AB30000000000002"));
        JsonArray gps = state.getAsJsonArray("gpsReports");
        // One GPS report goes out for the whole send, not one per tag.
        assertEquals(1, gps.size());
        JsonObject report = gps.get(0).getAsJsonObject();
        assertEquals(BEACON, report.get("biconTag").getAsString());
        assertEquals("37.5665", report.get("latPos").getAsString());
        assertEquals("C", report.get("scrSel").getAsString());
        assertEquals("서울12가3456", report.get("vehcNums").getAsString());
    }

    @Test
    public void forcedDeleteRemovesTheSelectedRowsAndRecounts() {
        loginWithRows("send_waste_info", "KKR00AB30000000000001", "KKR00AB30000000000002");
        // Built directly rather than through the home; setup() takes it through create, start and
        // resume, which is enough to load the rows.
        aa09_01_wbj_faillistsend screen = Robolectric.buildActivity(aa09_01_wbj_faillistsend.class).setup().get();
        // Row 0 is the first seeded tag, so only the second remains.
        tapRow(screen, 0);
        deleteSelected(screen);

        assertEquals(List.of("KKR00AB30000000000002"), tagsIn("send_waste_info"));
        // PDX_Lists is read through the class, so it is static and shared by every instance of
        // this screen.
        assertEquals(1, aa09_01_wbj_faillistsend.PDX_Lists.size());
        assertEquals("미전송태그 수량 : 1", count(screen));
    }

    @Test
    public void nothingSelectedGivesItsMessage() {
        loginWithRows("send_waste_info", "KKR00AB30000000000001");
        aa09_01_wbj_faillistsend screen = Robolectric.buildActivity(aa09_01_wbj_faillistsend.class).setup().get();
        // No row was tapped, so both send and delete stop at the same no-selection alert and touch
        // nothing.
        tap(screen, R.id.btn_sendipgo);
        assertEquals("선택된 항목이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        deleteSelected(screen);
        assertEquals("선택된 항목이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of("KKR00AB30000000000001"), tagsIn("send_waste_info"));
    }

    @Test
    public void resendWithTheServerDownTriesEachRowAndKeepsThem() {
        loginWithRows("send_waste_info", "KKR00AB30000000000001", "KKR00AB30000000000002");
        // Stopped before the screen exists, so every send attempt fails to reach the server.
        server.stop();
        String down = ":서버와의 통신에서 문제가 발생했습니다.\n";
        // A fixed header, then the per-row errors in the bracketed, comma-separated form of a Java
        // List's toString: two rows give two copies of the server-down text.
        String expected = "전송은 되었으나 등록이 실패된 목록은 리스트에서 삭제되지 않습니다.\n[" + down + ", " + down + "]";
        aa09_01_wbj_faillistsend screen = Robolectric.buildActivity(aa09_01_wbj_faillistsend.class).setup().get();
        tap(screen, R.id.chk_allcheck);
        assertEquals(expected, sendAndWait(screen));
        // The failed send kept both rows, so the older screen loads the same two and must give the
        // same message.
        aa03_01_wbj_crhinsu older = Robolectric.buildActivity(aa03_01_wbj_crhinsu.class).setup().get();
        tap(older, R.id.chk_allcheck);
        assertEquals(expected, sendAndWait(older));
        assertEquals(List.of("KKR00AB30000000000001", "KKR00AB30000000000002"), tagsIn("send_waste_info"));
    }

    @Test
    public void olderScreenDeletesThenResends() {
        loginWithRows("send_waste_info", "KKR00AB30000000000001", "KKR00AB30000000000002", "KKR00AB30000000000004");
        placeDevice();
        aa03_01_wbj_crhinsu screen = Robolectric.buildActivity(aa03_01_wbj_crhinsu.class).setup().get();
        // Row 2 is the third tag, deleted before the send, so the server never senses it.
        tapRow(screen, 2);
        deleteSelected(screen);
        // Three rows less the deleted one leave 2.
        assertEquals("미전송태그 수량 : 2", count(screen));

        tap(screen, R.id.chk_allcheck);
        String message = sendAndWait(screen);

        // The message counts the rows sent, here the 2 left after the delete.
        assertEquals("2 건이 전송되었습니다.", message);
        assertEquals(List.of(), tagsIn("send_waste_info"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, aa03_01_wbj_crhinsu.PDX_Lists.size());
        assertEquals("미전송태그 수량 : 0", count(screen));
        JsonObject state = server.state();
        assertTrue(sensed(state, "KKR00AB30000000000001") && sensed(state, "KKR00AB30000000000002"));
        assertTrue(!sensed(state, "KKR00AB30000000000004"));
        // Again a single GPS report for the send.
        assertEquals(1, state.getAsJsonArray("gpsReports").size());
    }
}
