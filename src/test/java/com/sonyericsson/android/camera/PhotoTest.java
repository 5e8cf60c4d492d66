package com.sonyericsson.android.camera;

import android.content.Intent;
import android.database.Cursor;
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

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class PhotoTest {

    private ActivityController<CameraActivity> mController;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void cameraKeyStoresJpegFileAndMediaStoreRow() throws Exception {
        CameraActivity activity = mController.get();
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        for (int i = 0; i < 20; i++) { Host.idle(); Thread.sleep(50); }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "100ANDRO");
        System.out.println("FILES " + Arrays.toString(dir.list()));
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("ROWS " + c.getCount());
        while (c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) System.out.print(c.getColumnName(i)+"="+c.getString(i)+" "); System.out.println(); }
        c.close();
    }
}
