/*
 * Robolectric tests drive the QR scanner screen by feeding its camera a synthetic preview frame
 * that holds an encoded QR code, then check the toast, the visibility of the open button and the
 * intents that get started. The camera helper reaches the scanner's camera by reflection. The show
 * helper builds an NV21 frame of the camera's preview size, delivers it and drains the main
 * looper, so the decode result reaches the UI before any assertion. The first test opens the
 * scanner from the main screen's navigation menu. The second covers pause and resume, and a tap on
 * text that no app can open.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    /** The camera the screen's scanner previews with. */
    private static Camera camera(MainQrScanner q) {
        // Both field names are read reflectively, so renaming either field breaks every test here.
        // The second test looks the camera up again after resume instead of reusing the first one.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(q, "mCodeScanner"), "camera");
    }

    /** Shows the camera a QR code: one NV21 preview frame of the camera's preview size. */
    private static void show(Camera camera, String text) throws Exception {
        // The frame is sized from the camera's own reported preview size, so the byte layout
        // matches those dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The code is a square with side h, the preview height, so it fits at the left of a
        // preview at least as wide as it is tall. For example, a 640x480 preview gets a 480x480
        // code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
        // NV21 is a full-resolution luminance plane followed by interleaved chroma at a quarter of
        // that resolution, so w by h needs w*h*3/2 bytes. For 640x480 that is 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, which leaves the image grey-scale. Only the luminance bytes are
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (x < h && code.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(nv21);
        // Idling runs whatever the decode posted to the main thread, so the toast and button state
        // are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeIsToastedOpenedAsLinkAndScannedAgainOnTap() throws Exception {
        // The terms preference is set to 1 before the main screen is built, as in the other tests
        // that build it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myfile", 0).edit().putInt("terms", 1).commit();
        Activity main = Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.qrScanner, 0);
        // The intent the menu started is replayed into buildActivity, so the scanner receives
        // exactly what the main screen sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainQrScanner.class.getName(), started.getComponent().getClassName());
        MainQrScanner q = Robolectric.buildActivity(MainQrScanner.class, started).setup().get();
        View open = q.findViewById(R.id.clickScanner);
        // The open button stays hidden until a code has been read.
        assertEquals(View.INVISIBLE, open.getVisibility());

        Camera camera = camera(q);
        show(camera, "https://example.com/first");
        assertEquals("https://example.com/first", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open.getVisibility());

        // Tapping open starts an ACTION_VIEW for the decoded text and hides the button again.
        open.performClick();
        Intent link = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/first"), link.getData());
        assertEquals(View.INVISIBLE, open.getVisibility());

        // A second code shown before the scanner view is tapped raises no new toast, so the count
        // stays at the 1 from the first scan. Tapping scanner_view lets the same code be read
        // again.
        show(camera, "https://example.com/second");
        assertEquals(1, ShadowToast.shownToastCount());
        q.findViewById(R.id.scanner_view).performClick();
        show(camera, "https://example.com/second");
        assertEquals("https://example.com/second", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open.getVisibility());
    }

    @Test
    public void pauseFreesTheCameraAndResumeScansAgain() throws Exception {
        ActivityController<MainQrScanner> c = Robolectric.buildActivity(MainQrScanner.class).setup();
        Camera first = camera(c.get());
        c.pause();
        // Pausing releases the camera the scanner held.
        assertTrue(shadowOf(first).isReleased());
        c.resume();
        // After resume, the camera field is read again, and that camera must be previewing.
        Camera second = camera(c.get());
        assertTrue(shadowOf(second).isPreviewing());
        show(second, "text after resume");
        assertEquals("text after resume", ShadowToast.getTextOfLatestToast());

        // plain text opens in no app: the tap only says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View open = c.get().findViewById(R.id.clickScanner);
        open.performClick();
        assertEquals("No app can open this code!", ShadowToast.getTextOfLatestToast());
        // The button is hidden again even though nothing could be opened.
        assertEquals(View.INVISIBLE, open.getVisibility());
    }
}
