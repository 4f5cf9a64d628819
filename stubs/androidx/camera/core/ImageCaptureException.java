// Stand-in for CameraX's androidx.camera.core.ImageCaptureException: why a picture was not saved.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
