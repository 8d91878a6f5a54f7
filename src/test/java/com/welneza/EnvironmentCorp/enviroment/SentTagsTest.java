/*
 * Checks the two sent-tag screens against the fake server's recorded state after carrier1 logs in.
 * The per-tag list is reached from the home's button, and the totals screen is built directly with
 * Robolectric. Rows are read by binding a fresh adapter view through row and text, so the
 * assertions see what the adapter binds, not what was last drawn. The search helper waits for the
 * progress dialog to go away, and message reads the latest dialog's text.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tags sent on a day with a vehicle: aa06_01_wbj_sendtagserch2 (btn_wbj_psendtagserch on the
 * carriers' home) lists them one by one, aa06_01_wbj_sendtagserch1 (opened by nothing) gives the
 * totals. The seed has carrier1 send KKR00AB30000000000005 (가나병원, 2.5 kg) and
 * KKR00CD70000000000013 (다라의원, 1.2 kg) today with 서울12가3456.
 */
public class SentTagsTest extends AppTestBase {

    @Test
    public void listsEachSentTagNormalOrDuplicateWithTheColumnsTheBoxesShow() throws Exception {
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        // The truck sends 가나병원's tag a second time.
        JSONObject again = new JSONObject().put("tranEntn", "1018100001").put("emisEntn", "200010001")
                .put("tagUid", "KKR00AB30000000000005").put("weight", "2500").put("vehcNums", "서울12가3456");
        // Sending a tag that was already sent makes the server answer FAIL2, yet the send is still
        // recorded, so the list later holds three rows.
        assertEquals("FAIL2", env_utils.callRestApiByPost("/waste/sensing/tag", again).getResult());
        tap(home, R.id.btn_wbj_psendtagserch);
        aa06_01_wbj_sendtagserch2 screen = launch(nextStarted(home));
        ListView list = screen.findViewById(R.id.list_1);

        // The click runs through beforeAFrame with the list, so the rows are checked as the
        // adapter holds them once the search has filled it.
        beforeAFrame(list, () -> screen.findViewById(R.id.btn_serch).performClick());

        // Two seeded sends plus the repeat of 가나병원's tag give 3 rows, and the repeat comes last at
        // position 2.
        assertEquals(3, list.getAdapter().getCount());
        // The first recorded sensing is the original send of the repeated tag; its sensingDate is
        // what the duplicate row must show as the earlier date.
        JsonObject first = server.state().getAsJsonArray("sensings").get(0).getAsJsonObject();
        View row = row(list, 0);
        assertEquals("정상", text(row, R.id.tv_okdouble));
        assertEquals(Color.parseColor("#0c21e5"), ((TextView) row.findViewById(R.id.tv_okdouble)).getCurrentTextColor());
        assertEquals("일반의료폐기물", text(row, R.id.tv_pegimulname));
        assertEquals("2.5", text(row, R.id.tv_weight44));
        assertEquals("고상", text(row, R.id.tv_liquidname));
        assertEquals("가나병원", text(row, R.id.tv_baechul4));
        // The manifest and tag columns of each row stay hidden while their checkboxes are
        // unchecked.
        assertEquals(View.GONE, row.findViewById(R.id.LinearLayout_inge).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.LinearLayout_tag).getVisibility());
        View duplicate = row(list, 2);
        assertEquals("중복", text(duplicate, R.id.tv_okdouble));
        assertEquals(Color.parseColor("#a41e22"), ((TextView) duplicate.findViewById(R.id.tv_okdouble)).getCurrentTextColor());
        assertEquals(first.get("sensingDate").getAsString(), text(duplicate, R.id.tv_jungbokdate));

        ((CheckBox) screen.findViewById(R.id.chk_inge_startdate)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chk_tag)).setChecked(true);

        // Checking the two boxes shows the header columns at once; row 0 is then bound again
        // because the view fetched earlier was made before the change.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout_inge2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout_tag2).getVisibility());
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.LinearLayout_inge).getVisibility());
        assertEquals(first.get("manfNums").getAsString(), text(row, R.id.tv_inge1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.LinearLayout_tag).getVisibility());
        assertEquals("KKR00AB30000000000005", text(row, R.id.tv_tag9));
    }

    @Test
    public void vehicleThatSentNothingGivesNoRowsAndItsMessage() {
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        tap(home, R.id.btn_wbj_psendtagserch);
        aa06_01_wbj_sendtagserch2 screen = launch(nextStarted(home));
        ((Spinner) screen.findViewById(R.id.spinner_0201_carno)).setSelection(1);

        // A vehicle with no sends ends in an empty list plus a dialog, so this waits on the
        // progress dialog instead of on a frame.
        search(screen);

        assertEquals(0, ((ListView) screen.findViewById(R.id.list_1)).getAdapter().getCount());
        // For an empty result the screen shows its network-error text followed by the no-results
        // text in one message.
        assertEquals("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n조회정보가 없습니다.", message());
    }

    @Test
    public void totalsScreenGivesEachEmitterKindAndStateWithWeightAndCount() {
        aa06_01_wbj_sendtagserch1 screen = openTotals();
        ListView list = screen.findViewById(R.id.list_1);

        beforeAFrame(list, () -> screen.findViewById(R.id.btn_serch).performClick());

        // One row per emitter, waste kind and state: each seeded emitter sent one tag, so 2 rows,
        // each with a count of 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("가나병원", text(row, R.id.tv_bachulup));
        assertEquals("일반의료폐기물", text(row, R.id.tv_pegimulname));
        assertEquals("고상", text(row, R.id.tv_liquidname));
        assertEquals("2.5", text(row, R.id.tv_totalweight));
        assertEquals("1", text(row, R.id.tv_totalcount));
        assertEquals("다라의원", text(row(list, 1), R.id.tv_bachulup));
        assertEquals("1.2", text(row(list, 1), R.id.tv_totalweight));
    }

    @Test
    public void totalsSearchedAgainAreShownOnce() {
        aa06_01_wbj_sendtagserch1 screen = openTotals();
        ListView list = screen.findViewById(R.id.list_1);

        search(screen);
        search(screen);

        // A second search must replace the rows, not append them: 2 rows, not 4.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Logs carrier1 in, then starts the totals screen on its own. */
    private aa06_01_wbj_sendtagserch1 openTotals() {
        assertNotNull(nextStarted(login("carrier1", "pass1234")));
        // No button opens the totals screen, so it is built directly; the assertion only checks
        // that the login started the home.
        return Robolectric.buildActivity(aa06_01_wbj_sendtagserch1.class).setup().get();
    }

    private static void search(Activity screen) {
        tap(screen, R.id.btn_serch);
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The wait ends when the latest dialog is not a progress dialog or is no longer
            // showing, so a later alert also ends it.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Passing null as the convertView binds a new view, so each call reflects the adapter's
        // data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
