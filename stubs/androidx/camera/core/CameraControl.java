// Stand-in for CameraX's androidx.camera.core.CameraControl: keeps the torch state and switches
// the torch of the device camera with the selected lens facing, when the device lists one.
package androidx.camera.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

public class CameraControl {

    private final Context context;
    private final int lensFacing;
    private boolean torch;

    CameraControl(Context context, int lensFacing) {
        this.context = context;
        this.lensFacing = lensFacing;
    }

    /**
     * Returns nothing here, unlike CameraX, whose enableTorch returns a ListenableFuture that
     * reports success; failures here are only logged.
     */
    public void enableTorch(boolean torch) {
        this.torch = torch;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null)
            return;
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    manager.setTorchMode(id, torch);
                    return;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.w("CameraControl", "torch not switched: " + e);
        }
    }

    boolean isTorchOn() {
        return torch;
    }
}
