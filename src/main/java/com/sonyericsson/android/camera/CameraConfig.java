package com.sonyericsson.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

/**
 * Central point for Camera configuration
 */
public class CameraConfig {

    private static final String TAG = "CameraConfig";

    /**
     * Intent action name of Camera launch
     */
    public static final String ACTION_CAMERA_LAUNCH = "com.sonyericsson.android.camera.intent.action.LAUNCH";

    /**
     * Intent action name of Camera finish
     */
    public static final String ACTION_CAMERA_FINISH = "com.sonyericsson.android.camera.intent.action.FINISH";

    /**
     * Intent action name of Advanced settings
     */
    public static final String CAMERA_ACTION_ADVANCED_SETTING = "com.sonyericsson.android.camera.intent.action.SETTING";

    /**
     * Intent action name of camera shot
     */
    public static final String ACTION_CAMERA_SHOT = "com.sonyericsson.android.camera.intent.action.SHOT";

    /**
     * Intent action name of new picture taken
     */
    public static final String ACTION_CAMERA_NEW_PICT = "com.android.camera.NEW_PICTURE";

    /**
     * Intent extra name of Camera launch mode
     */
    public static final String CAMERA_MODE_KEY = "com.sonyericsson.android.camera.intent.extra.Mode";

    /**
     * Intent action of music service command
     */
    public static final String ACTION_MUSICSERVICE_COMMAND = "com.android.music.musicservicecommand";

    /**
     * Extra name of music service command
     */
    public static final String MUSICSERVICE_COMMAND = "command";

    /**
     * Music service command to pause
     */
    public static final String MUSICSERVICE_COMMAND_PAUSE = "pause";

    /**
     * Log level setting
     */
    public static final int LOG_LEVEL = 2;

    /**
     * Debug setting
     */
    public static final boolean DEBUG = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Adds time and thread to LOGs
     */
    public static final boolean DEBUG_LOG_WITH_TIME = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / No use Shutter Key
     */
    public static final boolean DEBUG_NO_SHUTTER_KEY = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Scene evaluation
     */
    public static final boolean DEBUG_SCENE_EVALUATION_ENABLE = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Txt out thumbnail
     */
    public static final boolean DEBUG_THUMBNAIL_WITHINFO = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / TraceView SDK use
     */
    public static final boolean DEBUG_TRACE_VIEW = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Performance time measurement
     */
    public static final boolean DEBUG_PERFORM_TIME = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Performance memory measurement
     */
    public static final boolean DEBUG_PERFORM_MEM = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Perform file
     */
    public static final String DEBUG_PERFORM_FILE = "camera_perform.csv";

    /**
     * Debug setting of Temporary DEBUG RELEASE / BitmapManager dump
     */
    public static final boolean DEBUG_BITMAP_MANAGER_DUMP = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Log all at Info level
     */
    public static final boolean DEBUG_LOG_ALL_I = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Log all at Errorlevel
     */
    public static final boolean DEBUG_LOG_ALL_E = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE / Touch edge
     */
    public static final boolean DEBUG_TOUCH_EDGE = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE /
     * Event intruder
     */
    public static final boolean DEBUG_EVENT_INTRUDER = false;

    /**
     * Debug setting of Temporary DEBUG RELEASE /
     * Dummy setting for Emulator
     */
    public static final boolean DEBUG_EMU = false;

    /**
     * Option setting of Raw picture data is always NULL
     */
    public static final boolean OPT_RAW_DATA_ALWAYS_NULL = true;

    /**
     * Option setting of progress bar at taking picture is always OFF
     */
    public static final boolean OPT_TALLY_ALWAYS_OFF = true;

    /**
     * Maximum number of detected faces
     */
    public static final int FACE_DETECT_MAX = 5;

    /**
     * Time out value of face detection
     */
    public static final int FACE_DETECT_TIMEOUT = 3000;

    /**
     * Touch edge
     */
    public static final int TOUCH_EDGE = 16;

    /**
     * Ignore touch capturing time
     */
    public static final int TIME_OF_IGNORE_TOUCH_CAPTURING = 1000;

    /**
     * SharedPreferences key of Camera [Still][Normal shooting]
     */
    public static final int SP_KEY_CAMERA_MAIN_NORMAL = 100;

    /**
     * SharedPreferences key of Camera [Still][Scene recognition shooting]
     */
    public static final int SP_KEY_CAMERA_MAIN_SCENE_RECOG = 101;

    /**
     * SharedPreferences key of Camera [Still][Smile shutter shooting]
     */
    public static final int SP_KEY_CAMERA_MAIN_SMILE_SHUT = 102;

    /**
     * SharedPreferences key of Camera [Front][Normal shooting]
     */
    public static final int SP_KEY_CAMERA_FRONT_NORMAL = 200;

    /**
     * SharedPreferences key of Video [Main][Normal shooting]
     */
    public static final int SP_KEY_VIDEO_MAIN_NORMAL = 110;

    /**
     * SharedPreferences key of Video [Front][Normal shooting]
     */
    public static final int SP_KEY_VIDEO_FRONT_NORMAL = 210;

    /**
     * Camera type none
     */
    public static final int CAMERATYPE_NONE = 0;

    /**
     * Camera type still camera
     */
    public static final int CAMERATYPE_STILL_CAMERA = 1;

    /**
     * Camera type video camera
     */
    public static final int CAMERATYPE_VIDEO_CAMERA = 2;

    /**
     * Invalid id of camera
     */
    public static final int CAMERA_ID_INVALID = -1;

    /**
     * Absolute height of HVGA P minimum preview size
     */
    public static final int HEIGHT_HVGA = 320;

    /**
     * Absolute width of HVGA P minimum preview size
     */
    public static final int WIDTH_HVGA = 480;

    /**
     * Absolute width of 2MP still size
     */
    public static final int WIDTH_2MP = 1632;

    /**
     * Absolute height of 2MP still size
     */
    public static final int HEIGHT_2MP = 1224;

    /**
     * Absolute width of 3MP still size
     */
    public static final int WIDTH_3MP = 2048;

    /**
     * Absolute height of 3MP still size
     */
    public static final int HEIGHT_3MP = 1536;

    /**
     * Absolute width of 5MP still size
     */
    public static final int WIDTH_5MP = 2592;

    /**
     * Absolute height of 5MP still size
     */
    public static final int HEIGHT_5MP = 1944;

    /**
     * Absolute width of 6MP still size
     */
    public static final int WIDTH_6MP = 3264;

    /**
     * Absolute height of 6MP still size
     */
    public static final int HEIGHT_6MP = 1836;

    /**
     * Absolute width of 8MP still size
     */
    public static final int WIDTH_8MP = 3264;

    /**
     * Absolute height of 8MP still size
     */
    public static final int HEIGHT_8MP = 2448;

    /**
     * Absolute width of Preview 2MP
     */
    public static final int WIDTH_PREVIEW_2MP = 640;

    /**
     * Absolute height of Preview 2MP
     */
    public static final int HEIGHT_PREVIEW_2MP = 480;

    /**
     * Absolute width of Preview 3MP
     */
    public static final int WIDTH_PREVIEW_3MP = 640;

    /**
     * Absolute height of Preview 3MP
     */
    public static final int HEIGHT_PREVIEW_3MP = 480;

    /**
     * Absolute width of Preview 5MP
     */
    public static final int WIDTH_PREVIEW_5MP = 640;

    /**
     * Absolute height of Preview 5MP
     */
    public static final int HEIGHT_PREVIEW_5MP = 480;

    /**
     * Absolute width of Preview 6MP
     */
    public static final int WIDTH_PREVIEW_6MP = 864;

    /**
     * Absolute height of Preview 6MP
     */
    public static final int HEIGHT_PREVIEW_6MP = 480;

    /**
     * Absolute width of Preview 8MP
     */
    public static final int WIDTH_PREVIEW_8MP = 640;

    /**
     * Absolute height of Preview 8MP
     */
    public static final int HEIGHT_PREVIEW_8MP = 480;

    /**
     * Absolute width of QVGA P maximum still size
     */
    public static final int WIDTH_QVGA = 320;

    /**
     * Absolute height of QVGA P maximum still size
     */
    public static final int HEIGHT_QVGA = 240;

    /**
     * Absolute width of QVGA P maximum still size
     */
    public static final int WIDTH_PREVIEW_QVGA = 320;

    /**
     * Absolute height of QVGA P maximum still size
     */
    public static final int HEIGHT_PREVIEW_QVGA = 240;

    /**
     * Absolute width of THREE_MP_16_VS_9
     */
    public static final int WIDTH_3MP_16_VS_9 = 2560;

    /**
     * Absolute height of THREE_MP_16_VS_9
     */
    public static final int HEIGHT_3MP_16_VS_9 = 1440;

    /**
     * Absolute width of QCIF
     */
    public static final int WIDTH_QCIF = 176;

    /**
     * Absolute height of QCIF
     */
    public static final int HEIGHT_QCIF = 144;

    /**
     * Absolute width of preview QCIF
     */
    public static final int WIDTH_PREVIEW_QCIF = 176;

    /**
     * Absolute height of preview QCIF
     */
    public static final int HEIGHT_PREVIEW_QCIF = 144;

    /**
     * Absolute width of VGA
     */
    public static final int WIDTH_VGA = 640;

    /**
     * Absolute height of VGA
     */
    public static final int HEIGHT_VGA = 480;

    /**
     * Absolute width of Preview VGA
     */
    public static final int WIDTH_PREVIEW_VGA = 640;

