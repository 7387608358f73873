/*
 * Keeps three groups of text fields in step, so that a quantity typed in one unit appears in every
 * other unit of its group: six mass fields, six volume fields and five amount-of-substance fields.
 * onCreateView inflates the layout, binds each field and attaches a text watcher to it. Each
 * watcher parses the edited text, scales it to grams, liters or moles, and writes the scaled value
 * into the other fields of its group. The shared ignore_changes flag keeps those programmatic
 * writes from re-entering the other watchers. onAttach passes the section number stored by
 * newInstance to the hosting activity.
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
import android.widget.EditText;

import java.util.Locale;

/**
 * The fragment's only state is the bound fields and one reentrancy flag. The groups never touch
 * each other: a mass watcher writes only mass fields, a volume watcher only volume fields, and a
 * mole watcher only mole fields.
 */
public class UnitConverterFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the arguments bundle and from which
     * onAttach reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Mass fields. Every mass watcher first converts its input to grams, then multiplies by each
     * target unit's count per gram: kilograms 1e-3, milligrams 1e3, and so on.
     */
    EditText grams;
    EditText milligrams;
    EditText micrograms;
    EditText nanograms;
    EditText picograms;
    EditText kilograms;

    /**
     * Volume fields, converted through liters as the common unit.
     */
    EditText deciliters;
    EditText centiliters;
    EditText milliliters;
    EditText microliters;
    EditText nanoliters;
    EditText liters;

    /**
     * Amount fields, converted through moles as the common unit.
     */
    EditText moles;
    EditText millimoles;
    EditText micromoles;
    EditText nanomoles;
    EditText picomoles;

    /**
     * True only while a watcher is writing into sibling fields, and shared by all seventeen
     * watchers. Each watcher returns at once when it finds the flag set, so a setText on one field
     * does not start a second round of conversions that would overwrite the values being written.
     */
    boolean ignore_changes = false;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static UnitConverterFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle rather than a field, so it survives
        // the framework re-creating the fragment through the no-argument constructor.
        UnitConverterFragment fragment = new UnitConverterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework re-creates fragments through it and then
     * restores the arguments bundle set by newInstance.
     */
    public UnitConverterFragment() {
    }

    /**
     * Runs each time the fragment's view is created; every call rebinds all seventeen fields to
     * the newly inflated views and gives each a fresh watcher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_units, container, false);

        /* Setup all these fuckers.
         */
        kilograms = (EditText) rootView.findViewById(R.id.kilograms);
        // Each watcher is registered as soon as its field is bound, yet it refers to fields bound
        // further down. This works because the callbacks run only on later edits, after this
        // method has assigned every field. Only afterTextChanged does work in any watcher; the
        // other two callbacks are required by the interface and left empty.
        kilograms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set by whichever watcher is currently writing its siblings;
                // returning here makes this field a passive target of that write.
                if (ignore_changes) {
                    return;
                }
                // Parsing happens before the flag is raised. Text that is not a number, such as an
                // empty field, a lone "-" or ".", throws before the flag changes, so the flag
                // stays false and the sibling fields keep their previous values.
                try {
                    // Converts kilograms to grams, the base unit of the mass group: typing 2 gives
                    // value 2000.
                    double value = Double.parseDouble(s.toString()) * 1e3;
                    ignore_changes = true;
                    // Locale.US makes "%f" write a dot as the decimal separator, which
                    // Double.parseDouble accepts when the user later edits this field. "%f" always
                    // prints six decimals, so 2000 becomes "2000.000000".
                    grams.setText(String.format(Locale.US, "%f", value));
                    milligrams.setText(String.format(Locale.US, "%f", value * 1e3));
                    micrograms.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanograms.setText(String.format(Locale.US, "%f", value * 1e9));
                    // "%f" never switches to exponent notation, so typing 1 kilogram fills this
                    // field with "1000000000000000.000000".
                    picograms.setText(String.format(Locale.US, "%f", value * 1e12));
                    // Cleared only after every sibling has been written; clearing it earlier would
                    // let the remaining setText calls start conversions from partly updated
                    // fields. The field being edited is never written, so its text and cursor stay
                    // as the user typed them.
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        grams = (EditText) rootView.findViewById(R.id.grams);
        grams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Grams are already the base unit, so no scaling is needed: typing 5 writes
                    // "0.005000" kilograms and "5000.000000" milligrams.
                    double value = Double.parseDouble(s.toString());
                    ignore_changes = true;
                    kilograms.setText(String.format(Locale.US, "%f", value * 1e-3));
                    milligrams.setText(String.format(Locale.US, "%f", value * 1e3));
                    micrograms.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanograms.setText(String.format(Locale.US, "%f", value * 1e9));
                    picograms.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        milligrams = (EditText) rootView.findViewById(R.id.milligrams);
        milligrams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Milligrams to grams: 250 becomes 0.25, which then gives "0.000250" kilograms
                    // and "250000.000000" micrograms.
                    double value = Double.parseDouble(s.toString()) * 1e-3;
                    ignore_changes = true;
                    // The six decimals of "%f" limit small results: a kilogram value under
                    // 0.0000005 shows as "0.000000", so tiny quantities display as zero in the
                    // larger units.
                    kilograms.setText(String.format(Locale.US, "%f", value * 1e-3));
                    grams.setText(String.format(Locale.US, "%f", value));
                    micrograms.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanograms.setText(String.format(Locale.US, "%f", value * 1e9));
                    picograms.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        micrograms = (EditText) rootView.findViewById(R.id.micrograms);
        micrograms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Micrograms to grams by 1e-6: 1 microgram is written as "0.000001" grams, and
                    // kilograms round to "0.000000".
                    double value = Double.parseDouble(s.toString()) * 1e-6;
                    ignore_changes = true;
                    kilograms.setText(String.format(Locale.US, "%f", value * 1e-3));
                    grams.setText(String.format(Locale.US, "%f", value));
                    milligrams.setText(String.format(Locale.US, "%f", value * 1e3));
                    nanograms.setText(String.format(Locale.US, "%f", value * 1e9));
                    picograms.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        nanograms = (EditText) rootView.findViewById(R.id.nanograms);
        nanograms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Nanograms to grams by 1e-9: from 1 nanogram, grams print "0.000000" while
                    // micrograms show "0.001000".
                    double value = Double.parseDouble(s.toString()) * 1e-9;
                    ignore_changes = true;
                    kilograms.setText(String.format(Locale.US, "%f", value * 1e-3));
                    grams.setText(String.format(Locale.US, "%f", value));
                    milligrams.setText(String.format(Locale.US, "%f", value * 1e3));
                    micrograms.setText(String.format(Locale.US, "%f", value * 1e6));
                    picograms.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        picograms = (EditText) rootView.findViewById(R.id.picograms);
        picograms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Picograms to grams by 1e-12: typing 1 gives nanograms "0.001000" and
                    // micrograms "0.000001", while milligrams, grams and kilograms show
                    // "0.000000".
                    double value = Double.parseDouble(s.toString()) * 1e-12;
                    ignore_changes = true;
                    kilograms.setText(String.format(Locale.US, "%f", value * 1e-3));
                    grams.setText(String.format(Locale.US, "%f", value));
                    milligrams.setText(String.format(Locale.US, "%f", value * 1e3));
                    micrograms.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanograms.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });

        liters = (EditText) rootView.findViewById(R.id.liters);
        liters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Liters are the base of the volume group, and multiplying by 1.0 leaves the
                    // value unchanged. Typing 0.5 writes "5.000000" deciliters and "500.000000"
                    // milliliters.
                    double value = Double.parseDouble(s.toString()) * 1.0;
                    ignore_changes = true;
                    // These factors are written as the integers 10, 100 and 1000 rather than
                    // powers such as 1e3; they are still double multiplications because value is a
                    // double.
                    deciliters.setText(String.format(Locale.US, "%f", value * 10));
                    centiliters.setText(String.format(Locale.US, "%f", value * 100));
                    milliliters.setText(String.format(Locale.US, "%f", value * 1000));
                    microliters.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanoliters.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        deciliters = (EditText) rootView.findViewById(R.id.deciliters);
        deciliters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Deciliters to liters by 1e-1. Typing 3 yields the binary product
                    // 0.30000000000000004, which the six-decimal format hides: it shows as
                    // "0.300000" liters and "30.000000" centiliters.
                    double value = Double.parseDouble(s.toString()) * 1e-1;
                    ignore_changes = true;
                    liters.setText(String.format(Locale.US, "%f", value));
                    centiliters.setText(String.format(Locale.US, "%f", value * 100));
                    milliliters.setText(String.format(Locale.US, "%f", value * 1000));
                    microliters.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanoliters.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        centiliters = (EditText) rootView.findViewById(R.id.centiliters);
        centiliters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Centiliters to liters by 1e-2: 25 gives 0.25 liters, shown as "2.500000"
                    // deciliters and "250.000000" milliliters.
                    double value = Double.parseDouble(s.toString()) * 1e-2;
                    ignore_changes = true;
                    liters.setText(String.format(Locale.US, "%f", value));
                    deciliters.setText(String.format(Locale.US, "%f", value * 10));
                    milliliters.setText(String.format(Locale.US, "%f", value * 1000));
                    microliters.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanoliters.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        milliliters = (EditText) rootView.findViewById(R.id.milliliters);
        milliliters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Milliliters to liters by 1e-3: 1 milliliter yields "1000.000000" microliters
                    // and "1000000.000000" nanoliters, since rounding residue beyond six decimals
                    // is not shown.
                    double value = Double.parseDouble(s.toString()) * 1e-3;
                    ignore_changes = true;
                    liters.setText(String.format(Locale.US, "%f", value));
                    deciliters.setText(String.format(Locale.US, "%f", value * 10));
                    centiliters.setText(String.format(Locale.US, "%f", value * 100));
                    microliters.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanoliters.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        microliters = (EditText) rootView.findViewById(R.id.microliters);
        microliters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Microliters to liters by 1e-6: 1 microliter shows "0.000001" liters and
                    // "0.001000" milliliters.
                    double value = Double.parseDouble(s.toString()) * 1e-6;
                    ignore_changes = true;
                    liters.setText(String.format(Locale.US, "%f", value));
                    deciliters.setText(String.format(Locale.US, "%f", value * 10));
                    centiliters.setText(String.format(Locale.US, "%f", value * 100));
                    milliliters.setText(String.format(Locale.US, "%f", value * 1e3));
                    nanoliters.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        nanoliters = (EditText) rootView.findViewById(R.id.nanoliters);
        nanoliters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Nanoliters to liters by 1e-9: 1 nanoliter rounds to "0.000000" in liters,
                    // deciliters and centiliters, and shows "0.000001" milliliters and "0.001000"
                    // microliters.
                    double value = Double.parseDouble(s.toString()) * 1e-9;
                    ignore_changes = true;
                    liters.setText(String.format(Locale.US, "%f", value));
                    deciliters.setText(String.format(Locale.US, "%f", value * 10));
                    centiliters.setText(String.format(Locale.US, "%f", value * 100));
                    milliliters.setText(String.format(Locale.US, "%f", value * 1e3));
                    microliters.setText(String.format(Locale.US, "%f", value * 1e6));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });

        moles = (EditText) rootView.findViewById(R.id.moles);
        moles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Moles are the base of the amount group: 0.002 moles gives "2.000000"
                    // millimoles and "2000000000.000000" picomoles.
                    double value = Double.parseDouble(s.toString()) * 1.0;
                    ignore_changes = true;
                    millimoles.setText(String.format(Locale.US, "%f", value * 1e3));
                    micromoles.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanomoles.setText(String.format(Locale.US, "%f", value * 1e9));
                    picomoles.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        millimoles = (EditText) rootView.findViewById(R.id.millimoles);
        millimoles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Millimoles to moles by 1e-3; the moles field then receives the scaled value
                    // with no further factor, because it is the base unit.
                    double value = Double.parseDouble(s.toString()) * 1e-3;
                    ignore_changes = true;
                    moles.setText(String.format(Locale.US, "%f", value));
                    micromoles.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanomoles.setText(String.format(Locale.US, "%f", value * 1e9));
                    picomoles.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        micromoles = (EditText) rootView.findViewById(R.id.micromoles);
        micromoles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Micromoles to moles: 1500 becomes 0.0015, shown as "0.001500" moles and
                    // "1.500000" millimoles.
                    double value = Double.parseDouble(s.toString()) * 1e-6;
                    ignore_changes = true;
                    moles.setText(String.format(Locale.US, "%f", value));
                    millimoles.setText(String.format(Locale.US, "%f", value * 1e3));
                    nanomoles.setText(String.format(Locale.US, "%f", value * 1e9));
                    picomoles.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        nanomoles = (EditText) rootView.findViewById(R.id.nanomoles);
        nanomoles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Double.parseDouble also accepts exponent forms, so "5e3" counts as 5000
                    // nanomoles. It accepts "NaN" and "Infinity" too, which "%f" writes into the
                    // siblings as "NaN" and "Infinity"; an incomplete form such as "1e" throws and
                    // changes nothing.
                    double value = Double.parseDouble(s.toString()) * 1e-9;
                    ignore_changes = true;
                    moles.setText(String.format(Locale.US, "%f", value));
                    millimoles.setText(String.format(Locale.US, "%f", value * 1e3));
                    micromoles.setText(String.format(Locale.US, "%f", value * 1e6));
                    picomoles.setText(String.format(Locale.US, "%f", value * 1e12));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });
        picomoles = (EditText) rootView.findViewById(R.id.picomoles);
        picomoles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignore_changes) {
                    return;
                }
                try {
                    // Picomoles to moles by 1e-12: 1 picomole gives "0.001000" nanomoles and
                    // "0.000001" micromoles, and the larger units round to "0.000000".
                    double value = Double.parseDouble(s.toString()) * 1e-12;
                    ignore_changes = true;
                    moles.setText(String.format(Locale.US, "%f", value));
                    millimoles.setText(String.format(Locale.US, "%f", value * 1e3));
                    micromoles.setText(String.format(Locale.US, "%f", value * 1e6));
                    nanomoles.setText(String.format(Locale.US, "%f", value * 1e9));
                    ignore_changes = false;
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }
        });

        return rootView;
    }

    /**
     * Called when the fragment attaches to its host. The cast requires the host to be a
     * TopActivity, and getArguments holds the section number only when the fragment was built by
     * newInstance or restored with those arguments; that number is what onSectionAttached
     * receives.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((TopActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
