// Stand-in for CameraX's androidx.camera.core.Preview: only named as a field type by the app.
package androidx.camera.core;

public class Preview extends UseCase {

    private Preview() {
    }
}
