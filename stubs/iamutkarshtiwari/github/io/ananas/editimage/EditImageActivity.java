// Stand-in for the Ananas image editor's
// iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity: shows the source image and writes
// it to the output path (Save, RESULT_OK); Cancel or back leave the output untouched. No editing
// feature is offered.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class EditImageActivity extends Activity {

    static final String EXTRA_SOURCE_PATH = "source_path";
    static final String EXTRA_OUTPUT_PATH = "output_path";
    static final String EXTRA_FORCE_PORTRAIT = "force_portrait";
    static final String EXTRA_ACTION_BAR_VISIBLE = "action_bar_visible";

    private ImageView imageView;
    private Bitmap image;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sourcePath = intent.getStringExtra(EXTRA_SOURCE_PATH);
        outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        if (intent.getBooleanExtra(EXTRA_FORCE_PORTRAIT, false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // This title line only stands in for the support action bar that the library's editor
        // shows or hides on this extra.
        if (intent.getBooleanExtra(EXTRA_ACTION_BAR_VISIBLE, true)) {
            TextView title = new TextView(this);
            title.setText("Edit image");
            title.setTextSize(20);
            title.setPadding(24, 24, 24, 24);
            root.addView(title);
        }
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, "Cancel").setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        addButton(buttons, "Save").setOnClickListener(v -> save());
        root.addView(buttons);
        setContentView(root);

        // The page is shown as it was when the editor opened, also after a re-creation.
        image = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
        if (image == null)
            Toast.makeText(this, "Cannot open " + sourcePath, Toast.LENGTH_SHORT).show();
        imageView.setImageBitmap(image);
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(this);
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void save() {
        if (image == null || outputPath == null) {
            Toast.makeText(this, "Nothing to save", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap.CompressFormat format = outputPath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            if (!image.compress(format, 90, out))
                throw new IOException("encoding failed");
        } catch (IOException e) {
            Toast.makeText(this, "Cannot save: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, outputPath));
        finish();
    }
}
