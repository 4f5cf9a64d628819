/*
 * Lets the user set the title and text of the recording service's notification. send copies both
 * fields into BackgroundCamera's static fields and the shared preference file, then closes the
 * screen. cancel closes it without saving.
 */
package com.welvirio.videorecorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CustomNotification extends AppCompatActivity {


    EditText NotificationTitle ;
    EditText NotificationText ;













    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_notification);


        NotificationTitle = findViewById(R.id.title);
        NotificationText = findViewById(R.id.editText);





    }




    public void send(View view){


        String title = NotificationTitle.getText().toString();
        String text = NotificationText.getText().toString();
        BackgroundCamera.notificationText = text;
        BackgroundCamera.notificationTitle = title;



        // Both services reload these keys on every start, so the stored values are what take
        // effect. Empty fields are saved as empty strings, and these replace the defaults.
        SharedPreferences sharedPreferences = getSharedPreferences("myfile",MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notificationTitle",title);
        editor.putString("notificationText",text);
        editor.commit();


        Toast.makeText(this,"Done!",Toast.LENGTH_LONG).show();
        onBackPressed();





    }













    public void cancel(View view){
        onBackPressed();
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // finishAndRemoveTask also drops the task from the recents list.
        finishAndRemoveTask();

    }



}
