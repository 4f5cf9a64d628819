/*
 * Robolectric tests of the Settings screen and the custom notification screen. Stored preferences
 * must show in the spinners and switches without side effects. Each new choice must be written to
 * the myfile preferences. The saved notification text must appear on the foreground notification
 * of both recording services. The static helpers here are shared with the schedule and shortcut
 * tests. click finds a view by its visible text through a depth-first walk of the window, taps it,
 * then drains the main looper.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import lib.folderpicker.FolderPicker;

/** Recording settings and the custom notification: the Settings screen and CustomNotification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myfile", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs everything queued on the main looper, so listeners and posted callbacks finish
        // before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order, this returns the first TextView whose text equals text exactly,
     * or null if none does. Buttons and switches count, since they extend TextView.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks the view showing text, the way the user taps it. */
    static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        // performClick returns true only when a click listener ran. A missing label or an unwired
        // view therefore fails, with the text as the message.
        assertNotNull(text, view);
        assertTrue(text, view.performClick());
        idle();
    }

    static Settings openSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        idle();
        return settings;
    }

    /**
     * Idling after setSelection lets the selection listener run before the caller reads the
     * preferences.
     */
    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static Object shown(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem();
    }

    @Test
    public void settingsShowAndStoreEveryChoice() {
        // Every spinner gets a stored, non-default value beforehand, so the test can see that
        // restoring shows it.
        prefs.edit().putInt("terms", 1).putInt("frameRate", 60).putInt("orientation", 1)
                .putInt("audioBitRate", 256000).putInt("audioSampleRate", 44100).putInt("width", 720).commit();
        Activity main = Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
        click(main, "SETTINGS");
        Intent open = shadowOf(main).getNextStartedActivity();
        // The toast count is taken before Settings opens, so any toast raised while restoring
        // would be caught.
        int toasts = ShadowToast.shownToastCount();
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        idle();

        // The stored values are shown; restoring them stores nothing and says nothing.
        assertEquals("60", shown(settings, R.id.FrameRateSpin));
        assertEquals("LandscapeLeft", shown(settings, R.id.OrientationSpin));
        assertEquals("256kbps", shown(settings, R.id.audioBitRateSpin));
        assertEquals("44.1kHz", shown(settings, R.id.audioSampleRateSpin));
        assertEquals("720p", shown(settings, R.id.ResolutionSpin));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // height is still absent, so restoring the 720p width wrote nothing back.
        assertFalse(prefs.contains("height"));

        // Frame rate position 0 stores 15.
        choose(settings, R.id.FrameRateSpin, 0);
        assertEquals(15, prefs.getInt("frameRate", 0));
        // Orientation positions 2, 0 and 1 store 3, 0 and 1, so the stored value is not simply the
        // position.
        choose(settings, R.id.OrientationSpin, 2);
        assertEquals(3, prefs.getInt("orientation", -1));
        choose(settings, R.id.OrientationSpin, 0);
        assertEquals(0, prefs.getInt("orientation", -1));
        choose(settings, R.id.OrientationSpin, 1);
        assertEquals(1, prefs.getInt("orientation", -1));
        // Bit rate position 3 stores 320000, and sample rate position 2 stores 48000.
        choose(settings, R.id.audioBitRateSpin, 3);
        assertEquals(320000, prefs.getInt("audioBitRate", 0));
        choose(settings, R.id.audioSampleRateSpin, 2);
        assertEquals(48000, prefs.getInt("audioSampleRate", 0));
        // Resolution position 5 stores both width and height: 2160 and 3840.
        choose(settings, R.id.ResolutionSpin, 5);
        assertEquals(2160, prefs.getInt("width", 0));
        assertEquals(3840, prefs.getInt("height", 0));

        ((EditText) settings.findViewById(R.id.filename)).setText("holiday");
        click(settings, "Save file name");
        assertEquals("holiday", prefs.getString("fileName", null));

        click(settings, "Choose recording folder");
        // The folder picker runs as its own activity. Its result code and intent are handed back
        // to Settings by hand, as the system would do on return.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FolderPicker.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(FolderPicker.class, pick.intent).setup().get();
        click(picker, "Select");
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Pressing Select without browsing returns the public DCIM folder, and that path is what
        // gets stored.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                prefs.getString("pathFile", null));

        // With policy access granted, the do-not-disturb switch both stores 1 and sets the ringer
        // to silent.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        settings.findViewById(R.id.switchDisturb).performClick();
        assertEquals(1, prefs.getInt("notDisturb", 0));
        assertEquals(AudioManager.RINGER_MODE_SILENT, app.getSystemService(AudioManager.class).getRingerMode());
        settings.findViewById(R.id.switchVolumeUp).performClick();
        assertEquals(1, prefs.getInt("volumeUp", 0));

        // Back counts "pub" (from 3) and leaves; the ad stand-in never loads an interstitial.
        settings.findViewById(R.id.backSetting).performClick();
        assertEquals(4, prefs.getInt("pub", 0));
        // Back finishes the Settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void storedSwitchesRestoreQuietlyAndWithoutPolicyAccessTheAccessPageOpens() {
        prefs.edit().putInt("notDisturb", 1).putInt("volumeUp", 1).commit();
        Settings settings = openSettings();
        CompoundButton disturb = settings.findViewById(R.id.switchDisturb);
        // Stored 1 values restore as checked switches, and neither restore starts an activity or
        // shows a toast.
        assertTrue(disturb.isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchVolumeUp)).isChecked());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Without policy access the choice is still stored and the access page is opened.
        disturb.performClick();
        // The switch stores 0 here, and the policy access settings page is started instead of
        // changing the ringer.
        assertEquals(0, prefs.getInt("notDisturb", -1));
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());

        // A cancelled folder picker stores nothing.
        click(settings, "Choose recording folder");
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("pathFile"));
    }

    @Test
    public void customNotificationTextIsUsedByTheServicesNextNotification() {
        Settings settings = openSettings();
        click(settings, "Custom notification");
        Activity screen = Robolectric.buildActivity(CustomNotification.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.title)).setText("Lecture");
        ((EditText) screen.findViewById(R.id.editText)).setText("Taking notes");
        // SAVE stores the title and text fields and closes the screen.
        click(screen, "SAVE");
        assertTrue(screen.isFinishing());

        // Each service is started only after the save, and must show the saved title and text on
        // its foreground notification.
        for (Class<? extends Service> service : java.util.Arrays.asList(BackgroundCamera.class, BCameraShortCutService.class)) {
            // create followed by startCommand runs the service through onStartCommand before the
            // notification is read.
            Service running = Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1).get();
            Notification notification = shadowOf(running).getLastForegroundNotification();
            assertEquals("Lecture", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Taking notes", notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
