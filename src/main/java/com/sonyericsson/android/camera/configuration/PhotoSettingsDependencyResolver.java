/*
 * Picks and runs the rules that adjust related photo settings when one setting changes. Each
 * getSettingsDependency overload maps a new capturing mode, scene or single setting to an inner
 * SettingsDependency, whose resolve writes values into the shared ParameterSet through a fresh
 * SettingsDependencyApplier. The static sApplyRecommendedValue flag is written by the factory
 * methods and read later by resolve. So a dependency must be resolved after the factory call that
 * built it, and before another call changes the flag. Scene rules end with resolveIsoDependency
 * because ISO depends on the stabilizer value they have just settled.
 */
package com.sonyericsson.android.camera.configuration;

import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.Ev;
import com.sonyericsson.android.camera.configuration.parameters.Facing;
import com.sonyericsson.android.camera.configuration.parameters.Flash;
import com.sonyericsson.android.camera.configuration.parameters.FocusMode;
import com.sonyericsson.android.camera.configuration.parameters.Iso;
import com.sonyericsson.android.camera.configuration.parameters.Metering;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.Scene;
import com.sonyericsson.android.camera.configuration.parameters.SelfTimer;
import com.sonyericsson.android.camera.configuration.parameters.SmileCapture;
import com.sonyericsson.android.camera.configuration.parameters.Stabilizer;
import com.sonyericsson.android.camera.configuration.parameters.WhiteBalance;
import com.sonyericsson.android.camera.configuration.parameterset.ParameterSet;

/**
 * A class to resolve dependency of parameters.
 */
class PhotoSettingsDependencyResolver extends SettingsDependencyResolver {

    public static final String TAG = "PhotoSettingsDependencyResolver";

    /**
     * Shared by every instance because it is static. When true, scene rules and resetSmileCapture
     * push recommended values; when false, they keep current ones. getSettingsDependency for
     * CapturingMode sets it to false, for Scene to true, and for Flash to false in some scenes;
     * StabilizerDependency also sets it to false.
     */
    private static boolean sApplyRecommendedValue;

    /**
     * Sets whether or not recommended values should be applied.
     * @param flag The flag.
     */
    private void setApplyRecommendedValue(boolean flag) {
        sApplyRecommendedValue = flag;
    }

    /**
     * Constructs a PhotoSettingsDependencyResolver object.
     */
    PhotoSettingsDependencyResolver(ParameterValue value, ParameterSet params) {
        super(value, params);
    }

