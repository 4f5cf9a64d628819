/*
 * Robolectric tests of scheduled recording. A time picked on the schedule screen, opened through
 * the Settings row, becomes three things: a list entry, a numbered preferences slot and an exact
 * wake-up alarm. When the alarm fires, its receiver starts the recording shortcut screen and drops
 * the entry. Slots are numfile plus data0 to dataN-1, each holding the Date string of the trigger
 * time. The tests compare these slots with the list view and with the alarm manager shadow.
 */
package com.welvirio.videorecorder;

import static com.welvirio.videorecorder.SettingsTest.click;
import static com.welvirio.videorecorder.SettingsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Scheduled recording: ScheduledVideoRecorder (from Settings) and ReceiverScheduledRecorder. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private ScheduledVideoRecorder screen;
    /**
     * Captured once per test; scheduleIn offsets from it, so picked times are relative to when the
     * test runs.
     */
    private final Calendar start = Calendar.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myfile", 0);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowSettings.setCanDrawOverlays(true);
        Settings settings = SettingsTest.openSettings();
        click(settings, "Schedule recording");
        // The screen is built from the intent Settings started, the same way a user reaches it.
        screen = Robolectric.buildActivity(ScheduledVideoRecorder.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private void schedule(int hour, int minute) {
        TimePicker picker = screen.findViewById(R.id.picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Idling after the confirm button lets the stored slot, the list and the alarm settle
        // before callers read them.
        screen.findViewById(R.id.confirmScheduleButton).performClick();
        idle();
    }

    /** Picks the time of day that lies the given minutes after the test's start. */
    private void scheduleIn(int minutes) {
        // The Calendar is cloned so start stays unchanged across calls. add carries into the hour
        // and the day, so 23:30 plus 60 minutes gives 00:30.
        Calendar at = (Calendar) start.clone();
        at.add(Calendar.MINUTE, minutes);
        schedule(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    private List<String> stored() {
        List<String> entries = new ArrayList<>();
        // Slots are read in order up to numfile, so a missing slot shows up as null in the list.
        for (int i = 0; i < prefs.getInt("numfile", 0); i++)
            entries.add(prefs.getString("data" + i, null));
        return entries;
    }

    private List<String> alarmTimes() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            times.add(new Date(alarm.triggerAtTime).toString());
        return times;
    }

    private void delete(int position, boolean yes) {
        ListView list = screen.findViewById(R.id.listAlarm);
        // The row view is built from the adapter at the given position, and its own delete button
        // is clicked.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ListImageButton).performClick();
        // Delete asks for confirmation: yes presses the positive button, no the negative one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void pickedTimeIsListedStoredAndAlarmedAndFiringStartsTheRecording() {
        // Both switches are flipped before confirming. They come out as camera 1 and flash 1 on
        // the service started at the end.
        screen.findViewById(R.id.flashSwitch).performClick();
        screen.findViewById(R.id.cameraSwitch).performClick();
        schedule(7, 30);

        ListView list = screen.findViewById(R.id.listAlarm);
        assertEquals(1, list.getCount());
        String entry = (String) list.getItemAtPosition(0);
        assertEquals(List.of(entry), stored());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // RTC_WAKEUP with an exact window: the alarm is set for the picked wall-clock minute, not
        // a batched time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The list entry is the Date string of the alarm's own trigger time.
        assertEquals(entry, new Date(alarm.triggerAtTime).toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // The alarm's saved intent is handed to the receiver directly, as the alarm manager would
        // do when it fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReceiverScheduledRecorder().onReceive(app, fired);
        Intent recording = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordVideoShortCut.class.getName(), recording.getComponent().getClassName());
        // Firing removes the entry from both the preferences and the list already on screen.
        assertTrue(stored().isEmpty());
        assertEquals(0, list.getCount());

        // With 1024 MB free, the shortcut screen starts the recording service instead of only
        // toasting.
        ShortcutsTest.freeStorage(1024);
        Robolectric.buildActivity(RecordVideoShortCut.class, recording).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BCameraShortCutService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("camera", 0));
        assertEquals(1, service.getIntExtra("flash", 0));
    }

    @Test
    public void alarmFiredInAFreshProcessStartsTheRecordingAndDropsItsEntry() throws Exception {
        scheduleIn(60);
        PendingIntent operation = alarms.peekNextScheduledAlarm().operation;
        // A new process: the screen was never created there.
        ScheduledVideoRecorder.date = null;
        // With these statics null, firing must still reach the recording screen and clear the
        // stored slot.
        ScheduledVideoRecorder.sharedPreferences = null;
        ScheduledVideoRecorder.arrayAdapter = null;
        // send() goes through the PendingIntent itself, unlike the other tests, which call
        // onReceive directly.
        operation.send();
        idle();
        assertEquals(RecordVideoShortCut.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void timeNotLaterThanNowIsSetOnTheNextDay() {
        // Picking the current minute counts as not later than now, so the alarm moves to the next
        // day. For example, started at 10:15:20, picking 10:15 triggers tomorrow at 10:15, just
        // under a day ahead.
        scheduleIn(0);
        long now = System.currentTimeMillis();
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger > now && trigger <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(List.of(new Date(trigger).toString()), stored());
    }

    @Test
    public void sameMinuteIsRefusedAndDeletingAnEntryRewritesTheSlotsAndCancelsOnlyItsAlarm() {
        scheduleIn(60);
        scheduleIn(120);
        scheduleIn(180);
        List<String> three = stored();
        // 120 minutes falls on the same minute as an existing entry. It is refused with a toast,
        // and neither the slots nor the alarms change.
        scheduleIn(120);
        assertEquals("SCHEDULE ALREADY EXISTS!", ShadowToast.getTextOfLatestToast());
        assertEquals(three, stored());
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Answering no keeps all three entries.
        delete(1, false);
        assertEquals(three, stored());
        delete(1, true);
        // Deleting the middle entry moves the third one into slot 1 and cancels only the middle
        // alarm.
        assertEquals(List.of(three.get(0), three.get(2)), stored());
        assertEquals(List.of(three.get(0), three.get(2)), alarmTimes());

        // The first alarm fires: its entry is dropped and the rest move up.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new ReceiverScheduledRecorder().onReceive(app, fired);
        // The earliest alarm was the first entry; after firing, only the third remains.
        assertEquals(List.of(three.get(2)), stored());
    }
}
