package com.sonyericsson.android.camera.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.ContactCoodinator;

/**
 * This class relates to launching other applications and cooperation.
 */
public final class ApplicationLauncher {
    /**
     * Define for APP_COOPERATE. Completes cooperation. No action needed.
     */
    public static final int APP_COOPERATE_NON = 0;

    /**
     * Define for APP_COOPERATE.
     * The action required is to set the item cropped by ContactCoodinator to -
     * the contact name and contact number.
     */
    public static final int APP_COOPERATE_CROP_4CONTACTS = 1;

    /**
     * Define for APP_COOPERATE.
     * The action required is to set the cropped item as wallpaper.
     */
    public static final int APP_COOPERATE_CROP_4WALLPAPER = 2;

    /**
     * Define for APP_COOPERATE.
     * The action required is to start Contacts.
     */
    public static final int APP_COOPERATE_SET_CONTACTS = 4;

    /**
     * Define for APP_COOPERATE.
     * The action required is to send the edited name in Name caption to the SignatureDB.
     */
    public static final int APP_COOPERATE_RECOG_EDIT = 5;

    /**
     * Define for APP_COOPERATE.
     * The action required is to start Location-source settings.
     */
    public static final int APP_COOPERATE_LOCATION_SOURCE_SETTINGS = 6;

    /**
     * Define for APP_COOPERATE.
     * The action required is to start CROP_ACTION.
     */
    public static final int APP_COOPERATE_CROP_IMAGE_CAPTURE = 7;

    /**
     * Intent string for MimeType.
     */
    private static final String MIME_TYPE_STRING = "mime_type";

    /**
     * Intent string for FaceId.
     */
    private static final String INTENT_EXTRA_FACE_ID = "FACE_ID";

    /**
     * class name of TAG for log.
     */
    private static final String TAG = "ApplicationLauncher";

    /**
     * Private constructor, to prevent instantiation.
     */
    private ApplicationLauncher() {
        // Empty
    }

