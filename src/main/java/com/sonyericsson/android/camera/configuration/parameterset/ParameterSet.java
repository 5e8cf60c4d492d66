/*
 * Keeps one value holder per camera setting for one action mode (one-shot flag, camera type and
 * facing) and moves values between defaults, stored preference strings, the paired set of the
 * opposite facing and the holders themselves. Subclass constructors create the holders. setup()
 * then gives each holder its option list and registers in mHolderMap only those whose option count
 * is not INVALID. From then on update, commit, getParameters and writeSharedPrefs all walk that
 * map rather than the fields. update() does nothing until setup() has succeeded; after that it
 * loads stored strings, runs the subclass hooks, replays values cached from the paired set,
 * replaces values that are no longer among the options, and commits.
 */
package com.sonyericsson.android.camera.configuration.parameterset;

import com.sonyericsson.android.camera.ActionMode;
import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.configuration.Configurations;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterSelectability;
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
import com.sonyericsson.android.camera.configuration.parameters.ParameterApplicable;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class has Parameter Map.
 */
public abstract class ParameterSet implements ParameterApplicable {

    /** Tag for logging. */
    public static final String TAG = "ParameterSet";

    /**
     * Keyed by the parameter key of each holder's current value and filled only by put(), so a key
     * missing here means the parameter is not offered in this mode and is skipped by every
     * map-driven pass.
     */
    protected Map<ParameterKey, ParameterValueHolder<? extends ParameterValue>> mHolderMap;

    /**
     * Every field is assigned by the subclass constructor and exists even when its key is left out
     * of mHolderMap. setSharedValue can replace some of these with the paired set's own holder
     * objects, after which both sets read and write one holder.
     */
    public ParameterValueHolder<CapturingMode> mCapturingMode;
    public ParameterValueHolder<DestinationToSave> mDestinationToSave;
    public ParameterValueHolder<Ev> mEv;
    public ParameterValueHolder<Facing> mFacing;
    public ParameterValueHolder<FastCapture> mFastCapture;
    public ParameterValueHolder<Flash> mFlash;
    public ParameterValueHolder<FocusMode> mFocusMode;
    public ParameterValueHolder<Geotag> mGeotag;
    public ParameterValueHolder<Iso> mIso;
    public ParameterValueHolder<Metering> mMetering;
    public ParameterValueHolder<Microphone> mMicrophone;
    public ParameterValueHolder<PhotoLight> mPhotoLight;
    public ParameterValueHolder<Resolution> mResolution;
    public ParameterValueHolder<Scene> mScene;
    public ParameterValueHolder<SelfTimer> mSelfTimer;
    public ParameterValueHolder<ShutterSound> mShutterSound;
    public ParameterValueHolder<SmileCapture> mSmileCapture;
    public ParameterValueHolder<Stabilizer> mStabilizer;
    public ParameterValueHolder<TouchCapture> mTouchCapture;
    public ParameterValueHolder<VideoSize> mVideoSize;
    public ParameterValueHolder<WhiteBalance> mWhiteBalance;

    /**
     * CameraActivity.
     */
    protected WeakReference<CameraActivity> mCameraActivity;

    /**
     * The action mode
     */
    public final ActionMode mActionMode;

    /**
     * Values from the paired set that arrived before setup() finished, keyed by parameter so a
     * later value for a key replaces the earlier one. setCachedValue() empties it during update(),
     * and writeSharedPrefs also persists its entries.
     */
    private Map<ParameterKey, ParameterValue> mNotAppliedSharedValues;

    /**
     * Set only at the end of setup() and only when the activity is still alive. It gates update(),
     * the immediate branches of setSharedValue and the lazy setup in changeFacing.
     */
    private boolean mInitialized;

    /**
     * Construct a parameterSet.
     * @param activity Activity
     * @param isOneShot true if One shot mode
     * @param type type of camera
     * @param facing Facing
     */
    public ParameterSet(CameraActivity activity, boolean isOneShot, int type, int facing) {
        // Held weakly so this set does not keep the activity alive; most paths re-read it and skip
        // their work when it is gone, and release() clears it on purpose.
        mCameraActivity = new WeakReference<CameraActivity>(activity);
        mActionMode = new ActionMode(isOneShot, type, facing);
        // EnumMap iterates in ParameterKey declaration order, which fixes the order in which every
        // loop over the map visits parameters.
        mHolderMap = new EnumMap<ParameterKey, ParameterValueHolder<? extends ParameterValue>>(
                ParameterKey.class);
        mNotAppliedSharedValues = new EnumMap<ParameterKey,ParameterValue>(ParameterKey.class);
    }

