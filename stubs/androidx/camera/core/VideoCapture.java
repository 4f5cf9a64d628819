// Stand-in for CameraX's old androidx.camera.core.VideoCapture use case (not served at this API).
// There is no encoder behind it: startRecording creates the output file (an MP4 'ftyp' header),
// stopRecording, an unbind or the owner reaching DESTROYED closes it and reports onVideoSaved on
// the given executor; a file that cannot be created, or no started camera, reports onError.
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.impl.VideoCaptureConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class VideoCapture extends UseCase {

    /**
     * Private here, unlike CameraX's VideoCapture, where these error codes are public constants
     * that callers compare with the onError code.
     */
    private static final int ERROR_RECORDING_IN_PROGRESS = 3;
    private static final int ERROR_FILE_IO = 4;
    private static final int ERROR_INVALID_CAMERA = 5;

    /** ISO base media 'ftyp' box: size 24, brand isom, version 0x200, compatible isom, mp41. */
    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final VideoCaptureConfig config;

    private FileOutputStream output;
    private Executor executor;
    private OnVideoSavedCallback callback;

    private VideoCapture(VideoCaptureConfig config) {
        this.config = config;
    }

    public VideoCaptureConfig getCurrentConfig() {
        return config;
    }

    public synchronized void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                                            OnVideoSavedCallback callback) {
        if (output != null) {
            executor.execute(() -> callback.onError(ERROR_RECORDING_IN_PROGRESS,
                    "It is still in video recording!", null));
            return;
        }
        if (camera == null || !camera.isOpen()) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA,
                    "Not bound to a started camera", null));
            return;
        }
        File file = outputFileOptions.file;
        try {
            output = new FileOutputStream(file);
            output.write(FTYP);
        } catch (IOException e) {
            closeQuietly();
            executor.execute(() -> callback.onError(ERROR_FILE_IO,
                    "Cannot create " + file + ": " + e.getMessage(), e));
            return;
        }
        this.executor = executor;
        this.callback = callback;
    }

    public synchronized void stopRecording() {
        if (output == null)
            return;
        Executor executor = this.executor;
        OnVideoSavedCallback callback = this.callback;
        this.executor = null;
        this.callback = null;
        try {
            output.close();
        } catch (IOException e) {
            output = null;
            executor.execute(() -> callback.onError(ERROR_FILE_IO, "Cannot close the file: " + e.getMessage(), e));
            return;
        }
        output = null;
        executor.execute(() -> callback.onVideoSaved(new OutputFileResults()));
    }

    @Override
    void onUnbind() {
        stopRecording();
    }

    private void closeQuietly() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }

    public static final class Builder {
        private int videoFrameRate = 30;
        private int targetRotation;
        private int audioBitRate = 64000;
        private int audioSampleRate = 8000;
        private Size targetResolution = new Size(1920, 1080);

        public Builder setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Builder setAudioBitRate(int bitRate) {
            this.audioBitRate = bitRate;
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            this.audioSampleRate = sampleRate;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public VideoCapture build() {
            // The settings only end up in the config that getCurrentConfig returns and drive
            // nothing here, unlike CameraX, which sets up its encoders from them.
            return new VideoCapture(new VideoCaptureConfig(videoFrameRate, targetRotation,
                    audioBitRate, audioSampleRate, targetResolution));
        }
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /**
     * Holds nothing here, whereas CameraX's OutputFileResults gives the saved file's Uri through
     * getSavedUri.
     */
    public static final class OutputFileResults {
        OutputFileResults() {
        }
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