    /**
     * Absolute height of Preview VGA
     */
    public static final int HEIGHT_PREVIEW_VGA = 480;

    /**
     * Absolute width of HD
     */
    public static final int WIDTH_HD = 1280;

    /**
     * Absolute height of HD
     */
    public static final int HEIGHT_HD = 720;

    /**
     * Actual resolution of video camera of HD
     */
    public static final int ACTUAL_WIDTH_HD = 768;

    /**
     * Actual resolution of video camera of HD
     */
    public static final int ACTUAL_HEIGHT_HD = 432;

    /**
     * Preview size of main camera for HD
     */
    public static final int WIDTH_PREVIEW_HD = 1280;

    /**
     * Preview size of main camera for HD
     */
    public static final int HEIGHT_PREVIEW_HD = 720;

    /**
     * FWVGA
     */
    public static final int HEIGHT_FWVGA = 480;

    /**
     * FWVGA
     */
    public static final int WIDTH_FWVGA = 864;


    /**
     * FULL HD
     */
    public static final int HEIGHT_FULLHD = 1080;

    /**
     * FULL HD
     */
    public static final int WIDTH_FULLHD = 1920;

    /**
     * (FULL HD)
     */
    public static final int HEIGHT_PREVIEW_FULLHD = 480;

    /**
     * (FULL HD)
     */
    public static final int WIDTH_PREVIEW_FULLHD = 864;

    /**
     * (FWVGA)
     */
    public static final int HEIGHT_PREVIEW_FWVGA = 480;

    /**
     * (FWVGA)
     */
    public static final int WIDTH_PREVIEW_FWVGA = 864;

    /**
     * (THREE_MP_16_VS_9)
     */
    public static final int HEIGHT_PREVIEW_3MP_16_VS_9 = 480;

    /**
     * (THREE_MP_16_VS_9)
     */
    public static final int WIDTH_PREVIEW_3MP_16_VS_9 = 864;

    /**
     * Absolute width of Preview HVGA
     */
    public static final int WIDTH_PREVIEW_HVGA = 480;

    /**
     * Absolute height of Preview HVGA
     */
    public static final int HEIGHT_PREVIEW_HVGA = 320;

    /**
     * Absolute width of THUMBNAIL 4:3
     */
    public static final int THUMBNAIL_4vs3_WIDTH = 640;

    /**
     * Absolute height of THUMBNAIL 4:3
     */
    public static final int THUMBNAIL_4vs3_HEIGHT = 480;

    /**
     * Absolute width of THUMBNAIL 16:9
     */
    public static final int THUMBNAIL_16vs9_WIDTH = 854;

    /**
     * Absolute height of THUMBNAIL 16:9
     */
    public static final int THUMBNAIL_16vs9_HEIGHT = 480;

    /**
     * Absolute width of MicroThumbnail 4:3
     */
    public static final int THUMB_MICRO_4vs3_WIDTH = 96;

    /**
     * Absolute height of MicroThumbnail 4:3
     */
    public static final int THUMB_MICRO_4vs3_HEIGHT = 72;

    /**
     * Absolute width of MicroThumbnail 16:9
     */
    public static final int THUMB_MICRO_16vs9_WIDTH = 96;

    /**
     * Absolute height of MicroThumbnail 16:9
     */
    public static final int THUMB_MICRO_16vs9_HEIGHT = 54;

    /**
     * Default MicroThumbnail size
     */
    public static final int THUMB_MICRO_WIDTH = 96;

    /**
     * Default MicroThumbnail size
     */
    public static final int THUMB_MICRO_HEIGHT = 96;

    /**
     * Absolute width of THUMBNAIL when recording VIDEO 4:3
     */
    public static final int THUMBNAIL_VIDEO_4vs3_WIDTH = 320;

    /**
     * Absolute height of THUMBNAIL when recording VIDEO 4:3
     */
    public static final int THUMBNAIL_VIDEO_4vs3_HEIGHT = 240;

    /**
     * Absolute width of THUMBNAIL when recording VIDEO 16:9
     */
    public static final int THUMBNAIL_VIDEO_16vs9_WIDTH = 320;

    /**
     * Absolute height of THUMBNAIL when recording VIDEO 16:9
     */
    public static final int THUMBNAIL_VIDEO_16vs9_HEIGHT = 192;

    /**
     * Quality of MicroThumbnail
     */
    public static final int QUALITY_MINI_THUMBNAIL = 70;

    /**
     * Delay time to draw thumbnail animation
     */
    public static final int THUMBNAIL_DELEY_START = 600;

    /**
     * Unlimited size to save
     */
    public static final long SIZE_UNLIMITED = -1;

    /**
     * Manufacturer of Camera module
     */
    public static final String EXIF_VAL_MAKER = Build.BRAND;
    /**
     * Model of Camera module
     */
    public static final String EXIF_VAL_MODEL = Build.MODEL;
    /**
     * Components configuration of Exif
     */
    public static final String EXIF_VAL_COMPO_CONFIG = "01020300";

    /**
     * Version of Exif
     */
    public static final String EXIF_VAL_EXIF_VER_2_2 = "30323230";

    /**
     * Flash Pix Version of Exif
     */
    public static final String EXIF_VAL_FLASHPIX_VER_1_0 = "30313030";

    /**
     * Color Space Information of Exif
     */
    public static final String EXIF_VAL_COLORSPACE_SRGB = "1";

    /**
     * Exposure Program of Exif
     */
    public static final String EXIF_VAL_AE_AUTO = "0";
    /**
     * The manual value of the same exposure program field as EXIF_VAL_AE_AUTO, kept as a decimal
     * string like the other Exif values.
     */
    public static final String EXIF_VAL_AE_MANUAL = "1";

    /**
     * F number of Exif
     */
    public static final String EXIF_VAL_F_NUMBER = "28/10";

    /**
     * Focal length of lens of Exif
     */
    public static final String EXIF_VAL_FOCAL_LENGTH = "465/100";

    /**
     * White balance of Exif
     */
    public static final String EXIF_VAL_WB_AUTO = "0";
    /**
     * Manual white balance. This pair has the same strings as the exposure program pair but
     * belongs to a different Exif field, so they are not interchangeable.
     */
    public static final String EXIF_VAL_WB_MANUAL = "1";

    /**
     * GPS Version of Exif
     */
    public static final String EXIF_VAL_GPS_VERSION = "02020000";

    /**
     * Customed redered of Exif
     */
    public static final String EXIF_VAL_CUTOMRENDERED_NORMAL = "0";
    /**
     * A rational written as numerator/denominator: 72/1 is 72. The unit comes from
     * EXIF_VAL_RESUNIT_INCH, not from this string.
     */
    public static final String EXIF_VAL_XRESOLUTION_72DPI = "72/1";
    /**
     * Kept separate from the X value so the two can differ; today both are 72/1.
     */
    public static final String EXIF_VAL_YRESOLUTION_72DPI = "72/1";

    /**
     * Resolution unit and YCbCr positioning of Exif
     */
    public static final String EXIF_VAL_RESUNIT_INCH = "2";
    /**
     * Has the same string "2" as the resolution unit but is a different Exif field.
     */
    public static final String EXIF_VAL_YCBCR_POS_4_2_2 = "2";

    /**
     * THREAD NAME for Camera Device Opener
     */
    public static final String CAMERA_THREAD_CAMERA_DEV_OPEN = "Camera Device Opener";

    /**
     * THREAD NAME for Video Device Releaser
     */
    public static final String CAMERA_THREAD_VIDEO_DEV_RELEASE = "Video Device Releaser";

    /**
     * THREAD NAME for DCF Path Builder
     */
    public static final String CAMERA_THREAD_PATH_BUILDER = "DCF Path Builder";

    /**
     * THREAD NAME for Self timer
     */
    public static final String CAMERA_THREAD_SELF_TIMER = "Camera Self Timer";

    /**
     * THREAD NAME for Prepare MediaRecorder
     */
    public static final String CAMERA_THREAD_MEDIARECORDER_PREPARE = "Media Recorder Preparer";

    /**
     * MIME type of photo
     */
    public static final String MINETYPE_PHOTO = "image/*";

    /**
     * MIME type of video
     */
    public static final String MINETYPE_VIDEO = "video/*";

    /**
     * Media type of 3GP
     */
    public static final String MEDIA_TYPE_3GP_EXT = ".3gp";
    /**
     * The MIME type paired with the .3gp extension above; change the two together.
     */
    public static final String MEDIA_TYPE_3GP_MIME = "video/3gpp";

    /**
     * Media type of JPEG
     */
    public static final String MEDIA_TYPE_JPEG_EXT = ".JPG";
    /**
     * The extension is upper case ".JPG". String.equals is case sensitive, so ".jpg" does not
     * match it.
     */
    public static final String MEDIA_TYPE_JPEG_MIME = "image/jpeg";

    /**
     * Media type of MPEG4
     */
    public static final String MEDIA_TYPE_MPEG4_EXT = ".mp4";
    /**
     * The MIME type paired with the .mp4 extension above.
     */
    public static final String MEDIA_TYPE_MPEG4_MIME = "video/mp4";

    /**
     * Internal error: no memory
     */
    public static final int INTERNAL_CAMERA_ERROR_NO_MEMORY = -1;

    /**
     * Internal error: no raw image
     */
    public static final int INTERNAL_CAMERA_ERROR_NO_RAWDATA = -2;

    /**
     * Internal error: max file size could not be set
     */
    public static final int INTERNAL_VIDEO_ERROR_NO_SET_MAX_FILESIZE = -3;

