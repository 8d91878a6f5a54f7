/*
 * Covers the pick-up screen apart from sending. It tests reading tags into one row per kind,
 * splitting a kind's total weight over its tags, and the kind detail screen with Taeban counts and
 * deletion. It also tests the vehicle spinner lock, the date picker and battery text, the gun
 * warning after a pause, the unsent-tag reminder with the back confirmation, and the tag list
 * screen. The tests read the screen's static AllTagLists alongside its views, since both must
 * agree.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The pick-up screen: reading tags into kinds, their weights, the kind detail, and the rest of the screen. */
public class PickupTest extends PickupTestBase {

    /** KKR00AB20000000000007: kind 2 is no waste kind. */
    private static final String NO_KIND = "3000" + "2CB4B0C010B2C30C30C30C30C30C30DC";
    /** Not a waste tag: its EPC starts with another header. */
    private static final String FOREIGN = "3000" + "E2801160600002080A1B2C3D4E5F6071";

    @Test
    public void triggerReadsNewWasteTagsIntoKindsAndTheTotalWeightIsSplit() {
        openPickup(R.id.btn_wbj_insu, TAG_1, TAG_2, TAG_3, TAG_5, NO_KIND, FOREIGN);
        // With TAG_5 saved today in tagnosave, the first trigger shows only TAG_1, TAG_2 and
        // TAG_3. TAG_5 counts as already read, NO_KIND has no kind and FOREIGN is not a waste tag.
        aa01_Main.SQLITE_DB.execSQL("insert into tagnosave (tagno,savedate) values (?,?);",
                new Object[]{"KKR00AB30000000000005", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())});
        readTags(3);
        // The second read repeats TAG_2 and adds TAG_4. Only TAG_4 is new, so the count goes from
        // 3 to 4.
        gun.setTags(TAG_2, TAG_4);
        readTags(4);

