package com.taldeno.bostercalc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks for a duration in hours, minutes and seconds. OK hands the picked values to the listener;
 * Cancel changes nothing.
 */
public class TimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int second);
    }

    final TimePicker picker;

    /** Only a 24-hour view is offered, the one that the timer asks for. */
    public TimePickerDialog(Context context, final OnTimeSetListener listener,
                            int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        picker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onTimeSet(picker, picker.hours.getValue(), picker.minutes.getValue(),
                        picker.seconds.getValue());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