    @Override
    SettingsDependency getSettingsDependency() {
        // Returned for changes that have no dependent settings; its resolve does nothing and
        // leaves the flag as it was.
        return new DefaultDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(CapturingMode value) {
        // After a capturing mode change, the scene rule that NormalDependency builds later keeps
        // current values, because NormalDependency restores this false flag.
        setApplyRecommendedValue(false);
        SettingsDependency dependency;
        switch (value) {
            case NORMAL:
                dependency = new NormalDependency();
                break;
            case SCENE_RECOGNITION:
                dependency = new SceneRecognitionDependency();
                break;
            case FRONT_PHOTO:
                dependency = new FrontFacingDependency();
                break;
            default:
                // Any other capturing mode has no rule here and fails with an unchecked exception.
                throw new RuntimeException();
        }
        return dependency;
    }

    @Override
    SettingsDependency getSettingsDependency(Scene value) {
        // A scene choice lets scene rules apply their recommended values instead of keeping the
        // current ones.
        setApplyRecommendedValue(true);
        SettingsDependency dependency;
        switch (value) {
            case AUTO:
                dependency = new AutoSceneDependency();
                break;
            // Both portrait variants share one rule, as SNOW and SPORTS do below.
            case PORTRAIT:
            case NIGHT_PORTRAIT:
                dependency = new PortraitSceneDependency();
                break;
            case LANDSCAPE:
                dependency = new LandscapeSceneDependency();
                break;
            case NIGHT:
                dependency = new NightSceneDependency();
                break;
            case SNOW:
            case SPORTS:
                dependency = new SportsSceneDependency();
                break;
            case PARTY:
                dependency = new PartySceneDependency();
                break;
            case DOCUMENT:
                dependency = new DocumentSceneDependency();
                break;
            default:
                throw new RuntimeException();
        }
        return dependency;
    }

    @Override
    SettingsDependency getSettingsDependency(Flash value) {
        // The rule depends on the current scene, not on the new flash value. Only in these four
        // scenes is flash reset and set to the chosen value; elsewhere the no-op DefaultDependency
        // is returned.
        Scene scene = getParameterSet().mScene.get();
        SettingsDependency dependency;
        switch (scene) {
            case LANDSCAPE:
            case NIGHT:
            case SNOW:
            case SPORTS:
                setApplyRecommendedValue(false);
                dependency = new FlashDependency(value);
                break;
            default:
                dependency = getSettingsDependency();
                break;
        }
        return dependency;
    }

    @Override
    SettingsDependency getSettingsDependency(Iso value) {
        return new IsoDependency(value);
    }

    @Override
    SettingsDependency getSettingsDependency(SelfTimer value) {
        return new SelfTimerDependency(value);
    }

    @Override
    SettingsDependency getSettingsDependency(SmileCapture value) {
        return new SmileCaptureDependency(value);
    }

    @Override
    SettingsDependency getSettingsDependency(Stabilizer value) {
        return new StabilizerDependency(value);
    }

    /**
     * Returns whether smile capture may drive focus mode. For example, scene PORTRAIT with facing
     * BACK gives true, while scene NIGHT, scene recognition mode or facing FRONT give false,
     * matching the rules that force focus themselves.
     */
    boolean isFocusModeIndependentOf(ParameterSet params) {
        boolean result;
        if (params.mCapturingMode.get() == CapturingMode.SCENE_RECOGNITION) {
            result = false;
        } else {
            Scene scene = params.mScene.get();
            switch (scene) {
                case LANDSCAPE:
                case NIGHT:
                case DOCUMENT:
                    result = false;
                    break;
                default:
                    result = params.mFacing.get() != Facing.FRONT;
                    break;
            }
        }
        return result;
    }

    /**
     * False in the three scenes whose rules force smile capture OFF, so SelfTimerDependency leaves
     * smile capture alone there.
     */
    boolean isSmileCaptureIndependentOf(ParameterSet params) {
        Scene scene = params.mScene.get();
        boolean result;
        switch (scene) {
            case LANDSCAPE:
            case NIGHT:
            case DOCUMENT:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    boolean isStabilizerIndependentOf(ParameterSet params) {
        // Reads the scene from the resolver's own parameter set, not from params. Returns false in
        // LANDSCAPE, SNOW and SPORTS, where the scene rules set the stabilizer from the flag
        // instead of resetting it.
        Scene scene = getParameterSet().mScene.get();
        boolean result;
        switch (scene) {
            case LANDSCAPE:
            case SNOW:
            case SPORTS:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Chooses how smile capture is restored. It is reset to default when recommended values apply,
     * or reset once while getInit() is true and then the init flag is cleared, so later passes
     * keep the current value. The result then drives focus and self timer.
     */
    void resetSmileCapture(ParameterSet params, SettingsDependencyApplier applier) {
        if (sApplyRecommendedValue) {
            applier.reset(params.mSmileCapture);
        } else if (getInit()) {
            applier.reset(params.mSmileCapture);
            setInit(false);
        } else {
            applier.applyCurrentValue(params.mSmileCapture);
        }
        resolveSmileCaptureDependency(params, applier, true);
    }

    /**
     * Used by scenes that disallow smile capture: with OFF forced, the follow-up resets focus
     * where allowed and keeps the current self timer.
     */
    void forceChangeSmileCapture(ParameterSet params, SettingsDependencyApplier applier) {
        applier.forceChange(params.mSmileCapture, SmileCapture.OFF);
        resolveSmileCaptureDependency(params, applier, true);
    }

    void resolveSmileCaptureDependency(ParameterSet params, SettingsDependencyApplier applier,
            boolean withSelfTimer) {

        SmileCapture smileCapture = params.mSmileCapture.get();
        // Focus is touched only where no scene or mode rule owns it; smile capture on needs
        // FACE_DETECTION focus.
        if (isFocusModeIndependentOf(params)) {
            if (smileCapture == SmileCapture.OFF) {
                applier.reset(params.mFocusMode);
            } else {
                applier.forceChange(params.mFocusMode, FocusMode.FACE_DETECTION);
            }
        }
        // The self-timer rule passes false so the self timer is not rewritten while it is itself
        // being resolved.
        if (withSelfTimer) {
            if (smileCapture == SmileCapture.OFF) {
                applier.applyCurrentValue(params.mSelfTimer);
            } else {
                // Smile capture and self timer are not combined, so while smile capture is on the
                // self timer is recommended OFF.
                applier.applyRecommendedValue(params.mSelfTimer, SelfTimer.OFF);
            }
        }
    }

    /**
     * Must run after the stabilizer is settled. Stabilizer OFF restores the ISO default; any other
     * value recommends ISO_AUTO, the counterpart of IsoDependency recommending the stabilizer OFF
     * for a fixed ISO.
     */
    void resolveIsoDependency(ParameterSet params, SettingsDependencyApplier applier) {
        Stabilizer stabilizer = params.mStabilizer.get();
        if (stabilizer == Stabilizer.OFF) {
            applier.reset(params.mIso);
        } else {
            applier.applyRecommendedValue(params.mIso, Iso.ISO_AUTO);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class AutoSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            applier.reset(params.mFlash);
            applier.reset(params.mFocusMode);
            applier.reset(params.mMetering);
            applier.reset(params.mStabilizer);
            applier.reset(params.mWhiteBalance);
            // Smile capture is resolved after the focus reset, so the FACE_DETECTION focus it sets
            // when smile capture is on is not undone by that reset.
            resetSmileCapture(params, applier);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class DocumentSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            // Smile capture is forced OFF first. With the scene DOCUMENT its follow-up leaves
            // focus alone, and focus is then forced to SINGLE.
            forceChangeSmileCapture(params, applier);
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            applier.reset(params.mFlash);
            applier.forceChange(params.mFocusMode, FocusMode.SINGLE);
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.reset(params.mStabilizer);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class LandscapeSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            forceChangeSmileCapture(params, applier);
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            // With recommended values, flash is set OFF only if its current value is scene
            // dependent, and the stabilizer is set OFF; otherwise both keep their current values.
            // The stabilizer must be settled before resolveIsoDependency at the end.
            if (sApplyRecommendedValue) {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyRecommendedValue(params.mFlash, Flash.OFF);
                }
                applier.applyRecommendedValue(params.mStabilizer, Stabilizer.OFF);
            } else {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyCurrentValue(params.mFlash);
                }
                applier.applyCurrentValue(params.mStabilizer);
            }
            applier.forceChange(params.mFocusMode, FocusMode.INFINITY);
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class NightSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            forceChangeSmileCapture(params, applier);
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            if (sApplyRecommendedValue) {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyRecommendedValue(params.mFlash, Flash.OFF);
                }
            } else {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyCurrentValue(params.mFlash);
                }
            }
            applier.forceChange(params.mFocusMode, FocusMode.INFINITY);
            applier.forceChange(params.mMetering, Metering.CENTER);
            // Unlike in the landscape and sports rules, the stabilizer is reset here whatever the
            // flag says.
            applier.reset(params.mStabilizer);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class PartySceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            applier.reset(params.mFlash);
            applier.reset(params.mFocusMode);
            // Same settings and order as the portrait rule.
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.reset(params.mStabilizer);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resetSmileCapture(params, applier);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class PortraitSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            applier.reset(params.mFlash);
            applier.reset(params.mFocusMode);
            // Differs from the auto scene only by forcing centre metering and auto white balance.
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.reset(params.mStabilizer);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resetSmileCapture(params, applier);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of scene.
     */
    class SportsSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.applyRecommendedValue(params.mEv, Ev.ZERO);
            if (sApplyRecommendedValue) {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyRecommendedValue(params.mFlash, Flash.OFF);
                }
                applier.applyRecommendedValue(params.mStabilizer, Stabilizer.OFF);
            } else {
                if (params.mFlash.get().isSceneDependent()) {
                    applier.applyCurrentValue(params.mFlash);
                }
                applier.applyCurrentValue(params.mStabilizer);
            }
            // Focus is reset rather than forced, so resetSmileCapture below can still switch it to
            // FACE_DETECTION.
            applier.reset(params.mFocusMode);
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resetSmileCapture(params, applier);
            resolveIsoDependency(params, applier);
        }
    }

