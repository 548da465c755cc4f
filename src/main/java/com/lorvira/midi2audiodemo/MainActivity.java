/*
 * Runs the main screen of a player that renders MIDI files through a soundfont, lets the user set
 * soundfont volume, transpose, speed, effects and muted or solo tracks, and exports the result as
 * WAV or a compressed audio file. onCreate builds the option lists, creates the static MidiPlayer
 * and the RecordController that wraps it, loads saved settings into the static ModeFlags and
 * EffectsState fields and then reloads the saved soundfont or scans for one. Slow work such as
 * scanning, loading and exporting goes through runInBackground as a work step and a follow-up step
 * that reads success, warning and error. Most handlers first call isEngineMissing and requireMidi,
 * and saveSettings writes ModeFlags back to the same preference keys that loadSettings reads.
 * Labels, keys and titles come from decodeString, which reads the static encodedStrings table.
 */
package com.lorvira.midi2audiodemo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import app.common.AppContext;
import app.common.AppEntry;
import app.common.AppInit;
import app.common.AppRegistry;
import app.common.AppSettings;
import app.common.AboutInfo;
import app.common.BaseActivity;
import app.common.EffectsActivity;
import app.common.EffectsState;
import app.common.ErrorHolder;
import app.common.FileUtils;
import app.common.IntHolder;
import app.common.ListUtils;
import app.common.MathUtils;
import app.common.MidiPlayer;
import app.common.ModeFlags;
import app.common.NativeLoader;
import app.common.NavigationState;
import app.common.PlayToggler;
import app.common.PlayerActivity;
import app.common.PreferenceReader;
import app.common.RecordController;
import app.common.ResultHolder;
import app.common.RunnableItem;
import app.common.SelectionRunnable;
import app.common.StringUtils;
import app.common.TaskState;
import app.common.TrackRegistry;
import app.common.UiHelper;

/**
 * A single activity holds all the controls. Its button handlers are named in the layout, so each
 * public method taking a View must keep its signature.
 */
public class MainActivity extends BaseActivity {

    /**
     * The engine objects and playing are static, so they outlive one activity instance.
     * confirmExit sets player to null, after which isEngineMissing makes the handlers return early.
     */
    private static RecordController synth;
    /**
     * Set to true at the very start of startPlayback and cleared by pausePlayback or by a failed
     * play call. handleBackKey reads it to choose between pausing and asking to exit, and
     * soundfontPickCallback copies it into reloadPending so a soundfont swap can resume playback.
     */
    static boolean playing;
    /**
     * Shows the file's length as formatted by formatTime. It is only assigned in initViews, which
     * onCreate skips when no storage directory is found.
     */
    TextView timeView;
    private TextView soundfontLabel;
    /**
     * Written only by updateSizeEstimate and read by startExportClick, which compares it against
     * free space before exporting. It holds whatever the last estimate was, so it is only current
     * after updateSizeEstimate has run for the present file and format.
     */
    double estimatedMb;
    /**
     * Replaced by each onCreate and set to null by confirmExit. Since it is static, a new activity
     * instance sees the previous player until its own onCreate assigns a new one.
     */
    private static MidiPlayer player;
    /**
     * Created in onCreate by ensureDir and shown as the folder entry in the help dialog.
     */
    private File appDirectory;
    /**
     * Swaps the play button between its play and stop images and its two backgrounds. toggle
     * reports the new state, which playClick uses to decide between starting and pausing.
     */
    private static PlayToggler playToggler;
    /**
     * Stamped by exportMidi just before the export starts, so the finish dialog can report how
     * long processing took.
     */
    long exportStartMillis;
    /**
     * When null, onCreate skips settings, views, the soundfont load and the export folder setup,
     * leaving most fields unset.
     */
    private String storageDirectory;
    /**
     * The next five arrays are filled in onCreate and serve as the item lists for the speed,
     * export type, quality and transpose dialogs.
     */
    private String[] bpmSpeeds;
    private String[] percentSpeeds;
    private String[] exportTypes;
    private String[] oggBitrateOptions;
    private String[] transposeValues;
    /**
     * Set by applyOrientationLayout. Both orientations load the same layout, so this flag is the
     * only thing that differs between them.
     */
    private boolean portraitLayout;

