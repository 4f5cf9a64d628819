package com.welvirio.videorecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.VideoCapture;

/**
 * Target of the STOP action in BCameraShortCutService's notification, plus the free-memory check
 * and the rate-the-app dialog shared by the other screens.
 */
public class Utils extends AppCompatActivity {

    /**
     * The rate dialog is shown once the app has been launched at least LAUNCHES_UNTIL_PROMPT times
     * and DAYS_UNTIL_PROMPT days have passed since the first counted launch.
     */
    public final static int DAYS_UNTIL_PROMPT = 3;
    public final static int LAUNCHES_UNTIL_PROMPT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utils);

        stop(getIntent());
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP an instance already on top gets the STOP here instead of a new
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        stop(intent);
    }

    /**
     * An extra "stop" of 1 stops the shortcut recording the way the main screen stops its own:
     * stopRecording first, then the service after 2000 ms. The activity closes either way.
     */
    public void stop(Intent intent){
        int value=intent.getIntExtra("stop",0);
        System.out.println("STOP VALUE = "+value);
        if (value==1) {
            VideoCapture stopped = BCameraShortCutService.videoCapture;
            stopped.stopRecording();
            // Gives stopRecording() 2000 ms before the service, and with it the camera, is
            // stopped, without blocking the UI thread; a recording started meanwhile goes on.
            Context context = getApplicationContext();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BCameraShortCutService.videoCapture == stopped) {
                        context.stopService(new Intent(context, BCameraShortCutService.class));
                        Toast.makeText(context, "Service Stopped!", Toast.LENGTH_LONG).show();
                    }
                }
            }, 2000);
        }
        finish();
    }

    /**
     * Free space of the external storage in MB, computed as the services' checkMemory does. The
     * multiply is done in long to avoid overflow.
     */
    public static long AvailableMemory(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        long megAvailable ;

        bytesAvailable = (statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong()  );
        megAvailable = bytesAvailable / (1024 * 1024);

        return megAvailable;
    }

    /**
     * Called on every start of the main screen. It counts the launches in "launchCount" and keeps
     * the first launch time in "dateFirstLaunch"; once both thresholds are passed the rate dialog
     * opens. A stored "dontShowAgain" of 1 stops everything.
     */
    public static void app_launched(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences("myfile", Context.MODE_PRIVATE);
        if (prefs.getInt("dontShowAgain", 0) == 1)
            return;

        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launchCount);

        // The first counted launch starts the wait. 0 means no launch has been counted yet.
        long dateFirstLaunch = prefs.getLong("dateFirstLaunch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("dateFirstLaunch", dateFirstLaunch);
        }

        // commit writes synchronously, so the count is saved before the dialog can change it.
        editor.commit();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
                showRateDialog(mContext, prefs);
            }
        }
    }

    /**
     * Rate opens the store page and stops asking, later starts the count and the wait again, and
     * never stops asking.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences prefs){
        new AlertDialog.Builder(mContext)
                .setTitle("Rate Record Video Background")
                .setView(LayoutInflater.from(mContext).inflate(R.layout.dialog_rater, null))
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("dontShowAgain", 1);
                        editor.commit();
                        Uri packageURI = Uri.parse("https://play.google.com/store/apps/details?id=com.welvirio.videorecorder");
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, packageURI));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("launchCount", 0);
                        editor.putLong("dateFirstLaunch", System.currentTimeMillis());
                        editor.commit();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("dontShowAgain", 1);
                        editor.commit();
                    }
                })
                .show();
    }
}
