/*
 * Chooses and runs the follow-up changes that a video-mode settings change makes to EV, focus
 * mode, metering and white balance. SettingsDependencyResolver.resolve first applies the new value
 * to the shared ParameterSet, then calls one of these getSettingsDependency overloads by parameter
 * key and calls resolve on the object it returns. A capturing-mode change for rear video is routed
 * through the current scene, and FRONT_VIDEO gets fixed values. Flash, ISO, smile capture,
 * self-timer and stabilizer changes get a do-nothing dependency. Each dependency builds a new
 * SettingsDependencyApplier and passes it fields of the ParameterSet it was given.
 */
package com.sonyericsson.android.camera.configuration;

import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;
import com.sonyericsson.android.camera.configuration.parameters.Ev;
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
 * Settings dependencies for video mode.
 */
class VideoSettingsDependencyResolver extends SettingsDependencyResolver {
    public static final String TAG = "VideoSettingsDependencyResolver";

    VideoSettingsDependencyResolver(ParameterValue value, ParameterSet parameterSet) {
        super(value, parameterSet);
    }

    @Override
    SettingsDependency getSettingsDependency() {
        return new DefaultDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(CapturingMode capturingMode) {
        SettingsDependency dependency;

        switch (capturingMode) {
            case VIDEO:
                // The scene is read from the ParameterSet that resolve has already updated, so
                // switching to VIDEO applies the current scene's rules again; for example,
                // LANDSCAPE leads to LandscapeSceneDependency.
                dependency = getSettingsDependency(getParameterSet().mScene.get());
                break;
            case FRONT_VIDEO:
                dependency = new FrontFacingDependency();
                break;
            default:
                // Any other capturing mode throws an unchecked exception with no message, and it
                // propagates out of resolve.
                throw new RuntimeException();
        }
        return dependency;
    }

    @Override
    SettingsDependency getSettingsDependency(Scene scene) {
        SettingsDependency dependency;

        switch (scene) {
            case AUTO:
                dependency = new AutoSceneDependency();
                break;

            case LANDSCAPE:
                dependency = new LandscapeSceneDependency();
                break;

            // Covers every scene except AUTO and LANDSCAPE.
            default:
                dependency = new DefaultSceneDependency();
                break;
        }

        return dependency;
    }

    @Override
    SettingsDependency getSettingsDependency(Flash flash) {
        // The argument is ignored; in video mode this key changes nothing else, and the same holds
        // for the overloads below.
        return getSettingsDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(Iso iso) {
        return getSettingsDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(SmileCapture smileCapture) {
        return getSettingsDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(SelfTimer selfTimer) {
        return getSettingsDependency();
    }

    @Override
    SettingsDependency getSettingsDependency(Stabilizer stabilizer) {
        return getSettingsDependency();
    }

    /**
     * Returning this instead of null lets resolve call dependency.resolve without a null check.
     */
    class DefaultDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet parameterSet) {
            // Do nothing
        }
    }

    class FrontFacingDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet parameterSet) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();

            // The front camera ignores the scene and sets all four values, with EV at ZERO and
            // focus FIXED.
            applier.forceChange(parameterSet.mEv, Ev.ZERO);
            applier.forceChange(parameterSet.mFocusMode, FocusMode.FIXED);
            applier.forceChange(parameterSet.mMetering, Metering.CENTER);
            applier.forceChange(parameterSet.mWhiteBalance, WhiteBalance.AUTO);
        }
    }

    class AutoSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet parameterSet) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();

            // Unlike the other scenes, the focus, metering and white balance values here all go
            // through reset rather than forceChange.
            applier.applyRecommendedValue(parameterSet.mEv, Ev.ZERO);
            applier.reset(parameterSet.mFocusMode);
            applier.reset(parameterSet.mMetering);
            applier.reset(parameterSet.mWhiteBalance);
        }
    }

    class LandscapeSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet parameterSet) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();

            applier.applyRecommendedValue(parameterSet.mEv, Ev.ZERO);
            // This differs from DefaultSceneDependency only in focus: SINGLE is forced here, but
            // the default scene calls reset.
            applier.forceChange(parameterSet.mFocusMode, FocusMode.SINGLE);
            applier.forceChange(parameterSet.mMetering, Metering.CENTER);
            applier.forceChange(parameterSet.mWhiteBalance, WhiteBalance.AUTO);
        }
    }

    class DefaultSceneDependency extends SettingsDependency {

        @Override
        void resolve(ParameterValue value, ParameterSet parameterSet) {
            SettingsDependencyApplier applier = new SettingsDependencyApplier();

            // The EV, metering and white balance handling here is the same as for LANDSCAPE.
            applier.applyRecommendedValue(parameterSet.mEv, Ev.ZERO);
            applier.reset(parameterSet.mFocusMode);
            applier.forceChange(parameterSet.mMetering, Metering.CENTER);
            applier.forceChange(parameterSet.mWhiteBalance, WhiteBalance.AUTO);
        }
    }
}
