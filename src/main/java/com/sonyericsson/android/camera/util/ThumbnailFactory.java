package com.sonyericsson.android.camera.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MiniThumbFile;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.recentshot.ThumbnailCache;

import java.io.IOException;

/**
 * Factory class for generating thumbnail Bitmaps
 */
public class ThumbnailFactory {
    private static final String TAG = "ThumbnailFactory";

    /**
     * Get Image/Video micro thumbnail from MediaStore.
     *
     * @param cr Contentresolver
     * @param type Image (1) / Video
     * @param id database id
     * @param originalWidth original width
     * @param originalHeight original height
     * @param orientationDeg to rotate
     * @return micro thumbnail bitmap
     */
    public static Bitmap getMicroThumbnail(
            ContentResolver cr, int type, int id, int originalWidth, int originalHeight,
            int orientationDeg) {
        BitmapFactory.Options option = new BitmapFactory.Options();

        // RGB_565 has no alpha and uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap microThumb = null;
        // type 1 is an image
        if (type == 1) {
            // Any type other than 1 is looked up as a video.
            microThumb = MediaStore.Images.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, option);
        } else {
            microThumb = MediaStore.Video.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, option);
        }
        // A missing thumbnail is logged and returned as null, never rotated.
        if (microThumb == null) {
            CameraLogger.e(TAG, "could not get MicroThumbnail. id:" + id + ", type:" + type);
            return null;
        }
        return rotateThumbnail(microThumb, orientationDeg);
    }

    /**
     * Get Image/Video mini thumbnail from MediaStore.
     *
     * @param cr Contentresolver
     * @param type Image (1) / Video
     * @param id database id
     * @param originalWidth original width
     * @param originalHeight original height
     * @param orientationDeg to rotate
     * @return thumbnail bitmap
     */
    public static Bitmap getMiniThumbnail(
            ContentResolver cr, int type, int id, int originalWidth, int originalHeight,
            int orientationDeg) {
        BitmapFactory.Options option = new BitmapFactory.Options();

        option.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap miniThumb = null;
        // type 1 is an image
        if (type == 1) {
            miniThumb = MediaStore.Images.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, option);
        } else {
            miniThumb = MediaStore.Video.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, option);
        }
        Bitmap ret = null;
        MiniThumbFile.reset();
        if (miniThumb != null) {
            ret = rotateThumbnail(miniThumb, orientationDeg);
        }
        return ret;
    }

    /**
     * create a Micro thumbnail from original file.
     *
     * @param mediaInfo MediaInfo for target.
     * @return thumbnail bitmap
     */
    public static Bitmap createMicroThumbnail(ThumbnailCache.MediaInfo mediaInfo) {
        Bitmap bitmap = null;
        try {
            // type 2 is a video, type 1 is an image
            if (mediaInfo.mType == 2) {
                bitmap = createVideoThumbnail(mediaInfo.mOriginalPath);
                // The video frame is scaled and center-cropped to a 96 by 96 square.
                bitmap = ThumbnailUtils.extractThumbnail(
                        bitmap,
                        96,
                        96);
            } else if (mediaInfo.mType == 1) {
                bitmap = ThumbnailUtils.createImageThumbnail(mediaInfo.mOriginalPath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                CameraLogger.e(TAG, "createMicroThumbnail() wrong type:" + mediaInfo.mType);
            }
        } catch (Exception ex) {
            CameraLogger.e(TAG, "createMicroThumbnail() got exception ex :" + ex);
        } catch (OutOfMemoryError e) {
            CameraLogger.e(TAG, e.toString());
        }

        if (bitmap == null) {
            CameraLogger.e(TAG, "createMicroThumbnail() can't create a Micro thumbnail.");
            return null;
        }
        return rotateThumbnail(bitmap, mediaInfo.mOrientation);
    }

    /**
     * Rotates about the bitmap centre. A 90 degree turn swaps the sides, e.g. 96x128 becomes
     * 128x96. An orientation of 0 returns the same instance. After a successful rotation the input
     * bitmap is recycled, so callers must use only the returned one.
     */
    private static Bitmap rotateThumbnail(Bitmap bitmap, int orientation) {
        Bitmap result = bitmap;
        Matrix m = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (orientation != 0) {
            try {
                m = new Matrix();
                m.setRotate(orientation, (float) width / 2, (float) height / 2);
                // If this throws, result still refers to the unrotated input, which is returned
                // unrecycled.
                result = Bitmap.createBitmap(result, 0, 0, width, height, m, false);
                if (result != null) {
                    bitmap.recycle();
                } else {
                    result = bitmap;
                }
            } catch (IllegalArgumentException e) {
                // if catch this exception, bitmap will not be rotated.
                CameraLogger.e(TAG, "IllegalArgumentException : width = " + width + ", height = " + height);
            } catch (Exception e) {
                CameraLogger.e(TAG, "Exception : width = " + width + ", height = " + height);
            }
        }
        return result;
    }

    /**
     * Create a thumbnail from a video file, using the frame returned for
     * time -1.
     *
     * @param path pathname of target.
     * @return the frame bitmap, or null if it could not be retrieved.
     */
    public static Bitmap createVideoThumbnail(
            String path) {
        Bitmap bitmap = null;
        // A time of -1 asks the retriever for a representative frame instead of one at a set time.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(-1L);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            CameraLogger.e(TAG, "Assume this is a corrupt video file.");
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            CameraLogger.e(TAG, "Assume this is a corrupt video file.");
        } finally {
            try {
                // The retriever is released on every path, including after a failed setDataSource.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
                CameraLogger.e(TAG, "Ignore failures while cleaning up.");
            }
        }
        return bitmap;
    }
}
