// Stand-in for the code scanner library's com.budiyev.android.codescanner.CodeScanner, written on
// android.hardware.Camera and zxing: startPreview opens the back camera and previews into the
// CodeScannerView; every preview frame (NV21, the camera's preview size) is decoded with zxing's
// MultiFormatReader on the thread that delivers it; on a hit the preview stops and the
// DecodeCallback gets the Result. startPreview scans again; releaseResources frees the camera.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CodeScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "CodeScanner";

    private final Context context;
    private final SurfaceHolder holder;
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;

    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    private boolean previewing;
    private boolean surfaceReady;
    private boolean displaySet;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        this.context = context;
        this.holder = scannerView.getPreviewSurface().getHolder();
        holder.addCallback(this);
        reader.setHints(null);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        if (camera == null && !openCamera())
            return;
        if (previewing)
            return;
        camera.setPreviewCallback(this);
        camera.startPreview();
        previewing = true;
    }

    public void releaseResources() {
        if (camera == null)
            return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
        displaySet = false;
    }

    /**
     * A camera that cannot be opened is only logged, and startPreview then returns quietly; the
     * library's CodeScanner hands such failures to an ErrorCallback, which this stub has no setter
     * for.
     */
    private boolean openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera not available: " + e);
            return false;
        }
        if (camera == null) {
            Log.w(TAG, "no back camera");
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setDisplayOrientation(displayOrientation());
        if (surfaceReady)
            setDisplay();
        return true;
    }

    /** Degrees to turn the back camera's picture so it stands upright on the screen. */
    private int displayOrientation() {
        int sensor = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensor = info.orientation;
                break;
            }
        }
        int screen = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: screen = 90; break;
                case Surface.ROTATION_180: screen = 180; break;
                case Surface.ROTATION_270: screen = 270; break;
            }
        }
        return (sensor - screen + 360) % 360;
    }

    /** The preview surface may be given once, also after the preview has started. */
    private void setDisplay() {
        if (displaySet)
            return;
        try {
            camera.setPreviewDisplay(holder);
            displaySet = true;
        } catch (IOException e) {
            Log.w(TAG, "preview surface not set: " + e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || data.length < frameWidth * frameHeight || camera != this.camera)
            return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                0, 0, frameWidth, frameHeight, false);
        Result result;
        try {
            // Decoding runs right here on the thread that delivers the frame; the library's
            // CodeScanner decodes on a decoder thread of its own.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        previewing = false;
        if (decodeCallback != null)
            decodeCallback.onDecoded(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null)
            setDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
