/*
 * Drives the document scanner screens under Robolectric: folders kept under the private DirPdf
 * directory, the gallery of page images in one folder, the scan flow through ScanActivity and the
 * camera or picker it asks, and PDF export to the Downloads folder. PdfHost replaces PdfDocument
 * so each finished page is kept as a bitmap the tests can inspect pixel by pixel. Helpers build
 * activities, find views by text, answer the latest dialog and wait for work done off the main
 * thread; each wait idles the main looper so posted UI updates run before assertions.
 */
package com.welvirio.videorecorder;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.scanlibrary.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DocScannerTest.PdfHost.class)
public class DocScannerTest {

    /** The host has no native PDF backend; this one draws each page into a bitmap and keeps it. */
    @Implements(PdfDocument.class)
    public static class PdfHost {
        /**
         * Static so the tests can read the pages after the export; each new PdfDocument clears it,
         * so it holds only the latest document's pages.
         */
        static final List<Bitmap> pages = new ArrayList<>();
        /**
         * The bitmap of the page being drawn; finishPage stores this one, so each startPage must
         * be followed by its finishPage before the next page starts.
         */
        private Bitmap page;

        @Implementation protected void __constructor__() { pages.clear(); }

        @Implementation protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            // Wraps a Canvas on the bitmap in a real Page, so whatever the app draws on the page's
            // canvas lands in the bitmap.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation protected void finishPage(PdfDocument.Page p) { pages.add(page); }

        @Implementation protected void writeTo(OutputStream out) throws IOException {
            // Writes a short header carrying the page count, enough for the tests' check that the
            // saved file is not empty.
            out.write(("%PDF-1.4\n% " + pages.size() + " pages\n%%EOF\n").getBytes());
        }
    }

