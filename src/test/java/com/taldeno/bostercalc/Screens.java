/*
 * Test helpers that start TopActivity, pick a section through its options menu and then act on
 * views by id; open and choose run the main looper so the fragment transaction has taken effect
 * before a test reads views.
 */
package com.taldeno.bostercalc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Drives TopActivity as a user does: the options menu, taps, spinners and typing. */
final class Screens {
    private Screens() {
    }

    /** Starts TopActivity as Android does and chooses a section from its options menu. */
    static TopActivity open(int section) {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        choose(activity, section);
        return activity;
    }

    static void choose(TopActivity activity, int section) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(activity).getOptionsMenu().getItem(section - 1));
        // The fragment replacement is only committed, not executed, so the looper must run before
        // the new fragment's views exist.
        idle();
    }

    static Fragment shown(TopActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(TopActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void select(TopActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    }

    static String text(TopActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
