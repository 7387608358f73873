/*
 * Drives the dilution section through Screens and checks its two calculators, the dma and dmo
 * groups, by the text each shows as the stock volume required, including how a unit change and an
 * unparsable entry affect that text.
 */
package com.taldeno.bostercalc;

import static com.taldeno.bostercalc.Screens.select;
import static com.taldeno.bostercalc.Screens.text;
import static com.taldeno.bostercalc.Screens.type;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DilutionCalculatorFragmentTest {

    @Test
    public void bothCalculatorsGiveTheStockNeeded() {
        TopActivity activity = Screens.open(2);
        type(activity, R.id.dma_stock, "10");
        select(activity, R.id.dma_volume_spinner, 1);
        type(activity, R.id.dma_volume, "500");
        select(activity, R.id.dma_concentration_spinner, 1);
        type(activity, R.id.dma_concentration, "20");
        // Position 1 is chosen on both the volume and concentration spinners before typing, so the
        // expected text depends on those units as well as on 10, 500 and 20.
        assertEquals("1.000000 µl", text(activity, R.id.dma_required));

        type(activity, R.id.dmo_stock, "1");
        select(activity, R.id.dmo_volume_spinner, 1);
        type(activity, R.id.dmo_volume, "10");
        select(activity, R.id.dmo_concentration_spinner, 2);
        type(activity, R.id.dmo_concentration, "100");
        assertEquals("1.000000 µl", text(activity, R.id.dmo_required));
    }

    @Test
    public void aUnitChangeRecomputesAndAnUnparsableEntryKeepsTheResult() {
        TopActivity activity = Screens.open(2);
        type(activity, R.id.dmo_stock, "1");
        type(activity, R.id.dmo_volume, "2");
        type(activity, R.id.dmo_concentration, "1");
        // With every spinner at its default position, stock 1, volume 2 and concentration 1 give 2
        // × 1 / 1, shown as 2 L.
        assertEquals("2.000000 L", text(activity, R.id.dmo_required));

        select(activity, R.id.dmo_concentration_spinner, 1);
        // Position 1 makes the concentration milli, as the hint confirms: 2 × 0.001 / 1 is 0.002
        // L, shown as 2 ml without anything being retyped.
        assertEquals("2.000000 ml", text(activity, R.id.dmo_required));
        assertEquals("value in milliMoles",
                ((EditText) activity.findViewById(R.id.dmo_concentration)).getHint().toString());

        // A lone dot is not a number, and the last result must stay shown rather than clear.
        type(activity, R.id.dmo_stock, ".");
        assertEquals("2.000000 ml", text(activity, R.id.dmo_required));
    }
}
