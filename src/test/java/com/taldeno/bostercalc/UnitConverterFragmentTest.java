/*
 * Checks the unit converter, where typing into one field rewrites the other fields of its group,
 * with the mass, volume and amount groups kept apart, also under a comma-decimal default locale.
 */
package com.taldeno.bostercalc;

import static com.taldeno.bostercalc.Screens.text;
import static com.taldeno.bostercalc.Screens.type;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterFragmentTest {

    @Test
    public void typingIntoAFieldRewritesItsGroup() {
        TopActivity activity = Screens.open(3);
        type(activity, R.id.kilograms, "2");
        assertEquals("2000.000000", text(activity, R.id.grams));
        // 2 kg gives 2000 g and 2000000 mg, each written with six decimals.
        assertEquals("2000000.000000", text(activity, R.id.milligrams));
        type(activity, R.id.milliliters, "1500");
        assertEquals("1.500000", text(activity, R.id.liters));
        type(activity, R.id.millimoles, "5");
        assertEquals("0.005000", text(activity, R.id.moles));
        // The groups stay apart.
        assertEquals("2000.000000", text(activity, R.id.grams));

        type(activity, R.id.kilograms, ".");
        // An unparsable dot leaves the group's values as they were.
        assertEquals("2000.000000", text(activity, R.id.grams));
    }

    @Test
    public void aFilledInFieldCanBeEditedUnderACommaLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            TopActivity activity = Screens.open(3);
            type(activity, R.id.kilograms, "2");
            ((EditText) activity.findViewById(R.id.grams)).getText().replace(0, 1, "3");
            // Under a German default locale the kilograms text is still expected with a dot, and
            // changing the first digit of grams, 2000 to 3000 g, must parse and yield 3 kg.
            assertEquals("3.000000", text(activity, R.id.kilograms));
        } finally {
            Locale.setDefault(before);
        }
    }
}
