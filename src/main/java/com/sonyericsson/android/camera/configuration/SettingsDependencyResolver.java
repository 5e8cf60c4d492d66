package com.sonyericsson.android.camera.configuration;

import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.Flash;
import com.sonyericsson.android.camera.configuration.parameters.Iso;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.Scene;
import com.sonyericsson.android.camera.configuration.parameters.SelfTimer;
import com.sonyericsson.android.camera.configuration.parameters.SmileCapture;
import com.sonyericsson.android.camera.configuration.parameters.Stabilizer;
import com.sonyericsson.android.camera.configuration.parameterset.ParameterSet;

/**
 * Abstract class of classes handling setting dependencies.
 */
public abstract class SettingsDependencyResolver {
    /**
     * Process-wide flag shared by every resolver. It is only stored and returned here; nothing in
     * this class reads it.
     */
    private static boolean sInit;

    /**
     * Abstract class for classes which contain the setting dependencies for now.
     * It is used for the case when the next setting depends on the previous setting.
     */
    abstract class SettingsDependency {
        public SettingsDependency() {}

        /**
         * Resolve the dependency for the next setting.
         * Change the next setting implicitly in same procedure.
         * But we need provide that the setting will be changed explicitly by user after this.
         *
         * @param value
         *            The next setting.
         * @param parameterSet
         *            ParameterSet for setting.
         */
        abstract void resolve(ParameterValue value, ParameterSet parameterSet);
    }

    public static final String TAG = "SettingsDependencyResolver";

    /**
     * ParameterSet for settings
     */
    private final ParameterSet mParameterSet;

    /**
     * Next setting value
     */
    private final ParameterValue mValue;

    public static boolean getInit() {
        return sInit;
    }

    public static void setInit(boolean bool) {
        sInit = bool;
    }

    /**
     * Create a concrete resolver instance according to the action mode.
     *
     * @param value
     *            The next setting.
     * @param parameterSet
     *            ParameterSet for setting.
     * @return resolver
     */
    static public SettingsDependencyResolver create(ParameterValue value, ParameterSet parameterSet) {
        SettingsDependencyResolver resolver;
        // type 2 is video
        if (parameterSet.mActionMode.mType == 2) {
            resolver = new VideoSettingsDependencyResolver(value, parameterSet);
        } else {
            resolver = new PhotoSettingsDependencyResolver(value, parameterSet);
        }
        return resolver;
    }

    /**
     * Constructor
     *
     * @param value
     *            The next setting
     * @param parameterSet
     *            ParameterSet for setting
     */
    SettingsDependencyResolver(ParameterValue value, ParameterSet parameterSet) {
        mValue = value;
        mParameterSet = parameterSet;
    }

    /**
     * Get ParameterSet for setting
     */
    ParameterSet getParameterSet() {
        return mParameterSet;
    }

    /**
     * Get next setting
     */
    ParameterValue getParameterValue() {
        return mValue;
    }

    /**
     * Apply the next setting to the cache on memory.
     * Handling the dependency for setting according to each concrete instance.
     *
     * @return ParameterSet which has the each current settings
     */
    public ParameterSet resolve() {
        SettingsDependency dependency;

        // The new value is applied before the switch, so the getters below read the setting just
        // chosen, not the previous one. Swapping these steps would resolve against stale values.
        mValue.apply(mParameterSet);

        // choose dependency according to setting
        switch (mValue.getParameterKey()) {
            case CAPTURING_MODE:
                dependency = getSettingsDependency(mParameterSet.mCapturingMode.get());
                break;
            case SCENE:
                dependency = getSettingsDependency(mParameterSet.mScene.get());
                break;
            case FLASH:
                dependency = getSettingsDependency(mParameterSet.mFlash.get());
                break;
            case ISO:
                dependency = getSettingsDependency(mParameterSet.mIso.get());
                break;
            case SELF_TIMER:
                dependency = getSettingsDependency(mParameterSet.mSelfTimer.get());
                break;
            case SMILE_CAPTURE:
                dependency = getSettingsDependency(mParameterSet.mSmileCapture.get());
                break;
            case STABILIZER:
                dependency = getSettingsDependency(mParameterSet.mStabilizer.get());
                break;
            default:
                dependency = getSettingsDependency();
                break;
        }
        //resolve dependency
        dependency.resolve(mValue, mParameterSet);

        // The same ParameterSet given to the constructor is changed in place and returned, not a
        // copy.
        return mParameterSet;
    }

    /*
     * Abstract methods in this class
     */
    /**
     * Get concrete SettingsDependency instance according to CapturingMode.
     *
     * @see CapturingMode
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(CapturingMode capturingMode);

    /**
     * Get concrete SettingsDependency instance according to Scene.
     *
     * @see Scene
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(Scene scene);

    /**
     * Get concrete SettingsDependency instance according to Flash.
     *
     * @see Flash
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(Flash flash);

    /**
     * Get concrete SettingsDependency instance according to Iso.
     *
     * @see Iso
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(Iso iso);

    /**
     * Get concrete SettingsDependency instance according to SmileCapture.
     *
     * @see SmileCapture
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(SmileCapture smileCapture);

    /**
     * Get concrete SettingsDependency instance according to SelfTimer.
     *
     * @see SelfTimer
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(SelfTimer selfTimer);

    /**
     * Get concrete SettingsDependency instance according to Stabilizer.
     *
     * @see Stabilizer
     * @return The concrete dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency(Stabilizer stabilizer);

    /**
     * Get concrete SettingsDependency instance for the other ParameterKey.
     *
     * @return The indirect dependency instance of SettingsDependency
     */
    abstract SettingsDependency getSettingsDependency();
}
