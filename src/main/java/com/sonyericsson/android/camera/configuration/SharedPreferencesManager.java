package com.sonyericsson.android.camera.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.util.CameraLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manager of shared preferences used in this application.
 */
public class SharedPreferencesManager {

    /**
     * Assigned only by init(). Read, write, get and set calls made before init() throw
     * NullPointerException.
     */
    private SharedPrefs mSharedPrefs;

    /**
     * Shared preference interface for special action according to how many
     * shared preferences are supported.
     */
    private abstract class SharedPrefs {
        public abstract void setupSharedPreferences();

        public abstract void readSharedPreferences();

        public abstract void writeSharedPreferences();

        public abstract Map<String, String> getParameterSetStringMap(boolean isOneShot, int mode, int cameraId);

        public abstract void setParameterSetStringMap(boolean isOneShot, int mode, int cameraId, Map<String, String> param);
    }

    /**
     * Subclass for the environment where many preferences are supported.
     */
    private class SharedPrefsSupported extends SharedPrefs {
        private List<SharedPreferencesEntry> mEntryList = new ArrayList<SharedPreferencesEntry>();

        /**
         * Next index to hand out. After each addEntry it equals mEntryList.size(), so each entry's
         * mNumPosition is also its list index.
         */
        int mPosition;

        @Override
        public void setupSharedPreferences() {
            CameraActivity activity = mCameraActivity.get();
            // If the activity has already been collected, nothing is set up and mPreferences keeps
            // its previous value.
            if (activity != null) {
                mPreferences = getSharedPreferences(activity,
                        "com.sonyericsson.android.camera.shared_preferences",
                        Context.MODE_PRIVATE,
                        true);

                // The counter and the list are reset together so that repeated setup neither
                // duplicates entries nor lets mNumPosition drift from the list index.
                mPosition = 0;
                mEntryList.clear();

                // mode: 1 photo, 2 video; position: 0 main, 1 front
                if (activity.isPhotoIn()) {
                    addEntry(1, 0);
                }
                if (activity.isVideoIn()) {
                    addEntry(2, 0);
                }
                if (CameraActivity.isFrontIn()) {
                    addEntry(1, 1);
                }
                if (activity.isVideoIn()
                        && CameraActivity.isFrontIn()) {
                    addEntry(2, 1);
                }
            }
        }

        private void addEntry(int mode, int position) {
            mEntryList.add(getEntry(mode, position, mPosition));
            mPosition++;
        }

        /**
         * Builds the same prefix as getPrefix, so the two must stay in step. For example, mode 2
         * and position 1 give "VIDEO_FRONT_PARAMS_".
         */
        private SharedPreferencesEntry getEntry(int mode, int position, int numPosition) {
            StringBuilder prefsNameBuilder = new StringBuilder();

            if (mode == 2) {
                prefsNameBuilder.append("VIDEO_");
            } else {
                prefsNameBuilder.append("PHOTO_");
            }

            if (position == 1) {
                prefsNameBuilder.append("FRONT_");
            } else {
                prefsNameBuilder.append("MAIN_");
            }

            prefsNameBuilder.append("PARAMS_");

            SharedPreferencesEntry entry = new SharedPreferencesEntry(
                    prefsNameBuilder.toString(), mode, position, numPosition);

            return entry;
        }

        @Override
        public void readSharedPreferences() {
            // When no preferences were obtained, each entry keeps its current map, which starts as
            // an empty HashMap.
            if (mPreferences != null) {
                SharedPreferencesReader reader = new SharedPreferencesReader(mPreferences);

                List<ParameterKey> paramList = new ArrayList<ParameterKey>();

                // Only keys flagged isSaved are loaded. Other keys never come back from storage.
                for (ParameterKey param : ParameterKey.values()) {
                    if (param.isSaved()) {
                        paramList.add(param);
                    }
                }
                for (SharedPreferencesEntry entry : mEntryList) {
                    entry.mMap = reader.readString(paramList, entry.mPrefix);
                }
            }
        }

        @Override
        public void writeSharedPreferences() {
            // Every entry is written under its own prefix, whether or not it changed, and the
            // writes are applied once at the end.
            SharedPreferencesWriter writer = new SharedPreferencesWriter(mPreferences);

            for (SharedPreferencesEntry entry : mEntryList) {
                writer.writeString(entry.mMap, entry.mPrefix);
            }
            writer.apply();
        }