    private Application app;
    private File dirPdf, downloads;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getDir creates the folder if needed; the scanner's document folders are expected
        // directly inside it.
        dirPdf = app.getDir("DirPdf", Context.MODE_PRIVATE);
        prefs = app.getSharedPreferences("myfile", Context.MODE_PRIVATE);
        prefs.edit().putInt("terms", 1).commit();
        // FileProvider keeps its roots from an earlier test's folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Read after the public directory is redirected, so Downloads resolves inside the emulated
        // external storage.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Depth-first search for the first TextView whose text equals the given text; buttons are
     * TextViews, so it finds "ADD FOLDER". Returns null when nothing matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }

    private static void answer(String text, int button) {
        AlertDialog d = dialog();
        // With text given, the dialog's custom view must be an EditText; null skips typing for
        // yes/no dialogs.
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        // Idles so the click's work, such as creating or deleting a folder and refreshing the
        // list, runs before the caller checks.
        idle();
    }

    private static View row(Activity a, int list, int i) {
        // Idles first so adapter changes are laid out; the child at i is null if that row is not
        // laid out.
        idle();
        return ((ListView) a.findViewById(list)).getChildAt(i);
    }

    private static void jpeg(File f, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // A solid-colour JPEG at quality 95, so each page's colour can be told apart after
        // decoding.
        try (OutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, out); }
    }

    private static void assertJpeg(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header, which is enough to read the MIME type without loading pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
    }

    private MainDocScanner docScanner() {
        return Robolectric.buildActivity(MainDocScanner.class).setup().get();
    }

    private DocumentGallery gallery(String name) {
        // The folder must exist before the gallery opens, since it lists the folder named by the
        // nameDocument extra.
        new File(dirPdf, name).mkdirs();
        Intent open = new Intent(app, DocumentGallery.class).putExtra("nameDocument", name);
        return Robolectric.buildActivity(DocumentGallery.class, open).setup().get();
    }

    /** Taps the option, runs the scan screen it starts, gives it the other app's answer, hands back its result. */
    private Intent scan(DocumentGallery g, int option, int answer, Uri picked) throws IOException {
        // The first button opens the choices; option then picks the camera or the picker.
        g.findViewById(R.id.openTakeFoto).performClick();
        g.findViewById(option).performClick();
        IntentForResult request = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        // ScanActivity in turn asks another app, camera or picker, for the image.
        Intent ask = shadowOf(s).getNextStartedActivityForResult().intent;
        // A camera success needs an image at the EXTRA_OUTPUT uri, so a 60x80 JPEG is written
        // there as a camera would.
        if (picked == null && answer == Activity.RESULT_OK) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
            Uri out = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap shot = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        // A picker answer carries the picked uri as data; camera answers and cancels carry no
        // intent.
        shadowOf(s).receiveResult(ask, answer, picked == null ? null : new Intent().setData(picked));
        assertTrue(s.isFinishing());
        // Forwards ScanActivity's result to the gallery, whose own result handling then saves the
        // page.
        shadowOf(g).receiveResult(request.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        // Returned so callers can check what ScanActivity asked for.
        return ask;
    }

    @Test
    public void addListOpenAndDeleteFolder() throws IOException {
        Activity main = Robolectric.buildActivity(MainRecordVideoBackground.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.docScanner, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainDocScanner.class.getName(), started.getComponent().getClassName());
        MainDocScanner a = Robolectric.buildActivity(MainDocScanner.class, started).setup().get();

        // Adds a folder through the dialog; the typed name becomes the folder's name under DirPdf.
        byText(a.getWindow().getDecorView(), "ADD FOLDER").performClick();
        answer("Invoices", BUTTON_POSITIVE);
        File folder = new File(dirPdf, "Invoices");
        assertTrue(folder.isDirectory());
        View row = row(a, R.id.listaDocumenti, 0);
        TextView name = row.findViewById(R.id.textviewFolder);
        assertEquals("Invoices", name.getText().toString());

        name.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        DocumentGallery g = Robolectric.buildActivity(DocumentGallery.class, open).setup().get();
        assertEquals("Invoices", ((TextView) g.findViewById(R.id.nameActivity)).getText().toString());

        // A nested folder with an image inside makes the delete have to remove a non-empty tree.
        new File(folder, "sub").mkdirs();
        jpeg(new File(folder, "sub/pic1.jpg"), 10, 10, Color.RED);
        row.findViewById(R.id.deleteFolder).performClick();
        assertEquals("Are you sure ?", shadowOf(dialog()).getTitle().toString());
        answer(null, BUTTON_POSITIVE);
        assertFalse(folder.exists());
        assertEquals(0, ((ListView) a.findViewById(R.id.listaDocumenti)).getCount());
    }

    @Test
    public void emptyFolderNamesCountUpAndNoKeepsTheFolder() {
        MainDocScanner a = docScanner();
        for (int i = 0; i < 2; i++) {
            byText(a.getWindow().getDecorView(), "ADD FOLDER").performClick();
            // Empty names give NewDocument0 then NewDocument1, numbered by the numDoc counter,
            // which ends at 2.
            answer("", BUTTON_POSITIVE);
        }
        assertTrue(new File(dirPdf, "NewDocument0").isDirectory());
        assertTrue(new File(dirPdf, "NewDocument1").isDirectory());
        assertEquals(2, prefs.getInt("numDoc", 0));

        row(a, R.id.listaDocumenti, 0).findViewById(R.id.deleteFolder).performClick();
        // Answering no keeps the folder and both rows.
        answer(null, BUTTON_NEGATIVE);
        assertTrue(new File(dirPdf, "NewDocument0").isDirectory());
        assertEquals(2, ((ListView) a.findViewById(R.id.listaDocumenti)).getCount());
    }

    @Test
    public void scannedPageIsSavedListedEditedAndDeleted() throws IOException {
        DocumentGallery g = gallery("Doc");
        scan(g, R.id.takeFoto, Activity.RESULT_OK, null);

        File[] pages = new File(dirPdf, "Doc").listFiles();
        assertEquals(1, pages.length);
        String page = pages[0].getName();
        // Saved pages are named pic followed by digits, with a .jpg extension.
        assertTrue(page, page.matches("pic\\d+\\.jpg"));
        assertJpeg(pages[0]);
        // The temporary scans folder in the cache is empty again once the page is saved.
        assertEquals(0, new File(app.getCacheDir(), "scans").list().length);
        Intent editor = shadowOf(g).getNextStartedActivity();
        assertEquals("iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity", editor.getComponent().getClassName());
        // Source and output are the same path, so the editor's result overwrites the page in
        // place.
        assertEquals(pages[0].getPath(), editor.getStringExtra("source_path"));
        assertEquals(pages[0].getPath(), editor.getStringExtra("output_path"));

        View row = row(g, R.id.DocumentGallery, 0);
        assertEquals(page, ((TextView) row.findViewById(R.id.textviewFoto)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.previewFotoinFolder)).getDrawable());
        row.performClick();
        assertEquals(pages[0].getPath(), shadowOf(g).getNextStartedActivity().getStringExtra("source_path"));

        row.findViewById(R.id.deleteFoto).performClick();
        answer(null, BUTTON_POSITIVE);
        assertEquals(0, new File(dirPdf, "Doc").list().length);
        assertEquals(0, ((ListView) g.findViewById(R.id.DocumentGallery)).getCount());
    }

    @Test
    public void galleryPickAddsAPageCancelAddsNoneNoKeepsIt() throws IOException {
        DocumentGallery g = gallery("Doc");
        File picked = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        jpeg(picked, 30, 40, Color.GREEN);
        // A picked image is copied into the folder; the original file is left where it was.
        Intent ask = scan(g, R.id.openGallery, Activity.RESULT_OK, Uri.fromFile(picked));
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());
        assertTrue(picked.exists());
        File[] pages = new File(dirPdf, "Doc").listFiles();
        assertEquals(1, pages.length);
        assertJpeg(pages[0]);

        // A cancelled capture adds no page.
        scan(g, R.id.takeFoto, Activity.RESULT_CANCELED, null);
        assertEquals(1, new File(dirPdf, "Doc").list().length);
        // The next activity recorded is the capture request itself, so no editor was started after
        // the cancel.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(g).getNextStartedActivity().getAction()); // no editor

        row(g, R.id.DocumentGallery, 0).findViewById(R.id.deleteFoto).performClick();
        answer(null, BUTTON_NEGATIVE);
        assertTrue(pages[0].exists());
        assertEquals(1, ((ListView) g.findViewById(R.id.DocumentGallery)).getCount());
    }

    private DocumentGallery galleryWithTwoPages() throws IOException {
        File folder = new File(dirPdf, "Doc");
        folder.mkdirs();
        // Two pages of different shapes, 80x120 and 100x90, to test how the PDF pages are sized
        // and where the images are placed.
        jpeg(new File(folder, "pic1.jpg"), 80, 120, Color.RED);
        jpeg(new File(folder, "pic2.jpg"), 100, 90, Color.BLUE);
        return gallery("Doc");
    }

    private static void awaitUi(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The export runs off the main thread, so this polls every 10 ms for up to 10 s, idling
        // the main looper so posted toasts, dialogs and starts happen, then asserts the condition.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean is(int pixel, int color) {
        // Each channel may differ by less than 40, since JPEG compression shifts the solid colours
        // slightly.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void pdfSavedInDownloadsWithAllPagesCentredOnEqualWhitePages() throws Exception {
        DocumentGallery g = galleryWithTwoPages();
        g.findViewById(R.id.savePdf).performClick();
        awaitUi(() -> dialog() != null && dialog().isShowing());
        answer("Report", BUTTON_POSITIVE);

        File pdf = new File(downloads, "Report.pdf");
        assertTrue(pdf.length() > 0);
        assertEquals("PDF saved in the download folder!", ShadowToast.getTextOfLatestToast());
        // One PDF page per image in the folder.
        assertEquals(2, PdfHost.pages.size());
        Bitmap red = null, blue = null;
        for (Bitmap p : PdfHost.pages) {
            // Every page is the widest by the tallest image: widths 80 and 100 give 100, heights
            // 120 and 90 give 120.
            assertEquals(100, p.getWidth());
            assertEquals(120, p.getHeight());
            assertTrue(is(p.getPixel(0, 0), Color.WHITE) && is(p.getPixel(99, 119), Color.WHITE));
            // The page whose centre is red holds the 80x120 image; the other holds the blue one.
            if (is(p.getPixel(50, 60), Color.RED)) red = p; else blue = p;
        }
        // 80x120 drawn at (10, 0), 100x90 at (0, 15)
        assertTrue(is(red.getPixel(10, 60), Color.RED) && is(red.getPixel(89, 60), Color.RED));
        // Red spans x 10 to 89, since (100 - 80) / 2 = 10; pixels 8 and 91 stay white, a pixel
        // clear of the edge blur.
        assertTrue(is(red.getPixel(8, 60), Color.WHITE) && is(red.getPixel(91, 60), Color.WHITE));
        assertTrue(is(blue.getPixel(50, 15), Color.BLUE) && is(blue.getPixel(50, 104), Color.BLUE));
        // Blue spans y 15 to 104, since (120 - 90) / 2 = 15; rows 13 and 106 stay white.
        assertTrue(is(blue.getPixel(50, 13), Color.WHITE) && is(blue.getPixel(50, 106), Color.WHITE));
    }

    @Test
    public void pdfViewWritesAndOpensThroughProviderAndNamesCountUp() throws Exception {
        DocumentGallery g = galleryWithTwoPages();
        // The numDownload counter names unnamed PDFs, so the view writes Doc4.pdf.
        prefs.edit().putInt("numDownload", 4).commit();
        g.findViewById(R.id.viewPdf).performClick();
        awaitUi(() -> shadowOf(g).peekNextStartedActivity() != null);
        Intent view = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.scanlibrary.provider", view.getData().getAuthority());
        // The PDF is opened through the provider's content uri with a read grant for the viewer.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(downloads, "Doc4.pdf").length() > 0);
        assertEquals("application/pdf", app.getContentResolver().getType(view.getData()));
        assertEquals(2, PdfHost.pages.size());

        g.findViewById(R.id.savePdf).performClick();
        awaitUi(() -> dialog() != null && dialog().isShowing());
        // An empty name on save takes the next counter value, Doc5.pdf, leaving the counter at 6.
        answer("", BUTTON_POSITIVE);
        assertTrue(new File(downloads, "Doc5.pdf").exists());
        assertEquals(6, prefs.getInt("numDownload", 0));

        // Makes starting an activity fail when nothing resolves the intent, so the next view takes
        // the no-viewer path.
        shadowOf(app).checkActivities(true);
        g.findViewById(R.id.viewPdf).performClick();
        // The PDF Doc6.pdf is still written before the viewer is missed.
        awaitUi(() -> new File(downloads, "Doc6.pdf").exists());
        assertEquals("The file cannot be viewed please download a pdf viewer!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfEmptyFolderOnlyToasts() {
        // A folder with no pages.
        DocumentGallery g = gallery("Empty");
        g.findViewById(R.id.savePdf).performClick();
        g.findViewById(R.id.viewPdf).performClick();
        idle();
        // Both save and view only show this toast: no name dialog, no started activity and no file
        // in Downloads.
        assertEquals("There are no Document", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(g).getNextStartedActivity());
        assertEquals(0, downloads.list().length);
    }
}
