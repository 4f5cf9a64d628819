/*
 * Backs the recorder's settings screen: each control shows a value restored from the "myfile"
 * preferences and, when changed, writes the new value back there. Frame rate, orientation, audio
 * bit rate, audio sample rate, resolution, file name and output folder are also copied into
 * BackgroundCamera's static fields. onCreate wires each control in order: find the view, restore
 * its saved value, then attach the listener that persists changes. Buttons in the layout call the
 * public View-taking methods to do several jobs: save a file name, pick a folder, open other
 * screens, or toggle home-screen shortcuts. Banner and interstitial ads are loaded on creation,
 * and the interstitial may be shown when leaving through back().
 */
package com.welvirio.videorecorder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import lib.folderpicker.FolderPicker;

/**
 * Activity holding the settings controls; every read and write goes through the private "myfile"
 * preferences, and several values are mirrored into BackgroundCamera's static fields.
 */
public class Settings extends AppCompatActivity {

    EditText  editTextfilename;
    /**
     * Stays null until an interstitial load succeeds, and is set back to null on failure, so
     * back() checks it before showing.
     */
    private InterstitialAd mInterstitialAd;



    NotificationManager notificationManager;
    /**
     * Do-not-disturb switch; its checked state is restored from the "notDisturb" preference before
     * its listener is attached.
     */
    SwitchCompat switchCompat;
    SwitchCompat volumeUp;

    Spinner spinnerFrameRate;
    Spinner spinnerOrientation;
    Spinner spinnerAudioBitRate;
    Spinner spinnerAudioSampleRate;
    Spinner spinnerResolution;

    /**
     * Per-spinner callback counters; a listener persists a choice only when its counter is
     * non-zero, so the first callback after the saved selection is restored is ignored.
     */
    int frameRateSelections = 0;
    int orientationSelections = 0;
    int audioBitRateSelections = 0;
    int audioSampleRateSelections = 0;
    int resolutionSelections = 0;

    /**
     * Built once in onCreate and reused by customNotification(View) each time the button is
     * pressed.
     */
    Intent customNotification;
    Intent scheduleRecordVideo ;

