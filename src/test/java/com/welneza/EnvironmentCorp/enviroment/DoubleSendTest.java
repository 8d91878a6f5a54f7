/*
 * Checks the duplicate-tag screen reached from the carriers' home. Three stored rows, with one tag
 * stored twice, show a count of three. Deleting the two selected rows leaves one row in
 * send_waste_info2, one entry in the screen's static PDX_Lists, and a count of one.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/** The duplicate tags (send_waste_info2): aa09_03_wbj_doublesend from the home. */
public class DoubleSendTest extends StoredTagsBase {

    @Test
    public void deletesTheSelectedDuplicatesFromHome() {
        // The same tag was called a duplicate twice; one of its rows is deleted.
        loginWithRows("send_waste_info2", "KKR00AB30000000000005", "KKR00CD70000000000013", "KKR00AB30000000000005");
        RFIDControlActivity home = launch(homeIntent);
        tap(home, R.id.btn_wbj_doubletagserch);
        aa09_03_wbj_doublesend screen = launch(nextStarted(home));
        assertEquals("중복 전송 태그수량 : 3", count(screen));

        tapRow(screen, 1);
        tapRow(screen, 2);
        deleteSelected(screen);

        assertEquals(List.of("KKR00AB30000000000005"), tagsIn("send_waste_info2"));
        // PDX_Lists is static, so it is read directly from the class after the delete.
        assertEquals(1, aa09_03_wbj_doublesend.PDX_Lists.size());
        assertEquals("중복 전송 태그수량 : 1", count(screen));
    }
}
