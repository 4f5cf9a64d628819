// Stand-in for the code scanner library's com.budiyev.android.codescanner.CodeScannerView: a
// FrameLayout holding the SurfaceView that shows the camera preview of a CodeScanner.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    private final SurfaceView previewSurface;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewSurface = new SurfaceView(context);
        addView(previewSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceView getPreviewSurface() {
        return previewSurface;
    }
}
