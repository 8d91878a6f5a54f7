/*
 * Sleeps without throwing a checked exception.
 */
package com.ellevio.lib.util;

public class SysUtil {

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
