/*
 * Starts BCameraShortCutService with the camera and flash values from its launching intent, then
 * removes itself from the task. onCreate reads the extras and builds the service intent. onStart
 * checks free memory and, above the 512 threshold, starts the service as a foreground service on
 * API 26 and later or as a plain service before that.
 */
package com.welvirio.videorecorder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RecordVideoShortCut extends AppCompatActivity {
    //DICHIARAZIONE INTENT
    Intent intent;
    /**
     * Both default to 0 when the launching intent has no such extra.
     */
    int camera=0;
    int flash=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_short_cut);
        //SETTING INTENT DEFAULT
        intent=new Intent(this,BCameraShortCutService.class);
        Intent myIntent=getIntent();

        //RECUPERO DATI
        camera=myIntent.getIntExtra("camera",0);
        flash=myIntent.getIntExtra("flash",0);
        System.out.println("LOG SHORTCUT CAMERA "+camera+" FLASH "+flash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean availableMemory=Utils.AvailableMemory()>512;
        if (availableMemory) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("camera", camera);
                intent.putExtra("flash", flash);
                startForegroundService(intent);
            } else {
                intent.putExtra("camera", camera);
                intent.putExtra("flash", flash);
                startService(intent);
            }
        }
        else
            Toast.makeText(RecordVideoShortCut.this,"INSUFFICIENT MEMORY!!",Toast.LENGTH_LONG).show();
        // Runs on every start whether or not the service was launched, so the activity never stays
        // open; with low memory only the toast is shown.
        finishAndRemoveTask();
    }
}
