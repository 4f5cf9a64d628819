package com.welvirio.videorecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutionException;

/**
 * Takes one picture with the camera of the "camera" extra into the recording folder, then
 * finishes and removes its own task, like RecordVideoShortCut.
 */
public class TakePictureShortCut extends AppCompatActivity {

    int camera=0;
    String pathFile;

    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;
    private ImageCapture imageCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture_short_cut);
        Intent myIntent=getIntent();

        //RECUPERO DATI
        camera=myIntent.getIntExtra("camera",0);
        System.out.println("LOG SHORTCUT FOTO CAMERA "+camera);

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // Same form as the services' video names: fields not zero-padded, month from 1, hour 0 to 23.
        String timeStamp = "_" + gregorianCalendar.get(Calendar.YEAR)
                + "_" + (gregorianCalendar.get(Calendar.MONTH) + 1)
                + "_" + gregorianCalendar.get(Calendar.DAY_OF_MONTH)
                + "_" + gregorianCalendar.get(Calendar.HOUR_OF_DAY)
                + "_" + gregorianCalendar.get(Calendar.MINUTE)
                + "_" + gregorianCalendar.get(Calendar.SECOND);

        SharedPreferences sharedPreferences = getSharedPreferences("myfile",MODE_PRIVATE);
        pathFile = sharedPreferences.getString("pathFile", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        String fileName = sharedPreferences.getString("fileName", "/backgroundCamera");
        int orientation = sharedPreferences.getInt("orientation",0);
        int width = sharedPreferences.getInt("width",1080);
        int height = sharedPreferences.getInt("height",1920);

        pathFile  += "/" + fileName + timeStamp + ".jpg";

        // Any nonzero "camera" extra selects the front camera.
        if(camera==0)
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        else
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

        try {
            cameraProvider = ProcessCameraProvider.getInstance(this).get();
            imageCapture = new ImageCapture.Builder()
                    .setTargetResolution(new Size(width,height))
                    .setTargetRotation(orientation)
                    .build();
            // The provider is process-wide, so earlier bindings are cleared before binding again.
            cameraProvider.unbindAll();
            // The activity is the lifecycle owner: CameraX opens the camera once it is started
            // and releases it when it is destroyed.
            cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity's own lifecycle reaches STARTED only after onStart returns, so the picture is
     * taken here. The activity finishes only in the callbacks, since finishing earlier would
     * release the camera before the picture is written.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File file = new File(pathFile);
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Toast.makeText(getApplicationContext(),"Picture Capture Success"+file.getAbsolutePath(),Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Toast.makeText(getApplicationContext(),"Picture Capture Failed",Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
            }
        });
    }
}
