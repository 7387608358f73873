/*
 * Checks that TopActivity starts on section 1 and that each menu choice both swaps the fragment in
 * the container and retitles the activity from the sections array, also after re-creation.
 */
package com.taldeno.bostercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Test
    public void opensOnSectionOneAndTheMenuSwitchesSections() {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        // No menu choice is made here: onCreate shows section 1 itself when there is no saved
        // state.
        assertTrue(Screens.shown(activity) instanceof MolarityCalculatorFragment);
        assertEquals("Molarity calculator", activity.getTitle().toString());

        Screens.choose(activity, 2);
        assertTrue(Screens.shown(activity) instanceof DilutionCalculatorFragment);
        assertEquals("Dilution calculator", activity.getTitle().toString());
        Screens.choose(activity, 3);
        assertTrue(Screens.shown(activity) instanceof UnitConverterFragment);
        assertEquals("Unit converter", activity.getTitle().toString());
        Screens.choose(activity, 4);
        assertTrue(Screens.shown(activity) instanceof ProtocolTimerFragment);
        assertEquals("Protocol timer", activity.getTitle().toString());
    }

    @Test
    public void recreationKeepsTheShownSection() {
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        Screens.choose(controller.get(), 3);

        // recreate hands saved state to onCreate, so section 1 is not forced; the fragment manager
        // restores section 3, and its attach sets the title again once the looper has run.
        controller.recreate();
        Screens.idle();
        assertTrue(Screens.shown(controller.get()) instanceof UnitConverterFragment);
        assertEquals("Unit converter", controller.get().getTitle().toString());
    }
}
