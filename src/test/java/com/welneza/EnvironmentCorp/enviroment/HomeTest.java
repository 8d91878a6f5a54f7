/*
 * Checks what RFIDControlActivity does on entry after login. With an unregistered ANDROID_ID it
 * opens aa53_check, and for carrier2 a notice comes first. With stored unsent rows, its two list
 * buttons take the alert or normal colour according to which table holds rows. Rows in
 * send_waste_info also raise a prompt that leads to the failed-list screen. Rows are written
 * straight into the app's SQLite database before the home is launched.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static com.welneza.EnvironmentCorp.enviroment.LoginTest.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the carriers' home (RFIDControlActivity) does on entry after the login. */
public class HomeTest extends AppTestBase {

    @Before
    public void noGunYet() {
        // Clears the home's static reader so that no gun from an earlier test counts as connected.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
    }

    @Test
    public void noticeOpensAndThenTheUnregisteredDeviceIsTold() {
        // Replaces the registered ANDROID_ID set by AppTestBase, so this device is unknown.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1111222233334444");
        RFIDControlActivity home = launch(nextStarted(login("carrier2", "pass5678")));

        Intent noticeIntent = nextStarted(home);
        aa53_notice notice = launch(noticeIntent);
        assertEquals("시스템 점검 안내", text(notice, R.id.tv_title1));
        assertEquals("매주 일요일 02:00~04:00 시스템 점검이 있습니다.", text(notice, R.id.tv_notice1));
        tap(notice, R.id.btn_ok);
        assertTrue(notice.isFinishing());
        // The notice's result is returned by hand as RESULT_CANCELED, and the home then goes on to
        // the check.
        shadowOf(home).receiveResult(noticeIntent, Activity.RESULT_CANCELED, null);

        Intent check = nextStarted(home);
        assertEquals(aa53_check.class.getName(), check.getComponent().getClassName());
        assertEquals("등록된 미검증", check.getStringExtra("get_title"));
    }

    @Test
    public void unregisteredDeviceOpensTheCheckWithItsSerial() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1111222233334444");
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));

        aa53_check check = launch(nextStarted(home));
        assertEquals("미등록 기기", text(check, R.id.tv_title1));
        assertTrue(text(check, R.id.tv_notice1).contains("장치S/N:1111222233334444"));
        // Back does not close the check screen. Only its OK button does.
        check.onBackPressed();
        assertFalse(check.isFinishing());
        tap(check, R.id.btn_ok);
        assertTrue(check.isFinishing());
    }

    @Test
    public void unsentTagsArePromptedAndTheButtonsTakeTheirTablesColours() {
        aa01_Main main = login("carrier1", "pass1234");
        Intent homeIntent = nextStarted(main);
        // The row is added after login but before the home starts, so the home's entry reads it.
        addRow("send_waste_info2", "KKR00AB30000000000002");
        RFIDControlActivity home = launch(homeIntent);
        // #a71919 marks the button whose table has rows and #008080 the empty one. Here only
        // send_waste_info2 has a row.
        assertEquals(Color.parseColor("#a71919"), colour(home, R.id.btn_wbj_doubletagserch));
        assertEquals(Color.parseColor("#008080"), colour(home, R.id.btn_wbj_pnotsendtagserch));
        // A row in send_waste_info2 alone raises no prompt.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The table is emptied and the same home intent is launched again, so the colours swap
        // along with the tables.
        aa01_Main.SQLITE_DB.execSQL("delete from send_waste_info2");
        addRow("send_waste_info", "KKR00AB30000000000001");
        home = launch(homeIntent);
        assertEquals(Color.parseColor("#008080"), colour(home, R.id.btn_wbj_doubletagserch));
        assertEquals(Color.parseColor("#a71919"), colour(home, R.id.btn_wbj_pnotsendtagserch));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[알림]미전송태그", shadowOf(prompt).getTitle().toString());
        assertTrue(messageOf(prompt).startsWith("미전송태그 리스트가 존재합니다."));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(aa09_01_wbj_faillistsend.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    private static void addRow(String table, String tagUid) {
        // cdma_no is bound to the value the app keeps in Curent_TELEPHONY_SERVICE. Every other
        // column is fixed.
        aa01_Main.SQLITE_DB.execSQL("insert into " + table + "(company_no, cdma_no, bicon_tag, emis_entn, tag_uid, weight, tran_entn, vehc_nums,"
                        + " taeban_cnt, f_sensing_dt, failddatetime) values('ATA3', ?, 'AA:BB:CC:00:00:01', '200010001', ?, '2.5', '1018100001',"
                        + " '서울12가3456', '0', '2026-01-05 10:00:00', CURRENT_TIMESTAMP)",
                new Object[]{aa01_Main.Curent_TELEPHONY_SERVICE, tagUid});
    }

    private static int colour(Activity activity, int id) {
        // The colour read is the button's text colour, not its background.
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
