/*
 * Tests the send path of the pick-up screen end to end. An emitter is chosen either from the
 * beacons the background scan hears or from the temporary-emitter search; tags are then read and
 * weighed, and the send button posts them. Results are checked in three places: the dialog
 * message, the server's gpsReports and sensings, and the local tables tagnosave, send_waste_info2
 * and send_waste_info, which are read through column.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Sending the read tags to an emitter: found by its beacon, or a temporary one; and what stops a send. */
public class PickupSendTest extends PickupTestBase {

    @Test
    public void beaconOfAnEmitterLetsTheCarrierSendItTheTags() {
        openPickup(R.id.btn_wbj_insu, TAG_1, TAG_5, TAG_11);
        // Must come before beacon(), because it returns only once the scan has a callback that can
        // hear advertisements.
        runBeaconService();
        // Three advertisements: a known beacon, an unknown one and a plain device. The number
        // after the colon shows as the battery, 87 giving 87%. The wait below expects two beacons
        // and one matched emitter, so the plain device is dropped.
        beacon(BEACON_1, "KECO:87");
        beacon("AA:BB:CC:99:99:99", "KECO:55");
        beacon("11:22:33:44:55:66", "Phone");
        waitUntil(() -> text(pickup, R.id.btn_sendalld1).equals("배출자(1)") && text(pickup, R.id.btn_bicon).equals("비콘 2"));

        tap(pickup, R.id.btn_bicon);
        aa02_01_wbj_insu2_bicon_popup heard = openFrom(pickup);
        ListView beacons = heard.findViewById(R.id.listview51);
        assertEquals(2, beacons.getAdapter().getCount());
        assertEquals(Arrays.asList("가나병원", "MAC: AA:BB:CC:00:00:01", "배터리: 87%"),
                cells(row(beacons, 0), R.id.txt_12_name, R.id.txt_12_mac, R.id.txt_12_batt));
        assertEquals("MAC: AA:BB:CC:99:99:99", text(row(beacons, 1), R.id.txt_12_mac));
        tap(heard, R.id.okBtn);

        // Only beacons matched to an emitter are offered, so this list has one row where the heard
        // list had two.
        tap(pickup, R.id.btn_sendalld1);
        aa02_01_wbj_insu2_bicon_popup2 emitters = openFrom(pickup);
        ListView list = emitters.findViewById(R.id.listview51);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("가나병원", text(row(list, 0), R.id.txt_12_name));
        clickRow(list, 0);
        tap(emitters, R.id.okBtn);
        // finished hands the popup's result back to pickup, which is how tv_immi3 gets the chosen
        // name.
        finished(emitters);
        assertEquals("가나병원", text(pickup, R.id.tv_immi3));

        // Three tags are read, but TAG_5 was sent before and TAG_11 belongs to another emitter.
        // The send therefore reports one success, one duplicate and one error, and the tables
        // below show TAG_5 kept in send_waste_info2 and TAG_11 in send_waste_info.
        readTags(3);
        // 6 kg split over three tags is recorded as 2000.0 for TAG_1.
        enterTotalWeight(0, "6");
        tap(pickup, R.id.btn_otsend3);
        waitUntil(() -> dialogMessage().startsWith("미전송내역이 있습니다."));
        assertEquals("미전송내역이 있습니다.\n\n전송성공:1\n중복수량:1\n에러수량:1", dialogMessage());
        JsonArray gps = server.state().getAsJsonArray("gpsReports");
        assertEquals(1, gps.size());
        // An emitter chosen by beacon is reported with scrSel A and sensingYn Y. biconTag joins
        // the beacon address and its battery.
        assertEquals(Arrays.asList("A", "Y", BEACON_1 + ":87", "200010001", "37.5665", "서울12가3456"),
                fields(gps.get(0).getAsJsonObject(), "scrSel", "sensingYn", "biconTag", "emisEntn", "latPos", "vehcNums"));
        assertEquals(Arrays.asList("200010001", "2000.0", BEACON_1 + ":87"), fields(sensing("KKR00AB30000000000001"), "emisEntn", "weight", "biconTag"));
        assertEquals(Collections.singletonList("KKR00AB30000000000001"), column("select tagno from tagnosave"));
        assertEquals(Collections.singletonList("KKR00AB30000000000005"), column("select tag_uid from send_waste_info2"));
        assertEquals(Collections.singletonList("KKR00CD30000000000011"), column("select tag_uid from send_waste_info"));
        // A finished send resets the tag count to 0.
        assertEquals("0", text(pickup, R.id.tag_count));
    }

