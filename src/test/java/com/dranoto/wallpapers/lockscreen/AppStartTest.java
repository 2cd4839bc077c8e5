/*
 * Starts the app the way the launcher does and checks its first screen. The test resolves the
 * launch intent, builds and shows that activity, prints every visible text, and saves a PNG of the
 * drawn window. It then taps the first grid entry and expects the gallery screen to be the next
 * activity started.
 */
package com.dranoto.wallpapers.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity, as the README's start command does: prints the texts
 * on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsDashboardWhoseEntryOpensTheGallery() throws Exception {
        // The launcher activity is looked up from the package manager, not named here, so the test
        // follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // visible() attaches the window, so the decor view gets a real width and height for the
        // bitmap below.
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().visible();
        Activity activity = controller.get();
        assertTrue(activity instanceof DashboardActivity);
        // Expects the launcher screen to keep its action bar showing.
        assertTrue(((AppCompatActivity) activity).getSupportActionBar().isShowing());

        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen texts:" + texts);
        // The bitmap takes the decor view's laid-out size; native graphics mode lets the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws if the "target" directory does not exist in the working
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
        // The first child is the first entry of the class-name array, shown with its manifest
        // label.
        TextView entry = (TextView) recycler.getChildAt(0);
        assertEquals(activity.getString(R.string.Gallery74906_activity_title), entry.getText().toString());
        entry.performClick();
        // Runs any work posted to the main looper, so a start that the interstitial helper defers
        // has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gallery74906.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and appends each shown TextView's text on its own indented
     * line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
