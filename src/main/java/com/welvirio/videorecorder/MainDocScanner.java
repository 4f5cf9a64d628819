/*
 * Shows the folders stored in an app-private directory as a list, lets the user add, open or
 * delete them, and hosts the shared navigation drawer and a banner ad. onCreate reads the
 * directory's entry names into the static list pdf, which is also the adapter's backing list.
 * addFolder and deleteFolder change both the disk and pdf, then call notifyDataSetChanged so the
 * rows redraw. They depend on mydir, pdf, arrayAdapter and sharedPreferences, so they must run
 * only after onCreate has set those fields.
 */
package com.welvirio.videorecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer handling comes from DrawerAction: openDrawer and closeDrawer act on the start edge, and
 * navigationEventDrawer wires the menu.
 */
public class MainDocScanner extends AppCompatActivity implements DrawerAction{
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView nameActivity;
    public ListView listaDocumenti;
    public AdView adView4;
    /**
     * These static fields are replaced on every onCreate, and the dialog listeners and the adapter
     * read them when they run rather than when they are created.
     */
    static MylistAdapter arrayAdapter;
    static SharedPreferences sharedPreferences;
    static File mydir;
    static ArrayList<String> pdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_doc_scanner);
        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.nav_view);
        nameActivity=findViewById(R.id.nameActivity);

        navigationEventDrawer();

        mydir = this.getDir("DirPdf", Context.MODE_PRIVATE); //directory per i pdf
        if (!mydir.exists()) {                               //se non esiste la creo
            mydir.mkdirs();
        }

        // Every entry name in mydir is listed, files as well as folders, in the order that
        // File.list returns them.
        pdf=new ArrayList<String>();
        String[] listaDir=mydir.list();
        for (int i = 0; i <listaDir.length ; i++) {
            pdf.add(listaDir[i]);
        }
        listaDocumenti=findViewById(R.id.listaDocumenti);

        // The adapter wraps pdf itself, so editing pdf and then calling notifyDataSetChanged
        // updates the list without building a new adapter.
        arrayAdapter=new MylistAdapter(this,R.layout.list_item_folder_doc_scanner,R.id.textviewFolder,pdf);
        listaDocumenti.setAdapter(arrayAdapter);

        // The "myfile" preferences hold the "numDoc" counter that addFolder uses to build default
        // names.
        sharedPreferences=getSharedPreferences("myfile",MODE_PRIVATE);

        adView4 = findViewById(R.id.adview4);
        // The ad SDK is initialised with an empty callback, and the ad is requested straight away
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest4 = new AdRequest.Builder().build();
        adView4.loadAd(adRequest4);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running this again on resume restores the title and the checked menu item after the user
        // comes back from another screen, because the drawer starts other screens without
        // finishing this one.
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
     * Choosing the current screen only closes the drawer. Every other handled item closes the
     * drawer and starts its screen. An unhandled id does nothing, and true is still returned, so
     * the selection counts as handled.
     */
    @Override
    public void navigationEventDrawer() {
        nameActivity.setText("Doc Scanner");
        navigationView.setCheckedItem(R.id.docScanner);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.docScanner:
                        closeDrawer(null);
                        break;
                    case R.id.ipCamera:
                        closeDrawer(null);
                        Intent intent=new Intent();
                        intent.setClass(getApplicationContext(),MainIpCamera.class);
                        startActivity(intent);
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
                    case R.id.infoMenu:

                        closeDrawer(null);
                        Intent z=new Intent();
                        z.setClass(getApplicationContext(),MainInfo.class);
                        startActivity(z);
                        break;
                }
                return true;
            }
        });

    }


//creo un inputTextField
    public void addFolder(View view){
        // The text entered here becomes the new folder's name when OK is pressed. Cancel closes
        // the dialog and creates nothing.
        EditText inputEditTextField = new EditText(MainDocScanner.this);

        inputEditTextField.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.skyblue2)));

        AlertDialog dialog = new AlertDialog.Builder(MainDocScanner.this)
                .setTitle("Enter Folder Name")
                .setView(inputEditTextField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nomeDocumento = inputEditTextField.getText().toString();
                        // An empty name is replaced by a numbered default name. For example, with
                        // numDoc at 0 the folder is named "NewDocument0" and 1 is stored, so the
                        // next empty entry gives "NewDocument1". A name made only of spaces is not
                        // empty and is kept as typed.
                        if(nomeDocumento.equals("")){
                            int indiceNomeDefault=sharedPreferences.getInt("numDoc",0);
                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            nomeDocumento="NewDocument"+indiceNomeDefault;
                            editor.putInt("numDoc",++indiceNomeDefault);
                            editor.commit();
                        }
                        // The typed name is joined to the private directory's path.
                        File folder = new File (mydir.getAbsolutePath()+File.separator+nomeDocumento);
                        // An existing folder is left as it is, and a name already listed is not
                        // added again.
                        if(!folder.exists()) folder.mkdirs();
                        if(!pdf.contains(folder.getName())) pdf.add(folder.getName());
                        // The list is redrawn even when nothing was added, which does no harm.
                        arrayAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton("Cancel",null)
                .create();

        // The buttons are coloured in the show listener because getButton returns them only once
        // the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn_neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn_neg.setTextColor(getColor(R.color.skyblue2));
                Button btn_pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn_pos.setTextColor(getColor(R.color.skyblue2));
            }
        });
        dialog.show();
    }

    /**
     * Only a "Yes" in the confirmation dialog removes anything. It drops the first matching name
     * from pdf, deletes the folder and all its contents from disk, and redraws the list.
     */
    public void deleteFolder(String nomeDir){
        new AlertDialog.Builder(MainDocScanner.this)
                .setIcon(R.drawable.ic_delete_list_item)
                .setTitle("Are you sure ?")
                .setMessage("Do you want to delete this folder?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pdf.remove(nomeDir);
                        File file=new File (mydir.getAbsolutePath()+File.separator+nomeDir);

                        deleteRecursive(file);
                        arrayAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No",null)
                .show();
    }
    /**
     * The walk goes depth-first, so children are deleted before their parent, because File.delete
     * removes a directory only when it is empty. The results of delete are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) deleteRecursive(child);
        fileOrDirectory.delete();
    }


    /**
     * Each row shows one name from pdf. Tapping the name opens it in DocumentGallery, and the
     * delete icon asks before removing it.
     */
    public class MylistAdapter extends ArrayAdapter<String> {
        public int layout;
        public MylistAdapter(Context context, int layout, int textViewResourceId, List<String> objects) {
            super(context, layout, textViewResourceId,objects);
            this.layout = layout;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. A recycled row gets new
            // listeners on every call, replacing those from the position it showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_folder_doc_scanner, null);
            }
            ImageView pdfIcon=convertView.findViewById(R.id.pdfIcon);

            TextView textView = convertView.findViewById(R.id.textviewFolder);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(),DocumentGallery.class);
                    // The row's current text, which is the folder name, is passed to the gallery
                    // under the key "nameDocument".
                    intent.putExtra("nameDocument",textView.getText());
                    startActivity(intent);

                }
            });
            ImageView deleteIcon=convertView.findViewById(R.id.deleteFolder);

            // The listeners read this text when they are clicked, not when they are set, so they
            // always act on the name the row is currently showing.
            textView.setText(pdf.get(position));

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shown name is passed on, so deleteFolder removes that same string from
                    // pdf and builds the same path on disk.
                    deleteFolder((String) textView.getText());
                }
            });

            return convertView;
        }

        /**
         * This only calls the base implementation, which refreshes the attached ListView.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


}
