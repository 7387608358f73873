package com.taldeno.bostercalc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: one container showing the current section's fragment, chosen from the options
 * menu. Sections are numbered from 1 in the order of R.array.sections.
 */
public class TopActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        // After re-creation the fragment manager has already restored the shown section.
        if (savedInstanceState == null)
            showSection(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] sections = getResources().getStringArray(R.array.sections);
        for (int i = 0; i < sections.length; ++i)
            menu.add(Menu.NONE, i + 1, i, sections[i]);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return showSection(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private boolean showSection(int number) {
        Fragment fragment;
        switch (number) {
            case 1: fragment = MolarityCalculatorFragment.newInstance(number); break;
            case 2: fragment = DilutionCalculatorFragment.newInstance(number); break;
            case 3: fragment = UnitConverterFragment.newInstance(number); break;
            case 4: fragment = ProtocolTimerFragment.newInstance(number); break;
            default: return false;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }

    /** Called by each section's fragment when it attaches: the title names that section. */
    public void onSectionAttached(int number) {
        setTitle(getResources().getStringArray(R.array.sections)[number - 1]);
    }
}
