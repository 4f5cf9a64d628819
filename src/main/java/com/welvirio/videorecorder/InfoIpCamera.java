/*
 * Shows a fixed information layout; downloadSplitCam, taking a View so it can serve as a click
 * handler, opens a fixed web address through ACTION_VIEW in whichever app handles it.
 */
package com.welvirio.videorecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class InfoIpCamera extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ip_camera);
    }

    public void downloadSplitCam(View view){
        Uri uri = Uri.parse("https://splitcamera.com/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