    /**
     * Color table
     */
    private static final int[][] mColors = {
            {
                    -4792577, -4924163, -5055749, -5187335, -5318921,
                    -5450507, -5582093, -5713679, -5845265, -5976851,
                    -6108437, -6174230, -6240023, -6305816, -6371609,
                    -6437402, -6503195, -6568988, -6634781, -6700574,
            }, {
                    -6766367, -6832160, -6897953, -6963746, -7029539,
                    -7095332, -7161125, -7226918, -7292711, -7358504,
                    -7424297, -7490090, -7555883, -7621676, -7687469,
                    -7753262, -7819055, -7884848, -7950641, -8016434,
            }, {
                    -8082227, -8148020, -8213813, -8279606, -8345399,
                    -8411192, -8476985, -8542778, -8608571, -8674364,
                    -8740157, -8805950, -8871743, -8937536, -9003329,
                    -9069122, -9134915, -9200708, -9266501, -9332294,
            }, {
                    -9398087, -9463880, -9529673, -9595466, -9661259,
                    -9727052, -9792845, -9858638, -9924431, -9990224,
                    -10056017, -10121810, -10187603, -10253396, -10319189,
                    -10384982, -10450775, -10516568, -10582361, -10648154,
            }, {
                    -10713947, -10779740, -10845533, -10911326, -10977119,
                    -11042912, -11108705, -11174498, -11240291, -11306084,
                    -11437670, -11568994, -11700318, -11831642, -11962966,
                    -12094290, -12225614, -12356938, -12488262, -12620607,
            },
    };

    /**
     * Intent name of copy to contacts
     */
    public static final String ACTION_EDIT_NAMETAG = "android.intent.action.PICK";

    /**
     * MIME type of copy to contacts
     */
    public static final String EDIT_NAMETAG_MIMETYPE = "vnd.android.cursor.dir/contact";

    /**
     * Crop settings for contact pictures
     */
    public static final int CROP_ASPECT_CONTACT_X = 480;
    /**
     * The int values and the extra names come in pairs: 480 is sent under "aspectX", and 285 under
     * "aspectY".
     */
    public static final String CROP_ASPECT_CONTACT_X_STR = "aspectX";
    /**
     * 480:285 reduces to 32:19, dividing both by 15.
     */
    public static final int CROP_ASPECT_CONTACT_Y = 285;
    public static final String CROP_ASPECT_CONTACT_Y_STR = "aspectY";
    /**
     * Extra names are matched as exact strings, so spelling and case must not change.
     */
    public static final String CROP_NO_FACE_DETECTION_STR = "noFaceDetection";
    /**
     * The output size equals the aspect values, so the cropped image keeps exactly the 32:19 ratio
     * without scaling one axis more than the other.
     */
    public static final int CROP_OUTPUT_CONTACT_X = 480;
    public static final String CROP_OUTPUT_CONTACT_X_STR = "outputX";
    /**
     * Keep this equal to CROP_ASPECT_CONTACT_Y so output and aspect stay matched.
     */
    public static final int CROP_OUTPUT_CONTACT_Y = 285;
    public static final String CROP_OUTPUT_CONTACT_Y_STR = "outputY";
    /**
     * Hyphenated, unlike the camelCase names beside it. The exact spelling is what the receiver
     * looks up.
     */
    public static final String CROP_RETURN_DATA_REQUIRE = "return-data";
    public static final String CROP_SCALE_STR = "scale";
    /**
     * The name of the temporary crop file.
     */
    public static final String CROP_TEMPFILENAME = "croptemp";

    /**
     * TAG for micro thumbnail - TEMP file prefix
     */
    public static final String MICRO_THUMBNAIL_TEMP_PREFIX = "Temp";

    /**
     * TAG for micro thumbnail - TEMP file suffix
     */
    public static final String MICRO_THUMBNAIL_TEMP_SUFFIX = "Thumb";

    /**
     * Minimum size limit of MMS size video
     */
    public static final long MMS_SIZE_MIN = 10 * 1024;

    /**
     * Default size limit of MMS size video
     */
    public static final long MMS_SIZE_DEFAULT = 290000;

    /**
     * Maximum size limit of MMS size video
     */
    public static final long MMS_SIZE_MAX = 1024 * 1024;

    /**
     * The size of frame per second when recording MMS size video
     */
    public static final long VIDEO_FRAME_RATE_MMS = 15;

    /**
     * Frame rate of 30 frames per second
     */
    public static final long VIDEO_FRAME_RATE_30 = 30;

    /**
     * Frame rate of 24 frames per second
     */
    public static final long VIDEO_FRAME_RATE_24 = 24;

    /**
     * The size of bit rate of audio when recording MMS size video
     */
    public static final int VIDEO_AUDIO_BIT_RATE_MMS = 5000;

    /**
     * The size of sample rate of audio when recording MMS size video
     */
    public static final int VIDEO_AUDIO_SAMPLE_RATE_MMS = 8000;

    /**
     * The size of bit rate of audio of normal shooting
     */
    public static final int VIDEO_AUDIO_BIT_RATE = 128000;

    /**
     * The size of sample rate of audio of normal shooting
     */
    public static final int VIDEO_AUDIO_SAMPLE_RATE = 48000;

    /**
     * Rotation degree in portrait layout
     */
    public static final float ROTATE_DEGREE_IN_PORTRAIT_VIEW = 90;

    /**
     * SigCommon intent constants
     */
    public static final String SigCommonIntent_ACTION_SIGCOMMON_VIEW =
            "com.sonyericsson.android.semcSigCommon.Action.View";

    /**
     * SigCommon intent constants
     */
    public static final String SigCommonIntent_ACTION_SIGCOMMON_EDIT =
            "com.sonyericsson.android.semcSigCommon.Action.Edit";

    /**
     * SigCommon intent constants
     */
    public static final String SigCommonIntent_ACTION_SIGCOMMON_SHARE =
            "com.sonyericsson.android.semcSigCommon.Action.Share";

    /**
     * SigCommon intent constants
     */
    public static final String SigCommonIntent_EXTRA_WHERE = "EXTRA_WHERE";

    /**
     * SigCommon intent constants
     */
    public static final String SigCommonIntent_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";

    /**
     * VideoEditor intent constants
     */
    public static final String VideoEditorIntent_ACTION_VIDEOEDITOR_EDIT =
            "com.sonyericsson.videoedit.EDIT";

    /**
     * VideoEditor intent constants
     */
    public static final String VideoEditorIntent_JOB_ID = "com.sonyericsson.videoedit.VIDEO_EDIT_JOB_ID";

    /**
     * MediaScape intent constants
     */
    public static final String MediaScapeIntent_ACTION_MEDIASCAPE_VIEW =
            "com.sonyericsson.android.mediascape.Action.View";

    /**
     * MediaScape intent constants
     */
    public static final String MediaScapeIntent_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";

    /**
     * Content URI of conversation settings
     */
    public static final String URI_CONVERSATION_PROVIDER = "content://com.sonyericsson.conversations/settings";

    /**
     * Content URI of customization settings
     */
    public static final String URI_SETTINGS_PROVIDER =
            "content://com.sonyericsson.provider.customization/settings/com.sonyericsson.android.camera";

    /**
     * Validity range of location information via GPS
     */
    public static final int LOCATION_GPS_MIN_UPDATE_TIME = 60000;

    /**
     * Validity range of location information via GPS
     */
    public static final float LOCATION_GPS_MIN_UPDATE_DISTANCE = 0;

    /**
     * Validity range of location information via Network
     */
    public static final int LOCATION_NETWORK_MIN_UPDATE_TIME = 60000;

    /**
     * Validity range of location information via Network
     */
    public static final float LOCATION_NETWORK_MIN_UPDATE_DISTANCE = 0;

    /**
     * MediaStore column marking content taken by the camera
     */
    public static final String MEDIASTORE_IS_CAMERA = "is_camera";

    /**
     * Default free word for movie file name
     */
    public static final String DcfFileNameFreeWordForMovie = "MOV_";

    /**
     * Default free word for picture file name
     */
    public static final String DcfFileNameFreeWordForPicture = "DSC_";

    /**
     * Default free word for directory name
     */
    public static final String DcfDirNameFreeWord = "ANDRO";

