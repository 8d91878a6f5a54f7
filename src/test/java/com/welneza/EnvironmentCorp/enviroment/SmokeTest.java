package com.welneza.EnvironmentCorp.enviroment;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void carrierLogsIn() {
        aa01_Main main = login("carrier1", "pass1234");
        Intent next = nextStarted(main);
        assertEquals(RFIDControlActivity.class.getName(), next.getComponent().getClassName());
        RFIDControlActivity home = launch(next);
    }
}
