/*
 * Gives the reading screens a shared setup sequence and a success sound, with hooks for subclasses
 * to fill in.
 */
package com.welneza.EnvironmentCorp.barcode.view.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welneza.EnvironmentCorp.enviroment.R;
import com.welneza.EnvironmentCorp.enviroment.env_utils;

/**
 * Base of the tag-reading screens. A subclass sets mView (its layout) in its constructor; onCreate
 * shows it, then calls initWidgets and activateReader. The subclasses fetch the reader themselves.
 */
public abstract class ActionActivity extends AppCompatActivity {
    /**
     * Must be assigned before onCreate runs; the default of 0 is not a layout.
     */
    protected int mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initWidgets looks them up, and activateReader may use the
        // widgets, so this order must stay.
        setContentView(mView);
        initWidgets();
        activateReader();
    }

    /** Looks up the screen's views; the layout is already shown. */
    protected void initWidgets() {
    }

    /** Called once the widgets are set up; the base screen has no reader of its own. */
    protected void activateReader() {
    }

    /** The base screen has no widgets of its own to enable or disable. */
    protected void enableWidgets(boolean enabled) {
    }

    /** Empties the screen's list of read tags. */
    protected abstract void clear();

    protected abstract void startAction();

    /** Plays the sound of a tag read successfully. */
    protected void playSuccess() {
        env_utils.playOnce(this, R.raw.success);
    }
}
