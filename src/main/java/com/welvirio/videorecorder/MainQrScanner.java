/*
 * Scans codes through the camera preview, shows the decoded text in a toast and reveals a button
 * that opens it with an ACTION_VIEW intent; the same navigation drawer links to the other screens.
 * The decode callback passes its result to the UI thread and keeps the text in link, which the
 * button handler parses. The preview starts in onResume and on taps on the scanner view, and its
 * resources are released in onPause.
 */
package com.welvirio.videorecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.Result;

public class MainQrScanner extends AppCompatActivity implements DrawerAction {

    /**
     * Created in onCreate and bound to the scanner view; the lifecycle methods start it and
     * release it.
     */
    private CodeScanner mCodeScanner;

    public Button clickScanner;

    /**
     * Last decoded text; it stays null until the first decode and is replaced by each new one.
     */
    public String link;

    public DrawerLayout drawerLayout;

    public NavigationView navigationView;

    public TextView nameActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_qr_scanner);

        clickScanner = findViewById(R.id.clickScanner);

        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.nav_view);
        nameActivity = findViewById(R.id.nameActivity);
        navigationEventDrawer();

        CodeScannerView scannerView = findViewById(R.id.scanner_view);

        mCodeScanner = new CodeScanner(this, scannerView);

        // The result is handled on the UI thread because it shows a toast and changes a view's
        // visibility.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                MainQrScanner.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        link = result.getText();
                        Toast.makeText(getApplicationContext(), result.getText(), Toast.LENGTH_SHORT).show();
                        clickScanner.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // A tap restarts the preview, for example to scan another code after a result.
        scannerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCodeScanner.startPreview();

            }

        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        navigationEventDrawer();
        // Runs on every resume because onPause released the camera.
        mCodeScanner.startPreview();

    }

    @Override
    protected void onPause() {
        // Releasing before super.onPause frees the camera as soon as the screen is no longer in
        // front.
        mCodeScanner.releaseResources();

        super.onPause();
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
        nameActivity.setText("QR Scanner");
        navigationView.setCheckedItem(R.id.qrScanner);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()){

                    case R.id.ipCamera:
                        closeDrawer(null);
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),MainIpCamera.class);
                        startActivity(intent);
                        break;

                    case R.id.docScanner:
                        closeDrawer(null);
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(),MainDocScanner.class);
                        startActivity(intent2);
                        break;

                    case R.id.qrScanner:
                        closeDrawer(null);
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

    /**
     * Parses the decoded text into a URI and asks the system for any app that views it. The button
     * is hidden afterwards whether or not an app was found, and it comes back only after the next
     * decode.
     */
    public void setClickScanner(View v) {
        Uri link_web = Uri.parse(link);
        Intent i = new Intent(Intent.ACTION_VIEW,link_web);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Plain text, or a link that no installed app opens.
            Toast.makeText(getApplicationContext(), "No app can open this code!", Toast.LENGTH_SHORT).show();
        }
        clickScanner.setVisibility(View.INVISIBLE);
    }

}
