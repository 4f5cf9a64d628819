// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider: the process-wide camera
// provider. getInstance gives an already completed Future; bindToLifecycle gives a Camera for the
// selector holding the use cases; the bindings end on unbindAll or when the owner is DESTROYED.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class ProcessCameraProvider {

    private static ProcessCameraProvider instance;

    private final Context context;
    private final List<Camera> cameras = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context;
    }

    /**
     * Gives a plain Future that is already done, unlike CameraX, which returns a ListenableFuture
     * that may complete later.
     */
    public static synchronized Future<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null)
            instance = new ProcessCameraProvider(context.getApplicationContext());
        return CompletableFuture.completedFuture(instance);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED)
            throw new IllegalArgumentException("Cannot bind to a destroyed lifecycle");
        // Use cases bound elsewhere are moved to this camera, whereas CameraX throws
        // IllegalStateException for a use case bound to another owner.
        Camera camera = new Camera(context, cameraSelector, lifecycleOwner, useCases);
        cameras.add(camera);
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    cameras.remove(camera);
                    camera.close();
                }
            }
        });
        return camera;
    }

    public void unbindAll() {
        for (Camera camera : new ArrayList<>(cameras))
            camera.close();
        cameras.clear();
    }
}
