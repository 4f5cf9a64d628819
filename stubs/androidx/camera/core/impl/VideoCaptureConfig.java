// Stand-in for CameraX's androidx.camera.core.impl.VideoCaptureConfig: the settings a
// VideoCapture was built with (VideoCapture.getCurrentConfig()).
package androidx.camera.core.impl;

import android.util.Size;

public class VideoCaptureConfig {

    private final int videoFrameRate;
    private final int targetRotation;
    private final int audioBitRate;
    private final int audioSampleRate;
    private final Size targetResolution;

    /** Made by VideoCapture.Builder (another package). */
    public VideoCaptureConfig(int videoFrameRate, int targetRotation, int audioBitRate,
                              int audioSampleRate, Size targetResolution) {
        this.videoFrameRate = videoFrameRate;
        this.targetRotation = targetRotation;
        this.audioBitRate = audioBitRate;
        this.audioSampleRate = audioSampleRate;
        this.targetResolution = targetResolution;
    }
}
