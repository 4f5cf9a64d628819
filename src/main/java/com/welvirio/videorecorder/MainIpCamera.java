/*
 * Turns the device into an RTSP server that streams camera video and AAC audio, with a navigation
 * drawer to the other screens and a banner ad. onCreate stores the capture view and the
 * preferences in static fields and then calls loadConfig before Open. This way the configuration
 * holds the stored frame rate, the audio settings and a supported resolution before capture opens.
 * The start/stop button toggles streaming from the current capture state and shows the server URL
 * while it runs. Lifecycle callbacks are forwarded to the capture view, and a full wake lock is
 * held from onStart to onStop.
 */
package com.welvirio.videorecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import java.nio.ByteBuffer;
import java.util.List;

import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;

public class MainIpCamera extends AppCompatActivity implements DrawerAction, MediaCaptureCallback {

    public TextView nameActivity;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView ipStreaming;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Static so that the static loadConfig can reach it; it must be assigned before loadConfig
     * runs, or getConfig is called on null.
     */
    public static MediaCapture capture;

    public ImageView startStreaming;

    public AdView adView6;

    /**
     * Counts loadConfig calls; the count is printed with each logged setting so that successive
     * loads can be told apart.
     */
    public static int cont=0;

    /**
     * Private preferences file "myfile" that holds the settings keys read in loadConfig; it must
     * be set before loadConfig is called.
     */
    public static SharedPreferences preferences;

