// Stand-in for CameraX's androidx.camera.view.PreviewView: a placeholder in the layouts; nothing
// in the app attaches a preview to it, so it stays an empty FrameLayout.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
