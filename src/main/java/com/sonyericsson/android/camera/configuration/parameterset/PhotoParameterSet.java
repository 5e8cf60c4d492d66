/*
 * Photo-mode parameter set: the constructor gives every holder its starting value before setup()
 * assigns options. On each update the capturing-mode options are fetched again, and geotag is
 * recomputed from which location providers are allowed.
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
 * This class has Parameter Map for photo mode.
 */
public class PhotoParameterSet extends ParameterSet {

    /** Tag for logging. */
    public static final String TAG = "PhotoParameterSet";

    /**
     * Constructor.
     * @param activity CameraActivity
     * @param isOneShot true if One shot action
     * @param type type of camera
     * @param facing Facing
     */
    public PhotoParameterSet(CameraActivity activity, boolean isOneShot, int type,
            int facing) {
        // super() creates the maps and the action mode first. Every holder must be assigned here
        // because setup() and setupDefaultValue() dereference each field, and each starting value
        // fixes the key under which put() registers its holder.
        super(activity, isOneShot, type, facing);
        mCapturingMode = new ParameterValueHolder<CapturingMode>(CapturingMode.SCENE_RECOGNITION);
        mDestinationToSave = new ParameterValueHolder<DestinationToSave>(DestinationToSave.INTERNAL_MASS_STORAGE);
        mEv = new ParameterValueHolder<Ev>(Ev.ZERO);
        mFacing = new ParameterValueHolder<Facing>(Facing.BACK);
        mFastCapture = new ParameterValueHolder<FastCapture>(FastCapture.LAUNCH_AND_CAPTURE);
        mFlash = new ParameterValueHolder<Flash>(Flash.AUTO);
        mFocusMode = new ParameterValueHolder<FocusMode>(FocusMode.FACE_DETECTION);
        mGeotag = new ParameterValueHolder<Geotag>(Geotag.OFF);
        mIso = new ParameterValueHolder<Iso>(Iso.ISO_AUTO);
        mMetering = new ParameterValueHolder<Metering>(Metering.CENTER);
        mMicrophone = new ParameterValueHolder<Microphone>(Microphone.OFF);
        mPhotoLight = new ParameterValueHolder<PhotoLight>(PhotoLight.OFF);
        mResolution = new ParameterValueHolder<Resolution>(Resolution.SIX_MP);
        mScene = new ParameterValueHolder<Scene>(Scene.AUTO);
        mSelfTimer = new ParameterValueHolder<SelfTimer>(SelfTimer.OFF);
        mShutterSound = new ParameterValueHolder<ShutterSound>(ShutterSound.SOUND1);
        mSmileCapture = new ParameterValueHolder<SmileCapture>(SmileCapture.OFF);
        mTouchCapture = new ParameterValueHolder<TouchCapture>(TouchCapture.SCREEN_BUTTON);
        mStabilizer = new ParameterValueHolder<Stabilizer>(Stabilizer.OFF);
        mVideoSize = new ParameterValueHolder<VideoSize>(VideoSize.HD);
        mWhiteBalance = new ParameterValueHolder<WhiteBalance>(WhiteBalance.AUTO);
    }

    @Override
    protected void updateOptions() {
        // Nothing to update.
    }

    @Override
    protected void updateCapturingMode() {
        // Only the options change here, with no new put(), so map membership is not rechecked.
        // updateParameter, later in update(), replaces the mode if it is no longer listed.
        CapturingMode[] optionList = CapturingMode.getOptions(mCameraActivity.get(), mActionMode);
        mCapturingMode.setOptions(optionList);
    }

    @Override
    protected void updateGeotag(boolean isGpsAllowed, boolean isNetworkAllowed) {
        // A geotag value is derived from the current value and the two provider flags, then
        // applied through set(Geotag) into mGeotag, which may be a holder shared with the paired
        // set.
        Geotag.getGeotag(mGeotag.get(), isGpsAllowed, isNetworkAllowed)
                .apply(this);
    }
}
