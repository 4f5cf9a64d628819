/*
 * Shows the terms screen and keeps the user there until they accept. Back is refused with a toast
 * while i is 0. Accept increments i, stores it under "terms" in the shared preference file, and
 * then leaves through the now-allowed back path. Reject shows a toast and opens the app's store
 * listing in a viewer.
 */
package com.welvirio.videorecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Conditions extends AppCompatActivity {


    public int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);

    }


    @Override
    public void onBackPressed() {

        if(i == 0)
            Toast.makeText(this,"ACCEPT OR REJECT TERMS AND CONDITIONS!",Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();

    }


    public void accept(View view){
        i++;


        SharedPreferences sharedPreferences = getSharedPreferences("myfile",MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("terms",i);
        // commit writes synchronously, so the value is stored before the activity closes.
        editor.commit();

        onBackPressed();



    }



    public void reject(View view){

        Toast.makeText(this,"If reject terms Uninstall app!",Toast.LENGTH_SHORT).show();

        Uri packageURI = Uri.parse("https://play.google.com/store/apps/details?id=com.welvirio.videorecorder");
        Intent uninstallIntent = new Intent(Intent.ACTION_VIEW, packageURI);
        startActivity(uninstallIntent);



    }


}
