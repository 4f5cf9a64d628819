// Stand-in for CameraX's androidx.camera.core.UseCase: the common base of the use cases that
// ProcessCameraProvider.bindToLifecycle binds to a camera.
package androidx.camera.core;

public abstract class UseCase {

    /** The camera this use case is bound to, or null when unbound. */
    Camera camera;

    /** Called when the camera lets go of this use case (unbind or its owner destroyed). */
    void onUnbind() {
    }
}
