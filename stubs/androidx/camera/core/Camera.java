// Stand-in for CameraX's androidx.camera.core.Camera: the device camera chosen by a selector, with
// the use cases bound to it for a LifecycleOwner. It counts as open while that owner is STARTED.
package androidx.camera.core;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Camera {

    private final LifecycleOwner owner;
    private final CameraControl cameraControl;
    private final CameraInfo cameraInfo = new CameraInfo();
    private final List<UseCase> useCases = new ArrayList<>();
    private boolean closed;

    /** Made by ProcessCameraProvider (another package), which binds the use cases here. */
    public Camera(Context context, CameraSelector selector, LifecycleOwner owner, UseCase... useCases) {
        this.owner = owner;
        this.cameraControl = new CameraControl(context, selector.lensFacing);
        for (UseCase useCase : useCases) {
            if (useCase.camera != null)
                useCase.camera.release(useCase);
            useCase.camera = this;
        }
        this.useCases.addAll(Arrays.asList(useCases));
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    boolean isOpen() {
        return !closed && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Called by ProcessCameraProvider on unbind or when the owner is destroyed: lets go of every
     * use case (a running recording is finished) and switches the torch off.
     */
    public void close() {
        closed = true;
        for (UseCase useCase : new ArrayList<>(useCases))
            release(useCase);
        if (cameraControl.isTorchOn())
            cameraControl.enableTorch(false);
    }

    private void release(UseCase useCase) {
        useCases.remove(useCase);
        if (useCase.camera == this) {
            useCase.camera = null;
            useCase.onUnbind();
        }
    }
}
