/*
 * Shows or hides a ProgressDialog that the caller owns for the reader screens. The dialog and the
 * screen are passed on each call, and nothing is kept between calls.
 */
package com.welneza.EnvironmentCorp.enviroment.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog of the reader screens.
 */
public class Utils {

    public Utils(Activity activity) {
    }

    /**
     * With show true, sets the message and shows the dialog (not on a finishing screen); with show
     * false, hides it.
     */
    public void showProgress(ProgressDialog progress, Activity activity, String message, boolean show) {
        if (show) {
            progress.setMessage(message);
            progress.setCancelable(false);
            // A finishing activity gets no dialog, though the message and the cancel flag are
            // still set.
            if (!activity.isFinishing()) {
                progress.show();
            }
        } else if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void showProgress(ProgressDialog progress, Activity activity, boolean show) {
        showProgress(progress, activity, null, show);
    }
}
