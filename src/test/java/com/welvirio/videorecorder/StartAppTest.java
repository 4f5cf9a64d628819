/*
 * Resolves the launcher activity at run time from the package manager, so the test follows
 * whatever the manifest declares. Native graphics mode makes the drawn screen hold real pixels.
 * Values are printed before the only assertion, which checks the title text.
 */
package com.welvirio.videorecorder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: the launcher activity named by the manifest runs through
 * create/start/resume; its title and checked drawer entry are printed and the screen is saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns the intent for the activity marked as launcher; with none
        // declared it returns null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views are laid out before they are read or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        TextView title = activity.findViewById(R.id.nameActivity);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        System.out.println("Screen: " + title.getText());
        System.out.println("Drawer entry checked: " + drawer.getCheckedItem().getTitle());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The check comes last so the title, drawer entry and screenshot are still output when it
        // fails.
        assertEquals("Record Video Background", title.getText().toString());
    }
}
