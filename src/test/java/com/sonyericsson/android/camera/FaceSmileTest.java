/*
 * Drives CameraActivity under Robolectric with the PhotoHost device camera and checks face framing
 * and the smile shutter. setUp starts the activity from a launcher intent, and tearDown stops it.
 * Each test changes a setting through the activity's config manager and idles the main looper so
 * the change takes effect. It then feeds a face through PhotoHost.reportFace and reads the framed
 * rectangles from the face view's private mFaces field. Whether a picture was taken is judged by
 * PhotoHost's file count after the looper settles.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ProgressBar;

import com.sonyericsson.cameraextension.CameraExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * Face detection and the smile shutter: the faces the camera extension reports are framed on the
 * finder, and in the smile capturing mode a smile at the set smile level takes the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = PhotoHost.DeviceCamera.class)
public class FaceSmileTest {

    /** Smile scores of the smile levels MIDDLE and HIGH. */
    private static final int SMILE_MIDDLE = 55;
    private static final int SMILE_HIGH = 70;

    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    /**
     * The face rectangle view; faces() reads its private mFaces field by reflection, so renaming
     * that field breaks every assertion on faces.
     */
    private View mFaces;

    @Before
    public void setUp() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        mActivity = mController.get();
        mFaces = mActivity.findViewById(R.id.face_rectangles);
    }

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void facesAreFramedAndASmileAtTheLevelTakesThePhoto() throws Exception {
        setCapturingMode("SMILE_DETECTION");

        // A face at left 100, top 120, size 80 with smile score 10; on a 1:1 finder it spans x
        // 100..180 and y 120..200, and the gauge shows the score as its progress.
        PhotoHost.reportFace(mActivity, 100, 120, 80, 10);
        // The preview is shown 1:1 on the finder.
        assertEquals(new Rect(100, 120, 180, 200), faces()[0]);
        assertEquals(View.VISIBLE, mFaces.getVisibility());
        assertEquals(10, ((ProgressBar) mActivity.findViewById(R.id.smile_gauge)).getProgress());
        // Settling first lets any work the low smile might have started run out, so the zero count
        // means no photo rather than not yet stored.
        PhotoHost.settle();
        assertEquals(0, PhotoHost.fileCount());

        PhotoHost.reportFace(mActivity, 100, 120, 80, SMILE_MIDDLE);
        // A score exactly at the MIDDLE level is enough; the wait polls until one photo is stored,
        // then both the file and its media row are counted.
        PhotoHost.waitForStored(mActivity, 1);
        assertEquals(1, PhotoHost.fileCount());
        assertEquals(1, PhotoHost.rowCount(mActivity));
    }

    @Test
    public void smileBelowTheLevelTakesNoPhoto() throws Exception {
        setCapturingMode("SMILE_DETECTION");

        // One point below the default level, 54 against 55, stores nothing.
        PhotoHost.reportFace(mActivity, 100, 120, 80, SMILE_MIDDLE - 1);
        PhotoHost.settle();
        assertEquals(0, PhotoHost.fileCount());

        // Raising the level to HIGH moves the threshold to 70, so 69 also stays below it.
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.SMILE_LEVEL,
                "HIGH");
        PhotoHost.reportFace(mActivity, 100, 120, 80, SMILE_HIGH - 1);
        PhotoHost.settle();
        assertEquals(0, PhotoHost.fileCount());
    }

    @Test
    public void faceDetectionFocusWithoutSmileModeFramesFacesButASmileTakesNoPhoto()
            throws Exception {
        // Face detection focus in the normal capturing mode frames faces but does not arm the
        // smile shutter, so even a score of 100 stores nothing.
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.FOCUS_MODE,
                "FACE_DETECTION");
        Host.idle();

        PhotoHost.reportFace(mActivity, 100, 120, 80, 100);
        PhotoHost.settle();
        assertEquals(1, faces().length);
        assertEquals(0, PhotoHost.fileCount());
    }

    @Test
    public void aResultWithoutFacesRemovesTheFrames() {
        setCapturingMode("SMILE_DETECTION");
        PhotoHost.reportFace(mActivity, 100, 120, 80, 10);

        // An empty result has no faces, no selected face (-1) and an empty face array; it goes
        // straight to the extension's callback, and the looper runs so the view can update.
        CameraExtension.FaceDetectionResult none = new CameraExtension.FaceDetectionResult();
        none.faceNum = 0;
        none.indexOfSelectedFace = -1;
        none.faceData = new CameraExtension.FaceDetectionResult.FaceData[0];
        PhotoHost.extension(mActivity).getFaceDetectionCallback().onFaceDetection(none);
        Host.idle();

        assertEquals(0, faces().length);
    }

    /**
     * The looper is idled after the change so the posted mode switch runs before the test goes on.
     */
    private void setCapturingMode(String mode) {
        mActivity.getCameraConfigManager().set(CameraConfigManager.CameraSettings.CAPTURING_MODE,
                mode);
        Host.idle();
    }

    private Rect[] faces() {
        return ReflectionHelpers.getField(mFaces, "mFaces");
    }
}
