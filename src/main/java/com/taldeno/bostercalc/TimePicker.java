package com.taldeno.bostercalc;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hours (0-23), minutes and seconds on three number pickers, for the protocol timer's
 * TimePickerDialog.
 */
public class TimePicker extends LinearLayout {
    final NumberPicker hours, minutes, seconds;

    public TimePicker(Context context, int hourOfDay, int minute, int second) {
        super(context);
        hours = addPicker(context, 23, hourOfDay);
        minutes = addPicker(context, 59, minute);
        seconds = addPicker(context, 59, second);
    }

    private NumberPicker addPicker(Context context, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(context);
        // The range must be set first, or the preset value collapses to 0.
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        addView(picker);
        return picker;
    }
}
