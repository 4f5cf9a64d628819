/*
 * Shows an information screen with a banner ad, a back action and a button that opens an external
 * web page, and it shares the navigation drawer used by the other screens. onCreate loads the ad,
 * finds the drawer views and installs the menu listener, and onResume installs the listener again
 * so the title and the checked item are correct after returning.
 */
package com.welvirio.videorecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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

/**
 * Besides the drawer methods, the public methods that take a View are meant to be used as click
 * handlers.
 */
public class MainInfo extends AppCompatActivity implements DrawerAction{
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView nameActivity;
    public AdView adView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // As on the other screens, the ad request is sent right after initialisation starts,
        // without waiting for the empty callback.
        adView2=findViewById(R.id.adview2);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);

        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.nav_view);
        nameActivity=findViewById(R.id.nameActivity);

        navigationEventDrawer();
    }



    /**
     * The back control behaves just like the system back button, so this screen is closed and the
     * previous screen returns.
     */
    public void backInfo(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * The system chooses an app that can show the page. Only the parsed URI is put in the intent,
     * with no extras.
     */
    public void linkTermsAndConditions(View view){
        Uri uri=Uri.parse("https://pages.flycricket.io/record-video-backgro-0/privacy.html");
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This sets the title back to "Info" and marks the Info menu item again.
        navigationEventDrawer();
    }

     @Override
    public void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void closeDrawer(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Choosing "Info" only closes the drawer. Each other handled item closes the drawer and starts
     * its screen with a plain intent without finishing this one, so the new screen is added on
     * top.
     */
    @Override
    public void navigationEventDrawer() {
        nameActivity.setText("Info");
        navigationView.setCheckedItem(R.id.infoMenu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.docScanner:
                        closeDrawer(null);
                        Intent k=new Intent();
                        k.setClass(getApplicationContext(),MainDocScanner.class);
                        startActivity(k);
                        break;
                    case R.id.infoMenu:
                        closeDrawer(null);
                        break;
                    case R.id.ipCamera:
                        closeDrawer(null);
                        Intent t=new Intent();
                        t.setClass(getApplicationContext(),MainIpCamera.class);
                        startActivity(t);
                        break;
                    case R.id.qrScanner:
                        closeDrawer(null);
                        Intent x=new Intent();
                        x.setClass(getApplicationContext(),MainQrScanner.class);
                        startActivity(x);
                        break;
                    case R.id.recordVideoBackground:
                        closeDrawer(null);
                        Intent y=new Intent();
                        y.setClass(getApplicationContext(),MainRecordVideoBackground.class);
                        startActivity(y);
                        break;
                }
                return true;
            }
        });
    }

}
