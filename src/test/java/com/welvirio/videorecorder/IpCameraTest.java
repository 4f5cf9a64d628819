/*
 * Exercises the IP camera screen under Robolectric: opening it from the drawer or by intent, how
 * the values stored in the "myfile" preferences configure the MediaCapture, RTSP streaming on port
 * 5540 fed with hand-built encoder buffers, the settings screen writing four values back, and the
 * info page. setUp runs before each test and resets the preferences with terms already accepted,
 * plus the static capture and SDK flags. tearDown destroys the activity left in camera so the next
 * test finds the port closed. The helpers run the main looper, probe the port with a real socket
 * and push one buffer at a time into the capture's frame callback.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.MediaCaptureConfig;

@RunWith(RobolectricTestRunner.class)
public class IpCameraTest {
    /**
     * Sent once with BUFFER_FLAG_CODEC_CONFIG before any key frame in the streaming test; the
     * bytes are passed through unchanged.
     */
    static final byte[] SPS_PPS = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };

    SharedPreferences prefs;
    /**
     * Assigned by openCamera and torn down in tearDown; a test that destroys it earlier sets it to
     * null so it is not destroyed twice.
     */
    ActivityController<MainIpCamera> camera;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE);
        // Every other key is cleared, and terms is set to 1, the value the terms screen stores on
        // Accept, so no terms screen is started in the way.
        prefs.edit().clear().putInt("terms", 1).commit();
        // The capture is static, so without this a test could read the instance left by the
        // previous test.
        MainIpCamera.capture = null;
        // Static SDK flags outlive a single test in the same JVM, so they are set to fixed values
        // here.
        MediaCapture.sNETWORK_ON = true;
        MediaCapture.sRTMP_STATUS = -1;
    }

    @After
    public void tearDown() {
        // frees port 5540 and ends the capture's worker
        if (camera != null)
            camera.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // Polls every 10 ms for up to 10 s and fails with "timed out: " plus the given label once
        // the deadline passes with the condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    MainIpCamera openCamera(Intent intent) {
        // Fails early when the started intent targets some other screen, instead of building the
        // wrong activity.
        assertEquals(MainIpCamera.class.getName(), intent.getComponent().getClassName());
        camera = Robolectric.buildActivity(MainIpCamera.class, intent).setup();
        // Runs the tasks posted during setup so the capture is opened and configured before the
        // caller inspects it.
        idle();
        return camera.get();
    }

    /** The view showing this text or content description. */
    static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required, so text shared by two views fails here rather than
        // clicking an arbitrary one.
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    static boolean listening() {
        try (Socket s = new Socket()) {
            // A successful connect within 1 s means the server accepts on 5540; refusal, timeout
            // or any other IOException counts as not listening.
            s.connect(new InetSocketAddress("127.0.0.1", 5540), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One encoder output buffer of the primary stream, its pts on the encoder's clock. */
    static void frame(MediaCapture capture, int track, byte[] data, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0 and size of the whole array; the pts is in microseconds, so a nanoTime of
        // 5,000,000,000 gives 5,000,000.
        info.set(0, data.length, System.nanoTime() / 1000, flags);
        // The configured video width is passed as the second argument, and the bytes are wrapped
        // without copying.
        capture.OnMediaCodecFrame(track, capture.getConfig().getVideoWidth(), ByteBuffer.wrap(data), info);
    }

    @Test
    public void drawerOpensIpCameraThatStreamsOnRtspPort() throws Exception {
        prefs.edit().putInt("frameRateIpcamera", 25).putInt("audioBitRateIpCamera", 128)
                .putInt("audioSampleRateIpCamera", 44100).putInt("videoResIpCamera", 1920).commit();
        // The main recording screen hosts the drawer whose IP camera entry starts the activity
        // checked by openCamera.
        Activity main = Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.ipCamera, 0);
        MainIpCamera activity = openCamera(shadowOf(main).getNextStartedActivity());

        // the capture view opens with the stored settings; 1920 is not supported here, so the
        // first supported resolution is used and stored
        MediaCapture capture = MainIpCamera.capture;
        MediaCaptureConfig conf = capture.getConfig();
        assertEquals(MediaCapture.CaptureState.Opened, capture.getState());
        assertEquals(25, conf.getVideoFramerate());
        assertEquals(128, conf.getAudioBitrate());
        assertEquals(44100, conf.getAudioSamplingRate());
        assertEquals(conf.getVideoSupportedRes().get(0), conf.getVideoResolution());
        assertEquals(conf.getVideoWidth(), prefs.getInt("videoResIpCamera", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Resolution Not Supported"));

        // The capture gets a camera surface before the start button is pressed; the test then
        // expects the state Started.
        capture.OnCameraSurfaceReady(new SurfaceTexture(0));
        idle();
        TextView url = activity.findViewById(R.id.ipStreaming);
        activity.findViewById(R.id.startStreaming).performClick();
        assertEquals(MediaCapture.CaptureState.Started, capture.getState());
        // The shown address has an empty host part and port 5540.
        assertEquals("rtsp://@:5540", url.getText().toString());

        // The config buffer goes out first, before any key frame.
        frame(capture, 0, SPS_PPS, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        Socket client = new Socket();
        try {
            // The loop keeps sending a key frame on track 0 and a 100-byte buffer on track 1 every
            // 30 ms until the socket is connected, the capture lists exactly one client and
            // reports a positive fps and bitrate, or 10 s pass.
            long end = System.currentTimeMillis() + 10000;
            // A 1000-byte buffer that is zero apart from bytes 3 and 4.
            byte[] key = new byte[1000];
            key[3] = 1;
            key[4] = 0x65;
            while (!(client.isConnected() && capture.getRTSPClients(0).length == 1
                    && capture.getRTSPFps(0) > 0 && capture.getRTSPBitRate(0) > 0)) {
                assertTrue("stream not served", System.currentTimeMillis() < end);
                frame(capture, 0, key, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                frame(capture, 1, new byte[100], 0);
                // Connecting only after fps turns positive avoids connecting before the port is
                // open; the connect is tried once per pass until it succeeds.
                if (!client.isConnected() && capture.getRTSPFps(0) > 0)
                    client.connect(new InetSocketAddress("127.0.0.1", 5540), 1000);
                Thread.sleep(30);
            }
            // Clients are listed as address and port, here the loopback address of the test's own
            // socket.
            assertTrue(capture.getRTSPClients(0)[0].startsWith("127.0.0.1:"));

            // stop ends the stream: the client is dropped and the port closed
            activity.findViewById(R.id.startStreaming).performClick();
            assertEquals(MediaCapture.CaptureState.Stopped, capture.getState());
            assertEquals("", url.getText().toString());
            // With a 5 s timeout, read returns -1 only when the server closed the connection; a
            // timeout would throw and fail the test instead.
            client.setSoTimeout(5000);
            InputStream in = client.getInputStream();
            assertEquals(-1, in.read());
            assertFalse(listening());
        } finally {
            // Closed in finally so a failed assertion does not leave the socket open.
            client.close();
        }
    }

    @Test
    public void settingsStoreTheFourValuesAndReturnToCamera() {
        // All four stored values are supported, so the settings spinners must show them as
        // selected.
        prefs.edit().putInt("frameRateIpcamera", 20).putInt("videoResIpCamera", 176)
                .putInt("audioBitRateIpCamera", 32).putInt("audioSampleRateIpCamera", 16000).commit();
        MainIpCamera activity = openCamera(new Intent(RuntimeEnvironment.getApplication(), MainIpCamera.class));
        activity.findViewById(R.id.settingsIpCamera).performClick();
        // The settings button finishes the camera screen as it starts SettingsIpCamera.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsIpCamera.class.getName(), next.getComponent().getClassName());
        // The camera screen is destroyed now so a second MainIpCamera can later open the port;
        // null keeps tearDown from destroying it again.
        camera.pause().stop().destroy();
        camera = null;

        SettingsIpCamera settings = Robolectric.buildActivity(SettingsIpCamera.class, next).setup().get();
        idle();
        int[] ids = { R.id.FrameRateSpinIpCamera, R.id.ResolutionSpinIpCamera, R.id.audioBitRateSpinIpCamera,
                R.id.audioSampleRateSpinIpCamera };
        // Stored ints appear as labels: 176 as "176x144", 32 as "32kbps", 16000 as "16.0kHz".
        String[] shown = { "20", "176x144", "32kbps", "16.0kHz" };
        // After selection they must be stored as 15, 320, 256 and 48000, as the assertions below
        // check.
        String[] chosen = { "15", "320x240", "256kbps", "48.0kHz" };
        for (int i = 0; i < ids.length; i++) {
            Spinner spinner = settings.findViewById(ids[i]);
            assertEquals(shown[i], spinner.getSelectedItem());
            // When no item matches the label the selection stays put and the preference assertion
            // below fails.
            for (int p = 0; p < spinner.getCount(); p++)
                if (chosen[i].equals(spinner.getItemAtPosition(p)))
                    spinner.setSelection(p);
            // Runs the selection listener, which writes the preference for this spinner.
            idle();
        }
        assertEquals(15, prefs.getInt("frameRateIpcamera", 0));
        assertEquals(320, prefs.getInt("videoResIpCamera", 0));
        assertEquals(256, prefs.getInt("audioBitRateIpCamera", 0));
        assertEquals(48000, prefs.getInt("audioSampleRateIpCamera", 0));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());

        // back opens a new camera screen, which reads the new values
        find(settings, "Back").performClick();
        assertTrue(settings.isFinishing());
        // openCamera checks that Back started MainIpCamera and opens it with the new preferences.
        openCamera(shadowOf(settings).getNextStartedActivity());
        MediaCaptureConfig conf = MainIpCamera.capture.getConfig();
        assertEquals(15, conf.getVideoFramerate());
        assertEquals(MediaCaptureConfig.CaptureVideoResolution.VR_320x240, conf.getVideoResolution());
        assertEquals(256, conf.getAudioBitrate());
        assertEquals(48000, conf.getAudioSamplingRate());
    }

    @Test
    public void storedWidthSelectsOnlyItsOwnResolution() {
        // 720 stands for 720x480, which this device lacks; 1280x720 only has 720 in its name
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 0, 0, 30, 0, 1280, 720, 0, 0, 0, 0));
        // Camera 0 now has only the 720P profile, so the stored width 720 has no exact match.
        prefs.edit().putInt("videoResIpCamera", 720).commit();
        openCamera(new Intent(RuntimeEnvironment.getApplication(), MainIpCamera.class));
        // The fallback is the first supported resolution, here 1280x720, and its width 1280
        // replaces the stored 720.
        assertEquals(MediaCaptureConfig.CaptureVideoResolution.VR_1280x720, MainIpCamera.capture.getConfig().getVideoResolution());
        assertEquals(1280, prefs.getInt("videoResIpCamera", 0));
        assertEquals("Resolution Not Supported, set to VR_1280x720", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportedStoredResolutionIsKeptAndInfoOpensItsPage() {
        // 176x144 is supported without extra profiles, so the stored width is kept and no toast is
        // shown.
        prefs.edit().putInt("videoResIpCamera", 176).commit();
        MainIpCamera activity = openCamera(new Intent(RuntimeEnvironment.getApplication(), MainIpCamera.class));
        assertEquals(MediaCaptureConfig.CaptureVideoResolution.VR_176x144, MainIpCamera.capture.getConfig().getVideoResolution());
        assertEquals(176, prefs.getInt("videoResIpCamera", 0));
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.infoIpCamera).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoIpCamera.class.getName(), next.getComponent().getClassName());
        InfoIpCamera info = Robolectric.buildActivity(InfoIpCamera.class, next).setup().get();
        // The download button on the info page must start a view intent for a web page.
        find(info, "DOWNLOAD SPLITCAM").performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://splitcamera.com/", page.getDataString());
    }
}
