/*
 * Tests the launcher aa01_Main against the StubServer. A carrier login fills the static lists of
 * vehicles, beacons, temporary and substitute emitters, and one emis_bicon_info row, before
 * RFIDControlActivity starts. A recycler login goes to RFIDControlActivity2 with no vehicles. Bad
 * or blank credentials show an error and start nothing. The test also covers btn_99, btn_end and
 * back, and checks that a device with no ANDROID_ID is told so and the screen closes.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The login screen (aa01_Main), the launcher. */
public class LoginTest extends AppTestBase {

    @Test
    public void carrierLogsInWithTheListsAndReachesTheHome() {
        aa01_Main main = login("carrier1", "pass1234");

        Intent next = nextStarted(main);
        assertEquals(RFIDControlActivity.class.getName(), next.getComponent().getClassName());
        // The lists are static on aa01_Main and are read once the home intent has been started.
        assertEquals(Arrays.asList("서울12가3456", "경기34나5678"), aa01_Main.차량번호리스트);
        List<String> beacons = new ArrayList<>();
        for (aa01_Main.인증비콘데이터 b : aa01_Main.인증비콘정보리스트들) beacons.add(b.get배출업체명() + " " + b.get배출업체의비콘태그번호());
        assertEquals(Arrays.asList("가나병원 AA:BB:CC:00:00:01", "다라의원 AA:BB:CC:00:00:02"), beacons);
        try (Cursor kept = aa01_Main.SQLITE_DB.rawQuery("select loginid, imsi_bicon, emis_entn_cd from emis_bicon_info", null)) {
            assertTrue(kept.moveToFirst());
            // The three columns are joined so that one assertion shows the whole row.
            assertEquals("carrier1 AA:BB:CC:00:00:03 200010003", kept.getString(0) + " " + kept.getString(1) + " " + kept.getString(2));
            // The count check after moveToFirst shows that the login stored exactly one row.
            assertEquals(1, kept.getCount());
        }
        assertEquals("마바요양원", aa01_Main.임시배출자데이터들.get(0).get임시배출자명());
        List<String> substitutes = new ArrayList<>();
        for (aa01_Main.대체입력배출자데이터 s : aa01_Main.대체입력데이터들) substitutes.add(s.get비콘태그());
        assertEquals(Arrays.asList("미구매", "AA:BB:CC:00:00:05", "대체입력제한"), substitutes);
        // Launching the home last checks that it starts from the state the login left.
        launch(next);
    }

    @Test
    public void recyclerWithoutVehiclesReachesTheRecyclerHome() {
        aa01_Main main = login("recycler1", "pass1234");

        Intent next = nextStarted(main);
        assertEquals(RFIDControlActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(aa01_Main.차량번호리스트.isEmpty());
        launch(next);
    }

    @Test
    public void wrongOrMissingCredentialsGiveTheirErrorAndTheScreenStays() {
        aa01_Main main = login("carrier1", "wrong");
        // The wrong password is refused only after the server answers, hence the wait. The blank
        // fields below are refused at once.
        waitUntil(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("로그인에실패"));
        assertEquals("로그인에실패\n아이디 또는 비밀번호가 일치하지 않습니다.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        ((EditText) main.findViewById(R.id.txt_userid)).setText(" ");
        ((EditText) main.findViewById(R.id.txt_userpass)).setText("pass1234");
        // An id of a single space counts as no id.
        tap(main, R.id.btn_changepass);
        assertEquals("[에러]\nID없음", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        ((EditText) main.findViewById(R.id.txt_userid)).setText("carrier1");
        ((EditText) main.findViewById(R.id.txt_userpass)).setText("");
        tap(main, R.id.btn_changepass);
        assertEquals("[에러]\n비번없음", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        // Every started intent is drained. Any with a component would have been a screen, so none
        // may have one.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
        assertFalse(main.isFinishing());
    }

    @Test
    public void btn99OpensTheHomeAndExitButtonAndBackAskBeforeClosing() {
        aa01_Main main = Robolectric.buildActivity(aa01_Main.class).setup().get();

        // btn_99 reaches the home without any login.
        tap(main, R.id.btn_99);
        assertEquals(RFIDControlActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tap(main, R.id.btn_end);
        Dialog asked = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the screen open. Back then asks again with a new dialog,
        // and yes closes the screen.
        asked.findViewById(R.id.noBtn).performClick();
        assertFalse(asked.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog askedAgain = ShadowDialog.getLatestDialog();
        assertTrue(askedAgain != asked && askedAgain.isShowing());
        askedAgain.findViewById(R.id.yesBtn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceWithoutAnIdIsToldSoAndTheScreenCloses() {
        // The null ANDROID_ID is set before the screen is built, so its create step already finds
        // no id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        aa01_Main main = Robolectric.buildActivity(aa01_Main.class).setup().get();

        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CDMA 번호 및 시리얼번호가 잘못되었습니다.", messageOf(told));
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen closes only after the press, so the test waits for it.
        waitUntil(main::isFinishing);
    }

    /**
     * Shared with HomeTest through a static import.
     */
    static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