    /**
     * Launches "ContactCropper" for setting an image to a contacts.
     * @param activity Activity class object.
     * @param dataAndType Image URI.
     * @param requestCode requestCode.
     */
    public static void launchCropper(final Activity activity, final Uri dataAndType,
            final int requestCode) {
        // Explicit component, so only ContactCoodinator receives this intent, whatever other
        // croppers are installed.
        Intent intent = new Intent(activity, ContactCoodinator.class);
        // The type is always image/jpeg, whatever the URI actually points to.
        intent.setDataAndType(dataAndType, "image/jpeg");
        final String CROP_FLAG = "return-data";
        final String CROP_ASPECT_X = "aspectX";
        final String CROP_ASPECT_Y = "aspectY";
        final String CROP_OUTPUT_X = "outputX";
        final String CROP_OUTPUT_Y = "outputY";
        // Asks for the cropped image back in the result data instead of written to a URI.
        intent.putExtra(CROP_FLAG, true);
        // The same pair serves as aspect ratio and output size, so the result is always 480 by 285
        // pixels.
        final int aspectX = 480;
        final int aspectY = 285;
        intent.putExtra(CROP_ASPECT_X, aspectX);
        intent.putExtra(CROP_ASPECT_Y, aspectY);
        intent.putExtra(CROP_OUTPUT_X, aspectX);
        intent.putExtra(CROP_OUTPUT_Y, aspectY);

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing handler is only logged; the caller gets no signal that nothing started.
            CameraLogger.e(TAG, "Cropper start failed.", e);
        }
    }

    /**
     * Launches one shot cropper.
     * @param activity Activity class object.
     * @param tempUri Temp image URI.
     * @param outputUri Output image URI.
     * @param lensShape lens shape.
     * @return When launch success, return true.
     */
    public static boolean launchOneShotCropper(final Activity activity, final Uri tempUri,
            final Uri outputUri, final String lensShape) {
        final String CIRCLE_CROP = "circleCrop";
        final String OUTPUT = "output";
        final String RETURN_DATA = "return-data";
        final String CIRCLE = "circle";
        final String TRUE_STR = "true";
        Bundle cameraExtras = new Bundle();
        // lensShape must not be null, since equals is called on it; any value other than "circle"
        // leaves circleCrop unset.
        if (lensShape.equals(CIRCLE)) {
            // The cropper receives this flag as the string "true", not as a boolean.
            cameraExtras.putString(CIRCLE_CROP, TRUE_STR);
        }
        // With an output URI the cropped image is written there; without one it is requested back
        // in the result data.
        if (outputUri != null) {
            cameraExtras.putParcelable(OUTPUT, outputUri);
        } else {
            cameraExtras.putBoolean(RETURN_DATA, true);
        }

        final String CROP_ACTION = "com.android.camera.action.CROP";
        // Implicit action, so any installed app that declares the crop action may handle it.
        Intent cropperIntent = new Intent(CROP_ACTION);
        cropperIntent.setData(tempUri);
        cropperIntent.putExtras(cameraExtras);

        // Becomes false only when no activity handles the crop action, so the return value reports
        // whether the launch was dispatched.
        boolean result = true;

        try {
            activity.startActivityForResult(cropperIntent, APP_COOPERATE_CROP_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            result = false;
            CameraLogger.e(TAG, "Setting to the contact failed.", e);
        }

        return result;
    }

    /**
     * Launches "Contacts" for attaching an image to a contact.
     * @param activity Activity class object.
     * @param data Bitmap.
     */
    public static void setContactPhoto(final Activity activity, final Bitmap data) {
        // Launch Contacts
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");

        // pass the bitmap to Contact
        Bundle extras = new Bundle();
        final String PHOTO_BITMAP = "photo_bitmap";
        // The whole bitmap travels as a parcelable extra rather than as a URI.
        extras.putParcelable(PHOTO_BITMAP, data);
        intent.putExtras(extras);

        try {
            activity.startActivityForResult(intent, APP_COOPERATE_SET_CONTACTS);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Setting to the contact failed.", e);
        }
    }

    /**
     * Launches "WallpaperSetter" for setting an image to a wallpaper.
     * @param activity Activity class object.
     * @param data Image URI.
     * @param mRequestCode request code.
     */
    public static void launchSetWallPaper(final Activity activity, final Uri data,
            final int mRequestCode) {
        final String CROP_ACTION = "com.android.camera.action.CROP";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        final String CROP_ASPECT_X = "aspectX";
        final String CROP_ASPECT_Y = "aspectY";
        final String SCALE = "scale";
        final String NO_FACE_DETECTION = "noFaceDetection";
        Intent intent = new Intent(CROP_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.setData(data);
        intent.setDataAndType(data, "image/jpeg");
        // The crop aspect follows the desired wallpaper size, e.g. 960 by 800 gives a 6:5 crop.
        int wallpaperDesiredMinWidth = WallpaperManager.getInstance(
                activity).getDesiredMinimumWidth();
        int wallpaperDesiredMinHeight = WallpaperManager.getInstance(
                activity).getDesiredMinimumHeight();
        intent.putExtra(CROP_ASPECT_X, wallpaperDesiredMinWidth);
        intent.putExtra(CROP_ASPECT_Y, wallpaperDesiredMinHeight);
        intent.putExtra(SCALE, true);
        intent.putExtra(NO_FACE_DETECTION, true);
        try {
            // Unlike the other crop launchers, the caller chooses the request code here.
            activity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Launch ACTION_SET_WALLPAPER failed.", e);
        }
    }

    /**
     * Launches "Name Editor".
     * @param activity Activity class object.
     * @param faceId FaceId of recognized face.
     */
    public static void launchRecogEdit(final Activity activity, final int faceId) {
        final String EXTRA_ID = INTENT_EXTRA_FACE_ID;
        final String INTENT_ACTION =
            "com.sonyericsson.android.semcSigCommon.Action.Edit";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ID, faceId);
        try {
            // The result returns under APP_COOPERATE_RECOG_EDIT so the edited name can be passed
            // on.
            activity.startActivityForResult(intent, APP_COOPERATE_RECOG_EDIT);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Launch Name Editor failed.", e);
        }
    }

    /**
     * Launches "Share Method Chooser".
     * @param activity Activity class object.
     * @param uri Uri of recent thumbnail.
     */
    public static void launchShareMethodChooser(final Activity activity, final Uri uri) {
        if (uri == null || uri == Uri.EMPTY) {
            // file is not yet saved.
            return;
        }

        String mimeType;
        final String MIMETYPE_IMAGE = "image/*";
        final String MIMETYPE_VIDEO = "video/*";
        if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            mimeType = MIMETYPE_IMAGE;
        } else {
            mimeType = MIMETYPE_VIDEO;
        }

        // com.sonyericsson.android.semcSigCommon.Action.Share
        final String INTENT_ACTION = "com.sonyericsson.android.semcSigCommon.Action.Share";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.setDataAndType(uri, mimeType);
        // The MIME type is sent twice: as the intent type and as the mime_type extra.
        intent.putExtra(MIME_TYPE_STRING, mimeType);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Failed to launch sharing method chooser", e);
        }
    }

    /**
     * Launches "MediascapePlayback" to view/play image/video.
     * @param activity Activity class object.
     * @param uri Uri of source file.
     */
    public static void launchMediaScapePlayBack(final Activity activity, final Uri uri) {
        // START and END bracket the launch; END is recorded even when the launch fails, because
        // the exception is caught.
        MeasurePerformance2.measureTime(
                CameraConfig.PerformanceIds.LAUNCH_MEDIASCAPE_PLAYBACK_START, true);
        // Decide type of media with Uri
        String type;
        // uri must not be null; it is dereferenced here with no check.
        if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            // Launch image view
            type = "image/jpeg";
        } else {
            // launch video view
            type = "video/mp4";
        }

        // com.sonyericsson.android.semcSigCommon.Action.View
        final String INTENT_ACTION = "com.sonyericsson.android.semcSigCommon.Action.View";
        final String EXTRA_WHERE = "EXTRA_WHERE";
        final String WHERE_ARG = "=";
        StringBuilder stringBiulderselection = new StringBuilder("");
        stringBiulderselection.append("_ID");
        stringBiulderselection.append(WHERE_ARG);
        // The selection takes the last path segment, e.g. .../images/media/42 gives "_ID=42".
        stringBiulderselection.append(uri.getLastPathSegment());
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(EXTRA_WHERE, stringBiulderselection.toString());
        intent.addCategory(CATEGORY_DEFAULT);
        intent.setDataAndType(uri, type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Failed to launch MS to playback movie on Recent Shot", e);
        }
        MeasurePerformance2.measureTime(
                CameraConfig.PerformanceIds.LAUNCH_MEDIASCAPE_PLAYBACK_END, true);
    }

    /**
     * Launches "Camera Roll" for view.
     * @param activity Activity class object.
     * @param isCamera Specify what type of data to view.
     *            true: Camera data.
     *            false: Camcorder data.
     * @param uri Intent data.
     */
    public static void launchCameraRoll(final Activity activity, final boolean isCamera,
            final Uri uri) {
        // Launch Camera Roll
        final String INTENT_ACTION = "com.sonyericsson.android.mediascape.Action.View";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        final String CATEGORY_SUB =
            "com.sonyericsson.android.mediascape.category.SubCategory";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.addCategory(CATEGORY_SUB);
        // Launch Camera Roll with camera data
        if (isCamera) {
            intent.setType("image/jpeg");
        } else {
            // Launch Camera Roll with camcorder data
            intent.setType("video/mp4");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Launch Camera Roll failed.", e);
        }
    }

    /**
     * Launches "Default PlayBack" to view/play image/video.
     * @param context Activity class object.
     * @param uri Uri of source file.
     */
    public static void launchPlayBack(final Activity context, final Uri uri) {
        // Decide type of media with Uri
        String type;
        if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            // Launch image view
            type = "image/jpeg";
        } else {
            // launch video view
            type = "video/mp4";
        }

        // android.intent.action.VIEW
        final String INTENT_ACTION = Intent.ACTION_VIEW;
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        final String FINISH_ON_COMPLETION_FALSE =
            "android.intent.extra.finishOnCompletion";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        // The constant holds the finish-on-completion key despite its name; the value false asks
        // the viewer to stay open after playback.
        intent.putExtra(FINISH_ON_COMPLETION_FALSE, false);
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Failed to launch View to playback movie on Recent Shot", e);
        }
    }

    /**
     * launches "View" with image/video.
     * @param context Activity class object.
     * @param isImage Image or Video.
     * @param uri Uri.
     */
    public static void launchView(final Activity context, final boolean isImage, final Uri uri) {
        String type;
        final String MIMETYPE_IMAGE = "image/jpeg";
        final String MIMETYPE_VIDEO = "video/mp4";

        // The type comes from isImage alone, never from the URI, unlike launchPlayBack.
        if (isImage) {
            type = MIMETYPE_IMAGE;
        } else {
            type = MIMETYPE_VIDEO;
        }

        // com.cooliris.media.action.REVIEW
        final String INTENT_ACTION = "com.cooliris.media.action.REVIEW";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Failed to launch View to playback movie on Recent Shot", e);
        }
    }

    /**
     * Launches videoeditor.
     *
     * @param activity Activity class object
     * @param uri URI of video file
     */
    public static void launchVideoEditor(final Activity activity, final Uri uri) {
        // Null, empty and image URIs are ignored; only other URIs reach the editor.
        if (uri == null || uri == Uri.EMPTY
                || uri.toString().contains(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return;
        }
        final String INTENT_ACTION = "com.sonyericsson.videoedit.EDIT";
        final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
        final String VIDEO_EDIT_JOB_ID = "com.sonyericsson.videoedit.VIDEO_EDIT_JOB_ID";
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.setDataAndType(uri, "video/*");
        // The job ID is the current time in milliseconds as a decimal string, so launches in the
        // same millisecond share an ID.
        intent.putExtra(VIDEO_EDIT_JOB_ID, Long.toString(System.currentTimeMillis()));
        try {
            // Request code 0 equals APP_COOPERATE_NON.
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "Failed to launch sharing method chooser", e);
        }
    }

    /**
     * Launches Settings.
     * @param activity Activity class object.
     */
    public static void launchSettings(final Activity activity) {
        final String INTENT_ACTION_LOCATION_SOURCE_SETTINGS =
            "android.settings.LOCATION_SOURCE_SETTINGS";
        final String CATEGORY_DEFAULT =
            "android.intent.category.DEFAULT";
        Intent intent = new Intent(INTENT_ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(CATEGORY_DEFAULT);
        try {
            // The result returns under APP_COOPERATE_LOCATION_SOURCE_SETTINGS.
            activity.startActivityForResult(intent, APP_COOPERATE_LOCATION_SOURCE_SETTINGS);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "launchSettings: failed.", e);
        }
    }

    private static final String CLASS_NAME_3D_CAMERA
            = "com.sonyericsson.android.camera3d.CameraActivity";

    /**
     * Launches 3D camera.
     *
     * @param activity Activity class object
     * @param keyTag Extra key
     * @param key Extra value
     * @param launchedBy3DCamera Value of the launched-by-another-camera extra
     */
    public static void launch3DCamera(final Activity activity, final String keyTag,
            final String key, final boolean launchedBy3DCamera) {
        CameraLogger.d(TAG, "launch3DCamera: extraKey: " + keyTag + ", extraValue: " + key);

        // Explicit package and class, so only the camera3d app can handle this; unlike the other
        // launchers, ActivityNotFoundException is not caught and reaches the caller.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.sonyericsson.android.camera3d", CLASS_NAME_3D_CAMERA);
        // keyTag and key pass through unchanged as a single string extra.
        intent.putExtra(keyTag, key);
        intent.putExtra("com.sonyericsson.android.camera3d.extra.launchedByAnotherCamera",
                launchedBy3DCamera);
        activity.startActivity(intent);

        CameraLogger.d(TAG, "launch3DCamera: startActivity: " + intent);
    }
}
