package com.sonyericsson.android.camera.configuration;

import android.graphics.Rect;
import android.hardware.Camera;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.ControllerManager;
import com.sonyericsson.android.camera.configuration.parameters.ParameterApplicable;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.configuration.parameterset.FrontPhotoParameterSet;
import com.sonyericsson.android.camera.configuration.parameterset.FrontVideoParameterSet;
import com.sonyericsson.android.camera.configuration.parameterset.ParameterSet;
import com.sonyericsson.android.camera.configuration.parameterset.PhotoParameterSet;
import com.sonyericsson.android.camera.configuration.parameterset.VideoParameterSet;
import com.sonyericsson.android.camera.device.CameraDevice;
import com.sonyericsson.android.camera.view.CameraWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ParameterManager class.<br>
 * This manager has a role of administrating ParameterSets(PhotoSet, VideoSet,
 * FrontPhotoSet and FrontVideoSet).<br>
 * When there is a capturing mode changed or a camera facing changed, this
 * manager takes a necessary ParameterSet and
 * manages it.<br>
 * Also this manager has a role of delivering the configuration value that
 * should be applied to the registered listeners.
 */
public class ParameterManager {

    private static final String TAG = ParameterManager.class.getSimpleName();
    private List<ParameterSet> mParameterSetList = new ArrayList<ParameterSet>();
    private ParameterSet mCurrentParameterSet;
    private WeakReference<CameraActivity> mCameraActivity;
    private List<ParameterApplicable> mListenerList;
    private ParameterSet mMainPhotoParameterSet;
    private ParameterSet mMainVideoParameterSet;
    private ParameterSet mFrontPhotoParameterSet;
    private ParameterSet mFrontVideoParameterSet;
    private int mType;
    private int mFacing;
    private boolean mGeotagExplanatoryDialogOn = true;

    /**
     * Constructor.
     *
     * @param cameraActivity The application's main activity.
     */
    public ParameterManager(CameraActivity cameraActivity) {
        // Held weakly so the manager does not keep the activity alive; get() returns null once it
        // has been cleared.
        mCameraActivity = new WeakReference<CameraActivity>(cameraActivity);
        mListenerList = new ArrayList<ParameterApplicable>();
    }

    /**
     * Change Capturing mode.
     *
     * @param type Video or Photo. (2 for video, 1 for photo)
     */
    public void changeType(int type) {
        // Stored so a later facing change keeps this type.
        mType = type;
        changeParameterSet(type, mFacing);
    }

    /**
     * Change Camera facing.
     *
     * @param facing Front or Back. (1 for front, 0 for back)
     * @param init This flag is used when this method triggers by initialization
     *            or not.
     */
    public void changeFacing(int facing, boolean init) {
        mFacing = facing;

        // Both sets of the new facing switch facing, so whichever one the current type selects is
        // already prepared.
        ParameterSet photo = getParameterSet(1, facing);
        if (photo != null) {
            photo.changeFacing(facing);
        }
        ParameterSet video = getParameterSet(2, facing);
        if (video != null) {
            video.changeFacing(facing);
        }
        changeParameterSet(mType, facing);
        // During initialization the preview sizes are not recomputed.
        if (!init) {
            updatePreviewSize(facing);
        }
    }

    /**
     * Get Current Parameter set.
     *
     * @return Current parameter set
     */
    public ParameterSet getCurrentParameterSet() {
        return mCurrentParameterSet;
    }

    /**
     * Get current available options.
     *
     * @param key Parameter's key
     * @return ParameterValue array.
     */
    public ParameterValue[] getOptions(ParameterKey key) {
        // Requires a current set, which exists only after init and before release.
        return mCurrentParameterSet.getOptions(key);
    }

    /**
     * Get current ParameterValue.
     *
     * @param key Key
     * @return ParameterValue object for indicated key
     */
    public ParameterValue get(ParameterKey key) {
        return mCurrentParameterSet.getParameters().get(key);
    }

    /**
     * Set ParameterValue.
     *
     * @param value ParameterValue
     */
    public void set(ParameterValue value) {
        set(value, false);
    }

    /**
     * Apply Capturing mode.
     */
    public void applyCapturingMode() {
        set(mCurrentParameterSet.mCapturingMode.get(), true);
    }

