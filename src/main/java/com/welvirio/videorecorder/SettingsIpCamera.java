package com.welvirio.videorecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Settings screen of the IP camera. Each choice is written to the "myfile" preferences under the
 * keys MainIpCamera.loadConfig reads, and the spinners restore their state from them on open.
 */
public class SettingsIpCamera extends AppCompatActivity {

    Spinner spinnerFrameRate;
    Spinner spinnerResolution;
    Spinner spinnerAudioBitRate;
    Spinner spinnerAudioSampleRate;

    int frameRateSelections = 0;
    int resolutionSelections = 0;
    int audioBitRateSelections = 0;
    int audioSampleRateSelections = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_ip_camera);

        spinnerFrameRate = findViewById(R.id.FrameRateSpinIpCamera);
        setFrameRate();
        // The counter is reset so the listener treats its first callback as the restore and
        // ignores it. The other three spinners below follow the same pattern.
        frameRateSelections = 0;

        spinnerResolution = findViewById(R.id.ResolutionSpinIpCamera);
        setResolution();
        resolutionSelections = 0;

        spinnerAudioBitRate = findViewById(R.id.audioBitRateSpinIpCamera);
        setAudioBitRate();
        audioBitRateSelections = 0;

        spinnerAudioSampleRate = findViewById(R.id.audioSampleRateSpinIpCamera);
        setAudioSampleRate();
        audioSampleRateSelections = 0;

        AdView mAdView7 = findViewById(R.id.adview7);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView7.loadAd(adRequest);
    }

    /**
     * MainIpCamera finished itself to open this screen, so a new one is started, and its
     * loadConfig reads the values stored here.
     */
    public void back(View v){
        Intent i = new Intent(this,MainIpCamera.class);
        startActivity(i);
        finish();
    }

    public void setFrameRate(){
        ArrayAdapter arrayAdapter = (ArrayAdapter) spinnerFrameRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // The entries are plain integers, so the stored rate is found by its decimal text and
        // parsed back with parseInt.
        int frame = sharedPreferences.getInt("frameRateIpcamera" , 30);
        int spinnerPosition = arrayAdapter.getPosition(""+frame);
        spinnerFrameRate.setSelection(spinnerPosition);
        spinnerFrameRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from restoring the saved position, not from the user.
                if(frameRateSelections!=0){
                    String s = (String) parent.getItemAtPosition(position);
                    SharedPreferences.Editor editor = getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("frameRateIpcamera", Integer.parseInt(s));
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Done!" , Toast.LENGTH_LONG).show();
                }
                frameRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setResolution(){
        ArrayAdapter arrayAdapterResolution = (ArrayAdapter) spinnerResolution.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // The key holds the frame width, with 721 standing for 720x576 as in loadConfig.
        int resolution = sharedPreferences.getInt("videoResIpCamera" , 1280);
        String resolutionS = null;
        switch (resolution){
            case 176:
                resolutionS = "176x144";
                break;
            case 320:
                resolutionS = "320x240";
                break;
            case 352:
                resolutionS = "352x288";
                break;
            case 640:
                resolutionS = "640x480";
                break;
            case 720:
                resolutionS = "720x480";
                break;
            case 721:
                resolutionS = "720x576";
                break;
            case 1280:
                resolutionS = "1280x720";
                break;
            case 1920:
                resolutionS = "1920x1080";
                break;
            case 3840:
                resolutionS = "3840x2160";
                break;
        }
        int spinnerPosition = arrayAdapterResolution.getPosition(resolutionS);
        spinnerResolution.setSelection(spinnerPosition);
        spinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(resolutionSelections!=0){
                    String s = (String) parent.getItemAtPosition(position);
                    // An unmatched label falls back to 1280, loadConfig's default.
                    int resolution = 1280;
                    switch (s){
                        case "176x144":
                            resolution = 176;
                            break;
                        case "320x240":
                            resolution = 320;
                            break;
                        case "352x288":
                            resolution = 352;
                            break;
                        case "640x480":
                            resolution = 640;
                            break;
                        case "720x480":
                            resolution = 720;
                            break;
                        case "720x576":
                            resolution = 721;
                            break;
                        case "1280x720":
                            resolution = 1280;
                            break;
                        case "1920x1080":
                            resolution = 1920;
                            break;
                        case "3840x2160":
                            resolution = 3840;
                            break;
                    }
                    SharedPreferences.Editor editor = SettingsIpCamera.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("videoResIpCamera" , resolution);
                    editor.commit();
                    Toast.makeText(SettingsIpCamera.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                resolutionSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setAudioBitRate(){
        ArrayAdapter arrayAdapterAudioBitRate = (ArrayAdapter) spinnerAudioBitRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // Unlike the video recorder's setting, this rate is stored in kbps, for example 128 pairs
        // with "128kbps".
        int audioBitRate = sharedPreferences.getInt("audioBitRateIpCamera" , 64);
        String audioBitRateS = null;
        switch (audioBitRate){
            case 32:
                audioBitRateS = "32kbps";
                break;
            case 64:
                audioBitRateS = "64kbps";
                break;
            case 128:
                audioBitRateS = "128kbps";
                break;
            case 256:
                audioBitRateS = "256kbps";
                break;
        }
        int spinnerPosition = arrayAdapterAudioBitRate.getPosition(audioBitRateS);
        spinnerAudioBitRate.setSelection(spinnerPosition);
        spinnerAudioBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(audioBitRateSelections != 0){
                    String audioBitRate = (String) parent.getItemAtPosition(position);
                    // A label outside the four known ones is stored as 64.
                    int audioBitRateInt = 64;
                    switch (audioBitRate){
                        case "32kbps":
                            audioBitRateInt = 32;
                            break;
                        case "64kbps":
                            audioBitRateInt = 64;
                            break;
                        case "128kbps":
                            audioBitRateInt = 128;
                            break;
                        case "256kbps":
                            audioBitRateInt = 256;
                            break;
                    }
                    SharedPreferences.Editor editor = SettingsIpCamera.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("audioBitRateIpCamera" , audioBitRateInt);
                    editor.commit();
                    Toast.makeText(SettingsIpCamera.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                audioBitRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setAudioSampleRate(){
        ArrayAdapter arrayAdapterAudioSampleRate = (ArrayAdapter) spinnerAudioSampleRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // The rate is stored in Hz, for example 44100 pairs with "44.1kHz".
        int audioSampleRate = sharedPreferences.getInt("audioSampleRateIpCamera" , 8000);
        String audioSampleRateS = null;
        switch (audioSampleRate){
            case 8000:
                audioSampleRateS = "8.0kHz";
                break;
            case 16000:
                audioSampleRateS = "16.0kHz";
                break;
            case 22050:
                audioSampleRateS = "22.05kHz";
                break;
            case 44100:
                audioSampleRateS = "44.1kHz";
                break;
            case 48000:
                audioSampleRateS = "48.0kHz";
                break;
        }
        int spinnerPosition = arrayAdapterAudioSampleRate.getPosition(audioSampleRateS);
        spinnerAudioSampleRate.setSelection(spinnerPosition);
        spinnerAudioSampleRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(audioSampleRateSelections != 0){
                    String audioSampleRate = (String) parent.getItemAtPosition(position);
                    // A label outside the five known ones is stored as 8000.
                    int audioSampleRateInt = 8000;
                    switch (audioSampleRate){
                        case "8.0kHz":
                            audioSampleRateInt = 8000;
                            break;
                        case "16.0kHz":
                            audioSampleRateInt = 16000;
                            break;
                        case "22.05kHz":
                            audioSampleRateInt = 22050;
                            break;
                        case "44.1kHz":
                            audioSampleRateInt = 44100;
                            break;
                        case "48.0kHz":
                            audioSampleRateInt = 48000;
                            break;
                    }
                    SharedPreferences.Editor editor = SettingsIpCamera.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("audioSampleRateIpCamera" , audioSampleRateInt);
                    editor.commit();
                    Toast.makeText(SettingsIpCamera.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                audioSampleRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
