/*
 * Lays out the camera and video settings as a grid of buttons, split into a quick area and an
 * advanced area. Tapping a button opens a choice dialog, and a long press lets the user drag the
 * button to a new place. Each mode (1 for camera, 2 for video) has a committed order array and a
 * working copy that changes while dragging; updateCategory turns an order array into buttons and
 * skips settings the config manager marks unselectable. Touches from the drawer are mapped through
 * a screen grid to a displayed position and then to a button whose tag is its index in the order
 * array. Orders per capturing mode and camera live in two maps, read from the config manager as
 * underscore-separated index strings by updateOrderMap and written back by setOrder on pause.
 * onFinishInflate and setCategory must both run before touches, orientation changes or
 * updateCategory, because those use the categories and config manager without null checks.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.CameraConfigManager.CameraSettings;
import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.ShutterToneGenerator;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controller for settings buttons.
 */
public class SettingsController extends RelativeLayout implements
        SlidingDrawerController.SlidingDrawerStateListener, CameraConfigManager.SettingsListener {
    public static final String TAG = "SettingsController";

    /**
     * Length in milliseconds of the vibration that onLongPress gives when a drag starts, passed to
     * Vibrator.vibrate.
     */
    public static final int VIBRATION_DURATION = 35;
    /**
     * Backgrounds used by setButtonSelected and setButtonPressed; the _SQUARE variants are chosen
     * when the caller passes isSquare true.
     */
    public static final int RESOURCE_HIGHLIGHTED =
            R.drawable.cam_quick_adv_set_scr_btn_highlighted_icn;
    public static final int RESOURCE_PRESSED = R.drawable.cam_quick_adv_set_scr_btn_pressed_rect_icn;
    public static final int RESOURCE_HIGHLIGHTED_SQUARE =
            R.drawable.cam_quick_adv_set_scr_btn_hilited_sq_icn;
    public static final int RESOURCE_PRESSED_SQUARE =
            R.drawable.cam_quick_adv_set_scr_btn_pressed_sq_icn;

    /**
     * Keys of mDialogMap. getDialog picks one from the setting key, with anything unmatched
     * getting DIALOG_TYPE_NORMAL, and addDialog inflates the matching layout the first time it is
     * needed.
     */
    private static final int DIALOG_TYPE_NORMAL = 0;
    private static final int DIALOG_TYPE_CAPTURING_MODE = 1;
    private static final int DIALOG_TYPE_EV = 2;
    private static final int DIALOG_TYPE_GEOTAG = 3;
    private static final int DIALOG_TYPE_WHITE_BALANCE = 4;
    private static final int DIALOG_TYPE_RESET = 5;
    private static final int DIALOG_TYPE_CAMERA_MODE = 6;

    /**
     * Chosen by updateCategory from the count of selectable settings and passed to each category's
     * commit.
     */
    public enum DisplayedCategory {
        QUICK_ONLY,
        ADVANCED_HALF,
        ADVANCED_FULL;
    }

    /**
     * Saved main-camera orders keyed by capturing mode name ("NORMAL", "SCENE_RECOGNITION",
     * "SMILE_DETECTION"), plus "FRONT" for the front camera. updateOrderMap fills it,
     * resetCameraOrder and dropButton replace entries, and setOrder writes it out.
     */
    private HashMap<String, CameraSettings[]> mCameraOrderMap = new HashMap<String, CameraSettings[]>();
    /**
     * Video counterpart, keyed by "CHANGE_MODE_IN_VIDEO" for the main camera and "FRONT" for the
     * front camera.
     */
    private HashMap<String, VideoSettings[]> mVideoOrderMap = new HashMap<String, VideoSettings[]>();
    /**
     * Committed order for the current camera table. It starts as a private array filled by
     * resetOrderArray, but switchOrderTable replaces the reference with the map's own array, so
     * later copies into it also write into that map entry until dropButton stores a fresh clone.
     */
    private CameraSettings[] mCameraOrder = new CameraSettings[NUMBER_OF_CAMERA_SETTINGS_ARRAY];
    private VideoSettings[] mVideoOrder = new VideoSettings[NUMBER_OF_VIDEO_SETTINGS_ARRAY];

    /**
     * Working copies that changeOrder edits while a button is dragged. updateCategory draws from
     * them during the drag, dropButton copies them back into the committed arrays, and applyOrder
     * keeps them equal to the committed arrays otherwise.
     */
    private CameraSettings[] mCameraOrderInDragging = new CameraSettings[NUMBER_OF_CAMERA_SETTINGS_ARRAY];
    private VideoSettings[] mVideoOrderInDragging = new VideoSettings[NUMBER_OF_VIDEO_SETTINGS_ARRAY];

    /**
     * Implemented by the root views of the dialog layouts, which addDialog casts to this type.
     */
    public interface SettingsDialogInterface {
        public abstract void setTitle(int resourceId, float fontSize);

        public abstract void setButton(Object key, int backgroundResource,
                int textResource, boolean selected);

        /**
         * Returns the number of choices; openDialogImpl leaves the dialog closed when this is 1.
         */
        public abstract int commit();

        /**
         * Returns whether the dialog opened; openDialogImpl passes mIsQuickDialog as the argument.
         */
        public abstract boolean open(boolean animating);

        public abstract void close();

        public abstract void cancelAnimation();

        public abstract int getVisibility();

        public abstract void setDialogListener(DialogListener listener);

        public abstract void setOrientation(int orientation);

        public abstract void setSensorOrientation(int orientation);

        public abstract void release();

        /**
         * Runs the fade-out animation whose end listener closes the dialog.
         */
        public abstract void startCloseAnimation(Animation animation);

    }

    /**
     * Copy of the ACTION_DOWN that hit a button, made with MotionEvent.obtain. createDummyEvent
     * turns it into the UP or CANCEL that ends the button's gesture, then forgets it.
     */
    private MotionEvent mDownMotion;
    private GestureDetector.OnGestureListener mGestureListener = new GestureListener();
    private SlidingDrawerController.EventListener mListener;
    private CameraConfigManager mConfigManager;
    /**
     * A value of 1 selects the camera order arrays and grid limits; any other value selects the
     * video ones.
     */
    private int mMode = 1;
    /**
     * A value of 1 maps touches with the portrait grid; other values use the landscape or
     * sensor-portrait grid.
     */
    private int mOrientation = 2;
    /**
     * Consulted for touch mapping only when mOrientation is not 1, where 1 picks the
     * sensor-portrait grid; openDialogImpl also passes it to each dialog it opens.
     */
    private int mSensorOrientation = 2;

    /**
     * Dialog of the current or last opened category. It stays set after closing, so
     * isDialogDisplaying and setSensorOrientation still see it.
     */
    private SettingsDialogInterface mDialog;
    /**
     * True between onAnimationStart and onAnimationEnd of the fade-out; while it is set, opening,
     * closing or a new fade cancels the running animation first.
     */
    private boolean mAnimating;
    private boolean mIsDialogOpen;
    private boolean mIsQuickDialog;
    /**
     * Set by setValue when a new value is stored; closeDialog then reports onTap(1) instead of
     * onTap(0).
     */
    private boolean mValueChanged;
    /**
     * True for exposure and white balance, whose dialogs close through the fade-out animation
     * after a choice rather than at once.
     */
    private boolean mOpenOnSelected;
    /**
     * When set, closeDialog writes mDialogValue to the config manager. It only takes the value of
     * delayApplying, which returns false in this class.
     */
    private boolean mDelayApplying;
    /**
     * Setting key of the open dialog; openDialog compares against it so that opening the same
     * category again closes the dialog.
     */
    private Object mDialogCategory;
    private String mDialogValue;
    /**
     * Dialog views by DIALOG_TYPE_*, created lazily. One view is shared by every setting that maps
     * to the same type.
     */
    private HashMap<Integer, SettingsDialogInterface> mDialogMap;
    private Animation mFadeoutAnimation;
    private SettingsDragView mDragView;
    /**
     * Raw screen coordinates of the long press, truncated to whole pixels; startDragging uses them
     * to place the drag image and to compute the grab offset.
     */
    private float mLongPressedX;
    private float mLongPressedY;
    private SettingsCategory mQuickCategory;
    private SettingsCategory mAdvancedCategory;
    private SettingsCategory mQuickCategoryText;
    /**
     * Returns false for every touch, so the event goes on to the category's own handling.
     */
    private View.OnTouchListener mCategoryListener = new CategoryListener();
    private DialogListener mDialogListener = new DialogListener();
    private CategoryModificationListener mCategoryModificationListener = new CategoryModificationListener();
    private GestureDetector mGestureDetector;
    /**
     * Button that receives the forwarded drawer touches. Unlike mDownView, a tap or drop does not
     * clear it, so the rest of the gesture still reaches the button.
     */
    private SettingsButton mTargetButton;
    /**
     * Button under the latest ACTION_DOWN, or null when the touch missed every cell;
     * onCategoryTapped and dropButton clear it.
     */
    private SettingsButton mDownView;
    private DisplayedCategory mDisplayedCategory = DisplayedCategory.ADVANCED_FULL;
    private boolean mHasLongPressed = false;
    private LayoutInflater mInflater;
    /**
     * Number of buttons in the quick area, read from resources in onFinishInflate. Being static,
     * it lets getNumberOfQuick answer without an instance; it is 0 before any inflate.
     */
    private static int sNumberofQuick;
    private int mNumberofAdvanced;
    private float mTextSizeDialogTitle;

    /**
     * Pixel boundaries of the grid cells, filled in onFinishInflate; they ascend except
     * sDropPositionPortX, which descends. getPosition finds the cell that lies between two
     * neighbouring values.
     */
    private static int[] sDropPositionLandX;
    private static int[] sDropPositionLandY;
    private static int[] sDropPositionPortX;
    private static int[] sDropPositionPortY;
    private static int[] sDropPositionSensorPortX;
    private static int[] sDropPositionSensorPortY;
    /**
     * Default button order for the main camera in normal mode. The index of each setting here is
     * also its slot in the saved order string that parseOrder reads and getOrderString writes.
     * enablePhotoLightInsteadOfFlash edits this table and the scene and smile tables in place.
     */
    private static final CameraSettings[] sCameraDefaultOrderNormal = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SCENE,
        CameraSettings.FLASH,
        CameraSettings.SELF_TIMER,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.RESET_SETTINGS
    };
    /**
     * Main-camera default for scene recognition; resetOrderArray also uses it as the starting
     * camera order.
     */
    private static final CameraSettings[] sCameraDefaultOrderScene = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SELF_TIMER,
        CameraSettings.FLASH,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.SCENE,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.RESET_SETTINGS
    };
    /**
     * Main-camera default for smile detection, which moves SMILE_LEVEL into the fourth slot.
     */
    private static final CameraSettings[] sCameraDefaultOrderSmile = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.FLASH,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.SCENE,
        CameraSettings.SELF_TIMER,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.RESET_SETTINGS
    };
    /**
     * Default used whenever the front camera is active, whatever the capturing mode.
     */
    private static final CameraSettings[] sCameraDefaultOrderFront = {
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.CAMERA_MODE,

        CameraSettings.SELF_TIMER,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.SCENE,
        CameraSettings.FLASH,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.RESET_SETTINGS
    };

    /**
     * Main-camera defaults that getCameraDefaultOrder chooses when
     * CameraConfigManager.isFrontCameraSupported returns false.
     */
    private static final CameraSettings[] sNoFrontCameraDefaultOrderNormal = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.SCENE,
        CameraSettings.FLASH,
        CameraSettings.SELF_TIMER,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.RESET_SETTINGS
    };
    private static final CameraSettings[] sNoFrontCameraDefaultOrderScene = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.SELF_TIMER,
        CameraSettings.FLASH,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SCENE,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.RESET_SETTINGS
    };
    private static final CameraSettings[] sNoFrontCameraDefaultOrderSmile = {
        CameraSettings.CAPTURING_MODE,
        CameraSettings.RESOLUTION,
        CameraSettings.TOUCH_CAPTURE,
        CameraSettings.SMILE_LEVEL,
        CameraSettings.FLASH,
        CameraSettings.GEO_TAG,
        CameraSettings.SHUTTER_SOUND,
        CameraSettings.CAMERA_MODE,
        CameraSettings.SCENE,
        CameraSettings.SELF_TIMER,
        CameraSettings.FOCUS_MODE,
        CameraSettings.EXPOSURE_SETTING,
        CameraSettings.WHITE_BALANCE,
        CameraSettings.PHOTOMETRY,
        CameraSettings.IMAGE_STABILIZER,
        CameraSettings.RESET_SETTINGS
    };


    /**
     * Video default for the main camera. sNoFrontVideoDefaultOrder replaces it when no front
     * camera is supported, and sVideoDefaultOrderFront is used for the front camera.
     */
    private static final VideoSettings[] sVideoDefaultOrder = {
        VideoSettings.CAPTURING_MODE,
        VideoSettings.SCENE,
        VideoSettings.VIDEO_SIZE,
        VideoSettings.CAMERA_MODE,
        VideoSettings.FOCUS_MODE,
        VideoSettings.PHOTO_LIGHT,
        VideoSettings.EXPOSURE_SETTING,
        VideoSettings.WHITE_BALANCE,
        VideoSettings.PHOTOMETRY,
        VideoSettings.TOUCH_CAPTURE,
        VideoSettings.SELF_TIMER,
        VideoSettings.IMAGE_STABILIZER,
        VideoSettings.MICROPHONE,
        VideoSettings.SHUTTER_SOUND,
        VideoSettings.RESET_SETTINGS
    };
    private static final VideoSettings[] sNoFrontVideoDefaultOrder = {
        VideoSettings.CAPTURING_MODE,
        VideoSettings.SCENE,
        VideoSettings.VIDEO_SIZE,
        VideoSettings.EXPOSURE_SETTING,
        VideoSettings.FOCUS_MODE,
        VideoSettings.PHOTO_LIGHT,
        VideoSettings.WHITE_BALANCE,
        VideoSettings.PHOTOMETRY,
        VideoSettings.TOUCH_CAPTURE,
        VideoSettings.SELF_TIMER,
        VideoSettings.IMAGE_STABILIZER,
        VideoSettings.MICROPHONE,
        VideoSettings.SHUTTER_SOUND,
        VideoSettings.CAMERA_MODE,
        VideoSettings.RESET_SETTINGS
    };
    private static final VideoSettings[] sVideoDefaultOrderFront = {
        VideoSettings.TOUCH_CAPTURE,
        VideoSettings.VIDEO_SIZE,
        VideoSettings.CAMERA_MODE,
        VideoSettings.SELF_TIMER,
        VideoSettings.MICROPHONE,
        VideoSettings.SHUTTER_SOUND,
        VideoSettings.CAPTURING_MODE,
        VideoSettings.SCENE,
        VideoSettings.FOCUS_MODE,
        VideoSettings.PHOTO_LIGHT,
        VideoSettings.EXPOSURE_SETTING,
        VideoSettings.WHITE_BALANCE,
        VideoSettings.PHOTOMETRY,
        VideoSettings.IMAGE_STABILIZER,
        VideoSettings.RESET_SETTINGS
    };



    /**
     * Declared after the tables, so the static initialisers, which run in text order, can already
     * read the lengths: 16 camera entries and 15 video entries, with RESET_SETTINGS last in each
     * table.
     */
    public static final int NUMBER_OF_CAMERA_SETTINGS_ARRAY = sCameraDefaultOrderNormal.length;
    public static final int NUMBER_OF_VIDEO_SETTINGS_ARRAY = sVideoDefaultOrder.length;
    /**
     * Index of the reset entry: 15 for camera and 14 for video. The landscape and sensor-portrait
     * lookups reject positions at or beyond it.
     */
    private static final int INDEX_OF_RESET_SETTINGS_CAMERA = NUMBER_OF_CAMERA_SETTINGS_ARRAY - 1;
    private static final int INDEX_OF_RESET_SETTINGS_VIDEO = NUMBER_OF_VIDEO_SETTINGS_ARRAY - 1;



    /**
     * Replaces the first FLASH entry with PHOTO_LIGHT in the three main-camera tables used when a
     * front camera is supported; the front table and the no-front tables keep FLASH. Because saved
     * order strings are read against these tables, the slot FLASH had now yields PHOTO_LIGHT.
     */
    public static void enablePhotoLightInsteadOfFlash() {
        replaceFlashToPhotoLightInCameraSettingsArray(sCameraDefaultOrderNormal);
        replaceFlashToPhotoLightInCameraSettingsArray(sCameraDefaultOrderScene);
        replaceFlashToPhotoLightInCameraSettingsArray(sCameraDefaultOrderSmile);
    }

    /**
     * Stops at the first match, so at most one entry changes per table.
     */
    private static void replaceFlashToPhotoLightInCameraSettingsArray(CameraSettings[] settings) {
        for (int i = 0; i < settings.length; i++) {
            if (settings[i] == CameraSettings.FLASH) {
                settings[i] = CameraSettings.PHOTO_LIGHT;
                break;
            }
        }
    }

    public SettingsController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setup that needs resources and the activity. The config manager is fetched first because
     * updateOrderMap reads saved orders from it, and the listener is registered only after the
     * order arrays are filled, so a settings callback finds them ready.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextSizeDialogTitle = getResources().getDimension(R.dimen.settings_dialog_title_size);
        sNumberofQuick = getResources().getInteger(R.integer.settings_number_quick);
        mNumberofAdvanced = getResources().getInteger(R.integer.settings_number_advanced);
        mConfigManager = ((CameraActivity)getContext()).getCameraConfigManager();

        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

        updateOrderMap();

        createDialog();
        createFadeoutAnimation();

        // Fills the committed and dragging arrays of both modes from defaults, with the camera
        // taking the scene-recognition table, until onSettingsChanged switches to a saved table.
        resetOrderArray(1);
        resetOrderArray(2);

        mConfigManager.setListener(this);

        synchronized (this) {
            // Boundaries of the button grid cells used to find the drop position.
            sDropPositionLandX = new int[4];
            sDropPositionLandY = new int[6];
            sDropPositionPortX = new int[6];
            sDropPositionPortY = new int[4];
            sDropPositionSensorPortX = new int[4];
            sDropPositionSensorPortY = new int[6];

            int i = 0;
            // Three landscape columns. With a display width of 1280 the step is 1280 / 3 = 426,
            // giving the boundaries 0, 426, 852 and 1278.
            for (i = 0; i <= sDropPositionLandX.length - 1; i++) {
                sDropPositionLandX[i] = i * (CameraConfig.getDisplayWidth() / 3);
            }

            // Five landscape rows of height / 5. With a height of 720 the boundaries are 0, 144,
            // 288, 432, 576 and 720.
            for (i = 0; i <= sDropPositionLandY.length - 1; i++) {
                sDropPositionLandY[i] = i * (CameraConfig.getDisplayHeight() / 5);
            }

            // Five portrait columns counted down from the display height: 720, 576, 432, 288, 144
            // and 0 for a height of 720. This is why getOrderPortrait searches it with isDecline
            // true.
            for (i = 0; i <= sDropPositionPortX.length - 1; i++) {
                sDropPositionPortX[i] = CameraConfig.getDisplayHeight()
                        - i * (CameraConfig.getDisplayHeight() / 5);
            }

            // Three portrait rows using the same height step; with 720 the boundaries are 0, 144,
            // 288 and 432.
            for (i = 0; i <= sDropPositionPortY.length - 1; i++) {
                sDropPositionPortY[i] = i * (CameraConfig.getDisplayHeight() / 5);
            }

            // Sensor-portrait grid of three columns and five rows, both spaced by height / 5.
            for (i = 0; i <= sDropPositionSensorPortX.length - 1; i++) {
                sDropPositionSensorPortX[i] = i * (CameraConfig.getDisplayHeight() / 5);
            }

            for (i = 0; i <= sDropPositionSensorPortY.length - 1; i++) {
                sDropPositionSensorPortY[i] = i * (CameraConfig.getDisplayHeight() / 5);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        release();
    }

    /**
     * Empty override, so focus changes, including the requestFocus from openDialogImpl, never
     * reach RelativeLayout's handling.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    }

    /**
     * Handles touches routed from the settings drawer, ignoring them while a dialog is open but
     * not visible. The DOWN picks the button and later events are forwarded to it: a tap opens the
     * button's dialog, and a drag is ended through a dummy event. The method always returns true,
     * so every event is consumed.
     */
    public boolean onTouchEventFromSettingsDrawer(MotionEvent event) {
        if (!mIsDialogOpen || isDialogDisplaying()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHasLongPressed = false;
                    mDownMotion = null;
                    // Example with sNumberofQuick 5: displayed order 3 is quick button 3, and
                    // displayed order 7 is advanced button 2.
                    int order_new = convertPositionToDisplayedOrder(event);

                    if (order_new < 0) {
                        mDownView = null;
                    } else {
                        if (order_new < sNumberofQuick) {
                            mDownView = mQuickCategory.getButton(order_new);
                        } else {
                            order_new = order_new - sNumberofQuick;
                            mDownView = mAdvancedCategory.getButton(order_new);
                        }
                    }

                    mTargetButton = mDownView;
                    if (mDownView != null) {
                        // The DOWN is kept only when a button was hit, so createDummyEvent returns
                        // null for touches that started off the grid.
                        mDownMotion = MotionEvent.obtain(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (!mHasLongPressed) {
                        // Simply open the settings dialog windows.
                        if ((mDownView != null) && (mDownView.getTag() != null)) {
                            onCategoryTapped(mDownView);
                            if (!mIsDialogOpen) {
                                // Dialog is not open as onCategoryTapped
                                // function has return immediately.
                                // So don't let the button handle the event.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                    } else {
                        // After a long press, dropButton has already cleared mDownView. The button
                        // then gets the stored DOWN turned into UP or CANCEL instead of the live
                        // event; with no stored DOWN, the event is simply consumed.
                        if (mDownView == null) {
                            event = createDummyEvent();
                            if (event == null) {
                                return true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (mHasLongPressed) {
                        if (mDownView == null) {
                            event = createDummyEvent();
                            if (event == null) {
                                return true;
                            }
                        }
                    }
                    break;
                default:
            }
            // Runs for every action, including the CANCEL rewritten above, which changes the
            // caller's event object itself.
            if (mTargetButton != null) {
                mTargetButton.onTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys only close a dialog while one is open; closeDialog forwards the key code to the
        // listener's onKeyEvent.
        if (mIsDialogOpen) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CAMERA:
                    closeDialog(false, keyCode);
                    return true;
                case KeyEvent.KEYCODE_FOCUS:
                    // Only the first focus-key press closes the dialog; auto-repeats are still
                    // swallowed by returning true.
                    if (event.getRepeatCount() == 0) {
                        closeDialog(false, keyCode);
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads saved orders into the maps. The committed arrays keep pointing at the earlier tables
     * until switchOrderTable runs again.
     */
    public void onResume() {
        updateOrderMap();
    }

    /**
     * Closes any dialog without reporting a key, ends a drag in progress, then saves all orders to
     * the config manager.
     */
    public void onPause() {
        closeDialog(false, 0);
        // Because closeDialog has just cleared mIsDialogOpen, the dummy event is a CANCEL at the
        // stored DOWN position, which finish uses as the drop point. finish acts only when a drag
        // view exists.
        MotionEvent motion = createDummyEvent();
        if (motion != null) {
            mCategoryModificationListener.finish(motion);
        }
        mHasLongPressed = false;
        mDownView = null;
        mTargetButton = null;

        setOrder();
    }

    /**
     * Nulls the config manager first, so this must come after the last call that reads settings.
     * Both maps are emptied as well.
     */
    public void release() {
        mConfigManager = null;
        removeCategory();
        removeDialog();
        removeFadeoutAnimation();
        setEventListener(null);
        mCameraOrderMap.clear();
        mVideoOrderMap.clear();
    }

    public void setEventListener(SlidingDrawerController.EventListener listener) {
        mListener = listener;
    }

    @Override
    public void onStateChanged(int leftDrawer, boolean isLeftDrawerTracking, int rightDrawer,
            boolean isRightDrawerTracking) {
        // Left drawer states STATE_HANDLE and STATE_FULL close any dialog and disable the quick
        // category. Every other state enables it.
        switch (leftDrawer) {
            case SlidingDrawerController.STATE_HANDLE:
                // Key code 0 with inTouch false makes closeDialog skip the listener callback.
                closeDialog(false, 0);
                mQuickCategory.setState(false);
                mQuickCategoryText.setState(false);
                break;
            case SlidingDrawerController.STATE_FULL:
                closeDialog(false, 0);
                mQuickCategory.setState(false);
                mQuickCategoryText.setState(false);
                break;
            default:
                mQuickCategory.setState(true);
                mQuickCategoryText.setState(true);
                break;
        }
    }

    @Override
    public void onSettingsChanged(Object key, String value, final boolean finish) {
        // Switching to the front camera points the committed array at the front table; applyOrder
        // then copies it into the dragging array and redraws.
        if (key == CameraSettings.CAMERA_MODE && value.equals("FRONT")) {
            // Front.
            switchOrderTable(1, value, null);
            applyOrder(1, mCameraOrderInDragging, mCameraOrder);
        }

        if (key == VideoSettings.CAMERA_MODE && value.equals("FRONT")) {
            switchOrderTable(2, value, null);
            applyOrder(2, mVideoOrderInDragging, mVideoOrder);
        }

        // A capturing-mode change on the main camera picks the saved table keyed by the new mode's
        // value, for example "SMILE_DETECTION".
        if (key == CameraSettings.CAPTURING_MODE && mConfigManager.get(CameraSettings.CAMERA_MODE).equals("MAIN")) {
            switchOrderTable(1, "MAIN", value);
            applyOrder(1, mCameraOrderInDragging, mCameraOrder);
        }

        if (key == VideoSettings.CAPTURING_MODE && mConfigManager.get(VideoSettings.CAMERA_MODE).equals("MAIN")) {
            switchOrderTable(2, "MAIN", value);
            applyOrder(2, mVideoOrderInDragging, mVideoOrder);
        }

        // A scene change keeps the table but redraws, since button icons come from the current
        // values.
        if (key == CameraSettings.SCENE) {
            applyOrder(1, mCameraOrderInDragging, mCameraOrder);
        }
        if (key == VideoSettings.SCENE) {
            applyOrder(2, mVideoOrderInDragging, mVideoOrder);
        }

        // Self-timer and geotag changes only redraw the icons of the current order.
        if (key == CameraSettings.SELF_TIMER || key == VideoSettings.SELF_TIMER) {
            updateCategory(getOrderArray(mMode, false));
        }

        if (key == CameraSettings.GEO_TAG) {
            updateCategory(getOrderArray(mMode, false));
        }
    }

    /**
     * Only the map and the inflater from the activity are prepared here; addDialog builds each
     * dialog later, when it is first needed.
     */
    private void createDialog() {
        mDialogMap = new HashMap<Integer, SettingsDialogInterface>();
        mInflater = ((CameraActivity)getContext()).getLayoutInflater();
    }

    /**
     * Inflates the layout for a type without a parent and stores the result even when it is null.
     * The view is then attached as a hidden child of this layout, with the shared dialog listener
     * and the current orientation.
     */
    private void addDialog(int type) {
        SettingsDialogInterface dialog = null;
        View view = null;

        switch (type) {
            case DIALOG_TYPE_NORMAL:
                view = mInflater.inflate(R.layout.settings_dialog, null);
                break;
            case DIALOG_TYPE_CAPTURING_MODE:
                view = mInflater.inflate(R.layout.settings_dialog_capturing_mode, null);
                break;
            case DIALOG_TYPE_EV:
                view = mInflater.inflate(R.layout.settings_dialog_ev, null);
                break;
            case DIALOG_TYPE_GEOTAG:
                view = mInflater.inflate(R.layout.settings_dialog_geotag, null);
                break;
            case DIALOG_TYPE_WHITE_BALANCE:
                view = mInflater.inflate(R.layout.settings_dialog_wb, null);
                break;
            case DIALOG_TYPE_RESET:
                view = mInflater.inflate(R.layout.settings_dialog_reset, null);
                break;
            case DIALOG_TYPE_CAMERA_MODE:
                view = mInflater.inflate(R.layout.settings_dialog_camera_mode, null);
                break;
            default:
                break;
        }

        // The cast requires each layout's root view to implement SettingsDialogInterface;
        // otherwise it throws ClassCastException.
        dialog = (SettingsDialogInterface)(view);
        mDialogMap.put(type, dialog);
        if (dialog != null) {
            dialog.setDialogListener(mDialogListener);
            dialog.setOrientation(mOrientation);
            view.setVisibility(View.INVISIBLE);
        }
        addView(view);
    }

    /**
     * Maps both camera and video keys to a type using equals, so a key not listed here, such as
     * SCENE, shares the normal dialog. CameraSettings.GEO_TAG gets DIALOG_TYPE_GEOTAG, while no
     * video key maps to that type.
     */
    private SettingsDialogInterface getDialog(Object key) {
        int dialogIndex = DIALOG_TYPE_NORMAL;

        if (key.equals(CameraSettings.CAPTURING_MODE) || key.equals(VideoSettings.CAPTURING_MODE)) {
            dialogIndex = DIALOG_TYPE_CAPTURING_MODE;
        } else if (key.equals(CameraSettings.EXPOSURE_SETTING) || key.equals(VideoSettings.EXPOSURE_SETTING)) {
            dialogIndex = DIALOG_TYPE_EV;
        } else if (key.equals(CameraSettings.GEO_TAG)) {
            dialogIndex = DIALOG_TYPE_GEOTAG;
        } else if (key.equals(CameraSettings.WHITE_BALANCE) || key.equals(VideoSettings.WHITE_BALANCE)) {
            dialogIndex = DIALOG_TYPE_WHITE_BALANCE;
        } else if (key.equals(CameraSettings.RESET_SETTINGS) || key.equals(VideoSettings.RESET_SETTINGS)) {
            dialogIndex = DIALOG_TYPE_RESET;
        } else if (key.equals(CameraSettings.CAMERA_MODE) || key.equals(VideoSettings.CAMERA_MODE)) {
            dialogIndex = DIALOG_TYPE_CAMERA_MODE;
        }
        if (!mDialogMap.containsKey(dialogIndex)) {
            addDialog(dialogIndex);
        }
        return mDialogMap.get(dialogIndex);
    }

    /**
     * Releases each dialog and empties the map; the views stay children of this layout.
     */
    public void removeDialog() {
        for (SettingsDialogInterface dialog : mDialogMap.values()) {
            if (dialog != null) {
                dialog.release();
            }
        }
        mDialogMap.clear();
    }

    /**
     * Fades alpha from 1 to 0, starting after a delay and lasting a duration that are both read
     * from resources. Its listener marks the animation as running and closes the dialog when it
     * ends.
     */
    private void createFadeoutAnimation() {
        mFadeoutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeoutAnimation.setStartOffset(getResources().getInteger(
                R.attr.settings_fade_out_delay));
        mFadeoutAnimation.setDuration(getResources().getInteger(
                R.attr.settings_fade_out_duration));
        mFadeoutAnimation.setAnimationListener(new AnimationListenerImpl());
    }

    /**
     * With the listener removed, an animation that ends later no longer calls closeDialog.
     */
    private void removeFadeoutAnimation() {
        if (mFadeoutAnimation != null) {
            mFadeoutAnimation.setAnimationListener(null);
        }
        mFadeoutAnimation = null;
    }

    /**
     * Loads each saved order through readCameraOrder or readVideoOrder, each falling back to a
     * copy of its default table. The results are stored under the keys that getCameraOrder and
     * getVideoOrder look up; the front camera is read with capturing mode "NORMAL".
     */
    private void updateOrderMap() {
        CameraSettings[] normalCameraOrder = readCameraOrder("MAIN", "NORMAL");
        CameraSettings[] sceneCameraOrder = readCameraOrder("MAIN", "SCENE_RECOGNITION");
        CameraSettings[] smileCameraOrder = readCameraOrder("MAIN", "SMILE_DETECTION");
        CameraSettings[] frontCameraOrder = readCameraOrder("FRONT", "NORMAL");
        mCameraOrderMap.put("NORMAL", normalCameraOrder);
        mCameraOrderMap.put("SCENE_RECOGNITION", sceneCameraOrder);
        mCameraOrderMap.put("SMILE_DETECTION", smileCameraOrder);
        mCameraOrderMap.put("FRONT", frontCameraOrder);

        VideoSettings[] videoOrder = readVideoOrder("MAIN");
        VideoSettings[] videoOrderFront = readVideoOrder("FRONT");
        mVideoOrderMap.put("CHANGE_MODE_IN_VIDEO", videoOrder);
        mVideoOrderMap.put("FRONT", videoOrderFront);
    }

    /**
     * Replaces every camera table in the map with a fresh clone of its defaults, so later drags
     * edit the clones and not the static tables. FRONT is looked up with a null capturing mode,
     * which getCameraDefaultOrder ignores for the front camera.
     */
    private void resetCameraOrder() {
        String cameraMode = "MAIN";
        String capMode = "NORMAL";

        mCameraOrderMap.put(capMode, getCameraDefaultOrder(cameraMode, capMode).clone());
        capMode = "SCENE_RECOGNITION";
        mCameraOrderMap.put(capMode, getCameraDefaultOrder(cameraMode, capMode).clone());
        capMode = "SMILE_DETECTION";
        mCameraOrderMap.put(capMode, getCameraDefaultOrder(cameraMode, capMode).clone());
        cameraMode = "FRONT";
        capMode = null;
        mCameraOrderMap.put(cameraMode, getCameraDefaultOrder(cameraMode, capMode).clone());
        resetOrderArray(1);
    }

    /**
     * Video counterpart of resetCameraOrder: the main and front tables become clones of their
     * defaults, then the video order arrays are refilled.
     */
    private void resetVideoOrder() {
        String cameraMode = "MAIN";
        String capMode = "CHANGE_MODE_IN_VIDEO";

        mVideoOrderMap.put(capMode, getVideoDefaultOrder(cameraMode).clone());
        cameraMode = "FRONT";
        mVideoOrderMap.put(cameraMode, getVideoDefaultOrder(cameraMode).clone());
        resetOrderArray(2);
    }

    /**
     * A null argument clears that category, while a non-null view that is not a SettingsCategory
     * leaves the old one in place. The quick and advanced categories get mCategoryListener; the
     * text row gets no listener.
     */
    public void setCategory(View quickCategory, View advancedCategory, View quickText) {
        if (quickCategory == null) {
            mQuickCategory = null;
        } else if (quickCategory instanceof SettingsCategory) {
            mQuickCategory = (SettingsCategory)quickCategory;
        }
        if (advancedCategory == null) {
            mAdvancedCategory = null;
        } else if (advancedCategory instanceof SettingsCategory) {
            mAdvancedCategory = (SettingsCategory)advancedCategory;
        }
        if (quickText == null) {
            mQuickCategoryText = null;
        } else if (quickText instanceof SettingsCategory) {
            mQuickCategoryText = (SettingsCategory)quickText;
        }

        if (mQuickCategory != null) {
            mQuickCategory.setup();
            mQuickCategory.setListener(mCategoryListener);
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.setup();
            mAdvancedCategory.setListener(mCategoryListener);
        }
        if (mQuickCategoryText != null) {
            mQuickCategoryText.setup();
        }
    }

    /**
     * Releases the three categories and then clears them through setCategory with nulls.
     */
    public void removeCategory() {
        if (mQuickCategory != null) {
            mQuickCategory.release();
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.release();
        }
        if (mQuickCategoryText != null) {
            mQuickCategoryText.release();
        }
        setCategory(null, null, null);
    }

    public SettingsCategory getQuickCategory() {
        return mQuickCategory;
    }

    public SettingsCategory getAdvancedCategory() {
        return mAdvancedCategory;
    }

    public SettingsCategory getTextView() {
        return mQuickCategoryText;
    }

    public DisplayedCategory getDisplayedCategory() {
        return mDisplayedCategory;
    }

    public synchronized void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Uses all three categories directly, so setCategory must already have set them. Dialogs that
     * already exist get the new orientation here, and addDialog applies it to later ones.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        mQuickCategory.updateOrientation(orientation);
        mAdvancedCategory.updateOrientation(orientation);
        mQuickCategoryText.updateOrientation(orientation);
        if (mDialogMap != null) {
            for (SettingsDialogInterface dialog : mDialogMap.values()) {
                if (dialog != null) {
                    dialog.setOrientation(orientation);
                }
            }
        }
    }

    /**
     * Unlike setOrientation, each target here is checked for null. The current dialog also gets
     * the value, and openDialogImpl reapplies it on every open.
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        if (mQuickCategory != null) {
            mQuickCategory.updateSensorOrientation(orientation);
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.updateSensorOrientation(orientation);
        }
        if (mQuickCategoryText != null) {
            mQuickCategoryText.updateSensorOrientation(orientation);
        }
        if (mDialog != null) {
            CameraLogger.e(TAG, "setSensorOrientation: mDialog is not null");
            mDialog.setSensorOrientation(orientation);
        }
    }

    /**
     * Builds the buttons for an order array. Settings are walked until the first RESET_SETTINGS,
     * which never gets a button, and those the config manager marks unselectable are skipped.
     * Buttons are therefore packed by selectable count, while each keeps its index in the array as
     * its identifier. The first sNumberofQuick selectable settings go to the quick area and its
     * text row, the rest to the advanced area, and blanks fill the remaining cells.
     */
    public synchronized void updateCategory(Object[] order) {
        Resources res = getResources();
        int tag_int = 0;
        boolean state = false;
        int counterOfSelectables = 0;
        int textColor = res.getColor(R.color.cam_quick_menu_text_col);

        int tempCounter = 0;
        for (tempCounter = 0; tempCounter < order.length; tempCounter++) {
            if (order[tempCounter] == CameraSettings.RESET_SETTINGS
                    || order[tempCounter] == VideoSettings.RESET_SETTINGS) {
                break;
            }

            // The current value picks the icon, so each button shows the active choice.
            String value = mConfigManager.get(order[tempCounter]);
            int drawableResourceId = SettingsResources.getDrawableResourceId(
                    order[tempCounter], value);
            int textResourceId = SettingsResources.getCategoryResourceId(
                    order[tempCounter], 0);

            // tag_int is the index in the order array, not the button position; tap and drag code
            // read the button tag back as this index.
            if (mConfigManager.isSelectable(order[tempCounter])) {
                state = true;
                tag_int = tempCounter;
                counterOfSelectables++;
            } else {
                state = false;
            }

            // Example with sNumberofQuick 5: the fifth selectable setting makes the count 5 and
            // still goes to the quick area, while the sixth goes to the advanced area.
            if (counterOfSelectables <= sNumberofQuick) {
                if (state) {
                    mQuickCategory.setButton(tag_int, drawableResourceId,
                            textResourceId,
                            mCategoryModificationListener, textColor);

                    mQuickCategoryText.setButton(tag_int, drawableResourceId,
                            textResourceId, null, textColor);
                }
            } else {
                if (state) {
                    mAdvancedCategory.setButton(tag_int, drawableResourceId,
                            textResourceId,
                            mCategoryModificationListener, textColor);
                }
            }
        }

        // Example with sNumberofQuick 5 and mNumberofAdvanced 10: with 12 selectable settings,
        // counts 12 to 14 add three advanced blanks. With 3 selectable settings, two quick blanks
        // come first, then ten advanced ones.
        if (counterOfSelectables < (sNumberofQuick + mNumberofAdvanced)) {
            for (tempCounter = counterOfSelectables; tempCounter < sNumberofQuick
                    + mNumberofAdvanced; tempCounter++) {
                if (tempCounter < sNumberofQuick) {
                    mQuickCategory.setBlankButton(null, mCategoryModificationListener);
                    mQuickCategoryText.setBlankButton(null, null);
                } else {
                    mAdvancedCategory.setBlankButton(null, mCategoryModificationListener);
                }
            }
        }

        // With sNumberofQuick 5, up to 5 selectable settings give QUICK_ONLY, 6 to 10 give
        // ADVANCED_HALF, and more give ADVANCED_FULL. The half threshold uses twice the quick
        // count, not mNumberofAdvanced.
        if (counterOfSelectables <= sNumberofQuick) {
            mDisplayedCategory = DisplayedCategory.QUICK_ONLY;
        } else if (counterOfSelectables <= sNumberofQuick * 2) {
            mDisplayedCategory = DisplayedCategory.ADVANCED_HALF;
        } else {
            mDisplayedCategory = DisplayedCategory.ADVANCED_FULL;
        }

        mQuickCategory.commit(mDisplayedCategory);
        mAdvancedCategory.commit(mDisplayedCategory);
        mQuickCategoryText.commit(mDisplayedCategory);

        mQuickCategory.setVisibility(View.VISIBLE);
        mAdvancedCategory.setVisibility(View.VISIBLE);
        mQuickCategoryText.setVisibility(View.VISIBLE);
    }

    /**
     * A touch on a category container itself, rather than on a button, closes the drawer through
     * onTap(0). A button's integer tag is an order-array index that opens its dialog, but a tag
     * larger than both order lengths is shown as a message by the activity's popup instead. A
     * button without an integer tag does nothing.
     */
    protected void onCategoryTapped(View view) {
        if (view != null) {
            if (view.getId() == R.id.quick_category
                    || view.getId() == R.id.advanced_category) {
                // The view click is not on the button.
                // Close settings drawer window.
                if (mListener != null) {
                    mListener.onTap(0);
                }
            } else {
                Object order = view.getTag();
                if (order instanceof Integer) {
                    int order_int = (Integer)order;
                    if (order_int > mCameraOrder.length && order_int > mVideoOrder.length) {
                        ((CameraActivity)getContext()).getMessagePopup()
                                .showMessage(order_int, 0);
                    } else {
                        openDialog(order_int);
                    }
                }
            }
            mDownView = null;
        }
    }

    /**
     * Sets the reset key on the reset dialog before opening it. getDialog creates the dialog if
     * needed, and the cast requires the reset layout's root to be a SettingsDialogReset;
     * openDialog later fetches the same instance from mDialogMap.
     */
    public void openResetSettingsDialog() {
        Enum key;

        if (mMode == 1) {
            key = CameraSettings.RESET_SETTINGS;
        } else {
            key = VideoSettings.RESET_SETTINGS;
        }

        SettingsDialogInterface dialog = getDialog(key);
        SettingsDialogReset dialogReset = (SettingsDialogReset)dialog;
        dialogReset.setKey(key);

        // The reset entry is found in the committed order; with the default tables it sits at the
        // last index, 15 for camera or 14 for video.
        int order = getIndex(key);

        openDialog(order);
    }

    /**
     * Opens the geotag dialog at GEO_TAG's index in the committed array of the current mode.
     */
    public void openGeotagSettingsDialog() {
        openDialog(getIndex(CameraSettings.GEO_TAG));
    }

    /**
     * Opens a dialog by order-array index. If the activity refuses a window, the buttons are
     * redrawn and the drawer is told onTap(0). Opening the category whose dialog is already open
     * closes it as a touch close. Otherwise the listener hears onTap(2) for a quick setting or
     * onTap(3) for an advanced one before the dialog opens.
     */
    public void openDialog(final int order) {
        if (!((CameraActivity)mContext).canOpenWindow()) {
            cancelOpenDialog();
        } else {
            Object[] array = getOrderArray(mMode, false);

            if (mIsDialogOpen && array[order].equals(mDialogCategory)) {
                closeDialog(true, 0);
            } else {
                mDialogCategory = array[order];
                mIsQuickDialog = isQuickSettings(mDialogCategory);

                if (mListener != null) {
                    if (mIsQuickDialog) {
                        mListener.onTap(2);
                    } else {
                        mListener.onTap(3);
                    }
                }
                openDialogImpl();
            }
        }
    }

    /**
     * Reuses or swaps the dialog. A running animation is cancelled, and the old dialog closes only
     * when the new category maps to a different dialog view, so two categories of the same type
     * refill one view in place. The dialog is filled from current values and stays closed when it
     * offers just one choice.
     */
    private void openDialogImpl() {
        if (mIsDialogOpen) {
            if (mAnimating) {
                mDialog.cancelAnimation();
            }
            if (!mDialog.equals(getDialog(mDialogCategory))) {
                // Category changed, just close.
                mDialog.close();
            }
        }

        mDialog = getDialog(mDialogCategory);
        mDialog.setSensorOrientation(mSensorOrientation);
        mDialogValue = mConfigManager.get(mDialogCategory);
        int itemNumber = updateDialog(mDialogCategory, mDialogValue);
        if (itemNumber == 1) {
            mIsDialogOpen = false;
        } else {
            mIsDialogOpen = mDialog.open(mIsQuickDialog);
        }
        if (mIsDialogOpen) {
            mValueChanged = false;
            if (mIsQuickDialog) {
                // A tap supplies the exact button through mDownView; an open from code, such as
                // openResetSettingsDialog, finds the button from the displayed order instead.
                if (mDownView == null) {
                    mQuickCategory.setSelected(getDisplayedOrder(mDialogCategory));
                } else {
                    mQuickCategory.setSelected(mDownView);
                }
            }
            // Focus lets onKeyDown receive the back, camera and focus keys while the dialog is
            // open.
            requestFocus();
        } else {
            cancelOpenDialog();
        }
    }

    /**
     * Used when no dialog can be shown: redraws from the committed order and sends onTap(0).
     */
    private void cancelOpenDialog() {
        synchronized (this) {
            Object[] keys = getOrderArray(mMode, false);
            updateCategory(keys);
        }

        if (mListener != null) {
            mListener.onTap(0);
        }
    }

    /**
     * Closes the open dialog and does nothing when none is open. inTouch chooses the callback: a
     * touch close reports onTap(1) if setValue changed a value and onTap(0) otherwise. Any other
     * close forwards inKeyCode to onKeyEvent unless it is 0.
     */
    public void closeDialog(boolean inTouch, int inKeyCode) {
        if (mIsDialogOpen) {
            if (mAnimating) {
                mDialog.cancelAnimation();
            }
            // Writes the stored value only now, for categories that delayApplying marks; clearing
            // the flag stops it being applied twice.
            if (mDelayApplying) {
                mConfigManager.set(mDialogCategory, mDialogValue);
                mDelayApplying = false;
            }
            synchronized (this) {
                Object[] keys = getOrderArray(mMode, false);
                updateCategory(keys);
            }

            mIsDialogOpen = false;
            mDialog.close();

            if (mListener != null) {
                if (inTouch) {
                    if (mValueChanged) {
                        mListener.onTap(1);
                    } else {
                        mListener.onTap(0);
                    }
                } else {
                    if (inKeyCode != 0) {
                        mListener.onKeyEvent(inKeyCode);
                    }
                }
            }
            clearFocus();
        }
    }

    /**
     * Fills mDialog, which must already be set, with one button per value from the config
     * manager's value list, marking the button equal to value as selected. It also records whether
     * this category closes through the fade-out. Returns the count from commit, which
     * openDialogImpl uses to skip a dialog with only one choice.
     */
    public int updateDialog(Object category, String value) {
        mOpenOnSelected = isOpenOnSelected(category);

        int titleResourceId = SettingsResources.getCategoryResourceId(category, 0);

        mDialog.setTitle(titleResourceId, mTextSizeDialogTitle);

        String[] keys = getValues(category);
        for (int i = 0; i < keys.length; i++) {
            boolean selected = false;
            String key = keys[i];
            int backgroundResourceId = SettingsResources.getDrawableResourceId(
                    category, key);
            int textResourceId = SettingsResources.getValueTextResourceId(
                    category, key);
            if (key.equals(value)) {
                selected = true;
            }
            mDialog.setButton(key, backgroundResourceId, textResourceId, selected);
        }

        int itemNumber = mDialog.commit();
        return itemNumber;
    }

    /**
     * Applies a choice from the open dialog. A shutter-sound choice is always played as a test,
     * even when it is already the current value. A new value is stored in the config manager and
     * remembered for closeDialog, and a resolution or video size change also restarts the preview.
     */
    public void setValue(String value) {
        if (mDialogCategory == CameraSettings.SHUTTER_SOUND) {
            testSound(value, 1);
        } else if (mDialogCategory == VideoSettings.SHUTTER_SOUND) {
            testSound(value, 2);
        }
        if (!alreadySet(mConfigManager, mDialogCategory, value)) {
            mDialogValue = value;

            mConfigManager.set(mDialogCategory, mDialogValue);

            mValueChanged = true;

            mDelayApplying = delayApplying(mDialogCategory);
            if (restartPreview(mDialogCategory)) {
                mConfigManager.restartPreview(mDialogCategory);
            }
        }
    }

    /**
     * Maps the shutter-sound values to tone numbers 0 to 3 for ShutterToneGenerator.test in mode 1
     * or 2; any other value plays nothing.
     */
    public void testSound(String value, int mode) {
        int soundNumber;
        if (value.equals("SOUND1")) {
            soundNumber = 0;
        } else if (value.equals("SOUND2")) {
            soundNumber = 1;
        } else if (value.equals("SOUND3")) {
            soundNumber = 2;
        } else if (value.equals("SOUNDNON")) {
            soundNumber = 3;
        } else {
            return;
        }
        ShutterToneGenerator.test(mode, soundNumber);
    }

    /**
     * Any running fade is cancelled before the new one starts; the dialog itself closes from
     * AnimationListenerImpl.onAnimationEnd.
     */
    private void startCloseAnimation() {
        if (mAnimating) {
            mDialog.cancelAnimation();
        }
        mDialog.startCloseAnimation(mFadeoutAnimation);
    }

    /**
     * Ties mAnimating to the fade-out and closes the dialog as a touch close when it ends, so a
     * changed value reports onTap(1).
     */
    private class AnimationListenerImpl implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationStatus(false);
            closeDialog(true, 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Empty
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setAnimationStatus(true);
        }

    }

    private void setAnimationStatus(boolean animate) {
        if (mAnimating != animate) {
            mAnimating = animate;
        }
    }

    /**
     * Compares value with the stored value; with a null manager it returns false, so the value
     * counts as new. value must be non-null.
     */
    public static boolean alreadySet(CameraConfigManager manager, Object category,
            String value) {

        boolean alreadySet = false;
        if (manager != null) {
            String old = manager.get(category);
            alreadySet = value.equals(old);
        }

        return alreadySet;
    }

    /**
     * A new resolution or video size needs a preview restart, which setValue then asks the config
     * manager for.
     */
    public boolean restartPreview(Object category) {
        return category == CameraSettings.RESOLUTION
                || category == VideoSettings.VIDEO_SIZE;
    }

    /**
     * Returns false for every category in this class, so mDelayApplying stays false and each value
     * is written as soon as it is chosen.
     */
    public boolean delayApplying(Object category) {
        return false;
    }

    /**
     * Returns true for camera and video exposure and white balance; updateDialog stores the result
     * in mOpenOnSelected.
     */
    public static boolean isOpenOnSelected(Object category) {
        boolean openOnSelected = false;

        if (category.equals(CameraSettings.EXPOSURE_SETTING)
                || category.equals(VideoSettings.EXPOSURE_SETTING)) {
            openOnSelected = true;
        } else if (category.equals(CameraSettings.WHITE_BALANCE)
                || category.equals(VideoSettings.WHITE_BALANCE)) {
            openOnSelected = true;
        }
        return openOnSelected;
    }

    /**
     * A setting is quick when its button position, counted over selectable settings, is below
     * sNumberofQuick. With 5 quick buttons, position 4 is quick and 5 is not, and the -1 returned
     * for an absent or unselectable setting is not quick.
     */
    public boolean isQuickSettings(Object category) {
        int index = getDisplayedOrder(category);
        boolean quick = false;
        if (index >= 0) {
            if (index < sNumberofQuick) {
                quick = true;
            }
        }
        return quick;
    }

    /**
     * Decides whether a button can start a drag. Null views and views without an integer tag are
     * not selectable, and neither is a tag larger than both order lengths, the same test
     * onCategoryTapped uses to show a message instead.
     */
    public boolean isSelectable(View view) {
        boolean isSelectable = false;
        if (view == null) {
            isSelectable = false;
        } else {
            Object order = view.getTag();
            if (order instanceof Integer) {
                int order_int = (Integer)order;
                if (order_int > mCameraOrder.length && order_int > mVideoOrder.length) {
                    isSelectable = false;
                } else {
                    isSelectable = true;
                }
            }
        }

        return isSelectable;
    }

    public boolean hasLongPressed() {
        return mHasLongPressed;
    }

    public boolean isDialogOpen() {
        return mIsDialogOpen;
    }

    /**
     * True when the last dialog is visible; onTouchEventFromSettingsDrawer then accepts touches
     * even though a dialog is open.
     */
    public boolean isDialogDisplaying() {
        return (mDialog == null) ? false : mDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the selected state and then draws from it: a highlighted background, square or not,
     * when selected, and no background otherwise.
     */
    public static void setButtonSelected(View view, boolean selected, boolean isSquare) {
        if (selected) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        if (view.isSelected()) {
            if (isSquare) {
                setButtonBackground(view, RESOURCE_HIGHLIGHTED_SQUARE);
            } else {
                setButtonBackground(view, RESOURCE_HIGHLIGHTED);
            }
        } else {
            setButtonBackground(view, -1);
        }
    }

    public static void setButtonPressed(View view, boolean isSquare) {
        if (isSquare) {
            setButtonBackground(view, RESOURCE_PRESSED_SQUARE);
        } else {
            setButtonBackground(view, RESOURCE_PRESSED);
        }
    }

    public static void clearButtonPressed(View view) {
        setButtonBackground(view, -1);
    }

    /**
     * Resource ids are positive, so -1 serves as the request to remove the background.
     */
    private static void setButtonBackground(View view, int resId) {
        if (resId > 0) {
            view.setBackgroundResource(resId);
        } else {
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * Copies the config manager's value list for the category into a new array, keeping list
     * order, which becomes the order of the dialog buttons.
     */
    public String[] getValues(Object category) {
        String[] keys = mConfigManager.getValueList(category).toArray(new String[0]);
        return keys;
    }

    /**
     * Releases each non-null button and then empties the list.
     */
    public static void clearButtonList(ArrayList<SettingsButton> buttonList) {
        for (int i = 0; i < buttonList.size(); i++) {
            SettingsButton button = buttonList.get(i);
            if (button != null) {
                button.release();
            }
        }
        buttonList.clear();
    }

    /**
     * CategoryModificationListener.onTouch feeds every button touch to this detector; only the
     * long-press and single-tap callbacks act.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Starts a drag only when both categories exist, the activity was not launched in one-shot
         * capturing mode, the quick category is not in its half state, and the pressed button is
         * selectable. It then clears the pressed look, records the press position, vibrates and
         * lifts the button into a drag view.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (mQuickCategory != null && mAdvancedCategory != null) {
                boolean oneShot = ((CameraActivity)getContext()).isLaunchAsOneShotCapturingMode();
                if (!oneShot && !mQuickCategory.isStateHalf() && isSelectable(mDownView)) {
                    mHasLongPressed = true;
                    mQuickCategory.clearPressed();
                    mAdvancedCategory.clearPressed();
                    mLongPressedX = (int)e.getRawX();
                    mLongPressedY = (int)e.getRawY();
                    Vibrator v = (Vibrator)SettingsController.this.getContext()
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(VIBRATION_DURATION);

                    startDragging(mDownView);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap opens the button's dialog. If a long press came first, the button is also
            // given the stored DOWN as an UP or CANCEL to end its gesture.
            onCategoryTapped(mDownView);
            if (mHasLongPressed) {
                if (mDownMotion != null && mTargetButton != null) {
                    e = createDummyEvent();
                    if (e != null) {
                        mTargetButton.onTouchEvent(e);
                    }
                }
            }
            return true;
        }

    }

    /**
     * Receives choices from every dialog, which addDialog registers through setDialogListener.
     */
    public class DialogListener {
        /**
         * A non-null tag while settings are available counts as a choice: a string tag is applied
         * with setValue, and the dialog then fades out or closes at once depending on
         * mOpenOnSelected. A null tag, or settings being unavailable, closes the dialog, first
         * restoring default orders when the open dialog is a reset dialog.
         */
        public void onValueChanged(Object tag) {
            if (tag != null && ((CameraActivity)mContext).isSettingsAvailable()) {
                if (tag instanceof String) {
                    String value = (String)tag;
                    setValue(value);
                }
                if (mOpenOnSelected) {
                    startCloseAnimation();
                } else {
                    closeDialog(true, 0);
                }
            } else {
                // Reset settings.
                if (mDialogCategory.equals(CameraSettings.RESET_SETTINGS)) {
                    resetCameraOrder();
                } else if (mDialogCategory.equals(VideoSettings.RESET_SETTINGS)) {
                    resetVideoOrder();
                }

                closeDialog(true, 0);
            }
        }
    }

    /**
     * Turns the stored DOWN into UP while a dialog is open and into CANCEL otherwise, returns a
     * new copy and forgets the stored one. Only the first call after a DOWN gets an event; later
     * calls return null.
     */
    private MotionEvent createDummyEvent() {
        MotionEvent motion = null;
        if (mDownMotion != null) {
            if (mIsDialogOpen) {
                mDownMotion.setAction(MotionEvent.ACTION_UP);
            } else {
                mDownMotion.setAction(MotionEvent.ACTION_CANCEL);
            }
            motion = MotionEvent.obtain(mDownMotion);
        }
        mDownMotion = null;

        return motion;
    }

    private static class CategoryListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Position of key in the current mode's committed array, counting unselectable settings too,
     * or -1 when the key is absent.
     */
    public int getIndex(Object key) {
        int index = -1;
        Object[] objArray = getOrderArray(mMode, false);
        for (int i = 0; i < objArray.length; i++) {
            if (key.equals(objArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Button position of a setting, found by counting the selectable entries before it. For
     * example, for [A, B, C] with B unselectable, C gives 1. An unselectable or absent key gives
     * -1, because the loop then runs to the end.
     */
    public int getDisplayedOrder(Object key) {
        Object[] new_objArray = getOrderArray(mMode, false);
        int j = 0;
        int i;
        for (i = 0; i < new_objArray.length; i++) {
            if (mConfigManager.isSelectable(new_objArray[i])) {
                j++;
                if (key.equals(new_objArray[i])) {
                    j = j - 1;
                    break;
                }
            }
        }
        if (i == new_objArray.length) {
            j = -1;
        }
        return j;
    }

    /**
     * Returns the arrays themselves, not copies, so callers that write into the result change the
     * controller's order.
     */
    public synchronized Object[] getOrderArray(int mode, boolean isDragging) {
        Object[] objArray;

        if (mode == 1) {
            if (isDragging) {
                objArray = mCameraOrderInDragging;
            } else {
                objArray = mCameraOrder;
            }
        } else {
            if (isDragging) {
                objArray = mVideoOrderInDragging;
            } else {
                objArray = mVideoOrder;
            }
        }
        return objArray;
    }

    /**
     * Copies dest.length entries, so source must be at least that long; every caller passes two
     * arrays of the same mode.
     */
    private void copyOrderArray(Object[] dest, Object[] source) {
        int counter = 0;
        for (counter = 0; counter < dest.length; counter++) {
            dest[counter] = source[counter];
        }
    }

    /**
     * Refills the committed array from the main defaults, with the camera using the
     * scene-recognition table, then copies it into the dragging array so both agree.
     */
    public void resetOrderArray(int mode) {
        Object[] def_list;
        if (mode == 1) {
            String cameraMode = "MAIN";
            String capMode = "SCENE_RECOGNITION";
            def_list = getCameraDefaultOrder(cameraMode, capMode);
        } else {
            String cameraMode = "MAIN";
            def_list = getVideoDefaultOrder(cameraMode);
        }
        copyOrderArray(getOrderArray(mode, false), def_list);
        copyOrderArray(getOrderArray(mode, true), getOrderArray(mode, false));
    }

    /**
     * Every caller passes the dragging array as dest and the committed array as source, so this
     * resyncs the working copy and redraws from the committed order.
     */
    private void applyOrder(int mode, Object[] dest, Object[] source) {
        copyOrderArray(dest, source);
        updateCategory(getOrderArray(mode, false));
    }

    /**
     * Points the committed array at the map's table instead of copying it; a missing key leaves it
     * null.
     */
    public void switchOrderTable(int mode, String cameraMode, String capMode) {
        if (mode == 1) {
            mCameraOrder = getCameraOrder(cameraMode, capMode);
        } else {
            mVideoOrder = getVideoOrder(cameraMode, capMode);
        }
    }

    /**
     * Moves the dragged setting by one hover step. The setting at previousOrder goes to
     * displayedOrder, the setting found there goes to originalOrder, and every other slot is
     * restored from the committed array, so the working order always differs from the committed
     * one by at most one swap. With committed [A,B,C,D] and A dragged from 0, hovering index 2
     * gives [C,B,A,D], then index 3 gives [D,B,C,A], and returning to 0 restores [A,B,C,D].
     * Negative or unchanged positions return false and change nothing.
     */
    private synchronized boolean changeOrder(int originalOrder,
            int previousOrder, int displayedOrder) {
        boolean isSucessful = false;
        if (previousOrder != displayedOrder && originalOrder >= 0
                && previousOrder >= 0 && displayedOrder >= 0) {
            Object[] draggingArray = getOrderArray(mMode, true);
            Object obj_new = draggingArray[previousOrder];
            Object obj_org = draggingArray[displayedOrder];
            draggingArray[displayedOrder] = obj_new;
            draggingArray[originalOrder] = obj_org;

            Object[] objArray = getOrderArray(mMode, false);
            for (int counter = 0; counter < objArray.length; counter++) {
                // When the pointer is back at the original slot, this condition holds for every
                // index, so the whole array is restored.
                if ((counter != displayedOrder && counter != originalOrder)
                        || displayedOrder == originalOrder) {
                    draggingArray[counter] = objArray[counter];
                }
            }
            isSucessful = true;
        }
        return isSucessful;
    }

    /**
     * Picks the grid by orientation and maps any negative result to -1.
     */
    private int convertPositionToDisplayedOrder(MotionEvent event) {
        int displayedOrder;
        if (mOrientation == 1) {
            displayedOrder = getOrderPortrait((int)event.getRawX(), (int)event.getRawY());
        } else {// Landscape Device Orientation
            if (mSensorOrientation == 1) {
                displayedOrder = getOrderSensorPortrait((int)event.getRawX(), (int)event.getRawY());
            } else {
                displayedOrder = getOrderLandscape((int)event.getRawX(), (int)event.getRawY());
            }
        }
        if (displayedOrder < 0) {
            displayedOrder = -1;
        }
        return displayedOrder;
    }

    /**
     * The column comes from x and the row from y, and positions run down a column, so with
     * sNumberofQuick 5, column 1 row 2 gives 7. The highest valid position is one below the reset
     * index, 14 for camera and 13 for video, and larger positions return -1.
     */
    private int getOrderLandscape(int x_raw, int y_raw) {
        int y = 0, x = 0;
        int temp_i = 0, temp_j = 0;
        int order = 0;
        x = getPosition(sDropPositionLandX, x_raw, false);
        y = getPosition(sDropPositionLandY, y_raw, false);
        temp_j = x;
        temp_i = y;

        order = temp_i + (sNumberofQuick * temp_j);
        int maxNumber;
        if(mMode == 1) {
            maxNumber = INDEX_OF_RESET_SETTINGS_CAMERA -1;
        } else {
            maxNumber = INDEX_OF_RESET_SETTINGS_VIDEO - 1;
        }

        if(order > maxNumber) {
            order = -1;
        }
        return order;
    }

    /**
     * The column comes from the descending x boundaries and the row from y, and positions run
     * along a row, so with sNumberofQuick 5, row 1 column 3 gives 8.
     */
    private int getOrderPortrait(int x_raw, int y_raw) {
        int y = 0, x = 0;
        int temp_i = 0, temp_j = 0;
        int order = 0;
        int modulo;
        x = getPosition(sDropPositionPortX, x_raw, true);
        y = getPosition(sDropPositionPortY, y_raw, false);
        temp_j = y;
        temp_i = x;
        order = temp_i + (sNumberofQuick * temp_j);
        // The last of the three portrait rows may hold fewer items than sNumberofQuick. Its orders
        // are shifted down by the number of empty cells, and those empty cells map to -1. For
        // example, with sNumberofQuick 5 and the video reset index 14: lastLineOffset is 10,
        // modulo is 4 and difference is 1. Cell 0 then gives an order below 10, which becomes -1,
        // and cell 1 gives 10.
        if (temp_j == sDropPositionPortY.length - 2) {
            int lastLineOffset = (sNumberofQuick * temp_j);
            // For the camera reset index 15 with sNumberofQuick 5, modulo is 5 and difference is
            // 0, so the last row is not shifted.
            if(mMode == 1) {
                modulo = INDEX_OF_RESET_SETTINGS_CAMERA - lastLineOffset;
            } else {
                modulo = INDEX_OF_RESET_SETTINGS_VIDEO - lastLineOffset;
            }

            int difference = sNumberofQuick - modulo;
            order = order - difference;

            if (order < lastLineOffset) {
                order = -1;
            }
        }

        return order;
    }

    /**
     * Same layout as the landscape grid, except that both axes use boundaries spaced by display
     * height / 5.
     */
    private int getOrderSensorPortrait(int rawX, int rawY) {
        int y = 0, x = 0;
        int temp_i = 0, temp_j = 0;
        int order = 0;

        x = getPosition(sDropPositionSensorPortX, rawX, false);
        y = getPosition(sDropPositionSensorPortY, rawY, false);
        temp_j = x;
        temp_i = y;

        order = temp_i + (sNumberofQuick * temp_j);
        int maxNumber;
        if(mMode == 1) {
            maxNumber = INDEX_OF_RESET_SETTINGS_CAMERA - 1;
        } else {
            maxNumber = INDEX_OF_RESET_SETTINGS_VIDEO - 1;
        }

        if(order > maxNumber) {
            order = -1;
        }
        return order;
    }

    /**
     * Returns the first interval that contains point, or -1 when point lies outside the list. A
     * point on a shared boundary belongs to the lower interval because the scan stops at the first
     * match. With 0, 426, 852, 1278, the point 500 gives 1, 426 gives 0 and 1300 gives -1.
     * isDecline flips the test for descending lists.
     */
    private int getPosition(int[] pointList, int point, boolean isDecline) {
        int i = 0;
        int position = -1;

        if (isDecline == false) {
            for (i = 0; i < pointList.length - 1; i++) {
                if (pointList[i] <= point && point <= pointList[i + 1]) {
                    position = i;
                    break;
                }
            }
        } else {
            for (i = 0; i < pointList.length - 1; i++) {
                if (pointList[i] >= point && point >= pointList[i + 1]) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Reads the tag of the button at a displayed position and turns it into an order-array index;
     * -1 in gives -1 out. A button must exist for any non-negative position.
     */
    private int convertDisplayedOrderToIndex(int order) {
        int item_order = -1;
        Object order_tmp = null;
        if (order >= 0) {
            order_tmp = (order < sNumberofQuick) ? mQuickCategory.getButton(order).getTag()
                    : mAdvancedCategory.getButton(order - sNumberofQuick).getTag();
        }
        item_order = convertTagToIndex(order_tmp);
        return item_order;
    }

    /**
     * Reverse lookup: scans the quick buttons and then the advanced ones for a tag equal to order
     * and returns that button's displayed position, or -1.
     */
    private int convertIndexToDisplayedOrder(int order) {
        int item_order = -1;
        Object order_tmp = null;
        for (int i = 0; i < sNumberofQuick; i++) {
            SettingsButton button = mQuickCategory.getButton(i);
            int cmpOrder = -1;
            order_tmp = button.getTag();
            cmpOrder = convertTagToIndex(order_tmp);
            if (order == cmpOrder) {
                item_order = i;
                return item_order;
            }
        }
        for (int i = 0; i < mNumberofAdvanced; i++) {
            SettingsButton button = mAdvancedCategory.getButton(i);
            int cmpOrder = -1;
            order_tmp = button.getTag();
            cmpOrder = convertTagToIndex(order_tmp);
            if (order == cmpOrder) {
                item_order = i + sNumberofQuick;
                return item_order;
            }
        }
        return item_order;
    }

    /**
     * Tags that are not an Integer, including null, give -1.
     */
    private int convertTagToIndex(Object order) {
        int item_order = -1;
        if (order instanceof Integer) {
            item_order = (Integer)order;
        }
        return item_order;
    }

    /**
     * The front camera uses the "FRONT" entry whatever the capturing mode; otherwise capMode is
     * the key. The map's own array is returned, or null when the key is absent.
     */
    public CameraSettings[] getCameraOrder(String cameraMode, String capMode) {
        CameraSettings[] order = (cameraMode.equals("FRONT")) ?
                mCameraOrderMap.get(cameraMode) : mCameraOrderMap.get(capMode);
        return order;
    }

    public VideoSettings[] getVideoOrder(String cameraMode, String capMode) {
        VideoSettings[] order = (cameraMode.equals("FRONT")) ?
                mVideoOrderMap.get(cameraMode) : mVideoOrderMap.get(capMode);
        return order;
    }

    /**
     * Reads the saved string for a camera and capturing-mode pair and parses it against the
     * matching default table. Both paths produce a new array, so edits never reach the static
     * tables.
     */
    private CameraSettings[] readCameraOrder(String cameraMode, String capMode) {
        String value = mConfigManager.getCameraOrder(cameraMode, capMode);

        CameraSettings[] defaultOrder = getCameraDefaultOrder(cameraMode, capMode);
        Object[] result = parseOrder(value, defaultOrder);
        CameraSettings[] orderArray = null;
        // parseOrder returns null for a malformed string, which gives a clone here. When nothing
        // is saved it hands back the default table itself, which the else branch then copies.
        if (result == null) {
            orderArray = defaultOrder.clone();
        } else {
            orderArray = new CameraSettings[result.length];
            for (int i = 0; i < result.length; i++) {
                orderArray[i] = (CameraSettings) result[i];
            }
        }

        return orderArray;
    }

    private VideoSettings[] readVideoOrder(String cameraMode) {
        String value = mConfigManager.getVideoOrder(cameraMode);
        VideoSettings[] defaultOrder = getVideoDefaultOrder(cameraMode);
        Object[] result = parseOrder(value, defaultOrder);

        VideoSettings[] orderArray = null;
        if (result == null) {
            orderArray = defaultOrder.clone();
        } else {
            orderArray = new VideoSettings[result.length];
            for (int i = 0; i < result.length; i++) {
                orderArray[i] = (VideoSettings) result[i];
            }
        }

        return orderArray;
    }

    /**
     * Decodes a saved order: one underscore-separated number per default entry, giving the slot of
     * default entry i in the custom order. It returns null when the count differs, when the last
     * number (the reset entry) is not the last slot, or when any number is out of range or
     * repeated. With defaults [A,B,C,R], "2_0_1_3" gives [B,C,A,R]. A null string returns
     * defaultOrder unchanged. A non-numeric piece makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    private Object[] parseOrder(String value, Object[] defaultOrder) {
        Object[] orderArray = defaultOrder;

        if (value != null) {
            orderArray = null;

            String[] szArray = value.split("_");
            if (szArray.length == defaultOrder.length) {
                int resetIndex = Integer.valueOf(szArray[szArray.length-1]);
                if (resetIndex == defaultOrder.length - 1) {
                    orderArray = new Object[defaultOrder.length];

                    for (int i = 0; i < szArray.length; i++) {
                        int index = Integer.valueOf(szArray[i]);
                        if (index < defaultOrder.length && index >= 0
                                && orderArray[index] == null) {
                            orderArray[index] = defaultOrder[i];
                        } else {
                            orderArray = null;
                            break;
                        }
                    }
                }
            }
        }

        return orderArray;
    }

    /**
     * Writes all six tables to the config manager: four camera tables plus the main and front
     * video tables. The front camera is written with capturing mode "NORMAL", matching how
     * updateOrderMap reads it.
     */
    private void setOrder() {
        String cameraMode = "MAIN";
        String capMode = "NORMAL";
        setCameraOrder(cameraMode, capMode);
        capMode = "SCENE_RECOGNITION";
        setCameraOrder(cameraMode, capMode);
        capMode = "SMILE_DETECTION";
        setCameraOrder(cameraMode, capMode);
        cameraMode = "FRONT";
        capMode = "NORMAL";
        setCameraOrder(cameraMode, capMode);
        cameraMode = "MAIN";
        String value = "CHANGE_MODE_IN_VIDEO";
        setVideoOrder(cameraMode, value);
        cameraMode = "FRONT";
        setVideoOrder(cameraMode, value);
    }

    /**
     * Encodes the stored table relative to its defaults before saving it.
     */
    private void setCameraOrder(String cameraMode, String capMode) {
        String value = getOrderString(getCameraOrder(cameraMode, capMode),
                getCameraDefaultOrder(cameraMode, capMode));
        mConfigManager.setCameraOrder(value, cameraMode, capMode);
    }

    private void setVideoOrder(String cameraMode, String capMode) {
        String value = getOrderString(getVideoOrder(cameraMode, capMode),
                getVideoDefaultOrder(cameraMode));
        mConfigManager.setVideoOrder(value, cameraMode);
    }

    /**
     * Inverse of parseOrder: for each default entry in turn, appends its index in objArray. With
     * defaults [A,B,C,R] and order [B,C,A,R], A is at 2, B at 0, C at 1 and R at 3, giving
     * "2_0_1_3" once the trailing underscore is cut. An entry absent from objArray is skipped.
     */
    private String getOrderString(Object[] objArray, Object[] defaultOrder) {
        StringBuffer valueBuffer = new StringBuffer();

        for (int i = 0; i < defaultOrder.length; i++) {
            for (int j = 0; j < objArray.length; j++) {
                if (objArray[j].equals(defaultOrder[i])) {
                    valueBuffer.append(j + "_");
                    break;
                }
            }
        }
        return valueBuffer.substring(0, valueBuffer.length() - 1);
    }

    /**
     * Touch listener that updateCategory passes to every quick and advanced button, tracking one
     * drag at a time. mOriginalOrder is the dragged setting's order-array index at the start, and
     * mPreviousOrder is the slot it last moved to. Every event also goes to the gesture detector,
     * where a long press starts the drag.
     */
    private class CategoryModificationListener implements View.OnTouchListener {
         int mOriginalOrder;
         int mPreviousOrder;

        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            // Touches are ignored unless the drawer's DOWN found a button.
            if (mDownView != null) {
                Object order;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        order = mDownView.getTag();
                        if (order instanceof Integer) {
                            mOriginalOrder = (Integer)order;
                            mPreviousOrder = mOriginalOrder;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        finish(event);
                        break;
                    // Moves matter only after a long press has created mDragView. Each move
                    // updates the drag image and maps the pointer to the order-array index of the
                    // button under it.
                    case MotionEvent.ACTION_MOVE:
                        int mDisplayedOrder;
                        if (mDragView != null) {
                            dragButton(event);

                            mDisplayedOrder = convertPositionToDisplayedOrder(event);

                            int mDisplayID = convertDisplayedOrderToIndex(mDisplayedOrder);

                            if (mPreviousOrder != mDisplayID) {

                                // On success the working order is redrawn, and the button now at
                                // the hovered position is hidden, since the drag image stands for
                                // it there.
                                if (changeOrder(mOriginalOrder, mPreviousOrder, mDisplayID)) {
                                    Object[] objArray = getOrderArray(mMode, true);
                                    updateCategory(objArray);
                                    hideButton(mDisplayedOrder);
                                    mPreviousOrder = mDisplayID;
                                } else {
                                    Object[] objArray = getOrderArray(mMode, true);
                                    Object[] objArray_LINSTENING = getOrderArray(mMode, false);
                                    copyOrderArray(objArray, objArray_LINSTENING);
                                    mPreviousOrder = mOriginalOrder;

                                    updateCategory(getOrderArray(mMode, true));
                                    mDisplayedOrder = convertIndexToDisplayedOrder(mOriginalOrder);
                                    hideButton(mDisplayedOrder);
                                }
                            }
                        }
                        break;
                    default:
                }
                mGestureDetector.onTouchEvent(event);
            }
            return true;

        }

        /**
         * Ends a drag at the event's position: makes the last swap, drops the button (which
         * commits the working order) and redraws from the committed order. Without a drag view it
         * does nothing.
         */
        public synchronized void finish(MotionEvent event) {
            if (mDragView != null) {
                int mDisplayedOrder = convertPositionToDisplayedOrder(event);
                int mDisplayID = convertDisplayedOrderToIndex(mDisplayedOrder);
                changeOrder(mOriginalOrder, mPreviousOrder, mDisplayID);
                dropButton(event);

                Object[] objArray = getOrderArray(mMode, false);
                updateCategory(objArray);
            }
        }
    }

    /**
     * Displayed positions from sNumberofQuick on belong to the advanced category, offset by
     * sNumberofQuick.
     */
    private void hideButton(int displayedOrder) {
        if (displayedOrder < sNumberofQuick) {
            mQuickCategory.hideButton(displayedOrder);
        } else {
            mAdvancedCategory.hideButton(displayedOrder - sNumberofQuick);
        }
    }

    /**
     * Captures the button as a bitmap, falling back to the button's own size if memory runs out,
     * and opens a drag view at the button's screen location. The local bitmap is recycled after
     * the drag view is built, and the real button stays hidden for the rest of the drag.
     */
    private void startDragging(View button) {
        Bitmap b = null;
        int rectLeft=0, rectTop=0, rectWidth=button.getWidth(), rectHeight=button.getHeight();
        try {
            b = getViewBitmap(button);
            rectWidth = b.getWidth();
            rectHeight = b.getHeight();
        } catch (OutOfMemoryError e) {
        }

        int[] loc = new int[2];
        button.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY = loc[1];

        startDragging(b, screenX, screenY, rectLeft, rectTop, rectWidth, rectHeight);
        if (b != null)
            b.recycle();
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * The registration offset keeps the grab point under the finger: a press at x 300 on a button
     * whose left edge is at 260 gives 40.
     */
    private synchronized void startDragging(Bitmap bitmap, int x, int y, int rectLeft, int rectTop, int rectWidth,
            int rectHeight) {

        int registrationX = ((int)mLongPressedX) - x;
        int registrationY = ((int)mLongPressedY) - y;

        mDragView = new SettingsDragView(getContext(), bitmap, registrationX, registrationY,
                rectLeft, rectTop, rectWidth, rectHeight);

        mDragView.show(getWindowToken(), (int)mLongPressedX, (int)mLongPressedY);
    }

    /**
     * Draws the view through its drawing cache and copies it scaled by (width + 24) / width, so a
     * 96-pixel-wide view grows by 1.25 to 120 pixels. If the cache or the copy fails, a plain dark
     * bitmap of the unscaled size is returned instead, so the result is never null. The view's
     * cache settings are restored afterwards.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // draw the view into a bitmap
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        // With a non-zero cache background colour, the existing cache is destroyed first so that
        // buildDrawingCache draws a fresh one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBmp = null;
        try {
            cacheBmp = v.getDrawingCache();
        } catch (OutOfMemoryError e) {

        }
        int width, height;
        if (cacheBmp == null || cacheBmp.isRecycled()) {
            width = v.getWidth();
            height = v.getHeight();
        } else {
            width = cacheBmp.getWidth();
            height = cacheBmp.getHeight();
        }

        Bitmap bitmap = null;

        Matrix matrix = new Matrix();
        float norviewSize = (float)v.getWidth();
        float scale = (norviewSize + 24) / norviewSize;
        matrix.setScale(scale, scale);

        Rect srcRect = new Rect(0, 0, width, height);
        if (cacheBmp != null && !cacheBmp.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(cacheBmp, srcRect.left, srcRect.top, srcRect.width(),
                        srcRect.height(), matrix, true);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            int dstColor = getResources().getColor(android.R.color.background_dark);
            canvas.drawColor(dstColor);
        }

        // restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Moves the drag image to the raw pointer position; it is only called while mDragView is set.
     */
    private synchronized void dragButton(MotionEvent event) {

        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();

        mDragView.move(rawX, rawY);
    }

    /**
     * Removes the drag image, commits the working order into the committed array and stores a
     * clone in the map under "FRONT" or the current capturing-mode value, so the next
     * switchOrderTable or setOrder sees the new order.
     */
    private synchronized void dropButton(MotionEvent event) {

        mDragView.remove();
        mDragView = null;
        mDownView = null;

        Object[] objArray = getOrderArray(mMode, true);
        Object[] objArray_finished = getOrderArray(mMode, false);
        copyOrderArray(objArray_finished, objArray);

        if(mMode == 1) {
            String capturingMode = mConfigManager.get(CameraSettings.CAPTURING_MODE);
            if(mConfigManager.get(CameraSettings.CAMERA_MODE).equals("FRONT")) {
                mCameraOrderMap.put("FRONT", ((CameraSettings[]) objArray_finished).clone());
            } else {
                mCameraOrderMap.put(capturingMode, ((CameraSettings[]) objArray_finished).clone());
            }
        } else {
            String capturingMode = mConfigManager.get(VideoSettings.CAPTURING_MODE);
            if(mConfigManager.get(VideoSettings.CAMERA_MODE).equals("FRONT")) {
                mVideoOrderMap.put("FRONT", ((VideoSettings[]) objArray_finished).clone());
            } else {
                mVideoOrderMap.put(capturingMode, ((VideoSettings[]) objArray_finished).clone());
            }
        }

        mHasLongPressed = false;
    }

    /**
     * The front-camera table is chosen regardless of capMode, which may then be null. For the main
     * camera capMode must be non-null, and anything other than scene recognition or smile
     * detection gets the normal table.
     */
    public static CameraSettings[] getCameraDefaultOrder(String cameraMode, String capMode) {

        CameraSettings[] orderArray;
        if (cameraMode.equals("FRONT")) {
            orderArray = sCameraDefaultOrderFront;
        } else {
            if(CameraConfigManager.isFrontCameraSupported()) {
                if (capMode.equals("SCENE_RECOGNITION")) {
                    orderArray = sCameraDefaultOrderScene;
                } else if (capMode.equals("SMILE_DETECTION")) {
                    orderArray = sCameraDefaultOrderSmile;
                } else {
                    orderArray = sCameraDefaultOrderNormal;
                }
            } else {
                if (capMode.equals("SCENE_RECOGNITION")) {
                    orderArray = sNoFrontCameraDefaultOrderScene;
                } else if (capMode.equals("SMILE_DETECTION")) {
                    orderArray = sNoFrontCameraDefaultOrderSmile;
                } else {
                    orderArray = sNoFrontCameraDefaultOrderNormal;
                }
            }
        }

        return orderArray;
    }

    /**
     * Chooses one of three tables: front camera, main camera with front support, or main camera
     * without it.
     */
    public static VideoSettings[] getVideoDefaultOrder(String cameraMode) {

        VideoSettings[] orderArray;
        if (cameraMode.equals("FRONT")) {
            orderArray = sVideoDefaultOrderFront;
        } else {
            if(CameraConfigManager.isFrontCameraSupported()) {
                orderArray = sVideoDefaultOrder;
            } else {
                orderArray = sNoFrontVideoDefaultOrder;
            }
        }

        return orderArray;
    }

    /**
     * Returns the value read by the last onFinishInflate, or 0 before any inflate.
     */
    public static int getNumberOfQuick() {
        return sNumberofQuick;
    }
}
