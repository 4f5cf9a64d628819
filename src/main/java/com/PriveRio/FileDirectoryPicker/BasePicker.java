package com.PriveRio.FileDirectoryPicker;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared picker screen. A subclass inflates save_file_picker, sets pickerMode and calls init(),
 * which shows the folders of the current directory, lets the user move into and up, and confirms
 * a file name typed into the name field.
 */
public class BasePicker extends AppCompatActivity {

    /**
     * What the confirm control returns. SaveFileDialog returns a file name and its folder.
     */
    public enum PickerMode {
        SaveFileDialog
    }

    protected PickerMode pickerMode;

    File currentDir;
    ArrayList<String> folders = new ArrayList<>();
    ArrayAdapter<String> arrayAdapter;

    TextView currentPath;
    EditText fileName;

    /**
     * Starts at the folder passed as SaveFilePicker.BUNDLE_SAVE_PATH, or at the external storage
     * when the caller passes none.
     */
    protected void init() {
        String start = getIntent().getStringExtra(SaveFilePicker.BUNDLE_SAVE_PATH);
        if (start == null)
            start = Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = new File(start);

        currentPath = findViewById(R.id.currentPath);
        fileName = findViewById(R.id.fileName);

        ListView folderList = findViewById(R.id.folderList);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
        folderList.setAdapter(arrayAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes into the tapped sub-folder.
                currentDir = new File(currentDir, folders.get(position));
                loadFolders();
            }
        });

        Button up = findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root has no parent, so there the button does nothing.
                File parent = currentDir.getParentFile();
                if (parent != null) {
                    currentDir = parent;
                    loadFolders();
                }
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        loadFolders();
    }

    /**
     * Lists the sub-folders of currentDir sorted by name. A folder that cannot be read lists as empty.
     */
    void loadFolders() {
        currentPath.setText(currentDir.getAbsolutePath());
        folders.clear();
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    folders.add(file.getName());
            }
        }
        Collections.sort(folders);
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * An empty name is refused with a toast. In SaveFileDialog mode the name and the current
     * folder go back to the caller with RESULT_OK.
     */
    void save() {
        String name = fileName.getText().toString();
        if (name.equals("")) {
            Toast.makeText(this, "Enter a file name!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pickerMode == PickerMode.SaveFileDialog) {
            Intent data = new Intent();
            data.putExtra(SaveFilePicker.BUNDLE_SAVE_FILE, name);
            data.putExtra(SaveFilePicker.BUNDLE_SAVE_PATH, currentDir.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
