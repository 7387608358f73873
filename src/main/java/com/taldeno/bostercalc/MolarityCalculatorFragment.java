/*
 * Solves the relation mass = volume × molarity × molecular weight for whichever one of the four
 * quantities the user picks by tapping its label. setMode records the choice in mMode and swaps
 * that quantity's input field and unit spinner for its result text. Every text edit and spinner
 * change calls recalc, which parses the other three fields, scales mass to grams, volume to liters
 * and molarity to moles per liter, then rearranges the relation for the chosen quantity and prints
 * it with a size-dependent unit. onCreateView has to run before recalc or setMode, because both
 * use the view fields it assigns.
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
 * One listener instance serves all four spinners; any selection simply triggers a full recalc.
 */
public class MolarityCalculatorFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Four parallel sets, one per quantity in mode order (1 mass, 2 volume, 3 molarity, 4
     * molecular weight): a unit spinner, an input field, a tappable label and a result text.
     */
    Spinner mMassSpinner, mVolumeSpinner, mMolaritySpinner, mConcentrationSpinner;
    EditText massText, volumeText, molarityText, concentrationText;
    TextView massLabel, volumeLabel, molarityLabel, concentrationLabel;
    TextView massRequired, volumeRequired, molarityRequired, concentrationRequired;

    boolean ignore_changes = false;

    /**
     * The quantity being solved for, numbered as above. It starts at 4, matching the setMode(4)
     * call in onCreateView.
     */
    int mMode = 4;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MolarityCalculatorFragment newInstance(int sectionNumber) {
        // The section number lives only in the arguments, so onAttach needs the fragment to have
        // been created through this method.
        MolarityCalculatorFragment fragment = new MolarityCalculatorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MolarityCalculatorFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_molarity, container, false);
        massText = (EditText) rootView.findViewById(R.id.mass);
        // Each input reruns recalc after every edit; text that does not parse, such as an empty
        // field, is dropped by recalc's catch.
        massText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc(); }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start,
                     int before, int count) { }
        });
        mMassSpinner = (Spinner) rootView.findViewById(R.id.mass_spinner);
        loadSpinnerValues(mMassSpinner, R.array.mass_array);
        massRequired = (TextView) rootView.findViewById(R.id.mass_required);

        volumeText = (EditText) rootView.findViewById(R.id.volume);
        volumeText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc(); }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start,
                     int before, int count) { }
        });
        mVolumeSpinner = (Spinner) rootView.findViewById(R.id.volume_spinner);
        loadSpinnerValues(mVolumeSpinner, R.array.volume_array);
        volumeRequired = (TextView) rootView.findViewById(R.id.volume_required);

        molarityText = (EditText) rootView.findViewById(R.id.molarity);
        molarityText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc(); }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start,
                     int before, int count) { }
        });
        mMolaritySpinner = (Spinner) rootView.findViewById(R.id.molarity_spinner);
        loadSpinnerValues(mMolaritySpinner, R.array.molarity_array);
        molarityRequired = (TextView) rootView.findViewById(R.id.molarity_required);

        concentrationText = (EditText) rootView.findViewById(R.id.concentration);
        concentrationText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { recalc(); }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) { }
            public void onTextChanged(CharSequence s, int start,
                     int before, int count) { }
        });
        mConcentrationSpinner = (Spinner) rootView.findViewById(R.id.concentration_spinner);
        loadSpinnerValues(mConcentrationSpinner, R.array.concentration_array);
        concentrationRequired = (TextView) rootView.findViewById(R.id.concentration_required);

        massLabel = (TextView) rootView.findViewById(R.id.textMass);
        volumeLabel = (TextView) rootView.findViewById(R.id.textVolume);
        molarityLabel = (TextView) rootView.findViewById(R.id.textMolarity);
        // The label with id textMW belongs to the molecular-weight quantity held in the
        // concentration fields.
        concentrationLabel = (TextView) rootView.findViewById(R.id.textMW);

        // Tapping a label makes that quantity the unknown; the mode numbers used here must match
        // those tested in setMode and recalc.
        massLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });
        volumeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(2);
            }
        });
        molarityLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(3);
            }
        });
        concentrationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(4);
            }
        });

        // Applies the default mode to the freshly found views, so only the molecular-weight result
        // text is visible at start.
        setMode(4);

        return rootView;
    }

    /**
     * Highlights the chosen label with the border drawable and resets the others, hides the chosen
     * quantity's input and spinner and shows its result text. It does not call recalc, so a newly
     * shown result keeps its last text until the next edit or spinner change.
     */
    private void setMode(int mode) {
        mMode = mode;

        massLabel.setBackgroundResource((mode == 1) ? R.drawable.border : R.color.background_light);
        volumeLabel.setBackgroundResource((mode == 2) ? R.drawable.border : R.color.background_light);
        molarityLabel.setBackgroundResource((mode == 3) ? R.drawable.border : R.color.background_light);
        concentrationLabel.setBackgroundResource((mode == 4) ? R.drawable.border : R.color.background_light);

        massText.setVisibility((mode == 1) ? View.GONE : View.VISIBLE);
        mMassSpinner.setVisibility((mode == 1) ? View.GONE : View.VISIBLE);
        massRequired.setVisibility((mode == 1) ? View.VISIBLE : View.GONE);

        volumeText.setVisibility((mode == 2) ? View.GONE : View.VISIBLE);
        mVolumeSpinner.setVisibility((mode == 2) ? View.GONE : View.VISIBLE);
        volumeRequired.setVisibility((mode == 2) ? View.VISIBLE : View.GONE);

        molarityText.setVisibility((mode == 3) ? View.GONE : View.VISIBLE);
        mMolaritySpinner.setVisibility((mode == 3) ? View.GONE : View.VISIBLE);
        molarityRequired.setVisibility((mode == 3) ? View.VISIBLE : View.GONE);

        concentrationText.setVisibility((mode == 4) ? View.GONE : View.VISIBLE);
        mConcentrationSpinner.setVisibility((mode == 4) ? View.GONE : View.VISIBLE);
        concentrationRequired.setVisibility((mode == 4) ? View.VISIBLE : View.GONE);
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
        // Hint labels are indexed by spinner position, so their order has to follow the resource
        // arrays; the concentration spinner gets no hint update.
        final String mass_values[] = { "grams", "milligrams" };
        final String volume_values[] = { "liters", "milliliters", "microliters" };

        final String molarity_values[] = { "Moles", "milliMoles", "microMoles", "nanoMoles" };

        if (parent.equals(mMassSpinner))
            massText.setHint("value in " + mass_values[position]);

        if (parent.equals(mVolumeSpinner))
            volumeText.setHint("value in " + volume_values[position]);

        if (parent.equals(mMolaritySpinner))
            molarityText.setHint("value in " + molarity_values[position]);

        // Runs for every spinner, the concentration one included, because any unit change can
        // alter the answer.
        recalc();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Fires only when a spinner loses its selection; it shows a short toast and changes
        // nothing else.
        Toast.makeText(getActivity(), "onNothingSelected", Toast.LENGTH_SHORT).show();
    }

    private void recalc() {
        // Factors indexed by spinner position bring molarity to M, volume to liters and mass to
        // grams. The molecular weight has no factor and is used as typed, in g/mol.
        final double molarity_scale[] = { 1, 1e-3, 1e-6, 1e-9 };
        final double volume_scale[] = { 1, 1e-3, 1e-6};
        final double mass_scale[] = {1, 1e-3};

        // Any parse failure leaves every result text as it was.
        try {
            // the value being solved for is not read from its input field
            double mass_value = (mMode == 1) ? 0 : Double.parseDouble(massText.getText().toString());
            double volume_value = (mMode == 2) ? 0 : Double.parseDouble(volumeText.getText().toString());
            double molarity_value = (mMode == 3) ? 0 : Double.parseDouble(molarityText.getText().toString());
            double concentration_value = (mMode == 4) ? 0 : Double.parseDouble(concentrationText.getText().toString());

            // The unknown stays 0 after scaling, and its case in the switch never reads it.
            mass_value *= mass_scale[mMassSpinner.getSelectedItemPosition()];
            volume_value *= volume_scale[mVolumeSpinner.getSelectedItemPosition()];
            molarity_value *= molarity_scale[mMolaritySpinner.getSelectedItemPosition()];

            double required;

            // default returns without output if mMode lies outside 1 to 4.
            switch (mMode) {
                default: return;
                case 1:
                    // For example, 0.5 L × 0.1 M × 58.44 g/mol = 2.922 g. Below 1 g the value is
                    // printed in milligrams, so 0.25 g shows as 250.000000 mg.
                    required = volume_value * molarity_value * concentration_value;
                    if (required >= 1)
                        massRequired.setText(String.format("%f g", required));
                    else
                        massRequired.setText(String.format("%f mg", required/1e-3));
                    break;
                case 2:
                    // For example, 2 g / 0.1 M / 40 g/mol = 0.5 L, which falls in the milliliter
                    // range and prints 500.000000 ml. A zero molarity or weight gives Infinity or
                    // NaN rather than an exception.
                    required = (mass_value / molarity_value / concentration_value);
                    if (required >= 1)
                        volumeRequired.setText(String.format("%f L", required));
                    else if (required >= 1e-3)
                        volumeRequired.setText(String.format("%f ml", required/1e-3));
                    else
                        volumeRequired.setText(String.format("%f µl", required/1e-6));
                    break;
                case 3:
                    // For example, 0.1 g / 1 L / 50 g/mol = 0.002 M, shown as 2.000000 mM; each
                    // further threshold steps down by 1000, to µM and then nM.
                    required = (mass_value / volume_value / concentration_value);
                    if (required >= 1)
                        molarityRequired.setText(String.format("%f M", required));
                    else if (required >= 1e-3)
                        molarityRequired.setText(String.format("%f mM", required/1e-3));
                    else if (required >= 1e-6)
                        molarityRequired.setText(String.format("%f µM", required/1e-6));
                    else
                        molarityRequired.setText(String.format("%f nM", required/1e-9));
                    break;
                case 4:
                    // For example, 5.844 g in 100 ml (0.1 L) at 1 M gives 5.844 / 0.1 / 1 = 58.44
                    // g/mol. This case has no unit ranges and is always printed in g/mol.
                    required = (mass_value / volume_value / molarity_value);
                    concentrationRequired.setText(String.format("%f g/mol", required));
                    break;
            }
        }
        catch (NumberFormatException e) {}
    }
}
