// Stand-in for CameraX's androidx.camera.core.CameraSelector: picks the back or the front camera.
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA =
            new CameraSelector(CameraCharacteristics.LENS_FACING_BACK);
    public static final CameraSelector DEFAULT_FRONT_CAMERA =
            new CameraSelector(CameraCharacteristics.LENS_FACING_FRONT);

    /** A CameraCharacteristics.LENS_FACING_* value. */
    final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
