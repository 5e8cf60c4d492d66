/*
 * Supplies the default settings used for video capture. The constructor assigns twenty-one
 * parameter holders with video starting values, such as the VIDEO capturing mode, HD video size,
 * microphone and stabilizer on, and flash and geotag off. The capturing-mode, geotag and option
 * update hooks are empty, so they change nothing here. Only the video size setter does work: it
 * picks a value from the requested size, the holder's current value and its option list.
 */
package com.sonyericsson.android.camera.configuration.parameterset;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.DestinationToSave;
import com.sonyericsson.android.camera.configuration.parameters.Ev;
import com.sonyericsson.android.camera.configuration.parameters.Facing;
import com.sonyericsson.android.camera.configuration.parameters.FastCapture;
import com.sonyericsson.android.camera.configuration.parameters.Flash;
import com.sonyericsson.android.camera.configuration.parameters.FocusMode;
import com.sonyericsson.android.camera.configuration.parameters.Geotag;
import com.sonyericsson.android.camera.configuration.parameters.Iso;
import com.sonyericsson.android.camera.configuration.parameters.Metering;
import com.sonyericsson.android.camera.configuration.parameters.Microphone;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValueHolder;
import com.sonyericsson.android.camera.configuration.parameters.PhotoLight;
import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.configuration.parameters.Scene;
import com.sonyericsson.android.camera.configuration.parameters.SelfTimer;
import com.sonyericsson.android.camera.configuration.parameters.ShutterSound;
import com.sonyericsson.android.camera.configuration.parameters.SmileCapture;
import com.sonyericsson.android.camera.configuration.parameters.Stabilizer;
import com.sonyericsson.android.camera.configuration.parameters.TouchCapture;
import com.sonyericsson.android.camera.configuration.parameters.VideoSize;
import com.sonyericsson.android.camera.configuration.parameters.WhiteBalance;

/**
 * The video default parameter set.
 */
public class VideoParameterSet extends ParameterSet {

    /**
     * Constructor of VideoParameterSet.
     * @param context The CameraActivity
     * @param isOneShot Whether support only one shot posting
     * @param launchFactor One of CameraActivity launch
     * @param cameraFacingFactor Facing of camera of CameraActivity launch
     */
    public VideoParameterSet(CameraActivity context, boolean isOneShot, int launchFactor,
                                int cameraFacingFactor) {
        // Java requires the superclass call to come first. The holders below are assigned only
        // after it returns, so any value the superclass constructor put in these same fields is
        // replaced by the video defaults.
        super(context, isOneShot, launchFactor, cameraFacingFactor);
        // CapturingMode.VIDEO is the mode this set starts in, and updateCapturingMode below leaves
        // it unchanged.
        mCapturingMode   = new ParameterValueHolder<CapturingMode>(CapturingMode.VIDEO);
        mDestinationToSave = new ParameterValueHolder<DestinationToSave>(DestinationToSave.INTERNAL_MASS_STORAGE);
        mEv              = new ParameterValueHolder<Ev>(Ev.ZERO);
        mFacing          = new ParameterValueHolder<Facing>(Facing.BACK);
        mFastCapture     = new ParameterValueHolder<FastCapture>(FastCapture.LAUNCH_AND_CAPTURE);
        mFlash           = new ParameterValueHolder<Flash>(Flash.OFF);
        mFocusMode       = new ParameterValueHolder<FocusMode>(FocusMode.FACE_DETECTION);
        mGeotag          = new ParameterValueHolder<Geotag>(Geotag.OFF);
        mIso             = new ParameterValueHolder<Iso>(Iso.ISO_AUTO);
        mMetering        = new ParameterValueHolder<Metering>(Metering.CENTER);
        mMicrophone      = new ParameterValueHolder<Microphone>(Microphone.ON);
        mPhotoLight      = new ParameterValueHolder<PhotoLight>(PhotoLight.OFF);
        mResolution      = new ParameterValueHolder<Resolution>(Resolution.SIX_MP);
        mScene           = new ParameterValueHolder<Scene>(Scene.AUTO);
        mSelfTimer       = new ParameterValueHolder<SelfTimer>(SelfTimer.OFF);
        mShutterSound    = new ParameterValueHolder<ShutterSound>(ShutterSound.SOUND1);
        mSmileCapture    = new ParameterValueHolder<SmileCapture>(SmileCapture.OFF);
        mTouchCapture    = new ParameterValueHolder<TouchCapture>(TouchCapture.SCREEN_BUTTON);
        mStabilizer      = new ParameterValueHolder<Stabilizer>(Stabilizer.ON);
        // HD is the initial video size, and it is the current value that set(VideoSize) first
        // passes as the fallback.
        mVideoSize       = new ParameterValueHolder<VideoSize>(VideoSize.HD);
        mWhiteBalance    = new ParameterValueHolder<WhiteBalance>(WhiteBalance.AUTO);
    }

    /**
     * Empty, so calling this hook makes no change to mCapturingMode.
     */
    @Override
    protected void updateCapturingMode() {
        //Nop
    }

    /**
     * Both the GPS and the network support flags are ignored, so this hook leaves the geotag
     * holder at the OFF value set in the constructor.
     */
    @Override
    protected void updateGeotag(boolean isSupportedGps, boolean isSupportedNetwork) {
        //Nop
    }

    @Override
    public void set(VideoSize videoSize) {
        // Passes the requested size, the holder's current size and the holder's option list to
        // getOneOptionOrElseDefault, and stores whatever it returns. Because the current value is
        // read before the store, the first call after construction offers HD as that value.
        mVideoSize.set(getOneOptionOrElseDefault(videoSize, mVideoSize.get(), mVideoSize.getOptions()));
    }

    /**
     * Empty, so this hook does not alter the option lists of any holder.
     */
    @Override
    protected void updateOptions() {
        //Nop
    }
}
