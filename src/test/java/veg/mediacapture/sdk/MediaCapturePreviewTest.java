/*
 * Drives MediaCapture, a view whose first child is a GLSurfaceView, from a plain activity. Open
 * starts a capture worker thread, and the worker's status codes are collected through the
 * callback. No GL thread runs, so each test calls the renderer's onSurfaceCreated by hand. Private
 * state such as the session's video track and its camera is read through reflection. Shadow
 * cameras, camcorder profiles and a proxied media projection supply the device side, and tearDown
 * closes the capture and clears the static shadow data.
 */
package veg.mediacapture.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.CamcorderProfile;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.view.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.MediaCapture.CaptureNotifyCodes;
import veg.mediacapture.sdk.MediaCapture.CaptureState;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/** MediaCapture's preview and screen capture, as an app hosting the view calls them. */
@RunWith(RobolectricTestRunner.class)
public class MediaCapturePreviewTest {
    Activity activity;
    MediaCapture mc;
    /**
     * OnCaptureStatus adds to this list on the capture worker's thread while the test thread polls
     * it, hence the copy-on-write list.
     */
    final List<Integer> statuses = new CopyOnWriteArrayList<>();
    final MediaCaptureCallback callback = new MediaCaptureCallback() {
        @Override
        public int OnCaptureReceiveData(ByteBuffer data, int flags, int size, long timeStamp) {
            return 0;
        }

        @Override
        public int OnCaptureStatus(int status) {
            statuses.add(status);
            return 0;
        }
    };

    @Before
    public void setUp() {
        // setup() brings the activity to the resumed state before the capture view is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mc = new MediaCapture(activity, null);
        // As the content view, mc is attached to the activity's window, so its child surface view
        // is laid out as in an app.
        activity.setContentView(mc);
    }

    @After
    public void tearDown() {
        // Close also runs when a test has already closed. The third test shows that Close with
        // nothing open returns at once.
        mc.Close();
        // Shadow camera info and camcorder profiles are static, so they are cleared here.
        // Otherwise the cameras added by one test would remain for the next.
        ShadowCamera.clearCameraInfo();
        ShadowCamcorderProfile.reset();
    }

    static void idle() {
        // Runs every task queued on the main looper, which otherwise holds them back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 5 s until the list holds the code's int value, failing with the
     * statuses seen so far. forType maps the enum to the int passed to OnCaptureStatus.
     */
    void waitFor(CaptureNotifyCodes code) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!statuses.contains(CaptureNotifyCodes.forType(code))) {
            assertTrue("no " + code + " in " + statuses, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The GL thread's first call once the view has its surface (it does not run here). */
    void surfaceCreated() {
        GLSurfaceView view = (GLSurfaceView) mc.getChildAt(0);
        // mRenderer is GLSurfaceView's private field holding the renderer installed on the view.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // Null is passed for both the GL interface and the EGL config.
        renderer.onSurfaceCreated(null, null);
        idle();
    }

    Object videoTrack(String field) {
        // Reads the private session field, calls its getVideoTrack, then reads the named field
        // from that track. The tests use this to see which camera was opened and how.
        Object session = ReflectionHelpers.getField(mc, "session");
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(session, "getVideoTrack"), field);
    }

    Display virtualDisplay() {
        DisplayManager dm = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        // Finds the display by the name the capture gives it, and returns null when none exists,
        // as after Close.
        for (Display d : dm.getDisplays())
            if ("MyVirtualDisplay".equals(d.getName()))
                return d;
        return null;
    }

    /** What the system's permission dialog returns when the user allows the capture. */
    static Intent grantedProjection() {
        // The proxy answers every boolean method with true, every int method with 0 and all others
        // with null. Calls on the projection therefore succeed without a system service.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] { IMediaProjection.class },
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? Integer.valueOf(0) : null);
        Bundle extras = new Bundle();
        // queryLocalInterface returns the proxy, so converting this binder to an IMediaProjection
        // yields the proxy itself rather than a remote stub.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(extras);
    }

    @Test
    public void openPreviewsCameraOnRendererSurfaceAndCloseEndsWorker() throws Exception {
        // Open returns 0 on success and starts mCaptureThread, the worker that is joined after
        // Close below.
        assertEquals(0, mc.Open(new MediaCaptureConfig(), callback));
        Thread worker = mc.mCaptureThread;
        assertTrue(worker.isAlive());
        assertEquals(CaptureState.Opened, mc.getState());
        idle();
        // onResume alone opens no camera, because the camera waits for the renderer's surface.
        mc.onResume();
        assertNull(videoTrack("mCamera"));

        surfaceCreated();
        Camera camera = (Camera) videoTrack("mCamera");
        assertNotNull("no camera opened", camera);
        // Once the surface exists the camera is open and previewing, and the worker then reports
        // CAP_SURFACE_CREATED.
        assertTrue(shadowOf(camera).isPreviewing());
        waitFor(CaptureNotifyCodes.CAP_SURFACE_CREATED);

        // Pausing and stopping the view releases the camera. Close then ends the worker, and the 5
        // s join limit makes a stuck thread fail the test instead of hanging it.
        mc.onPause();
        mc.onStop();
        assertTrue(shadowOf(camera).isReleased());
        mc.Close();
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals(CaptureState.Closed, mc.getState());
    }

