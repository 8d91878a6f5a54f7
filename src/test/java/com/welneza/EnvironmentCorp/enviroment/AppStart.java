/*
 * Launches the app's launcher activity under Robolectric after AppTestBase's setup, then prints
 * the text of every visible TextView of its first screen, walking the view tree depth first.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (README): runs the app's launcher activity under Robolectric with the stand-ins of
 * stubs/ up, and prints what its first screen shows. Not a test: surefire runs it only by name.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = launch(launcher);
        System.out.println("Started " + first.getClass().getSimpleName() + ", server stand-in on 127.0.0.1:" + server.port());
        print(first.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so blank fields still show what they ask for. A
            // view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
