package com.sonyericsson.android.camera.device;

/**
 * Exception wrapping a failure to open the camera.
 *
 */
public class OpenCameraException extends Exception {

    /**
     * Fixed so serialized instances match while the class stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor of OpenCameraException
     *
     * @param ex Cause of the exception
     */
    public OpenCameraException(Exception ex) {
        super(ex);
    }
}
