/*
 * Runs CameraActivity once on the host as a manual check with no assertions. It prepares the
 * device and starts the activity from the launcher intent. It prints the visible view tree, saves
 * the drawn screen as a PNG, and then stops the activity. Native graphics mode lets the decor view
 * draw real pixels into the bitmap.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: CameraActivity from the launcher intent on the host, prints what the
 * window shows and writes a picture of the screen to target/camera-screen.png.
 * Run with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.prepareDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CameraActivity> controller = Host.start(CameraActivity.class, launch);
        CameraActivity activity = controller.get();

        View root = activity.getWindow().getDecorView();
        System.out.println("CameraActivity shows:");
        print(root, "  ");

        // The bitmap takes the laid-out size of the decor view, so the activity must have been
        // laid out by Host.start first.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/camera-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen picture: " + file.getAbsolutePath());
        Host.stop(controller);
    }

    /**
     * Prints each visible view's class, resource entry name if it has one, text for a TextView,
     * and size, indenting children two more spaces; a view that is not VISIBLE is skipped together
     * with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? ""
                : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " "
                + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