    /**
     * Apply resolution.
     */
    public void applyResolution() {
        apply(mCurrentParameterSet.mResolution.get());
    }

    /**
     * Apply videoSize.
     */
    public void applyVideoSize() {
        apply(mCurrentParameterSet.mVideoSize.get());
    }

    private void createParameterSet(boolean oneShot, boolean isPhotoIn,
            boolean isVideoIn, boolean isFrontIn, boolean isFrontVideoIn) {
        if (isPhotoIn) {
            mMainPhotoParameterSet = new PhotoParameterSet(mCameraActivity.get(),
                    oneShot, 1, 0);
            addSupportedParameterSet(mMainPhotoParameterSet);
        }
        if (isVideoIn) {
            mMainVideoParameterSet = new VideoParameterSet(mCameraActivity.get(),
                    oneShot, 2, 0);
            addSupportedParameterSet(mMainVideoParameterSet);
        }
        if (isFrontIn) {
            mFrontPhotoParameterSet = new FrontPhotoParameterSet(mCameraActivity.get(),
                    oneShot, 1, 1);
            addSupportedParameterSet(mFrontPhotoParameterSet);
        }
        if (isFrontVideoIn) {
            mFrontVideoParameterSet = new FrontVideoParameterSet(mCameraActivity.get(),
                    oneShot, 2, 1);
            addSupportedParameterSet(mFrontVideoParameterSet);
        }
    }

    private void addSupportedParameterSet(ParameterSet params) {
        // Keeps each set at most once in the list.
        if (!mParameterSetList.contains(params)) {
            mParameterSetList.add(params);
        }
    }

    /**
     * Initialize the parameter set.
     */
    public void init() {
        // If the activity is gone, no sets are created, the list stays empty, and the current set
        // ends up null.
        boolean oneShot = true;
        boolean isPhotoIn = true;
        boolean isVideoIn = true;
        boolean isFrontIn = true;
        boolean isFrontVideoIn = true;
        int launchType = 0;
        int cameraFacing = 0;
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            oneShot = activity.isOneShot();
            isPhotoIn = activity.isPhotoIn();
            isVideoIn = activity.isVideoIn();
            isFrontIn = CameraActivity.isFrontIn();
            isFrontVideoIn = activity.isVideoIn() && CameraActivity.isFrontIn();

            createParameterSet(oneShot, isPhotoIn, isVideoIn, isFrontIn, isFrontVideoIn);

            launchType = activity.getLaunchType();
            cameraFacing = activity.getLaunchFacing();
        }

        // Every set is initialized with the launch facing before any values are shared between
        // them.
        for (ParameterSet params : mParameterSetList) {
            params.init(cameraFacing);
        }

        // The opposite type of the launch type shares the common values.
        int type = (launchType == 2) ? 1 : 2;

        ArrayList<ParameterKey> forcedChangedList = new ArrayList<ParameterKey>();
        for (ParameterKey key : ParameterKey.values()) {
            if (key.isCommon()) {
                forcedChangedList.add(key);
            }
        }

        ParameterSet parameterSetForShared = getParameterSet(type, cameraFacing);
        // Also false when that set was never created, since getParameterSet then returns null.
        if (mParameterSetList.contains(parameterSetForShared)) {
            parameterSetForShared.setSharedValue(forcedChangedList,
                    getParameterSet(launchType, cameraFacing));
        }

        // The set for the launch facing is the source. The other facing copies every key the
        // source supports.
        if (cameraFacing == 1) {
            if (mFrontPhotoParameterSet != null && mMainPhotoParameterSet != null) {
                mMainPhotoParameterSet.setSharedValue(
                        mFrontPhotoParameterSet.getSupportedParameterKey(),
                        mFrontPhotoParameterSet);
            }
            if (mFrontVideoParameterSet != null && mMainVideoParameterSet != null) {
                mMainVideoParameterSet.setSharedValue(
                        mFrontVideoParameterSet.getSupportedParameterKey(),
                        mFrontVideoParameterSet);
            }
        } else {
            if (mFrontPhotoParameterSet != null && mMainPhotoParameterSet != null) {
                mFrontPhotoParameterSet.setSharedValue(
                        mMainPhotoParameterSet.getSupportedParameterKey(),
                        mMainPhotoParameterSet);
            }
            if (mFrontVideoParameterSet != null && mMainVideoParameterSet != null) {
                mFrontVideoParameterSet.setSharedValue(
                        mMainVideoParameterSet.getSupportedParameterKey(),
                        mMainVideoParameterSet);
            }
        }

