// Stand-in for CameraX's androidx.camera.core.CameraInfo: the app only keeps a reference to it.
package androidx.camera.core;

public class CameraInfo {

    CameraInfo() {
    }
}
