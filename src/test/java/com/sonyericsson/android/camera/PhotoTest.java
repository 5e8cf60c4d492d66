/*
 * Robolectric tests of taking a photo, with PhotoHost.DeviceCamera shadowing Camera so that
 * takePicture posts the shutter, raw and JPEG callbacks to the main looper. Each test starts
 * CameraActivity with the launcher intent, drives it through PhotoHost's key, touch and time
 * helpers, and then calls waitForStored. That call runs the looper until the expected number of
 * DCF files and MediaStore rows exist, and only then do the tests check file bytes, row columns
 * and the recent-shot adapter. Tests that expect no picture call settle instead, so a store that
 * had started would have finished before the zero counts are read.
 */
package com.sonyericsson.android.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.sonyericsson.android.camera.recentshot.ThumbnailAdapter;
import com.sonyericsson.android.camera.recentshot.ThumbnailCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a photo: the camera key or a touch focuses, the camera takes the picture with its
 * shutter sound, the JPEG is stored as a DCF file and a MediaStore row, and the window's recent
 * shots get it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class PhotoTest {

    /**
     * Stopped in tearDown after every test.
     */
    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        Host.prepareDevice();
        // The launcher category is added to the main action, as a home-screen start would send.
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void cameraKeyFocusesTakesAndStoresPhotoAndTellsTheWindow() throws Exception {
        // The capture happens between these two clock readings, which bound the row's DATE_TAKEN
        // below.
        long before = System.currentTimeMillis();
        // press sends a camera key down and up with idling after each; a full press focuses and
        // then takes the picture.
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 1);
        long after = System.currentTimeMillis();

        // Auto focus answered, its tone played, and the camera had its shutter sound.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream()
                .anyMatch(tone -> tone.type() == ToneGenerator.TONE_PROP_ACK));
        // The camera records the key-semc-ext-shuttersound parameter at takePicture; with default
        // settings it must be the SOUND1 path.
        assertEquals(PhotoHost.SHUTTER_SOUND_1,
                PhotoHost.camera(mActivity).mShutterSoundAtCapture);

        // The first picture in a fresh folder gets number 0001.
        File file = new File(PhotoHost.folder(), "DSC_0001.JPG");
        // The stored file holds exactly the bytes the camera delivered.
        assertArrayEquals(PhotoHost.JPEG, Files.readAllBytes(file.toPath()));

        Cursor row = PhotoHost.rows(mActivity);
        long id;
        try {
            // Exactly one row for one press, so no duplicate insert.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            id = row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            assertEquals("DSC_0001.JPG", string(row, MediaStore.Images.Media.DISPLAY_NAME));
            // RELATIVE_PATH names the same DCIM subfolder that PhotoHost.folder points to, with a
            // trailing slash.
            assertEquals("DCIM/100ANDRO/", string(row, MediaStore.Images.Media.RELATIVE_PATH));
            assertEquals("image/jpeg", string(row, MediaStore.Images.Media.MIME_TYPE));
            long taken = row.getLong(row.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATE_TAKEN));
            // DATE_TAKEN is in milliseconds and lies between the two readings taken around the
            // capture.
            assertTrue(before <= taken && taken <= after);
            // Landscape on a back camera mounted at 90 degrees.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(
                    MediaStore.Images.Media.ORIENTATION)));
            // Geotag is off by default.
            assertTrue(row.isNull(row.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)));
        } finally {
            row.close();
        }

        // The recent shots of the window hold the stored picture.
        ThumbnailCache.Thumbnail newest = recentShots().getThumbnailAt(0);
        // Position 0 of the adapter is the newest shot; its media id equals the row's _ID, and its
        // storing state is Done once stored.
        assertEquals(id, newest.getMediaInfo().mId);
        assertEquals(ThumbnailCache.StoringState.Done, newest.getStoringState());
    }

    @Test
    public void twoCameraKeyPressesStoreTwoDistinctPictures() throws Exception {
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 1);
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 2);

        // Sets are compared because File.list has no fixed order; the second picture takes the
        // next number, 0002.
        assertEquals(new HashSet<String>(Arrays.asList("DSC_0001.JPG", "DSC_0002.JPG")),
                new HashSet<String>(Arrays.asList(PhotoHost.folder().list())));
        assertEquals(2, PhotoHost.rowCount(mActivity));
        // One thumbnail per stored picture, and none for a capture still in progress.
        assertEquals(2, recentShots().getThumbnailCount());
    }

    @Test
    public void touchOnFinderTakesPhotoWhenTouchCaptureIsOn() throws Exception {
        // Touch capture is turned on and a second of looper time passes, because touches in the
        // first second after start are ignored, as the next test checks.
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.TOUCH_CAPTURE,
                "TOUCH_CAPTURE_ON");
        PhotoHost.pass(1000);

        // Down and up at the same point make a tap on the finder, not a drag.
        PhotoHost.touch(mActivity, MotionEvent.ACTION_DOWN, 427, 240);
        PhotoHost.touch(mActivity, MotionEvent.ACTION_UP, 427, 240);
        PhotoHost.waitForStored(mActivity, 1);

        assertTrue(new File(PhotoHost.folder(), "DSC_0001.JPG").isFile());
        assertEquals(1, PhotoHost.rowCount(mActivity));
    }

    @Test
    public void touchInTheFirstSecondAfterStartTakesNoPhoto() throws Exception {
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.TOUCH_CAPTURE,
                "TOUCH_CAPTURE_ON");

        // The same tap without waiting first; no file and no row may appear.
        PhotoHost.touch(mActivity, MotionEvent.ACTION_DOWN, 427, 240);
        PhotoHost.touch(mActivity, MotionEvent.ACTION_UP, 427, 240);
        // Gives any store that was started time to finish, so that the zero counts prove no
        // capture happened.
        PhotoHost.settle();

        assertEquals(0, PhotoHost.fileCount());
        assertEquals(0, PhotoHost.rowCount(mActivity));
    }

    @Test
    public void halfPressThenFullPressTakesOnePhotoAndTheNextPressAnother() throws Exception {
        // The camera key pressed half way sends FOCUS, all the way CAMERA; released in reverse.
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_FOCUS);
        // Order of a real two-stage key: FOCUS down, CAMERA down, CAMERA up, FOCUS up; together
        // they give one picture, not two.
        PhotoHost.keyDown(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.keyUp(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.keyUp(mActivity, KeyEvent.KEYCODE_FOCUS);
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());

        // A later full press takes a second picture, which shows the half-and-full press left the
        // camera ready again.
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 2);
        assertEquals(2, PhotoHost.fileCount());
        assertEquals(2, PhotoHost.rowCount(mActivity));
    }

    @Test
    public void halfPressReleasedWithoutShutterTakesNoPhoto() throws Exception {
        // FOCUS pressed and released alone only focuses; the later full press shows the finder
        // came back.
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_FOCUS);
        PhotoHost.settle();

        assertEquals(0, PhotoHost.fileCount());
        // The finder is back: a full press takes a picture.
        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());
    }

    @Test
    public void geotagPutsTheLocationIntoThePhotoRow() throws Exception {
        LocationManager locationManager =
                (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and geotag turned on, then the looper idles, so whatever the setting
        // change registers is in place before the fix is simulated.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.GEO_TAG,
                "GEOTAG_ON");
        Host.idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.33);
        fix.setLongitude(18.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        Host.idle();

        PhotoHost.press(mActivity, KeyEvent.KEYCODE_CAMERA);
        PhotoHost.waitForStored(mActivity, 1);

        Cursor row = PhotoHost.rows(mActivity);
        try {
            row.moveToFirst();
            // A tolerance of 1e-9 means the fix's coordinates reach the row unchanged.
            assertEquals(59.33, row.getDouble(row.getColumnIndexOrThrow(
                    MediaStore.Images.Media.LATITUDE)), 1e-9);
            assertEquals(18.06, row.getDouble(row.getColumnIndexOrThrow(
                    MediaStore.Images.Media.LONGITUDE)), 1e-9);
        } finally {
            row.close();
        }
    }

    /**
     * The adapter behind recent_shot_grid, which the window uses for its recent shots.
     */
    private ThumbnailAdapter recentShots() {
        return (ThumbnailAdapter) ((AdapterView<?>) mActivity.findViewById(R.id.recent_shot_grid))
                .getAdapter();
    }

    /**
     * getColumnIndexOrThrow fails at once if the row lacks the column, instead of reading index
     * -1.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
