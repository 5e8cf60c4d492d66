/*
 * Builds the parameter set for recording video with the front camera. After the superclass
 * constructor runs, every parameter holder is replaced with a starting value. These match the
 * front-photo set except for the capturing mode and a microphone that starts on. It also overrides
 * set(VideoSize), so a requested size goes through getOneOptionOrElseDefault, along with the
 * holder's default and option list, before it is stored. All three update hooks are empty, so
 * unlike the photo set, the geotag is never recomputed from location data here.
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

public class FrontVideoParameterSet extends ParameterSet {

    /**
     * Forwards all arguments to ParameterSet unchanged, then replaces each inherited holder, so
     * these starting values take precedence over anything the superclass constructor assigned.
     */
    public FrontVideoParameterSet(final CameraActivity context, final boolean hardwareButton,
            final int cameraId, final int previousCapturingMode) {
        super(context, hardwareButton, cameraId, previousCapturingMode);
        mCapturingMode = new ParameterValueHolder<CapturingMode>(CapturingMode.FRONT_VIDEO);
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
        // The front-photo set starts the microphone off; this line and the capturing mode are the
        // only constructor values that differ between the two sets.
        mMicrophone = new ParameterValueHolder<Microphone>(Microphone.ON);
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
     * Resolves the requested size instead of storing it as given. getOneOptionOrElseDefault
     * receives the request, the holder's default value and its current options.
     */
    @Override
    public void set(final VideoSize videoSize) {
        VideoSize nextVideoSize =
                getOneOptionOrElseDefault(videoSize, mVideoSize.getDefaultValue(),
                        mVideoSize.getOptions());
        // Only the resolved value reaches the holder, so the stored size is the result of that
        // call and not necessarily the caller's argument.
        mVideoSize.set(nextVideoSize);
    }

    /**
     * Empty and without a super call, so the availability of AGPS or GPS data has no effect here.
     * The geotag holder keeps Geotag.OFF from the constructor unless it is changed elsewhere.
     */
    @Override
    protected void updateGeotag(final boolean hasAgpsData, final boolean hasGpsData) {
    }

    /**
     * The base updateOptions is not called, so its work never runs for the front-video set.
     */
    @Override
    protected void updateOptions() {
        // do nothing
    }

    /**
     * The base updateCapturingMode is skipped as well, leaving FRONT_VIDEO from the constructor in
     * place unless something else sets it.
     */
    @Override
    protected void updateCapturingMode() {
        // do nothing
    }
}
