/*
 * Drives the password change screen the way a carrier reaches it: log in, launch the home from the
 * login's started intent, tap its change button, then launch what that starts. Each test fills the
 * three password fields through change and taps the screen's button. It then checks either that
 * the new password logs in and the old one is refused, or that each invalid entry gets its own
 * alert and records nothing on the server.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static com.welneza.EnvironmentCorp.enviroment.HomeTest.text;
import static com.welneza.EnvironmentCorp.enviroment.LoginTest.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The password change (aa12_00_wbj_changepassword), opened from the home. */
public class PasswordTest extends AppTestBase {

    private aa12_00_wbj_changepassword screen;

    @Before
    public void openFromTheHome() {
        // Clears the static mReader so the home built below does not pick up a reader left by an
        // earlier test.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        tap(home, R.id.btn_changepass);
        screen = launch(nextStarted(home));
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        assertEquals("carrier1", text(screen, R.id.txt_id));
        change("pass1234", "new5678", "new5678");
        // The screen finishes itself after a change is accepted. Waiting for that before reading
        // the toast keeps the check from running ahead of the answer.
        waitUntil(screen::isFinishing);
        assertEquals("패스워드가 변경되었습니다.", ShadowToast.getTextOfLatestToast());

        // The new password starts RFIDControlActivity. The old one only brings the failure alert,
        // which is polled because it comes asynchronously.
        assertEquals(RFIDControlActivity.class.getName(), nextStarted(login("carrier1", "new5678")).getComponent().getClassName());
        login("carrier1", "pass1234");
        waitUntil(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("로그인에실패"));
    }

    @Test
    public void emptyFieldsAndAMismatchedConfirmationGiveTheirMessage() {
        // A single space counts as no old password.
        change(" ", "new5678", "new5678");
        assertEquals("패스워드 변경에 실패 했습니다.\n기존 암호를 입력 하십시오.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        change("pass1234", "", "");
        assertEquals("패스워드 변경에 실패 했습니다.\n신규 암호를 입력 하십시오.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        change("pass1234", "new5678", "new567");
        assertEquals("패스워드 변경에 실패 했습니다.\n암호 확인이 동일하지 않습니다.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        // None of the three refusals finishes the screen or records a change on the server.
        assertFalse(screen.isFinishing());
        assertEquals(0, server.state().getAsJsonArray("passwordChanges").size());
    }

    private void change(String old, String changed, String confirmed) {
        ((EditText) screen.findViewById(R.id.txt_oldpass)).setText(old);
        ((EditText) screen.findViewById(R.id.txt_newpass)).setText(changed);
        ((EditText) screen.findViewById(R.id.txt_newpass_check)).setText(confirmed);
        tap(screen, R.id.btn_changepass);
    }
}
