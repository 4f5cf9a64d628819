// Stand-in for the folder picker library's lib.folderpicker.FolderPicker activity: lists the
// sub-folders of the folder given as extra "location", lets the user go into one (tap) or up
// (Up), and returns the shown folder's path as result extra "data" with RESULT_OK (Select); back
// cancels (RESULT_CANCELED, no data).
package lib.folderpicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderPicker extends Activity {

    private final List<String> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private Button upButton;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only "location" is read: the library's extras "title" and "pickFiles" (pick a file
        // rather than a folder) are ignored here, and files never appear in the list.
        String location = savedInstanceState != null ? savedInstanceState.getString("location")
                : getIntent().getStringExtra("location");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        pathView.setPadding(24, 24, 24, 24);
        root.addView(pathView);

        LinearLayout buttons = new LinearLayout(this);
        upButton = new Button(this);
        upButton.setText("Up");
        upButton.setOnClickListener(v -> show(current.getParentFile()));
        buttons.addView(upButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button selectButton = new Button(this);
        selectButton.setText("Select");
        selectButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("data", current.getAbsolutePath()));
            finish();
        });
        buttons.addView(selectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                show(new File(current, folders.get(position))));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        show(location != null ? new File(location) : Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("location", current.getAbsolutePath());
    }

    private void show(File folder) {
        if (folder == null)
            return;
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        upButton.setEnabled(folder.getParentFile() != null);
        folders.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    folders.add(file.getName());
            }
        }
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }
}
