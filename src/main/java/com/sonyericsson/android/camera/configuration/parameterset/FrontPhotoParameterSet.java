/*
 * Builds the parameter set for taking still photos with the front camera. After the superclass
 * constructor runs, every parameter holder is replaced with a front-photo starting value, such as
 * fixed focus, flash off and VGA resolution. Of the three overridden update hooks, only
 * updateGeotag does anything. It asks Geotag for a value based on the current setting and on which
 * location data is available, then applies that value back to this set.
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

public class FrontPhotoParameterSet extends ParameterSet {

    /**
     * Passes every argument to ParameterSet unchanged. The holders are created after super()
     * returns, so each assignment below replaces whatever the superclass constructor had left in
     * that inherited field.
     */
    public FrontPhotoParameterSet(final CameraActivity context, final boolean hardwareButton,
            final int cameraId, final int previousCapturingMode) {
        super(context, hardwareButton, cameraId, previousCapturingMode);
        // Among the constructor values, only this capturing mode and the microphone setting differ
        // from the front-video set.
        mCapturingMode = new ParameterValueHolder<CapturingMode>(CapturingMode.FRONT_PHOTO);
        mDestinationToSave = new ParameterValueHolder<DestinationToSave>(
                DestinationToSave.INTERNAL_MASS_STORAGE);
        mEv = new ParameterValueHolder<Ev>(Ev.ZERO);
        mFacing = new ParameterValueHolder<Facing>(Facing.FRONT);
        mFastCapture = new ParameterValueHolder<FastCapture>(FastCapture.LAUNCH_AND_CAPTURE);
        mFlash = new ParameterValueHolder<Flash>(Flash.OFF);
        mFocusMode = new ParameterValueHolder<FocusMode>(FocusMode.FIXED);
        mGeotag = new ParameterValueHolder<Geotag>(Geotag.OFF);
        mIso = new ParameterValueHolder<Iso>(Iso.ISO_AUTO);
        mMetering = new ParameterValueHolder<Metering>(Metering.CENTER);
        mMicrophone = new ParameterValueHolder<Microphone>(Microphone.OFF);
        mPhotoLight = new ParameterValueHolder<PhotoLight>(PhotoLight.OFF);
        mResolution = new ParameterValueHolder<Resolution>(Resolution.VGA);
        mScene = new ParameterValueHolder<Scene>(Scene.AUTO);
        mSelfTimer = new ParameterValueHolder<SelfTimer>(SelfTimer.OFF);
        mShutterSound = new ParameterValueHolder<ShutterSound>(ShutterSound.SOUND1);
        mSmileCapture = new ParameterValueHolder<SmileCapture>(SmileCapture.OFF);
        mTouchCapture = new ParameterValueHolder<TouchCapture>(TouchCapture.SCREEN_BUTTON);
        mStabilizer = new ParameterValueHolder<Stabilizer>(Stabilizer.OFF);
        mVideoSize = new ParameterValueHolder<VideoSize>(VideoSize.VGA);
        mWhiteBalance = new ParameterValueHolder<WhiteBalance>(WhiteBalance.AUTO);
    }

    /**
     * Recomputes the geotag from the currently held value together with whether AGPS and GPS data
     * are present.
     */
    @Override
    protected void updateGeotag(final boolean hasAgpsData, final boolean hasGpsData) {
        // The stored holder is not written directly here; the Geotag that getGeotag returns is
        // handed this set through apply(this), and that call makes the update.
        Geotag.getGeotag(mGeotag.get(), hasAgpsData, hasGpsData).apply(this);
    }

    /**
     * Overrides the base method without calling it, so whatever updateOptions does in ParameterSet
     * never runs for the front-photo set.
     */
    @Override
    protected void updateOptions() {
        // do nothing
    }

    /**
     * The base updateCapturingMode is skipped as well, so FRONT_PHOTO from the constructor stays
     * in place unless something else sets it.
     */
    @Override
    protected void updateCapturingMode() {
        // do nothing
    }
}
