package com.welvirio.videorecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_ip_camera);

        setSpinner(R.id.FrameRateSpinIpCamera, "frameRateIpcamera", 30, R.array.frameRateIpCameraValues);
        setSpinner(R.id.ResolutionSpinIpCamera, "videoResIpCamera", 1280, R.array.videoResIpCameraValues);
        setSpinner(R.id.audioBitRateSpinIpCamera, "audioBitRateIpCamera", 64, R.array.audioBitRateIpCameraValues);
        setSpinner(R.id.audioSampleRateSpinIpCamera, "audioSampleRateIpCamera", 8000, R.array.audioSampleRateIpCameraValues);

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

    /**
     * Shows the value stored under key and stores the value of each new choice. The entry at a
     * position of valuesId is the value of the spinner's label at the same position.
     */
    public void setSpinner(int spinnerId, final String key, int defaultValue, int valuesId){
        Spinner spinner = findViewById(spinnerId);
        final int[] values = getResources().getIntArray(valuesId);
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        int stored = sharedPreferences.getInt(key , defaultValue);
        int spinnerPosition = -1;
        for (int i=0; i<values.length; i++)
            if (values[i] == stored)
                spinnerPosition = i;
        spinner.setSelection(spinnerPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int selections = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from restoring the saved position, not from the user.
                if(selections!=0){
                    SharedPreferences.Editor editor = getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt(key, values[position]);
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Done!" , Toast.LENGTH_LONG).show();
                }
                selections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