        ListView kinds = pickup.findViewById(R.id.tag_list);
        // One row per kind: kind 3 solid with three tags and kind 4 liquid with one.
        assertEquals(2, kinds.getAdapter().getCount());
        assertEquals(Arrays.asList("일반의료폐기물", "고상", "3"), cells(row(kinds, 0), R.id.tv_kindname, R.id.tv_liquidname, R.id.tv_count));
        assertEquals(Arrays.asList("손상성폐기물", "액상", "1"), cells(row(kinds, 1), R.id.tv_kindname, R.id.tv_liquidname, R.id.tv_count));
        enterTotalWeight(0, "10");
        enterTotalWeight(1, "2.5");
        // 10 kg over three tags shows 3.333 on the row. The per-tag weights are stored times 1000,
        // and the last tag of the kind takes the remainder: 3333 + 3333 + 3334 = 10000, with TAG_3
        // alone at 2500.
        assertEquals(Arrays.asList("10.0", "3.333"), cells(row(kinds, 0), R.id.tv_totalweight, R.id.tv_singleweight));
        List<String> weights = new ArrayList<>();
        for (aa02_01_wbj_insu2.AllTagList t : aa02_01_wbj_insu2.AllTagLists) weights.add(t.getTagValue() + "=" + t.getSingleWeight());
        assertEquals(Arrays.asList("KKR00AB30000000000001=3333.0", "KKR00AB30000000000002=3333.0",
                "KKR00AB41000000000003=2500.0", "KKR00AB30000000000004=3334.0"), weights);
    }

    @Test
    public void kindDetailTakesTaebanCountsAndDeletesSelectedTags() {
        openPickup(R.id.btn_wbj_insu, TAG_6, TAG_7, TAG_1);
        readTags(3);
        ListView kinds = pickup.findViewById(R.id.tag_list);
        enterTotalWeight(0, "4");
        // Clicking lst_tv_no starts the kind's detail screen.
        row(kinds, 0).findViewById(R.id.lst_tv_no).performClick();
        aa52_insu2item_detail1 detail = openFrom(pickup);
        assertEquals("인체조직물태반(재활용하는경우만해당) 상세", text(detail, R.id.titleTV));
        ListView tags = detail.findViewById(R.id.listview51);
        // The detail lists only this kind's tags, TAG_6 and TAG_7, not TAG_1.
        assertEquals(2, tags.getAdapter().getCount());

        row(tags, 0).findViewById(R.id._list5_tv_taebancnt).performClick();
        type("2");
        press(AlertDialog.BUTTON_POSITIVE);
        row(tags, 1).findViewById(R.id._list5_tv_taebancnt).performClick();
        type("3");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", text(row(tags, 0), R.id._list5_tv_taebancnt));
        // The kind row on pickup shows the sum of the detail's Taeban counts at once: 2 + 3 = 5.
        assertEquals("5", text(row(kinds, 0), R.id.lst_tv_tabancnt));
        // Row 0 of the detail and AllTagLists.get(0) are both TAG_6.
        assertEquals(2, aa02_01_wbj_insu2.AllTagLists.get(0).getTaeban_cnt());

        tap(detail, R.id.btn_delete);
        // With nothing selected, delete only shows a message and asks nothing.
        assertEquals("삭제내역이 없습니다.", dialogMessage());
        clickRow(tags, 0);
        tap(detail, R.id.btn_delete);
        assertEquals("정말 삭제할까요?", dialogMessage());
        // Deleting asks first and then reports the count; both dialogs need their positive button.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1 건이 삭제되었습니다.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, tags.getAdapter().getCount());
        assertEquals("KKR00AB10000000000007", text(row(tags, 0), R.id._list5_tv_tagvalue));
        // Removing TAG_6 takes it out of AllTagLists, the kind row and the screen's count. Its
        // Taeban count leaves the sum too: 5 - 2 = 3.
        assertEquals(Arrays.asList("KKR00AB10000000000007", "KKR00AB30000000000001"), tagValues());
        assertEquals("1", text(row(kinds, 0), R.id.tv_count));
        assertEquals("2", text(pickup, R.id.tag_count));
        assertEquals("3", text(row(kinds, 0), R.id.lst_tv_tabancnt));

        clickRow(tags, 0);
        tap(detail, R.id.btn_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting the kind's last tag removes its row, leaving only TAG_1's kind. The total drops
        // to 0.0 because the 4 kg belonged to the removed row.
        assertEquals(1, kinds.getAdapter().getCount());
        assertEquals("0.0", text(pickup, R.id.tag_alltotalcount));
    }

    @Test
    public void vehicleLocksOnceChosenAndTheDateAndBatteryShow() {
        openPickup(R.id.btn_wbj_insu);
        Intent fromHome = pickup.getIntent();
        Spinner cars = pickup.findViewById(R.id.spinner_0201_carno);
        assertEquals(View.GONE, pickup.findViewById(R.id.img_view_lock).getVisibility());
        assertTrue(cars.isEnabled());
        // The chosen spinner position is stored as CARNO in the default preferences; idle lets the
        // selection listener run before the read.
        cars.setSelection(1);
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("CARNO", -1));

        // A new instance from the same intent reads CARNO back, selects that vehicle and locks the
        // spinner until the lock icon is confirmed.
        reopen(fromHome);
        cars = pickup.findViewById(R.id.spinner_0201_carno);
        assertEquals("경기34나5678", cars.getSelectedItem());
        assertFalse(cars.isEnabled());
        tap(pickup, R.id.img_view_lock);
        confirm();
        assertTrue(cars.isEnabled());
        assertEquals(View.GONE, pickup.findViewById(R.id.img_view_lock).getVisibility());

        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date()), text(pickup, R.id.tv_0201_date1));
        tap(pickup, R.id.tv_0201_date1);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The picker's month is zero-based, so 0 shows as the first month. The new text is not
        // zero-padded, unlike the initial one.
        picker.updateDate(2026, 0, 5);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2026년 1월 5일", text(pickup, R.id.tv_0201_date1));
        // Comes from the sticky battery broadcast sent in device(): level 80 of scale 100.
        assertEquals("Batt:80%", text(pickup, R.id.txt_batt));
    }

    @Test
    public void warningFollowsTheGunAfterTheUserComesBack() {
        openPickup(R.id.btn_wbj_insu);
        View warning = pickup.findViewById(R.id.warningMessage);
        assertEquals(View.GONE, warning.getVisibility());
        // The screen is paused and resumed before the gun closes, so the warning must still follow
        // the gun after the user comes back.
        pickupController.pause().stop();
        pickupController.restart().resume();

        gun.close();
        waitUntil(() -> warning.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unsentTagsAreRemindedOnReturnAndBackAsksBeforeLeaving() {
        openPickup(R.id.btn_wbj_insu);
        // One unsent row in send_waste_info is enough for the reminder on return.
        aa01_Main.SQLITE_DB.execSQL("INSERT INTO send_waste_info('company_no','cdma_no','bicon_tag','emis_entn','tag_uid','weight','tran_entn',"
                + "'vehc_nums','taeban_cnt','f_sensing_dt','failddatetime') values(?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP)",
                new Object[]{"ATA2", DEVICE_ID, BEACON_1, "200010001", "KKR00AB30000000000001", "3000.0", "1018100001", "서울12가3456", "0", "20260105093000"});
        pickupController.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // the reminder counts from the phone's start
        pickupController.restart().resume();
        assertEquals("[미전송태그]\n미전송된 태그가 존재합니다.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the reminder starts aa09_01_wbj_faillistsend.
        assertEquals(aa09_01_wbj_faillistsend.class.getName(), nextStarted(pickup).getComponent().getClassName());

        // Back alone does not finish the screen; only confirming its own dialog does.
        pickup.onBackPressed();
        assertFalse(pickup.isFinishing());
        confirm();
        assertTrue(pickup.isFinishing());
    }

    @Test
    public void tagListScreenShowsTheTagsItIsGiven() {
        // The tag list screen takes its tags from the AllTagLists parcelable extra. Kind and state
        // names follow from each tag value, and a weight never set shows 0.0.
        ArrayList<aa02_01_wbj_insu2.AllTagList> given = new ArrayList<>(Arrays.asList(
                new aa02_01_wbj_insu2.AllTagList("KKR00AB30000000000001"), new aa02_01_wbj_insu2.AllTagList("KKR00AB41000000000003")));
        given.get(1).setSingleWeight(2500.0);
        Intent intent = new Intent(app, aa02_01_wbj_insu2_detail.class).putParcelableArrayListExtra("AllTagLists", given);
        aa02_01_wbj_insu2_detail screen = Robolectric.buildActivity(aa02_01_wbj_insu2_detail.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.listview34);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("KKR00AB30000000000001", "일반의료폐기물", "고상", "0.0"),
                cells(row(list, 0), R.id.tv_TagValue5, R.id.tv_kindname5, R.id.tv_liquidname5, R.id.tv_singleweight5));
        assertEquals(Arrays.asList("KKR00AB41000000000003", "손상성폐기물", "액상", "2500.0"),
                cells(row(list, 1), R.id.tv_TagValue5, R.id.tv_kindname5, R.id.tv_liquidname5, R.id.tv_singleweight5));
        tap(screen, R.id.btn_wbj_detail_close);
        assertTrue(screen.isFinishing());
    }

    private static List<String> tagValues() {
        List<String> values = new ArrayList<>();
        for (aa02_01_wbj_insu2.AllTagList t : aa02_01_wbj_insu2.AllTagLists) values.add(t.getTagValue());
        return values;
    }
}