    /**
     * A class to resolve dependency of Front Photo.
     */
    class FrontFacingDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.forceChange(params.mEv, Ev.ZERO);
            // FIXED focus stays when the facing is FRONT, because isFocusModeIndependentOf then
            // returns false and the smile capture follow-up leaves focus alone.
            applier.forceChange(params.mFocusMode, FocusMode.FIXED);
            applier.forceChange(params.mMetering, Metering.CENTER);
            // The scene is forced to AUTO, but no scene rule runs here.
            applier.forceChange(params.mScene, Scene.AUTO);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            resetSmileCapture(params, applier);
        }
    }

    /**
     * A class to resolve dependency of capturing mode.
     */
    class NormalDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.reset(params.mIso);
            // reset returns the scene the holder actually holds, which is the old scene if the
            // scene is not updatable.
            Scene scene = applier.reset(params.mScene);
            // getSettingsDependency(Scene) sets the flag to true, so the value is saved and
            // restored. The scene rule then runs with the flag it had before, which is false when
            // this rule came from getSettingsDependency for a capturing mode.
            boolean flag = sApplyRecommendedValue;
            SettingsDependency dependency = getSettingsDependency(scene);
            setApplyRecommendedValue(flag);
            dependency.resolve(value, params);
        }
    }

    /**
     * A class to resolve dependency of capturing mode.
     */
    class SceneRecognitionDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.forceChange(params.mEv, Ev.ZERO);
            // Flash keeps its current value while the other scene settings are forced.
            applier.applyCurrentValue(params.mFlash);
            applier.forceChange(params.mFocusMode, FocusMode.FACE_DETECTION);
            applier.forceChange(params.mIso, Iso.ISO_AUTO);
            applier.forceChange(params.mMetering, Metering.CENTER);
            applier.forceChange(params.mScene, Scene.AUTO);
            applier.forceChange(params.mStabilizer, Stabilizer.ON);
            applier.forceChange(params.mWhiteBalance, WhiteBalance.AUTO);
            // Focus is already forced and isFocusModeIndependentOf is false in this mode, so smile
            // capture affects only the self timer.
            resetSmileCapture(params, applier);
        }
    }

    /**
     * A class to resolve dependency of default.
     */
    class DefaultDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
        }
    }

    /**
     * A class to resolve dependency of flash.
     */
    class FlashDependency extends SettingsDependency {

        /**
         * Flash value passed to the factory, held until resolve writes it.
         */
        Flash mValue;

        FlashDependency(Flash value) {
            mValue = value;
        }

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            // When flash is updatable it is reset to default and then set to the chosen value.
            applier.resetRecommendedValue(params.mFlash, mValue);
        }
    }

    /**
     * A class to resolve dependency of ISO.
     */
    class IsoDependency extends SettingsDependency {

        Iso mValue;

        IsoDependency(Iso value) {
            mValue = value;
        }

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.resetRecommendedValue(params.mIso, mValue);
            // A fixed ISO recommends the stabilizer OFF; ISO_AUTO leaves the stabilizer as it is.
            if (mValue != Iso.ISO_AUTO) {
                applier.applyRecommendedValue(params.mStabilizer, Stabilizer.OFF);
            }
        }
    }

    /**
     * A class to resolve dependency of self-timer.
     */
    class SelfTimerDependency extends SettingsDependency {

        SelfTimer mValue;

        SelfTimerDependency(SelfTimer value) {
            mValue = value;
        }

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.resetRecommendedValue(params.mSelfTimer, mValue);
            // Compares the value passed to resolve, not mValue. OFF lets smile capture return to
            // its default; otherwise, outside the scenes that force smile capture OFF, it is
            // recommended OFF. Both paths pass false so the self timer is not rewritten.
            if (value == SelfTimer.OFF) {
                applier.reset(params.mSmileCapture);
                resolveSmileCaptureDependency(params, applier, false);
            } else if (isSmileCaptureIndependentOf(params)) {
                applier.applyRecommendedValue(params.mSmileCapture, SmileCapture.OFF);
                resolveSmileCaptureDependency(params, applier, false);
            }
        }
    }

    /**
     * A class to resolve dependency of smile capture.
     */
    class SmileCaptureDependency extends SettingsDependency {

        SmileCapture mValue;

        SmileCaptureDependency(SmileCapture value) {
            mValue = value;
        }

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            applier.resetRecommendedValue(params.mSmileCapture, mValue);
            // If smile capture is on, the follow-up sets FACE_DETECTION focus and recommends the
            // self timer OFF.
            resolveSmileCaptureDependency(params, applier, true);
        }
    }

    /**
     * A class to resolve dependency of stabilizer.
     */
    class StabilizerDependency extends SettingsDependency {

        Stabilizer mValue;

        StabilizerDependency(Stabilizer value) {
            mValue = value;
        }

        @Override
        void resolve(ParameterValue value, ParameterSet params) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();
            // Only in LANDSCAPE, SNOW and SPORTS is the chosen stabilizer stored, with the flag
            // cleared so scene rules keep current values. ISO is resolved from the resulting
            // stabilizer in every case.
            if (!isStabilizerIndependentOf(params)) {
                setApplyRecommendedValue(false);
                applier.resetRecommendedValue(params.mStabilizer, mValue);
            }
            resolveIsoDependency(params, applier);
        }
    }

}
