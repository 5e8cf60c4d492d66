/*
 * Stores a photo, starts CameraActivity and asks ApplicationLauncher.launchCropper for a contact
 * crop. It checks that the recorded launch targets ContactCoodinator with the same request code.
 * It then builds ContactCoodinator from that very intent and checks that it returns RESULT_OK with
 * a 480x285 bitmap in the "data" extra.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.android.camera.util.ApplicationLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact picture crop that ApplicationLauncher.launchCropper starts: ContactCoodinator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class ContactCropperTest {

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
    public void cropperReturnsThePhotoCroppedToTheContactPictureSize() throws Exception {
        Uri photo = StoredShots.photo("DSC_0001.JPG", 1000);
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));

        ApplicationLauncher.launchCropper(mController.get(), photo,
                ApplicationLauncher.APP_COOPERATE_CROP_4CONTACTS);
        // Robolectric records the launch instead of running it, so the test starts the cropper
        // itself from the recorded intent.
        ShadowActivity.IntentForResult started =
                shadowOf(mController.get()).getNextStartedActivityForResult();
        assertEquals(ContactCoodinator.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(ApplicationLauncher.APP_COOPERATE_CROP_4CONTACTS, started.requestCode);

        // setup() takes the cropper through create, start and resume, so its result is already set
        // when the assertions run.
        ContactCoodinator cropper =
                Robolectric.buildActivity(ContactCoodinator.class, started.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap picture = shadowOf(cropper).getResultIntent().getParcelableExtra("data");
        assertEquals(480, picture.getWidth());
        assertEquals(285, picture.getHeight());
    }
}