    @Test
    public void backCameraOfTwoIsOpenedAndZoomWithoutSupportStaysAt1x() throws Exception {
        // Camera 0 faces front and camera 1 faces back. Only camera 1 gets a 1080p profile, which
        // puts 1920x1080 among the supported resolutions.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 0, 1920, 1080, 0, 0, 0, 0));
        assertEquals(0, mc.Open(new MediaCaptureConfig(), callback));
        idle();
        surfaceCreated();
        // The back camera, id 1, is opened even though the front camera comes first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(mc.getConfig().getVideoSupportedRes().contains(MediaCaptureConfig.CaptureVideoResolution.VR_1920x1080));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ((Camera.CameraInfo) videoTrack("m_cameraInfo")).facing);

        VideoStream track = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(mc, "session"), "getVideoTrack");
        // Both zoom steps return 100, so without zoom support the level stays at 1x.
        assertEquals(100, track.setZoomIn(1));
        assertEquals(100, track.setZoomOut(1));
    }

    @Test
    public void workerReportsStatesAndOpenIsRefusedUntilClose() throws Exception {
        mc.Close(); // nothing open: returns at once
        MediaCaptureConfig conf = new MediaCaptureConfig();
        // This URL must survive the refused second Open below.
        conf.setUrl("rtsp://@:5539");
        assertEquals(0, mc.Open(conf, callback));
        // A second Open while one is open returns -1 and leaves the first config in place.
        assertEquals(-1, mc.Open(new MediaCaptureConfig(), callback));
        assertEquals("rtsp://@:5539", mc.getConfig().getUrl());
        waitFor(CaptureNotifyCodes.CAP_OPENED);

        mc.StartStreaming();
        waitFor(CaptureNotifyCodes.CAP_STARTED);
        mc.StopStreaming();
        waitFor(CaptureNotifyCodes.CAP_STOPPED);
        mc.Close();
        // The list is read right after Close returns, with no waiting, so CAP_CLOSED must already
        // have been reported by then.
        assertEquals(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_CLOSED),
                (int) statuses.get(statuses.size() - 1));
        assertEquals(CaptureState.Closed, mc.getState());

        statuses.clear();
        // After Close, Open is accepted again, here with a null config.
        assertEquals(0, mc.Open(null, callback));
        waitFor(CaptureNotifyCodes.CAP_OPENED);
    }

    @Test
    public void screenCaptureAsksProjectionAndCapturesVirtualDisplay() throws Exception {
        // With the virtual display as source, RequestPermission starts the system screen-capture
        // intent for a result under PERMISSION_CODE.
        mc.getConfig().setCaptureSource(MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val());
        mc.RequestPermission(activity);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaCapture.PERMISSION_CODE, asked.requestCode);
        MediaProjectionManager pm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(pm.createScreenCaptureIntent().getComponent(), asked.intent.getComponent());

        // Passes the dialog's answer back as an activity result would, and Open then uses the
        // granted projection.
        mc.SetPermissionRequestResults(Activity.RESULT_OK, grantedProjection());
        assertEquals(0, mc.Open(null, callback));
        idle();
        surfaceCreated();
        Display display = virtualDisplay();
        assertNotNull("no virtual display", display);
        Point size = new Point();
        display.getRealSize(size);
        // The virtual display is sized to the configured video width and height, and this source
        // opens no camera.
        assertEquals(new Point(mc.getConfig().getVideoWidth(), mc.getConfig().getVideoHeight()), size);
        assertNull(videoTrack("mCamera"));

        mc.Close();
        // Close also removes the virtual display.
        assertNull(virtualDisplay());
    }

    @Test
    public void projectionIsAskedOnlyForScreenOnceAndRefusalFailsPreview() throws Exception {
        mc.RequestPermission(activity); // camera source: nothing to ask
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        mc.getConfig().setCaptureSource(MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val());
        // Two requests start only one activity, so the second read of started activities finds
        // nothing.
        mc.RequestPermission(activity);
        mc.RequestPermission(activity);
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A refused permission with no data still lets Open return 0. The failure only shows once
        // the surface is created, as CAP_PREVIEW_START_FAILED with no virtual display.
        mc.SetPermissionRequestResults(Activity.RESULT_CANCELED, null);
        assertEquals(0, mc.Open(null, callback));
        idle();
        surfaceCreated();
        waitFor(CaptureNotifyCodes.CAP_PREVIEW_START_FAILED);
        assertNull(virtualDisplay());
    }
}
