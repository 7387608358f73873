/*
 * Computes how much stock solution to draw to reach a target concentration in a given final
 * volume, in two independent panels: one with mass-per-volume units (the dma fields) and one with
 * molar units (the dmo fields). onCreateView inflates the layout, fills each unit spinner through
 * loadSpinnerValues and attaches a text watcher to each input, so every edit or unit change reruns
 * that panel's recalc method. Each recalc method reads its three inputs, scales them to common
 * units by spinner position, applies required = volume × target / stock and writes the result with
 * a unit chosen by its size. onItemSelected also refreshes each input's hint to name the selected
 * unit.
 */
package com.taldeno.bostercalc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One listener instance serves all six spinners; onItemSelected tells them apart by comparing the
 * parent view with each spinner field.
 */
public class DilutionCalculatorFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Bundle key under which newInstance stores the section number that onAttach later reports to
     * the host activity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Inputs for the mass-per-volume panel: stock strength, final volume and target concentration;
     * the spinner beside each field selects its unit, and mDmaRequired shows the result.
     */
    EditText mDmaStock, mDmaVolume, mDmaConcentration;
    Spinner mDmaStockSpinner, mDmaVolumeSpinner, mDmaConcentrationSpinner;
    TextView mDmaRequired;

    /**
     * The same three inputs for the molar panel, recalculated only by recalc_dmo.
     */
    EditText mDmoStock, mDmoVolume, mDmoConcentration;
    Spinner mDmoStockSpinner, mDmoVolumeSpinner, mDmoConcentrationSpinner;
    TextView mDmoRequired;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DilutionCalculatorFragment newInstance(int sectionNumber) {
        DilutionCalculatorFragment fragment = new DilutionCalculatorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // The arguments are the only place the section number is kept, so onAttach needs the
        // fragment to have been created through newInstance.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment; the
     * section number then comes back from the saved arguments.
     */
    public DilutionCalculatorFragment() {
    }

    /**
     * Fills a spinner from a string-array resource and registers this fragment as its selection
     * listener, which is how unit changes reach onItemSelected.
     */
    private void loadSpinnerValues(Spinner spinner, int arrayID) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
            arrayID, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dilution, container, false);

        mDmaStock = (EditText) rootView.findViewById(R.id.dma_stock);
        mDmaStockSpinner = (Spinner) rootView.findViewById(R.id.dma_stock_spinner);
        loadSpinnerValues(mDmaStockSpinner, R.array.dma_stock_array);
        // Recalculating after each edit means partial input, such as an empty field or a lone
        // minus sign, reaches recalc_dma, which drops it through its NumberFormatException catch.
        mDmaStock.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dma(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmaVolume = (EditText) rootView.findViewById(R.id.dma_volume);
        mDmaVolumeSpinner = (Spinner) rootView.findViewById(R.id.dma_volume_spinner);
        loadSpinnerValues(mDmaVolumeSpinner, R.array.dma_volume_array);
        mDmaVolume.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dma(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmaConcentration = (EditText) rootView.findViewById(R.id.dma_concentration);
        mDmaConcentrationSpinner = (Spinner) rootView.findViewById(R.id.dma_concentration_spinner);
        // The target concentration spinner is filled from the stock's unit array, so both are read
        // through the same concentration_scale index in recalc_dma.
        loadSpinnerValues(mDmaConcentrationSpinner, R.array.dma_stock_array);
        mDmaConcentration.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dma(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmaRequired = (TextView) rootView.findViewById(R.id.dma_required);

        /* DMO */

        mDmoStock = (EditText) rootView.findViewById(R.id.dmo_stock);
        mDmoStockSpinner = (Spinner) rootView.findViewById(R.id.dmo_stock_spinner);
        loadSpinnerValues(mDmoStockSpinner, R.array.dmo_stock_array);
        mDmoStock.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dmo(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmoVolume = (EditText) rootView.findViewById(R.id.dmo_volume);
        mDmoVolumeSpinner = (Spinner) rootView.findViewById(R.id.dmo_volume_spinner);
        loadSpinnerValues(mDmoVolumeSpinner, R.array.dmo_volume_array);
        mDmoVolume.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dmo(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmoConcentration = (EditText) rootView.findViewById(R.id.dmo_concentration);
        mDmoConcentrationSpinner = (Spinner) rootView.findViewById(R.id.dmo_concentration_spinner);
        loadSpinnerValues(mDmoConcentrationSpinner, R.array.dmo_stock_array);
        mDmoConcentration.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc_dmo(); }
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start, 
                     int before, int count) { }
        });

        mDmoRequired = (TextView) rootView.findViewById(R.id.dmo_required);

        return rootView;
    }


    /**
     * The host activity must be a TopActivity; it is told which section is now showing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((TopActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        // Hint labels are indexed by spinner position, so their order has to follow the entries of
        // the matching resource arrays; the mass-per-volume volume labels have two entries and the
        // molar ones three.
        final String dma_concentration_values[] = { "mg/ml", "µg/ml" };
        final String dma_volume_values[] = { "milliliters", "microliters" };

        final String dmo_concentration_values[] = { "Moles", "milliMoles", "microMoles", "nanoMoles" };
        final String dmo_volume_values[] = { "liters", "milliliters", "microliters" };

        if (parent.equals(mDmaStockSpinner))
            mDmaStock.setHint("value in " + dma_concentration_values[position]);

        if (parent.equals(mDmaVolumeSpinner))
            mDmaVolume.setHint("value in " + dma_volume_values[position]);

        if (parent.equals(mDmaConcentrationSpinner))
            mDmaConcentration.setHint("value in " + dma_concentration_values[position]);

        // A unit change alters the scaled value even when the text stays the same, so the affected
        // panel is recomputed here; the other panel is left alone.
        if (parent.equals(mDmaStockSpinner) || parent.equals(mDmaVolumeSpinner) || parent.equals(mDmaConcentrationSpinner))
            recalc_dma();


        if (parent.equals(mDmoStockSpinner))
            mDmoStock.setHint("value in " + dmo_concentration_values[position]);

        if (parent.equals(mDmoVolumeSpinner))
            mDmoVolume.setHint("value in " + dmo_volume_values[position]);

        if (parent.equals(mDmoConcentrationSpinner))
            mDmoConcentration.setHint("value in " + dmo_concentration_values[position]);

        if (parent.equals(mDmoStockSpinner) || parent.equals(mDmoVolumeSpinner) || parent.equals(mDmoConcentrationSpinner))
            recalc_dmo();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Fires only when a spinner loses its selection; it shows a short toast and changes
        // nothing else.
        Toast.makeText(getActivity(), "onNothingSelected", Toast.LENGTH_SHORT).show();
    }

    private void recalc_dma() {
        // Index 0 keeps mg/ml and index 1 turns µg/ml into mg/ml. Stock and target are scaled
        // alike, so their shared unit cancels in the ratio.
        final double concentration_scale[] = { 1, 1e-3 };

        // If any of the three fields fails to parse, the catch leaves the previous result text in
        // place.
        try {
            double stock = Double.parseDouble(mDmaStock.getText().toString());
            double volume = Double.parseDouble(mDmaVolume.getText().toString());
            double concentration = Double.parseDouble(mDmaConcentration.getText().toString());

            stock *= concentration_scale[mDmaStockSpinner.getSelectedItemPosition()];
            // Brings the volume to liters: milliliters ×1e-3, microliters ×1e-6.
            final double volume_scale[] = { 1e-3, 1e-6 };
            volume *= volume_scale[mDmaVolumeSpinner.getSelectedItemPosition()];
            concentration *= concentration_scale[mDmaConcentrationSpinner.getSelectedItemPosition()];

            // From C1·V1 = C2·V2. For example, a 10 mg/ml stock, a 500 µl volume (5e-4 L) and a
            // 100 µg/ml target (0.1 mg/ml) give 5e-4 × 0.1 / 10 = 5e-6 L. A zero stock makes the
            // double division yield Infinity or NaN instead of throwing, and that value is
            // printed.
            final double required = volume * concentration / stock;

            // Results above 1e-3 L are shown in milliliters and the rest in microliters, so 5e-6 L
            // becomes 5e-6/1e-6 = 5.000000 µl, while exactly 1e-3 L takes the µl branch as 1000
            // µl. %f prints six decimals in the default locale.
            if (required > 1e-3)
                mDmaRequired.setText(String.format("%f ml", required/1e-3));
            else
                mDmaRequired.setText(String.format("%f µl", required/1e-6));
            
        }
        catch (NumberFormatException e) {}
    }

    private void recalc_dmo() {
        // Runs from moles per liter at index 0 to nanomolar at index 3, each a factor of 1000;
        // stock and target share it, so the unit cancels.
        double concentration_scale[] = { 1, 1e-3, 1e-6, 1e-9 };

        try {
            double stock = Double.parseDouble(mDmoStock.getText().toString());
            double volume = Double.parseDouble(mDmoVolume.getText().toString());
            double concentration = Double.parseDouble(mDmoConcentration.getText().toString());

            stock *= concentration_scale[mDmoStockSpinner.getSelectedItemPosition()];
            // Brings liters, milliliters or microliters to liters.
            double volume_scale[] = { 1, 1e-3, 1e-6 };
            volume *= volume_scale[mDmoVolumeSpinner.getSelectedItemPosition()];
            concentration *= concentration_scale[mDmoConcentrationSpinner.getSelectedItemPosition()];

            // For example, a 1 M stock, a 1 L final volume and a 10 mM target (1e-2) need 1 × 1e-2
            // / 1 = 0.01 L.
            final double required = volume * concentration / stock;

            // Three ranges here instead of two: above 1 L stays in liters and above 1e-3 L goes to
            // milliliters, so 0.01 L prints as 10.000000 ml.
            if (required > 1)
                mDmoRequired.setText(String.format("%f L", required));
            else if (required > 1e-3)
                mDmoRequired.setText(String.format("%f ml", required/1e-3));
            else
                mDmoRequired.setText(String.format("%f µl", required/1e-6));
            
        }
        catch (NumberFormatException e) {}
    }
}