    /**
     * Every decodeString call reads from this table, and many calls also pass single entries of it
     * as arguments. Editing or reordering any entry therefore changes labels and preference keys
     * across the class. It must stay declared above sfVolumeOptions, because static initializers
     * run in textual order.
     */
    private static final short[] encodedStrings = new short[]{35, 41, -61, 104, -40, 19, 12, 8, 9, 95, -59, 2, 8, 16,
            23, -8, 10, 3, 9, -24, 10, 2, 8, 24, 80, -65, 8, 25, 8, 6, 6, 18, 82, -54, 76, -66, 15, 16, 6, 84, -59, 8,
            8, 18, 68, 23, -78, 21, 5, 96, -67, 20, 11, 12, 79, -73, 16, 90, -65, 8, 25, 8, 79, -54, 76, -72, 15, 5,
            18, 21, 9, 2, 12, 5, 54, -18, 81, -78, 21, 5, 96, -57, 0, 12, 82, -66, 95, -64, 8, 10, 3, 98, -76, 26, 14,
            -2, 24, 80, -73, 16, 90, -60, 13, -4, 95, -54, 76, -72, 15, 5, 18, 21, 9, 2, 12, 5, 69, 37, -41, -9, 14,
            80, -54, -4, 11, 91, 4, -27, 15, 16, 6, 52, -43, -14, 1, 35, 5, 13, -2, 93, -59, -1, 24, 11, 73, 18, -59, 2,
            8, 93, -22, -34, 21, -3, 14, 17, 16, 79, -72, 22, 10, 4, 8, 94, -76, 25, 0, 23, 83, -54, 76, -72, 15, 5, 18,
            21, 9, 2, 12, 5, 81, 25, -22, -26, -3, 26, -2, 93, -78, 21, 5, 89, -68, 28, 80, -62, 6, 6, 10, 30, 0, 11,
            18, 12, 79, 4, -27, 15, 16, 6, 52, -43, -14, 1, 35, 5, 13, -2, 93, -59, -1, 24, 11, 73, 18, -54, -2, 21, 79,
            -65, 22, -9, 18, 22, 6, 14, 12, 79, -62, 0, 95, -68, 12, 20, 80, -73, 22, 7, 19, 68, 23, -73, 23, 10, 1,
            94, -54, -4, 11, 91, -76, 25, 8, 11, 87, -55, 8, 80, -54, 10, 1, 18, 80, -73, 16, 90, -59, 8, 6, 21, 79,
            -73, 23, 14, 80, -72, 15, 5, 18, 21, 9, 2, 12, 5, 95, -54, -8, 95, -73, 23, 14, 80, -67, 20, -8, 15, 95,
            -72, 10, 30, -6, 9, 94, -25, 31, 0, 14, 0, 6, 15, 16, 6, 8, 8, 11, 10, 8, 24, -1, 24, 11, -22, 6, 95, -58,
            2, 10, 5, 25, 10, 83, -72, 10, 16, 8, 28, 5, 13, 80, -72, 14, 26, 9, 9, -22, 90, -72, 15, 5, 18, 21, 9, 2,
            12, 5, 11, 17, 8, 28, -64, 46, -39, 7, 31, 0, 14, 0, 6, 100, -72, 27, 13, 0, 18, -10, -7, 10, 58, -40, 19,
            12, 8, 9, 40, 1, -10, 28, 44, -26, 2, 7, 13, 24, -5, 8, 8, 18, 80, -72, 21, -6, 32, 54, 37, -83, 105, 19,
            11, -7, 4, 18, 13, -6, 95, -73, 26, 3, 8, 12, -7, 13, 27, 6, 16, 13, 25, -2, 42, -17, 5, 18, 21, 41, -30,
            12, 5, -18, 22, 13, 5, 14, -8, 100, -54, -9, 28, 6, 5, 90, -70, 7, 31, 0, 14, 0, 6, 100, -55, -12, -55, -3,
            14, -13, 11, 33, -25, 31, 0, 14, 0, 6, 48, -26, 20, 22, 11, 11, -7, 15, -6, 26, 6, 10, 6, 18, 82, -59, 2, 8,
            93, -72, 15, 5, 18, 21, 9, 2, 12, 5, 12, 80, 11, 11, -34, 89, -74, 18, 14, 8, 10, 3, 20, 89, -58, -2, 11,
            14, 8, 93, -68, 23, 11, -7, 14, 11, 24, 12, 78, -58, 24, 63, 7, 31, 0, 14, 0, 6, 74, 37, -55, -12, 100,
            -55, 4, 0, 13, 28, -8, 26, -17, 5, 18, 21, 9, 2, 12, 5, 95, -75, 18, 14, 2, 19, 19, 80, 3, -49, 10, 13, -4,
            24, 15, -7, 25, 80, -62, 14, 81, -54, -9, 28, 6, 5, 90, -72, 15, 5, 18, 21, -4, 94, -57, 6, 1, 10, 16, 8, 9,
            26, 12, 70, -19, 28, -2, 6, 14, 12, 7, 25, 80, -55, -12, 100, 3, -64, 25, 3, 15, 0, 16, 12, 20, -3, 85, -19,
            -2, 82, -66, 95, -65, 8, 25, 8, 79, -59, 8, 8, 18, 79, -18, 4, 7, 91, 5, 17, -66, 9, 8, 24, 3, -39, -8, -6,
            28, -2, 27, -44, -36, 11, 91, -76, 25, 8, 11, 87, -55, 8, 80, -56, 2, 8, 7, 25, 12, 79, 10, -11, 17, 27, 6,
            6, -35, 10, 58, -27, -7, 67, -22, 90, -66, 15, 16, 6, 84, -59, 8, 8, 18, 80, -65, 8, 25, 8, 10, 12, 78,
            -64, 20, 4, 0, 80, -57, -51, 22, -2, 18, 12, 27, 3, -75, 105, -9, 15, 11, 27, -64, 20, -3, 8, 85, -24, 8,
            18, 80, -30, -26, 19, 2, -12, 18, 27, 6, -40, 19, 12, 8, 9, 43, -26, 20, 22, -14, 8, 27, 4, 1, 87, 18, -54,
            -9, 28, 6, 5, 90, -70, 7, 31, 0, 14, 0, 6, 23, -45, -6, 4, 19, 69, -22, -24, 22, 82, -27, -30, 5, 18, 21,
            14, -8, 22, 5, 12, -17, 5, 18, 21, 41, -30, 12, 5, 41, -14, 14, 2, 19, 19, 30, 3, -75, 88, 11, 12, 27, -64,
            20, -3, 8, 85, -28, 0, 13, 28, -8, 26, 0, 22, -34, 11, 14, 8, 67, 37, -24, -19, -2, 82, -66, 95, -72, 10,
            30, -6, 9, 95, -69, 15, 22, -13, 27, 6, 18, 82, 10, -24, -26, 4, 8, 8, 13, 11, 1, 21, 11, -14, 20, 27, 6,
            -24, -4, 30, 12, 79, -71, 28, -8, 26, -3, -3, 8, 19, 12, 8, 11, 10, 8, 24, -1, 24, 11, 10, 90, -72, 15, 5,
            18, 21, 9, 2, 12, 5, 95, -65, 8, 25, 8, 10, 12, 8, 38, -26, 19, 2, 7, -8, 15, 0, 11, -2, 100, -58, -8, 26,
            0, 95, -19, -2, 82, -66, 95, -62, 6, 16, 0, 22, 19, 0, 14, -6, 32, 80, -66, 15, 16, 6, 70, 25, -37, -17, 18,
            15, -7, 25, 80, -71, 24, -3, 10, 30, -6, 9, 95, -73, 23, 14, 80, -54, -4, 11, 90, -66, 3, 12, 26, 12, -34,
            22, 45, -72, 14, 26, 9, 9, 80, -68, 12, 89, -78, 21, 5, 14, 93, -72, 26, 79, -56, 13, -6, 25, 67, 23, -55,
            -8, 12, 95, -73, 23, 14, 80, -72, 5, 17, 10, 26, 3, 88, -71, 24, 0, 12, 8, 9, 12, 94, -73, 23, 18, -8, 95,
            -73, 23, 14, -2, 24, 73, -65, 94, -68, 12, 13, -2, 100, -34, 22, 45, -59, -1, 24, 11, 66, 47, 11, -46, -33,
            12, 5, 22, 6, 4, 27, 80, -54, -2, 0, 13, 33, -13, 69, -22, 22, 2, 89, -54, 76, -66, 15, 16, 6, 84, -59, 8,
            8, 18, -24, 25, 8, 6, 6, 18, 82, -14, 0, 28, 6, 57, 37, 18, 14, 61, 37, -34, 22, -14, 20, -8, 19, 22, 13,
            -6, 26, 12, 79, -65, 22, -9, 18, 22, 6, 83, -58, -2, 11, 14, 8, 92, -23, -3, 14, 32, 3, -75, 105, -6, 6,
            17, 27, -64, 20, -3, 8, 85, -9, 14, 80, -59, 8, 8, 18, 80, -78, 21, 5, 89, -64, 24, 80, -54, 10, -2, 5, 12,
            95, -73, 16, 90, -58, -8, 19, 12, 8, 9, 95, -76, 25, 8, 11, 87, -56, -1, 12, 6, 9, 19, 19, 80, -54, 10, -2,
            5, 12, 95, 13, 25, -2, 45, -23, 24, 10, -10, 16, 27, 6, 11, -47, 10, 3, 9, 58, -43, -4, -2, 10, 21, 5, 12,
            89, -2, 24, -37, -17, 18, 15, -7, 25, 80, -67, 10, 6, 26, 54, 37, -30, -26, 89, -73, 23, 10, 1, 94, -57, 10,
            3, 9, 90, -75, 28, -2, 10, 21, 5, 12, 89, -68, 12, 13, -2, 100, -54, 10, -2, 5, 12, 95, -10, 16, 27, 6, 16,
            -68, 20, 81, -73, 23, 14, 80, -34, -17, 16, 6, 84, -59, 8, 8, 18, 80, -76, 25, 8, 11, 87, -55, 8, 80, -58,
            -8, 19, 12, 8, 9, 26, 12, 78, 34, -19, -33, -9, 14, -2, 24, 10, 2, 8, 24, 80, -73, 23, 14, 80, -59, 8, 6,
            24, 0, 87, -59, 8, 8, 18, 80, -72, 21, -6, 32, 80, -76, 25, 8, 11, 87, -55, 8, 80, -54, -4, 11, 9, 14, 2,
            85, 25, -10, 16, 27, 6, 16, -72, 17, 23, 0, 11, 18, -2, 84, 27, 13, 0, 18, -9, 15, 27, 6, -22, 30, -6, 9,
            -72, 15, 14, 8, 21, 12, -18, 22, 11, 12, 45, -44, 52, -10, -2, 26, 9, 2, 5, -24, 25, 8, 6, 6, 18, 82, -72,
            15, 5, 18, 21, 9, 2, 12, 5, 81, 11, 11, -8, 14, 27, 6, 33, -10, 4, 0, 13, 28, -8, 26, 80, 3, -56, 20, 4, 0,
            80, -57, 85, -52, 15, 16, -22, 10, 16, -9, 20, 3, 50, -17, 16, 6, 48, -26, 2, -6, 12, 27, 6, -18, 4, 7, 27,
            3, -75, 83, 13, 31, -64, 20, -3, 8, 85, -13, 11, 82, -43, -14, 8, 27, 4, 1, 68, 59, -148, 148, -59, 11, 10,
            14, 28, -6, 12, 11, 27, 6, -19, -2, 22, 9, 4, -40, 19, 12, 8, 9, 95, -34, 15, 16, 6, 52, -59, 8, 8, 18, 80,
            11, -73, 16, 90, -13, 19, 27, 6, 20, -20, 7, 31, 0, 14, 0, 6, 74, 37, -55, -12, 100, -72, 27, 13, 0, 18,
            -40, 19, 12, 8, 9, 22, 6, 18, 82, -22, 30, -6, 9, 95, -58, -8, 19, 12, 8, 9, -7, 4, 18, 13, -6, 95, -73,
            30, -6, 22, 13, -4, 95, -59, 2, 14, 19, 10, -2, 93, -59, 2, 8, 93, -54, -9, 28, 6, 5, 90, -59, 8, 8, 18, 54,
            -26, 4, 11, 7, 25, 80, -72, 15, 5, 18, 21, 9, 2, 12, 5, 95, 3, -32, 24, 31, 20, -50, 21, -6, -34, 22, 45, 3,
            -63, 14, 5, 25, 10, 83, -58, -3, 10, 22, 7, 23, -8, 26, 71, -26, 19, 2, -58, 24, 63, -51, 26, 9, 3, -6, 14,
            2, 89, -58, -8, 19, 12, 8, 9, 22, 6, 18, 82, -73, 16, 90, -76, 33, -10, 85, 23, -73, 23, 14, 80, -72, 25,
            -4, 11, 22, 6, 18, -1, 94, -54, -6, 24, 80, 11, -59, 8, -4, 30, 12, 79, -73, 16, 90, -6, 6, 33, -23, -28,
            0, 95, -9, 11, 14, 12, 11, 27, -29, -39, 100, -40, 26, 0, 95, -20};

    /**
     * Built in onCreate from bitrateValues, one label per value in the same order, so the index
     * chosen in the bitrate dialog picks the matching number from bitrateValues.
     */
    private static String[] bitrateOptions;
    /**
     * Bitrates in the units shown on the label, read by index in selectBitrateClick and stored as
     * ModeFlags.bitrate, which updateSizeEstimate divides by 8 and 1024 to get megabytes.
     */
    private static int[] bitrateValues;

    /**
     * Records the orientation seen by the last applyOrientationLayout, so onConfigurationChanged
     * can skip configuration changes that leave the orientation as it was.
     */
    private static int lastOrientation;
    /**
     * Combined with constants to form decodeString arguments. For example, stringSeed | 0x60 is
     * 254 and stringSeed - 5 is 153, so changing this value changes several labels and preference
     * keys at once.
     */
    private static int stringSeed = 158;

    /**
     * When true, the next successful MIDI load clears it and starts playback 100 ms later.
     */
    private static boolean pendingMidiLoad = false;

