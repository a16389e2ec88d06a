/*
 * Drives the main screen, which starts and stops an AudioService for microphone listening and
 * recording and applies audio effects to the session it is told about. Commands go out as
 * foreground-service intents with actions such as ACTION_START_LISTENING. An ACTION_AUDIO_SESSION
 * broadcast carrying a session id is handled by AudioSessionReceiver, which rebuilds the
 * visualizer, equalizer and loudness enhancer for that session. The listening and recording flags,
 * the effect fields and the timer handler are shared by the UI listeners, the receiver and the
 * app.ui helpers that are given this activity. Listening has to be running before a recording can
 * start, and stopping listening also ends any recording.
 */
package com.mivivik.hearmax;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.hearingamplifier.R;

import app.ui.BandTouchListener;
import app.ui.EqualizerBandListener;
import app.ui.EqualizerToggleListener;
import app.ui.LoudnessBoostToggleListener;
import app.ui.ReviewTaskListener;
import app.ui.StyledSpinnerAdapter;
import app.ui.TimerTickRunnable;
import app.ui.VolumeSeekBarListener;
import app.ui.WaveformCaptureListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{

    /**
     * Position 0 means off; positions 1 and up pick a microphone and are sent to the service minus
     * one.
     */
    public SegmentedButtonGroup microphoneGroup;
    /**
     * Both are replaced each time a recording timer starts; stopRecording removes timerRunnable
     * from timerHandler, so they must be set before it runs.
     */
    public Handler timerHandler;
    public Runnable timerRunnable;

    public Button recordButton;

    public AudioManager audioManager;

    /**
     * Elapsed recording time for the record button; stopRecording resets all three. Only
     * recordSeconds has an initializer, but int fields start at zero anyway.
     */
    public int recordHours, recordMinutes, recordSeconds = 0;

    public int micPosition = 0;
    public int noiseReductionPreset = 0;
    /**
     * Loudness enhancer target gain in millibels. It starts at 9, the same value the boost bar is
     * given, which is under the 20 threshold in setBoostGain, so the enhancer starts disabled.
     */
    public int boostGain = 9;
    /**
     * Session id from the latest ACTION_AUDIO_SESSION broadcast; every effect is attached to it.
     */
    public int audioSessionId = 0;

    public boolean listening = false;
    public boolean recording = false;

    public AudioSessionReceiver sessionReceiver;
    /**
     * Each effect stays null until a session arrives, and it is set back to null when creating or
     * configuring it throws, so every use checks for null first.
     */
    public Visualizer visualizer = null;
    public VisualizerView visualizerView;
    public Equalizer equalizer = null;
    public LoudnessEnhancer loudnessEnhancer = null;

    public ReviewManager reviewManager;

    @Override
    public void onCreate(Bundle bundle)
    {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requesting a window feature after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both system bars take the brand color; bar backgrounds must be drawn by the window and
        // translucency cleared for the colors to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.brandColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.brandColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(bundle);

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        boolean serviceRunning = false;

        // Looks for a running AudioService. If one is found, it is told to stop listening so that
        // it matches this fresh screen, which starts with listening false.
        for (ActivityManager.RunningServiceInfo runningServiceInfo: ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (AudioService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;

                break;
            }
        }

        if (serviceRunning) {
            Intent intent = new Intent(this, AudioService.class);
            intent.setAction("ACTION_STOP_LISTENING");

            ContextCompat.startForegroundService(this, intent);
        }

        ArrayList<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.INTERNET);
        requiredPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        requiredPermissions.add(Manifest.permission.BROADCAST_STICKY);
        requiredPermissions.add(Manifest.permission.BLUETOOTH);
        requiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        requiredPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requiredPermissions.add(Manifest.permission.FOREGROUND_SERVICE);
        } else {
            requiredPermissions.add(Manifest.permission.WAKE_LOCK);
        }

        // Request code 3 is checked nowhere; onRequestPermissionsResult only passes results to the
        // superclass.
        ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[requiredPermissions.size()]), 3);

        this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        this.audioManager.setMode(AudioManager.MODE_NORMAL);

        // Registered here and unregistered in onDestroy, so effects are rebuilt for each session
        // reported while the activity exists.
        this.sessionReceiver = new AudioSessionReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AUDIO_SESSION");
        registerReceiver(this.sessionReceiver, intentFilter);

        this.visualizerView = findViewById(R.id.visualizerView);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "gordita_medium.ttf");
        ((TextView)findViewById(R.id.textview_boost)).setTypeface(typeface);
        ((TextView)findViewById(R.id.textview_equalizer)).setTypeface(typeface);
        ((Button)findViewById(R.id.recordButton)).setTypeface(typeface);
        ((Button)findViewById(R.id.filesButton)).setTypeface(typeface);

        ((SegmentedButton)findViewById(R.id.segmented_button_off)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_phone_mic)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_headset_mic)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_bluetooth_mic)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_low)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_medium)).setTextTypeface(typeface);
        ((SegmentedButton)findViewById(R.id.segmented_button_high)).setTextTypeface(typeface);

        // The range 0 to 5000 and the starting value 9 line up with boostGain;
        // VolumeSeekBarListener receives the changes.
        SeekBar seekBar = findViewById(R.id.seekbar_boost);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
        seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
        seekBar.setMax(5000);
        seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        seekBar.setProgress(9);

        ((SwitchCompat)findViewById(R.id.switch_boost)).setOnCheckedChangeListener(new LoudnessBoostToggleListener(this));
        ((SwitchCompat)findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerToggleListener(this));

        microphoneGroup = findViewById(R.id.microphoneSegmentedButtonGroup);
        // Position 0 stops listening, and choosing a microphone while idle starts listening with
        // it. Choosing another microphone while already listening does not switch; the group goes
        // back to off, so a change of microphone has to pass through off.
        microphoneGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                MainActivity.this.micPosition = position;

                if (MainActivity.this.micPosition == 0) {
                    if (MainActivity.this.listening) {
                        MainActivity.this.stopListening();
                    }
                } else if (!MainActivity.this.listening) {
                    MainActivity.this.startListening();
                } else {
                    MainActivity.this.microphoneGroup.setPosition(0, true);
                }
            }
        });
        // The screen starts with no microphone selected.
        microphoneGroup.setPosition(0, true);

        final SegmentedButtonGroup noiseReductionGroup = findViewById(R.id.noiseReductionSegmentedButtonGroup);
        // Position 1 selects equalizer preset 3 and position 2 selects preset 5. Any other
        // position, including 0, uses its own number as the preset index.
        noiseReductionGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {

                // Button positions map onto equalizer preset indices
                if (position == 1) {
                    MainActivity.this.noiseReductionPreset = 3;
                } else if (position == 2) {
                    MainActivity.this.noiseReductionPreset = 5;
                } else  {
                    MainActivity.this.noiseReductionPreset = position;
                }

                // Without an equalizer only the preset number is kept. setupEqualizerFx later
                // selects the group position again so the preset can be applied.
                if (MainActivity.this.equalizer != null) {
                    MainActivity.this.equalizer.usePreset((short) MainActivity.this.noiseReductionPreset);

                    short[] bandRange =  MainActivity.this.equalizer.getBandLevelRange();

                    // Band bars were given ids equal to their band index in setupEqualizerFx, so
                    // findViewById(b) finds them. Progress is the level minus the range minimum:
                    // with a range of -1500 to 1500 and a band level of 300, the bar is set to
                    // 1800.
                    for (short b = 0; b < MainActivity.this.equalizer.getNumberOfBands(); b++) {
                        ((SeekBar)MainActivity.this.findViewById(b)).setProgress(MainActivity.this.equalizer.getBandLevel(b) - bandRange[0]);
                    }
                }
            }
        });
        noiseReductionGroup.setPosition(0, true);

        // WRITE_EXTERNAL_STORAGE decides whether the recordings list can open; otherwise it is
        // requested with code 1.
        findViewById(R.id.filesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the grant prompt the user has to tap again to open the list.
                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);

                } else {
                    Intent intent = new Intent(MainActivity.this, RecordingsActivity.class);

                    MainActivity.this.startActivity(intent);
                }
            }
        });

        this.recordButton = findViewById(R.id.recordButton);
        // A microphone must be listening first. While listening, a tap toggles recording: starting
        // sends ACTION_START_RECORDING, sets the flag, shows 00:00:00 and schedules the first
        // timer tick one second later.
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.this.listening) {
                    Toast.makeText(MainActivity.this, "Choose Microphone first!", Toast.LENGTH_LONG).show();
                } else if (MainActivity.this.recording) {
                    MainActivity.this.stopRecording();
                } else if (MainActivity.this.listening) {
                    Intent intent = new Intent(MainActivity.this, AudioService.class);
                    intent.setAction("ACTION_START_RECORDING");

                    ContextCompat.startForegroundService(MainActivity.this, intent);

                    MainActivity.this.recording = true;

                    MainActivity.this.recordButton.setText("00:00:00");

                    MainActivity.this.timerHandler = new Handler();
                    // The runnable is stored while being posted, so stopRecording can remove this
                    // exact instance.
                    MainActivity.this.timerHandler.postDelayed(MainActivity.this.timerRunnable = new TimerTickRunnable(MainActivity.this), 1000);
                } else if (ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        MainActivity.this.recording = true;

                        MainActivity.this.startListening();
                    } else {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    }
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
                }
            }
        });

        ((SwitchCompat)findViewById(R.id.switch_boost)).setChecked(true);
        ((SwitchCompat)findViewById(R.id.switch_equalizer)).setChecked(true);
    }

    /**
     * Without RECORD_AUDIO it requests the permission, puts the microphone group back to off and
     * returns with listening still false, so the microphone has to be chosen again after granting.
     */
    public final void startListening()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
            this.microphoneGroup.setPosition(0, true);

            return;
        }

        this.listening = true;

        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("ACTION_START_LISTENING");
        // The group listener calls this only for positions 1 and up, so position 1 becomes
        // microphone index 0, position 2 index 1, and so on.
        intent.putExtra("microphonePosition", this.micPosition - 1);
        // Passes the current recording flag so the service knows whether to record as it starts
        // listening.
        intent.putExtra("isRecording", this.recording);

        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Effects are disabled but not released here, since the next session broadcast releases and
     * replaces them.
     */
    public final void stopListening()
    {
        if (this.visualizer != null) {
            this.visualizer.setEnabled(false);
        }

        if (this.equalizer != null) {
            this.equalizer.setEnabled(false);
        }

        if (this.loudnessEnhancer != null) {
            this.loudnessEnhancer.setEnabled(false);
        }

        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("ACTION_STOP_LISTENING");

        ContextCompat.startForegroundService(this, intent);

        this.listening = false;

        // Clears the flag before stopRecording, which also removes the timer, resets the button
        // and tells the service to stop recording.
        if (this.recording) {
            this.recording = false;

            stopRecording();
        }

        // Request the in-app review flow from the Play Store
        Context applicationContext = getApplicationContext();
        // Falls back to the activity itself if getApplicationContext returns null. A review flow
        // is requested on every stop, and ReviewTaskListener handles the result.
        Context context = applicationContext == null ? this : applicationContext;
        this.reviewManager = ReviewManagerFactory.create(context);
        this.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewTaskListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so the activity and any listening
        // session stay alive.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    @Override
    public void onDestroy()
    {
        // The receiver is unregistered first, so no new session broadcast can rebuild effects
        // during teardown.
        if (this.sessionReceiver != null) {
            unregisterReceiver(this.sessionReceiver);
        }

        // Stops listening, which also ends any recording, before the effects are released.
        if (this.listening) {
            stopListening();
        }

        // The effects are released once no session can use them again.
        if (this.visualizer != null) {
            this.visualizer.release();
        }
        if (this.equalizer != null) {
            this.equalizer.release();
        }
        if (this.loudnessEnhancer != null) {
            this.loudnessEnhancer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Rebuilds all three effects for each session announced, in the order visualizer, equalizer,
     * enhancer. A missing session id extra yields 0.
     */
    public class AudioSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_AUDIO_SESSION")) {
                MainActivity.this.audioSessionId = intent.getIntExtra("audioSessionId", 0);

                MainActivity.this.setupVisualizerFxAndUI();
                MainActivity.this.setupEqualizerFx();
                MainActivity.this.setupLoudnessEnhancer();

                // With a recording in progress, a new handler and timer runnable are created and
                // the ticks start one second later.
                if (MainActivity.this.recording) {
                    MainActivity.this.timerHandler = new Handler();
                    MainActivity.this.timerHandler.postDelayed(MainActivity.this.timerRunnable = new TimerTickRunnable(MainActivity.this), 1000);
                }
            }
        }
    }

    /**
     * Builds a visualizer for the current session that captures waveform data only, not FFT, at
     * the largest capture size and the highest rate, and hands each capture to
     * WaveformCaptureListener. Any exception leaves visualizer null.
     */
    private void setupVisualizerFxAndUI()
    {
        try {
            // The previous visualizer is disabled and released before the field is replaced.
            if (this.visualizer != null && this.visualizer.getEnabled()) {
                this.visualizer.setEnabled(false);
            }
            if (this.visualizer != null) {
                this.visualizer.release();
            }

            this.visualizer = new Visualizer(this.audioSessionId);
            // The capture size can only change while the visualizer is disabled, so it is switched
            // off before setCaptureSize and on after the listener is set.
            this.visualizer.setEnabled(false);
            this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            this.visualizer.setDataCaptureListener(new WaveformCaptureListener(this), Visualizer.getMaxCaptureRate(), true, false);
            this.visualizer.setEnabled(true);
        } catch (Exception e) {
            this.visualizer = null;
        }
    }

    private void setupEqualizerFx()
    {
        try {
            if (this.equalizer != null && this.equalizer.getEnabled()) {
                this.equalizer.setEnabled(false);
            }
            if (this.equalizer != null) {
                this.equalizer.release();
            }

            // The new equalizer starts enabled only if the equalizer switch is on.
            this.equalizer = new Equalizer(0, this.audioSessionId);
            this.equalizer.setEnabled(((SwitchCompat)findViewById(R.id.switch_equalizer)).isChecked());

            final LinearLayout layout = findViewById(R.id.layout_equalizer);
            // Rows from an earlier session are cleared first, so band ids are not added twice.
            layout.removeAllViews();
            layout.setVisibility(View.VISIBLE);

            final ArrayList<String> presetNames = new ArrayList<>();
            for (short i = 0; i < this.equalizer.getNumberOfPresets(); i++) {
                presetNames.add(this.equalizer.getPresetName(i));
            }

            StyledSpinnerAdapter dataAdapter = new StyledSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, presetNames);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            short minEQ = this.equalizer.getBandLevelRange()[0];
            short maxEQ = this.equalizer.getBandLevelRange()[1];

            for (short i = 0; i < this.equalizer.getNumberOfBands(); i++) {
                final short band = i;

                LinearLayout eqLayout = new LinearLayout(this);
                // Each band row takes an equal share of the height; inside it the bar gets 8.5 and
                // the label 1.5 of the 10 weight units.
                eqLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
                eqLayout.setOrientation(LinearLayout.HORIZONTAL);
                eqLayout.setWeightSum(10F);

                SeekBar seekBar = new SeekBar(this);
                // Giving the bar the band index as its id lets the noise-reduction listener find
                // it; labels take band + 300 so they do not share those ids.
                seekBar.setId(i);

                seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress_two));
                seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical_two));

                seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8.5F));
                // The bar runs from 0 to max minus min, so its progress is the band level shifted
                // by minEQ; EqualizerBandListener is given minEQ for the reverse step.
                seekBar.setMax(maxEQ - minEQ);
                seekBar.setProgress(this.equalizer.getBandLevel(band) - minEQ);
                seekBar.setOnTouchListener(new BandTouchListener(this));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.setSplitTrack(false);
                }

                seekBar.setOnSeekBarChangeListener(new EqualizerBandListener(this, band, minEQ));

                TextView textView = new TextView(this);
                textView.setId(i + 300);
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5F));
                textView.setPadding(0, 0, 0, 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);

                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz. Below 1000 Hz
                // the plain number is shown, so 230 gives "230".
                int freq = this.equalizer.getCenterFreq(band) / 1000;
                String freqText = freq + "";

                // Only the first two digits are kept: 3600 Hz gives "3.6k".
                if (freq >= 1000) {
                    freqText = String.valueOf(freq).charAt(0) + "." + String.valueOf(freq).charAt(1) + "k";
                }

                // Five-digit frequencies keep both digits before the k: 14000 Hz gives "14k".
                if (freq >= 10000) {
                    freqText = freq / 1000 + "k";
                }

                textView.setText(freqText);

                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);

                textView.setTextColor(this.getResources().getColor(R.color.micTextColor));

                Typeface typeface = Typeface.createFromAsset(this.getAssets(), "lab_grotesque_medium.ttf");
                textView.setTypeface(typeface);
                textView.setAllCaps(false);
                textView.setTextSize(16F);

                eqLayout.addView(seekBar);
                eqLayout.addView(textView);

                layout.addView(eqLayout);
            }

            // Selects the current noise-reduction position again so its listener can apply the
            // preset to the new equalizer and resync the new bars.
            SegmentedButtonGroup noiseReductionGroup = findViewById(R.id.noiseReductionSegmentedButtonGroup);
            noiseReductionGroup.setPosition(noiseReductionGroup.getPosition(), true);
        } catch (Exception e) {
            // Any failure leaves equalizer null; rows already added stay in the layout.
            this.equalizer = null;
        }
    }

    /**
     * LoudnessEnhancer exists only from KitKat on, so older devices get no boost. The new enhancer
     * starts disabled, and setBoostGain then applies the stored gain, which also decides whether
     * it is enabled.
     */
    private void setupLoudnessEnhancer()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        try {
            if (this.loudnessEnhancer != null && this.loudnessEnhancer.getEnabled()) {
                this.loudnessEnhancer.setEnabled(false);
            }
            if (this.loudnessEnhancer != null) {
                this.loudnessEnhancer.release();
            }

            this.loudnessEnhancer = new LoudnessEnhancer(this.audioSessionId);
            this.loudnessEnhancer.setEnabled(false);

            setBoostGain(this.boostGain);
        } catch (Exception e) {
            this.loudnessEnhancer = null;
        }
    }

    /**
     * The gain is stored only when an enhancer exists, so a value passed before the first session
     * is dropped and boostGain keeps its old value.
     */
    public void setBoostGain(int gain)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.loudnessEnhancer != null) {
            this.boostGain = gain;

            try {
                // Below 20 mB (e.g. the default 9) the enhancer is turned off. At 20 or more, the
                // gain is set first and the enhancer then follows the boost switch.
                if (this.boostGain < 20) {
                    this.loudnessEnhancer.setEnabled(false);
                    this.loudnessEnhancer.setTargetGain(this.boostGain);
                } else {
                    this.loudnessEnhancer.setTargetGain(this.boostGain);
                    this.loudnessEnhancer.setEnabled(((SwitchCompat)findViewById(R.id.switch_boost)).isChecked());
                }
            } catch (Exception e) {
                // If the enhancer rejects the gain or state change, it is dropped until the next
                // session rebuilds it.
                this.loudnessEnhancer = null;
            }
        }
    }

    /**
     * Removes the pending timer tick, restores the button label and zeroes the counters, then
     * tells the service to stop recording. It needs timerHandler to have been created by an
     * earlier timer start.
     */
    public final void stopRecording()
    {
        this.recording = false;
        this.timerHandler.removeCallbacks(this.timerRunnable);
        this.recordButton.setText("Record");

        this.recordHours = 0;
        this.recordMinutes = 0;
        this.recordSeconds = 0;

        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("ACTION_STOP_RECORDING");

        ContextCompat.startForegroundService(this, intent);
    }
}
