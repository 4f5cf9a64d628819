/*
 * Covers the main recording screen, the terms screen, the background recording service, its
 * notification actions and the navigation drawer on every screen. Each test builds activities with
 * Robolectric, drives them with clicks, key events or notification actions, and checks started
 * activities and services, toasts, notifications and the "myfile" preferences. setUp clears the
 * static recording and flash flags, which would otherwise carry over between tests. The helpers
 * search views by text, advance the main looper clock, draw frames so the drawer slide can finish,
 * fake the free space on external storage and skip permission request intents in the
 * started-activity queue.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Page that Reject must open with ACTION_VIEW.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.welvirio.videorecorder";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Static flags outlive a test in the same JVM, so each test starts with recording and
        // flash off.
        MainRecordVideoBackground.recording = false;
        MainRecordVideoBackground.flagFlash = false;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myfile", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Advances the main looper clock by 1 s, so tasks posted with a delay of up to 1 s also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View byText(View v, String text) {
        return byText(v, text, TextView.class);
    }

    static View byText(View v, String text, Class<? extends TextView> type) {
        // Depth-first search returning the first view of the given type whose text equals the
        // string, or null when none matches; TextView also matches subclasses such as Button.
        if (type.isInstance(v) && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void click(Activity a, String text) {
        // Throws NullPointerException when no view has that text, which fails the test at the
        // click.
        byText(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Lets the drawer's slide run to its end: frames are drawn as the clock advances. */
    static void settle(Activity a) {
        // Each round runs due tasks for one clock second and then draws the window, so the drawer
        // animation can step forward; three rounds plus a final idle let it end.
        for (int k = 0; k < 3; k++) {
            idle();
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    private void grantAndFreeMb(long mb) {
        // Grants storage, audio, camera and notification-policy permissions so only the storage
        // amount decides whether a start is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        freeMb(mb);
    }

    private static void freeMb(long mb) {
        // With 4096-byte blocks, 256 blocks make one MB, so 4000 MB becomes 1,024,000 blocks; the
        // int cast holds for any value used here.
        long blocks = mb * 256;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);
    }

    private MainRecordVideoBackground mainScreen() {
        return Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
    }

    /** The next screen the activity started, passing over the system's permission dialog. */
    static Intent nextScreen(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    private String startedClass(Activity a) {
        Intent i = nextScreen(a);
        // Null means no screen was started, which the drawer test expects for a screen's own
        // entry.
        return i == null ? null : i.getComponent().getClassName();
    }

    private ServiceController<BackgroundCamera> startedService() {
        Intent si = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the intent is checked and the
        // service is built from it with create and one start command.
        assertEquals(BackgroundCamera.class.getName(), si.getComponent().getClassName());
        return Robolectric.buildService(BackgroundCamera.class, si).create().startCommand(0, 1);
    }

    // launch
    @Test
    public void firstLaunchShowsTermsUntilAccepted() {
        // The launcher intent of the package must resolve to the main recording screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainRecordVideoBackground> main =
                Robolectric.buildActivity(MainRecordVideoBackground.class, launch).setup();
        MainRecordVideoBackground a = main.get();
        assertEquals("Record Video Background", ((TextView) a.findViewById(R.id.nameActivity)).getText().toString());
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals(R.id.recordVideoBackground, nav.getCheckedItem().getItemId());
        // With no stored terms value, the first screen started is the terms screen.
        Intent terms = nextScreen(a);
        assertEquals(Conditions.class.getName(), terms.getComponent().getClassName());

        Conditions c = Robolectric.buildActivity(Conditions.class, terms).setup().get();
        // Accept stores terms as 1 and finishes the terms screen.
        click(c, "ACCEPT");
        assertEquals(1, prefs.getInt("terms", 0));
        assertTrue(c.isFinishing());

        // Resuming again must not start the terms screen a second time once terms is 1.
        main.pause().resume();
        assertNull(nextScreen(a));
    }

    // launch: back is blocked before Accept, Reject opens the store page
    @Test
    public void termsBlockBackAndRejectOpensStore() {
        Conditions c = Robolectric.buildActivity(Conditions.class).setup().get();
        // Back before any choice is refused with a toast and leaves the screen open.
        c.onBackPressed();
        assertFalse(c.isFinishing());
        assertEquals("ACCEPT OR REJECT TERMS AND CONDITIONS!", ShadowToast.getTextOfLatestToast());

        click(c, "REJECT");
        Intent store = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        c.onBackPressed();
        assertFalse(c.isFinishing());
        // Reject stores nothing, so terms keeps the default 0 and back stays blocked.
        assertEquals(0, prefs.getInt("terms", 0));
    }

    // record
    @Test
    public void startRecordsToNamedFileAndSecondPressStops() {
        grantAndFreeMb(4000);
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" faces back and camera "1" faces front; the flash feature is enabled so the
        // flash button can drive the torch.
        String[] facing = {"0", "1"};
        int[] lens = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < 2; i++) {
            CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(ch).set(CameraCharacteristics.LENS_FACING, lens[i]);
            shadowOf(cm).addCamera(facing[i], ch);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        File dir = new File(app.getFilesDir(), "videos");
        dir.mkdirs();
        prefs.edit().putInt("terms", 1).putString("pathFile", dir.getPath()).putString("fileName", "clip")
                .putString("notificationTitle", "My title").putString("notificationText", "My text")
                .putInt("frameRate", 24).putInt("orientation", 1).putInt("audioBitRate", 32000)
                .putInt("audioSampleRate", 16000).putInt("width", 640).putInt("height", 480).commit();

        MainRecordVideoBackground a = mainScreen();
        // The camera button is pressed once before start; the flash checks below expect the torch
        // on camera "1".
        a.findViewById(R.id.camera).performClick();
        // The time is read just before start so the month and hour in the file name can be
        // compared with it.
        Calendar at = Calendar.getInstance();
        a.findViewById(R.id.start).performClick();
        ServiceController<BackgroundCamera> sc = startedService();
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("My title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("My text", n.extras.getString(Notification.EXTRA_TEXT));
        // Action order matters: index 0 is RESUME and index 1 is STOP, which the volume-up test
        // relies on.
        assertEquals("RESUME", n.actions[0].title.toString());
        assertEquals("STOP", n.actions[1].title.toString());
        // Frame rate, orientation and audio values are copied into static fields of the service,
        // and the width and height into its resolution.
        assertEquals(24, BackgroundCamera.frameRate);
        assertEquals(1, BackgroundCamera.orientation);
        assertEquals(32000, BackgroundCamera.audioBitRate);
        assertEquals(16000, BackgroundCamera.audioSampleRate);
        assertEquals(new Size(640, 480), sc.get().resolution);

        View flash = a.findViewById(R.id.flash);
        flash.performClick();
        assertTrue(shadowOf(cm).getTorchMode("1"));
        flash.performClick();
        assertFalse(shadowOf(cm).getTorchMode("1"));

        a.findViewById(R.id.start).performClick();
        // the press returns at once; the service is stopped 2 s later
        assertNull(shadowOf(app).getNextStoppedService());
        // The stop is posted with a 2 s delay, so only after 2 s of looper time is the service
        // reported stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BackgroundCamera.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service comes before the file checks: the file must then be non-empty and
        // notification id 0 must carry the success title.
        sc.destroy();
        idle();
        File video = new File(BackgroundCamera.pathFile);
        assertEquals(dir, video.getParentFile());
        // The name is "clip", six underscore-separated numbers and ".mp4"; splitting
        // "clip_a_b_c_d_e_f.mp4" on "_" and "." gives clip, a to f and mp4, so stamp[2] is the
        // month and stamp[4] the hour.
        assertTrue(video.getName(), video.getName().matches("clip(_\\d+){6}\\.mp4"));
        String[] stamp = video.getName().split("[_.]");
        // Calendar months count from 0, so 1 is added to match the month in the name.
        assertEquals(at.get(Calendar.MONTH) + 1, Integer.parseInt(stamp[2]));
        assertEquals(at.get(Calendar.HOUR_OF_DAY), Integer.parseInt(stamp[4]));
        assertTrue(video.length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Video Capture Success!!",
                shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    // record: 512 MB free or missing permissions refuse the start
    @Test
    public void startRefusesLowStorageAndMissingPermission() {
        // 512 MB is refused with a toast and no service start.
        freeMb(512);
        MainRecordVideoBackground a = mainScreen();
        a.findViewById(R.id.start).performClick();
        assertEquals("INSUFFICIENT MEMORY!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // 513 MB passes the storage check, so the missing permissions are what now stop the start,
        // and a new permission request must be made.
        freeMb(513);
        ShadowActivity.PermissionsRequest before = shadowOf(a).getLastRequestedPermission();
        a.findViewById(R.id.start).performClick();
        assertEquals("REQUIRED PERMISSION!", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(MainRecordVideoBackground.recording);
    }

    // record: volume-up starts only when enabled; the notification's STOP stops, RESUME does not
    @Test
    public void volumeUpStartsWhenEnabledAndNotificationStopStops() throws Exception {
        grantAndFreeMb(4000);
        prefs.edit().putInt("terms", 1).putString("pathFile", app.getFilesDir().getPath()).commit();
        ActivityController<MainRecordVideoBackground> main =
                Robolectric.buildActivity(MainRecordVideoBackground.class).setup();
        MainRecordVideoBackground a = main.get();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume-up is ignored while the "volumeUp" preference is not 1.
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putInt("volumeUp", 1).commit();
        // A true return means the key event was consumed as a start.
        assertTrue(a.dispatchKeyEvent(down));
        a.dispatchKeyEvent(up);
        ServiceController<BackgroundCamera> sc = startedService();
        assertTrue(MainRecordVideoBackground.recording);

        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        // RESUME leaves recording on and no stop is scheduled; STOP clears the recording flag.
        tap(main, n.actions[0].actionIntent);
        assertTrue(MainRecordVideoBackground.recording);
        assertNull(shadowOf(app).getNextStoppedService());
        tap(main, n.actions[1].actionIntent);
        assertFalse(MainRecordVideoBackground.recording);
        // a start within the 2 s keeps the service running
        assertTrue(a.dispatchKeyEvent(down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MainRecordVideoBackground.recording);
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /** Sends a notification action and hands its intent on as Android does for the manifest's launch mode. */
    private void tap(ActivityController<MainRecordVideoBackground> main, PendingIntent action) throws Exception {
        // Cleared so the next started activity read is the one the action launched.
        shadowOf(app).clearNextStartedActivities();
        action.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A standard launch mode makes a new activity instance; any other mode delivers the intent
        // to the existing one through newIntent.
        if (app.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE)
            Robolectric.buildActivity(MainRecordVideoBackground.class, started).setup();
        else
            main.newIntent(started);
    }

    // info
    @Test
    public void drawerOpensInfoAndLinkOpensPrivacyPage() {
        MainRecordVideoBackground a = mainScreen();
        // Takes the terms screen off the started queue so the next screen read is the one the
        // drawer starts.
        nextScreen(a);
        NavigationView nav = a.findViewById(R.id.nav_view);
        click(a, "MENU");
        settle(a);
        ((View) byText(nav, "Info", CheckedTextView.class).getParent()).performClick();
        Intent info = nextScreen(a);
        assertEquals(MainInfo.class.getName(), info.getComponent().getClassName());

        MainInfo i = Robolectric.buildActivity(MainInfo.class, info).setup().get();
        assertEquals("Info", ((TextView) i.findViewById(R.id.nameActivity)).getText().toString());
        click(i, "Terms and Privacy Policy");
        Intent page = shadowOf(i).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pages.flycricket.io/record-video-backgro-0/privacy.html", page.getDataString());
    }

    // info: on every screen each entry opens its screen; its own entry only closes the drawer
    @Test
    public void everyDrawerEntryOpensItsScreen() {
        String[] entries = {"Record Video Background", "Doc Scanner", "QR Scanner", "IP Camera", "Info"};
        int[] ids = {R.id.recordVideoBackground, R.id.docScanner, R.id.qrScanner, R.id.ipCamera, R.id.infoMenu};
        Class<?>[] screens = {MainRecordVideoBackground.class, MainDocScanner.class, MainQrScanner.class,
                MainIpCamera.class, MainInfo.class};
        // Terms are set to 1 so the terms screen is not started from any screen in the queue.
        prefs.edit().putInt("terms", 1).commit();
        for (int s = 0; s < screens.length; s++) {
            // Each screen is built in turn, its title checked, and each of the five entries tried
            // from its drawer.
            ActivityController<? extends Activity> ctl =
                    Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup();
            Activity a = ctl.get();
            NavigationView nav = a.findViewById(R.id.nav_view);
            DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
            assertEquals(entries[s], ((TextView) a.findViewById(R.id.nameActivity)).getText().toString());
            for (int e = 0; e < ids.length; e++) {
                click(a, "MENU");
                settle(a);
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));
                ((View) byText(nav, entries[e], CheckedTextView.class).getParent()).performClick();
                settle(a);
                assertFalse(drawer.isDrawerOpen(GravityCompat.START));
                // The message names the screen and entry index; the own entry must start nothing,
                // any other its screen.
                assertEquals(screens[s] + " -> " + e, e == s ? null : screens[e].getName(), startedClass(a));
            }
            // After a pause and resume the checked drawer item must be the screen's own entry.
            ctl.pause().resume();
            assertEquals(ids[s], nav.getCheckedItem().getItemId());
            // Destroying each screen before the next one is built releases what it holds, such as
            // the IP camera's port.
            ctl.pause().stop().destroy();
        }
    }
}
