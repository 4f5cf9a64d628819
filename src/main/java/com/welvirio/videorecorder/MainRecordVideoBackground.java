/*
 * Main screen that starts and stops background video recording through the BackgroundCamera
 * service, lets the user pick the front or back camera and toggle the torch, and sends drawer
 * items to the app's other screens. The static recording flag is the shared state. start flips it,
 * flash drives the torch through BackgroundCamera.cameraControl only while it is true, and the
 * delayed stop checks it before stopping the service. Recording can also be toggled with the
 * volume-up key when the "volumeUp" preference is 1, or by a new intent whose "stop" extra is 1.
 * Ads, permission requests and the messaging token are set up once in onCreate.
 */
package com.welvirio.videorecorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainRecordVideoBackground extends AppCompatActivity implements DrawerAction{

    /**
     * intent targets BackgroundCamera and is reused for every start and for stopService; its
     * "camera" extra is overwritten at each start.
     */
    public Intent intent,settingsIntent,infoActivity,termsCondition;
    private boolean hasCameraFlash;
    /**
     * recording is true from a start until the matching stop. flagFlash records whether the torch
     * is wanted and keeps its value between recordings.
     */
    public static boolean recording=false, flagFlash=false;
    public boolean flagCamera=false;
    public static ImageButton startButton;
    public ImageButton flashButton;
    /**
     * 0 selects the back camera and 1 the front one, as the toasts in camera() report; the value
     * reaches the service only at the next start.
     */
    public int cameraId=0;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView nameActivity;
    public AdView adView1;

    private InterstitialAd mInterstitialAd;

    /**
     * Requested at launch and checked in start; all four must be granted before a recording can
     * begin.
     */
    String [] permission={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.ACCESS_NOTIFICATION_POLICY};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_record_video_background);

        intent=new Intent(this,BackgroundCamera.class);

        settingsIntent=new Intent(this,Settings.class);
        infoActivity=new Intent(this,MainInfo.class);
        termsCondition=new Intent(this,Conditions.class);

        startButton=findViewById(R.id.start);
        flashButton=findViewById(R.id.flash);

        // Read once here; when false, flash() only shows a toast and never touches the torch.
        hasCameraFlash=getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        //ADMOB
        adView1=findViewById(R.id.adview1);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest=new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        // Request code 0 is also used when start asks again.
        requestPermissions(permission,0);

        Utils.app_launched(this);

        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.nav_view);
        nameActivity=findViewById(R.id.nameActivity);
        // Sets the title, highlights this screen's item and installs the listener; onResume
        // repeats it so the checked item is restored after the user returns from another screen.
        navigationEventDrawer();

        // Firebase registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // Only the outcome is logged; the token value itself is neither printed
                        // nor stored here.
                        if (!task.isSuccessful()) {
                            System.out.println("Fetching FCM registration token failed"+ task.getException());
                            return;
                        }

                        System.out.println("TOKEN RECEIVED");
                    }
                });

    }

    @Override
    public void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }
    @Override
    public void closeDrawer(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    @Override
    public void navigationEventDrawer() {
        nameActivity.setText("Record Video Background");
        navigationView.setCheckedItem(R.id.recordVideoBackground);
        // Each item closes the drawer first. Items for other screens launch them from the
        // application context, while the item for this screen only closes the drawer. Unknown ids
        // also return true, so every selection counts as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
                    case R.id.docScanner:
                    {
                        closeDrawer(null);
                        Intent intent=new Intent();
                        intent.setClass(getApplicationContext(),MainDocScanner.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.ipCamera:
                    {
                        closeDrawer(null);
                        Intent intent=new Intent();
                        intent.setClass(getApplicationContext(),MainIpCamera.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.qrScanner:
                    {
                        closeDrawer(null);
                        Intent intent=new Intent();
                        intent.setClass(getApplicationContext(),MainQrScanner.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.recordVideoBackground:
                    {
                        closeDrawer(null);
                        return true;
                    }
                    case R.id.infoMenu:
                    {
                        closeDrawer(null);
                        startInfo(null);
                        return true;
                    }
                }
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs=getSharedPreferences("myfile",MODE_PRIVATE);
        int firstStart = prefs.getInt("terms", 0);
        // With the default 0, the conditions screen opens on every resume until "terms" in
        // "myfile" holds another value.
        if (firstStart==0) {
            setTermsCondition();
        }
        navigationEventDrawer();

    }

    public void setTermsCondition() {
        startActivity(termsCondition);
    }

    public void settings(View v){
        startActivity(settingsIntent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    public void flash(View v)
    {
        ImageButton button=(ImageButton)v;
        // While recording is false, only the flag and the button image change; the torch is
        // switched through cameraControl only while recording is true.
        if (hasCameraFlash) {
            if (!flagFlash)
            {
                if (recording)
                    BackgroundCamera.cameraControl.enableTorch(true);
                button.setBackground(getDrawable(R.drawable.flash_pressed));
                flagFlash=true;
            }
            else {
                if (recording)
                    BackgroundCamera.cameraControl.enableTorch(false);
                button.setBackground(getDrawable(R.drawable.flash_selector));
                flagFlash=false;
            }
        } else {
            Toast.makeText(MainRecordVideoBackground.this, "NO FLASH!",
                    Toast.LENGTH_LONG).show();
        }
    }
    public void camera(View v)
    {
        // The toast is only a warning: the camera still toggles, and the new id is used at the
        // next start.
        if (recording)
            Toast.makeText(this, "Recording is running! for the change stop recording",Toast.LENGTH_LONG).show();
        if (!flagCamera) {
            cameraId=1;
            Toast.makeText(this, "FRONT CAMERA SELECTED",Toast.LENGTH_LONG).show();
            flagCamera=true;
        }
        else {
            cameraId=0;
            Toast.makeText(this, "BACK CAMERA SELECTED",Toast.LENGTH_LONG).show();
            flagCamera=false;
        }
    }
    public void startInfo(View view)
    {
        startActivity(infoActivity);
    }

    public void start(View v) {
        ImageButton button=(ImageButton)v;
        // Checks run in order: memory, then permissions, then the recording toggle. A failing
        // check shows a toast and goes no further.
        boolean permissionGrant=checkPermission(permission);
        long memoria=Utils.AvailableMemory();
        System.out.println("MEMORIA "+memoria);
        // Utils.AvailableMemory must report more than 512, so exactly 512 is refused.
        boolean availableMemory=memoria>512;
        if (availableMemory) {
            if (permissionGrant) {
                if (!recording) {
                    // From API 26, a service started this way must be a foreground service, hence
                    // startForegroundService; older versions use startService with the same extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("camera", cameraId);
                        startForegroundService(intent);
                    } else {
                        intent.putExtra("camera", cameraId);
                        startService(intent);
                    }
                    button.setBackground(getDrawable(R.drawable.stop_selector));
                    Toast.makeText(this, "Service Running!", Toast.LENGTH_LONG).show();
                    // Set after the service is started, so the next call to start takes the stop
                    // branch.
                    recording=true;
                } else {
                    // Posted to the button, so the icon change runs through the view's UI-thread
                    // queue.
                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            button.setBackground(getDrawable(R.drawable.start_selector));
                        }
                    });
                    // Recording is stopped directly through the service's static videoCapture
                    // before the service itself is stopped.
                    BackgroundCamera.videoCapture.stopRecording();
                    recording=false;
                    // recording is already false, so calling flash here only resets flagFlash and
                    // the button image without calling enableTorch; the flash choice is cleared
                    // after every stop.
                    if (flagFlash)
                        flash(flashButton);
                    // Gives stopRecording() 2000 ms before the service is stopped, without
                    // blocking the UI thread; a start pressed meanwhile keeps the service.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!recording) {
                                stopService(intent);
                                Toast.makeText(MainRecordVideoBackground.this, "Service Stopped!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 2000);
                }
            } else {
                Toast.makeText(MainRecordVideoBackground.this,"REQUIRED PERMISSION!",Toast.LENGTH_LONG).show();
                // Asks again with the same array; the user must press start again after granting.
                requestPermissions(permission,0);
            }
        }
        else
            Toast.makeText(MainRecordVideoBackground.this,"INSUFFICIENT MEMORY!!",Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        int value=intent.getIntExtra("stop",0);
        System.out.println("STOP VALUE = "+value);
        // start toggles, so a value of 1 stops a running recording but would start one if
        // recording is false; any other value is only logged.
        if (value==1)
            start(startButton);
        super.onNewIntent(intent);
    }

    /**
     * Returns true only when no entry is denied; an empty array gives true.
     */
    public boolean checkPermission(String[] permission)
    {
        boolean flag=true;
        for (int i=0;i<permission.length; i++)
        {
            int result= ContextCompat.checkSelfPermission(this,permission[i]);
            if (result== PackageManager.PERMISSION_DENIED)
                flag=false;
        }
        return flag;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Only the key-down event toggles recording and is consumed. The key-up event and
            // every other key pass to the default handling, as does volume-up when the preference
            // is not 1.
            if (action == KeyEvent.ACTION_DOWN) {
                SharedPreferences prefs=getSharedPreferences("myfile",Context.MODE_PRIVATE);
                int preferences=prefs.getInt("volumeUp",0);
                if (preferences==1) {
                    start(startButton);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
            else
                return super.dispatchKeyEvent(event);
        } else
            return super.dispatchKeyEvent(event);
    }

}