        // The current set is chosen only after sharing, so the selectability it computes reflects
        // the shared values.
        mType = launchType;
        mFacing = cameraFacing;
        changeParameterSet(launchType, cameraFacing);

        // Mark initialization as done.
        SettingsDependencyResolver.setInit(true);
    }

    /**
     * Update Parameter set.
     *
     * @param type The capturing mode type
     * @param facing The camera facing
     */
    public void update(int type, int facing) {
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            // Reloaded here and written back in suspend, so the flag survives a suspend and
            // resume.
            setGeotagExplanatoryDialogOn(activity.getConfigurations().isGeotagExplanatoryDialogOn());
        }

        for (ParameterSet params : mParameterSetList) {
            params.update();
        }
        // changeType still uses the old facing, and changeFacing then picks the final set. init is
        // true, so preview sizes are left as they are.
        changeType(type);
        changeFacing(facing, true);
    }

    /**
     * Suspend Parameter manager.
     */
    public void suspend() {
        for (ParameterSet params : mParameterSetList) {
            params.suspend();
        }
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            activity.getConfigurations().setGeotagExplanatoryDialogOn(mGeotagExplanatoryDialogOn);
        }
    }

    /**
     * Release Parameter manager.<br>
     * This method release all parameter related resources including parameter sets.
     */
    public void release() {
        // After this, the manager holds no sets, listeners or activity until init runs again.
        for (ParameterSet params : mParameterSetList) {
            params.release();
        }
        mParameterSetList.clear();
        mCurrentParameterSet = null;
        mListenerList.clear();

        mCameraActivity.clear();
    }

    /**
     * Set Listener.
     *
     * @param listener Listener to set
     */
    public void setListener(CameraWindow listener) {
        // No duplicate check: a listener registered twice receives every value twice.
        mListenerList.add(listener);
    }

    /**
     * Set Listener.
     *
     * @param listener Listener to set
     */
    public void setListener(CameraDevice listener) {
        mListenerList.add(listener);
    }

    /**
     * Set Listener.
     *
     * @param listener Listener to set
     */
    public void setListener(ControllerManager listener) {
        mListenerList.add(listener);
    }

    /**
     * Set Listener.
     *
     * @param listener Listener to set
     */
    public void setListener(ParameterApplicable listener) {
        mListenerList.add(listener);
    }

    /**
     * Reset all parameter sets.
     */
    public void reset() {
        for (ParameterSet params : mParameterSetList) {
            params.reset();
        }
    }

    private void changeParameterSet(int type, int facing) {
        mCurrentParameterSet = getParameterSet(type, facing);
        updateParameterSelectability(mCurrentParameterSet);
    }

    /**
     * Selectability is stored on the ParameterKey constants themselves. It is therefore shared by
     * all sets and reflects only the set passed here last. A key with one option or none gets
     * whatever getSelectability maps that count to.
     */
    void updateParameterSelectability(ParameterSet parameterSet) {
        for (ParameterKey key : ParameterKey.values()) {
            int numberOfOptions = parameterSet.getOptions(key).length;
            setSelectability(key, ParameterSelectability.getSelectability(numberOfOptions));
        }
    }

    /**
     * Gets parameter set.
     *
     * @param type current type. video or photo
     * @param facing current facing. front or back
     * @return parameter set
     */
    public ParameterSet getParameterSet(int type, int facing) {
        if (type == 2) {
            return (facing == 1) ? mFrontVideoParameterSet
                    : mMainVideoParameterSet;
        } else {
            return (facing == 1) ? mFrontPhotoParameterSet
                    : mMainPhotoParameterSet;
        }
    }

    /**
     * The resolver may hand back a different set, which becomes current. With listener true, every
     * value is pushed to listeners; otherwise only the changed ones are. commit runs last, after
     * the video size sharing.
     */
    void set(ParameterValue value, boolean listener) {
        if (value != null) {
            SettingsDependencyResolver resolver =
                    SettingsDependencyResolver.create(value, mCurrentParameterSet);
            mCurrentParameterSet = resolver.resolve();

            List<ParameterValue> changedValues;
            if (listener) {
                changedValues = new ArrayList<ParameterValue>(
                        mCurrentParameterSet.getParameters().values());
                apply(changedValues);
            } else {
                changedValues = mCurrentParameterSet.getChangedParameters();
                apply(changedValues);
            }

            postProcedureForSet(value);
            mCurrentParameterSet.commit();
        }
    }

    void apply(ParameterValue value) {
        List<ParameterValue> list = new ArrayList<ParameterValue>();
        list.add(value);
        apply(list);
    }

    /**
     * Each value is applied to every listener in registration order. Each listener's commit is
     * called once after all values, even when the list is empty.
     */
    void apply(List<ParameterValue> changedValues) {
        for (ParameterValue parameter : changedValues) {
            for (ParameterApplicable listener : mListenerList) {
                parameter.apply(listener);
            }
        }
        for (ParameterApplicable listener : mListenerList) {
            listener.commit();
        }
    }

    public boolean isGeotagExplanatoryDialogOn() {
        return mGeotagExplanatoryDialogOn;
    }

    public void setGeotagExplanatoryDialogOn(boolean mode) {
        mGeotagExplanatoryDialogOn = mode;
    }

    /**
     * Sets the selectability of ParameterKey.
     *
     * @param key Target key
     * @param selectability Selectability variable
     */
    public static void setSelectability(ParameterKey key, ParameterSelectability selectability) {

        key.setSelectability(selectability);
    }

    /**
     * Get the selectability of ParameterKey.
     *
     * @param key parameter key
     * @return selectability of key
     */
    public static ParameterSelectability getSelectability(ParameterKey key) {

        return key.getSelectability();
    }

    /**
     * Is a parameter selectable.
     *
     * @param key parameter key
     * @return true if the parameter is selectable; false otherwise
     */
    public static boolean isSelectable(ParameterKey key) {

        return (key.getSelectability() == ParameterSelectability.SELECTABLE);
    }

    /**
     * A chosen video size is copied to the video set of the other facing, so switching cameras
     * keeps it. The set of the current facing is the source.
     */
    private void postProcedureForSet(ParameterValue value) {
        ParameterKey key = value.getParameterKey();
        switch (key) {
            case VIDEO_SIZE:
                List<ParameterKey> changingKeyList = new ArrayList<ParameterKey>();
                changingKeyList.add(key);

                if (mFacing == 1) {
                    if (mMainVideoParameterSet != null) {
                        mMainVideoParameterSet.setSharedValue(changingKeyList,
                                    mFrontVideoParameterSet);
                    }
                } else {
                    if (mFrontVideoParameterSet != null) {
                        mFrontVideoParameterSet.setSharedValue(changingKeyList,
                                    mMainVideoParameterSet);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Indicate whether the parameter value is among the current options or not.
     *
     * @param value parameter value
     * @return true if supported; false otherwise
     */
    public boolean isSupported(ParameterValue value) {
        ParameterKey key = value.getParameterKey();
        ParameterValue[] options = getOptions(key);

        for (ParameterValue option : options) {
            // Compares by identity, so the value must be the very instance held among the options.
            // An equal but separate object counts as unsupported.
            if (value == option) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the photo set's resolution options are adjusted to the new facing's preview sizes and
     * display rect. Nothing changes when the camera reports no preview sizes.
     */
    private void updatePreviewSize(int facing) {
        CameraActivity activity = mCameraActivity.get();
        List<Camera.Size> previewSizes = activity.getConfigurations().getSupportedPreviewSize(facing);
        if (previewSizes != null) {
            Rect rect = activity.getConfigurations().getDisplayRect();
            ParameterSet photoParameterSet = getParameterSet(1, facing);
            if (photoParameterSet != null) {
                List<ParameterValue> resolutions =
                        photoParameterSet.getOptionsList(ParameterKey.RESOLUTION);
                Resolution.updatePreviewSize(rect, previewSizes, resolutions);
            }
        }
    }
}