    /**
     * init
     * @param activityFacing activity launch facing
     */
    public void init(int activityFacing) {
        // Only the set whose facing matches the launch facing is built now. The other receives
        // just its resolution and video-size defaults and stays uninitialized, so its update()
        // does nothing, until setup() runs for it, for example through changeFacing.
        if (activityFacing == mActionMode.mFacing) {
            setup();
        } else {
            setupDefaultValue();
        }
    }

    /**
     * Set up Parameter map
     * put default value and option list
     */
    public void setup() {
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            // Each line hands the holder its options for this activity and mode. put() then
            // registers it, or removes its key if the option count is INVALID.
            put(prepare(mCapturingMode, CapturingMode.getOptions(activity, mActionMode)));
            put(prepare(mDestinationToSave, DestinationToSave.getOptions(activity, mActionMode)));
            put(prepare(mEv, Ev.getOptions(activity, mActionMode)));
            put(prepare(mFacing, Facing.getOptions(activity, mActionMode)));
            put(prepare(mFastCapture, FastCapture.getOptions(activity, mActionMode)));
            put(prepare(mFlash, Flash.getOptions(activity, mActionMode)));
            put(prepare(mFocusMode, FocusMode.getOptions(activity, mActionMode)));
            put(prepare(mGeotag, Geotag.getOptions(activity, mActionMode)));
            put(prepare(mIso, Iso.getOptions(activity, mActionMode)));
            put(prepare(mMetering, Metering.getOptions(activity, mActionMode)));
            put(prepare(mMicrophone, Microphone.getOptions(activity, mActionMode)));
            put(prepare(mPhotoLight, PhotoLight.getOptions(activity, mActionMode)));
            put(prepare(mResolution, Resolution.getOptions(activity, mActionMode)));
            put(prepare(mScene, Scene.getOptions(activity, mActionMode)));
            put(prepare(mSelfTimer, SelfTimer.getOptions(activity, mActionMode)));
            put(prepare(mShutterSound, ShutterSound.getOptions(activity, mActionMode)));
            put(prepare(mSmileCapture, SmileCapture.getOptions(activity, mActionMode)));
            put(prepare(mStabilizer, Stabilizer.getOptions(activity, mActionMode)));
            put(prepare(mTouchCapture, TouchCapture.getOptions(activity, mActionMode)));
            put(prepare(mVideoSize, VideoSize.getOptions(activity, mActionMode)));
            put(prepare(mWhiteBalance, WhiteBalance.getOptions(activity, mActionMode)));

            // Defaults for resolution and video size are refreshed after the options are in place.
            // mInitialized is set only on this path, so with no live activity nothing is
            // registered and the set stays uninitialized.
            setupDefaultValue();
            mInitialized = true;
        }
    }

    /**
     * Changes only the defaults of two holders, not their current values or the map, and does
     * nothing once the activity is gone.
     */
    private void setupDefaultValue() {
        // The default values of resolution and video size are set explicitly.
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            mResolution.updateDefaultValue(Resolution.getDefaultValue(activity, mActionMode));
            mVideoSize.updateDefaultValue(VideoSize.getDefaultValue(activity, mActionMode));
        }
    }

    /**
     * Prepare holder.
     * @param holder Holder
     * @param options Options
     * @return Prepared holder
     * @param <T> Type
     */
    protected <T extends ParameterValue> ParameterValueHolder<T> prepare(
            ParameterValueHolder<T> holder, T[] options) {
        // Returns the same holder so the call can be nested inside put().
        holder.setOptions(options);
        return holder;
    }

    /**
     * Put value in the map.
     * @param holder Holder for parameter set
     * @param <T> base type of ParameterValueHolder
     */
    protected <T extends ParameterValue> void put(ParameterValueHolder<T> holder) {
        // Whether a holder is registered depends only on how many options it has. An INVALID count
        // removes any earlier registration, which matters when setup() or setSharedValue re-puts a
        // holder whose options shrank. The key comes from the holder's current value, so that
        // value must be set.
        if (ParameterSelectability.getSelectability(holder.getOptions().length)
                != ParameterSelectability.INVALID) {
            mHolderMap.put(holder.get().getParameterKey(), holder);
        } else {
            ParameterKey key = holder.get().getParameterKey();
            if (mHolderMap.containsKey(key)) {
                mHolderMap.remove(key);
            }
        }
    }

    /**
     * Update Parameter map depending on each state.
     */
    public void update() {
        // Before setup() the map is not filled, so the whole pass is skipped.
        if (!mInitialized) {
            return;
        }

        // The order matters. Stored strings overwrite current values first, then the subclass
        // hooks and cached shared values adjust them, and only then is each value checked against
        // its options. That way a stored or shared value that is no longer supported is replaced
        // before commit().
        if (sharedPrefsExists()) {
            readSharedPrefs();
        }
        updateCapturingMode();

        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            updateGeotag(activity.getConfigurations().isGpsLocationAllowed(),
                    activity.getConfigurations().isNetworkLocationAllowed());
            // PhotoLight goes back to its default only when the activity reports
            // getUpdateSettings() as true.
            if (activity.getUpdateSettings()) {
                updatePhotoLight();
            }
        }
        setCachedValue();
        // Runs over registered keys only. The commit() that follows marks every holder changed in
        // this pass as applied.
        for (ParameterKey key : mHolderMap.keySet()) {
            updateParameter(getHolder(key));
        }
        commit();
    }

    /**
     * Updating parameter options.
     */
    protected abstract void updateOptions();

    /**
     * Update capturing mode.
     */
    protected abstract void updateCapturingMode();

    /**
     * Update Geotag
     * @param isGpsAllowed true if Gps provider is enable.
     * @param isNetworkAllowed true if Network provider is enable.
     */
    protected abstract void updateGeotag(boolean isGpsAllowed, boolean isNetworkAllowed);

    /**
     * Check sharedPreferences exists.
     * @return true if sharedPreferences exists, false in other cases.
     */
    protected boolean sharedPrefsExists() {
        // Returns true only when the activity is alive and a non-null, non-empty map is stored for
        // this exact one-shot, type and facing combination.
        boolean exist = true;
        Map<String, String> prefs = null;
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            prefs = activity.getConfigurations().getParameterSetStringMap(
                    mActionMode.mIsOneShot, mActionMode.mType, mActionMode.mFacing);
        }
        if (prefs == null) {
            exist = false;
        } else if (prefs.isEmpty()){
            exist = false;
        }
        return exist;
    }

    /**
     * Read value of sharedPreferences.
     */
    protected void readSharedPrefs() {
        Map<String, String> prefs = null;
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            prefs = activity.getConfigurations().getParameterSetStringMap(
                    mActionMode.mIsOneShot, mActionMode.mType, mActionMode.mFacing);
        }
        if (prefs != null) {
            // Only keys that are both registered and isSaved() are read. For a key missing from
            // the stored map, prefs.get yields null and that null is passed to parseValueString.
            for (ParameterKey key : mHolderMap.keySet()) {
                if (key.isSaved()) {
                    getHolder(key).parseValueString(prefs.get(key.toString()));
                }
            }
        }
    }

    /**
     * Update PhotoLight.
     */
    protected void updatePhotoLight() {
        mPhotoLight.setDefaultValue();
    }

    /**
     * Check the valid option of the parameter, apply the recommended value.<br>
     * If the holder does not contain the present value in its options,
     * apply the recommended value if there is one.
     * If the holder contain valid option, keep present value.
     * @param holder ParameterValueHolder
     */
    protected void updateParameter(ParameterValueHolder<? extends ParameterValue> holder) {
        // Options are matched by reference (==), which identifies enum constants.
        ParameterValue value = holder.get();
        ParameterValue[] options = holder.getOptions();

        boolean exist = false;
        for (ParameterValue option : options) {
            if (value == option) {
                exist = true;
                break;
            }
        }

        // If the current value is missing from its options, the value itself picks a substitute
        // from them. The substitute applies itself through this set's set(...) overloads into the
        // matching holder. If no substitute is returned, the unsupported value stays.
        if (!exist) {
            ParameterValue supportValue = value.getRecommendedValue(options);
            if (supportValue != null) {
                supportValue.apply(this);
            }
        }
    }

    /**
     * Suspend Parameter Map.
     */
    public void suspend() {
        // Suspending only persists the values; the map and holders stay as they are.
        writeSharedPrefs();
    }

    /**
     * Write value for sharedPreferences.
     */
    protected void writeSharedPrefs() {
        // A fresh map replaces the stored one whole. Cached shared values are written first and
        // registered holders second, so when a key appears in both, the holder's value wins.
        Map<String, String> prefs = new HashMap<String, String>();
        for (ParameterKey key : mNotAppliedSharedValues.keySet()) {
            // Wraps the bare cached value in a throwaway holder only so writeValues can serialise
            // it.
            writeValues(prefs, new ParameterValueHolder<ParameterValue>(mNotAppliedSharedValues.get(key)));
        }
        for (ParameterKey key : mHolderMap.keySet()) {
            writeValues(prefs, getHolder(key));
        }
        CameraActivity activity = mCameraActivity.get();
        if (activity != null) {
            activity.getConfigurations().setParameterSetStringMap(mActionMode.mIsOneShot,
                    mActionMode.mType, mActionMode.mFacing, prefs);
        }
    }

    /**
     * Write values to preferences.
     * @param prefs Prefs to write
     * @param holder Holder
     * @return prefs
     */
    protected Map<String, String> writeValues(Map<String, String> prefs,
            ParameterValueHolder<? extends ParameterValue> holder) {
        // The key comes from the holder's current value. Keys not marked isSaved() are skipped,
        // and the same map is returned.
        ParameterKey key = holder.get().getParameterKey();
        if (key.isSaved()) {
            prefs.put(key.toString(), holder.createValueString());
        }
        return prefs;
    }

    /**
     * Release Parameter Map.
     */
    public void release() {
        // Afterwards every map-driven getter returns empty results, and the activity reference
        // reads as null.
        mHolderMap.clear();
        mCameraActivity.clear();
    }

    /**
     * Get current parameters.
     * @return {@link EnumMap} which has current value for each parameter key.
     */
    public EnumMap<ParameterKey, ParameterValue> getParameters() {
        // A new map is built on each call, so later holder updates do not show up in it.
        EnumMap<ParameterKey, ParameterValue> map = new
                EnumMap<ParameterKey, ParameterValue>(ParameterKey.class);
        ParameterValue value;
        for (ParameterKey key : mHolderMap.keySet()) {
            value = getHolder(key).get();
            map.put(key, value);
        }
        return map;
    }

    /**
     * Get the list of changed parameter.
     * @return The list of changed parameter.
     */
    public List<ParameterValue> getChangedParameters() {
        // Collects the current values of registered holders whose hasChanged() is true; commit()
        // calls onApplied() on exactly those holders.
        List<ParameterValue> list = new ArrayList<ParameterValue>();

        for (ParameterKey key : mHolderMap.keySet()) {
            if (getHolder(key).hasChanged()) {
                list.add(getHolder(key).get());
            }
        }
        return list;
    }

    /**
     * Get options by parameter key. <br>
     * Return empty array when parameter is not supported.
     *
     * @param key parameter key
     * @return parameter options
     */
    public ParameterValue[] getOptions(ParameterKey key) {
        // An unregistered key yields a new empty array rather than null, so callers can loop over
        // the result without a check.
        return mHolderMap.containsKey(key) ?
                getHolder(key).getOptions() : new ParameterValue[0];
    }

    /**
     * Get options by parameter key. <br>
     * Return empty list when parameter is not supported.
     * @param key parameter key
     * @return parameter options list
     */
    public List<ParameterValue> getOptionsList(ParameterKey key) {
        // The caller gets its own ArrayList, so changing the list leaves the holder's option array
        // alone.
        List<ParameterValue> list = new ArrayList<ParameterValue>();
        for (ParameterValue value : getOptions(key)) {
            list.add(value);
        }
        return list;
    }

    /**
     * Get the list of stored parameter key.
     * @return the list of stored parameter key.
     */
    public List<ParameterKey> getSupportedParameterKey() {
        // A copy of the registered keys in ParameterKey order.
        List<ParameterKey> list = new ArrayList<ParameterKey>();
        list.addAll(mHolderMap.keySet());
        return list;
    }

    /**
     * Setting shared parameter values.
     * @param keyList copied parameter keys.
     * @param pair copied instance of ParameterSet.
     */
    public void setSharedValue(List<ParameterKey> keyList, ParameterSet pair) {
        // Example: with keyList [GEO_TAG, VIDEO_SIZE] on an initialized set, this set adopts the
        // pair's geotag holder object and re-registers it, while for video size only the pair's
        // current value is applied into this set's own holder. Keys without a case here are
        // ignored.
        if (pair == null) {
            return;
        }
        for (ParameterKey key : keyList) {
            switch (key) {
                case DESTINATION_TO_SAVE:
                    mDestinationToSave = pair.mDestinationToSave;
                    put(mDestinationToSave);
                    break;
                case GEO_TAG:
                    mGeotag = pair.mGeotag;
                    put(mGeotag);
                    break;
                case MICROPHONE:
                    mMicrophone = pair.mMicrophone;
                    put(mMicrophone);
                    break;
                case SELF_TIMER:
                    mSelfTimer = pair.mSelfTimer;
                    put(mSelfTimer);
                    break;
                case SHUTTER_SOUND:
                    mShutterSound = pair.mShutterSound;
                    put(mShutterSound);
                    break;
                case SMILE_CAPTURE:
                    // Smile capture is shared only when both facings support smile detection, and
                    // that check needs the activity's configurations, so it runs only after
                    // setup(). Before that only the key is remembered, and setCachedValue later
                    // replays it here.
                    if (mInitialized) {
                        Configurations config = mCameraActivity.get().getConfigurations();
                        if (config.isSmileDetectionSupported(pair.mActionMode.mFacing)
                                && config.isSmileDetectionSupported(mActionMode.mFacing)) {
                            mSmileCapture = pair.mSmileCapture;
                            put(mSmileCapture);
                        }
                    } else {
                        // The cached value is used only for its key and by writeSharedPrefs. On
                        // replay, setCachedValue looks up the pair again and this branch reads the
                        // pair's holder at that time.
                        setNotAppliedSharedValue(pair.mSmileCapture.get());
                    }
                    break;
                case STABILIZER:
                    // The stabilizer is shared only for camera type 1.
                    if (mActionMode.mType == 1) {
                        if (mInitialized) {
                            Configurations config = mCameraActivity.get().getConfigurations();
                            if (config.isImageStabilizerSupported(pair.mActionMode.mFacing)
                                    && config.isImageStabilizerSupported(mActionMode.mFacing)) {
                                mStabilizer = pair.mStabilizer;
                                put(mStabilizer);
                            }
                        } else {
                            setNotAppliedSharedValue(pair.mStabilizer.get());
                        }
                    }
                    break;
                case TOUCH_CAPTURE:
                    mTouchCapture = pair.mTouchCapture;
                    put(mTouchCapture);
                    break;
                case VIDEO_SIZE:
                    if (mInitialized) {
                        // Video size is copied by value, not by holder. Applying it goes through
                        // set(VideoSize) into this set's own holder, keeping this set's options,
                        // and update() replaces the value later if those options lack it.
                        pair.mVideoSize.get().apply(this);
                    } else {
                        setNotAppliedSharedValue(pair.mVideoSize.get());
                    }
                    break;
            }
        }
    }

    /**
     * Keyed by the value's own parameter key, so at most one pending value is kept per parameter.
     */
    private void setNotAppliedSharedValue(ParameterValue value) {
        mNotAppliedSharedValues.put(value.getParameterKey(), value);
    }

    /**
     * Apply the shared values cached while not initialized,
     * taking them from the parameter set of the opposite facing.
     */
    public void setCachedValue() {
        // Facing is treated as two-valued: facing 1 pairs with 0, and any other facing pairs with
        // 1.
        int opposite = 1;
        if(mActionMode.mFacing == 1){
            opposite = 0;
        }
        ParameterSet pair = mCameraActivity.get().getParameterManager().getParameterSet(mActionMode.mType, opposite);
        // The keys of the cached values become the list to replay. setSharedValue then reads the
        // paired set's current holders rather than the cached values, and the cache is emptied
        // afterwards.
        List<ParameterKey> keyList = new ArrayList<ParameterKey>(mNotAppliedSharedValues.keySet());
        keyList.addAll(mNotAppliedSharedValues.keySet());
        setSharedValue(keyList, pair);
        mNotAppliedSharedValues.clear();
    }

    /**
     * reset parameter map.
     */
    public void reset() {
        // Resetting reapplies every registered default and commits; the stored preferences are
        // only written on the next suspend().
        setDefaultValues();
    }

    /**
     * Set default values for all parameters.
     */
    protected void setDefaultValues() {
        for (ParameterKey key : mHolderMap.keySet()) {
            // Each default is applied back through the matching set(...) overload, so it lands in
            // the field holder, which may be shared with the paired set.
            getHolder(key).setDefaultValue().apply(this);
        }
        commit();
    }

    /**
     * Every set(...) overload writes to the holder field, not through the map. If setSharedValue
     * swapped that field in, the paired set sees the change too, and commit() marks only
     * registered holders as applied.
     */
    @Override
    public void set(CapturingMode value) {
        mCapturingMode.set(value);
    }

    @Override
    public void set(DestinationToSave value) {
        mDestinationToSave.set(value);
    }

    @Override
    public void set(Ev value) {
        mEv.set(value);
    }

    @Override
    public void set(Facing value) {
        mFacing.set(value);
    }

    @Override
    public void set(FastCapture value) {
        mFastCapture.set(value);
    }

    @Override
    public void set(Flash value) {
        mFlash.set(value);
    }

    @Override
    public void set(FocusMode value) {
        mFocusMode.set(value);
    }

    @Override
    public void set(Geotag value) {
        mGeotag.set(value);
    }

    @Override
    public void set(Iso value) {
        mIso.set(value);
    }

    @Override
    public void set(Metering value) {
        mMetering.set(value);
    }

    @Override
    public void set(Microphone value) {
        mMicrophone.set(value);
    }

    @Override
    public void set(PhotoLight value) {
        mPhotoLight.set(value);
    }

    @Override
    public void set(Resolution value) {
        mResolution.set(value);
    }

    @Override
    public void set(Scene value) {
        mScene.set(value);
    }

    @Override
    public void set(SelfTimer value) {
        mSelfTimer.set(value);
    }

    @Override
    public void set(ShutterSound value) {
        mShutterSound.set(value);
    }

    @Override
    public void set(SmileCapture value) {
        mSmileCapture.set(value);
    }

    @Override
    public void set(Stabilizer value) {
        mStabilizer.set(value);
    }

    @Override
    public void set(TouchCapture value) {
        mTouchCapture.set(value);
    }

    @Override
    public void set(VideoSize value) {
        mVideoSize.set(value);
    }

    @Override
    public void set(WhiteBalance value) {
        mWhiteBalance.set(value);
    }

    @Override
    public void commit() {
        // Only registered holders are marked applied; a holder changed through its field while its
        // key is absent from the map keeps its changed state.
        for (ParameterKey key : mHolderMap.keySet()) {
            if (getHolder(key).hasChanged()) {
                getHolder(key).onApplied();
            }
        }
    }

    /**
     * Change facing.
     * @param facing facing.
     */
    public void changeFacing(int facing) {
        // Lazy setup for the set skipped by init(): it runs only while uninitialized and only for
        // this set's own facing. If the activity is gone, setup() leaves the flag false and
        // update() returns at once.
        if (!mInitialized && facing == mActionMode.mFacing) {
            setup();
            update();
        }
    }

    /**
     * Return the requested value when it is in the list, the backup option in
     * the other cases.
     * @param requested Requested value
     * @param backupOption Backup option
     * @param options Options
     * @param <T> Type
     * @return The requested value or backupOption
     */
    protected static <T extends ParameterValue> T getOneOptionOrElseDefault(
            T requested, T backupOption, T[] options) {
        // Matching is by reference. If the requested value is absent, backupOption is returned
        // even when it is absent from options too.
        for (T option : options) {
            if (requested == option) {
                return requested;
            }
        }
        return backupOption;
    }

    /**
     * Returns null for a key that is not registered.
     */
    public ParameterValueHolder<? extends ParameterValue> getHolder(ParameterKey key){
        return mHolderMap.get(key);
    }
}
