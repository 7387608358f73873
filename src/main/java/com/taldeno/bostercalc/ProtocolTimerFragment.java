/*
 * Runs three independent countdown timers on one screen, each with a Set button that opens a time
 * picker and a Start/Stop toggle. A self-reposting Handler runnable ticks once a second,
 * decrements every running timer, plays a beep as a timer reaches zero and refreshes each label
 * and button. Timer values and run flags are static, so every instance of the fragment shares them
 * and they outlive view recreation while the process lives. onResume builds the sound pool, keeps
 * the screen on and starts the tick chain; onPause undoes all three.
 */
package com.taldeno.bostercalc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ProtocolTimerFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Values are in whole seconds; each timer's pair of fields is written by its listeners and
     * read and decremented by updateTimers, all on the main thread.
     */
    private static int timer1_value = 0;
    private static boolean timer1_run = false;
    private static int timer2_value = 0;
    private static boolean timer2_run = false;
    private static int timer3_value = 0;
    private static boolean timer3_run = false;
    Button mSet1;
    Button mStart1;
    Button mSet2;
    Button mStart2;
    Button mSet3;
    Button mStart3;
    TextView mTimer1;
    TextView mTimer2;
    TextView mTimer3;

    private SoundPool soundPool = null;
    /**
     * Slots match positions in the sounds array of create_sound_pool; only slot 0 is loaded there,
     * and Beep is only ever called with 0.
     */
    private int [] sound_ids = new int[3];
    public AudioManager audioManager = null;

    private Handler handler = new Handler();
    private Runnable updateTimers = new Runnable() {
        public void run() {
            if (timer1_run == true) {
                // Checked before the decrement, so the beep plays on the tick that takes the value
                // from 1 to 0; a value of 3 beeps on the third tick.
                if (timer1_value == 1)
                    Beep(0);
                // At zero the run flag stays set, so this guard keeps the count from going
                // negative on later ticks.
                if (timer1_value > 0)
                    --timer1_value;
            }
            mTimer1.setText(format_time(timer1_value));
            // A zero value disables the toggle, so an empty or finished timer cannot be started.
            mStart1.setEnabled(timer1_value > 0);
            mStart1.setText(timer1_run ? "Stop" : "Start");

            if (timer2_run == true) {
                if (timer2_value == 1)
                    Beep(0);
                if (timer2_value > 0)
                    --timer2_value;
            }
            mTimer2.setText(format_time(timer2_value));
            mStart2.setEnabled(timer2_value > 0);
            mStart2.setText(timer2_run ? "Stop" : "Start");

            if (timer3_run == true) {
                if (timer3_value == 1)
                    Beep(0);
                if (timer3_value > 0)
                    --timer3_value;
            }
            mTimer3.setText(format_time(timer3_value));
            mStart3.setEnabled(timer3_value > 0);
            mStart3.setText(timer3_run ? "Stop" : "Start");

            // Reschedules itself; the chain ends only when onPause removes the pending callback.
            handler.postDelayed(updateTimers, 1000);
        }
    };

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ProtocolTimerFragment newInstance(int sectionNumber) {
        ProtocolTimerFragment fragment = new ProtocolTimerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits seconds into h:m:s with no 24-hour wrap, e.g. 3725 gives 1, 2 and 5, shown as
     * "01:02:05", and 90000 shows as "25:00:00".
     */
    String format_time(int value) {
        int hours = value / 3600;
        int minutes = (value - hours * 3600)/ 60;
        int seconds = value % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments come from newInstance.
     */
    public ProtocolTimerFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        create_sound_pool();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first tick comes after 100 ms rather than a full second, so labels are refreshed
        // almost at once after resuming.
        handler.postDelayed(updateTimers, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pool is released on every pause and rebuilt in onResume; while it is null, Beep
        // plays nothing.
        destroy_sound_pool();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacks(updateTimers);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timer, container, false);


        Typeface roboto_bold = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Bold.ttf");

        mTimer1 = (TextView)rootView.findViewById(R.id.TextTimer1);
        mTimer1.setTypeface(roboto_bold);
        mTimer2 = (TextView)rootView.findViewById(R.id.TextTimer2);
        mTimer2.setTypeface(roboto_bold);
        mTimer3 = (TextView)rootView.findViewById(R.id.TextTimer3);
        mTimer3.setTypeface(roboto_bold);

        mStart1 = (Button)rootView.findViewById(R.id.timer_start1);
        mStart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag; the label and button text change on the next tick.
                timer1_run = !timer1_run;
            }
        });
        Button new1 = (Button)rootView.findViewById(R.id.timer_new1);
        new1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown while editing, then seeds the picker with the current value
                // split into hours, minutes and seconds.
                timer1_run = false;
                int hours = timer1_value / 3600;
                int minutes = (timer1_value / 60) % 60;
                int seconds = (timer1_value % 60);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute, int second) {
                        // Converts back to seconds, e.g. 1 h 2 m 5 s gives (60 + 2) * 60 + 5 =
                        // 3725; the timer stays stopped until Start is pressed.
                        timer1_value = (hourOfDay * 60 + minute) * 60 + second;
                    }
                }, hours, minutes, seconds, true);//Yes 24 hour time
                mTimePicker.show();
            }
        });

        // Timers 2 and 3 repeat timer 1's wiring, each bound to its own static value and flag.
        mStart2 = (Button)rootView.findViewById(R.id.timer_start2);
        mStart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2_run = !timer2_run;
            }
        });
        Button new2 = (Button)rootView.findViewById(R.id.timer_new2);
        new2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2_run = false;
                int hours = timer2_value / 3600;
                int minutes = (timer2_value / 60) % 60;
                int seconds = (timer2_value % 60);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute, int second) {
                        timer2_value = (hourOfDay * 60 + minute) * 60 + second;
                    }
                }, hours, minutes, seconds, true);//Yes 24 hour time
                mTimePicker.show();
            }
        });

        mStart3 = (Button)rootView.findViewById(R.id.timer_start3);
        mStart3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer3_run = !timer3_run;
            }
        });
        Button new3 = (Button)rootView.findViewById(R.id.timer_new3);
        new3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer3_run = false;
                int hours = timer3_value / 3600;
                int minutes = (timer3_value / 60) % 60;
                int seconds = (timer3_value % 60);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute, int second) {
                        timer3_value = (hourOfDay * 60 + minute) * 60 + second;
                    }
                }, hours, minutes, seconds, true);//Yes 24 hour time
                mTimePicker.show();
            }
        });

        // Beep reads the music stream's current and maximum volume through this manager.
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Makes the hardware volume keys adjust the music stream, the same stream the sound pool
        // plays on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Expects the host to be a TopActivity and the arguments set by newInstance, since the
        // section number is read from them.
        super.onAttach(activity);
        ((TopActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * The null check makes repeated calls harmless; each loaded id is stored at the same index as
     * its resource, so the sounds array must not grow past sound_ids' three slots.
     */
    public void create_sound_pool() {
        int [] sounds = {R.raw.ring_03a,};
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            for (int i = 0; i < sounds.length; ++i)
                sound_ids[i] = soundPool.load(getActivity(), sounds[i], 1);
        }
    }

    public void destroy_sound_pool() {
        // Clearing the field lets create_sound_pool build a fresh pool and stops Beep from using a
        // released one.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Plays at the stream's relative volume on both channels, e.g. level 7 of 15 gives about 0.47,
     * with priority 1, no loop and normal rate.
     */
    private void Beep(int sound) {
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        if (soundPool != null)
            soundPool.play(sound_ids[sound], volume, volume, 1, 0, 1f);
    }

}