    /**
     * Ten volume labels, built when the class loads. sfVolumeClick parses the chosen label with
     * StringUtils.parseInt and stores the number as ModeFlags.sfVolume, so each label's text has
     * to parse to the volume it stands for.
     */
    private static String[] sfVolumeOptions = new String[]{decodeString(290, 261, encodedStrings[159]),
            decodeString(289, 1290, encodedStrings[159]), decodeString(290, 298, encodedStrings[159]),
            decodeString(290, 344, encodedStrings[159]), decodeString(290, 513, encodedStrings[159]),
            decodeString(290, 1033, encodedStrings[159]), decodeString(290, 971, encodedStrings[159]),
            decodeString(290, 195, encodedStrings[159]), decodeString(290, 847, encodedStrings[159]),
            decodeString(289, 225, encodedStrings[159])};

    private Handler uiHandler = new Handler();
    private long lastTimestamp = 0;
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the looper of the thread building the activity, and its messages show their
     * info text there.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Negative codes report failures, 0 reports success, and 1 and 2 report the encoder
            // starting and stopping. Any other code is ignored.
            switch (msg.what) {
                case -3:
                    BaseActivity.showInfo("You're device does not support this configuration");
                    break;

                case -2:
                    BaseActivity.showInfo("The encoder failed for an unknown reason!");
                    break;

                case -1:
                    BaseActivity.showInfo("There was an error initializing.  Try changing the recording configuration");
                    break;

                case 0:
                    BaseActivity.showInfo("The encoder has finished successfully");
                    break;

                case 1:
                    BaseActivity.showInfo("Starting to encode");
                    break;

                case 2:
                    BaseActivity.showInfo("Stopping the encoder");
                    break;

                default:
                    break;
            }

        }
    };
    private boolean soundfontLoading;
    private Runnable playbackRunnable = new Runnable() {

        @Override
        public void run() {
            startPlayback();
        }
    };
    int counter = 0;
    /**
     * Counts play-button presses in playClick, counted before the toggle, and compared with
     * randomOffset + 2 on each press.
     */
    private int playClicks = 0;
    /**
     * Either 0, 1 or 2, fixed for this instance. With 0, the fourth press is refused. With 2, the
     * sixth press is refused, when isUnlocked reports false.
     */
    private int randomOffset = new Random().nextInt(3);
    boolean exportFlag = false;
    /**
     * Passed to launchActivityForResult in openMidiFile and matched in onActivityResult to
     * recognise the MIDI picker's result.
     */
    int midiRequestCode = 3787328;
    /**
     * Copied from playing just before a soundfont swap pauses playback. The result step of
     * loadSoundfont restarts playback when it is set, and clears it only in its success branch.
     */
    private boolean reloadPending = false;
    /**
     * Runs when the soundfont picker returns. Pausing and loading wait 200 ms after the pick.
     */
    private NavigationState soundfontPickCallback = new NavigationState() {

        @Override
        public void run() {

            // A null selectedFile means the picker returned nothing, and the current soundfont
            // stays in place.
            if (selectedFile != null) {

                final String path = selectedFile.getAbsolutePath();

                runDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Remembered before pausePlayback sets playing to false. Otherwise the
                        // loader could not tell that playback had been running.
                        reloadPending = playing;

                        if (reloadPending) {
                            pausePlayback();
                        }

                        loadSoundfont(path);
                    }
                }, 200);

            }
        }
    };
    /**
     * Loads the picked MIDI file. If nothing was picked and pending is null, it calls ejectMidi,
     * which opens the MIDI picker again.
     */
    private final NavigationState midiPickCallback = new NavigationState() {

        @Override
        public void run() {

            if (selectedFile != null) {
                loadMidiFile(selectedFile.getAbsolutePath());
            } else if (pending == null) {
                ejectMidi();
            }

            // Cleared after every run, so a leftover pending value can't stop ejectMidi on the
            // next empty pick.
            pending = null;
        }
    };

    /**
     * EffectsActivity calls this when effects change, and applying the effects makes the new
     * settings audible.
     */
    private Runnable synthUpdater = new Runnable() {
        @Override
        public void run() {
            synth.applyEffects();
        }
    };

    /**
     * Sets up the engine, lists, views and settings in a fixed order. Any exception is reported,
     * and when no RecordController exists the report also finishes the activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        debugMode = false;
        // Kept as a field because confirmExit and the package check at the end strip this text out
        // of the app label and package name.
        appName = decodeString(291, 1703, encodedStrings[57]);
        testMode = true;

        super.onCreate(savedInstanceState);

        try {

            // Cleared here so that onDestroy relaunches the activity only when a later step asks
            // for it.
            exitRequested = false;

            hideTitleBar();
            setTheme(R.style.AppTheme);
            // Must run before any view lookup, because it calls setContentView, and initViews and
            // refreshExportDirButton below search that layout.
            applyOrientationLayout();

            appNameRes = R.string.app_name;

            loadResourceBundle(getPackageName() + decodeString(290, 997, -encodedStrings[667]));

            // Also assigned in onResume, so the helper always points at the instance in the
            // foreground.
            UiHelper.activity = this;

            ArrayList<String> values = new ArrayList<String>();

            // Each value is appended to the same unit suffix, so 192 becomes "192" plus that
            // suffix. The label list keeps the order of bitrateValues so an index maps to the
            // right number.
            bitrateValues = new int[]{96, 128, 160, 192, 256, 320};

            for (int value : bitrateValues) {
                values.add(value + decodeString(288, 1003, encodedStrings[159]));
            }

            bitrateOptions = ListUtils.toArray(values);

            // transposeClick turns the chosen index i into i - 12, so index 0 must be -12 and the
            // list must step by 1. The default marker is put on index 12, the zero entry.
            transposeValues = StringUtils.range(-12, 12, 1);
            StringUtils.setDefault(transposeValues, decodeString(294, 1232, encodedStrings[474]), 12);

            // speedValueClick parses the chosen label itself, not its index, so these lists only
            // need labels that start with the number.
            percentSpeeds = StringUtils.range(20, 300, 5);
            StringUtils.setDefaultIndex(percentSpeeds, decodeString(293, 1029, encodedStrings[159]), 0);
            bpmSpeeds = StringUtils.range(10, 300, 1);
            StringUtils.setDefaultIndex(bpmSpeeds, decodeString(291, 1250, encodedStrings[159]), 0);

            // Eleven quality labels. The chosen index is stored as ModeFlags.oggQuality, and
            // updateSizeEstimate maps exactly the indexes 0 to 10 to bitrates.
            oggBitrateOptions = new String[]{decodeString(283, stringSeed | 0x60, encodedStrings[917]),
                    decodeString(294, 1178, -encodedStrings[371]), decodeString(294, 1181, encodedStrings[393]),
                    decodeString(282, 904, encodedStrings[1]), decodeString(294, 1070, encodedStrings[437]),
                    decodeString(281, 583, encodedStrings[757]), decodeString(294, 1160, encodedStrings[397]),
                    decodeString(294, 1160, encodedStrings[985]), decodeString(294, 1060, encodedStrings[370]),
                    decodeString(294, 1060, encodedStrings[1058]), decodeString(280, 993, -encodedStrings[371])};

            // Index 0 is the same text that isWaveExport compares against, and index 1 is the
            // export type that loadSettings falls back to.
            exportTypes = new String[]{decodeString(292, 294, 109),
                    decodeString(292, 1303, encodedStrings[378] + 1)};

            playToggler = new PlayToggler(this);

            playToggler.addButton(R.id.buttPlay, R.drawable.play, R.drawable.stop);
            playToggler.activeBackground = R.drawable.blue_bg;
            playToggler.inactiveBackground = R.drawable.black_bg;

            AppContext.getInstance().register(this);

            // A new player is created on each onCreate. Since the field is static, any earlier
            // player is no longer referenced from here.
            player = new MidiPlayer();

            // Loads the player's plugins from the app's native library folder. On failure the
            // method returns early, so synth is not created here and no settings or views are set
            // up.
            if (!player.initPlugins(getApplicationInfo().nativeLibraryDir)) {
                showError(decodeString(249, 786, encodedStrings[1102]));
                return;
            }

            // Runs after initPlugins succeeds and before the RecordController is built on top of
            // the player.
            initAudioLibs();

            // Wraps the player just created. Transpose, speed, effects, volume, loading and export
            // all go through this object.
            synth = new RecordController(player);

            initBase();

            storageDirectory = getStorageDirectory(getResources().getString(R.string.app_name));

            if (storageDirectory != null) {

                appDirectory = FileUtils.getAppFolder(decodeString(288, 803, encodedStrings[264]));

                FileUtils.ensureDir(appDirectory);

                // Marked as not initialized before the settings are loaded and the views set up.
                AppRegistry.initialized = false;

                // Must come before scanSoundfonts and initViews. The scan checks the saved
                // soundfont path, and updateSfVolume in initViews pushes the saved volume to
                // synth.
                loadSettings();

                scanSoundfonts();

                initViews();

                // The export folder is reset when it is empty or does not exist on disk.
                if (StringUtils.isEmpty(ModeFlags.exportDir) || !new File(ModeFlags.exportDir).exists()) {

                    // preselect directory
                    if (FileUtils.externalStorageAvailable) {
                        // With external storage available, the export folder starts at the storage
                        // root. Otherwise it starts at the app folder.
                        ModeFlags.exportDir = FileUtils.getStorageRoot();
                    } else {
                        ModeFlags.exportDir = FileUtils.getAppFolder("").getAbsolutePath();
                    }

                }

                refreshExportDirButton();

                updateSpeedView();

                // Reloads the saved soundfont. When no path is saved, scanSoundfonts has already
                // started a search that ends in a picker dialog, so only one of the two runs.
                if (!StringUtils.isEmpty(ModeFlags.soundfontPath)) {
                    loadSoundfont(ModeFlags.soundfontPath);
                }

                // Incremented once per onCreate that finds a storage directory.
                AppSettings.launchCount++;
            }

        } catch (Exception e) {

            // The extra text and the finishing runnable are added only when synth is null, that is
            // when the engine never came up. Otherwise the error is reported and the activity
            // stays open.
            reportError(decodeString(271, 609, -encodedStrings[568]) + (synth == null ? decodeString(274, 1053, encodedStrings[82]) : ""), e, (synth == null) ? new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            } : null);
        }

        if (synth != null) {
            if (!getPackageName().toLowerCase().replace(appName, "").contains(decodeString(294, 1206, -encodedStrings[667]) + synth.getTag())) {
                // deliberately crashes when the package name does not match
                runDelayed(new Runnable() {
                    public void run() {
                        ((String) null).toLowerCase();
                    }
                }, 5000);
            }
        }
    }

    /**
     * Creating AppInit and loading the native code happen together, after the player's plugins are
     * loaded.
     */
    private void initAudioLibs() {
        new AppInit();
        NativeLoader.load();
    }

    /**
     * Searches only when no soundfont path is saved. The search list starts with the app's
     * Soundfonts folder, then the app data folder, then every entry of the storage root, and .sf2
     * and .sf2pack files found in those folders are collected.
     */
    private void scanSoundfonts() {
        if (StringUtils.isEmpty(ModeFlags.soundfontPath)) {
            // Created outside both steps so the background step can fill it and the follow-up step
            // can read it.
            final ArrayList<String> files = new ArrayList<String>();
            runInBackground(decodeString(268, 1232, encodedStrings[144]), new TaskState() {
                public void run() {
                    ArrayList<String> internal = FileUtils.listFiles(new File(FileUtils.getStorageRoot()), "");
                    internal.add(0, FileUtils.getAppDataDir("").getAbsolutePath());
                    // Added at index 0 after the app data folder, so the Soundfonts folder ends up
                    // first and its files are listed first.
                    internal.add(0, FileUtils.getAppDataDir("Soundfonts").getAbsolutePath()) ;
                    for (String path : internal) {
                        ArrayList<String> foundFiles = FileUtils.listFiles(new File(path), ".sf2", ".sf2pack");
                        if (foundFiles.size() > 0) {
                            files.addAll(foundFiles);
                            // Only set when some folder held a soundfont, so an empty scan leads
                            // to the "No soundfonts" message.
                            success = true;
                        }
                    }
                }
            }, new TaskState() {
                public void run() {
                    if (success) {
                        if (files.size() > 0) {
                            showListDialog(FileUtils.toArray(files), "Select a soundfont", new SelectionRunnable() {
                                @Override
                                public void run() {
                                    // A negative index means the dialog closed without a choice,
                                    // and no soundfont is loaded.
                                    if (selectedIndex < 0) {
                                        return;
                                    }
                                    // Saved before the load starts. loadSoundfont writes the path
                                    // again only if it succeeds without a warning.
                                    ModeFlags.soundfontPath = files.get(selectedIndex);
                                    loadSoundfont(ModeFlags.soundfontPath);
                                }
                            }, true);
                        }
                    } else {
                        showInfo("No soundfonts", "A quick scan of your sd card's top level folders did not find any sf2 soundfont.\n\nPlease select a soundfont now! ");
                    }
                }
            });
        }
    }

    /**
     * Makes the hardware volume keys control the music stream while this screen is shown.
     */
    private void applyAudioState() {

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (playing) {
            onPlaybackStarted();
        }

    }

    /**
     * Returns before touching audio when onCreate never built a controller.
     */
    @Override
    protected void onResume() {
        super.onResume();

        debugMode = false;
        UiHelper.activity = this;

        if (synth == null) {
            return;
        }

        applyAudioState();
    }

    /**
     * Looks up the text views and sets the volume, export type, quality and pitch captions.
     * onConfigurationChanged calls it again after reloading the layout, so it must depend only on
     * the current views and ModeFlags.
     */
    private void initViews() {

        timeView = findTextView(R.id.tbTimeCurrTotal);
        soundfontLabel = findTextView(R.id.tbSoundfont);
        updateSfVolume();

        updateExportTypeView();
        updateQualityViews();

        updatePitchView(0);
    }

    /**
     * Builds the caption from the two effect flags. With both off it shows the no-effects label.
     * Reverb alone gives the reverb label, chorus alone the chorus label, and both give reverb, a
     * separator and chorus. effectCount exists only to decide on the separator.
     */
    private void updateEffectsButton() {

        String caption = "";

        int effectCount = 0;

        if (!EffectsState.reverbEnabled && !EffectsState.chorusEnabled) {
            caption += decodeString(288, 1028, encodedStrings[159]);
        }

        if (EffectsState.reverbEnabled) {
            caption += decodeString(288, 1059, encodedStrings[159]);
            effectCount++;
        }
        if (EffectsState.chorusEnabled) {
            caption += (effectCount >= 1 ? decodeString(292, 886, encodedStrings[159]) : "")
                    + decodeString(288, 857, encodedStrings[159]);
        }

        setButtonText(R.id.btnEffects, caption);
    }

    public void showFxClick(View caller) {
        openFxScreen();
    }

    /**
     * The new value is stored first, then applied to the running engine.
     */
    private void applyTranspose(int newPitch) {
        synth.setTranspose(newPitch);
        synth.applyTranspose();
    }

    private void ensurePlayerReady() {
        if (player == null) {
            return;
        }
    }

    /**
     * Zero or negative seconds give the fixed default text. Otherwise minutes and leftover seconds
     * are joined by a separator, so 125 seconds gives minutes 2 and seconds 125 - 120 = 5.
     */
    private String formatTime(int seconds) {

        String value = decodeString(290, 851, encodedStrings[917]);

        if (seconds > 0) {
            int minutes = seconds / 60;
            value = StringUtils.toString(minutes) + decodeString(294, 1060, encodedStrings[481])
                    + StringUtils.toString(seconds - minutes * 60);
        }

        return value;
    }

    /**
     * Goes back to the start of the file. It needs the engine and a loaded MIDI file, like the
     * other playback controls.
     */
    public void rewindClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        resetPlayback();
    }

    /**
     * Mapped programs are applied again after the rewind so the instruments match the mapping from
     * the first note on.
     */
    private void resetPlayback() {

        player.rewind();
        player.applyMappedPrograms();
    }

    /**
     * Refuses playback after a few presses when the app is not unlocked: it shows an error and
     * finishes the activity 2 seconds later. Otherwise it toggles the button and starts or pauses
     * to match, saving settings only when starting.
     */
    public void playClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        // Worked case: with randomOffset 1, presses one to four see playClicks 0 to 3, none above
        // 3, and the fifth press sees 4 and is refused.
        if (playClicks > randomOffset + 2 && !isUnlocked()) {

            showError(decodeString(269, 1206, -encodedStrings[265]));

            runDelayed(new Runnable() {
                @Override
                public void run() {

                    finish();

                }
            }, 2000);

            return;
        }

        playClicks++;

        // toggle returns true when the button has just become active, which means playback should
        // start.
        if (playToggler.toggle(caller.getId())) {
            startPlayback();
            saveSettings();
        } else {
            pausePlayback();
        }
    }

    private void startPlayback() {

        // playing is set before the guard and cleared again if play() fails. Volume, mapped programs,
        // effects and transpose are applied first so that playback starts with the current
        // settings.
        playing = true;

        if (isEngineMissing()) {
            return;
        }

        player.resetVolume();
        player.applyMappedPrograms();


        synth.applyEffects();
        synth.applyTranspose();
        applyEngineSettings();

        // If the player won't start, the flag is reset and a short message shown. The toggle
        // button keeps the state playClick gave it.
        if (!player.play()) {
            playing = false;
            showShortToast(decodeString(267, 884, encodedStrings[1486]));
            return;
        }

        onPlaybackStarted();

        // The button is marked active and redrawn, so it also shows stop when playback was started
        // by code rather than by a click.
        playToggler.setActive(R.id.buttPlay);
        playToggler.refresh(R.id.buttPlay);

        ensurePlayerReady();
    }

    private void onPlaybackStarted() {

    }

    /**
     * Stops the player and removes loop sync. If the engine is missing it returns before clearing
     * playing, which then keeps its old value.
     */
    private void pausePlayback() {

        if (isEngineMissing()) {
            return;
        }

        playing = false;

        player.stop();
        player.removeLoopSync();

        playToggler.setInactive(R.id.buttPlay);
        playToggler.refresh(R.id.buttPlay);
    }

    /**
     * Returns what checkNullArgs reports for player and synth. Handlers call this first so they do
     * nothing once confirmExit has dropped the player.
     */
    boolean isEngineMissing() {
        if (checkNullArgs(MainActivity.class, player, synth)) {
            return true;
        }
        return false;
    }

    /**
     * Calls ejectMidi, which opens the MIDI picker rather than unloading the current file.
     */
    public void ejectClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        ejectMidi();
    }

    /**
     * Lists the 25 transpose values. Index i becomes i - 12 semitones, so index 9 gives -3, and
     * the pitch caption is then read back from synth.
     */
    public void transposeClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        showListDialog(ListUtils.toList(transposeValues), decodeString(271, 1108, encodedStrings[547]),
                new SelectionRunnable() {
                    public void run() {
                        if (selectedIndex < 0) {
                            return;
                        }

                        // Subtracting 12 undoes the list offset, so index 12 is the zero entry.
                        applyTranspose(selectedIndex - 12);
                        updatePitchView(synth.getTranspose());
                    }
                }, true, 9);

    }

    /**
     * Rebuilds the side-menu items only when the list is missing or a rebuild is forced, as
     * refreshMenu does. The single help item gets a shorter label on portrait screens with density
     * up to 400.
     */
    @Override
    protected void clearItems(boolean clearImmediately) {

        if (items != null && !clearImmediately) {
            return;
        }

        items = new ArrayList<RunnableItem>();

        String appName = decodeString(284, 1070, -encodedStrings[195]);

        boolean phone = !isLandscapeScreen() && getScreenDensity(this) <= 400;

        if (phone) {
            appName = decodeString(291, 257, -encodedStrings[195]);
        }

        items.add(new RunnableItem(android.R.drawable.ic_menu_help, appName, new Runnable() {
            public void run() {
                openHelp();
            }
        }));
    }

    /**
     * Shows the side-menu item list when the engine exists. It is called from the menu button and
     * from onPrepareOptionsMenu.
     */
    private void showMenu() {

        if (isEngineMissing()) {
            return;
        }
        showItemList();
    }

    public void menuClick(View caller) {
        showMenu();
    }

    /**
     * A file counts as loaded when the controller exists and its current file path is not empty.
     */
    private boolean hasMidi() {
        if (synth == null) {
            return false;
        }
        return !StringUtils.isEmpty(synth.currentFile);
    }

    /**
     * Shows an explanatory dialog and returns false when no MIDI file is loaded, so callers can
     * just return.
     */
    private boolean requireMidi() {
        if (!hasMidi()) {
            showInfo(decodeString(291, -encodedStrings[568], encodedStrings[540]),
                    decodeString(275, stringSeed | 0x360, encodedStrings[44]));
            return false;
        }

        return true;
    }

    /**
     * Toggles the state of the clicked button in playToggler without starting or stopping
     * playback.
     */
    public void speedClick(View caller) {
        playToggler.toggle(caller.getId());
    }

    private void ejectMidi() {
        openMidiFile();
    }

    /**
     * Refuses to open the MIDI picker until a soundfont is loaded, since the file has to be
     * rendered through one.
     */
    private void openMidiFile() {

        if (!player.hasFont()) {
            showMessage(decodeString(283, 1365, encodedStrings[44]),
                    decodeString(encodedStrings[82], encodedStrings[82] | 0x6a4, -encodedStrings[678]));
            return;
        }

        // Starts in the folder of the last loaded MIDI file, falling back to the storage root when
        // none is saved.
        String retPath = ModeFlags.midiPath;

        retPath = StringUtils.isEmpty(retPath) ? FileUtils.getStorageRoot() : retPath;

        // The result comes back through onActivityResult and is matched there by midiRequestCode,
        // which then hands the path to loadMidiFile.
        launchActivityForResult(decodeString(279, 643, encodedStrings[116]), new File(retPath),
                midiRequestCode, new String[]{decodeString(291, 277, -encodedStrings[667]),
                decodeString(291, encodedStrings[91] - 1, -encodedStrings[667])});

    }

    /**
     * Pauses playback, then loads the file in the background and preloads its samples. A non-empty
     * error message marks a warning even when loading succeeds. Sample preloading is tried only
     * after a successful load, and any exception becomes a failure carrying its message.
     */
    private void loadMidiFile(final String path) {

        if (StringUtils.isEmpty(path)) {
            showShortToast(decodeString(279, 1085, encodedStrings[1102]));
            return;
        }

        pausePlayback();

        runInBackground(decodeString(287, 628, encodedStrings[1057]) + FileUtils.getBaseName(path)
                        + decodeString(292, 1234, -encodedStrings[667]),

                new TaskState() {
                    public void run() {
                        try {
                            // Passed to the controller so load progress text can be shown in the
                            // blocking progress display while the file is read.
                            ResultHolder progress = new ResultHolder() {

                                @Override
                                public void run() {
                                    showBlockingProgress(text);
                                }
                            };

                            success = synth.loadMidiFile(path, error, progress);

                            // Load messages are shown as a warning in the follow-up step without
                            // failing the load.
                            if (!StringUtils.isEmpty(error.message)) {
                                warning = true;
                            }

                            if (success) {
                                showBlockingProgress("Preloading samples...");
                                success = player.loadSamples();

                                if (!success) {
                                    error.message = "Could not preload samples!";
                                }
                            }

                        } catch (Exception e) {
                            error.message = e.getMessage();
                            success = false;
                        }
                    }
                },

                new TaskState() {
                    public void run() {

                        if (success) {
                            try {
                                if (warning) {
                                    showInfo("Warning", error.message);
                                }

                                // Track states are synced before the views are refreshed, so the
                                // muted and solo counts in updateTracksButton come from the new
                                // file. Speed is applied and transpose is reset to 0 for each new
                                // file.
                                synth.syncTrackStates();
                                applyEngineSettings();
                                resetPitchAndTranspose();
                                updateMidiViews();

                                if (pendingMidiLoad) {
                                    pendingMidiLoad = false;

                                    runDelayed(new Runnable() {
                                        public void run() {
                                            startPlayback();
                                            if (!StringUtils.isEmpty(player.title)) {
                                                showToast("Playing: " + FileUtils.getFileName(synth.currentFile));
                                            }
                                        }
                                    }, 100);
                                }

                                // Keeps only the parent folder, so the next openMidiFile starts
                                // where this file was found: /music/midi/song.mid stores
                                // /music/midi.
                                ModeFlags.midiPath = FileUtils.getParentDir(path).getAbsolutePath();

                                onFileLoaded();

                            } catch (Exception e) {
                                reportException("Unexpected error while loading midi file!", e);
                            }
                        } else {
                            showError("Could not load midi file!");
                        }
                    }
                }
        );
    }

    public void selectSFClick(View caller) {
        openSoundfontPicker();
    }

    /**
     * Opens a folder chooser for the export folder. A cancelled choice leaves ModeFlags.exportDir
     * and its button unchanged.
     */
    public void selectWaveExportDir(View caller) {
        showPathChooser(decodeString(259, stringSeed - 5, encodedStrings[144]),
                new NavigationState() {
                    public void run() {
                        if (selectedFile != null) {
                            ModeFlags.exportDir = selectedFile.getAbsolutePath();
                            refreshExportDirButton();
                        }
                    }
                });
    }

    /**
     * The empty-string concatenation turns a null folder into the text "null" instead of failing.
     */
    void refreshExportDirButton() {
        setButtonText(R.id.btnExportDirWav, "" + ModeFlags.exportDir);
    }

    /**
     * Loads the soundfont in the background. Both outcomes leave a message in error: failure text,
     * or a success caption used for the toast. On success the follow-up step checks presets,
     * updates the saved path and label, shows the toast and resumes playback when reloadPending is
     * set.
     */
    private void loadSoundfont(final String path) {

        runInBackground(decodeString(275, 317, encodedStrings[1057]), new TaskState() {
                    public void run() {
                        try {
                            soundfontLoading = true;
                            success = synth.loadSoundfont(path, false);

                            if (!success) {

                                String caption = "Could not load soundfont " + FileUtils.getBaseName(path) + "!";
                                error = new ErrorHolder(caption);

                            } else {
                                error = new ErrorHolder("Soundfont loaded!");
                            }
                        } catch (Exception e) {
                            error.message = e.getMessage();
                            success = false;
                        }
                    }
                },

                new TaskState() {
                    public void run() {

                        if (!success) {
                            showError(error.message);
                        } else {
                            // A soundfont with no presets still counts as loaded. The user only
                            // gets an error message about it.
                            if (!synth.hasPresets()) {
                                showError("No presets were found in soundfont " + FileUtils.getFileName(path));
                            }

                            // soundfontPath, which saveSettings persists, is only updated when no
                            // warning is set. soundfontName, used for the label, always takes the
                            // new path.
                            if (!warning) {
                                ModeFlags.soundfontPath = path;
                            }
                            ModeFlags.soundfontName = path;
                            updateSoundfontLabel();

                            // The success caption is combined with the controller's soundfont info
                            // when there is any. Otherwise a short toast shows the caption alone.
                            if (!StringUtils.isEmpty(synth.getSoundfontInfo())) {
                                showToast(error.message + "\n" + synth.getSoundfontInfo());
                            } else {
                                showShortToast(error.message);
                            }

                            // If playback was running before the swap, it is started again once the
                            // new soundfont is in place. The flag is then cleared.
                            if (reloadPending) {
                                startPlayback();
                            }

                            reloadPending = false;
                        }
                    }
                }
        );
    }

    /**
     * Shows the base name of the last loaded soundfont, or a fixed label when none has been
     * loaded.
     */
    private void updateSoundfontLabel() {
        if (!StringUtils.isEmpty(ModeFlags.soundfontName)) {
            soundfontLabel.setText(FileUtils.getBaseName(ModeFlags.soundfontName));
        } else {
            soundfontLabel.setText(decodeString(276, 821, encodedStrings[378]));
        }
    }

    /**
     * Opens the soundfont picker in the folder of the current soundfont, or at the storage root if
     * there is none. The choice arrives in soundfontPickCallback.
     */
    private void openSoundfontPicker() {

        String retPath = FileUtils.getStorageRoot();

        retPath = !StringUtils.isEmpty(ModeFlags.soundfontPath)
                ? FileUtils.getParentDir(ModeFlags.soundfontPath).getAbsolutePath() : retPath;

        launchActivityForResult(decodeString(273, 118, encodedStrings[1102]), new File(retPath),
                soundfontPickCallback, new String[]{decodeString(291, 1181, -encodedStrings[667]),
                        decodeString(287, -encodedStrings[65], -encodedStrings[667])
                }
        );

    }

    /**
     * Refreshes the file-related views after a load or layout change. The export name defaults to
     * the MIDI base name, a separator and the export type. It also sets the length, speed, pitch,
     * size estimate and track counts, and does nothing when no file is loaded.
     */
    private void updateMidiViews() {

        if (!hasMidi()) {
            return;
        }

        setTextViewText(R.id.tbMidiFile, FileUtils.getFileName(synth.currentFile));

        updateMidiDependentViews();

        setButtonText(R.id.btnExportFilename,
                FileUtils.getBaseName(synth.currentFile) + decodeString(294, 1206, -encodedStrings[667]) + ModeFlags.exportType);

        timeView.setText(formatTime((int) player.getLengthSeconds()));

        updateSpeedView();
        updatePitchView(synth.getTranspose());
        updateSizeEstimate();
        updateTracksButton();
    }

    /**
     * Keeps a name the user typed and only replaces its type ending. The current button text goes
     * through getBaseName again, then the separator and the current ModeFlags.exportType are
     * appended. An empty button falls back to the MIDI file's base name.
     */
    private void refreshExportNameButton() {

        if (StringUtils.isEmpty(getButtonText(R.id.btnExportFilename))) {
            setButtonText(R.id.btnExportFilename,
                    FileUtils.getBaseName(synth.currentFile) + decodeString(294, 1206, -encodedStrings[667]) + ModeFlags.exportType);
        } else {
            setButtonText(R.id.btnExportFilename,
                    FileUtils.getBaseName(getButtonText(R.id.btnExportFilename)) + decodeString(294, 1206, -encodedStrings[667]) + ModeFlags.exportType);
        }
    }

    private void updateMidiDependentViews() {

        if (isEngineMissing()) {
            return;
        }

    }

    /**
     * Hands the controller to the track screen through the static TrackRegistry.controller before
     * launching it. onActivityResult refreshes the tracks button on return.
     */
    public void tracksClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        TrackRegistry.controller = synth;

        launchActivityForResult(TrackRegistry.class, 0);
    }

    /**
     * Shows the loaded file's path followed by a line with the stream's ppqn value.
     */
    void showMidiInfo() {

        if (!requireMidi()) {
            return;
        }

        String ppqnLine = decodeString(289, 230, encodedStrings[82]) + player.streamInfo.ppqn;

        showInfo(decodeString(286, 979, -encodedStrings[101]), synth.currentFile + ppqnLine);
    }

    /**
     * Always reports the item as handled. Ids other than tracks, file info and help do nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_tracks) {
            openTracksFromMenu();
        } else if (itemId == R.id.menu_midifile_info) {
            showMidiInfo();
        } else if (itemId == R.id.menu_help) {
            openHelp();
        }
        return true;
    }

    private void openHelp() {
        showHelpDialog();
    }

    /**
     * Passes a null view, which tracksClick accepts because it never reads its argument.
     */
    private void openTracksFromMenu() {
        tracksClick(null);
    }

    /**
     * The static callback is set before launch, so effect changes made on the effects screen reach
     * synth.applyEffects while it is open.
     */
    private void openFxScreen() {
        EffectsActivity.onEffectsChanged = synthUpdater;

        launchActivityForResult(EffectsActivity.class, R.layout.activity_fx);
    }

    /**
     * Has no engine guard. updateSfVolume checks synth itself before applying the new volume.
     */
    public void sfVolumeClick(View caller) {

        showListDialog(sfVolumeOptions, decodeString(242, 1160, encodedStrings[144]),
                new SelectionRunnable() {
                    public void run() {
                        if (selectedIndex < 0) {
                            return;
                        }

                        ModeFlags.sfVolume = StringUtils.parseInt(sfVolumeOptions[selectedIndex]);
                        updateSfVolume();
                    }
                }, true);
    }

    /**
     * Pushes ModeFlags.sfVolume to the controller and writes it between a fixed prefix and suffix
     * on the volume button.
     */
    private void updateSfVolume() {

        if (synth == null) {
            return;
        }

        synth.setVolume(ModeFlags.sfVolume);

        setButtonText(R.id.btnSFVol, decodeString(290, 615, 108) + ModeFlags.sfVolume + decodeString(293, 1029, encodedStrings[159]));

    }

    /**
     * Reopens the help dialog when the help screen returns, and loads the file returned under
     * midiRequestCode. After any result it refreshes the effects, tracks, speed and menu views,
     * unless the engine is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (isEngineMissing()) {
            return;
        }

        if (requestCode == R.layout.activity_help) {
            showHelpDialog();
        } else if (requestCode == midiRequestCode) {

            String path = getIntentString(data);

            if (path != null) {
                loadMidiFile(path);
            }
        }

        updateEffectsButton();
        updateTracksButton();
        updateSpeedView();
        refreshMenu();
    }

    /**
     * The caption is the muted count, a separator, then the solo count, each with its label. With
     * no file loaded both parts are empty and only the separator shows.
     */
    private void updateTracksButton() {

        String soloInfo = "";
        String mutedInfo = "";

        if (hasMidi()) {
            soloInfo = synth.countSoloTracks() + decodeString(288, 336, encodedStrings[159]);
            mutedInfo = synth.countMutedTracks() + decodeString(289, 741, encodedStrings[159]);
        }

        setButtonText(R.id.btnTracks, mutedInfo + decodeString(294, 1347, encodedStrings[82])
                + soloInfo);
    }

    public void helpClick(View caller) {
        openHelp();
    }

    private void showHelpDialog() {

        ArrayList<AppEntry> list = new ArrayList<AppEntry>();

        list.add(infoProvider.appEntry());
        list.add(infoProvider.helpEntry());
        list.add(infoProvider.feedbackEntry());
        list.add(infoProvider.rateEntry());
        list.add(infoProvider.licenseEntry());
        list.add(infoProvider.folderEntry(appDirectory, decodeString(282, 833, encodedStrings[57]),
                decodeString(282, 1400, encodedStrings[378] - 1)));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        AboutInfo.footer = decodeString(281, 243, encodedStrings[116])
                + year + decodeString(274, 938, encodedStrings[1310]);

        list.add(infoProvider.copyrightEntry());

        showAppList(list, "", new SelectionRunnable() {
            public void run() {
            }
        });
    }

    /**
     * Resets both the pitch caption and the engine to 0 semitones, which happens for every newly
     * loaded file.
     */
    private void resetPitchAndTranspose() {

        updatePitchView(0);
        applyTranspose(0);

    }

    /**
     * A transpose of 0 shows a fixed default caption. Any other value shows its number, so -3
     * appears as "-3" after the pitch prefix.
     */
    private void updatePitchView(int transpose) {

        String caption = decodeString(290, 1319, encodedStrings[474]);

        if (transpose != 0) {
            caption = "" + transpose;
        }

        setButtonText(R.id.btnPitch, decodeString(288, 621, encodedStrings[610]) + caption);

    }

    /**
     * Compares free space with estimatedMb before exporting. When space is short it asks for
     * confirmation, showing at least 1 MB as needed: an estimate of 0.4 MB is shown as 1. The
     * export runs only if the user confirms.
     */
    public void startExportClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        if (FileUtils.getFreeSpaceMb() < estimatedMb) {

            showConfirmDialog(decodeString(271, 1388, encodedStrings[44]),
                    decodeString(244, 570, encodedStrings[547]) + Math.max(1, (int) estimatedMb) + decodeString(227, 736, encodedStrings[159])
                            + (int) FileUtils.getFreeSpaceMb() + decodeString(268, 669, encodedStrings[159]),
                    new Runnable() {
                        @Override
                        public void run() {
                            doExport();
                        }
                    }, null, false, android.R.drawable.stat_sys_warning);

            return;
        }

        doExport();
    }

    /**
     * Uses the current export-name button text as the file name and asks for confirmation with the
     * folder, name and size estimate. It only builds the full path and starts exportMidi once the
     * user accepts.
     */
    private void doExport() {

        final String name = getButtonText(R.id.btnExportFilename);

        showConfirmDialog(decodeString(283, 164, encodedStrings[144]),
                decodeString(274, 215, encodedStrings[1486]) + ModeFlags.exportDir + decodeString(294, 1206, encodedStrings[117])
                        + name + decodeString(293, 1060, encodedStrings[159])
                        + getTextViewText(R.id.txtMBSize) + decodeString(292, stringSeed | 0x21, encodedStrings[314])
                        + decodeString(133, 509, encodedStrings[82]),
                new Runnable() {
                    @Override
                    public void run() {
                        String path = FileUtils.joinPath(ModeFlags.exportDir, name);
                        exportMidi(path);
                    }
                }, null, false, android.R.drawable.ic_menu_help, decodeString(290, 340, encodedStrings[144]),
                decodeString(289, 220, encodedStrings[1102]));
    }

    /**
     * Sets the radio buttons from ModeFlags.speedInPercent and shows synth.speed with a percent or
     * BPM suffix. It reads synth directly, so it must only run once the controller exists.
     */
    private void updateSpeedView() {

        findRadioButton(R.id.rbPercent).setChecked(ModeFlags.speedInPercent);
        findRadioButton(R.id.rbBPM).setChecked(!ModeFlags.speedInPercent);

        setButtonText(R.id.btnSpeedValue, "" + synth.speed
                + (ModeFlags.speedInPercent ? decodeString(293, 1029, encodedStrings[159])
                : decodeString(291, 586, encodedStrings[159])));
    }

    /**
     * Switching to percent mode discards the previous value and starts at 100.
     */
    public void rbPercentClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        ModeFlags.speedInPercent = true;
        synth.speed = 100;

        updateSpeedView();
        applyEngineSettings();
    }

    /**
     * Switching to BPM mode discards the percent value. Speed is applied right away.
     */
    public void rbStaticBPMClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        ModeFlags.speedInPercent = false;
        // In BPM mode the speed starts from player.getBpm().
        synth.speed = player.getBpm();

        updateSpeedView();
        applyEngineSettings();
    }

    /**
     * Offers the percent or BPM list for the current mode and stores the chosen label's number as
     * synth.speed before applying it.
     */
    public void speedValueClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        showListDialog(ModeFlags.speedInPercent ? percentSpeeds : bpmSpeeds, decodeString(283, 1301, encodedStrings[144]),
                new SelectionRunnable() {
                    public void run() {
                        if (selectedIndex < 0) {
                            return;
                        }

                        synth.speed = StringUtils.parseInt(selectedValue);
                        updateSpeedView();

                        applyEngineSettings();
                    }
                }, true);
    }

    /**
     * Speed is the only engine setting applied here. Transpose and effects are applied separately
     * in startPlayback.
     */
    private void applyEngineSettings() {
        synth.applySpeed();
    }

    /**
     * Reads every saved setting from a private preferences file. Defaults are used when a key is
     * missing: volume 80, bitrate 192, quality index 5, percent speed mode on, and the second
     * export type. Each key expression must match the one in saveSettings.
     */
    private void loadSettings() {

        SharedPreferences prefs = getSharedPreferences(decodeString(287, 520, 107), MODE_PRIVATE);

        ModeFlags.soundfontPath = prefs.getString(decodeString(282, 1285, 107), "");

        EffectsState.load(prefs);

        PreferenceReader reader = new PreferenceReader(prefs);


        ModeFlags.sfVolume = reader.getInt(decodeString(280, 918, encodedStrings[144]), 80, 0);

        ModeFlags.exportDir = prefs.getString(decodeString(278, 1335, encodedStrings[1057]), "");

        ModeFlags.speedInPercent = prefs.getBoolean(decodeString(281, 330, encodedStrings[144]), true);
        ModeFlags.bitrate = reader.getInt(decodeString(288, 892, -encodedStrings[678]), 192, 0);
        ModeFlags.oggQuality = reader.getInt(decodeString(288, 1406, encodedStrings[1643]), 5, 0);
        ModeFlags.exportType = reader.getString(decodeString(285, 967, encodedStrings[1486]),
                decodeString(292, 1303, encodedStrings[378] + 1));
        ModeFlags.oggQualityType = reader.getString(decodeString(281, stringSeed | 0x441, encodedStrings[116]),
                decodeString(290, 348, encodedStrings[415]));
        ModeFlags.midiPath = prefs.getString(decodeString(281, 274, encodedStrings[387]), "");


    }

    /**
     * Writes the soundfont path, export folder, MIDI folder, effects, volume, bitrate, quality
     * index, export type and quality type with the same keys loadSettings reads. commit writes
     * them synchronously, which matters when this runs from onPause or just before finish.
     */
    private void saveSettings() {

        SharedPreferences prefs = getSharedPreferences(decodeString(287, 520, 107), MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        AppSettings.save(editor);

        editor.putString(decodeString(282, 1285, 107), ModeFlags.soundfontPath);
        editor.putString(decodeString(278, 1335, encodedStrings[1057]), ModeFlags.exportDir);
        editor.putString(decodeString(281, 274, encodedStrings[387]), ModeFlags.midiPath);

        EffectsState.save(editor);


        editor.putInt(decodeString(280, 918, encodedStrings[144]), ModeFlags.sfVolume);

        editor.putInt(decodeString(288, 892, -encodedStrings[678]), ModeFlags.bitrate);
        editor.putInt(decodeString(288, 1406, encodedStrings[1643]), ModeFlags.oggQuality);
        editor.putString(decodeString(285, 967, encodedStrings[1486]), ModeFlags.exportType);
        editor.putString(decodeString(281, stringSeed | 0x441, encodedStrings[116]), ModeFlags.oggQualityType);

        editor.commit();

    }

    /**
     * Back while playing only pauses. Another back press then asks whether to exit. Without a
     * controller the key is ignored.
     */
    @Override
    protected void handleBackKey() {
        if (synth == null) {
            return;
        }
        if (playing) {
            pausePlayback();
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {

        // The message uses the app label with appName removed and the free caption text.
        showConfirmDialog(decodeString(289, encodedStrings[82], encodedStrings[1486]),
                decodeString(283, 797, -encodedStrings[65])
                        + getString(R.string.app_name).replace(appName, "")
                        + decodeString(294, 1250, encodedStrings[159])
                        + getString(R.string.freeCaption)

                        + decodeString(294, 1060, encodedStrings[74] - 1)

                , new Runnable() {
                    public void run() {

                        // The player is shut down and the settings saved before player is set to
                        // null. After that, isEngineMissing returns true, so the handlers do nothing.
                        MidiPlayer.shutdown();

                        saveSettings();
                        MainActivity.player = null;

                        finish();
                    }
                }, null, false, android.R.drawable.stat_sys_warning);
    }

    /**
     * Lets the user rename the export file. It needs the engine and a loaded MIDI file.
     */
    public void changeExportNameClick(View caller) {

        if (isEngineMissing()) {
            return;
        }

        if (!requireMidi()) {
            return;
        }

        changeExportName();
    }

    /**
     * Opens a name prompt starting in the export folder, with the current type as extension and
     * the MIDI base name as the suggested name. The typed result goes to setExportName.
     */
    private void changeExportName() {

        String initialText = ModeFlags.exportDir;

        String oldName = FileUtils.getBaseName(synth.currentFile);

        promptFileName(initialText, decodeString(294, 1206, -encodedStrings[667]) + ModeFlags.exportType, oldName,
                new ResultHolder() {
                    public void run() {
                        setExportName(text);
                    }
                });

    }

    /**
     * Keeps only the file-name part of the prompt's result and recomputes the size estimate.
     */
    private void setExportName(String value) {
        setButtonText(R.id.btnExportFilename, FileUtils.getFileName(value));
        updateSizeEstimate();
    }

    /**
     * Compares the export type, case-sensitively, with the same text as exportTypes[0].
     */
    private boolean isWaveExport() {
        return ModeFlags.exportType.equals(decodeString(292, 294, 109));
    }

    /**
     * Estimates output size in MB, rounded to one decimal, treating getScaledLength as seconds.
     * For WAV, 60 seconds gives 60 × 44100 × 2 × 2 = 10,584,000 bytes, about 10.09 MB, times 0.92
     * gives 9.3. Other types use kbps: 60 seconds at 192 gives 60 × 192 / 8 / 1024 = 1.4.
     */
    private void updateSizeEstimate() {

        if (!hasMidi()) {
            setTextViewText(R.id.txtMBSize, "");
            return;
        }

        estimatedMb = 0;

        if (isWaveExport()) {
            estimatedMb = MathUtils
                    .round(player.getScaledLength() * 44100.0 * 2.0 * 2.0 / 1024.0 / 1024.0 * 0.92, 1);

            setTextViewText(R.id.txtMBSize, decodeString(282, 1315, encodedStrings[1132])
                    + estimatedMb + decodeString(292, 611, encodedStrings[159]));
        } else {
            int bitrate = ModeFlags.bitrate;

            // In quality mode the quality index is turned into a bitrate from this table, so index
            // 5 gives 160. Any index outside 0 to 10 keeps ModeFlags.bitrate.
            if (isOggExport()) {

                switch (ModeFlags.oggQuality) {

                    case 0:
                        bitrate = 64;
                        break;

                    case 1:
                        bitrate = 85;
                        break;

                    case 2:
                        bitrate = 92;
                        break;

                    case 3:
                        bitrate = 110;
                        break;

                    case 4:
                        bitrate = 130;
                        break;

                    case 5:
                        bitrate = 160;
                        break;

                    case 6:
                        bitrate = 190;
                        break;

                    case 7:
                        bitrate = 256;
                        break;

                    case 8:
                        bitrate = 320;
                        break;

                    case 9:
                        bitrate = 364;
                        break;

                    case 10:
                        bitrate = 400;
                        break;

                }
            }

            estimatedMb = MathUtils.round(player.getScaledLength() * bitrate / 8.0 / 1024.0, 1);

            setTextViewText(R.id.txtMBSize, decodeString(282, 1315, encodedStrings[1132])
                    + estimatedMb + decodeString(275, encodedStrings[163], encodedStrings[159]));
        }

    }

    /**
     * After a new type is chosen, the type and quality buttons are updated, the export name gets
     * the new ending, and the size is estimated again.
     */
    public void selectExportTypeClick(View caller) {

        showListDialog(exportTypes, decodeString(282, 1715, encodedStrings[1486]),
                new SelectionRunnable() {
                    public void run() {
                        if (selectedIndex < 0) {
                            return;
                        }

                        ModeFlags.exportType = exportTypes[selectedIndex];

                        updateExportTypeView();
                        updateQualityViews();

                        refreshExportNameButton();

                        updateSizeEstimate();
                    }
                }, true);
    }

    private void updateExportTypeView() {
        setButtonText(R.id.btnExportType, ModeFlags.exportType);
    }

    /**
     * Index 1 stores "scale" and any other index stores "bitrate". isOggExport then compares the
     * stored text with the default that loadSettings uses.
     */
    public void selectOggQualityTypeClick(View caller) {

        showListDialog(new String[]{decodeString(279, 292, encodedStrings[818]),
                        decodeString(282, 1347, encodedStrings[3] - 1)
                },
                decodeString(271, 1273, encodedStrings[144]), new SelectionRunnable() {
                    public void run() {
                        if (selectedIndex < 0) {
                            return;
                        }

                        ModeFlags.oggQualityType = selectedIndex == 1 ? "scale" : "bitrate";

                        updateQualityViews();
                        updateSizeEstimate();
                    }
                }, true);
    }

    /**
     * For WAV it only shows an info dialog. In quality mode the chosen index becomes
     * ModeFlags.oggQuality. Otherwise the index picks a value from bitrateValues. Both choices
     * refresh the quality views and the size estimate.
     */
    public void selectBitrateClick(final View caller) {

        if (isWaveExport()) {

            int seed = -encodedStrings[25];

            showInfo(decodeString(284, 843, -encodedStrings[101]),
                    decodeString(229, seed, seed | 0xc));

            return;
        }

        if (isOggExport()) {
            showListDialog(oggBitrateOptions, decodeString(274, 958, encodedStrings[34]),
                    new SelectionRunnable() {
                        public void run() {
                            if (selectedIndex < 0) {
                                return;
                            }

                            ModeFlags.oggQuality = selectedIndex;

                            updateQualityViews();
                            updateSizeEstimate();
                        }
                    }, true);

        } else {

            showListDialog(bitrateOptions, decodeString(288, 892, -encodedStrings[678]),
                    new SelectionRunnable() {
                        public void run() {
                            if (selectedIndex < 0) {
                                return;
                            }

                            ModeFlags.bitrate = bitrateValues[selectedIndex];

                            updateQualityViews();
                            updateSizeEstimate();
                        }
                    }, true);

        }
    }

    /**
     * Pauses playback and renders the file to path in the background, with size filled in by the
     * export. On success it reports the size in MB to two decimals and the elapsed time, then
     * offers to open the file in PlayerActivity. On failure a toast shows the export error.
     */
    private void exportMidi(final String path) {

        final IntHolder size = new IntHolder(0);

        exportStartMillis = System.currentTimeMillis();

        pausePlayback();

        runInBackground(decodeString(285, 173, encodedStrings[1486]) + ModeFlags.exportType
                        + decodeString(292, 1234, -encodedStrings[667]),

                new TaskState() {
                    public void run() {
                        try {

                            ErrorHolder exportError = new ErrorHolder("");

                            // WAV goes through exportWave. Every other type goes through
                            // exportOgg, with the Ogg flag taken from the quality type rather
                            // than from the export type.
                            if (isWaveExport()) {
                                success = synth.exportWave(path, exportError, size);
                            } else {
                                success = synth.exportOgg(path, exportError, size, ModeFlags.bitrate, ModeFlags.oggQuality, isOggExport());
                            }

                            if (!success) {
                                error = exportError;
                            }
                        } catch (Exception e) {
                            success = false;
                            error = new ErrorHolder(e.getMessage());
                        }
                    }
                },

                new TaskState() {
                    public void run() {

                        if (success) {

                            // The elapsed milliseconds are divided down to whole seconds for
                            // formatTime, so 125000 ms shows minutes 2 and seconds 5.
                            showQuestionDialog("Export finished", "Exported to " + path + "\nFile size:"
                                            + MathUtils.round((size.value / 1024.0 / 1024.0), 2) + " MB\n"
                                            + "(Processing duration: " + formatTime((int) ((System.currentTimeMillis() - exportStartMillis) / 1000)) + ")" + "\n\nPlay exported audio file now ?",

                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // PlayerActivity takes the file through a static
                                                // field, so the field is set before the launch.
                                                PlayerActivity.file = path;
                                                launchActivity(PlayerActivity.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                showError("Could not play " + path + "!");
                                            }
                                        }
                                    }, null, false);

                        } else {
                            showShortToast("Error: Could not export to " + ModeFlags.exportType + " file!\n" + error.message);
                        }
                    }
                }
        );

    }

    /**
     * Case-insensitive match of oggQualityType against the default that loadSettings gives it.
     */
    private boolean isOggExport() {
        return ModeFlags.oggQualityType.equalsIgnoreCase(decodeString(290, 348, encodedStrings[415]));
    }

    /**
     * The quality-type button is hidden for WAV. Otherwise the bitrate button shows the quality
     * index or the bitrate with its unit, and the quality-type button shows the label for the
     * current mode.
     */
    private void updateQualityViews() {
        setViewHidden(R.id.btnOggQualityType, isWaveExport());

        if (isWaveExport()) {
            setButtonText(R.id.btnBitrate, decodeString(287, 1354, encodedStrings[437]));
        } else if (isOggExport()) {
            setButtonText(R.id.btnBitrate, "" + ModeFlags.oggQuality);
            setButtonText(R.id.btnOggQualityType, decodeString(278, 189, encodedStrings[3] - 1));
        } else {
            setButtonText(R.id.btnBitrate, ModeFlags.bitrate + decodeString(288, 1003, encodedStrings[159]));
            setButtonText(R.id.btnOggQualityType, decodeString(276, 1178, encodedStrings[3] - 1));
        }
    }

    /**
     * Shows the app's own item list instead. Returning false keeps the system options menu from
     * being displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showMenu();
        return false;
    }

    /**
     * Inflates the menu only when a controller exists. Returning false otherwise means no options
     * menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (synth == null) {
            return false;
        }

        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Saves settings whenever the screen leaves the foreground, as long as the engine was set up.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (synth == null) {
            return;
        }

        saveSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shuts down the player on every destroy. When exitRequested is set it clears the flag and
     * starts a fresh MainActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MidiPlayer.shutdown();

        if (exitRequested) {
            exitRequested = false;
            launchActivity(MainActivity.class);
        }
    }

    /**
     * Acts only on a change of orientation. The layout is reloaded at once, then after 200 ms the
     * views and play button are rebuilt from the current state, and the engine gets its transpose
     * and position back.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != lastOrientation) {

            if (isEngineMissing()) {
                return;
            }

            applyOrientationLayout();

            runDelayed(new Runnable() {
                public void run() {
                    initViews();
                    // The toggler is attached to this instance again, because the layout reload
                    // replaced the buttons it was tracking.
                    playToggler.attach(MainActivity.this);
                    playToggler.refreshAll();

                    updateMidiViews();

                    ensurePlayerReady();
                    updateSoundfontLabel();

                    refreshExportDirButton();

                    refreshMenu();

                    // The current transpose and playback point are applied again so the engine
                    // keeps its place after the rebuild.
                    synth.setTranspose(synth.getTranspose());
                    synth.seekTo(player.getPosition());
                }
            }, 200);

        }
    }

    /**
     * Forces clearItems to rebuild, so the menu label follows the current orientation and density.
     */
    private void refreshMenu() {
        clearItems(true);
    }

    /**
     * Records the current orientation in lastOrientation and loads the layout. For an orientation
     * that is neither portrait nor landscape, no layout is loaded and portraitLayout keeps its old
     * value.
     */
    private void applyOrientationLayout() {

        switch (lastOrientation = getResources().getConfiguration().orientation) {

            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.activity_main);
                portraitLayout = true;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.activity_main);
                portraitLayout = false;
                break;
        }
    }

    // Decodes a string from the encoded table.
    private static String decodeString(int offset, int length, int seed) {
        // Output length is 295 - offset characters, so offset 290 gives 5. The first character
        // comes from seed + 10. Each later one adds 11 and subtracts the next table entry, read
        // from index 1718 - length + 1 onward.
        short[] buffer = encodedStrings;
        int key = seed + 10;
        int position = 0;
        byte[] data = new byte[295 - offset];
        int bufferPos = 1718 - length;
        int byteCounter = data.length - 1;

        if (buffer == null) {
            key = bufferPos + -byteCounter + 11;
        }

        for (; ; ) {

            // The cast keeps only the low 8 bits of the running key.
            data[position] = (byte) key;

            if (position == byteCounter) {
                break;
            }

            ++bufferPos;
            key += -buffer[bufferPos] + 11;
            ++position;
        }
        // The String(byte[], int hibyte) constructor with 0 maps each byte to the character with
        // that low byte and a zero high byte, so every character is in 0 to 255. intern returns
        // the shared instance for equal text.
        return new String(data, 0).intern();

    }

}
