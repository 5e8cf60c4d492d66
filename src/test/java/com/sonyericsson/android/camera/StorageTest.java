/*
 * Each test sets the external storage state through ShadowEnvironment, presses the camera key, and
 * counts the rows of MediaStore's external images table to learn whether a picture was stored. A
 * change while the activity runs is announced by media broadcasts for the card URI, in the order
 * the system sends them. getLastExternalMemoryError then tells which refusal applied: -1 for
 * missing storage, -2 for full storage.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The external storage: missing or full, the photo camera refuses to capture; mounted again
 * while the activity runs, it captures again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class StorageTest {

    /**
     * The data URI of every media broadcast these tests send.
     */
    private static final Uri CARD = Uri.parse("file:///storage/sdcard0");

    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void storageRemovedWhileRunningRefusesCaptureUntilMountedAgain() throws Exception {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        // The card is taken out: the system unmounts it and tells it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Eject, then unmounted, then removed, as the system announces a card being taken out.
        broadcast(activity, Intent.ACTION_MEDIA_EJECT);
        broadcast(activity, Intent.ACTION_MEDIA_UNMOUNTED);
        broadcast(activity, Intent.ACTION_MEDIA_REMOVED);
        pressCameraKey(activity);
        assertEquals(0, storedPictures(activity));

        // The card is put back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        broadcast(activity, Intent.ACTION_MEDIA_MOUNTED);
        pressCameraKey(activity);
        // The first press stored nothing, so once exactly one row exists it is the picture of this
        // press.
        assertTrue(Host.waitFor(() -> storedPictures(activity) == 1));
        // The first picture after the remount is file number 0001 in the 100ANDRO folder of DCIM.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "100ANDRO/DSC_0001.JPG").isFile());
    }

    @Test
    public void missingStorageAtStartRefusesCapture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        pressCameraKey(activity);
        assertEquals(0, storedPictures(activity));
        assertEquals(-1, activity.getImageManager().getLastExternalMemoryError());
    }

    @Test
    public void fullStorageRefusesCapture() throws Exception {
        // Free space is set to zero before the activity starts, so the camera sees a full storage
        // from its first check.
        Host.setFreeStorage(0);
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        CameraActivity activity = mController.get();

        pressCameraKey(activity);
        assertEquals(0, storedPictures(activity));
        assertEquals(-2, activity.getImageManager().getLastExternalMemoryError());
    }

    /** The system tells the storage event for the card. */
    private static void broadcast(CameraActivity activity, String action) {
        activity.sendBroadcast(new Intent(action, CARD));
        // The main looper runs so that the receivers handle the event before the next step.
        Host.idle();
    }

    /** Presses and releases the camera key, and lets a picture be stored. */
    private static void pressCameraKey(CameraActivity activity) throws InterruptedException {
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        // Lets the capture and the store finish before the caller counts rows.
        Host.settle();
    }

    /**
     * Counts every row, with no projection or selection, and closes the cursor before returning.
     */
    private static int storedPictures(CameraActivity activity) {
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