    /**
     * Filled by loadConfig from the capture view; startStreaming reads its URL to show the address
     * being served.
     */
    public static MediaCaptureConfig mediaCaptureConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ip_camera);

        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.nav_view);
        nameActivity = findViewById(R.id.nameActivity);
        navigationEventDrawer();

        // Must come before loadConfig, which reads every setting from these preferences.
        preferences=getSharedPreferences("myfile",MODE_PRIVATE);

        capture = findViewById(R.id.mediaCapture);
        // Configuring before Open makes the opened capture start with the stored settings rather
        // than its own defaults.
        loadConfig();
        // Passing this registers the activity for the data and status callbacks below.
        capture.Open(null, this);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onStart and released in onStop, so the full wake lock keeps the screen on
        // only while the activity is visible.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "veg.mediacapture.sdk.test.mediastream");

        ipStreaming = findViewById(R.id.ipStreaming);

        startStreaming = findViewById(R.id.startStreaming);

        /*
        * Usiamo una variabile adRequest di tipo AdRequest che inviamo come
        * richiesta di pubblicità
        * */
        adView6 = findViewById(R.id.adview6);
        // The listener ignores the result, and the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView6.loadAd(adRequest);

    }

    /**
     * Every captured buffer is acknowledged with 0 and otherwise ignored; streaming to clients is
     * left to the capture object.
     */
    @Override
    public int OnCaptureReceiveData(ByteBuffer data, int flags, int size, long timeStamp) {
        return 0;
    }

    @Override
    public int OnCaptureStatus(int status) {
        return 0;
    }

    /**
     * Copies fixed streaming options and the stored settings into the capture config, then checks
     * the stored resolution against the device's supported list. If the resolution is supported,
     * it is applied. Otherwise the first supported resolution is applied and written back to
     * preferences, so the next load passes the check. Both capture and preferences must be
     * non-null.
     */
    public static void loadConfig() {

        mediaCaptureConfig = capture.getConfig();

        mediaCaptureConfig.setStreaming(true);
        mediaCaptureConfig.setStreamType(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val());
        // This same string is what startStreaming shows to the user while the server runs.
        mediaCaptureConfig.setUrl( "rtsp://@:5540");
        mediaCaptureConfig.setvideoOrientation(0);

        // Defaults apply only when a key was never stored: 30 fps, audio bitrate 64 and sampling
        // rate 8000.
        mediaCaptureConfig.setVideoFramerate(preferences.getInt("frameRateIpcamera", 30));
        mediaCaptureConfig.setAudioBitrate(preferences.getInt("audioBitRateIpCamera",64));
        mediaCaptureConfig.setAudioSamplingRate(preferences.getInt("audioSampleRateIpCamera",8000));
        mediaCaptureConfig.setAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC);
        // The stored code is the frame width, except that 721 stands for 720x576 to keep it apart
        // from 720x480 (720). A missing key gives 1280, which the switch maps to 1280x720.
        int resolution = preferences.getInt("videoResIpCamera",1280);
        boolean check = false;
        List<MediaCaptureConfig.CaptureVideoResolution> videoSupportedRes = mediaCaptureConfig.getVideoSupportedRes();
        // The settings' arrays name the resolution beside each stored value.
        int[] values = capture.getResources().getIntArray(R.array.videoResIpCameraValues);
        // Stays empty when the stored code is not in the values array, so no supported entry can
        // match and the fallback branch runs.
        String name = "";
        // The label at the matching index gets the "VR_" prefix, so it equals an enum's toString
        // only if the labels are spelled like the constant names after that prefix.
        for(int k=0;k<values.length;k++)
            if(values[k]==resolution) name = "VR_"+capture.getResources().getStringArray(R.array.videoResIpCamera)[k];
        for(int i=0;i<videoSupportedRes.size();i++){
            // It passes only if the resolution that the stored value names is supported.
            if(videoSupportedRes.get(i).toString().equals(name)){
                check = true;
            }
        }

        // A code that passed the check but has no case below leaves whatever resolution getConfig
        // returned.
        if(check){

            switch (resolution){

                case 176:

                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_176x144);
                    break;

                case 320:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_320x240);
                    break;

                case 352:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_352x288);
                    break;

                case 640:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_640x480);
                    break;

                case 720:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_720x480);
                    break;

                case 721:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_720x576);
                    break;

                case 1280:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_1280x720);
                    break;

                case 1920:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_1920x1080);
                    break;

                case 3840:
                    mediaCaptureConfig.setVideoResolution(MediaCaptureConfig.CaptureVideoResolution.VR_3840x2160);
                    break;

                default:
                    break;

            }

        } else{
            // Fall back to the first supported resolution and remember it
            Toast.makeText(capture.getContext(),"Resolution Not Supported, set to "+videoSupportedRes.get(0),Toast.LENGTH_SHORT).show();
            // Needs at least one supported resolution; get(0) on an empty list throws
            // IndexOutOfBoundsException.
            mediaCaptureConfig.setVideoResolution(videoSupportedRes.get(0));
            MediaCaptureConfig.CaptureVideoResolution fallbackRes = videoSupportedRes.get(0);
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the fallback's code under the same key, using 721 for 720x576 to match the
            // switch above. For example, a fallback of VR_640x480 stores 640, and the next load
            // then finds 640 supported.
            switch(fallbackRes){

                case VR_176x144:
                    SharedPreferences.Editor editor2 = preferences.edit();
                    editor2.putInt("videoResIpCamera",176);
                    // commit writes synchronously, so the corrected value is on disk before this
                    // method returns.
                    editor2.commit();
                    break;

                case VR_320x240:
                    SharedPreferences.Editor editor3 = preferences.edit();
                    editor3.putInt("videoResIpCamera",320);
                    editor3.commit();
                    break;

                case VR_352x288:
                    SharedPreferences.Editor editor4 = preferences.edit();
                    editor4.putInt("videoResIpCamera",352);
                    editor4.commit();
                    break;

                case VR_640x480:
                    SharedPreferences.Editor editor5 = preferences.edit();
                    editor5.putInt("videoResIpCamera",640);
                    editor5.commit();
                    break;

                case VR_720x480:
                    SharedPreferences.Editor editor6 = preferences.edit();
                    editor6.putInt("videoResIpCamera",720);
                    editor6.commit();
                    break;

                case VR_720x576:
                    SharedPreferences.Editor editor7 = preferences.edit();
                    editor7.putInt("videoResIpCamera",721);
                    editor7.commit();
                    break;

                case VR_1280x720:
                    SharedPreferences.Editor editor8 = preferences.edit();
                    editor8.putInt("videoResIpCamera",1280);
                    editor8.commit();
                    break;

                case VR_1920x1080:
                    SharedPreferences.Editor editor9 = preferences.edit();
                    editor9.putInt("videoResIpCamera",1920);
                    editor9.commit();
                    break;

                case VR_3840x2160:
                    SharedPreferences.Editor editor10 = preferences.edit();
                    editor10.putInt("videoResIpCamera",3840);
                    editor10.commit();

            }

        }

        // Logs the values actually held by the config after loading, tagged with the call counter.
        System.out.println("IP-CAMERA-CONFIG VIDEO FRAME-RATE "+cont+" "+mediaCaptureConfig.getVideoFramerate());
        System.out.println("IP-CAMERA-CONFIG AUDIO BIT-RATE "+cont+" "+mediaCaptureConfig.getAudioBitrate());
        System.out.println("IP-CAMERA-CONFIG AUDIO SAMPLE-RATE "+cont+" "+mediaCaptureConfig.getAudioSamplingRate());
        System.out.println("IP-CAMERA-CONFIG VIDEO-RES "+cont+" "+mediaCaptureConfig.getVideoResolution());
        cont++;

    }

    /**
     * Decides from the capture state rather than from a flag of its own. When started, it stops
     * streaming, restores the start icon and clears the URL. Otherwise it starts streaming, shows
     * the URL and switches to the stop icon.
     */
    public void startStreaming(View v){
        if(capture.getState()== MediaCapture.CaptureState.Started){

            capture.StopStreaming();

            startStreaming.setBackground(getDrawable(R.drawable.start_selector));

            ipStreaming.setText("");
        } else{
            capture.StartStreaming();

            ipStreaming.setText(mediaCaptureConfig.getUrl());

            startStreaming.setBackground(getDrawable(R.drawable.stop_selector));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks IP Camera as the checked item again after the user comes back from another screen
        // opened through the drawer.
        navigationEventDrawer();
        if(capture!=null) capture.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(capture!=null) capture.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with the release in onStop; the isHeld check there avoids releasing a lock this
        // activity does not hold.
        mWakeLock.acquire();
        if(capture!=null) capture.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(capture!=null) capture.onStop();
        if (mWakeLock.isHeld()) mWakeLock.release();
    }

    @Override
    public void onBackPressed()
    {
        // Closes the capture before the default back handling finishes the activity.
        if(capture!=null) capture.Close();
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(capture!=null) capture.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy()
    {
        // The capture view is torn down before the activity's own teardown.
        if(capture!=null) capture.onDestroy();
        System.gc();
        super.onDestroy();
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
        nameActivity.setText("IP Camera");
        navigationView.setCheckedItem(R.id.ipCamera);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()){

                    case R.id.ipCamera:
                        closeDrawer(null);
                        break;

                    case R.id.docScanner:
                        closeDrawer(null);
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(),MainDocScanner.class);
                        startActivity(intent2);
                        break;

                    case R.id.qrScanner:
                        closeDrawer(null);
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(),MainQrScanner.class);
                        startActivity(intent3);
                        break;

                    case R.id.recordVideoBackground:
                        closeDrawer(null);
                        Intent intent4 = new Intent();
                        intent4.setClass(getApplicationContext(),MainRecordVideoBackground.class);
                        startActivity(intent4);
                        break;

                    case R.id.infoMenu:
                        closeDrawer(null);
                        Intent intent5 = new Intent();
                        intent5.setClass(getApplicationContext(),MainInfo.class);
                        startActivity(intent5);
                        break;


                }
                return true;
            }
        });
    }

    public void openInfo(View v){
        Intent i = new Intent(this,InfoIpCamera.class);
        startActivity(i);
    }

    public void openSettings(View v) {
        // Finishing first leaves this screen off the back stack, so a later visit creates a new
        // instance whose onCreate reloads the stored settings through loadConfig.
        finish();
        Intent i = new Intent(this,SettingsIpCamera.class);
        startActivity(i);
    }

}
