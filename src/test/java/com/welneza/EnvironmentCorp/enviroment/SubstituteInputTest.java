/*
 * Covers substitute input, using the pickup helpers from PickupTestBase. Pickup is opened either
 * from the menu button that starts it in substitute mode or from the switch button on the normal
 * pickup. Both paths show the notice screen aa13_00_wbj_dcinput; the menu path then goes through
 * the emitter chooser and the reason chooser aa15. Results are checked in the server's repSends,
 * gpsReports and sensings. One test also checks that the reason lookup is delivered to the list's
 * adapter on the main thread.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Substitute input (대체입력): an emitter without a beacon heard, sent with a reason. */
public class SubstituteInputTest extends PickupTestBase {

    /**
     * The guide text the notice screen shows; the tests wait for it because tv_msg is filled after
     * the screen opens.
     */
    private static final String GUIDE = "비콘이 인식되지 않는 배출업체는 대체입력 사유를 선택한 후 전송하십시오.";

    @Test
    public void menuOpensSubstituteInputAndTheTagsGoWithAReason() {
        openPickup(R.id.btn_wbj_insu3, TAG_31);
        aa13_00_wbj_dcinput notice = openFrom(pickup);
        waitUntil(() -> text(notice, R.id.tv_msg).equals(GUIDE));
        // Opened from the menu, the notice has no cancel button; opened from the switch button, it
        // has one.
        assertEquals(View.GONE, notice.findViewById(R.id.cancleBtn).getVisibility());
        tap(notice, R.id.okBtn);
        finished(notice);
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.linearLayout4131).getVisibility());

        tap(pickup, R.id.btn_sendalld1);
        aa02_01_wbj_insu2_bicon_popup2 emitters = openFrom(pickup);
        ListView list = emitters.findViewById(R.id.listview51);
        assertEquals(Arrays.asList("사아치과", "자차한의원", "카타약국"), names(list));
        // 카타약국's row, named with its branch, shows its beacon; drawn again for 사아치과 it does not.
        View recycled = list.getAdapter().getView(2, null, list);
        assertEquals("MAC: 대체입력제한", text(recycled, R.id.txt_12_mac));
        assertEquals("", text(list.getAdapter().getView(0, recycled, list), R.id.txt_12_mac));
        clickRow(list, 2);
        tap(emitters, R.id.okBtn);
        // A restricted emitter is refused with a message and the chooser stays open; row 1 is then
        // accepted and shown in tv_dcinput.
        assertEquals("선택한 업체는 대체입력 제한업체로, 대체입력 기능을 사용할 수 없습니다.", dialogMessage());
        assertFalse(emitters.isFinishing());
        clickRow(list, 1);
        tap(emitters, R.id.okBtn);
        finished(emitters);
        assertEquals("자차한의원", text(pickup, R.id.tv_dcinput));

        readTags(1);
        // 0.8 entered as the total weight is sent as weight 800.0.
        enterTotalWeight(0, "0.8");
        tap(pickup, R.id.btn_otsend3);
        aa15_dcinput_selectsau reason = openFrom(pickup);
        ListView reasons = reason.findViewById(R.id.listview);
        // The reasons load after the screen opens, so the test waits for all 4; both dates default
        // to today as yyyy-MM-dd.
        waitUntil(() -> reasons.getAdapter().getCount() == 4);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(Arrays.asList(today, today), Arrays.asList(text(reason, R.id.tv_0201_date1), text(reason, R.id.tv_0201_date2)));
        clickRow(reasons, 1);
        tap(reason, R.id.btn_ok);
        waitUntil(reason::isFinishing);
        finished(reason);
        waitUntil(() -> dialogMessage().equals("1 건이 전송 완료 되었습니다."));

        JsonObject state = server.state();
        assertEquals(Arrays.asList("200010005", "비콘 분실", "N", today.replace("-", "")),
                fields(state.getAsJsonArray("repSends").get(0).getAsJsonObject(), "emisEntn", "fixMemo", "sensingYn", "fixEndDate"));
        // The report carries scrSel R and the beacon of the chosen emitter, 200010005.
        assertEquals(Arrays.asList("R", "AA:BB:CC:00:00:05", "200010005"),
                fields(state.getAsJsonArray("gpsReports").get(0).getAsJsonObject(), "scrSel", "biconTag", "emisEntn"));
        assertEquals(Arrays.asList("200010005", "800.0"), fields(sensing("KKR00GH30000000000031"), "emisEntn", "weight"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the completion dialog closes the pickup screen.
        assertTrue(pickup.isFinishing());
    }

    @Test
    public void reasonsReachTheListOnTheMainThread() {
        nextStarted(login("carrier1", "pass1234"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the lookup ends before the screen's first frame
        Intent intent = new Intent(app, aa15_dcinput_selectsau.class).putExtra("배출업체코드_emis_entn", "200010005").putExtra("sensing_yn", "N");
        ActivityController<aa15_dcinput_selectsau> reason = Robolectric.buildActivity(aa15_dcinput_selectsau.class, intent).create();
        ListView reasons = reason.get().findViewById(R.id.listview);
        // Right after create, the ListView's own count must already match its adapter's, which
        // holds only if the result reached the adapter on the main thread.
        assertEquals(reasons.getAdapter().getCount(), reasons.getCount());
        reason.start().resume().visible();
        // The lookup's four reasons are in the adapter once the screen is visible.
        assertEquals(4, reasons.getAdapter().getCount());
    }

    @Test
    public void switchButtonEntersSubstituteInputAndLeavingItResetsTheScreen() {
        openPickup(R.id.btn_wbj_insu);
        tap(pickup, R.id.btn_dcinput);
        // The switch asks for confirmation before opening the notice screen.
        confirm();
        aa13_00_wbj_dcinput notice = openFrom(pickup);
        waitUntil(() -> text(notice, R.id.tv_msg).equals(GUIDE));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.cancleBtn).getVisibility());
        tap(notice, R.id.okBtn);
        finished(notice);
        // In substitute mode the title, switch button and date label change, the switch is
        // disabled and temporary discharge is hidden.
        assertEquals(Arrays.asList("운반자 인수(대체입력)", "대체입력 모드", "사유발생일"), screen());
        assertFalse(pickup.findViewById(R.id.btn_dcinput).isEnabled());
        assertEquals(View.GONE, pickup.findViewById(R.id.btn_tempdischarge).getVisibility());

        tap(pickup, R.id.btn_dcinputcancle);
        confirm();
        // Leaving the mode, again after a confirmation, restores the labels and buttons and hides
        // the chosen-emitter bar linearLayout4131.
        assertEquals(Arrays.asList("운반자 인수", "대체입력 전환", "배출일"), screen());
        assertTrue(pickup.findViewById(R.id.btn_dcinput).isEnabled());
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.btn_tempdischarge).getVisibility());
        assertEquals(View.GONE, pickup.findViewById(R.id.linearLayout4131).getVisibility());
    }

    private List<String> screen() {
        // Reads the title, switch button and date label, the three texts that flip between the
        // modes.
        return Arrays.asList(text(pickup, R.id.tv_titlep), text(pickup, R.id.btn_dcinput), text(pickup, R.id.tv_bcdate));
    }

    private static List<String> names(ListView list) {
        List<String> names = new java.util.ArrayList<>();
        // Each row is bound freshly through row, so the names follow the adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(row(list, i), R.id.txt_12_name));
        return names;
    }
}
