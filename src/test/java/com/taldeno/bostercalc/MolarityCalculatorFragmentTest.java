/*
 * Checks the molarity section, where tapping a quantity's label makes it the one solved: its input
 * hides and its result shows, computed from the other three inputs in their chosen units.
 */
package com.taldeno.bostercalc;

import static com.taldeno.bostercalc.Screens.select;
import static com.taldeno.bostercalc.Screens.text;
import static com.taldeno.bostercalc.Screens.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MolarityCalculatorFragmentTest {

    @Test
    public void solvesMassThenMolecularWeight() {
        TopActivity activity = Screens.open(1);
        activity.findViewById(R.id.textMass).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mass_required).getVisibility());
        select(activity, R.id.volume_spinner, 1);
        select(activity, R.id.molarity_spinner, 1);
        type(activity, R.id.volume, "500");
        type(activity, R.id.molarity, "100");
        type(activity, R.id.concentration, "58.44");
        // 500 ml × 100 mM × 58.44 g/mol is 0.5 L × 0.1 M × 58.44, which is 2.922 g.
        assertEquals("2.922000 g", text(activity, R.id.mass_required));

        activity.findViewById(R.id.textMW).performClick();
        select(activity, R.id.volume_spinner, 0);
        select(activity, R.id.molarity_spinner, 0);
        type(activity, R.id.mass, "2.922");
        type(activity, R.id.volume, "0.5");
        type(activity, R.id.molarity, "0.1");
        // The same values in base units solve back: 2.922 g / (0.5 L × 0.1 M) is 58.44 g/mol.
        assertEquals("58.440000 g/mol", text(activity, R.id.concentration_required));

        // Clearing an input leaves the last solved value shown instead of blanking it.
        type(activity, R.id.mass, "");
        assertEquals("58.440000 g/mol", text(activity, R.id.concentration_required));
    }

    @Test
    public void solvedVolumeAndMolarityTakeTheInputUnitsAndPickTheirOwn() {
        TopActivity activity = Screens.open(1);
        activity.findViewById(R.id.textVolume).performClick();
        select(activity, R.id.mass_spinner, 1);
        select(activity, R.id.molarity_spinner, 1);
        type(activity, R.id.mass, "2922");
        type(activity, R.id.molarity, "100");
        type(activity, R.id.concentration, "58.44");
        // 2922 at mass position 1 gives the expected result only as 2.922 g: 2.922 / (0.1 M ×
        // 58.44) is 0.5 L, shown as 500 ml whatever the volume spinner holds.
        assertEquals("500.000000 ml", text(activity, R.id.volume_required));

        activity.findViewById(R.id.textMolarity).performClick();
        select(activity, R.id.volume_spinner, 2);
        type(activity, R.id.volume, "500000");
        // Mass and molecular weight carry over from the volume case; volume position 2 is
        // microliters per the hint, so 500000 µl is 0.5 L and 2.922 / (58.44 × 0.5) is 0.1 M,
        // shown as 100 mM.
        assertEquals("100.000000 mM", text(activity, R.id.molarity_required));
        assertEquals("value in microliters",
                ((EditText) activity.findViewById(R.id.volume)).getHint().toString());
    }
}
