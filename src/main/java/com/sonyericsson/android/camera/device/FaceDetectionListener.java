package com.sonyericsson.android.camera.device;

import android.graphics.RectF;

import com.sonyericsson.android.camera.CameraDevice;

/**
 * Listener to face detection.
 */
public interface FaceDetectionListener {
    /**
     * Notify when detected faces.
     * @param device The target CameraDevice to be notified.
     * @param result The result of face detection.
     */
    public void onFaceDetection(
            CameraDevice device,
            FaceDetectionListener.Result result);

    /**
     * A result object of onFaceDetection.
     */
    public static class Result {
        /**
         * Shared placeholder returned by get for an index past the end. It has an empty rect and
         * score 0, so hasSmileScore is false for it.
         */
        private static final Face sDummy = new Face(new RectF(), 0);
        private final Face[] mFaces;
        private final int mSelected;

        /**
         * Creates a result object of onFaceDetection.
         *
         * @param faces The array of Face.
         * @param selected The selected index of the array. Negative value is no selected.
         */
        public Result(Face[] faces, int selected) {
            // The array is copied so later changes to the caller's array do not alter this result.
            // The copy is shallow, so the Face objects are shared.
            mFaces = faces.clone();
            mSelected = selected;
        }

        /**
         * Get whether some faces are detected.
         *
         * @return true if some faces are detected.
         */
        public boolean hasDetectedFace() {
            return mFaces.length > 0;
        }

        /**
         * Get the selected index of the array. 0 if no selected.
         *
         * @return the selected index of the array.
         */
        public int getSelectedIndex() {
            // A negative selection means none is selected and is reported as 0. Callers cannot
            // tell that apart from the first face, and on an empty result index 0 makes get return
            // the placeholder.
            return mSelected < 0 ? 0 : mSelected;
        }

        /**
         * Get the size of the array of Face.
         *
         * @return the size of the array of Face.
         */
        public int size() {
            return mFaces.length;
        }

        /**
         * Get Face class of specified index.
         *
         * @param index The index of the array.
         * @return the face object. Dummy if index is invalid.
         */
        public Face get(int index) {
            // Only the upper bound is checked, so a negative index throws
            // ArrayIndexOutOfBoundsException.
            return (index < mFaces.length) ? mFaces[index] : sDummy;
        }
    }

    /**
     *  Face class has position of the face and its smile score.
     */
    public static class Face {
        public final RectF mRect;
        public final int mSmileScore;

        /**
         * Creates a face object.
         *
         * @param rect A position of a face.
         * @param score A score of smile.
         */
        public Face(RectF rect, int score) {
            mRect = rect;
            mSmileScore = score;
        }

        /**
         * Get whether the score of smile is calculated.
         *
         * @return true if the score of smile is calculated.
         */
        public boolean hasSmileScore() {
            // A score of 0 or below counts as not calculated.
            return mSmileScore > 0;
        }
    }
}