        @Override
        public Map<String, String> getParameterSetStringMap(boolean isOneShot, int mode, int cameraId) {
            // isOneShot is ignored. The lookup relies on mNumPosition equalling the list index and
            // yields null when no entry matches (-1).
            int position = getPosition(mode, cameraId);

            if (position >= 0 && position < mEntryList.size()) {
                return mEntryList.get(position).mMap;
            } else {
                return null;
            }
        }

        @Override
        public void setParameterSetStringMap(boolean isOneShot, int mode, int cameraId, Map<String, String> param) {
            // An unmatched mode and camera pair is silently ignored. The caller's map object is
            // stored as given.
            int position = getPosition(mode, cameraId);

            if (position >= 0 && position < mEntryList.size()) {
                mEntryList.get(position).mMap = param;
            }
        }

        private int getPosition(int mode, int cameraId) {
            int position = -1;

            Iterator<SharedPreferencesEntry> it = mEntryList.iterator();
            while (it.hasNext()) {
                SharedPreferencesEntry entry = it.next();
                // cameraId is compared with the entry position (0 main, 1 front), and the first
                // match wins.
                if (mode == entry.mMode && cameraId == entry.mPosition) {
                    position = entry.mNumPosition;
                    break;
                }
            }

            return position;
        }
    }

    /**
     * Subclass for the environment where only one preference is supported.
     */
    private class SharedPrefsNotSupported extends SharedPrefs {
        @Override
        public void setupSharedPreferences() {
            // Do nothing.
        }

        @Override
        public void readSharedPreferences() {
            // Do nothing.
        }

        @Override
        public void writeSharedPreferences() {
            // Do nothing.
        }

        @Override
        public Map<String, String> getParameterSetStringMap(boolean isOneShot, int mode, int cameraId) {
            // Do nothing.
            return null;
        }

        @Override
        public void setParameterSetStringMap(boolean isOneShot, int mode, int cameraId, Map<String, String> param) {
            // Do nothing.
        }
    }

    /**
     * mMap starts as an empty map, so callers get a non-null map for a registered entry even
     * before any read.
     */
    private static class SharedPreferencesEntry {

        String mPrefix;
        int mMode;
        int mPosition;
        int mNumPosition;

        Map<String, String> mMap = new HashMap<String, String>();

        /**
         * Constructs a new entry.
         *
         * @param prefix
         *            The prefix.
         * @param mode
         *            The mode, 2 for video, otherwise photo.
         * @param position
         *            The position, 1 for front, otherwise main.
         * @param numPosition
         *            The index of this entry in the entry list.
         */
        SharedPreferencesEntry(String prefix, int mode, int position, int numPosition) {
            mPrefix = prefix;
            mMode = mode;
            mPosition = position;
            mNumPosition = numPosition;
        }

    }

    private WeakReference<CameraActivity> mCameraActivity;

    static final String TAG = "SharedPreferencesManager";

    private SharedPreferences mPreferences;

    /**
     * SharedPreferencesManager constructor.
     *
     * @param cameraActivity
     *            The main activity.
     */
    public SharedPreferencesManager(CameraActivity cameraActivity) {
        super();
        mCameraActivity = new WeakReference<CameraActivity>(
                cameraActivity);
    }

    /**
     * Initialize needed fields for shared preference.
     */
    public void init() {
        // init() always installs the multi-preference variant, and setup runs straight away.
        mSharedPrefs = new SharedPrefsSupported();

        mSharedPrefs.setupSharedPreferences();

    }

    /**
     * Release the resources consumed by this instance.
     */
    public void release() {
        // Only the activity reference is dropped. mPreferences and the entry maps stay usable
        // afterwards.
        mCameraActivity.clear();
    }

    /**
     * Reads shared preferences.
     */
    public void readSharedPreferences() {
        mSharedPrefs.readSharedPreferences();
    }

    /**
     * Write shared preferences.
     */
    public void writeSharedPreferences() {
        mSharedPrefs.writeSharedPreferences();
    }