    @Test
    public void temporaryEmitterIsFoundByNameCodeOrInitialsAndSentAsB() {
        openPickup(R.id.btn_wbj_insu, TAG_41);
        tap(pickup, R.id.btn_tempdischarge);
        aa51_temporary_discharger_select1 temporary = openFrom(pickup);
        // 요양 matches part of 마바요양원 and ㅁㅂ matches its initial consonants, while 다라 finds no
        // temporary emitter.
        assertEquals(0, search(temporary, R.id.text_ship_edit, R.id.btn_ship_serch, "다라"));
        assertEquals(1, search(temporary, R.id.text_ship_edit, R.id.btn_ship_serch, "요양"));
        assertEquals(1, search(temporary, R.id.text_ship_edit, R.id.btn_ship_serch, "ㅁㅂ"));
        // The second field searches by code: 0003 finds the emitter that is sent below as
        // 200010003.
        assertEquals(0, search(temporary, R.id.text_ship_edit1, R.id.btn_ship_serch1, "0004"));
        assertEquals(1, search(temporary, R.id.text_ship_edit1, R.id.btn_ship_serch1, "0003"));
        clickRow(temporary.findViewById(R.id.listview51), 0);
        tap(temporary, R.id.okBtn);
        finished(temporary);
        assertEquals("마바요양원", text(pickup, R.id.tv_immi));

        readTags(1);
        enterTotalWeight(0, "1.2");
        tap(pickup, R.id.btn_otsend3);
        waitUntil(() -> dialogMessage().equals("1 건이 전송 완료 되었습니다."));
        JsonObject gps = server.state().getAsJsonArray("gpsReports").get(0).getAsJsonObject();
        // A temporary emitter goes as scrSel B with sensingYn N, yet biconTag still carries an
        // address.
        assertEquals(Arrays.asList("B", "N", "AA:BB:CC:00:00:03", "200010003"), fields(gps, "scrSel", "sensingYn", "biconTag", "emisEntn"));
        // 1.2 kg on a single tag is recorded as 1200.0.
        assertEquals(Arrays.asList("200010003", "1200.0"), fields(sensing("KKR00IJ40000000000041"), "emisEntn", "weight"));
    }

    @Test
    public void sendWithoutEmitterTagsOrWeightSaysWhatIsMissingAndSendsNothing() {
        openPickup(R.id.btn_wbj_insu, TAG_41);
        tap(pickup, R.id.btn_otsend3);
        // The checks run in order: emitter, then tags, then total weights. Each step below
        // supplies just enough to reach the next message.
        assertEquals("[에러]\n배출자 정보가 없습니다. \n배출자를 선택 하십시오.", dialogMessage());
        tap(pickup, R.id.btn_tempdischarge);
        aa51_temporary_discharger_select1 temporary = openFrom(pickup);
        clickRow(temporary.findViewById(R.id.listview51), 0);
        tap(temporary, R.id.okBtn);
        finished(temporary);
        tap(pickup, R.id.btn_otsend3);
        assertEquals("[에러]\n전송할 태그가 없습니다.", dialogMessage());
        readTags(1);
        tap(pickup, R.id.btn_otsend3);
        assertEquals("[에러]\n총중량을 입력하지 않은 종류가 있습니다.", dialogMessage());

        // None of the refused sends reached the server.
        assertEquals(0, server.state().getAsJsonArray("gpsReports").size());
        assertNull(sensing("KKR00IJ40000000000041"));
    }

    /**
     * Types the term, taps the search button and returns how many rows listview51 now holds.
     */
    private static int search(Activity screen, int field, int button, String term) {
        ((EditText) screen.findViewById(field)).setText(term);
        tap(screen, button);
        return ((ListView) screen.findViewById(R.id.listview51)).getAdapter().getCount();
    }
}
