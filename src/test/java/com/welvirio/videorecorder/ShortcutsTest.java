/*
 * Robolectric tests of the home-screen shortcuts. Settings rows add or remove dynamic shortcuts.
 * Each shortcut intent, replayed into its activity, starts video recording in a service or takes
 * one photo, using the camera and flash it names. setUp prepares a Recordings folder stored as
 * pathFile with clip as fileName, grants camera and audio permissions, and registers one back and
 * one front camera. freeStorage sets the free space on external storage, which decides whether a
 * video shortcut records or only shows a toast. Files found in the folder afterwards confirm what
 * was saved.
 */
package com.welvirio.videorecorder;

import static com.welvirio.videorecorder.SettingsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Home-screen shortcuts: Settings' shortcut rows, RecordVideoShortCut, BCameraShortCutService, Utils (STOP), TakePictureShortCut. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        // mkdirs must succeed, so the folder starts new and empty, and the tests can count exactly
        // the files saved into it.
        assertTrue(folder.mkdirs());
        app.getSharedPreferences("myfile", 0).edit().putString("pathFile", folder.getPath())
                .putString("fileName", "clip").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            // Each camera id is its facing constant as a string. The torch check later looks up
            // the back camera by that same id.
            shadowOf(cameras).addCamera("" + facing, characteristics);
        }
    }

    static void freeStorage(long megabytes) {
        // ShadowStatFs counts 4096-byte blocks, so 256 blocks make one megabyte. 1024 gives 262144
        // free and available blocks, 1 GiB, out of 1 << 20 blocks in total.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (megabytes * 256), (int) (megabytes * 256));
    }

    /** Taps each shortcut row once and returns the shortcut intents by id. */
    static Map<String, Intent> addShortcutsFromSettings(int... rows) {
        Settings settings = SettingsTest.openSettings();
        for (int row : rows)
            assertTrue(settings.findViewById(row).performClick());
        Map<String, Intent> intents = new HashMap<>();
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(settings))
            intents.put(shortcut.getId(), shortcut.getIntent());
        return intents;
    }

    /**
     * camera defaults to -1, so a missing extra fails even where 0 is expected. flash defaults to
     * 0, so a missing flash extra reads as off.
     */
    private static void assertTarget(Intent intent, Class<?> target, int camera, int flash) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(camera, intent.getIntExtra("camera", -1));
        assertEquals(flash, intent.getIntExtra("flash", 0));
    }

    @Test
    public void eachRowAddsItsShortcutAndASecondTapRemovesIt() {
        int[] rows = {R.id.shortCutVideoBack, R.id.shortCutVideoFront, R.id.shortcutVideoFlash,
                R.id.shortcutFotoBack, R.id.shortcutFotoFront};
        Map<String, Intent> added = addShortcutsFromSettings(rows);
        assertEquals(5, added.size());
        // The back camera is 0 and the front is 1. Only the flash row sets flash to 1, and the
        // photo rows target the picture screen.
        assertTarget(added.get("videoback"), RecordVideoShortCut.class, 0, 0);
        assertTarget(added.get("videofront"), RecordVideoShortCut.class, 1, 0);
        assertTarget(added.get("videoflash"), RecordVideoShortCut.class, 0, 1);
        assertTarget(added.get("fotoback"), TakePictureShortCut.class, 0, 0);
        assertTarget(added.get("fotofront"), TakePictureShortCut.class, 1, 0);

        // A second tap on every row, from a fresh Settings screen, removes them all. The last
        // removal raises the toast checked below.
        Settings settings = SettingsTest.openSettings();
        for (int row : rows)
            settings.findViewById(row).performClick();
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty());
        assertEquals("ShortCut Remove", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoShortcutRecordsWithItsCameraAndFlashUntilStopInItsNotification() {
        freeStorage(1024);
        Intent shortcut = addShortcutsFromSettings(R.id.shortcutVideoFlash).get("videoflash");
        // The shortcut screen hands off to the service and finishes at once.
        assertTrue(Robolectric.buildActivity(RecordVideoShortCut.class, shortcut).setup().get().isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        assertTarget(start, BCameraShortCutService.class, 0, 1);

        ServiceController<BCameraShortCutService> service =
                Robolectric.buildService(BCameraShortCutService.class, start).create().startCommand(0, 1);
        idle();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera 0 with flash 1 turns on the torch of the back camera.
        assertTrue(shadowOf(cameras).getTorchMode("" + CameraCharacteristics.LENS_FACING_BACK));

        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        // STOP is the first action on the running notification.
        Notification.Action stop = running.actions[0];
        assertEquals("STOP", stop.title.toString());
        Intent stopIntent = shadowOf(stop.actionIntent).getSavedIntent();
        // The STOP intent opens Utils, which finishes right away.
        assertTrue(Robolectric.buildActivity(Utils.class, stopIntent).setup().get().isFinishing());
        // the STOP returns at once; the service is stopped 2 s later
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BCameraShortCutService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service ends the recording. Only after this are the saved file and the
        // success notification checked.
        service.destroy();
        idle();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is clip followed by six groups of underscore and digits, then .mp4, and the
        // file must not be empty.
        assertTrue(saved[0].getName(), saved[0].getName().matches("clip(_\\d+){6}\\.mp4") && saved[0].length() > 0);
        // The success notification is read under id 0.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Video Capture Success!!", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void photoShortcutTakesOnePictureWithItsCameraIntoTheRecordingFolder() throws Exception {
        Intent shortcut = addShortcutsFromSettings(R.id.shortcutFotoFront).get("fotofront");
        TakePictureShortCut activity = Robolectric.buildActivity(TakePictureShortCut.class, shortcut).setup().get();
        idle();
        // cameraSelector is private, so it is read by reflection. The front shortcut must hold the
        // front default selector.
        Field selector = TakePictureShortCut.class.getDeclaredField("cameraSelector");
        selector.setAccessible(true);
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, selector.get(activity));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Exactly one non-empty .jpg is saved, named like the videos, and the screen finishes.
        assertTrue(saved[0].getName(), saved[0].getName().matches("clip(_\\d+){6}\\.jpg") && saved[0].length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoShortcutWithLowStorageOnlyToasts() {
        // With only 100 MB free, no service starts and the screen just toasts and finishes.
        freeStorage(100);
        // The intent is built directly with only the camera extra, without going through Settings.
        Intent shortcut = new Intent(app, RecordVideoShortCut.class).putExtra("camera", 1);
        assertTrue(Robolectric.buildActivity(RecordVideoShortCut.class, shortcut).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("INSUFFICIENT MEMORY!!", ShadowToast.getTextOfLatestToast());
    }
}
