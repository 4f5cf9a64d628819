/*
 * Screen for picking where to save a file. It builds on BasePicker and loads the save layout with
 * its own toolbar as the action bar. It sets the save-file mode and then calls init().
 */
package com.PriveRio.FileDirectoryPicker;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

public class SaveFilePicker extends BasePicker {

    public static final String BUNDLE_SAVE_FILE = "FileName";
    public static final String BUNDLE_SAVE_PATH = "SavePath";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_file_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pickerMode = PickerMode.SaveFileDialog;
        init();
    }
}