    /**
     * HashMap that holds fixed value per picture modes
     */
    public static final HashMap<String, Long> sPictureSizesMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // -1 marks a mode with no fixed value, the same number as SIZE_UNLIMITED. For the MP
            // and FULL_HD keys, each value here is at most its entry in sPictureMaxSizesMap: 2596
            // against 3120 for EIGHT_MP.
            put("EIGHT_MP", (long)(2596));
            put("SIX_MP", (long)(1947));
            put("FIVE_MP", (long)(1500));
            put("THREE_MP_16_VS_9", (long)(1300));
            put("THREE_MP", (long)(1000));
            put("TWO_MP", (long)(649));
            // FULL_HD shares the TWO_MP fixed value of 649 but has a larger maximum, 808 against
            // 780.
            put("FULL_HD", (long)(649));
            put("HD", (long)(-1));
            put("FWVGA", (long)(-1));
            put("VGA", (long)(99));
            put("QVGA", (long)(-1));
            put("MMS", (long)(-1));
            put("YouTube", (long)(-1));
            put("Flickr", (long)(-1));
        }
    };

    /**
     * HashMap that holds maximum value per picture modes
     */
    public static final HashMap<String, Long> sPictureMaxSizesMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // Maximum per mode, -1 where none applies. THREE_MP is the one mode whose maximum
            // equals its fixed value, 1000.
            put("EIGHT_MP", (long)(3120));
            put("SIX_MP", (long)(2340));
            put("FIVE_MP", (long)(2000));
            put("THREE_MP_16_VS_9", (long)(1500));
            put("THREE_MP", (long)(1000));
            put("TWO_MP", (long)(780));
            put("FULL_HD", (long)(808));
            put("HD", (long)(-1));
            put("FWVGA", (long)(-1));
            put("VGA", (long)(-1));
            put("QVGA", (long)(-1));
            put("MMS", (long)(-1));
            put("YouTube", (long)(-1));
            put("Flickr", (long)(-1));
        }
    };

    /**
     * HashMap that holds movies' BPS value per picture modes
     */
    public static final HashMap<String, Long> sMovieBpsMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // Still picture modes hold -1 because they take no part in the movie size formulas
            // below. The video keys from HD down feed sMovieSizesMap and sMovieMinSizesMap.
            put("EIGHT_MP", (long)(-1));
            put("SIX_MP", (long)(-1));
            put("FIVE_MP", (long)(-1));
            put("THREE_MP_16_VS_9", (long)(-1));
            put("THREE_MP", (long)(-1));
            put("TWO_MP", (long)(-1));
            put("FULL_HD", (long)(-1));
            // With the 128000 audio rate, this gives a combined 6128000 for the HD size formulas.
            put("HD", (long)(6000000));
            put("FWVGA", (long)(2000000));
            put("VGA", (long)(2000000));
            put("QVGA", (long)(500000));
            // MMS is paired with VIDEO_AUDIO_BIT_RATE_MMS (5000), not the normal audio rate,
            // giving a combined 101000.
            put("MMS", (long)(96000));
            put("YouTube", (long)(1000000));
            put("Flickr", (long)(1000000));
        }
    };

    /**
     * HashMap that holds movies' size value per picture modes
     */
    public static final HashMap<String, Long> sMovieSizesMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // Still picture modes hold -1 and are not derived from sMovieBpsMap.
            put("EIGHT_MP", (long)(-1));
            put("SIX_MP", (long)(-1));
            put("FIVE_MP", (long)(-1));
            put("THREE_MP_16_VS_9", (long)(-1));
            put("THREE_MP", (long)(-1));
            put("TWO_MP", (long)(-1));
            put("FULL_HD", (long)(-1));
            // Static fields initialise in the order they appear, so sMovieBpsMap must stay
            // declared above this map. If it were declared below, it would still be null here. A
            // key missing from it makes get return null, and unboxing that null throws. Either
            // case throws NullPointerException during class initialisation, which surfaces as
            // ExceptionInInitializerError. The formula adds video and audio rate, multiplies by 60
            // seconds, then divides by 8 and 1024. A bits-per-second rate thus becomes kibibytes
            // for one minute. HD: (6000000 + 128000) * 60 / 8 / 1024 = 44882, with the fraction
            // truncated by long division.
            put("HD", (sMovieBpsMap.get("HD")
                    + VIDEO_AUDIO_BIT_RATE) * 60 / 8 / 1024);
            // (2000000 + 128000) * 60 / 8 / 1024 = 15585.
            put("FWVGA", (sMovieBpsMap.get("FWVGA")
                    + VIDEO_AUDIO_BIT_RATE) * 60 / 8 / 1024);
            // Same inputs as FWVGA, so also 15585.
            put("VGA", (sMovieBpsMap.get("VGA")
                    + VIDEO_AUDIO_BIT_RATE) * 60 / 8 / 1024);
            // (500000 + 128000) * 60 / 8 / 1024 = 4599.
            put("QVGA", (sMovieBpsMap.get("QVGA")
                    + VIDEO_AUDIO_BIT_RATE) * 60 / 8 / 1024);
            // Uses the MMS audio rate: (96000 + 5000) * 60 / 8 / 1024 = 739.
            put("MMS", (sMovieBpsMap.get("MMS")
                    + VIDEO_AUDIO_BIT_RATE_MMS) * 60 / 8 / 1024);
            // (1000000 + 128000) * 60 / 8 / 1024 = 8261.
            put("YouTube",
                    (sMovieBpsMap.get("YouTube") + VIDEO_AUDIO_BIT_RATE)
                    * 60 / 8 / 1024);
            // Same inputs as YouTube, so also 8261.
            put("Flickr",
                    (sMovieBpsMap.get("Flickr") + VIDEO_AUDIO_BIT_RATE)
                    * 60 / 8 / 1024);
        }
    };

    /**
     * HashMap that holds movies' minimum size value per picture modes
     */
    public static final HashMap<String, Long> sMovieMinSizesMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // Still picture modes hold -1 here as in the other movie maps.
            put("EIGHT_MP", (long)(-1));
            put("SIX_MP", (long)(-1));
            put("FIVE_MP", (long)(-1));
            put("THREE_MP_16_VS_9", (long)(-1));
            put("THREE_MP", (long)(-1));
            put("TWO_MP", (long)(-1));
            put("FULL_HD", (long)(-1));
            // One-second version of the formula in sMovieSizesMap; the "* 1" changes nothing. Each
            // division truncates on its own step. HD: 6128000 / 8 = 766000, and 766000 / 1024 =
            // 748. The same entry in sMovieSizesMap is 44882, so the two maps are not a simple
            // factor of 60 apart.
            put("HD", (sMovieBpsMap.get("HD")
                    + VIDEO_AUDIO_BIT_RATE) * 1 / 8 / 1024);
            // 2128000 / 8 / 1024 = 259, and VGA gives the same.
            put("FWVGA", (sMovieBpsMap.get("FWVGA")
                    + VIDEO_AUDIO_BIT_RATE) * 1 / 8 / 1024);
            put("VGA", (sMovieBpsMap.get("VGA")
                    + VIDEO_AUDIO_BIT_RATE) * 1 / 8 / 1024);
            // 628000 / 8 / 1024 = 76.
            put("QVGA", (sMovieBpsMap.get("QVGA")
                    + VIDEO_AUDIO_BIT_RATE) * 1 / 8 / 1024);
            // 101000 / 8 = 12625, and 12625 / 1024 = 12 after truncation.
            put("MMS", (sMovieBpsMap.get("MMS")
                    + VIDEO_AUDIO_BIT_RATE_MMS) * 1 / 8 / 1024);
            // 1128000 / 8 / 1024 = 137, and Flickr gives the same.
            put("YouTube",
                    (sMovieBpsMap.get("YouTube") + VIDEO_AUDIO_BIT_RATE)
                    * 1 / 8 / 1024);
            put("Flickr",
                    (sMovieBpsMap.get("Flickr") + VIDEO_AUDIO_BIT_RATE)
                    * 1 / 8 / 1024);
        }
    };

    /**
     * HashMap that holds movies' frame rate for each picture modes
     */
    public static final HashMap<String, Long> sMovieFrameRateMap = new HashMap<String, Long>() {

        /**
         * Default.
         */
        private static final long serialVersionUID = 1L;

        {
            // Still picture modes hold -1; every video mode except MMS uses 30.
            put("EIGHT_MP", (long)(-1));
            put("SIX_MP", (long)(-1));
            put("FIVE_MP", (long)(-1));
            put("THREE_MP_16_VS_9", (long)(-1));
            put("THREE_MP", (long)(-1));
            put("TWO_MP", (long)(-1));
            put("FULL_HD", (long)(-1));
            // Autoboxed from the long constant, so it compares equal to the other 30 entries.
            put("HD", VIDEO_FRAME_RATE_30);
            put("FWVGA", VIDEO_FRAME_RATE_30);
            put("VGA", VIDEO_FRAME_RATE_30);
            put("QVGA", VIDEO_FRAME_RATE_30);
            put("MMS", VIDEO_FRAME_RATE_MMS);
            put("YouTube", VIDEO_FRAME_RATE_30);
            put("Flickr", VIDEO_FRAME_RATE_30);
        }
    };

    /**
     * Extra name of MMS size for video recording
     */
    public static final String EXTRA_SIZE_LIMIT_SEMC = "com.sonyericsson.camera.sizeLimit";

    /**
     * Package name of YouTube
     */
    public static final String PACKAGE_YOUTUBE = "com.google.android.youtube";

    /**
     * Package name of Media scape
     */
    public static final String PACKAGE_MEDIASCAPE = "com.sonyericsson.android.mediascape";

    /**
     * Bool flag TRUE
     */
    public static final int BOOL_TRUE = 1;

    /**
     * Bool flag FALSE
     */
    public static final int BOOL_FALSE = 0;

    /**
     * Supported resolution values of main camera
     */
    private static String[] aSupportedResolutionValues;

    /**
     * Display width
     */
    private static int mDisplayWidth = 0;

    /**
     * Display height
     */
    private static int mDisplayHeight = 0;

    /**
     * Minimum finder width
     */
    private static int mFinderWidthMin = 0;

    /**
     * Minimum finder height
     */
    private static int mFinderHeightMin = 0;

    /**
     * mMainCameraDefaultSettingResolution
     */
    private static String mMainCameraDefaultSettingResolution = null;

    /**
     * mTouchEdgeWidth
     */
    private static int mTouchEdgeWidth = 0;

    /**
     * mTouchEdgeHeight
     */
    private static int mTouchEdgeHeight = 0;

    /**
     * Ids of performance measurement points
     */
    public enum PerformanceIds {
        /**
         * Time stamp startup time
         */
        STARTUP_TIME,
        /**
         * Time stamp On create call
         */
        ON_CREATE,
        /**
         * Time stamp On start call
         */
        ON_START,
        /**
         * Time stamp On restart call
         */
        ON_RESTART,
        /**
         * Time stamp On resume call
         */
        ON_RESUME,
        /**
         * Time stamp On pause call
         */
        ON_PAUSE,
        /**
         * Time stamp On stop call
         */
        ON_STOP,
        /**
         * Time stamp Ondestroy call
         */
        ON_DESTROY,
        /**
         * Time stamp Inflating views of camera
         */
        INFLATE_VIEWS,
        /**
         * Time stamp It takes to open camera
         */
        OPEN_CAMERA,
        /**
         * Time stamp It takes to confirm auto-forcus
         */
        AUTOFOCUS,
        /**
         * Time stamp It takes to transit from preview to shutter view
         */
        SHUTTER_TRANSITION,
        /**
         * Time stamp saving time of each size of pictures
         */
        SAVING_TIME_PHOTO_EACH_SIZE,
        /**
         * Time stamp video saving time
         */
        SAVING_TIME_VIDEO_EACH_SIZE,
        /**
         * Time stamp picture UPLOAD time
         */
        _UPLOAD_TIME_PHOTO,
        /**
         * Time stamp video UPLOAD time
         */
        _UPLOAD_TIME_VIDEO,
        /**
         * Time stamp Changing config from portrait to landscape
         */
        CHANGE_CONFIG_PORT_TO_LAND,
        /**
         * Time stamp Changing config from landscape to portrait
         */
        CHANGE_CONFIG_LAND_TO_PORT,
        /**
         * Time stamp Changing Mode from Camera to Video
         */
        CHANGE_MODE_CAMERA_TO_VIDEO,
        /**
         * Time stamp Changing Mode from Video to Camera
         */
        CHANGE_MODE_VIDEO_TO_CAMERA,

        /**
         * Time stamp Face-detection
         */
        FACE_DETECTION_SEARCH,
        /**
         * Time stamp Smile-detection
         */
        _SMILE_DETECTION,
        /**
         * Time stamp Scene-detection
         */
        SCENE_RECOGNITION,
        /**
         * Time stamp Quick setting shows
         */
        QUICK_SETTING_SHOW,
        /**
         * Time stamp Quick setting hides
         */
        QUICK_SETTING_HIDE,
        /**
         * Time stamp GPS acquiring time
         */
        GPS_ACQUIRING_TIME,
        /**
         * Time stamp Getting location information time
         */
        GET_LOCATION_INFORMATION,
        /**
         * Time stamp Load big preview size image
         */
        LOAD_BIG_REVIEW_IMAGE,
        /**
         * Time stamp Key shrtter start
         */
        PRESS_SHUTTER_KEY_START,
        /**
         * Time stamp Take Picture start
         */
        TAKE_PICTURE_START,
        /**
         * Time stamp RAW data call back start
         */
        RAW_DATA_CALLBACK_START,
        /**
         * Time stamp RAW data call back end
         */
        RAW_DATA_CALLBACK_END,
        /**
         * Time stamp JPEG data call back start
         */
        JPEG_DATA_CALLBACK_START,
        /**
         * Time stamp Start Preview
         */
        START_PREVIEW_START,
        /**
         * Time stamp Store data into SD card
         */
        STORE_DATA_INTO_SD_CARD,
        /**
         * GET CURRENT LOCATION END
         */
        GET_CURRENT_LOCATION_END,

        /**
         * MAKE EXIF DATA
         */
        MAKE_EXIF_DATA,
        /**
         * CONTENT MANAGER END
         */
        INSERT_PICTURE_CONTENT_MANAGER_END,
        /**
         * REQUEST FACE RECOGNITION
         */
        REQUEST_FACE_RECOGNITION_START,
        /**
         * REQUEST FACE RECOGNITION END
         */
        REQUEST_FACE_RECOGNITION_END,
        /**
         * FACE_RECOGNITION_END
         */
        FACE_RECOGNITION_END,
        /**
         * NOTIFY STORE COMPLEATE
         */
        NOTIFY_STORE_COMPLETE,

        /**
         * Shutter animation start
         */
        SHUTTER_ANIMATION_START,
        /**
         * Shutter animation end
         */
        SHUTTER_ANIMATION_END,
        /**
         * SHOW TRAY ANIMATION START
         */
        SHOW_TRAY_ANIMATION_START,
        /**
         * SHOW TRAY ANIMATION END
         */
        SHOW_TRAY_ANIMATION_END,
        /**
         * Return to camera stand-by
         */
        RETURN_TO_CAMERA_STAND_BY,
        /**
         * Viewfinder Constructor
         */
        VIEWFINDER_CONSTRUCTOR,
        /**
         * Camera HANDLE STORE DONE START
         */
        HANDLE_STORE_DONE_START,
        /**
         * Camera MSG ON STORE DONE start
         */
        MSG_ON_STORE_CALLBACK_START,
        /**
         * Camera MSG ON STORE DONE end
         */
        MSG_ON_STORE_CALLBACK_END,
        /**
         * HANDLE EVENT
         */
        HANDLE_EVENT,
        /**
         * SEND EVENT
         */
        SEND_EVENT,
        /**
         * SKIP EVENT
         */
        SKIP_EVENT,
        /**
         * CAPTURER RUN START
         */
        CAPTURER_RUN_START,
        /**
         * CAPTURER RUN END
         */
        CAPTURER_RUN_END,
        /**
         * CAPTURER POSTED END
         */
        CAPTURER_POSTED_END,
        /**
         * EVENT REMOVED END
         */
        EVENT_REMOVED_END,
        /**
         * STORE PHOTO MINI THUMBNAIL START
         */
        STORE_PHOTO_MINI_THUMBNAIL_START,
        /**
         * STORE PHOTO MINI THUMBNAIL END
         */
        STORE_PHOTO_MINI_THUMBNAIL_END,
        /**
         * STORE MINI THUMBDATA START
         */
        STORE_MINI_THUMBDATA_START,
        /**
         * STORE MINI THUMBDATA END
         */
        STORE_MINI_THUMBDATA_END,
        /**
         * START SHRINK ANIMATION END
         */
        START_SHRINK_ANIMATION_END,
        /**
         * MHP CHANGE STATUS FOR THUMB ANIME START
         */
        CHANGE_STATUS_FOR_THUMB_ANIME_START,
        /**
         * MHP CHANGE STATUS FOR THUMB ANIME END
         */
        CHANGE_STATUS_FOR_THUMB_ANIME_END,
        /**
         * MSG ADD THUMBNAIL START
         */
        MSG_ADD_THUMBNAIL_START,
        /**
         * ON PICTURE TAKEN START
         */
        ON_PICTURE_TAKEN_START,
        /**
         * ON PICTURE TAKEN END
         */
        ON_PICTURE_TAKEN_END,
        /**
         * ADD THUMBNAIL START
         */
        ADD_THUMBNAIL_START,
        /**
         * MSG SEND EMPTY MESSAGE END
         */
        SEND_EMPTY_MESSAGE_END,
        /**
         * START REC
         */
        START_REC,
        /**
         * ON TOUCH EVENT LAUNCH MEDIASCAPE START
         */
        ON_TOUCH_EVENT_LAUNCH_MEDIASCAPE_START,
        /**
         * LAUNCH MEDIASCAPE PLAYBACK START
         */
        LAUNCH_MEDIASCAPE_PLAYBACK_START,
        /**
         * LAUNCH MEDIASCAPE PLAYBACK END
         */
        LAUNCH_MEDIASCAPE_PLAYBACK_END,
        /**
         * START PREVIEW
         */
        START_PREVIEW,
        /**
         * ON KEY DOWN
         */
        ON_KEY_DOWN,
        /**
         * GRIDVIEW UPDATE
         */
        GRIDVIEW_UPDATE,
        /**
         * REDRAW
         */
        GRIDVIEW_REDRAW,
        /**
         * INVALIDATE
         */
        GRIDVIEW_INVALIDATE,
        /**
         * REQUEST LOAD THUMBNAIL
         */
        GRIDVIEW_REQUEST_LOADTHUMBNAIL,
        /**
         * SHOW PREVIEW
         */
        SHOW_PREVIEW,
        /**
         * DISPATCH DRAW START
         */
        DISPATCH_DRAW,
    }

    /**
     * Package name of Video Editor
     */
    public static final String PACKAGE_VIDEOEDITOR = "com.sonyericsson.videoedit";

    /**
     * Package name of 3D Camera
     */
    public static final String PACKAGE_3D_CAMERA = "com.sonyericsson.android.camera3d";

    /**
     * Minimum remaining storage for video
     */
    public static final long MIN_REMAIN_VIDEO = 5;

    /**
     * Minimum remaining storage for camera
     */
    public static final long MIN_REMAIN_CAMERA = 50;

    /**
     * Threshold of smile score: HIGH
     */
    public static final int SMILE_SCORE_HIGH = 70;

    /**
     * Threshold of smile score: MIDDLE
     */
    public static final int SMILE_SCORE_MID = 55;

    /**
     * Threshold of smile score: LOW
     */
    public static final int SMILE_SCORE_LOW = 40;

    /**
     * Maximum zoom ratio of digital zoom for camera
     */
    public static final int DEV_CAMERA_ZOOM_MAX_RATIO = 16;

    /**
     * Minimum zoom ratio of digital zoom for camera
     */
    public static final int DEV_CAMERA_ZOOM_MIN_RATIO = 1;

    /**
     * ZoomHandler message ZoomTouch
     */
    public static final int ZOOM_TOUCH = 8;

    /**
     * ZoomHandler message ZoomCountinue
     */
    public static final int ZOOM_CONTINUE = 1;

    /**
     * ZoomHandler message ZoomTimeout
     */
    public static final int ZOOM_MESSAGE_TIMEOUT = 2500;

    /**
     * Time out value of Camera shutter
     * Failed to get EV shutter callback.
     */
    public static final int EV_OPERATION_TIMEOUT = 2000;

    /**
     * Time out value of lock camera handler
     */
    public static final int CAMERA_DEVICE_OPEN_TIMEOUT = 5000;

    /**
     * Time out value of lock video recorder handler
     */
    public static final int VIDEO_RECORDER_PREPARE_TIMEOUT = 3000;

    /**
     * Time out value of lock get video path
     */
    public static final int GET_VIDEO_PATH_TIMEOUT = 3000;

    /**
     * Time out value of lock release video device
     */
    public static final int VIDEO_DEVICE_RELEASE_TIMEOUT = 3000;

    /**
     * Time out value of lock store video infomation
     */
    public static final int STORE_VIDEO_THREAD_TIMEOUT = 3000;

    /**
     * Retry count to open camera device
     */
    public static final int OPEN_CAMERA_RETRY_COUNT = 5;

    /**
     * Retry interval to open camera device
     */
    public static final int OPEN_CAMERA_RETRY_INTERVAL = 500;

    /**
     * Timeout value of statFs (get volume taken space)
     */
    public static final int STATFS_GET_TIMEOUT = 3000;

    /**
     * Timer time for auto termination
     */
    public static final int AUTO_TERMINATION_TIMER_TIME = 1000 * 180;

    /**
     * Stop recording interval
     */
    public static final int VIDEO_STOP_REC_INTERVAL = 1000;

    /**
     * Time update of progress bar for recording
     */
    public static final int VIDEO_PROGRESS_BAR_UPDATE_INTERVAL = 100;

    /**
     * Polling wait time for video path
     */
    public static final int GET_VIDEO_PATH_POLLING_WAIT_TIME = 100;

    /**
     * Storage margin
     */
    public static final long STORAGE_MARGIN_DURATION = 1;

    /**
     * Storage margin
     */
    public static final long STORAGE_MARGIN_MAG = 2;

    /**
     * Maximum size of video file
     */
    public static final long VIDEO_MAX_SIZE = 0xFFFFFFFFL;

    /**
     * Minutes per hour
     */
    public static final int UNIT_MIN_IN_HOUR = 60;

    /**
     * Seconds per minute
     */
    public static final int UNIT_SEC_IN_MIN = 60;

    /**
     * ms per sec
     */
    public static final int UNIT_MSEC_IN_SEC = 1000;

    /**
     * Self timer time(2sec)
     */
    public static final int SELF_TIMER_TIME_2SECOND = 2000;

    /**
     * Self timer time(10sec)
     */
    public static final int SELF_TIMER_TIME_10SECOND = 10000;

    /**
     * Blink time for self timer
     */
    public static final int SELF_TIMER_BLINK_TIME = 100;

    /** Time for taking picture after self time setting. */
    static final int[] SELF_TIMER_LEVELS = {
     2000, 4000, 10000
    };

    /** Time for blink self timer after self time setting. */
    static final int[] SELF_TIMER_INTERVALS = {
     250, 500, 1500
    };

    /**
     * Auto Forcus average time
     */
    static final public int AF_DELAY_AVERAGE_TIME = SELF_TIMER_INTERVALS[0] * 3;

    /**
     * Waiting time aftter Self timer events
     */
    static final public int DELAY_AFTER_SELF_TIMER = 200;

    /**
     * set intent is front still image camera
     */
    public static final String INTENT_ACTION_FRONT_STILL_IMAGE_CAMERA =
            "com.sonyericsson.android.camera.action.FRONT_STILL_IMAGE_CAMERA";

    /**
     * set intent is front video camera
     */
    public static final String INTENT_ACTION_FRONT_VIDEO_CAMERA =
            "com.sonyericsson.android.camera.action.FRONT_VIDEO_CAMERA";

    /**
     * debug setting of reference of Settings drawer
     */
    public static final boolean ADVANCED_SETTINGS_ACTIVITY_ENABLE = false;

    /**
     * Row and column count of settings drawer
     */
    public static final int SETTINGS_DRAWER_ROW_COUNT = 5;
    /**
     * With SETTINGS_DRAWER_ROW_COUNT of 5, the drawer grid has 15 cells.
     */
    public static final int SETTINGS_DRAWER_COLUMN_COUNT = 3;

    /**
     * Width and height of a picture
     */
    public static class PictureSize {
        // Width
        public int mWidth;

        // Height
        public int mHeight;

        /**
         * Picture size
         * @param width width
         * @param height height
         */
        public PictureSize(int width, int height) {
            // No check is made, so a zero or negative width is stored as given.
            mWidth = width;
            // The fields are public and the size maps are package visible. Code in the package can
            // change a stored size, and later getter calls return the changed value.
            mHeight = height;
        }
    }

    /**
     * HashMap that holds picture resolution.
     */
    static HashMap<String, PictureSize> sPictureSizeMap = new HashMap<String, PictureSize>();

    /**
     * Left without an initialiser here and created inside the static block below. It is only null
     * while the class is still initialising.
     */
    static HashMap<String, PictureSize> sPreviewSizeMap;

    /**
     * Created in the static block below, like sPreviewSizeMap.
     */
    static HashMap<String, PictureSize> sThumbnailSizeMap;

    /**
     * Created in the static block below, like sPreviewSizeMap.
     */
    static HashMap<String, PictureSize> sMicroThumbnailSizeMap;

    /**
     * Size maps per resolution
     */
    static {
        // MAP start
        sPictureSizeMap.put("EIGHT_MP", new PictureSize(
                WIDTH_8MP, HEIGHT_8MP));
        // 3264x1836 is 16:9, since 3264 * 9 = 1836 * 16 = 29376. EIGHT_MP has the same width at
        // 4:3.
        sPictureSizeMap.put("SIX_MP", new PictureSize(
                WIDTH_6MP, HEIGHT_6MP));
        sPictureSizeMap.put("FIVE_MP", new PictureSize(
                WIDTH_5MP, HEIGHT_5MP));
        sPictureSizeMap.put("THREE_MP_16_VS_9",
                new PictureSize(WIDTH_3MP_16_VS_9, HEIGHT_3MP_16_VS_9));
        sPictureSizeMap.put("THREE_MP", new PictureSize(
                WIDTH_3MP, HEIGHT_3MP));
        sPictureSizeMap.put("TWO_MP", new PictureSize(
                WIDTH_2MP, HEIGHT_2MP));
        sPictureSizeMap.put("FULL_HD", new PictureSize(
                WIDTH_FULLHD, HEIGHT_FULLHD));
        sPictureSizeMap.put("HD", new PictureSize(
                WIDTH_HD, HEIGHT_HD));
        sPictureSizeMap.put("FWVGA", new PictureSize(
                WIDTH_FWVGA, HEIGHT_FWVGA));
        sPictureSizeMap.put("VGA", new PictureSize(
                WIDTH_VGA, HEIGHT_VGA));
        // HVGA is a key of these size maps but not of the Long maps above. Looking up HVGA there
        // returns null.
        sPictureSizeMap.put("HVGA", new PictureSize(
                WIDTH_HVGA, HEIGHT_HVGA));
        sPictureSizeMap.put("QVGA", new PictureSize(
                WIDTH_QVGA, HEIGHT_QVGA));
        // MMS pictures use QCIF, 176x144.
        sPictureSizeMap.put("MMS", new PictureSize(WIDTH_QCIF,
                HEIGHT_QCIF));
        // YouTube and Flickr reuse the VGA size, 640x480.
        sPictureSizeMap.put("YouTube", new PictureSize(
                WIDTH_VGA, HEIGHT_VGA));
        sPictureSizeMap.put("Flickr", new PictureSize(WIDTH_VGA,
                HEIGHT_VGA));
        // MAP end

        // MAP start
        sPreviewSizeMap = new HashMap<String, CameraConfig.PictureSize>();

        sPreviewSizeMap.put("EIGHT_MP", new PictureSize(
                WIDTH_PREVIEW_8MP, HEIGHT_PREVIEW_8MP));
        // The 16:9 picture modes get an 864x480 preview, where the 4:3 modes get 640x480.
        sPreviewSizeMap.put("SIX_MP", new PictureSize(
                WIDTH_PREVIEW_6MP, HEIGHT_PREVIEW_6MP));
        sPreviewSizeMap.put("FIVE_MP", new PictureSize(
                WIDTH_PREVIEW_5MP, HEIGHT_PREVIEW_5MP));
        sPreviewSizeMap.put("THREE_MP_16_VS_9",
                new PictureSize(WIDTH_PREVIEW_3MP_16_VS_9, HEIGHT_PREVIEW_3MP_16_VS_9));
        sPreviewSizeMap.put("THREE_MP", new PictureSize(
                WIDTH_PREVIEW_3MP, HEIGHT_PREVIEW_3MP));
        sPreviewSizeMap.put("TWO_MP", new PictureSize(
                WIDTH_PREVIEW_2MP, HEIGHT_PREVIEW_2MP));
        // FULL_HD previews at 864x480, not at its 1920x1080 picture size.
        sPreviewSizeMap.put("FULL_HD", new PictureSize(
                WIDTH_PREVIEW_FULLHD, HEIGHT_PREVIEW_FULLHD));
        // HD previews at its full 1280x720, the largest preview in this map.
        sPreviewSizeMap.put("HD", new PictureSize(
                WIDTH_PREVIEW_HD, HEIGHT_PREVIEW_HD));
        sPreviewSizeMap.put("FWVGA", new PictureSize(
                WIDTH_PREVIEW_FWVGA, HEIGHT_PREVIEW_FWVGA));
        sPreviewSizeMap.put("VGA", new PictureSize(
                WIDTH_PREVIEW_VGA, HEIGHT_PREVIEW_VGA));
        // HVGA previews at 480x320, the same as its picture size.
        sPreviewSizeMap.put("HVGA", new PictureSize(
                WIDTH_PREVIEW_HVGA, HEIGHT_PREVIEW_HVGA));
        sPreviewSizeMap.put("QVGA", new PictureSize(
                WIDTH_PREVIEW_QVGA, HEIGHT_PREVIEW_QVGA));
        sPreviewSizeMap.put("MMS", new PictureSize(
                WIDTH_PREVIEW_QCIF, HEIGHT_PREVIEW_QCIF));
        sPreviewSizeMap.put("YouTube", new PictureSize(
                WIDTH_PREVIEW_VGA, HEIGHT_PREVIEW_VGA));
        sPreviewSizeMap.put("Flickr", new PictureSize(
                WIDTH_PREVIEW_VGA, HEIGHT_PREVIEW_VGA));
        // MAP end

        // MAP start
        sThumbnailSizeMap = new HashMap<String, CameraConfig.PictureSize>();

        // 4:3 modes take the 640x480 thumbnail. SIX_MP, THREE_MP_16_VS_9 and FULL_HD take 854x480.
        sThumbnailSizeMap.put("EIGHT_MP", new PictureSize(
                THUMBNAIL_4vs3_WIDTH, THUMBNAIL_4vs3_HEIGHT));
        // SIX_MP is 16:9 (see sPictureSizeMap), hence the wide thumbnail.
        sThumbnailSizeMap.put("SIX_MP", new PictureSize(
                THUMBNAIL_16vs9_WIDTH, THUMBNAIL_16vs9_HEIGHT));
        sThumbnailSizeMap.put("FIVE_MP", new PictureSize(
                THUMBNAIL_4vs3_WIDTH, THUMBNAIL_4vs3_HEIGHT));
        sThumbnailSizeMap.put("THREE_MP_16_VS_9",
                new PictureSize(THUMBNAIL_16vs9_WIDTH, THUMBNAIL_16vs9_HEIGHT));
        sThumbnailSizeMap.put("THREE_MP", new PictureSize(
                THUMBNAIL_4vs3_WIDTH, THUMBNAIL_4vs3_HEIGHT));
        sThumbnailSizeMap.put("TWO_MP", new PictureSize(
                THUMBNAIL_4vs3_WIDTH, THUMBNAIL_4vs3_HEIGHT));
        sThumbnailSizeMap.put("FULL_HD", new PictureSize(
                THUMBNAIL_16vs9_WIDTH, THUMBNAIL_16vs9_HEIGHT));
        // HD and FWVGA take the 320x192 video thumbnail. The other video modes take 320x240.
        sThumbnailSizeMap.put("HD", new PictureSize(
                THUMBNAIL_VIDEO_16vs9_WIDTH, THUMBNAIL_VIDEO_16vs9_HEIGHT));
        sThumbnailSizeMap.put("FWVGA", new PictureSize(
                THUMBNAIL_VIDEO_16vs9_WIDTH, THUMBNAIL_VIDEO_16vs9_HEIGHT));
        // VGA through Flickr share the 320x240 video thumbnail.
        sThumbnailSizeMap.put("VGA", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        sThumbnailSizeMap.put("HVGA", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        sThumbnailSizeMap.put("QVGA", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        sThumbnailSizeMap.put("MMS", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        sThumbnailSizeMap.put("YouTube", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        sThumbnailSizeMap.put("Flickr", new PictureSize(
                THUMBNAIL_VIDEO_4vs3_WIDTH, THUMBNAIL_VIDEO_4vs3_HEIGHT));
        // MAP end

        // MAP start
        sMicroThumbnailSizeMap = new HashMap<String, CameraConfig.PictureSize>();

        // 96x72 is 4:3 (96 * 3 / 4 = 72), and 96x54 is 16:9 (96 * 9 / 16 = 54).
        sMicroThumbnailSizeMap.put("EIGHT_MP",
                new PictureSize(THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        // SIX_MP takes the 16:9 micro size, matching its picture.
        sMicroThumbnailSizeMap.put("SIX_MP", new PictureSize(
                THUMB_MICRO_16vs9_WIDTH, THUMB_MICRO_16vs9_HEIGHT));
        sMicroThumbnailSizeMap.put("FIVE_MP",
                new PictureSize(THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("THREE_MP_16_VS_9",
                new PictureSize(THUMB_MICRO_16vs9_WIDTH, THUMB_MICRO_16vs9_HEIGHT));
        sMicroThumbnailSizeMap.put("THREE_MP",
                new PictureSize(THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("TWO_MP", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("FULL_HD",
                new PictureSize(THUMB_MICRO_16vs9_WIDTH, THUMB_MICRO_16vs9_HEIGHT));
        // All video modes, HD and FWVGA included, take the 96x72 micro size.
        sMicroThumbnailSizeMap.put("HD", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("FWVGA", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("VGA", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("HVGA", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("QVGA", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("MMS", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("YouTube",
                new PictureSize(THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        sMicroThumbnailSizeMap.put("Flickr", new PictureSize(
                THUMB_MICRO_4vs3_WIDTH, THUMB_MICRO_4vs3_HEIGHT));
        // MAP end

    }

    /**
     * @param previewWidth
     *            preview size
     * @param previewHeight
     * @return af region realted to preview size
     */
    public static Rect getAfPos(final int previewWidth, final int previewHeight) {
        // Every branch below assigns a new Rect, so this method never returns null. Each call
        // returns its own instance.
        Rect rect = null;
        // Only an exact 640x480 match takes this branch. Math.round(33.5f) is 34, so the rect is
        // 285,206,355,273: 70 by 67 and centred on x = 320, the middle of a 640 width.
        if (previewWidth ==  640 && previewHeight == 480) {
            rect = new Rect(285, 240 - Math.round(33.5f), 355, 273);
        } else if (previewWidth ==  800 && previewHeight == 480) {
            // Rect 356,198,444,282 is 88 by 84 and centred on 400,240, the middle of an 800x480
            // preview.
            rect = new Rect(356, 198, 444, 282);
        } else {
            // Every size other than the two exact matches above lands here, including 0 and any
            // unknown size. It gets this fixed rect without scaling to the preview. Math.round
            // rounds .5 up, so the rect is 384,194,479,285: 95 by 91, centred near 431.5,239.5.
            rect = new Rect(432 - Math.round(47.5f), 240 - Math.round(45.5f), 479, 285);
        }
        return rect;
    }

    /**
     * for preview size
     * @param previewWidth
     *            preview size other than HD
     * @param previewHeight
     * @param finderWidth
     *            finder size
     * @param finderHeight
     * @return af region related to finder size
     */
    public static Rect getAfPos(final int previewWidth,
            final int previewHeight, final int finderWidth, final int finderHeight) {
        // The base rect depends only on the preview size and is scaled to the finder afterwards.
        // So a preview size without its own branch in the two-argument method is scaled from the
        // default rect.
        Rect ret = getAfPos(previewWidth, previewHeight);
        // afPosRect keeps the unscaled base rect after ret is reassigned. The base rect is read,
        // never modified.
        final Rect afPosRect = ret;

        // Both width and height must match for the unscaled rect to be returned. A finder equal in
        // only one dimension still goes through the scaling below.
        if (previewWidth == finderWidth && previewHeight == finderHeight) {
            return ret;
        }
        // Float division keeps fractional ratios such as 960 / 640 = 1.5, which integer division
        // would cut to 1. A preview size of 0 does not throw. The ratio becomes Infinity, and
        // Math.round clamps the scaled edges to Integer.MAX_VALUE.
        float widthRatio = (float)finderWidth / (float)previewWidth;
        float heightRatio = (float)finderHeight / (float)previewHeight;

        // Each edge is scaled and rounded on its own. Example: preview 640x480 shown in a 960x720
        // finder gives a ratio of 1.5 on both axes. The base 285,206,355,273 becomes
        // 428,309,533,410. The height becomes 101 where exact scaling would give 100.5. When the
        // two ratios differ, the rect is stretched unevenly.
        ret = new Rect(Math.round(afPosRect.left * widthRatio),
                Math.round(afPosRect.top * heightRatio),
                Math.round(afPosRect.right * widthRatio),
                Math.round(afPosRect.bottom * heightRatio));

        return ret;
    }

    /**
     * Clones {@code mColors}.
     *
     * @return a shallow clone of {@code mColors}.
     */
    public static int[][] getColors() {
        // mColors is a static final field set at class load, so the null branch is never taken.
        // clone copies only the outer array of five rows. The inner int arrays are shared, so
        // writing into a returned row changes the table for every later caller.
        return mColors != null ? mColors.clone() : null;
    }

    /**
     * Gets the width of the specified picture size.
     * @param res Resolution string.
     * @return Width of the specified picture size.
     */
    public static int getPictureWidth(String res) {
        // A resolution string not in sPictureSizeMap, or null, throws IllegalArgumentException
        // instead of returning 0. Keys are case sensitive, so "YouTube" matches but "youtube" does
        // not.
        PictureSize size =
         sPictureSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found.");
        }
        return size.mWidth;
    }

    /**
     * Gets the height of the specified picture size.
     * @param res Resolution string.
     * @return Height of the specified picture size.
     */
    public static int getPictureHeight(String res) {
        // Same lookup and exception rule as getPictureWidth, returning the height instead.
        PictureSize size =
         sPictureSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found.");
        }
        return size.mHeight;
    }

    /**
     * Gets preview width by specified resolution
     * @param res Resolution string.
     * @return Width of the specified resolution.
     */
    public static int getPreviewWidth(String res) {
        // Uses sPreviewSizeMap, whose keys are the same as sPictureSizeMap but whose sizes differ.
        // FULL_HD gives 864 here, against 1920 for the picture width.
        PictureSize size =
         sPreviewSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found.");
        }
        return size.mWidth;
    }

    /**
     * Gets preview height by specified resolution
     * @param res Resolution string.
     * @return Height of the specified resolution.
     */
    public static int getPreviewHeight(String res) {
        // Same lookup and exception rule as getPreviewWidth.
        PictureSize size =
         sPreviewSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found.");
        }
        return size.mHeight;
    }

    /**
     * Gets thumbnail width by specified resolution
     * @param res Resolution string.
     * @return Width of the specified resolution.
     */
    public static int getThumbnailWidth(String res) {
        // Unlike the picture and preview getters, the exception message names the missing
        // resolution.
        PictureSize size =
         sThumbnailSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found. res is " + res);
        }
        return size.mWidth;
    }

    /**
     * Gets thumbnail height by specified resolution
     * @param res Resolution string.
     * @return Height of the specified resolution.
     */
    public static int getThumbnailHeight(String res) {
        PictureSize size =
         sThumbnailSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found. res is " + res);
        }
        return size.mHeight;
    }

    /**
     * Gets microThumbnail width by specified resolution
     * @param res Resolution string.
     * @return Width of the specified resolution.
     */
    public static int getMicroThumbnailWidth(String res) {
        // Micro thumbnail lookup. An unknown key throws IllegalArgumentException with the key in
        // the message.
        PictureSize size =
         sMicroThumbnailSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found. res is " + res);
        }
        return size.mWidth;
    }

    /**
     * Gets microThumbnail height by specified resolution
     * @param res Resolution string.
     * @return Height of the specified resolution.
     */
    public static int getMicroThumbnailHeight(String res) {
        PictureSize size =
         sMicroThumbnailSizeMap.get(res);
        if (size == null) {
            throw new IllegalArgumentException("No value found. res is " + res);
        }
        return size.mHeight;
    }

    /**
     * getDisplayWidth
     * @return display width
     */
    public static int getDisplayWidth() {
        // Returns 0 until updateDeviceDependentValues has run.
        return mDisplayWidth;
    }

    /**
     * getDisplayHeight
     * @return display height
     */
    public static int getDisplayHeight() {
        return mDisplayHeight;
    }

    /**
     * getFinderWidthMin
     * @return min width of finder
     */
    public static int getFinderWidthMin() {
        // Returns 0 until updateDeviceDependentValues has run.
        return mFinderWidthMin;
    }

    /**
     * getFinderHeightMin
     * @return min height of finder
     */
    public static int getFinderHeightMin() {
        return mFinderHeightMin;
    }

    /**
     * getSupportedResolutionValues
     * @return aSupportedResolutionValues
     */
    public static String[] getSupportedResolutionValues() {
        // This returns the stored array itself, not a copy, so element changes made by a caller
        // are seen by all callers. It stays null until updateDefaultSettingsValueMap has matched
        // the 8MP or 5MP width.
        String[] ret = aSupportedResolutionValues;
        return ret;
    }

    /**
     * getTouchEdgeWidth
     * @return mTouchEdgeWidth
     */
    public static int getTouchEdgeWidth() {
        // Returns 0 until updateDeviceDependentValues has run; after that it is the display width
        // minus TOUCH_EDGE.
        return mTouchEdgeWidth;
    }

    /**
     * getTouchEdgeHeight
     * @return mTouchEdgeHeight
     */
    public static int getTouchEdgeHeight() {
        return mTouchEdgeHeight;
    }

    /**
     * updateDeviceDependentValues
     * @param cameraActivity activity
     */
    public static void updateDeviceDependentValues(CameraActivity cameraActivity) {
        // Each call re-reads all four values from integer resources. Until this method has run,
        // the getters below return 0.
        mDisplayWidth = cameraActivity.getResources().getInteger(R.integer.display_width);
        mDisplayHeight = cameraActivity.getResources().getInteger(R.integer.display_height);
        mFinderWidthMin = cameraActivity.getResources().getInteger(R.integer.preview_width_min);
        mFinderHeightMin = cameraActivity.getResources().getInteger(R.integer.preview_height_min);
        // Must run after the display reads above, or the edge is derived from the old display
        // size. Example: a display width of 854 gives 854 - 16 = 838. A display smaller than 16
        // gives a negative edge.
        mTouchEdgeWidth = mDisplayWidth - TOUCH_EDGE;
        mTouchEdgeHeight = mDisplayHeight - TOUCH_EDGE;
    }

    /**
     * updateDefaultSettingsValueMap
     * @param context context
     * @param params parameters
     */
    public static void updateDefaultSettingsValueMap(Context context,
            Camera.Parameters params) {
        // Starting at 0 means an empty size list leaves 0, which takes the default branch and
        // changes nothing.
        int maxResolutionWidth = 0;
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // Only the width is compared and the height is ignored. A camera whose widest size is 3264
        // therefore takes the 8MP branch whatever its height. WIDTH_6MP and WIDTH_8MP are both
        // 3264, so a case for WIDTH_6MP cannot be added to the switch below: it would be a
        // duplicate case label and fail to compile.
        for (Camera.Size size : sizes) {
            if (maxResolutionWidth < size.width) {
                maxResolutionWidth = size.width;
            }
        }
        // Case labels must be compile-time constants, so the width constants must stay static
        // final literals. Only an exact widest width of 3264 or 2592 is matched.
        switch (maxResolutionWidth) {
            case WIDTH_8MP:
                // The default resolution and the list of supported values are always set together
                // from the matching 8m or 5m resource pair. They cannot get out of step with each
                // other.
                mMainCameraDefaultSettingResolution = context.getResources().getString(
                        R.string.ux_recommended_default_resolution_photo_main_for_8m);
                aSupportedResolutionValues = context.getResources()
                        .getStringArray(R.array.ux_recommended_photo_resolutions_for_8m);

                break;

            case WIDTH_5MP:
                mMainCameraDefaultSettingResolution = context.getResources().getString(
                        R.string.ux_recommended_default_resolution_photo_main_for_5m);
                aSupportedResolutionValues = context.getResources()
                        .getStringArray(R.array.ux_recommended_photo_resolutions_for_5m);

                break;

            // Any other widest width, for example 2048 for 3MP, returns here and leaves every
            // static untouched. On a first run that means aSupportedResolutionValues and the
            // default resolution stay null. Nothing is pushed to CameraConfigManager.
            default:
                return;
        }

        // The MAIN default is written before context is cast. If context is not a CameraActivity,
        // the cast throws ClassCastException after the default has already been changed. The value
        // put here is the one just read from resources, so this step must come after the switch.
        CameraConfigManager.getCameraDefaultSettings("MAIN")
                .put(CameraConfigManager.CameraSettings.RESOLUTION, mMainCameraDefaultSettingResolution);
        ((CameraActivity)context).getCameraConfigManager()
                .applyMainResolutionDefaultSetting();
        ((CameraActivity)context).getCameraConfigManager()
                .updateMainResolutionValueMap(aSupportedResolutionValues);
    }

    /**
     * Enumeration of Layout orientations.
     */
    public enum LayoutOrientation {
        /**
         * There was some problem.
         */
        Unknown,
        /**
         * The layout is portrait.
         */
        Portrait,
        /**
         * The layout is landscape.
         */
        Landscape,
        /**
         * The layout is opposite portrait.
         */
        ReversePortrait,
        /**
         * The layout is opposite landscape.
         */
        ReverseLandscape
    }

    /**
     * MediaStore.
     */
    static public class MediaStore {
        /**
         * Still picture access.
         */
        static public class Images {
            /**
             * ClusteringTableColumns.
             */
            public static class Clustering {
                /**
                 * The content URI for this table.
                 */
                public static final Uri EXTERNAL_CONTENT_URI =
                    Uri.parse("content://media/external/images/clustering");
                /**
                 * _ID.
                 */
                public static final String CLUSTERING_ID = "clustering_id";
                /**
                 * _ID.
                 */
                public static final String PHOTO_ID = "photo_id";
                /**
                 * _ID.
                 */
                public static final String CONTACT_ID = "contact_id";
            }

            /**
             * FaceMetadataTableColumns.
             */
            public static class FaceMetadata {
                /**
                 * The content URI for this table.
                 */
                public static final Uri EXTERNAL_CONTENT_URI =
                    Uri.parse("content://media/external/images/faces");
                /**
                 * _ID.
                 */
                public static final String _ID = "_id";
                /**
                 * Size.
                 */
                public static final String SIZE_WIDTH = "width";
                /**
                 * Size.
                 */
                public static final String SIZE_HEIGHT = "hight";
                /**
                 * Position.
                 */
                public static final String POSITION_X = "pos_x";
                /**
                 * Position.
                 */
                public static final String POSITION_Y = "pos_y";
                /**
                 * IMAGE_ID.
                 */
                public static final String IMAGE_ID = "image_id";
                /**
                 * _ID.
                 */
                public static final String CLUSTERING_ID = "clustering_id";
            }
        }
    }
}
