package com.sonyericsson.android.camera;

/**
 * CameraActivity for capture only.
 */
public class CameraActivityForCaptureOnly extends CameraActivity {
}
