// Stand-in for the Ananas image editor's
// iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder: builds the Intent that
// opens the stand-in EditImageActivity on the source image, saving to the output path.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;

public class ImageEditorIntentBuilder {

    private final Context context;
    private final String sourcePath;
    private final String outputPath;
    private boolean forcePortrait;
    private boolean supportActionBarVisible = true;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    /** The stand-in editor offers none of the editing features; asking for one changes nothing. */
    private ImageEditorIntentBuilder with(String feature) {
        return this;
    }

    public ImageEditorIntentBuilder withAddText() {
        return with("text");
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        return with("paint");
    }

    public ImageEditorIntentBuilder withFilterFeature() {
        return with("filter");
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        return with("rotate");
    }

    public ImageEditorIntentBuilder withCropFeature() {
        return with("crop");
    }

    public ImageEditorIntentBuilder withBrightnessFeature() {
        return with("brightness");
    }

    public ImageEditorIntentBuilder withSaturationFeature() {
        return with("saturation");
    }

    public ImageEditorIntentBuilder withBeautyFeature() {
        return with("beauty");
    }

    public ImageEditorIntentBuilder withStickerFeature() {
        return with("sticker");
    }

    public ImageEditorIntentBuilder forcePortrait(boolean forcePortrait) {
        this.forcePortrait = forcePortrait;
        return this;
    }

    public ImageEditorIntentBuilder setSupportActionBarVisibility(boolean visible) {
        this.supportActionBarVisible = visible;
        return this;
    }

    /** Fails when the source or the output path is missing. */
    public Intent build() throws Exception {
        if (sourcePath == null || sourcePath.isEmpty())
            throw new Exception("Source image path is empty");
        if (outputPath == null || outputPath.isEmpty())
            throw new Exception("Output image path is empty");
        // No feature extra is put in the Intent, so the editor gets no list of tools; the
        // library's builder passes each chosen feature on as an extra.
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(EditImageActivity.EXTRA_SOURCE_PATH, sourcePath);
        intent.putExtra(EditImageActivity.EXTRA_OUTPUT_PATH, outputPath);
        intent.putExtra(EditImageActivity.EXTRA_FORCE_PORTRAIT, forcePortrait);
        intent.putExtra(EditImageActivity.EXTRA_ACTION_BAR_VISIBLE, supportActionBarVisible);
        return intent;
    }
}
