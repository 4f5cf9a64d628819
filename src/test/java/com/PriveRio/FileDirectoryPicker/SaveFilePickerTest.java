/*
 * Runs the save-file picker activity under Robolectric against a small folder tree in the emulated
 * external storage, and checks what the picker lists, how browsing and the up button change the
 * shown path, and what result it hands back. The setup makes Movies/Clips, Music and a plain file
 * notes.txt, and the tests expect only the two folders to be listed. Helpers build the activity
 * from an intent, tap a list row by its text, and read the current-path label.
 */
package com.PriveRio.FileDirectoryPicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveFilePickerTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        new File(root, "Movies/Clips").mkdirs();
        new File(root, "Music").mkdirs();
        // A plain file beside the two folders; the root listing is expected to hold two rows, so
        // files are left out of the folder list.
        new File(root, "notes.txt").createNewFile();
    }

    private static SaveFilePicker picker(Intent intent) {
        return Robolectric.buildActivity(SaveFilePicker.class, intent).setup().get();
    }

    private static void tapFolder(Activity a, String name) {
        // Runs pending main-thread work first, so the list shows the current folder before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.folderList);
        // Clicks every row whose item equals the name, passing the row's child view, its position
        // and the position as id.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(list.getChildAt(i), i, i);
    }

    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.currentPath)).getText().toString();
    }

    @Test
    public void browseTypeNameAndConfirm() {
        // Without a start-path extra the picker opens at the storage root.
        SaveFilePicker p = picker(new Intent(RuntimeEnvironment.getApplication(), SaveFilePicker.class));
        assertEquals(root.getAbsolutePath(), shown(p));
        ListView list = p.findViewById(R.id.folderList);
        assertEquals(2, list.getCount());
        assertEquals("Movies", list.getItemAtPosition(0));
        assertEquals("Music", list.getItemAtPosition(1));

        tapFolder(p, "Movies");
        assertEquals(new File(root, "Movies").getAbsolutePath(), shown(p));
        assertEquals("Clips", list.getItemAtPosition(0));
        // The up button goes back to the parent folder, here from Movies to the root.
        p.findViewById(R.id.up).performClick();
        assertEquals(root.getAbsolutePath(), shown(p));
        // Re-enters Movies so that it is the folder the save result reports.
        tapFolder(p, "Movies");

        ((EditText) p.findViewById(R.id.fileName)).setText("holiday.mp4");
        p.findViewById(R.id.save).performClick();
        // A save with a file name finishes the picker with RESULT_OK, the name in FileName and the
        // shown folder in SavePath.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("holiday.mp4", result.getStringExtra("FileName"));
        assertEquals(new File(root, "Movies").getAbsolutePath(), result.getStringExtra("SavePath"));
    }

    @Test
    public void emptyNameRefusedAndStartsAtGivenFolder() {
        File movies = new File(root, "Movies");
        // BUNDLE_SAVE_PATH chooses the folder the picker opens at.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SaveFilePicker.class)
                .putExtra(SaveFilePicker.BUNDLE_SAVE_PATH, movies.getAbsolutePath());
        SaveFilePicker p = picker(start);
        assertEquals(movies.getAbsolutePath(), shown(p));
        // The name field is left empty, so save only shows a toast; the activity stays open and
        // sets no result.
        p.findViewById(R.id.save).performClick();
        assertEquals("Enter a file name!", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertNull(shadowOf(p).getResultIntent());
    }
}
