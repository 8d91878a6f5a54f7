/*
 * Opens aa05_01_wbj_pegimulserch from either home with the GunStandIn attached and checks what the
 * screen shows after each trigger pull. Each test picks the gun's tags, logs in, waits until
 * ReaderManager's reader is connected, taps the lookup button and launches the screen the home
 * started, then pulls the trigger through a helper that waits for the lookup's dialog to end.
 * @Before clears the home's static reader and @After switches the gun off, so no test meets
 * another test's gun.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static com.ellevio.lib.atx88.protocol.ATx88Command.SUB_POWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ellevio.lib.transport.types.ConnectState;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.gun.GunStandIn;

/**
 * aa05_01_wbj_pegimulserch, opened by btn_wbj_pinfoserch on the carriers' home and by
 * btn_rec_pinfoserch on the recyclers' home, with the gun connected there: a trigger pull reads
 * the tags in the gun's field (PC word 3000, then the EPC of seed.json), a KKR tag is looked up.
 */
public class WasteLookupTest extends AppTestBase {

    /** KKR00AB30000000000005, sent by carrier1 today in the seed. */
    private static final String KKR_SENT = "3000" + "2CB4B0C010B3C30C30C30C30C30C30D4";
    /** KKR00CD70000000000013, sent by carrier1 today in the seed; 다라의원's waste, handled by 마바재활용(주). */
    private static final String KKR_OTHER_EMITTER = "3000" + "2CB4B0C03137C30C30C30C30C30C31CC";
    /** KKR00AB30000000000009, a KKR tag the server never issued. */
    private static final String KKR_UNKNOWN = "3000" + "2CB4B0C010B3C30C30C30C30C30C30E4";
    /** KKR00AB30000000000001, issued but not sent yet. */
    private static final String KKR_UNSENT = "3000" + "2CB4B0C010B3C30C30C30C30C30C30C4";
    /** A tag whose EPC does not decode to KKR. */
    private static final String NOT_KKR = "3000" + "28B4B0C30C33C30C30C30C30C30C3161";

    /**
     * Set by each test; the null check on switching it off covers a test that fails before
     * choosing its gun.
     */
    private GunStandIn gun;

    @Before
    public void forgetTheGunOfEarlierTests() {
        // The carriers' home keeps its reader in a static that outlives a test.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
    }

    @After
    public void switchGunOff() {
        if (gun != null) gun.close();
    }

    @Test
    public void carriersHomeTriggerLooksUpTheKkrTagAndIgnoresOthers() {
        // The non-KKR tag comes first, yet only the KKR tag's data appears on the screen, so the
        // screen skips reads that don't decode to KKR.
        gun = chooseGun(NOT_KKR, KKR_SENT);
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        // The lookup button is only tapped once the reader is connected, so the screen's reader
        // setup reaches the gun.
        waitForGun();
        tap(home, R.id.btn_wbj_pinfoserch);
        aa05_01_wbj_pegimulserch screen = launch(nextStarted(home));
        // The gun starts at 270, so 100 here was written by the screen when it opened.
        assertEquals("100", gun.getSetting(SUB_POWER));

        pullTrigger();

        assertEquals("KKR00AB30000000000005", text(screen, R.id._tv_01));
        assertEquals("2.5", text(screen, R.id._tv_02));
        // The manifest number is generated by the server, so it is compared with the server's
        // first manifest rather than a fixed value.
        assertEquals(server.state().getAsJsonArray("manifests").get(0).getAsJsonObject().get("manfNums").getAsString(),
                text(screen, R.id._tv_03));
        assertEquals("가나병원", text(screen, R.id._tv_07));
        assertEquals("가나환경운반(주)", text(screen, R.id._tv_08));
        assertEquals("서울12가3456", text(screen, R.id._tv_12));
        assertEquals("일반의료폐기물", text(screen, R.id._tv_add_pagimulnm));
        assertEquals("고상", text(screen, R.id._tv_add_sungsang));
        // The last dialog is the lookup's progress dialog, which the trigger helper has waited to
        // close.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void recyclersHomeTriggerLooksUpTheKkrTag() {
        gun = chooseGun(KKR_OTHER_EMITTER);
        // The recyclers' login lands on RFIDControlActivity2, whose own lookup button opens the
        // same screen.
        RFIDControlActivity2 home = launch(nextStarted(login("recycler1", "pass1234")));
        waitForGun();
        tap(home, R.id.btn_rec_pinfoserch);
        aa05_01_wbj_pegimulserch screen = launch(nextStarted(home));

        pullTrigger();

        assertEquals("KKR00CD70000000000013", text(screen, R.id._tv_01));
        assertEquals("다라의원", text(screen, R.id._tv_07));
        assertEquals("마바재활용(주)", text(screen, R.id._tv_09));
        assertEquals("혈액오염폐기물", text(screen, R.id._tv_add_pagimulnm));
    }

    @Test
    public void tagTheServerDoesNotKnowGivesItsErrorAndTheNextPullStillLooksUp() {
        gun = chooseGun(KKR_UNKNOWN);
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        waitForGun();
        tap(home, R.id.btn_wbj_pinfoserch);
        aa05_01_wbj_pegimulserch screen = launch(nextStarted(home));

        pullTrigger();

        Dialog latest = ShadowDialog.getLatestDialog();
        assertEquals("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n조회정보가 없습니다.",
                ((TextView) latest.findViewById(android.R.id.message)).getText().toString());
        // On this error the tag field stays empty.
        assertEquals("", text(screen, R.id._tv_01));
        ((android.app.AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the tags in the field change; the reader connection and the screen stay the same.
        gun.setTags(KKR_SENT);
        pullTrigger();
        assertEquals("KKR00AB30000000000005", text(screen, R.id._tv_01));

        // A tag not sent yet has no weight in the reply; the rest still shows.
        gun.setTags(KKR_UNSENT);
        pullTrigger();
        assertEquals("KKR00AB30000000000001", text(screen, R.id._tv_01));
        assertEquals("", text(screen, R.id._tv_02));
        assertEquals("가나병원", text(screen, R.id._tv_07));
    }

    private static void waitForGun() {
        // Both checks are needed: the static reader is null until a home creates it, and it exists
        // before it is connected.
        waitUntil(() -> ReaderManager.getReader() != null && ReaderManager.getReader().getState() == ConnectState.Connected);
    }

    /** Pulls the trigger and waits until the lookup it starts has ended (its progress dialog closed). */
    private void pullTrigger() {
        // The latest dialog before the pull; the wait below needs a different one to appear.
        Dialog before = ShadowDialog.getLatestDialog();
        // The gun refuses a pull while its key action setting is off, so a false here means the
        // screen never switched it on.
        assertTrue(gun.pullTrigger());
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // An error alert ends the wait at once, while a progress dialog ends it only once it
            // is no longer showing.
            return d != before && (!(d instanceof ProgressDialog) || !d.isShowing());
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
