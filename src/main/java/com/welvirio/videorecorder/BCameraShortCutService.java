/*
 * Runs a foreground service that records one video per start command, with no preview, from a
 * camera chosen by the intent. onStartCommand loads settings from the shared preference file,
 * builds a timestamped output path and posts a notification whose action opens Utils. It then
 * calls setUpCamera, which binds a VideoCapture use case to a lifecycle owner the service drives
 * by hand, and startRecording, which writes the file. The camera runs while that owner is STARTED.
 * onDestroy or the next start command moves it to DESTROYED. Settings and camera handles are kept
 * in public static fields.
 */
package com.welvirio.videorecorder;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.impl.VideoCaptureConfig;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleService;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutionException;

public class BCameraShortCutService extends LifecycleService {



    /**
     * These start with defaults and are replaced by the stored values on every start command.
     * Being static, other code can set them, but onStartCommand overwrites them from preferences.
     */
    public static String notificationText = "Service is running";
    public static String notificationTitle = "BackgroundCamera";
    /**
     * pathFile ends as the full output file path once onStartCommand appends the name, timestamp
     * and extension. The other statics hold the values last loaded from preferences.
     */
    public static String pathFile;
    public static String fileName;
    public static int orientation;
    public static int frameRate;
    public static int audioBitRate;
    public static int audioSampleRate;
    public static int width;
    public static int height;

    /**
     * Requested video size built from width and height. With the defaults it is 1080 by 1920.
     * CameraX treats it as a target and picks a supported size near it.
     */
    public Size resolution;

    /**
     * These stay null until setUpCamera succeeds and are replaced on each later successful setup.
     */
    public static CameraControl cameraControl;
    public static CameraInfo cameraInfo;
    public static VideoCapture videoCapture;
    public static VideoCaptureConfig videoCaptureConfig;
    private GregorianCalendar gregorianCalendar;




    private Camera camera;

    private Preview preview;

    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;

    /**
     * Cleared by checkMemory when free space falls under 512 MiB. No shown code sets it back to
     * true.
     */
    private boolean flagMem = true;

    private SharedPreferences sharedPreferences;

    /**
     * The camera is bound to this owner. onStartCommand makes a fresh one for each command.
     */
    private CustomLifeCycleOwner customLifeCycleOwner;

    private Thread threadMem;

    private boolean flagMemStop = false;







    public BCameraShortCutService() {
        super();

    }


