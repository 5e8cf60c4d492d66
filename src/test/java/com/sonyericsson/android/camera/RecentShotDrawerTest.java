/*
 * Robolectric tests of the recent shot drawer on the right of CameraActivity. Shots stored through
 * StoredShots before start must be listed newest first, and a photo taken in the session must join
 * at the top. Tapping a cell must start the review intent with the shot's URI and MIME type.
 * Dragging the handle fully open must switch from one column to three and stop the preview until
 * back is pressed, and a picture that cannot be stored must leave the list as it was. Thumbnails
 * and stores load in the background, so most checks go through waitFor, which alternates
 * main-looper idling with short sleeps. The touch and key helpers run fixed looper time and then
 * call destroySurfaceIfHidden to mirror the display taking away a hidden finder's surface.
 */
package com.sonyericsson.android.camera;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.android.camera.recentshot.RecentShotGridView;
import com.sonyericsson.android.camera.recentshot.ThumbnailCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recent shots drawer on the right of the finder, through CameraActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class RecentShotDrawerTest {

    /**
     * The action that a tapped cell's intent must carry.
     */
    private static final String VIEW_ACTION = "com.cooliris.media.action.REVIEW";

    /**
     * Stays null if a test fails before start, which is why tearDown checks it.
     */
    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
        // The device's accelerometer, which sensor rotation listens to.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added before any activity starts, so that sensor rotation has a
        // sensor to register with; the full-drawer test checks that it does.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            Host.stop(mController);
        }
    }

    @Test
    public void drawerListsShotsNewestFirstAndTapOpensTheViewer() throws Exception {
        // The times 1000, 2000 and 3000 set the order, so the grid must list newer, then the
        // video, then older.
        Uri older = StoredShots.photo("DSC_0001.JPG", 1000);
        Uri video = StoredShots.video("MOV_0002.mp4", 2000);
        Uri newer = StoredShots.photo("DSC_0003.JPG", 3000);
        RecentShotGridView grid = start();

        // Counts cells with a loaded bitmap, not adapter entries, so the wait ends only once all
        // three pictures are drawn.
        waitFor(() -> thumbnailsShown(grid) == 3);
        assertEquals(Arrays.asList(newer, video, older), listed(grid));
        // Only cell 1, the video, shows the video mark.
        assertFalse(videoMark(grid, 0));
        assertTrue(videoMark(grid, 1));
        assertFalse(videoMark(grid, 2));

        takePhoto();
        // Two DSC photos existed before, so this waits for a third DSC row and returns its URI.
        Uri taken = newestPhotoRow(2);
        // Waits until the new shot is first in a list of four and its thumbnail is neither storing
        // nor loading, so the tap below hits a settled cell.
        waitFor(() -> listed(grid).size() == 4 && taken.equals(listed(grid).get(0))
                && idle(grid, 0));
        assertEquals(Arrays.asList(taken, newer, video, older), listed(grid));

        // Child 0 is the cell of the newest shot, the one just taken.
        tap(grid.getChildAt(0));
        Intent viewer = shadowOf(activity()).getNextStartedActivity();
        assertEquals(VIEW_ACTION, viewer.getAction());
        assertEquals(taken, viewer.getData());
        // A photo opens as image/jpeg; the next test checks that a video opens as video/mp4.
        assertEquals("image/jpeg", viewer.getType());
    }

    @Test
    public void tappedVideoOpensAsVideo() throws Exception {
        StoredShots.photo("DSC_0001.JPG", 1000);
        Uri video = StoredShots.video("MOV_0002.mp4", 2000);
        RecentShotGridView grid = start();
        waitFor(() -> thumbnailsShown(grid) == 2);

        // The video at 2000 is newer than the photo at 1000, so it is cell 0.
        tap(grid.getChildAt(0));
        Intent viewer = shadowOf(activity()).getNextStartedActivity();
        assertEquals(VIEW_ACTION, viewer.getAction());
        assertEquals(video, viewer.getData());
        assertEquals("video/mp4", viewer.getType());
    }

    @Test
    public void fullDrawerListsAllShotsAndStopsThePreviewUntilItCloses() throws Exception {
        List<Uri> newestFirst = new ArrayList<>();
        // Seven photos, DSC_0001.JPG at 1000 up to DSC_0007.JPG at 7000; each is inserted at index
        // 0, so the list ends newest first.
        for (int i = 1; i <= 7; i++) {
            newestFirst.add(0, StoredShots.photo(String.format("DSC_%04d.JPG", i), i * 1000L));
        }
        RecentShotGridView grid = start();
        // Half open shows only the five newest.
        waitFor(() -> thumbnailsShown(grid) == 5);
        // Half open: one column of the five newest shots.
        assertEquals(1, grid.getNumColumns());
        assertEquals(newestFirst.subList(0, 5), listed(grid));

        // Full open: three columns of all shots over the stopped finder; sensor rotation runs.
        dragRightHandleTo(0);
        // Dragging the handle to x = 0 opens the drawer fully.
        assertEquals(3, grid.getNumColumns());
        waitFor(() -> thumbnailsShown(grid) == 7);
        assertEquals(newestFirst, listed(grid));
        // While fully open the preview is stopped, the finder is hidden, and the accelerometer has
        // a listener.
        assertFalse(shadowOf(camera()).isPreviewing());
        assertFalse(surface().isShown());
        assertTrue(sensorRotation());

        // Back closes the full drawer to half open.
        pressBack();
        // Half open again; the finder is shown, and gets its surface from the display.
        assertEquals(1, grid.getNumColumns());
        assertEquals(newestFirst.subList(0, 5), listed(grid));
        assertTrue(surface().isShown());
        // The preview restarts only after the finder gets its surface again and posted work runs.
        Host.showSurface(activity());
        Host.idle();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void photoTakenInTheSessionIsListedInTheFullDrawer() throws Exception {
        Uri older = StoredShots.photo("DSC_0001.JPG", 1000);
        Uri newer = StoredShots.photo("DSC_0002.JPG", 2000);
        RecentShotGridView grid = start();
        waitFor(() -> thumbnailsShown(grid) == 2);

        takePhoto();
        Uri taken = newestPhotoRow(2);
        // Three listed and the newest idle; the new photo's entry is present even before the
        // drawer opens fully.
        waitFor(() -> listed(grid).size() == 3 && idle(grid, 0));

        dragRightHandleTo(0);
        // The host camera's JPEG is empty, so only the stored shots have pictures.
        waitFor(() -> thumbnailsShown(grid) == 2 && idle(grid, 0));
        // All three shots are listed even though only two cells show pictures.
        assertEquals(Arrays.asList(taken, newer, older), listed(grid));
    }

    @Test
    public void photoThatCannotBeStoredLeavesNoThumbnail() throws Exception {
        // These photos go under another relative path, so that the plain file created at
        // StoredShots.FOLDER does not touch them.
        Uri older = StoredShots.photo("DCIM/101ANDRO/", "DSC_0001.JPG", 1000);
        Uri newer = StoredShots.photo("DCIM/101ANDRO/", "DSC_0002.JPG", 2000);
        // The camera folder is taken by a file, so the picture cannot be written.
        assertTrue(new File(Host.STORAGE, StoredShots.FOLDER).createNewFile());
        RecentShotGridView grid = start();
        waitFor(() -> thumbnailsShown(grid) == 2);

        takePhoto();
        String failed = activity().getString(R.string.cam_strings_store_fail_txt);
        // The store-failure toast is the sign that the failed capture has finished.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        Host.idle();
        // The list is still the two stored shots, and the cell count shows no placeholder was left
        // behind.
        assertEquals(Arrays.asList(newer, older), listed(grid));
        assertEquals(2, grid.getChildCount());

        // Fully open, the list stays the same two shots.
        dragRightHandleTo(0);
        waitFor(() -> thumbnailsShown(grid) == 2);
        assertEquals(Arrays.asList(newer, older), listed(grid));
    }

    /**
     * Starts the activity with the launcher intent and returns its recent shot grid.
     */
    private RecentShotGridView start() {
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return (RecentShotGridView) activity().findViewById(R.id.recent_shot_grid);
    }

    private CameraActivity activity() {
        return mController.get();
    }

    /**
     * The Camera whose shadow reports whether the preview runs.
     */
    private android.hardware.Camera camera() {
        return activity().getControllerManager().getCameraDevice().getSemcExtentionCamera();
    }

    private View surface() {
        return activity().findViewById(R.id.surface_view);
    }

    /** Whether the activity listens to the accelerometer for the sensor orientation. */
    private boolean sensorRotation() {
        // Any registered sensor listener counts as sensor rotation running.
        SensorManager sensors = (SensorManager) activity().getSystemService(Context.SENSOR_SERVICE);
        return !shadowOf(sensors).getListeners().isEmpty();
    }

    private void takePhoto() {
        // Calls onKeyDown and onKeyUp directly, then idles, so the capture's posted work starts.
        activity().onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity().onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        Host.idle();
    }

    private void pressBack() {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A second of looper time lets delayed work from the back press run before the finder's
        // visibility is checked.
        idleFor(1000);
        destroySurfaceIfHidden();
    }

    /** The newest photo row in the MediaStore, once the store has added it to the others. */
    private Uri newestPhotoRow(int photosBefore) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a captured local variable.
        long[] id = new long[1];
        waitFor(() -> {
            Cursor cursor = activity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DISPLAY_NAME + " LIKE 'DSC%'", null,
                    MediaStore.MediaColumns._ID + " DESC");
            // The LIKE filter leaves out the MOV video rows. Sorting by descending _ID puts the
            // latest insert first, and the count must exceed photosBefore so that an older photo
            // is not returned.
            boolean added = cursor.getCount() > photosBefore && cursor.moveToFirst();
            if (added) {
                id[0] = cursor.getLong(0);
            }
            cursor.close();
            return added;
        });
        // Built from the id in the same form as the URIs from StoredShots and mOriginalUri, so
        // they compare equal.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id[0]);
    }

    /** The shots the grid lists, as the URIs the viewer gets. */
    private static List<Uri> listed(RecentShotGridView grid) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ThumbnailCache.Thumbnail thumbnail = (ThumbnailCache.Thumbnail) grid.getItemAtPosition(i);
            // An empty position is recorded as null, so it shows up in a list comparison instead
            // of being dropped.
            uris.add(thumbnail == null ? null : thumbnail.getMediaInfo().mOriginalUri);
        }
        return uris;
    }

    private static boolean idle(RecentShotGridView grid, int position) {
        ThumbnailCache.Thumbnail thumbnail =
                (ThumbnailCache.Thumbnail) grid.getItemAtPosition(position);
        // Idle means storing has finished and no thumbnail load is pending.
        return thumbnail != null
                && thumbnail.getStoringState() == ThumbnailCache.StoringState.Idle
                && !thumbnail.isLoading();
    }

    /** Number of cells that show a thumbnail picture. */
    private static int thumbnailsShown(RecentShotGridView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // In each cell child 0 is the picture and child 1 the video mark. A picture counts
            // only when it is visible and has a BitmapDrawable with a non-null bitmap.
            ImageView picture = (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (picture.getVisibility() == View.VISIBLE
                    && picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null) {
                shown++;
            }
        }
        return shown;
    }

    /** Whether the cell shows the video mark. */
    private static boolean videoMark(RecentShotGridView grid, int cell) {
        return ((ViewGroup) grid.getChildAt(cell)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** A finger taps the centre of the view. */
    private void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre of the view in window coordinates, which is what dispatchTouchEvent on the
        // activity expects.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity().dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 ms between down and up keeps this a short tap, and the 500 ms afterwards lets the
        // click that was posted run.
        idleFor(50);
        activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
    }

    /** A finger drags the right drawer's handle to x and lets go. */
    private void dragRightHandleTo(float toX) {
        View handle = activity().findViewById(R.id.sliding_drawer_right).findViewById(R.id.handle);
        int[] location = new int[2];
        handle.getLocationInWindow(location);
        float x = location[0] + handle.getWidth() / 2f;
        float y = location[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity().dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth further. With a centre at 800 and toX 0, step 5 is
        // 800 + (0 - 800) * 5 / 10 = 400.
        for (int step = 1; step <= 10; step++) {
            idleFor(16);
            activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y, 0));
        }
        // The finger lifts exactly at toX, then a second of looper time lets the drawer settle.
        activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, toX, y, 0));
        idleFor(1000);
        destroySurfaceIfHidden();
    }

    /**
     * The display destroys the surface of a hidden preview view (a shown one gets it back
     * through Host.showSurface).
     */
    private void destroySurfaceIfHidden() {
        // Only a hidden finder loses its surface: every registered callback gets surfaceDestroyed
        // with the holder, then posted work runs.
        if (!surface().isShown()) {
            SurfaceHolder holder = ((android.view.SurfaceView) surface()).getHolder();
            for (SurfaceHolder.Callback callback
                    : shadowOf((android.view.SurfaceView) surface()).getFakeSurfaceHolder()
                            .getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
            Host.idle();
        }
    }

    /**
     * Advances main-looper time by the given amount and runs what falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the background loads go on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idling plus a 20 ms sleep, about five seconds of wall time. The
        // sleep lets the background threads progress, since idling only runs the main looper. If
        // the condition never holds, the test fails with "condition not reached".
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Host.idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
