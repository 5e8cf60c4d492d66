package com.sonyericsson.android.camera.device;

/**
 * Listener to scene recognition.
 */
public interface SceneRecognitionListener {
    /**
     * Notify when the scene recognition is completed.
     * @param device The target CameraDevice to be notified.
     * @param result The recognized scene.
     */
    public void onSceneModeChanged(
            CameraDevice device,
            SceneRecognitionListener.Result result);

    /**
     * The result of the scene recognition.
     */
    public static class Result {
        /**
         * Both fields are final, so a result never changes after construction.
         */
        private final SceneMode mScene;
        private final boolean mIsMacroRange;

        /**
         * Create a Result object.
         *
         * @param scene
         *            The scene result.
         * @param macro
         *            If true, a macro range is showed.
         */
        public Result(SceneMode scene, boolean macro) {
            // The values are stored without any checks, so getMode returns exactly what was
            // passed, including null.
            mScene = scene;
            mIsMacroRange = macro;
        }

        /**
         * Returns the identified scene mode.
         *
         * @return A scene mode identified.
         */
        public SceneMode getMode() {
            return mScene;
        }

        /**
         * Returns whether macro range is shown.
         *
         * @return true if macro range is shown, false otherwise.
         */
        public boolean isMacroRange() {
            return mIsMacroRange;
        }
    }
}