    /**
     * Restores every control before attaching its change listener, so restoring a value does not
     * fire the code that saves it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        customNotification = new Intent(this,CustomNotification.class);

        editTextfilename = findViewById(R.id.filename);
        switchCompat = findViewById(R.id.switchDisturb);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs before the listener below is set, so checking the switch from the saved flag does
        // not change the ringer or open settings.
        setSwitchDoNotDisturb();

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {

                    // On API levels below M nothing below runs, so neither the ringer mode nor the
                    // "notDisturb" flag changes on those devices.
                    SharedPreferences sharedPreferences = getSharedPreferences("myfile", Context.MODE_PRIVATE);
                    if(status){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // With notification policy access, the ringer is switched directly:
                            // silent when turned on here, normal in the off branch.
                            if(notificationManager.isNotificationPolicyAccessGranted()){
                                AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("notDisturb", 1);
                                editor.commit();

                            }else{
                                // Without access, the flag is still stored and the system's
                                // notification policy access screen is opened; request code 0 is
                                // not handled in onActivityResult, so returning from it changes
                                // nothing here.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("notDisturb", 1);
                                editor.commit();
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivityForResult(intent,0);

                            }
                        }
                    }else{

                        // Mirror of the "on" branch: restores RINGER_MODE_NORMAL and stores 0, or
                        // stores 0 and asks for policy access.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(notificationManager.isNotificationPolicyAccessGranted()){
                                AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("notDisturb", 0);
                                editor.commit();
                            }else{
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("notDisturb", 0);
                                editor.commit();
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivityForResult(intent,0);

                            }
                        }


                    }

            }
        });

        // Each set* method reads the spinner's existing adapter, so the spinner must be found
        // first; the counter is reset to 0 after the listener is attached, so the first callback
        // is skipped.
        spinnerFrameRate = findViewById(R.id.FrameRateSpin);
        setFrameRate();
        frameRateSelections = 0;

        spinnerOrientation = findViewById(R.id.OrientationSpin);
        setOrientation();
        orientationSelections = 0;

        spinnerAudioBitRate = findViewById(R.id.audioBitRateSpin);
        setAudioBitRate();
        audioBitRateSelections = 0;

        spinnerAudioSampleRate = findViewById(R.id.audioSampleRateSpin);
        setAudioSampleRate();
        audioSampleRateSelections = 0;

        spinnerResolution = findViewById(R.id.ResolutionSpin);
        setResolution();
        resolutionSelections = 0;

        volumeUp = findViewById(R.id.switchVolumeUp);
        // Like the do-not-disturb switch, the saved state is applied before the listener below is
        // set, so restoring shows no toast and writes nothing.
        setSwitchVolumUp();

        // Stores 1 or 0 under "volumeUp" and confirms with a toast; setSwitchVolumUp reads the
        // same key on the next launch.
        volumeUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferences.Editor editor  = getSharedPreferences("myfile", Context.MODE_PRIVATE).edit();
                    editor.putInt("volumeUp",1);
                    editor.commit();
                    Toast.makeText(getApplicationContext() , "Volume Up Active!" , Toast.LENGTH_LONG).show();
                }else{
                    SharedPreferences.Editor editor  = getSharedPreferences("myfile", Context.MODE_PRIVATE).edit();
                    editor.putInt("volumeUp" ,0);
                    editor.commit();
                    Toast.makeText(getApplicationContext() , "Volume Up Deactivated!" , Toast.LENGTH_LONG).show();
                }

            }
        });



        AdView mAdView3 = findViewById(R.id.adview3);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // One request loads the banner; the initialization callback above does nothing, so the
        // banner load does not wait for it.
        final AdRequest adRequestBanner3 = new AdRequest.Builder().build();
        mAdView3.loadAd(adRequestBanner3);

        // Starts the interstitial load now so it may be ready by the time back() is called.
        loadInterstialAds();

    }

    /**
     * Loads one interstitial asynchronously; the callback fills or clears mInterstitialAd, and
     * nothing here reloads it after it is shown.
     */
    public void loadInterstialAds(){
        AdRequest adRequesti = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequesti, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("ADS", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("ADS", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back button handler: shows the interstitial on every third press when one is loaded, bumps
     * the persistent counter, then finishes via normal back navigation.
     */
    public void back(View v){

        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // The counter defaults to 3, so with an ad loaded the first press shows it (3 % 3 == 0);
        // the counter then goes to 4, and ads show again at 6, 9 and so on.
        int pub  = sharedPreferences.getInt("pub" , 3);
        if(mInterstitialAd != null){
            if(pub % 3 == 0){
                mInterstitialAd.show(this);
            }
        }else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }


        // The counter advances even when no ad was loaded, so the show cadence tracks presses
        // rather than ads shown.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        pub = pub +1;
        editor.putInt("pub" , pub);
        editor.commit();

        // Calls the activity's back handling, which finishes this screen after the ad call above.
        onBackPressed();

    }

    public void customNotification(View v){
        startActivity(customNotification);
    }

    /**
     * Opens the folder picker starting at the public DCIM directory; request code 9999 is what
     * onActivityResult matches on.
     */
    public void chooserDirectory(View v){

        Intent intent = new Intent(this, FolderPicker.class);
        intent.putExtra("location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        startActivityForResult(intent, 9999);
    }

    /**
     * Only the folder picker result is used; the chosen path goes to a toast,
     * BackgroundCamera.pathFile and the "pathFile" preference.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The folder picker returns no data when it is cancelled
        if(requestCode == 9999 && data != null && data.getExtras() != null){
            // The picker returns the selected folder path under the "data" extra.
            String result = data.getExtras().getString("data");
            Toast.makeText(this ,""+result , Toast.LENGTH_LONG).show();
            BackgroundCamera.pathFile = result;
            SharedPreferences sharedPreferences = getSharedPreferences("myfile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pathFile", result);
            editor.commit();

        }
    }

    /**
     * Saves whatever text is entered, including an empty string, as the file name in both
     * BackgroundCamera and preferences, then clears the field.
     */
    public void saveFileName(View v){

        String fileName = editTextfilename.getText().toString();
        BackgroundCamera.fileName=fileName;
        SharedPreferences sharedPreferences = getSharedPreferences("myfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fileName", fileName);
        editor.commit();
        editTextfilename.setText("");
        Toast.makeText(this , "Done!", Toast.LENGTH_LONG).show();


    }

    /**
     * Restores the saved frame rate, default 30, and saves later user choices; spinner entries
     * must be plain integer strings, since they are parsed with Integer.parseInt.
     */
    public void setFrameRate(){
        ArrayAdapter arrayAdapter =(ArrayAdapter) spinnerFrameRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" ,Context.MODE_PRIVATE);
        int frame  = sharedPreferences.getInt("frameRate" , 30);
        // Matches by the entry's text: a saved 30 looks up the entry "30".
        int spinnerPosition  = arrayAdapter.getPosition(""+frame);
        spinnerFrameRate.setSelection(spinnerPosition);
        spinnerFrameRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the first callback, which reports the restored selection rather than a
                // user choice.
                if(frameRateSelections!=0){
                    String s = (String) parent.getItemAtPosition(position);
                    SharedPreferences.Editor editor = getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    BackgroundCamera.frameRate=Integer.parseInt(s);
                    editor.putInt("frameRate", Integer.parseInt(s));
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Done Frame!" , Toast.LENGTH_LONG).show();
                }
                // Counts every callback, including the skipped one, so all later selections are
                // saved.
                frameRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps saved orientation codes to spinner labels and back: 0 is "Portrait", 1 is
     * "LandscapeLeft", 3 is "LandscapeRight".
     */
    public void setOrientation(){

        ArrayAdapter arrayAdapterOrientation = (ArrayAdapter) spinnerOrientation.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" ,Context.MODE_PRIVATE);
        int orientation = sharedPreferences.getInt("orientation" , 0);

        String orientationS = null;

        // A saved code other than 0, 1 or 3 leaves the label null, so no entry matches it.
        if(orientation==0){
            orientationS = "Portrait";
        }else if(orientation==1){
            orientationS = "LandscapeLeft";
        }else if(orientation==3){
            orientationS = "LandscapeRight";
        }

        int spinnerPosition =arrayAdapterOrientation.getPosition(orientationS);

        spinnerOrientation.setSelection(spinnerPosition);

        spinnerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(orientationSelections!=0){
                    // An unrecognised label falls through and is stored as 0, the same code as
                    // "Portrait".
                    int orientation = 0;
                    String s = (String) parent.getItemAtPosition(position);
                    SharedPreferences.Editor editor = Settings.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    if(s.equals("Portrait")){
                        orientation = 0;
                    }else if(s.equals("LandscapeLeft")){
                        orientation = 1;
                    }else if(s.equals("LandscapeRight")){
                        orientation = 3;
                    }
                    // The same code goes into BackgroundCamera and preferences, so the restore
                    // mapping above must stay in step with this one.
                    BackgroundCamera.orientation=orientation;
                    editor.putInt("orientation", orientation);
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Done!" , Toast.LENGTH_LONG).show();
                }
                orientationSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Converts between bit rates in bits per second and spinner labels, default 64000 ("64kbps");
     * the two switches must list the same four values.
     */
    public void setAudioBitRate(){
        ArrayAdapter arrayAdapterAudioBitRate = (ArrayAdapter) spinnerAudioBitRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" ,Context.MODE_PRIVATE);
        int audioBitRate = sharedPreferences.getInt("audioBitRate" , 64000);
        String audioBitRateS = null;

        // Example: a stored 128000 becomes "128kbps"; any other stored number leaves the label
        // null.
        switch (audioBitRate){
            case 64000:
                audioBitRateS = "64kbps";
                break;
            case 128000:
                audioBitRateS = "128kbps";
                break;
            case 256000:
                audioBitRateS = "256kbps";
                break;
            case 320000:
                audioBitRateS = "320kbps";
                break;
        }

        int spinnerPosition = arrayAdapterAudioBitRate.getPosition(audioBitRateS);
        spinnerAudioBitRate.setSelection(spinnerPosition);

        spinnerAudioBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(audioBitRateSelections != 0){
                    String audioBitRate = (String) parent.getItemAtPosition(position);
                    // Defaults to 64000 so a label outside the switch still stores a valid rate.
                    int audioBitRateInt=64000;
                    switch (audioBitRate){
                        case "64kbps":
                            audioBitRateInt = 64000;
                            break;
                        case "128kbps":
                            audioBitRateInt = 128000;
                            break;
                        case "256kbps":
                            audioBitRateInt = 256000;
                            break;
                        case "320kbps":
                            audioBitRateInt = 320000;
                            break;
                    }

                    // Both targets get the numeric rate, not the label, e.g. "256kbps" stores
                    // 256000.
                    BackgroundCamera.audioBitRate=audioBitRateInt;

                    SharedPreferences.Editor editor = Settings.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("audioBitRate" , audioBitRateInt);
                    editor.commit();
                    Toast.makeText(Settings.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                audioBitRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Same pattern for the audio sample rate in Hz, default 8000 shown as "8.0kHz"; the supported
     * values are 8000, 44100 and 48000.
     */
    public void setAudioSampleRate(){
        ArrayAdapter arrayAdapterAudioSampleRate = (ArrayAdapter) spinnerAudioSampleRate.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        int audioSampleRate = sharedPreferences.getInt("audioSampleRate" , 8000);

        String audioSampleRateS = null;
        switch (audioSampleRate){
            case 8000:
                audioSampleRateS = "8.0kHz";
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
                    // Unknown labels fall back to 8000, matching the read default above.
                    int audioSampleRateInt = 8000;
                    switch (audioSampleRate){
                        case "8.0kHz":
                            audioSampleRateInt = 8000;
                            break;
                        case "44.1kHz":
                            audioSampleRateInt = 44100;
                            break;
                        case "48.0kHz":
                            audioSampleRateInt = 48000;
                            break;
                    }

                    BackgroundCamera.audioSampleRate=audioSampleRateInt;

                    SharedPreferences.Editor editor = Settings.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("audioSampleRate" , audioSampleRateInt);
                    editor.commit();
                    Toast.makeText(Settings.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                audioSampleRateSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Resolution is restored from the stored width only, default 1080 ("1080p"); selecting a label
     * stores both width and height.
     */
    public void setResolution(){
        ArrayAdapter arrayAdapterResolution = (ArrayAdapter) spinnerResolution.getAdapter();
        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        // Width holds the shorter side: 2160 maps to "4k", 720 to "720p".
        int width = sharedPreferences.getInt("width" , 1080);
        String resolution = null;
        switch (width){
            case 360:
                resolution = "360p";
                break;
            case 480:
                resolution = "480p";
                break;
            case 720:
                resolution = "720p";
                break;
            case 1080:
                resolution = "1080p";
                break;
            case 1440:
                resolution = "1440p";
                break;
            case 2160:
                resolution = "4k";
                break;
        }
        int spinnerPosition = arrayAdapterResolution.getPosition(resolution);
        spinnerResolution.setSelection(spinnerPosition);
        spinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(resolutionSelections!=0){
                    String s = (String) parent.getItemAtPosition(position);
                    // Defaults to 1080x1920 when the label is not listed below.
                    int width=1080;
                    int height=1920;
                    // Example: "720p" gives width 720 and height 1280; "4k" gives 2160 and 3840,
                    // width always the smaller number.
                    switch (s){
                        case "360p":
                            width = 360;
                            height=640;
                            break;
                        case "480p":
                            width = 480;
                            height=854;
                            break;
                        case "720p":
                            width = 720;
                            height=1280;
                            break;
                        case "1080p":
                            width = 1080;
                            height=1920;
                            break;
                        case "1440p":
                            width = 1440;
                            height=2560;
                            break;
                        case "4k":
                            width = 2160;
                            height=3840;
                            break;
                    }
                    // Width and height are written together so the stored pair stays consistent;
                    // setResolution reads only width back.
                    BackgroundCamera.width=width;
                    BackgroundCamera.height=height;
                    SharedPreferences.Editor editor = Settings.this.getSharedPreferences("myfile" , Context.MODE_PRIVATE).edit();
                    editor.putInt("width" , width);
                    editor.putInt("height",height);
                    editor.commit();
                    Toast.makeText(Settings.this.getApplicationContext(),"Done!" , Toast.LENGTH_LONG).show();
                }
                resolutionSelections++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Toggles a dynamic launcher shortcut to TakePictureShortCut: the back-camera button uses id
     * "fotoback" and camera 0; any other view uses "fotofront" and camera 1.
     */
    public void addShortcutFoto(View v){
        String id = null;
        String shortLabel = "Foto Back";
        String longLabel  = "Foto Front";
        int camera=0;
        if(v.getId()==R.id.shortcutFotoBack){
            id = "fotoback";
            shortLabel="Foto Back";
            longLabel="Foto Back";
            camera=0;

        }else{
            id = "fotofront";
            shortLabel="Foto Front";
            longLabel="Foto Front";
            camera=1;
        }
        // Scans the current dynamic shortcuts for one with the same id; finding it means the
        // button removes instead of adds.
        boolean enabled = false;
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(getApplicationContext());
        for (int i=0;i<shortcuts.size();i++){
            if(shortcuts.get(i).getId().equals(id)){
                enabled = true;
            }
        }

        // The shortcut's intent carries the camera index in the "camera" extra; an explicit action
        // is set on it because shortcut intents need one.
        Intent intent = new Intent(getApplicationContext() , TakePictureShortCut.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("camera" , camera);

        // Built on every call, but used only in the add branch.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getApplicationContext() , id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(IconCompat.createWithResource(getApplicationContext() , R.drawable.ic_shortcut_foto))
                .setIntent(intent)
                .build();
        // A second press on the same button removes the shortcut that the first press pushed.
        if (enabled) {
            List<String> ids  = new ArrayList<>();
            ids.add(id);
            ShortcutManagerCompat.removeDynamicShortcuts(getApplicationContext() , ids);
            Toast.makeText(getApplicationContext() , "ShortCut Remove" , Toast.LENGTH_SHORT).show();
        } else {
            ShortcutManagerCompat.pushDynamicShortcut(getApplicationContext() , shortcut);
            Toast.makeText(getApplicationContext(), "ShortCut Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles one of three video shortcuts to RecordVideoShortCut, chosen by view id: back camera
     * (camera 0), front camera (camera 1) or back camera with flash (flash 1).
     */
    public void addShortcutVideo(View v){
        String id = "";
        String shortLabel = "Video Flash";
        String longLabel  = "Video Front";
        int camera=0;
        int flash=0;
        if(v.getId()==R.id.shortCutVideoBack){
            id = "videoback";
            shortLabel="Video Back";
            longLabel="Video Back";
            camera = 0;
            flash = 0;

        }else if(v.getId()==R.id.shortCutVideoFront){
            id = "videofront";
            shortLabel="Video Front";
            longLabel="Video Front";
            camera = 1;
            flash = 0;

        }else if(v.getId()==R.id.shortcutVideoFlash){
            id = "videoflash";
            shortLabel="Video Flash";
            longLabel="Video Flash";
            camera = 0;
            flash = 1;
        }else{
            shortLabel="";
            longLabel="";
            camera = 0;
            flash = 0;
        }
        // Same presence check as addShortcutFoto: an existing id means remove, otherwise push.
        boolean enabled = false;
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(getApplicationContext());
        for (int i=0;i<shortcuts.size();i++){
            if(shortcuts.get(i).getId().equals(id)){
                enabled = true;
            }
        }

        // Both extras are always sent; 0 means back camera and flash off in the values set above.
        Intent intent = new Intent(getApplicationContext() , RecordVideoShortCut.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("camera" , camera);
        intent.putExtra("flash" , flash);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getApplicationContext() , id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(IconCompat.createWithResource(getApplicationContext() , R.drawable.ic_shortcut_video))
                .setIntent(intent)
                .build();
        if (enabled) {
            List<String> ids  = new ArrayList<>();
            ids.add(id);
            ShortcutManagerCompat.removeDynamicShortcuts(getApplicationContext() , ids);
            Toast.makeText(getApplicationContext() , "ShortCut Remove" , Toast.LENGTH_SHORT).show();
        } else {
            ShortcutManagerCompat.pushDynamicShortcut(getApplicationContext() , shortcut);
            Toast.makeText(getApplicationContext(), "ShortCut Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the scheduled-recording screen; a new intent is created on every press.
     */
    public void scheduleVideo(View v){
        scheduleRecordVideo = new Intent(this , ScheduledVideoRecorder.class);
        startActivity(scheduleRecordVideo);
    }

    /**
     * Only checks the switch when the stored flag is 1; otherwise it stays in the layout's default
     * state.
     */
    public void setSwitchVolumUp(){

        SharedPreferences sharedPreferences = getSharedPreferences("myfile" , Context.MODE_PRIVATE);
        int status = sharedPreferences.getInt("volumeUp" , 0);
        if(status==1){
            volumeUp.setChecked(true);
        }
    }

    /**
     * Reads "notDisturb" (default 0) and checks the switch for 1; it does not touch the ringer,
     * which only changes in the switch listener.
     */
    public void setSwitchDoNotDisturb(){

        SharedPreferences sharedPreferences = getSharedPreferences("myfile",MODE_PRIVATE);
        int notDisturb  = sharedPreferences.getInt("notDisturb" , 0);
        if(notDisturb==1){
            switchCompat.setChecked(true);
        }
    }
}
