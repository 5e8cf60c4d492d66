/*
 * Caches per-camera capabilities in a static map that the two public query methods read: whether
 * scene recognition is supported, and the widest supported picture width. readData fills the map
 * for each requested camera. It first tries values saved in a private SharedPreferences file. Only
 * when those are missing or invalid does it read Camera.Parameters, either from a camera the
 * caller already opened or by opening the camera on an AsyncTask and waiting up to a timeout.
 * Values read from hardware are staged in one editor and written with a single apply. Queries
 * return false or 0 for any camera not yet filled, so readData must run first.
 */
package com.sonyericsson.android.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CameraCapability {
    /**
     * Zero marks an unknown width: the query returns it for uncached cameras, and CapabilityInfo
     * rejects it, so a zero read from preferences or hardware is never cached.
     */
    public static final int INVALID_MAX_PICTURE_WIDTH = 0;
    private static final String TAG = "CameraCapability";

    private static final String PREFS_NAME = "com.sonyericsson.android.camera.cameracapability_pref";
    private static final String PREFS_KEY_SCENERECOGNITION_SUPPORTED = "scenerecognition_supported";
    private static final String PREFS_KEY_MAX_PICTURE_WIDTH = "max_picture_width";
    private static final String SUFFIX_LINKER = "_";

    /**
     * Wait limits, in milliseconds, for the background preference load and for opening and reading
     * a camera.
     */
    private static final int TIMEOUT_PREFERENCE_GET = 1000;
    private static final int TIMEOUT_CAMERA_DEVICE = 3000;

    /**
     * Loaded lazily by readData or resetSavedData; it stays null if loading failed, so the next
     * call tries again.
     */
    private static SharedPreferences sSharedPrefs = null;

    /**
     * Keyed by camera id; puts happen on the thread calling readData, because the background task
     * only returns the CapabilityInfo.
     */
    private static Map<Integer, CapabilityInfo> sCapabilityInfoMap =
            new HashMap<Integer, CapabilityInfo>();

    /**
     * Loads the preferences on an AsyncTask and blocks the caller up to TIMEOUT_PREFERENCE_GET;
     * after logging, it returns null if the wait is interrupted, the task throws, or time runs
     * out.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "CameraCapability#getSharedPrefs(Context) : Context should not be null");
        }
        SharedPreferences sharedPrefs = null;
        final GetPreferenceTask getPrefsTask = new GetPreferenceTask(context);
        getPrefsTask.execute();
        try {
            sharedPrefs = getPrefsTask.get(TIMEOUT_PREFERENCE_GET, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CameraLogger.e(TAG, "get shared preference failed : InterruptedException");
        } catch (ExecutionException e) {
            CameraLogger.e(TAG, "get shared preference failed : ExecutionException");
        } catch (TimeoutException e) {
            CameraLogger.e(TAG, "get shared preference failed : TimeoutException");
        } finally {
            // cancel(true) asks a task still running after a timeout to stop and interrupts it; on
            // a finished task it does nothing.
            getPrefsTask.cancel(true);
        }
        return sharedPrefs;
    }

    /**
     * Wraps the single id so both public overloads share one loop; the given camera, which may be
     * null, is read instead of opening one.
     */
    public static void readData(Context context, int cameraId, Camera camera) {
        int[] cameraIdArray = new int[] {
            cameraId
        };
        readData(context, cameraIdArray, camera);
    }

    public static void readData(final Context context, final int[] cameraId) {
        readData(context, cameraId, null);
    }

    private static void readData(final Context context,
            final int[] cameraId,
            final Camera camera) {

        if (sSharedPrefs == null) {
            sSharedPrefs = getSharedPrefs(context);
        }

        // Without preferences the editor stays null: capabilities are still read from hardware and
        // cached, just not saved.
        SharedPreferences.Editor editor = null;
        if (sSharedPrefs != null) {
            editor = sSharedPrefs.edit();
        }

        boolean edited = false;
        for (int id : cameraId) {
            // The |= keeps the flag true once any camera staged values, while still calling
            // setCapability for every id.
            edited |= setCapability(id, camera, editor);
        }

        // Nothing is written when every camera was served from preferences.
        if (edited && (editor != null)) {
            editor.apply();
        }
    }

    /**
     * Returns true only when values came from hardware and were staged in the editor; a preference
     * hit returns false because nothing needs saving.
     */
    private static boolean setCapability(int cameraId,
            Camera camera,
            SharedPreferences.Editor editor) {

        boolean edited = false;
        boolean success = setCapabilityFromPref(cameraId);
        if (!success) {
            edited = setCapabilityFromHardware(cameraId, camera, editor);
        }
        return edited;
    }

    private static boolean setCapabilityFromPref(int cameraId) {
        boolean success = false;
        CapabilityInfo capabilityInfo = createCapabilityInfoFromPref(cameraId);
        if (capabilityInfo != null) {
            sCapabilityInfoMap.put(cameraId, capabilityInfo);
            success = true;
        }
        return success;
    }

    /**
     * Returns null when preferences are unavailable or either value is missing, because an Unknown
     * scene state or a width of 0 fails CapabilityInfo validation; null sends the caller to the
     * hardware.
     */
    private static CapabilityInfo createCapabilityInfoFromPref(int cameraId) {
        CapabilityInfo capabilityInfo = null;
        if (sSharedPrefs != null) {
            FunctionSupportedState sceneRecognitionSupported =
                    readSceneRecognitionSupportedFromPref(cameraId);
            int maxPictureWidth = readMaxPictureWidthFromPref(cameraId);
            capabilityInfo = CapabilityInfo
                    .createCapabilityInfo(sceneRecognitionSupported, maxPictureWidth);
        }
        return capabilityInfo;
    }

    private static boolean setCapabilityFromHardware(int cameraId,
            Camera camera,
            SharedPreferences.Editor editor) {

        boolean success = false;
        // The map is updated even when the editor is null, so the result is cached in memory
        // either way.
        CapabilityInfo capabilityInfo = createCapabilityInfoFromCamera(cameraId, camera);
        if (capabilityInfo != null) {
            sCapabilityInfoMap.put(cameraId, capabilityInfo);
            success = prepareWriteToPreference(cameraId, capabilityInfo, editor);
        }
        return success;
    }

    private static CapabilityInfo createCapabilityInfoFromCamera(int cameraId, Camera camera) {
        CapabilityInfo capabilityInfo = null;
        if (camera == null) {
            capabilityInfo = createCapabilityInfoFromCameraWithOpening(cameraId);
        } else {
            capabilityInfo = createCapabilityInfoFromCameraWithOpenedCamera(cameraId, camera);
        }
        return capabilityInfo;
    }

    /**
     * Blocks up to TIMEOUT_CAMERA_DEVICE; any failure, including the camera not opening, yields
     * null and leaves this id out of the map.
     */
    private static CapabilityInfo createCapabilityInfoFromCameraWithOpening(int cameraId) {
        CapabilityInfo capabilityInfo = null;
        CreateCapabilityInfoFromCameraTask createCameraCapabilityTask =
                new CreateCapabilityInfoFromCameraTask();
        createCameraCapabilityTask.execute(cameraId);
        try {
            capabilityInfo = createCameraCapabilityTask
                    .get(TIMEOUT_CAMERA_DEVICE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CameraLogger.e(TAG, "CreateCapabilityInfo failed : InterruptedException");
        } catch (ExecutionException e) {
            CameraLogger.e(TAG, "CreateCapabilityInfo failed : ExecutionException");
        } catch (TimeoutException e) {
            CameraLogger.e(TAG, "CreateCapabilityInfo failed : TimeoutException");
        } finally {
            createCameraCapabilityTask.cancel(true);
        }
        return capabilityInfo;
    }

    private static CapabilityInfo createCapabilityInfoFromCameraWithOpenedCamera(int cameraId,
            Camera camera) {
        CapabilityInfo capabilityInfo = null;
        Camera.Parameters params = camera.getParameters();
        if (params != null) {
            FunctionSupportedState sceneRecognitionSupported =
                    readSceneRecognitionSupportedInParameters(params);
            int maxPictureWidth = readMaxPictureWidthInParameters(params);
            capabilityInfo = CapabilityInfo
                    .createCapabilityInfo(sceneRecognitionSupported, maxPictureWidth);
        }
        return capabilityInfo;
    }

    private static FunctionSupportedState readSceneRecognitionSupportedInParameters(
            Camera.Parameters params) {

        // Anything other than exactly "true", including a null value for an absent key, becomes
        // NotSupported.
        String value = params.get("semc-scene-detect-supported");
        return FunctionSupportedState
                .valueOf("true".equals(value));
    }

    /**
     * Scans linearly for the largest width; for example, widths 640, 1920, 1280 start at 640 and
     * end at 1920. A null or empty list returns 0, which invalidates the capability.
     */
    private static int readMaxPictureWidthInParameters(Camera.Parameters params) {
        int maxWidth = INVALID_MAX_PICTURE_WIDTH;
        List<Camera.Size> pictureSize = params.getSupportedPictureSizes();
        if ((pictureSize != null) && (pictureSize.size() != 0)) {
            maxWidth = pictureSize.get(0).width;
            for (Camera.Size size : pictureSize) {
                if (maxWidth < size.width) {
                    maxWidth = size.width;
                }
            }
        }
        return maxWidth;
    }

    private static FunctionSupportedState readSceneRecognitionSupportedFromPref(int cameraId) {
        String key = createPreferenceKey(cameraId, PREFS_KEY_SCENERECOGNITION_SUPPORTED);
        // contains is checked first because getBoolean cannot tell a stored false from a missing
        // key; a missing key maps to Unknown.
        return (!sSharedPrefs.contains(key)) ? FunctionSupportedState.Unknown
                : FunctionSupportedState.valueOf(sSharedPrefs.getBoolean(key, false));
    }

    private static int readMaxPictureWidthFromPref(int cameraId) {
        return sSharedPrefs.getInt(
                createPreferenceKey(cameraId, PREFS_KEY_MAX_PICTURE_WIDTH),
                INVALID_MAX_PICTURE_WIDTH);
    }

    /**
     * Returns false without an editor so readData skips apply; the values are only staged here and
     * are written later by apply.
     */
    private static boolean prepareWriteToPreference(int cameraId,
            CapabilityInfo capabilityInfo,
            SharedPreferences.Editor editor) {

        if (editor == null) {
            return false;
        }
        editor.putBoolean(createPreferenceKey(cameraId, PREFS_KEY_SCENERECOGNITION_SUPPORTED),
                capabilityInfo.isSceneRecognitionSupported());
        editor.putInt(createPreferenceKey(cameraId, PREFS_KEY_MAX_PICTURE_WIDTH),
                capabilityInfo.getMaxPictureWidth());
        return true;
    }

    /**
     * For example, camera 1 and max_picture_width give max_picture_width_1, so every camera has
     * its own keys in the one file.
     */
    private static String createPreferenceKey(final int cameraId, final String baseKey) {
        return (baseKey + SUFFIX_LINKER + String.valueOf(cameraId));
    }

    /**
     * A camera with no cached entry reports false, the same as an unsupported one.
     */
    public static boolean isSceneRecognitionSupported(final int cameraId) {
        boolean isSupported = false;
        CapabilityInfo capabilityInfo = sCapabilityInfoMap.get(cameraId);
        if (capabilityInfo != null) {
            isSupported = capabilityInfo.isSceneRecognitionSupported();
        }
        return isSupported;
    }

    public static int getMaxPictureWidth(final int cameraId) {
        int width = INVALID_MAX_PICTURE_WIDTH;
        CapabilityInfo capabilityInfo = sCapabilityInfoMap.get(cameraId);
        if (capabilityInfo != null) {
            width = capabilityInfo.getMaxPictureWidth();
        }
        return width;
    }

    /**
     * Clears every key in the preference file for all cameras; entries already in
     * sCapabilityInfoMap are not touched and keep answering queries.
     */
    public static void resetSavedData(final Context context) {

        if (sSharedPrefs == null) {
            sSharedPrefs = getSharedPrefs(context);
        }
        if (sSharedPrefs != null) {
            sSharedPrefs.edit().clear()
                    .apply();
        }
    }

    /**
     * Immutable pair of validated values, built only through createCapabilityInfo, which returns
     * null rather than hold Unknown or a width of 0.
     */
    private static class CapabilityInfo {

        private final boolean mSceneRecognitionSupported;
        private final int mMaxPictureWidth;

        public static CapabilityInfo createCapabilityInfo(
                final FunctionSupportedState sceneRecognitionSupported,
                final int maxPictureWidth) {

            return (!isSceneRecognitionSupportedValid(sceneRecognitionSupported) ||
                    !isMaxPictureWidthValid(maxPictureWidth)) ? null :
                            new CapabilityInfo(
                                    FunctionSupportedState
                                    .isFunctionSupported(sceneRecognitionSupported),
                                    maxPictureWidth);
        }

        public static boolean isSceneRecognitionSupportedValid(
                final FunctionSupportedState sceneRecognitionSupported) {

            return ((sceneRecognitionSupported != null) &&
                    (sceneRecognitionSupported != FunctionSupportedState.Unknown));
        }

        public static boolean isMaxPictureWidthValid(int maxPictureWidth) {
            return (INVALID_MAX_PICTURE_WIDTH != maxPictureWidth);
        }

        private CapabilityInfo(boolean isSceneRecognitionSupported, int maxPictureWidth) {
            mSceneRecognitionSupported = isSceneRecognitionSupported;
            mMaxPictureWidth = maxPictureWidth;
        }

        public boolean isSceneRecognitionSupported() {
            return mSceneRecognitionSupported;
        }

        public int getMaxPictureWidth() {
            return mMaxPictureWidth;
        }
    }

    /**
     * Unknown only comes from a scene value absent in preferences; the boolean valueOf overload
     * yields just Supported or NotSupported.
     */
    private enum FunctionSupportedState {
        Unknown,
        Supported,
        NotSupported;
        public static FunctionSupportedState valueOf(boolean isSupported) {
            return ((isSupported) ? Supported : NotSupported);
        }

        public static boolean isFunctionSupported(FunctionSupportedState state) {
            return (state == Supported);
        }
    }

    /**
     * Holds the Context weakly; if the Context is gone when the task runs, the result is null.
     */
    private static class GetPreferenceTask extends AsyncTask<Void, Void, SharedPreferences> {
        private final WeakReference<Context> mContext;

        GetPreferenceTask(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        @Override
        protected SharedPreferences doInBackground(Void... params) {
            Context context = mContext.get();
            return (context == null) ? null : context
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private static class CreateCapabilityInfoFromCameraTask
    extends AsyncTask<Integer, Void, CapabilityInfo> {

        CreateCapabilityInfoFromCameraTask() {
        }

        /**
         * Opens the camera itself, reads it with the same method used for a caller's camera, and
         * releases it in finally even if reading throws.
         */
        @Override
        protected CapabilityInfo doInBackground(Integer... cameraId) {
            CapabilityInfo capabilityInfo = null;
            int id = cameraId[0];
            Camera camera = null;
            try {
                // Camera.open throws RuntimeException when the camera cannot be opened; this is
                // logged and gives a null result.
                camera = Camera.open(id);
            } catch (RuntimeException ex) {
                CameraLogger.e(TAG, "Camera open failed.", ex);
            }
            if (camera != null) {
                try {
                    capabilityInfo =
                            createCapabilityInfoFromCameraWithOpenedCamera(id, camera);
                } finally {
                    camera.release();
                }
            }
            return capabilityInfo;
        }
    }
}
