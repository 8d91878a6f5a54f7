/*
 * Tests the transit screen, which each test opens through open() after logging in. search, send
 * and confirm tap a button and then wait until no progress dialog is showing. Rows, read through a
 * freshly bound adapter view, are compared with the server's manifests, transits and
 * vehicleChanges arrays. The tests rely on the seed's two manifests for vehicle 1.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * aa04_01_wbj_storeagewhwaypoint2, opened by btn_wbj_bgchanggo on the carriers' home: the day's
 * transit tags of a vehicle, the transit send, the vehicle change and its cancel. The seed has
 * carrier1 send one tag of 가나병원 and one of 다라의원 today with 서울12가3456, hence two manifests.
 */
public class TransitTest extends AppTestBase {

    private static final String VEHICLE_1 = "서울12가3456";
    private static final String VEHICLE_2 = "경기34나5678";

    /**
     * Set by open(); every test must call it before using screen or list.
     */
    private aa04_01_wbj_storeagewhwaypoint2 screen;
    private ListView list;

    @Test
    public void searchListsTheDaysTransitTagsOfTheVehicle() {
        open();

        beforeAFrame(list, () -> screen.findViewById(R.id.btn_serch).performClick());

        // The seed's two sends give one manifest each, so 2 rows, in the same order as the
        // server's manifests.
        assertEquals(2, list.getAdapter().getCount());
        JsonArray manifests = server.state().getAsJsonArray("manifests");
        assertEquals(manifests.get(0).getAsJsonObject().get("manfNums").getAsString(), row(0, R.id.tv_ingeyno));
        assertEquals("가나병원", row(0, R.id.tv_outcmpname));
        assertEquals("일반의료폐기물(고)", row(0, R.id.tv_backname));
        assertEquals("미경유", row(0, R.id.tv_movetyn));
        assertEquals(VEHICLE_1, row(0, R.id.tv_movecarno));
        assertEquals("2.5", row(0, R.id.tv_weight));
        assertEquals("다라의원", row(1, R.id.tv_outcmpname));

        // Another vehicle empties the list; it carried nothing today.
        ((Spinner) screen.findViewById(R.id.spinner_0201_carno)).setSelection(1);
        // Choosing the second vehicle empties the list on its own; a search is then needed to get
        // the no-results message.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        search();
        assertEquals("조회정보가 없습니다.", message());
    }

    @Test
    public void sendMarksSelectedRowsPassedThrough() {
        open();
        search();

        // Passing a null view and the position checks row 0 by position alone.
        list.performItemClick(null, 0, 0);
        int shown = ShadowDialog.getShownDialogs().size();
        // The clock moves 4 seconds first, so the first tap counts as a new press; the second tap
        // follows at once and adds no dialog, giving shown + 1.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        screen.findViewById(R.id.btn_sendipgo).performClick();
        screen.findViewById(R.id.btn_sendipgo).performClick(); // a quick second tap sends nothing
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        waitForTasks();

        // The result counts newly passed rows and rows that were already passed; here 1 and 0.
        assertEquals("신규 경유처리: 1 건\n이미 경유상태: 0 건", message());
        confirm();
        // Only the checked row 0 changes to 경유; row 1 stays 미경유.
        assertEquals("경유", row(0, R.id.tv_movetyn));
        assertEquals("미경유", row(1, R.id.tv_movetyn));
        JsonObject transit = server.state().getAsJsonArray("transits").get(0).getAsJsonObject();
        assertEquals(row(0, R.id.tv_ingeyno), transit.get("manfNums").getAsString());
        // With no date picked, recvDt is today in yyyyMMdd form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), transit.get("recvDt").getAsString());
        assertEquals(VEHICLE_1, transit.get("fromVehcNums").getAsString());
    }

