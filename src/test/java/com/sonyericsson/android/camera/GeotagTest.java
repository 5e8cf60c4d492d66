/*
 * Checks geotagging in CameraActivity under Robolectric. It covers turning geotag on through the
 * settings drawer, the explanation dialog, the location listeners, the fix reaching the stored
 * photo, and the detour to the system location settings. setUp prepares the device through
 * SettingsHost and keeps the shadow LocationManager; each test sets its providers, counts its
 * listeners and pushes fixes through it. start() launches the activity and wraps it in a
 * DrawerUser that changes settings and confirms dialogs. The main looper is settled after each
 * fix, before the activity's current location or the media store row is read.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.util.ApplicationLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geotagging (job 11): the geotag dialog turns the location listeners on, their fix goes into the
 * stored photo, and with the location sources off the dialog leads to the location settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class GeotagTest {

    private ActivityController<CameraActivity> mController;
    /**
     * Shadow of the application's LocationManager; the tests enable providers, count registered
     * listeners and simulate fixes through it.
     */
    private ShadowLocationManager mLocation;

    @Before
    public void setUp() {
        SettingsHost.prepareDevice();
        mLocation = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    /**
     * Stores the controller that tearDown stops, so each test must call this before tearDown runs.
     */
    private DrawerUser start() {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        return new DrawerUser(mController.get());
    }

    @Test
    public void geotagOnPutsTheFedLocationIntoTheNextPhoto() throws Exception {
        // Both providers are on, so one listener registers on each of GPS and network.
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DrawerUser user = start();
        CameraActivity activity = mController.get();

        user.change(CameraSettings.GEO_TAG, "GEOTAG_ON");
        // The popup that explains wireless and GPS location.
        DrawerUser.confirm();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_gps).getVisibility());
        assertEquals(1, mLocation.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1,
                mLocation.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // A GPS fix with 5 m accuracy and the current time; the altitude is set so it can be
        // traced into the camera parameters.
        Location fix = fix(LocationManager.GPS_PROVIDER, 59.3293, 18.0686);
        fix.setAltitude(12.5);
        mLocation.simulateLocation(fix);
        // Settling lets the posted location update reach the image manager before its current
        // location is read.
        DrawerUser.settle();
        assertEquals(59.3293, activity.getImageManager().getCurrentLocation().getLatitude(), 0);

        // Camera key down then up takes the picture; storedPhoto then polls the media store until
        // the row exists.
        takePhoto(activity);
        Cursor row = storedPhoto(activity);
        // Latitude and longitude are read back from the media row within a millionth of a degree.
        assertEquals(59.3293, row.getDouble(0), 1e-6);
        assertEquals(18.0686, row.getDouble(1), 1e-6);
        row.close();
        // The camera writes the altitude into the picture in meters.
        assertEquals("12.5", activity.getControllerManager().getCameraDevice()
                .getSemcExtentionCamera().getParameters().get("gps-altitude"));
    }

    @Test
    public void withLocationSourcesOffTheDialogOffersTheLocationSettings() {
        // With the secure location mode off and both providers disabled, turning geotag on shows
        // the both-off message instead of the explanation.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DrawerUser user = start();
        CameraActivity activity = mController.get();

        user.change(CameraSettings.GEO_TAG, "GEOTAG_ON");
        assertEquals(activity.getString(R.string.cam_strings_advanced_setting_geo_tag_both_off_txt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming that message starts the location source settings for a result with the
        // launcher's request code and leaves the GPS notification hidden.
        DrawerUser.confirm();

        ShadowActivity.IntentForResult settings =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        assertEquals(ApplicationLauncher.APP_COOPERATE_LOCATION_SOURCE_SETTINGS,
                settings.requestCode);
        assertEquals(View.INVISIBLE,
                activity.findViewById(R.id.notification_gps).getVisibility());

        // The location settings cover the camera; the user turns GPS on and comes back.
        mController.pause().stop();
        // Location is turned on while the activity is stopped, so the resume sees the new state.
        mLocation.setLocationEnabled(true);
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result is delivered before the restart and resume, in the order an activity gets it
        // on return.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        mController.restart().resume();
        // The resumed activity needs its preview surface created again.
        Host.showSurface(activity);
        DrawerUser.settle();

        // Back from there the geotag dialog opens again and explains GPS location once more;
        // then geotag is on.
        assertTrue(user.settings().isDialogOpen());
        DrawerUser.confirm();
        assertFalse(user.settings().isDialogOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_gps).getVisibility());
        mLocation.simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.6812, 139.7671));
        DrawerUser.settle();
        assertEquals(35.6812, activity.getImageManager().getCurrentLocation().getLatitude(), 0);
        // Once the return has been handled, the activity no longer reports being back from the
        // location settings.
        assertFalse(activity.getBackFromLocationSourceSettings());
    }

    @Test
    public void geotagOffOrAPauseStopsListening() {
        DrawerUser user = start();
        CameraActivity activity = mController.get();
        user.change(CameraSettings.GEO_TAG, "GEOTAG_ON");
        DrawerUser.confirm();
        // With providers at their defaults, one listener in all is registered; a pause removes it,
        // and after the resume has settled, it is registered again.
        assertEquals(1, mLocation.getLocationUpdateListeners().size());

        mController.pause();
        assertEquals(0, mLocation.getLocationUpdateListeners().size());
        mController.resume();
        DrawerUser.settle();
        assertEquals(1, mLocation.getLocationUpdateListeners().size());

        user.change(CameraSettings.GEO_TAG, "GEOTAG_OFF");
        assertEquals(0, mLocation.getLocationUpdateListeners().size());
        assertEquals(View.INVISIBLE,
                activity.findViewById(R.id.notification_gps).getVisibility());
        // After geotag is off, a fed fix is ignored and the current location stays null.
        mLocation.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 2));
        assertEquals(null, activity.getImageManager().getCurrentLocation());
    }

    @Test
    public void doNotShowAgainSkipsTheExplanationTheNextTime() {
        DrawerUser user = start();
        CameraActivity activity = mController.get();
        user.change(CameraSettings.GEO_TAG, "GEOTAG_ON");
        // The explanation dialog is kept so the last check can tell whether a new dialog replaced
        // it.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the dialog's do-not-show-again box, found by walking its view tree.
        checkBoxOf(explanation.getWindow().getDecorView()).performClick();
        DrawerUser.confirm();
        user.change(CameraSettings.GEO_TAG, "GEOTAG_OFF");

        user.change(CameraSettings.GEO_TAG, "GEOTAG_ON");

        // An identity check: the latest dialog is still the first one, so turning geotag on again
        // opened no new explanation.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == explanation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_gps).getVisibility());
    }

    /**
     * Depth-first search for the first CheckBox in a view tree; returns null if there is none.
     */
    private static CheckBox checkBoxOf(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = checkBoxOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fix for a provider with 5 m accuracy and the current wall-clock time.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * A camera key press and release, handled as the hardware shutter.
     */
    private static void takePhoto(CameraActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.onKeyUp(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
    }

    /** Waits for the store thread and returns latitude and longitude of the stored photo. */
    private static Cursor storedPhoto(CameraActivity activity) throws InterruptedException {
        // Up to 100 polls, 20 ms apart (about 2 s), idling the looper each time so the store
        // thread's posts run; the first row's cursor is returned open, and the caller closes it.
        for (int i = 0; i < 100; i++) {
            Host.idle();
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.LATITUDE,
                            MediaStore.Images.Media.LONGITUDE}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor;
            }
            cursor.close();
            Thread.sleep(20);
        }
        throw new AssertionError("no photo stored");
    }
}