    /**
     * Gets the shared preference object.
     *
     * @return {@link SharedPreferences}
     */
    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    /**
     * Gets the saved values according to current camera settings.
     *
     * @param isOneShot True if take picture.
     * @param mode
     *            The mode, 2 for video, otherwise photo.
     * @param cameraId
     *            The position, 1 for front, otherwise main.
     * @return Stored values
     * @see SharedPreferences#getAll()
     */
    public Map<String, String> getParameterSetStringMap(boolean isOneShot, int mode, int cameraId) {
        return mSharedPrefs.getParameterSetStringMap(isOneShot, mode, cameraId);
    }

    /**
     * Sets the parameter values for persistence.
     *
     * @param isOneShot True if take picture.
     * @param mode
     *            The mode, 2 for video, otherwise photo.
     * @param cameraId
     *            The position, 1 for front, otherwise main.
     * @param map
     *            The map.
     */
    public void setParameterSetStringMap(boolean isOneShot, int mode, int cameraId, Map<String, String> map) {
        mSharedPrefs.setParameterSetStringMap(isOneShot, mode, cameraId, map);
    }

    /**
     * Loading runs on its own thread and the caller waits at most 3000 ms. The result is null
     * unless a load attempt succeeded in that time. A timeout does not stop the thread.
     */
    private SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean createIfNotExist) {
        GetSharedPreferencesTask task = new GetSharedPreferencesTask(context, name, mode, createIfNotExist);
        try {
            Thread thread = new Thread(task, "Read shared prefs thread");
            thread.start();
            thread.join(3000);
        } catch (InterruptedException e) {
            CameraLogger.w(TAG, "Interrupted the method that join the GetSharedPreferencesTask.");
        }
        return task.isExpired() ? null : task.getResult();
    }

    /**
     * Get prefix for saved parameter. this means that the prefix must be
     * "VIDEO_FRONT_PARAMS_" if mode is video (2) and position is front (1)
     * as an example.
     *
     * @param mode The mode(photo or video).
     * @param position The position(main or front).
     * @return The prefix of saved parameter
     */
    public static String getPrefix(int mode, int position) {
        StringBuilder builder = new StringBuilder();
        if (mode == 2) {
            builder.append("VIDEO_");
        } else {
            builder.append("PHOTO_");
        }

        if (position == 1) {
            builder.append("FRONT_");
        } else {
            builder.append("MAIN_");
        }

        builder.append("PARAMS_");

        return builder.toString();
    }

    private static class GetSharedPreferencesTask implements Runnable {
        private static final String DATA_FOLDER_PATH = "/data/data/";

        private static final String SHARED_PREFS_PATH = "/shared_prefs/";

        private static final String SHARED_PREFS_EXT = ".xml";

        private final String mName;
        private final int mMode;
        private final boolean mCreate;
        private final Context mContext;
        private SharedPreferences mResult;
        private volatile boolean mExpired;

        GetSharedPreferencesTask(Context context, String name, int mode, boolean create) {
            mContext = context;
            mName = name;
            mMode = mode;
            mCreate = create;
            // Starts true and is cleared only after a successful load. It is volatile so the
            // waiting thread sees the worker's write.
            mExpired = true;
        }

        boolean isExpired() {
            return mExpired;
        }

        SharedPreferences getResult() {
            return mResult;
        }

        public void run() {
            try {
                mResult = mContext.getSharedPreferences(mName, mMode);
                mExpired = false;
            } catch (java.lang.Exception e) {
                // Delete the preferences file and try again.
                if (mCreate) {
                    try {
                        File sharedPref = getSharedPrefsFile(mName);
                        sharedPref.delete();
                    } catch (java.lang.Exception e1) {
                        // Do nothing.
                    }

                    try {
                        mResult = mContext.getSharedPreferences(mName, mMode);
                        mExpired = false;
                    } catch (java.lang.Exception e2) {
                        CameraLogger.w(TAG, "Failed to load shared preferences after retry.");
                    }
                }
            }
        }

        private File getSharedPrefsFile(String name) {
            // For example, package "p" and name "n" give "/data/data/p/shared_prefs/n.xml".
            String filename = DATA_FOLDER_PATH + mContext.getPackageName()
                    + SHARED_PREFS_PATH + name + SHARED_PREFS_EXT;
            return new File(filename);
        }
    }

}
