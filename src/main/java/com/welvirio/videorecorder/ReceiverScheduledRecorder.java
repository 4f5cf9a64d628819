/*
 * Turns a fired schedule broadcast into a launch of RecordVideoShortCut, passing on its camera and
 * flash extras (0 when absent). It removes the fired entry from the saved schedule list by its
 * "data" string before starting the activity.
 */
package com.welvirio.videorecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverScheduledRecorder extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent myIntent=new Intent(context,RecordVideoShortCut.class);
        // Needed because the activity is started from a receiver's context rather than from an
        // activity.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int camera=intent.getIntExtra("camera",0);
        int flash=intent.getIntExtra("flash",0);
        String data=intent.getStringExtra("data");
        System.out.println("LOG RECEIVER CAMERA "+camera+" FLASH "+flash);
        myIntent.putExtra("camera",camera);
        myIntent.putExtra("flash",flash);
        ScheduledVideoRecorder.deleteAlarmByReceiver(context,data);
        context.startActivity(myIntent);
    }
}
