// Stand-in for the scan library's com.scanlibrary.ScanActivity (an edge-detecting document
// scanner); this one detects no edges. Started for a result with "selectContent" 4 (camera) or 5
// (gallery), it asks the camera app (ACTION_IMAGE_CAPTURE into its file) or the picker
// (ACTION_GET_CONTENT image/*), keeps the image in a file under getCacheDir()/scans/ and returns
// that file's content Uri (FileProvider authority "com.scanlibrary.provider") as the result extra
// "scannedResult". Cancelled or failed: RESULT_CANCELED without data.
package com.scanlibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScanActivity extends Activity {

    private static final String TAG = "ScanActivity";
    private static final String AUTHORITY = "com.scanlibrary.provider";
    private static final int FROM_CAMERA = 4;
    private static final int FROM_GALLERY = 5;

    /** Where the image is kept; it survives a re-creation while the other app is open. */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("imageFile");
            imageFile = path == null ? null : new File(path);
            return;
        }
        int selectContent = getIntent().getIntExtra("selectContent", 0);
        File dir = new File(getCacheDir(), "scans");
        try {
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("cannot create " + dir);
            imageFile = File.createTempFile("scan", ".jpg", dir);
        } catch (IOException e) {
            cancel("no file for the image: " + e.getMessage());
            return;
        }
        Intent request;
        if (selectContent == FROM_CAMERA) {
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AUTHORITY, imageFile));
            request.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (selectContent == FROM_GALLERY) {
            request = new Intent(Intent.ACTION_GET_CONTENT);
            request.setType("image/*");
            request.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            cancel("unknown selectContent " + selectContent);
            return;
        }
        try {
            startActivityForResult(request, selectContent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app to get the image from", Toast.LENGTH_SHORT).show();
            cancel("no app for " + request.getAction());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null)
            outState.putString("imageFile", imageFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || imageFile == null) {
            cancel("no image taken or picked");
            return;
        }
        try {
            if (requestCode == FROM_GALLERY) {
                if (data == null || data.getData() == null)
                    throw new IOException("the picker returned no image");
                copy(data.getData(), imageFile);
            }
            if (imageFile.length() == 0)
                throw new IOException("the image is empty");
        } catch (IOException e) {
            cancel(e.getMessage());
            return;
        }
        // The image goes back as soon as it is taken or picked, with none of the library's crop or
        // filter screens in between. The Uri is this stub's FileProvider Uri for the cache file,
        // not one for an image put into the media store as the library does.
        Intent result = new Intent();
        result.putExtra("scannedResult", FileProvider.getUriForFile(this, AUTHORITY, imageFile));
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        finish();
    }

    private void copy(Uri source, File target) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null)
                throw new IOException("cannot open " + source);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }

    private void cancel(String why) {
        Log.i(TAG, "cancelled: " + why);
        if (imageFile != null)
            imageFile.delete();
        setResult(RESULT_CANCELED);
        finish();
    }
}
