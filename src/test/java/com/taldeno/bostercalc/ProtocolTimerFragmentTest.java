/*
 * Tests timer 1 of the protocol timer section on Robolectric's paused main looper: set fills the
 * picker dialog and presses OK, press clicks a dialog button and runs queued work, and tick moves
 * the looper clock on so the countdown's delayed posts fire.
 */
package com.taldeno.bostercalc;

import static com.taldeno.bostercalc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTimerFragmentTest {

    private static TimePickerDialog openSet(TopActivity activity) {
        activity.findViewById(R.id.timer_new1).performClick();
        // The timer's set button opens a TimePickerDialog, which Robolectric records as the latest
        // alert dialog.
        return (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Sets timer 1 through its picker and lets the screen show it. */
    private static void set(TopActivity activity, int hours, int minutes, int seconds) {
        TimePickerDialog dialog = openSet(activity);
        dialog.picker.hours.setValue(hours);
        dialog.picker.minutes.setValue(minutes);
        dialog.picker.seconds.setValue(seconds);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // One second of looper time lets the display catch up with the new value before a test
        // reads it.
        tick(1);
    }

    private static void press(TimePickerDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Screens.idle();
    }

    private static void tick(long seconds) {
        // idleFor advances the paused looper's clock, running each task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aSetTimerCountsDownAndRingsOnce() throws Exception {
        TopActivity activity = Screens.open(4);
        set(activity, 0, 0, 3);
        assertEquals("00:00:03", text(activity, R.id.TextTimer1));

        activity.findViewById(R.id.timer_start1).performClick();
        tick(1);
        // After one second the display has dropped from 3 to 2 and the start button reads Stop.
        assertEquals("00:00:02", text(activity, R.id.TextTimer1));
        assertEquals("Stop", text(activity, R.id.timer_start1));
        // Four more seconds overshoot the two left, showing that the countdown halts at zero
        // rather than going below it.
        tick(4);
        assertEquals("00:00:00", text(activity, R.id.TextTimer1));
        // Reaching zero disables start until a new time is set.
        assertFalse(activity.findViewById(R.id.timer_start1).isEnabled());

        // The sound pool is private, so it is read by reflection from the shown fragment; exactly
        // one playback of the ring must be recorded even though ticks ran on past zero.
        Field field = ProtocolTimerFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool soundPool = (SoundPool) field.get(Screens.shown(activity));
        assertEquals(1, shadowOf(soundPool).getResourcePlaybacks(R.raw.ring_03a).size());
    }

    @Test
    public void setPresetsThePickerAndCancelKeepsTheValue() {
        TopActivity activity = Screens.open(4);
        set(activity, 1, 2, 5);
        assertEquals("01:02:05", text(activity, R.id.TextTimer1));
        assertTrue(activity.findViewById(R.id.timer_start1).isEnabled());

        TimePickerDialog dialog = openSet(activity);
        // Reopening the dialog presets the pickers to 1, 2 and 5, the time last set.
        assertEquals(1, dialog.picker.hours.getValue());
        assertEquals(2, dialog.picker.minutes.getValue());
        assertEquals(5, dialog.picker.seconds.getValue());
        dialog.picker.seconds.setValue(9);
        // Cancel discards the picker's 9 seconds, so the display keeps 01:02:05.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        tick(1);
        assertEquals("01:02:05", text(activity, R.id.TextTimer1));
    }
}