    @Override
    public void onCreate() {
        super.onCreate();



    }






    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);



        // The channel must exist before the foreground notification below is posted on Android 8
        // and later.
        createNotificationChannel();

        gregorianCalendar = new GregorianCalendar();
        // The fields are not zero-padded; the month counts from 1 and the hour runs 0 to 23.
        String timeStamp = "_" + gregorianCalendar.get(Calendar.YEAR)
                + "_" + (gregorianCalendar.get(Calendar.MONTH) + 1)
                + "_" + gregorianCalendar.get(Calendar.DAY_OF_MONTH)
                + "_" + gregorianCalendar.get(Calendar.HOUR_OF_DAY)
                + "_" + gregorianCalendar.get(Calendar.MINUTE)
                + "_" + gregorianCalendar.get(Calendar.SECOND);



        // Each setting falls back to its default when its key is absent. With nothing stored, the
        // video goes to the public DCIM folder at 30 fps, with audio at 64000 bps and 8000 Hz. The
        // notification texts here are the ones CustomNotification saves.
        sharedPreferences = getSharedPreferences("myfile",MODE_PRIVATE);
        notificationTitle = sharedPreferences.getString("notificationTitle",notificationTitle);
        notificationText = sharedPreferences.getString("notificationText",notificationText);
        pathFile = sharedPreferences.getString("pathFile", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        fileName = sharedPreferences.getString("fileName", "/backgroundCamera");
        frameRate = sharedPreferences.getInt("frameRate",30);
        orientation = sharedPreferences.getInt("orientation",0);
        audioBitRate = sharedPreferences.getInt("audioBitRate",64000);
        audioSampleRate = sharedPreferences.getInt("audioSampleRate",8000);
        width = sharedPreferences.getInt("width",1080);
        height = sharedPreferences.getInt("height",1920);
        resolution = new Size(width,height);


        // With defaults this joins the DCIM path, "/", "/backgroundCamera", the "_Y_M_D_h_m_s"
        // timestamp and ".mp4". The fileName is appended exactly as stored.
        pathFile  += "/" + fileName + timeStamp + ".mp4";


        // A start command while running ends the earlier owner, which finishes its recording.
        if (customLifeCycleOwner != null) customLifeCycleOwner.stop();
        customLifeCycleOwner = new CustomLifeCycleOwner();


        // A missing intent or a camera extra of 0 (including an absent extra) selects the back
        // camera. Any other value selects the front camera.
        if (intent == null)
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        else if(intent.getIntExtra("camera",0)==0)
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        else
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;



        // The STOP action opens Utils with extra stop set to 1. CLEAR_TOP with SINGLE_TOP hands
        // the intent to a running Utils at the top of its task instead of stacking a new one.
        Intent notificationIntent = new Intent(this, Utils.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("stop", 1);
        PendingIntent stopIntent;

        // FLAG_IMMUTABLE keeps the intent's extras fixed when it is sent. Apps targeting Android
        // 12 or later must give a mutability flag.
        stopIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);





        Notification notification = new NotificationCompat.Builder(this,"ChannelId1")
                .setContentTitle(notificationTitle)
                .setContentText(notificationText).setSmallIcon(R.drawable.ic_shortcut_video)
                .addAction(R.mipmap.ic_launcher, "STOP", stopIntent)
                .build();

        // The foreground notification goes up before the blocking camera setup. Its id 1 is kept
        // apart from id 0, which the saved-video notice uses.
        startForeground(1,notification);

        if (!setUpCamera()) {
            // Without the camera provider nothing is recorded, so the service stops.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Must follow a successful setUpCamera, since it records through the videoCapture built
        // there.
        startRecording();



        // A flash extra of 1 turns the torch on; any other value leaves it off. This only works
        // after setUpCamera has set cameraControl.
        int flash = intent.getIntExtra("flash",0);

        if(flash == 1)
            cameraControl.enableTorch(true);



        // Prints the camera and flash extras to standard output.
        System.out.println("LOG SERVICE CAMERA "+intent.getIntExtra("camera",0)+" FLASH "+flash);



        // If the process is killed, the system restarts the service and delivers this intent
        // again. That starts a new recording with a new timestamp.
        return START_REDELIVER_INTENT;
    }




    @Override
    public void onDestroy() {
        // Moving the owner to DESTROYED unbinds the capture use case from the camera.
        customLifeCycleOwner.stop();
        this.flagMemStop = true;
        stopForeground(true);
        stopSelf();


        super.onDestroy();
    }


    public void createNotificationChannel(){
        // Channels exist only from Android 8, and older versions ignore the builder's channel id.
        // Creating a channel that already exists does not add a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel notificationChannel = new NotificationChannel("ChannelId1",
                    "CAMERA BACKGROUND",
                    NotificationManager.IMPORTANCE_HIGH);


            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);



        }
    }


    /**
     * Records to the file at pathFile. Without RECORD_AUDIO permission it returns before
     * recording, and the service and its notification stay up.
     */
    public void startRecording(){

        File file = new File(pathFile);



        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        // The callbacks run on the main executor, so they can show toasts. A successful save also
        // posts the saved-video notification.
        videoCapture.startRecording(new VideoCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this), new VideoCapture.OnVideoSavedCallback() {
            @Override
            public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {
                Toast.makeText(getApplicationContext(),"Video Capture Success"+file.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                createNotification();
            }

            @Override
            public void onError(int error, @NonNull String message, @Nullable Throwable cause) {
                Toast.makeText(getApplicationContext(),"Video Capture Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Blocks until the camera provider is ready. On either exception the stack trace is printed
     * and false is returned.
     */
    public boolean setUpCamera(){

        try {
            cameraProvider = ProcessCameraProvider.getInstance(this).get();
            videoCapture = new VideoCapture.Builder()
                    .setVideoFrameRate(frameRate)
                    .setTargetRotation(orientation)
                    .setAudioBitRate(audioBitRate)
                    .setAudioSampleRate(audioSampleRate)
                    .setTargetResolution(resolution)
                    .build();
            videoCaptureConfig = (VideoCaptureConfig) videoCapture.getCurrentConfig();
            // Unbinding everything first frees the camera from use cases bound to earlier owners.
            cameraProvider.unbindAll();
            // The owner is still CREATED here, so binding does not open the camera yet. The
            // start() call right after moves it to STARTED, and then the camera runs.
            camera = cameraProvider.bindToLifecycle(customLifeCycleOwner, cameraSelector, videoCapture);
            customLifeCycleOwner.start();
            // Handles come from the bound camera, so the torch and camera info can be reached
            // through the static fields.
            cameraInfo = camera.getCameraInfo();
            cameraControl = camera.getCameraControl();
            return true;



        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;



    }



    /**
     * Finds free external storage in whole MiB as block size times available blocks, divided by
     * 1024*1024. For example, 100000 free blocks of 4096 bytes give 409600000 bytes, which is 390
     * MiB. That is under 512, so flagMem is cleared.
     */
    public void checkMemory(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        long megAvailable ;


        bytesAvailable = (statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong()  );
        megAvailable = bytesAvailable / (1024 * 1024);

        if (megAvailable < 512)
            flagMem = false;

        System.out.println("MEMORIA = "+megAvailable);



    }


    public void createNotification(){
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses its own channel at default importance, apart from the high-importance service
            // channel.
            NotificationChannel notificationChannel = new NotificationChannel("ChannelId3", "record", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Video recorder");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"ChannelId3");

        builder.setSmallIcon(R.drawable.ic_shortcut_video)
                .setContentTitle("Video Capture Success!!")
                .setContentText("Go to the gallery to view it")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = builder.build();


        // Id 0 differs from the foreground id 1, so this notice shows alongside the service
        // notification. Each later save replaces the previous notice.
        notificationManager.notify(0, notification);
    }


    /**
     * A lifecycle owner moved only by explicit calls, so camera use follows the service's commands
     * rather than any screen. It begins in CREATED.
     */
    public class CustomLifeCycleOwner implements LifecycleOwner{

        LifecycleRegistry lifecycleRegistry;

        public CustomLifeCycleOwner(){
            lifecycleRegistry = new LifecycleRegistry(this);
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        }

        public void start(){

            // CameraX opens the camera for bound use cases once the owner reaches STARTED.
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);


        }

        public void stop(){

            // DESTROYED ends a lifecycle, which is why onStartCommand makes a new owner rather
            // than restarting this one.
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }

}