    @Test
    public void sendAfterPickingADateGivesItZeroPadded() {
        open();
        search();

        tap(screen, R.id.tv_0201_date1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 2 means March: shown as 2024년 3월 7일 and sent as
        // 20240307, with month and day padded to two digits.
        picker.updateDate(2024, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !picker.isShowing());
        assertEquals("2024년 3월 7일", ((TextView) screen.findViewById(R.id.tv_0201_date1)).getText().toString());
        list.performItemClick(null, 0, 0);
        send();

        JsonObject transit = server.state().getAsJsonArray("transits").get(0).getAsJsonObject();
        assertEquals("20240307", transit.get("recvDt").getAsString());
    }

    @Test
    public void changesTheVehicleOfPassedRowsThenCancels() {
        open();
        search();
        list.performItemClick(null, 0, 0);
        send();
        confirm();

        // Row 0 has passed through now, which the vehicle change requires, as the last test shows.
        list.performItemClick(null, 0, 0);
        ((Spinner) screen.findViewById(R.id.spinner_0201_carno2)).setSelection(1);
        tap(screen, R.id.btn_changecar);
        // The confirmation gives the number of checked manifests and the vehicle before and after
        // the change.
        assertEquals("현재 선택된 항목의 운반자 차량을 변경 하시겠습니까?\n\n인계번호 수량 :1 건\n변경전:" + VEHICLE_1 + " ▶ 변경후:" + VEHICLE_2, message());
        confirm();

        assertEquals(VEHICLE_2, row(0, R.id.tv_move2carno));
        // The change shows in the row's tv_move2carno and is stored on the manifest as
        // giveVehcNums.
        assertEquals(VEHICLE_2, manifest(0).get("giveVehcNums").getAsString());

        list.performItemClick(null, 0, 0);
        tap(screen, R.id.btn_changecarcancle);
        confirm();

        assertEquals("", row(0, R.id.tv_move2carno));
        // Cancelling clears the new vehicle from both the row and the manifest.
        assertEquals("", manifest(0).get("giveVehcNums").getAsString());
        JsonArray changes = server.state().getAsJsonArray("vehicleChanges");
        assertEquals("N", changes.get(0).getAsJsonObject().get("cancelYn").getAsString());
        assertEquals("Y", changes.get(1).getAsJsonObject().get("cancelYn").getAsString());
        // Both actions are logged: the change with cancelYn N, then the cancel with Y and the same
        // target vehicle.
        assertEquals(VEHICLE_2, changes.get(1).getAsJsonObject().get("toVehcNums").getAsString());
    }

    @Test
    public void sendAndVehicleChangeRefuseRowsThatDoNotQualify() {
        open();
        search();

        send();
        // Sending with no row checked is refused with a message.
        assertEquals("선택된 항목이 없습니다.", message());
        confirm();

        list.performItemClick(null, 0, 0);
        send();
        confirm();
        list.performItemClick(null, 0, 0);
        send();
        // Row 0 has already passed, so a second send of it is refused.
        assertEquals("이미 경유처리되었습니다.", message());
        confirm();

        // Still checked: the change to the vehicle it already is.
        tap(screen, R.id.btn_changecar);
        // The second vehicle spinner was never moved from vehicle 1, so the change would keep the
        // same vehicle and is refused.
        assertEquals("변경하려는 차량번호가 기존과 같습니다.", message());
        confirm();
        tap(screen, R.id.btn_changecarcancle);
        // A row whose vehicle was never changed cannot have a change cancelled.
        assertEquals("차량변경이 되지 않은 항목입니다.\n\n'취소' 할수 없습니다.", message());
        confirm();

        list.performItemClick(null, 1, 1);
        ((Spinner) screen.findViewById(R.id.spinner_0201_carno2)).setSelection(1);
        tap(screen, R.id.btn_changecar);
        // Adding row 1, which has not passed, makes the whole change refused, so no vehicle change
        // reaches the server.
        assertEquals("미경유 항목 제외후, 재진행 하시기 바랍니다.", message());
        assertEquals(0, server.state().getAsJsonArray("vehicleChanges").size());
    }

    /** Logs carrier1 in and opens the screen from the home's button. */
    private void open() {
        aa01_Main main = login("carrier1", "pass1234");
        RFIDControlActivity home = launch(nextStarted(main));
        tap(home, R.id.btn_wbj_bgchanggo);
        Intent started = nextStarted(home);
        // The screen is launched from the intent the home's button started, not built directly.
        screen = launch(started);
        list = screen.findViewById(R.id.list_1);
    }

    private void search() {
        tap(screen, R.id.btn_serch);
        waitForTasks();
    }

    private void send() {
        tap(screen, R.id.btn_sendipgo);
        waitForTasks();
    }

    /** Presses the positive button of the dialog on top, then lets any task it starts finish. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK may start a server task, so the wait keeps later assertions from reading
        // state that has not been updated yet.
        waitForTasks();
    }

    /** Waits until no progress dialog of the screen's tasks is showing. */
    private static void waitForTasks() {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The wait ends when the latest dialog is not a progress dialog or is no longer
            // showing.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A text of a row as the screen's adapter binds it. */
    private String row(int position, int id) {
        // Passing null as the convertView binds a new view each time, so the text reflects the
        // adapter's data right after each action.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private JsonObject manifest(int index) {
        return server.state().getAsJsonArray("manifests").get(index).getAsJsonObject();
    }
}
