package com.sonyericsson.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.CrQueryParameter;
import com.sonyericsson.android.camera.view.CameraWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores taken pictures and recorded videos in the DCF folder DCIM/100ANDRO of the external
 * storage and in the MediaStore, keeps the remaining capacity of that storage, and holds the
 * location listeners used for geotagging.
 * <p>
 * Files are named as DCF files: the free word "DSC_" or "MOV_" and a four digit number shared by
 * pictures and videos, e.g. DSC_0001.JPG and MOV_0002.mp4. This is the name the recent shot
 * query looks for (RecentShotLoader).
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    /**
     * Path handed out by getVideoPath() while the storage is not ready for writing.
     */
    private static final String DEV_NULL = "/dev/null";

    /**
     * Store result: the content was stored.
     */
    private static final int RESULT_OK = 0;

    /**
     * Store result and memory error: the storage is missing or could not be written.
     */
    private static final int RESULT_FAILED = -1;

    /**
     * Store result and memory error: the storage is full.
     */
    private static final int RESULT_MEMORY_FULL = -2;

    /**
     * updateRemain() type of pictures.
     */
    private static final int TYPE_PHOTO = 1;

    /**
     * Name of the DCF folder under DCIM, e.g. 100ANDRO.
     */
    private static final String DIR_NAME = "100" + CameraConfig.DcfDirNameFreeWord;

    /**
     * MediaStore relative path of the DCF folder, e.g. DCIM/100ANDRO/.
     */
    private static final String RELATIVE_PATH = Environment.DIRECTORY_DCIM + "/" + DIR_NAME + "/";

    /**
     * Name of a file of this application; group 1 is the DCF file number.
     */
    private static final Pattern DCF_FILE_NAME = Pattern.compile("(?:"
            + CameraConfig.DcfFileNameFreeWordForPicture + "|"
            + CameraConfig.DcfFileNameFreeWordForMovie + ")(\\d{4})\\..*");

    /**
     * Receiver of the result of storing one picture or video. The calls are made on the main
     * looper, through TakenStatus.
     */
    public interface StoreDataCallback {
        /**
         * Called first when storing has ended.
         * @param result 0 on success, -2 when the storage is full, -1 on any other failure
         */
        void onAddContent(int result);

        /**
         * Called right after onAddContent.
         * @param status capture parameters of the stored content
         * @param result 0 on success, -2 when the storage is full, -1 on any other failure
         * @param path file path of the stored content; null on failure
         * @param uri MediaStore uri of the stored content; Uri.EMPTY on failure
         */
        void onStoreComplete(TakenStatus status, int result, String path, Uri uri);
    }

    private final CameraActivity mActivity;

    /**
     * Delivers the store results on the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores pictures one at a time. Replaced by stopStoringPicture().
     */
    private ExecutorService mPictureExecutor = Executors.newSingleThreadExecutor();

    /**
     * Stores videos one at a time.
     */
    private final ExecutorService mVideoExecutor = Executors.newSingleThreadExecutor();

    /**
     * Highest DCF file number handed out, 0 before the first one.
     */
    private int mLastNumber = 0;

    /**
     * DCF file number reserved by getVideoPath() and not stored yet, 0 when none.
     */
    private int mReservedNumber = 0;

    /**
     * Memory error found by the last updateRemain(), 0 when none.
     */
    private int mLastExternalMemoryError = 0;

    private LocationListener mGpsListener;
    private LocationListener mNetworkListener;

    /**
     * Constructor.
     * @param activity the camera activity; its content resolver, location service and current
     *            controller are used
     */
    public ImageManager(CameraActivity activity) {
        mActivity = activity;
    }

    /**
     * Stores a picture in the background: the JPEG goes into a new DCF file, then a MediaStore
     * row is added. The result is reported through status on the main looper.
     * @param jpeg JPEG data
     * @param status capture parameters of the picture
     */
    public void storePicture(final byte[] jpeg, final TakenStatus status) {
        mPictureExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doStorePicture(jpeg, status);
            }
        });
    }

    /**
     * Stops storing pictures. Pictures waiting to be stored are dropped, and the one being
     * stored gets no MediaStore row; none of them is reported.
     */
    public void stopStoringPicture() {
        mPictureExecutor.shutdownNow();
        mPictureExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Adds a recorded video to the MediaStore in the background. The result is reported through
     * status on the main looper.
     * @param path path of the recorded file, as given by getVideoPath() plus ext
     * @param durationMs recorded time in ms
     * @param window not used; the controller reports the result to its window itself
     * @param ext file extension; not used, path already ends with it
     * @param mimeType MIME type of the file
     * @param status capture parameters of the video
     * @throws IOException when nothing was recorded to the storage (path null or /dev/null)
     */
    public void storeVideo(final String path, final int durationMs, CameraWindow window,
            String ext, final String mimeType, final TakenStatus status) throws IOException {
        if (path == null || DEV_NULL.equals(path)) {
            throw new IOException("No video file was recorded: " + path);
        }
        synchronized (this) {
            // The reserved file is used now, so returnUnusedFile() no longer gives it back.
            mReservedNumber = 0;
        }
        mVideoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.Media.DATE_TAKEN, status.dateTaken);
                values.put(MediaStore.Video.Media.DURATION, durationMs);
                // A missing file, e.g. when the recorder wrote nothing, has length 0.
                values.put(MediaStore.Video.Media.SIZE, file.length());
                putFileLocation(values, file);
                Uri uri = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                postResult(status, uri != null ? RESULT_OK : RESULT_FAILED, path, uri);
            }
        });
    }

    /**
     * Reserves the next video file.
     * @return its path without extension, "/dev/null" while the storage is not mounted for
     *         writing, or null when the DCF folder cannot be made
     */
    public synchronized String getVideoPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return DEV_NULL;
        }
        File dir = getStorageDir();
        if (!dir.isDirectory()) {
            return null;
        }
        mReservedNumber = nextNumber(dir);
        return new File(dir, getFileName(CameraConfig.DcfFileNameFreeWordForMovie,
                mReservedNumber, "")).getPath();
    }

    /**
     * Gives back the file reserved by getVideoPath() when it was not used, so that its number
     * is handed out again if no later number was.
     */
    public synchronized void returnUnusedFile() {
        if (mReservedNumber > 0 && mReservedNumber == mLastNumber) {
            mLastNumber--;
        }
        mReservedNumber = 0;
    }

    /**
     * Checks the remaining pictures or recording time against the free space of the DCF
     * folder. A missing storage (-1) or no room left (-2) is reported to the current controller
     * as an external memory error and kept for getLastExternalMemoryError(). No room left also
     * shows the memory error popup; a missing storage is told by the controller when it finds no
     * file to write (VideoController's exit popup).
     * @param type 1 for pictures, 2 for videos
     * @param size RESOLUTION value for pictures, VIDEO_SIZE value for videos
     */
    public void updateRemain(int type, String size) {
        long remain = 0;
        int error = RESULT_OK;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            error = RESULT_FAILED;
        } else {
            long freeKb = new StatFs(getStorageDir().getPath()).getAvailableBytes() / 1024;
            if (type == TYPE_PHOTO) {
                // Twice the largest picture is held back, e.g. 4000 KB free, average 1000 KB and
                // maximum 1000 KB give (4000 - 2000) / 1000 = 2 pictures.
                long average = CameraConfig.sPictureSizesMap.get(size);
                long max = Math.max(average, CameraConfig.sPictureMaxSizesMap.get(size));
                remain = (freeKb - max * CameraConfig.STORAGE_MARGIN_MAG) / average;
            } else {
                // One minute of video is held back; the rest is turned into seconds.
                long perMinute = CameraConfig.sMovieSizesMap.get(size);
                remain = (freeKb - perMinute * CameraConfig.STORAGE_MARGIN_DURATION)
                        * CameraConfig.UNIT_SEC_IN_MIN / perMinute;
            }
            remain = Math.max(0, remain);
            if (remain == 0) {
                error = RESULT_MEMORY_FULL;
            }
        }
        mLastExternalMemoryError = error;
        if (error != RESULT_OK) {
            BaseController controller = mActivity.getControllerManager().getController();
            if (controller != null) {
                controller.onExternalMemoryError(error);
            }
            if (error == RESULT_MEMORY_FULL) {
                mActivity.getMessagePopup().showErrorOk(R.string.cam_strings_memory_full_txt);
            }
        }
    }

    /**
     * @return memory error found by the last updateRemain(): 0 for none, -1 for a missing
     *         storage, -2 for a full one
     */
    public int getLastExternalMemoryError() {
        return mLastExternalMemoryError;
    }

    /**
     * Rounds a rotation to the nearest quarter turn, e.g. 30 gives 0, 50 gives 90 and 350
     * gives 0.
     * @param degrees rotation in degrees
     * @return 0, 90, 180 or 270
     */
    public int getNormalizedRotation(int degrees) {
        int rotation = ((degrees % 360) + 360) % 360;
        return ((rotation + 45) / 90 * 90) % 360;
    }

    /**
     * Queries a content provider. A limit above 0 returns that many rows at most, skipping
     * offset rows first; the offset is used only together with a limit.
     * @param uri content uri
     * @param p projection, selection, selection arguments, sort order, limit and offset
     * @return the cursor, or null as given by the content resolver
     */
    public Cursor crQuery(Uri uri, CrQueryParameter p) {
        ContentResolver resolver = mActivity.getContentResolver();
        if (p.limit <= 0) {
            return resolver.query(uri, p.projection, p.where, p.selectionArgs, p.sortOrder);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The MediaStore of Android 11 and later refuses LIMIT in the sort order.
            Bundle args = new Bundle();
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, p.where);
            args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, p.selectionArgs);
            args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, p.sortOrder);
            args.putInt(ContentResolver.QUERY_ARG_LIMIT, p.limit);
            args.putInt(ContentResolver.QUERY_ARG_OFFSET, p.offset);
            return resolver.query(uri, p.projection, args, null);
        }
        // LIMIT needs an ORDER BY in front of it here, so _id is used when no order is given.
        String sortOrder = (p.sortOrder != null ? p.sortOrder : BaseColumns._ID)
                + " LIMIT " + p.limit + " OFFSET " + p.offset;
        return resolver.query(uri, p.projection, p.where, p.selectionArgs, sortOrder);
    }

    /**
     * Starts or stops receiving locations for geotagging.
     * @param on true to start with the given providers, false to stop all
     * @param gps true to use the GPS provider
     * @param network true to use the network provider
     */
    public void setGeoTag(boolean on, boolean gps, boolean network) {
        LocationManager manager =
                (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (on) {
            if (gps) {
                mGpsListener = new LocationListener(this, LocationManager.GPS_PROVIDER);
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        CameraConfig.LOCATION_GPS_MIN_UPDATE_TIME,
                        CameraConfig.LOCATION_GPS_MIN_UPDATE_DISTANCE, mGpsListener,
                        Looper.getMainLooper());
            }
            if (network) {
                mNetworkListener = new LocationListener(this, LocationManager.NETWORK_PROVIDER);
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        CameraConfig.LOCATION_NETWORK_MIN_UPDATE_TIME,
                        CameraConfig.LOCATION_NETWORK_MIN_UPDATE_DISTANCE, mNetworkListener,
                        Looper.getMainLooper());
            }
        } else {
            if (mGpsListener != null) {
                manager.removeUpdates(mGpsListener);
                mGpsListener = null;
            }
            if (mNetworkListener != null) {
                manager.removeUpdates(mNetworkListener);
                mNetworkListener = null;
            }
        }
    }

    /**
     * @return the GPS fix if there is one, else the network fix, else null
     */
    public Location getCurrentLocation() {
        Location location = null;
        if (mGpsListener != null) {
            location = mGpsListener.current();
        }
        if (location == null && mNetworkListener != null) {
            location = mNetworkListener.current();
        }
        return location;
    }

    /**
     * Called by a LocationListener when a fix arrives or its provider goes out of service
     * without one. The location itself is read by getCurrentLocation() when a shot is taken,
     * so the new state is only logged.
     */
    public void changeLcsStatus() {
        CameraLogger.d(TAG, "changeLcsStatus: location " + getCurrentLocation());
    }

    /**
     * Writes a picture and adds its MediaStore row; runs on the picture executor.
     */
    private void doStorePicture(byte[] jpeg, TakenStatus status) {
        File dir = getStorageDir();
        File file = new File(dir, getFileName(CameraConfig.DcfFileNameFreeWordForPicture,
                nextNumber(dir), CameraConfig.MEDIA_TYPE_JPEG_EXT));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            CameraLogger.e(TAG, "storePicture: cannot write " + file, e);
            file.delete();
            postResult(status, (dir.isDirectory() && dir.getUsableSpace() < jpeg.length)
                    ? RESULT_MEMORY_FULL : RESULT_FAILED, null, null);
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            // stopStoringPicture() was called while the file was written.
            file.delete();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, CameraConfig.MEDIA_TYPE_JPEG_MIME);
        values.put(MediaStore.Images.Media.DATE_TAKEN, status.dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, status.orientation);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        putFileLocation(values, file);
        if (status.location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, status.location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, status.location.getLongitude());
        }
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            file.delete();
        }
        postResult(status, uri != null ? RESULT_OK : RESULT_FAILED, file.getPath(), uri);
    }

    /**
     * Adds a MediaStore row.
     * @return uri of the new row, or null when it could not be added
     */
    private Uri insert(Uri table, ContentValues values) {
        try {
            return mActivity.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            CameraLogger.e(TAG, "insert failed: " + values, e);
            return null;
        }
    }

    /**
     * Puts where the stored file lies: its relative path from Android 10 on, where the
     * MediaStore refuses _data, and its full path (_data) before, where RELATIVE_PATH is unknown.
     */
    private static void putFileLocation(ContentValues values, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, RELATIVE_PATH);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
    }

    /**
     * Reports a store result through status on the main looper: onAddContent first, then
     * onStoreComplete.
     * @param result 0 on success, else the failure code
     */
    private void postResult(final TakenStatus status, final int result, final String path,
            final Uri uri) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                status.notifyAddContent(result);
                if (result == RESULT_OK) {
                    status.notifyComplete(RESULT_OK, path, uri);
                    mActivity.onStoreComplete(path, uri);
                } else {
                    status.notifyFailed(result);
                }
            }
        });
    }

    /**
     * @return the DCF folder DCIM/100ANDRO of the external storage, made if missing
     */
    private File getStorageDir() {
        File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    /**
     * Hands out the next DCF file number: one above both the highest number in the folder and
     * the last one handed out, so that a name is never given twice.
     */
    private synchronized int nextNumber(File dir) {
        int number = mLastNumber;
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                Matcher matcher = DCF_FILE_NAME.matcher(name);
                if (matcher.matches()) {
                    number = Math.max(number, Integer.parseInt(matcher.group(1)));
                }
            }
        }
        mLastNumber = number + 1;
        return mLastNumber;
    }

    /**
     * @return the DCF file name, e.g. DSC_0001.JPG
     */
    private static String getFileName(String freeWord, int number, String ext) {
        return String.format(Locale.US, "%s%04d%s", freeWord, number, ext);
    }
}
