// Stand-in for CameraX's androidx.camera.core.ImageCapture use case. There is no sensor behind it:
// takePicture writes a plain grey placeholder JPEG of the target size to the output file and
// reports onImageSaved on the given executor; onError when the use case is not bound to a camera
// whose owner is STARTED, or when the file cannot be written.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {

    private final Size targetResolution;
    /**
     * Kept but never used, so the saved JPEG carries no rotation, unlike CameraX, which applies
     * the target rotation to the saved picture's orientation.
     */
    private final int targetRotation;

    private ImageCapture(Size targetResolution, int targetRotation) {
        this.targetResolution = targetResolution;
        this.targetRotation = targetRotation;
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor,
                            OnImageSavedCallback callback) {
        Camera camera = this.camera;
        if (camera == null || !camera.isOpen()) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException("Not bound to a started camera", null)));
            return;
        }
        File file = outputFileOptions.file;
        Bitmap picture = Bitmap.createBitmap(targetResolution.getWidth(),
                targetResolution.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        IOException failure = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out))
                failure = new IOException("JPEG encoding failed");
        } catch (IOException e) {
            failure = e;
        } finally {
            picture.recycle();
        }
        if (failure != null) {
            ImageCaptureException error = new ImageCaptureException(
                    "Cannot write " + file + ": " + failure.getMessage(), failure);
            executor.execute(() -> callback.onError(error));
        } else {
            executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
        }
    }

    public static final class Builder {
        /**
         * A builder given no resolution yields 640x480 here, whereas CameraX picks the resolution
         * from what the bound camera offers.
         */
        private Size targetResolution = new Size(640, 480);
        private int targetRotation;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution, targetRotation);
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

    public static final class OutputFileResults {
        OutputFileResults() {
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
