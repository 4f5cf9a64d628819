/*
 * Shows the images stored in one named folder inside the app's private "DirPdf" directory, lets
 * the user add pages through ScanActivity, edit or delete them, and export them all as one PDF.
 * onCreate reads the folder name from the launching intent, fills the static foto list from that
 * folder and binds it to MylistAdapter. Every later path is built from mydir, nameDocument and an
 * entry of foto, so the list and the folder must stay in step. Scanner results come back through
 * intentActivityResultLauncher, are saved as JPEG into the folder, appended to foto and opened in
 * the image editor. Both PDF paths size each page to the largest image width and height and center
 * each image on a white page.
 */
package com.welvirio.videorecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.scanlibrary.ScanActivity;

import iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocumentGallery extends AppCompatActivity implements DrawerAction {

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView nameActivity;
    public ImageView openTakeFoto;
    public TextView takeFoto;
    public TextView openGallery;
    public ListView DocumentGallery;
    /**
     * Folder name under mydir; also used as the screen title and as the prefix of numbered PDF
     * names.
     */
    public String nameDocument;
    /**
     * Static: shared by every instance of this activity and reassigned by each onCreate, so the
     * most recently created instance decides their values.
     */
    static MylistAdapter arrayAdapter;
    /**
     * File names only, not paths; their order is both the list order and the page order of the
     * exported PDF.
     */
    static ArrayList<String> foto;
    static File mydir;
    static SharedPreferences sharedPreferences;
    public ProgressBar progressBar;
    /**
     * Shared by takePhoto and openGallery; one callback handles the result of either.
     */
    public ActivityResultLauncher<Intent> intentActivityResultLauncher;
    public AdView adView5;
    /**
     * Holds the last loaded interstitial, or null after a failed load.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_gallery);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.nav_view);
        nameActivity = findViewById(R.id.nameActivity);
        // getExtras() is null when the intent carries no extras, so callers must pass at least
        // one; a missing "nameDocument" key falls back to "DocumentGallery".
        nameDocument = getIntent().getExtras().getString("nameDocument", "DocumentGallery");
        // Runs after nameActivity and nameDocument are set, because it writes the title from them.
        navigationEventDrawer();
        openTakeFoto = findViewById(R.id.openTakeFoto);
        DocumentGallery = findViewById(R.id.DocumentGallery);
        // getDir creates the private directory when it does not exist yet.
        mydir = this.getDir("DirPdf", Context.MODE_PRIVATE);
        foto = new ArrayList<>();
        File file = new File(mydir.getAbsolutePath()+File.separator+nameDocument);
        // File.list gives names in no guaranteed order and no sorting is applied, so page order
        // follows the file system.
        String[] files = file.list();
        for (int i = 0; i < files.length; i++) {
            foto.add(files[i]);
        }
        // The adapter wraps foto itself, so any change to foto followed by notifyDataSetChanged
        // shows in the list.
        arrayAdapter = new MylistAdapter(this, R.layout.list_item_document_gallery, R.id.textviewFoto, foto);
        DocumentGallery.setAdapter(arrayAdapter);
        // The "myfile" preferences hold two counters: "pub" for ads and "numDownload" for numbered
        // PDF names.
        sharedPreferences = getSharedPreferences("myfile", Context.MODE_PRIVATE);
        openGallery = findViewById(R.id.openGallery);
        takeFoto = findViewById(R.id.takeFoto);
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                // A result without data, for example when the scanner is closed without a scan, is
                // ignored.
                if (data != null) {
                    Uri resultUri = result.getData().getExtras().getParcelable("scannedResult");
                    if (resultUri != null) {
                        Bitmap bitmap = null;
                        try {
                            // The image is read into memory before its content entry is deleted,
                            // so from here on it survives only as the copy written below.
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                            getContentResolver().delete(resultUri, null, null);
                            // The name is "pic" plus the current millisecond clock value, which
                            // stays unique unless two results are saved in the same millisecond.
                            String name = "pic" + new Date().getTime() + ".jpg";
                            String fullPath_resIm = mydir.getAbsolutePath() + File.separator+nameDocument+File.separator + name;
                            FileOutputStream out = new FileOutputStream(fullPath_resIm);
                            // JPEG quality 50 on the 0 to 100 scale; the file is closed before its
                            // name joins foto, so the adapter never decodes a half-written file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            out.close();
                            // Reached only when the write succeeded; an IOException above skips
                            // this, leaving foto unchanged.
                            foto.add(name);
                            arrayAdapter.notifyDataSetChanged();
                            File path = new File(resultUri.getPath());
                            // Also removes whatever file or directory sits at the URI's path on
                            // disk, recursively.
                            deleteRecursive(path);
                            // Opens the new page in the editor at once, which saves over the same
                            // file.
                            modifyFoto(name);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        progressBar = findViewById(R.id.progressBar);
        adView5 = findViewById(R.id.adview5);
        // The listener is empty, so the banner request below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest5 = new AdRequest.Builder().build();
        adView5.loadAd(adRequest5);
        loadInterstialAds();

    }
    /**
     * Reads the "pub" counter, requests an interstitial and stores the counter plus one right
     * away, before the load finishes, since InterstitialAd.load reports back later through the
     * callback.
     */
    public void loadInterstialAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        SharedPreferences sharedPreferences=getSharedPreferences("myfile",Context.MODE_PRIVATE);
        // Default 3: the first call reads 3 and shows the ad, the next calls read 4 and 5 and only
        // load it, and the call that reads 6 shows it again.
        final int num=sharedPreferences.getInt("pub",3);
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("ADS", "onAdLoaded");
                // Show the interstitial only every third time
                if(num%3==0){
                    mInterstitialAd.show(DocumentGallery.this);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                Log.i("ADS", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("pub",num+1);
        // commit writes synchronously, so the next call of this method already reads the new
        // value.
        editor.commit();
    }

    @Override
    public void openDrawer(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void closeDrawer(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows; since getView decodes each file from disk, changes saved by the image
        // editor show on return.
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void navigationEventDrawer() {
        nameActivity.setText(nameDocument);
        navigationView.setCheckedItem(R.id.docScanner);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.qrScanner:
                        closeDrawer(null);
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), MainQrScanner.class);
                        startActivity(intent);
                        return true;
                    case R.id.ipCamera:
                        closeDrawer(null);
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), MainIpCamera.class);
                        startActivity(intent);
                        return true;
                    case R.id.docScanner:
                        closeDrawer(null);
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), MainDocScanner.class);
                        startActivity(intent);
                        return true;
                    case R.id.infoMenu:
                        closeDrawer(null);
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), MainInfo.class);
                        startActivity(intent);
                        return true;
                    case R.id.recordVideoBackground:
                        closeDrawer(null);
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), MainRecordVideoBackground.class);
                        startActivity(intent);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    public void takePhoto(View v){
        Intent intent = new Intent(this, ScanActivity.class);
        // ScanActivity receives 4 under "selectContent" here and 5 from openGallery; both results
        // arrive in the same callback.
        intent.putExtra("selectContent", 4);
        intentActivityResultLauncher.launch(intent);
    }

    public void openTakeFotoOptions(View v){
        // Only takeFoto's visibility is read, and both labels are switched together, so they
        // always share one state.
        if(takeFoto.getVisibility()==View.VISIBLE){
            takeFoto.setVisibility(View.INVISIBLE);
            openGallery.setVisibility(View.INVISIBLE);
        }
        else{
            takeFoto.setVisibility(View.VISIBLE);
            openGallery.setVisibility(View.VISIBLE);
        }
    }

    public void openGallery(View v) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", 5);
        intentActivityResultLauncher.launch(intent);
    }

    /**
     * Nothing changes until "Yes" is pressed; then the name leaves foto, the file leaves the
     * folder, and the list is refreshed.
     */
    public void deleteFoto(final String nome) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_delete_list_item).setTitle("Are you sure ?").setMessage("Do you want to delete this Document?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ArrayList.remove(Object) drops only the first equal entry, which suffices
                // because names in one folder are unique.
                foto.remove(nome);
                File file = new File(mydir.getAbsolutePath()+File.separator+nameDocument+File.separator + nome);
                deleteRecursive(file);
                arrayAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Depth first: children are deleted before their parent, because File.delete fails on a
     * non-empty directory. A plain file gets one delete call, and each boolean result is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * ArrayAdapter over foto whose getView draws each row with a thumbnail decoded from disk plus
     * delete and edit handlers.
     */
    public class MylistAdapter extends ArrayAdapter<String> {
        public int layout;

        public MylistAdapter(Context context, int layout, int textId, List<String> objects) {
            super(context, layout, textId, objects);
            this.layout = layout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated without a parent.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.list_item_document_gallery, null);
            }
            ImageView imageview = convertView.findViewById(R.id.previewFotoinFolder);
            final TextView textview = convertView.findViewById(R.id.textviewFoto);
            // Decodes the full-size image on every bind, with no caching or downsampling.
            Bitmap bitmap = BitmapFactory.decodeFile(mydir.getAbsolutePath() +File.separator+nameDocument+File.separator+foto.get(position));
            imageview.setImageBitmap(bitmap);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the name from the row's text at click time, not from position, so a
                    // recycled row acts on the name it currently shows.
                    modifyFoto(textview.getText().toString());
                }
            });

            ImageView delete = convertView.findViewById(R.id.deleteFoto);
            // Set before any click can happen, so both click handlers see this row's current name.
            textview.setText(foto.get(position));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFoto(textview.getText().toString());
                }
            });


            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Starts only when there is at least one image; the progress bar shown here is hidden by
     * PdfDownload's OK or Cancel buttons.
     */
    public void createPDF(View v) throws IOException {

        if (foto.size()>0) {
            progressBar.setVisibility(View.VISIBLE);
            // PdfDownload runs on a background thread but posts its dialog, and with it all page
            // drawing, to the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    PdfDownload();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "There are no Document", Toast.LENGTH_SHORT).show();
        }
    }

    public void modifyFoto(String path) {
        // Passing the same path as input and output makes the editor save over the original image.
        String img =mydir.getAbsolutePath() +File.separator+nameDocument+File.separator+path;
        try {
            Intent intent = new ImageEditorIntentBuilder(this, img, img)
                    .withAddText()
                    .withPaintFeature()
                    .withFilterFeature()
                    .withRotateFeature()
                    .withCropFeature()
                    .withBrightnessFeature()
                    .withSaturationFeature()
                    .withBeautyFeature()
                    .withStickerFeature()
                    .forcePortrait(true)
                    .setSupportActionBarVisibility(false)
                    .build();

            startActivity(intent);

        } catch (Exception e) {
            Log.e("Demo App", e.getMessage());
        }
    }

    /**
     * Decodes every image in full and keeps the largest width; an empty foto gives 0.
     */
    public int getMaxWidth(){
        int maxWidth = 0;
        for (int i = 0; i < foto.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(mydir.getAbsolutePath()+File.separator+nameDocument+ File.separator + foto.get(i));
            if (bitmap.getWidth() > maxWidth) {
                maxWidth = bitmap.getWidth();
            }
        }
        return maxWidth;
    }

    /**
     * Same scan as getMaxWidth but for heights; together they give one page size that fits every
     * image.
     */
    public int getMaxHeight(){
        int maxHeight = 0;
        for (int i = 0; i < foto.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(mydir.getAbsolutePath()+File.separator+nameDocument+ File.separator + foto.get(i));
            if (bitmap.getHeight() > maxHeight) {
                maxHeight = bitmap.getHeight();
            }
        }
        return maxHeight;
    }

    /**
     * Asks for a file name and writes all images as a PDF into the public Downloads directory,
     * where an existing file of the same name is overwritten.
     */
    public void PdfDownload() {
        final EditText inputEditTextField = new EditText(getApplicationContext());
        inputEditTextField.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.skyblue2)));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(DocumentGallery.this)
                        .setTitle("Enter Pdf name")
                        .setView(inputEditTextField)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String inputText = inputEditTextField.getText().toString();
                                // An empty name becomes nameDocument plus the "numDownload"
                                // counter: with folder "Receipts" and counter 2 the file is
                                // "Receipts2.pdf" and the counter becomes 3. A typed name leaves
                                // the counter alone.
                                if (inputText.equals("")) {
                                    int num = sharedPreferences.getInt("numDownload", 0);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    inputText = nameDocument + num;
                                    edit.putInt("numDownload", num + 1);
                                    edit.commit();
                                }
                                PdfDocument pdfDocument = new PdfDocument();
                                final int maxWidth = getMaxWidth();
                                final int maxHeight = getMaxHeight();

                                // One PageInfo is reused for every page, so all pages share one
                                // size: images of 1000x1400 and 1200x900 give 1200x1400 pages.
                                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(maxWidth, maxHeight, foto.size()).create();
                                for (int index = 0; index < foto.size(); index++) {
                                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                    Canvas canvas = page.getCanvas();
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#ffffff"));
                                    // Fills the page white so the margins around smaller images
                                    // are white.
                                    canvas.drawPaint(paint);
                                    Bitmap bitmap = BitmapFactory.decodeFile(mydir.getAbsolutePath()+File.separator+nameDocument+ File.separator + foto.get(index));
                                    // Scaling to the bitmap's own width and height keeps its size
                                    // unchanged.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                    // Centers by integer offsets: a 1000x900 image on a 1200x1400
                                    // page starts at x 100, y 250, while an image of the full page
                                    // size starts at 0, 0.
                                    canvas.drawBitmap(bitmap, (maxWidth - bitmap.getWidth()) / 2, (maxHeight - bitmap.getHeight()) / 2, null);
                                    pdfDocument.finishPage(page);
                                }
                                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                try (FileOutputStream out = new FileOutputStream(new File(file.getAbsolutePath() + File.separator + inputText + ".pdf"))) {
                                    pdfDocument.writeTo(out);
                                    Toast.makeText(getApplicationContext(), "PDF saved in the download folder!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (IOException e) {
                                    Toast.makeText(getApplicationContext(), "PDF not Saved!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                                // Runs after success or failure, releasing the document either
                                // way.
                                pdfDocument.close();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel writes nothing and leaves the counter unchanged.
                                progressBar.setVisibility(View.INVISIBLE);

                            }
                        })
                        .create();
                // The buttons are recolored in onShow because AlertDialog.getButton returns them
                // only once the dialog is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.skyblue2));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.skyblue2));
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds a PDF named nameDocument plus the "numDownload" counter, saves it to Downloads and
     * opens it in a viewer. The background task hops straight back to the UI thread, so all
     * decoding and drawing happen there.
     */
    public void viewPdf(View v) throws InterruptedException {
        if (foto.size()>0) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int num = sharedPreferences.getInt("numDownload", 0);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // With folder "Receipts" and counter 4 the file is "Receipts4.pdf";
                            // the counter becomes 5 only after a successful write, so a failed
                            // write reuses 4 next time.
                            String pdfname = nameDocument + num;
                            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            String filePath = file.getAbsolutePath() + File.separator + pdfname + ".pdf";
                            PdfDocument pdfDocument = new PdfDocument();
                            final int maxWidth = getMaxWidth();
                            final int maxHeight = getMaxHeight();
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(maxWidth, maxHeight, foto.size()).create();
                            for (int i = 0; i < foto.size(); i++) {
                                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                Canvas canvas = page.getCanvas();
                                Paint paint = new Paint();
                                paint.setColor(Color.parseColor("#ffffff"));
                                canvas.drawPaint(paint);
                                Bitmap bitmap = BitmapFactory.decodeFile(mydir.getAbsolutePath()+File.separator+nameDocument+ File.separator + foto.get(i));
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                canvas.drawBitmap(bitmap, (maxWidth - bitmap.getWidth()) / 2, (maxHeight - bitmap.getHeight()) / 2, null);
                                pdfDocument.finishPage(page);
                            }

                            // The file is closed before a viewer is offered; a failed write offers none.
                            try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
                                pdfDocument.writeTo(out);
                                edit.putInt("numDownload", num + 1);
                                edit.commit();
                                Toast.makeText(getApplicationContext(), "PDF Created for View!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.INVISIBLE);
                            } catch (IOException e) {
                                Toast.makeText(getApplicationContext(), "PDF not Created!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.INVISIBLE);
                                return;
                            } finally {
                                pdfDocument.close();
                            }

                            // From API 24, file URIs cannot be passed to other apps, so a content
                            // URI from FileProvider with authority "com.scanlibrary.provider" is
                            // used; getUriForFile throws IllegalArgumentException if that
                            // provider's paths do not cover the Downloads file.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File file1 = new File(filePath);
                                Uri pdfUri = FileProvider.getUriForFile(DocumentGallery.this, "com.scanlibrary.provider", file1);
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                intent1.setData(pdfUri);
                                // The read grant lets the viewing app open the content URI;
                                // setFlags replaces any flags set earlier.
                                intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(intent1);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "The file cannot be viewed please download a pdf viewer!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Below API 24 a file URI is used with an explicit PDF type,
                                // offered through a chooser.
                                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
                                Intent intent1 = Intent.createChooser(intent, "Open File");
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "There are no Document", Toast.LENGTH_SHORT).show();
        }
    }

}
