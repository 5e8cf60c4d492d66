/*
 * Shows the camera preview for the fast-capture screen and the controls drawn over it, and turns
 * touches and dialog actions into state machine events. The constructor adds a SurfaceView and a
 * black shutter-feedback view to the activity window. The control layout is inflated later, once,
 * by setupHeadUpDisplay. State machine callbacks reach onViewFinderStateChanged, and other
 * requests reach sendViewUpdateEvent; both only switch which controls are visible. setStateMachine
 * must run before any surface callback or setup, because those read camera parameters from it. A
 * non-null mHeadUpDisplay marks every overlay field as filled, so methods that touch overlay
 * widgets check it first.
 */
package com.sonyericsson.android.camera.fastcapturing.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.android.camera.ExtendedActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.capturingmodeselector.CapturingModeSelectorButtonView;
import com.sonyericsson.android.camera.capturingmodeselector.CapturingModeSelectorController;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.SharedPreferencesManager;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValueHolder;
import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.configuration.parameters.TouchCapture;
import com.sonyericsson.android.camera.device.CameraDevice;
import com.sonyericsson.android.camera.device.SceneMode;
import com.sonyericsson.android.camera.fastcapturing.FastCapturingActivity;
import com.sonyericsson.android.camera.fastcapturing.FastCapturingCameraUtils;
import com.sonyericsson.android.camera.fastcapturing.PlatformDependencyResolver;
import com.sonyericsson.android.camera.fastcapturing.StateMachine;
import com.sonyericsson.android.camera.mediasaving.DcfPathBuilder;
import com.sonyericsson.android.camera.mediasaving.GeotagManager;
import com.sonyericsson.android.camera.mediasaving.RemainingCapacityCalculator;
import com.sonyericsson.android.camera.photostack.PhotoStack;
import com.sonyericsson.android.camera.photostack.PhotoStackView;
import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.view.AllEventListener;
import com.sonyericsson.android.camera.view.NumberImageView;
import com.sonyericsson.android.camera.view.RecognizedScene;
import com.sonyericsson.android.camera.view.RotatableImageView;
import com.sonyericsson.android.camera.view.Zoombar;
import com.sonyericsson.android.camera.view.settings.OnSettingsDialogStateListener;
import com.sonyericsson.android.camera.view.settings.SettingsShortcutItem;
import com.sonyericsson.cameraextension.CameraExtension;

import java.util.ArrayList;

/**
 * ViewFinder related overall view operation.
 */
public class ViewFinder implements StateMachine.OnStateChangedListener, ExtendedActivity.OrientationListenerFromSensor,
        SurfaceHolder.Callback, PhotoStack.PhotoStackStateListener,
        CapturingModeSelectorController.OnCapturingModeSelecterStateListener, OnSettingsDialogStateListener,
        SettingsDialogManager.OnSettingValueChangedListener,
        PhotoVideoSwitch.PhotoVideoSwitchStateListener, CaptureArea.CaptureAreaStateListener,
        GeotagManager.GpsAcquiredListener {

    private static final String TAG = ViewFinder.class.getSimpleName();

    /**
     * Delay passed to postDelayedEvent after a shutter event, before the black feedback view is
     * hidden and EVENT_ON_TAKE_PICTURE_FEEDBACK_VIEW_HIDDEN is sent.
     */
    private static final int TAKE_PICTURE_FEEDBACK_DURATION = 190;

    /**
     * Max count to show a user guide message (ToastMessage).
     */
    private static final int CONFIRMATION_TOAST_MESSAGE_DISPLAY_MAX_COUNT = 3;

    /**
     * Preview surface that all SurfaceHolder callbacks come from; set to null on STATE_FINALIZE,
     * which also stops ReTrySetupHeadUpDisplayTask.
     */
    private SurfaceView mViewFinder;
    private StateMachine mStateMachine;
    private FastCapturingActivity mActivity;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Dialog reported by the last STATE_PHOTO_STANDBY_DIALOG and cleared by STATE_PHOTO_STANDBY;
     * closeCurrentDialog and pauseView use it to decide what to close.
     */
    private StateMachine.DialogKind mCurrentShownDialog;

    /**
     * Null until setupHeadUpDisplay inflates and adds the layout, and null again after
     * getDownHeadUpDisplay; every changeTo* method returns early while it is null.
     */
    private RelativeLayout mHeadUpDisplay;

    /**
     * Ordinary shutter button; it only responds to the SCREEN_BUTTON touch-capture setting.
     */
    private CaptureArea mCaptureButton;
    /**
     * Touch area covering the viewfinder; it only responds to the VIEW_FINDER setting and runs in
     * touch-focus mode.
     */
    private CaptureArea mViewFinderCaptureArea;
    private PhotoVideoSwitch mPhotoVideoSwitch;
    /**
     * Set only by loadSettingsFromSharedPreferencesAndDevice, so code that writes preferences
     * depends on the overlay having been set up.
     */
    private SharedPreferences mPrefs;
    private TouchCapture mTouchCapture;
    /**
     * Picture resolution derived from the camera's picture size; RemainingCapacityCalculator uses
     * it to count how many more shots fit.
     */
    private Resolution mResolution;
    private FocusRectangles mFocusRectangles;
    private PhotoStack mPhotoStack;
    private CapturingModeSelectorController mCapturingModeSelectorController;
    private View mLeftAreaTouchEventSweeper;
    private RotatableImageView mSceneIndicatorIcon;
    private TextView mSceneIndicatorText;
    /**
     * Created once and reused so removeCallbacks can cancel a pending hide of the scene text
     * before a new one is posted.
     */
    private Runnable mSceneIndicatorTextRunnable;
    private RotatableImageView mTouchCaptureIndicator;
    private RotatableImageView mGeoTagIndicator;
    private RotatableImageView mRemainCaptureCountStorage;
    private NumberImageView mRemainCaptureCountNumber;
    private SettingsDialogManager mSettingsDialogManager;
    private Zoombar mZoombar;
    /**
     * Looked up lazily the first time the photo stack dialog is shown.
     */
    private View mWindowCover;

    /**
     * Full-window black view shown briefly after the shutter fires; it is added after the preview,
     * so it covers it.
     */
    private View mTakePictureFeedbackView;

    /**
     * Target size requested by resizeSurfaceView; -1 in both fields means no resize is pending,
     * which surfaceChanged treats differently.
     */
    private int mTargetSurfaceWidth = -1;
    private int mTargetSurfaceHeight = -1;

    /**
     * Last orientation from the sensor; widgets created later receive this value, and widgets that
     * already exist are updated in onChanged.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Construct the ViewFinder on the given Activity.
     *
     * @param context The reference of the Activity.
     */
    public ViewFinder(final Context context) {
        // The context must be a FastCapturingActivity; any other context fails this cast.
        mActivity = (FastCapturingActivity)context;

        // Lets the preview appear above the lock screen and keeps the display awake while the
        // finder is in use.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mViewFinder = new SurfaceView(mActivity);
        mViewFinder.getHolder().addCallback(this);
        // Push-buffer surface type, needed for camera preview on older platform releases and
        // ignored on newer ones.
        mViewFinder.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mTakePictureFeedbackView = new View(mActivity);
        mTakePictureFeedbackView.setBackgroundColor(Color.BLACK);
        mTakePictureFeedbackView.setVisibility(View.GONE);

        // Both views reuse the window's own layout attributes; the feedback view is added second,
        // so it sits above the preview.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();

        mActivity.getWindow().addContentView(mViewFinder, params);
        mActivity.getWindow().addContentView(mTakePictureFeedbackView, params);
    }

    /**
     * Set StateMachine.
     *
     * @param stateMachine StateMachine.
     */
    public void setStateMachine(final StateMachine stateMachine) {
        // A non-null machine gets this object registered as a listener; passing null removes the
        // registration from the previously held machine.
        if (stateMachine != null) {
            stateMachine.addOnStateChangedListener(this);
        } else if (mStateMachine != null) {
            mStateMachine.removeOnStateChangedListener(this);
        }
        mStateMachine = stateMachine;
    }

    @Override
    public void onStateChanged(final StateMachine.CaptureState currentState, final Object... objects) {
        // All state changes go to one dispatcher so the view logic stays in
        // onViewFinderStateChanged.
        onViewFinderStateChanged(currentState, objects);
    }

    @Override
    public void onChanged(final ExtendedActivity.LayoutOrientation orient) {
        // Only Portrait maps to portrait; any other layout orientation counts as landscape.
        int orientation = Configuration.ORIENTATION_LANDSCAPE;
        if (orient == ExtendedActivity.LayoutOrientation.Portrait) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        mCurrentOrientation = orientation;
        // The message popup is rotated even before the overlay exists, because it does not belong
        // to it.
        mActivity.getMessagePopup().setSensorOrientation(orientation);

        // The overlay widgets exist only after setupHeadUpDisplay; before that, only
        // mCurrentOrientation is stored, and setup applies it later.
        if (mHeadUpDisplay != null) {
            mCaptureButton.setSensorOrientation(orientation);
            mPhotoVideoSwitch.setSensorOrientation(orientation);
            mSettingsDialogManager.setSensorOrientation(orientation);
            mPhotoStack.setSensorOrientation(orientation);
            mCapturingModeSelectorController.setSensorOrientation(orientation);
            mSceneIndicatorIcon.setSensorOrientation(orientation);
            // The scene text is shown only in landscape by onSceneModeChanged, so any rotation
            // cancels its fade and hides it right away.
            mSceneIndicatorText.setAnimation(null);
            mSceneIndicatorText.setVisibility(View.INVISIBLE);
            mTouchCaptureIndicator.setSensorOrientation(orientation);
            mGeoTagIndicator.setSensorOrientation(orientation);
            mRemainCaptureCountStorage.setSensorOrientation(orientation);
            mRemainCaptureCountNumber.setSensorOrientation(orientation);
            mZoombar.setSensorOrientation(orientation);
        }
    }

    @Override
    public void surfaceChanged(
            final SurfaceHolder holder,
            final int format, final int width, final int height) {
        mSurfaceHolder = holder;
        // With no resize pending, every surface change is passed on as EVENT_ON_SURFACE_CHANGED;
        // after a resize, calls are dropped until the view reaches the target size.
        if (mTargetSurfaceWidth == -1 && mTargetSurfaceHeight == -1) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_SURFACE_CHANGED, mSurfaceHolder);
        } else {
            // Compares the view's laid-out size, not the width and height arguments. For example,
            // after a resize to 1280x720, a callback while the view is still 1280x768 is ignored,
            // and the one at 1280x720 sends PREPARED and clears the target.
            if (mViewFinder.getWidth() == mTargetSurfaceWidth
                    && mViewFinder.getHeight() == mTargetSurfaceHeight) {
                mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_SURFACE_PREPARED, mSurfaceHolder);
                mTargetSurfaceWidth = -1;
                mTargetSurfaceHeight = -1;
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Without camera parameters, needToResize stays true and the state machine is told the
        // surface needs sizing.
        Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);
        boolean needToResize = true;
        if (params != null) {
            // Preview aspect ratio; the display ratio comes from the current display size, so both
            // must describe the same orientation for this comparison to mean anything.
            float cameraAspectRatio = (float)params.getPreviewSize().width / params.getPreviewSize().height;
            Rect displayRect = getDisplayRect(mActivity);
            float displayAspectRatio = (float)displayRect.width() / displayRect.height();
            // Ratios are compared after truncating to hundredths. For example, 1280x720 gives
            // 1.777 and thus 177, and an 854x480 display gives 1.779 and thus 177, so the surface
            // is used as is.
            if ((int)(cameraAspectRatio * 100) == (int)(displayAspectRatio * 100)) {
                needToResize = false;
            }
        }
        if (!needToResize) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_SURFACE_PREPARED_WITHOUT_RESIZE,
                    mSurfaceHolder);
        } else {
            // The ratios differ, so the surface is reported as created and the surface size is
            // still left to be decided.
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_SURFACE_CREATED, mSurfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    /**
     * Does nothing when the target is unchanged, so repeated requests do not relayout; otherwise
     * it records the target for surfaceChanged to wait on and centers the resized surface.
     */
    private void resizeSurfaceView(final int width, final int height) {
        if (mTargetSurfaceWidth != width || mTargetSurfaceHeight != height) {
            mTargetSurfaceWidth = width;
            mTargetSurfaceHeight = height;
            // The cast expects the surface's parent to have produced FrameLayout parameters.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mViewFinder.getLayoutParams();
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            mViewFinder.setLayoutParams(params);
        }
    }

    /**
     * Calculate a rectangle used for Viewfinder's each UI element's placement.
     *
     * @param context The reference of the Activity.
     * @param previewWidth The width of camera preview.
     * @param previewHeight The height of camera preview.
     * @return The rectangle calculate from given parameters.
     */
    public static Rect getFinderRectFromPreviewSize(
            final Context context,
            final int previewWidth,
            final int previewHeight) {
        // Fits the preview inside the display in landscape terms, using the long and short display
        // sides whatever the current rotation, and centers the result.
        int finderWidth;
        int finderHeight;

        Rect displayRect = getDisplayRect(context);

        int displayLength;
        int displayShort;
        // Splitting the display into long and short sides makes the result independent of whether
        // the display currently reports portrait or landscape size.
        if (displayRect.height() < displayRect.width()) {
            displayLength = displayRect.width();
            displayShort = displayRect.height();
        } else {
            displayLength = displayRect.height();
            displayShort = displayRect.width();
        }

        float cameraAspectRatio = (float) previewWidth / previewHeight;
        float displayAspectRatio = (float) displayLength / displayShort;

        // Get Viewfinder's width and height.
        if (cameraAspectRatio > displayAspectRatio) {
            // A preview wider than the display fills the long side and leaves bands above and
            // below; otherwise it fills the short side and leaves bands at the sides. For example,
            // an 800x480 display with a 1280x720 preview gives 800x450 at y 15, that is Rect(0,
            // 15, 800, 465).
            finderWidth = displayLength;
            // Rounding up keeps the finder from coming out one pixel short when the division has a
            // fraction.
            finderHeight = (int) Math.ceil(finderWidth / cameraAspectRatio);
        } else {
            finderHeight = displayShort;
            finderWidth = (int) Math.ceil(finderHeight * cameraAspectRatio);
        }
        // Integer division puts the extra pixel of an odd margin on the right or bottom side.
        int finderX = (displayLength - finderWidth) / 2;
        int finderY = (displayShort - finderHeight) / 2;
        Rect finderRect = new Rect(finderX, finderY, finderX + finderWidth, finderY + finderHeight);
        return finderRect;
    }

    /**
     * @param context The reference of the Activity.
     * @return A rectangle of current display size.
     */
    public static Rect getDisplayRect(final Context context) {
        // Uses the default display's current width and height, so the result swaps with rotation;
        // the origin is always 0,0.
        WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        return new Rect(0, 0, disp.getWidth(), disp.getHeight());
    }

    /**
     * Setup the head up display.This must be called from GUI thread.
     * This is to create view items to be added on preview surface view.
     */
    private void setupHeadUpDisplay() {
        // Runs only while no overlay exists; settings load first because the setup steps below
        // read mPrefs, mTouchCapture and mResolution.
        if (mHeadUpDisplay == null) {
            loadSettingsFromSharedPreferencesAndDevice();

            // Inflated without a parent; it joins the window through addContentView below, above
            // the preview and feedback views.
            mHeadUpDisplay = (RelativeLayout)LayoutInflater.from(mActivity).inflate(R.layout.fast_capturing_viewfinder_items, null);
            // When the inflated layout reports a width smaller than its height, setup is postponed
            // through ReTrySetupHeadUpDisplayTask with a delay of 100.
            if (mHeadUpDisplay.getWidth() < mHeadUpDisplay.getHeight()) {
                mActivity.postDelayedEvent(new ReTrySetupHeadUpDisplayTask(), 100);
            } else {
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                mActivity.getWindow().addContentView(mHeadUpDisplay, params);

                ((AllEventListener)mActivity.findViewById(R.id.all_event_listener)).setActivity(mActivity);
                ((AllEventListener)mActivity.findViewById(R.id.all_event_listener)).enableTouchEvent();

                // The order matters: the notification indicators must exist before
                // changeToIdleView touches them, and mHeadUpDisplay is already assigned for the
                // selector and settings dialogs that use it as parent.
                setupFocusRectangles();
                setupCaptureArea();
                setupPhotoVideoSwitch();
                setupPhotoStackView();
                setupCapturingModeSelector();
                setupDummyShortcutButtons();
                setupFlashSettingButton();
                setupNotificationIndicator();
                setupZoomIndicator();
                mHeadUpDisplay.setVisibility(View.VISIBLE);
                // Applies the standby visibility set, which also refreshes the remaining-capture
                // indicator.
                changeToIdleView();

                // Called last, so the guide appears only after the overlay is complete.
                showConfirmationToastMessate();
            }
        }
    }

    /**
     * Show up a Toast containing user guide for this mode (Fast Capturing Mode).
     */
    private void showConfirmationToastMessate() {
        // The count persists in shared preferences, so the guide appears only for stored counts 0,
        // 1 and 2, that is on three setups in total; apply writes asynchronously.
        int count = mPrefs.getInt("KEY_FAST_CAPTURING_CONFIRMATION_COUNT", 0);
        if (count < CONFIRMATION_TOAST_MESSAGE_DISPLAY_MAX_COUNT) {
            Toast toast = Toast.makeText(mActivity, R.string.cam_strings_fast_capturing_activated_txt, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            mPrefs.edit().putInt("KEY_FAST_CAPTURING_CONFIRMATION_COUNT", ++count).apply();
        }
    }

    /**
     * Camera parameters are read without a null check, so the state machine must already hold
     * parameters when the overlay is set up.
     */
    private void loadSettingsFromSharedPreferencesAndDevice() {
        mPrefs = mActivity.getSharedPreferences("com.sonyericsson.android.camera.shared_preferences",
                Activity.MODE_PRIVATE);

        Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);
        mResolution = Resolution.getResolutionFromSize(params.getPictureSize().width, params.getPictureSize().height);
        // The holder passed in is preset to SCREEN_BUTTON.
        mTouchCapture = FastCapturingCameraUtils.parseParameter(mPrefs, ParameterKey.TOUCH_CAPTURE, 0,
                1, new ParameterValueHolder<TouchCapture>(TouchCapture.SCREEN_BUTTON));
    }

    /**
     * The rectangles get a reference back to this finder and to the state machine, and start in
     * the current touch-capture mode.
     */
    private void setupFocusRectangles() {
        mFocusRectangles = new FocusRectangles(mActivity);
        mFocusRectangles.setViewFinder(this);
        mFocusRectangles.setStateMachine(mStateMachine);
        mFocusRectangles.setTouchCaptureMode(mTouchCapture);
    }

    /**
     * Both areas receive the same current setting; each declares which setting it applies to, so
     * only one of them acts as the capture trigger for a given setting.
     */
    private void setupCaptureArea() {
        // Setup the ordinary shutter button.
        mCaptureButton = (CaptureArea)mActivity.findViewById(R.id.capture_icon);
        mCaptureButton.addApplicableTouchCaptureSetting(TouchCapture.SCREEN_BUTTON);
        mCaptureButton.setTouchCaptureSetting(mTouchCapture);
        mCaptureButton.setTouchFocusMode(false);
        mCaptureButton.setLandscapeBackgroundResource(
                R.drawable.cam_shutter_button_photo_icn, R.drawable.cam_shutter_button_photo_pressed_icn);
        mCaptureButton.setPortraitBackgroundResource(
                R.drawable.cam_shutter_button_photo_port_icn, R.drawable.cam_shutter_button_photo_port_pressed_icn);
        // The orientation is set before the listener, so the first callbacks already use the
        // current rotation.
        mCaptureButton.setSensorOrientation(mCurrentOrientation);
        mCaptureButton.setCaptureAreaStateListener(this);

        // Setup the view finder capture area.
        mViewFinderCaptureArea = (CaptureArea)mActivity.findViewById(R.id.viewfinder_capture);
        mViewFinderCaptureArea.addApplicableTouchCaptureSetting(TouchCapture.VIEW_FINDER);
        mViewFinderCaptureArea.setTouchCaptureSetting(mTouchCapture);
        mViewFinderCaptureArea.setTouchFocusMode(true);
        mViewFinderCaptureArea.setLandscapeBackgroundResource(0, 0);
        mViewFinderCaptureArea.setPortraitBackgroundResource(0, 0);
        mViewFinderCaptureArea.setSensorOrientation(mCurrentOrientation);
        mViewFinderCaptureArea.setCaptureAreaStateListener(this);
    }

    private void setupPhotoVideoSwitch() {
        // The switch always starts in photo mode because this screen only takes photos.
        mPhotoVideoSwitch = (PhotoVideoSwitch)mActivity.findViewById(R.id.photo_video_switch);
        mPhotoVideoSwitch.setSensorOrientation(mCurrentOrientation);
        mPhotoVideoSwitch.setStateListener(this);
        mPhotoVideoSwitch.setPhotoMode();
    }

    private void setupPhotoStackView() {
        PhotoStackView photoStackView = (PhotoStackView)mActivity.findViewById(R.id.photostack_base);
        String destinationToSave = DcfPathBuilder.getInstance().getDestinationToSave();
        // While the device is security-locked, the stack is limited to content added in this
        // session; resumeView updates this level again on each resume.
        if (mActivity.isDeviceInSecurityLock()) {
            mPhotoStack = new PhotoStack(mActivity, PhotoStack.SecurityLevel.NEWLY_ADDED_CONTENT_ONLY,
                    destinationToSave);
        } else {
            mPhotoStack = new PhotoStack(mActivity, PhotoStack.SecurityLevel.NORMAL, destinationToSave);
        }
        mPhotoStack.init(photoStackView);
        mPhotoStack.setPhotoStackStateListener(this);
        mPhotoStack.resume();
        mPhotoStack.setSensorOrientation(mCurrentOrientation);
        // Storage events now reach the stack; release() removes this registration.
        mActivity.addExternalStorageListener(mPhotoStack);

        // Passes the created stack to the state machine right after it starts loading.
        mStateMachine.sendStaticEvent(StateMachine.StaticEvent.EVENT_ON_PHOTO_STACK_INITIALIZED, mPhotoStack);
    }

    /**
     * Set up CapturingModeSelector.
     */
    private void setupCapturingModeSelector() {
        // Sets the selector frame width from the display width with integer math, multiplying
        // before dividing to keep precision. For example, ratios of 1 and 8 on an 854-pixel
        // display give 854 * 1 / 8 = 106 pixels.
        final View parent = mActivity.findViewById(R.id.capturing_mode_selector_button_frame);
        final ViewGroup.LayoutParams params = parent.getLayoutParams();
        final int displayWidthRatio = mActivity.getResources().getInteger(
                R.integer.capturing_mode_selector_button_display_width_ratio);
        final int parentWidthRatio = mActivity.getResources().getInteger(
                R.integer.capturing_mode_selector_button_parent_width_ratio);
        final int displayWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

        params.width = displayWidth * parentWidthRatio / displayWidthRatio;
        parent.setLayoutParams(params);

        final CapturingModeSelectorButtonView button
                = (CapturingModeSelectorButtonView)mActivity
                        .findViewById(R.id.capturing_mode_selector_button);

        boolean isFrontSupport = CameraDevice.isFrontCameraSupported();

        // If current device is not supported SceneRecognition, hide SceneRecognition mode button.
        ArrayList<CapturingModeSelectorController.CapturingModeId> unableModeList = null;
        // The exclusion list stays null when scene recognition is supported, so no mode is hidden.
        if (!PlatformDependencyResolver.isSceneRecognitionSupported(mStateMachine.getCurrentCameraParameters(false))) {
            unableModeList = new ArrayList<CapturingModeSelectorController.CapturingModeId>();
            unableModeList.add(CapturingModeSelectorController.CapturingModeId.SEMCCAMERA_CAMERA_SCENERECOGNITION);
        }

        mCapturingModeSelectorController = new CapturingModeSelectorController(mActivity, isFrontSupport, unableModeList);
        mCapturingModeSelectorController.setSelectorButton(button);
        mCapturingModeSelectorController.setDialogParentView(mHeadUpDisplay);
        mCapturingModeSelectorController.setSensorOrientation(mCurrentOrientation);
        mCapturingModeSelectorController.setStateListener(this);
        mCapturingModeSelectorController.setCurrentVisibleFlag(1);
        // Marks fast capturing as the active mode in the selector.
        mCapturingModeSelectorController.setCurrentMode(
                CapturingModeSelectorController.CapturingModeId.SEMCCAMERA_CAMERA_FASTCAPTURING);
    }

    /**
     * The left area catches touches so that a touch there closes the currently opened dialog.
     */
    private void setupDummyShortcutButtons() {
        // The listener consumes touches on the left anchor area and closes any open dialog when
        // the finger lifts.
        DummyShortcutButtonTouchListener listener
                = new DummyShortcutButtonTouchListener();
        mLeftAreaTouchEventSweeper = mActivity.findViewById(R.id.layout_anchor_left);
        mLeftAreaTouchEventSweeper.setOnTouchListener(listener);
    }

    private void setupFlashSettingButton() {
        SettingsShortcutItem flashIcon = (SettingsShortcutItem) mActivity.findViewById(R.id.flash_icon);
        // This manager handles only the FLASH key, and its dialogs use the overlay as parent; this
        // finder is both its dialog-state listener and its value-change listener.
        mSettingsDialogManager = new SettingsDialogManager(mActivity, mStateMachine, flashIcon, ParameterKey.FLASH, mHeadUpDisplay);
        mSettingsDialogManager.registerListener(this);
        mSettingsDialogManager.setOnSettingValueChangedListener(this);
        mSettingsDialogManager.setSensorOrientation(mCurrentOrientation);
    }

    private void setupNotificationIndicator() {
        mSceneIndicatorIcon = (RotatableImageView)mActivity.findViewById(R.id.scene_indicator_icon);
        mSceneIndicatorText = (TextView)mActivity.findViewById(R.id.scene_indicator_text);

        mTouchCaptureIndicator = (RotatableImageView)mActivity.findViewById(R.id.touch_capture_indicator);
        // The touch-capture icon appears only for VIEW_FINDER; otherwise it is set to GONE, which
        // the show and hide helpers never change.
        if (mTouchCapture == TouchCapture.VIEW_FINDER) {
            mTouchCaptureIndicator.setImageResource(TouchCapture.VIEW_FINDER.getNotificationIconId());
        } else {
            mTouchCaptureIndicator.setVisibility(View.GONE);
        }

        mGeoTagIndicator = (RotatableImageView)mActivity.findViewById(R.id.geo_tag_indicator);
        // With geotagging on, the icon starts with the acquiring animation until onAcquired swaps
        // it.
        if (mActivity.isGeoTagEnabled()) {
            startGeotagIndicatorAnimation();
        } else {
            mGeoTagIndicator.setVisibility(View.GONE);
        }

        mRemainCaptureCountNumber = (NumberImageView)mActivity.findViewById(R.id.remain_capture_count_number_indicator);
        mRemainCaptureCountStorage = (RotatableImageView)mActivity.findViewById(R.id.remain_capture_count_storage_indicator);
        // The storage indicator is prepared first, then everything is hidden; changeToIdleView
        // makes the indicators visible later.
        calculateRemainStorage();
        invisibleAllNotificationIndicators();
    }

    /**
     * The cast expects the GPS-acquiring resource to be an animation drawable; start is needed
     * because it does not run by itself.
     */
    private void startGeotagIndicatorAnimation() {
        mGeoTagIndicator.setImageResource(R.drawable.cam_acquiring_gps_anim);
        AnimationDrawable geotagAnim = (AnimationDrawable)mGeoTagIndicator.getDrawable();
        geotagAnim.start();
    }

    @Override
    public void onAcquired(final boolean isGpsAcquired, final boolean isNetworkAcquired) {
        // Ignores which location source was found; the icon changes only when geotagging was on at
        // setup, since a GONE or missing icon is skipped.
        if (mGeoTagIndicator != null && mGeoTagIndicator.getVisibility() != View.GONE) {
            mGeoTagIndicator.setImageResource(R.drawable.cam_acquired_gps_icn);
            mGeoTagIndicator.invalidate();
        }
    }

    @Override
    public void onLost() {
        // Going back to the acquiring animation shows that the fix was lost; this is skipped under
        // the same conditions as onAcquired.
        if (mGeoTagIndicator != null && mGeoTagIndicator.getVisibility() != View.GONE) {
            startGeotagIndicatorAnimation();
            mGeoTagIndicator.invalidate();
        }
    }

    private boolean checkRemainStorageCapacityIsEnough() {
        // Each call asks the calculator again; more than 50 remaining captures counts as enough,
        // so the indicator stays hidden.
        return RemainingCapacityCalculator.getRemainCaptureCount(mResolution) > 50L;
    }

    private boolean checkRemainStorageCapacityIsZero() {
        return RemainingCapacityCalculator.getRemainCaptureCount(mResolution) == 0;
    }

    /**
     * If the remain number of photos which device should storage is small than default,
     * the indicator will be show.
     */
    private void calculateRemainStorage() {
        // More than 50 shots left hides the indicator; otherwise the count is shown, and at 0 the
        // state machine is also asked to recheck storage, a full-memory error is shown and
        // EVENT_EXTERNAL_STORAGE_FULL is sent. For example, 51 hides it, 50 shows 50, and 0 shows
        // 0 plus the error.
        if (checkRemainStorageCapacityIsEnough()) {
            hideRemainIndicator();
        } else {
            prepareRemainIndicator();
            // The long count is narrowed to int for the number view; in this branch it is at most
            // 50.
            updateRemainIndicator((int) RemainingCapacityCalculator.getRemainCaptureCount(mResolution));
            if (checkRemainStorageCapacityIsZero()) {
                mStateMachine.sendStaticEvent(StateMachine.StaticEvent.EVENT_REQUEST_TO_CHECK_EXTERNAL_STORAGE_STATE,
                        (Object[])null);
                mActivity.getMessagePopup().showErrorOk(R.string.cam_strings_error_memory_ims_full_txt,
                        R.string.cam_strings_error_memory_title_txt, true);
                mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_EXTERNAL_STORAGE_FULL, (Object[])null);
            }
        }
    }

    private void hideRemainIndicator() {
        // The null checks let this run before the indicators exist and after teardown.
        if (mRemainCaptureCountNumber != null) {
            mRemainCaptureCountNumber.setVisibility(View.GONE);
        }
        if (mRemainCaptureCountStorage != null) {
            mRemainCaptureCountStorage.setVisibility(View.GONE);
        }
    }

    private void prepareRemainIndicator() {
        if (mRemainCaptureCountStorage != null) {
            mRemainCaptureCountStorage.setImageResource(R.drawable.cam_vf_remain_number_memory_card_icn);
        }
        if (mRemainCaptureCountNumber != null) {
            // INVISIBLE rather than VISIBLE: the visibility helpers only change views that are not
            // GONE, so this just brings the indicator back under their control.
            mRemainCaptureCountNumber.setVisibility(View.INVISIBLE);
        }
        if (mRemainCaptureCountStorage != null) {
            mRemainCaptureCountStorage.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRemainIndicator(final int number) {
        // No null check here, so this expects prepareRemainIndicator to have run on existing
        // views.
        mRemainCaptureCountNumber.setNumber(number);
    }

    /**
     * GONE marks an indicator whose feature is off, so only the others are shown; the scene icon
     * and text always become visible, and the text is cleared.
     */
    private void visibleAllNotificationIndicators() {
        mSceneIndicatorIcon.setVisibility(View.VISIBLE);
        mSceneIndicatorText.setVisibility(View.VISIBLE);
        mSceneIndicatorText.setText(null);

        if (mTouchCaptureIndicator.getVisibility() != View.GONE) {
            mTouchCaptureIndicator.setVisibility(View.VISIBLE);
        }

        if (mGeoTagIndicator.getVisibility() != View.GONE) {
            mGeoTagIndicator.setVisibility(View.VISIBLE);
        }

        if (mRemainCaptureCountNumber.getVisibility() != View.GONE) {
            mRemainCaptureCountNumber.setVisibility(View.VISIBLE);
        }

        if (mRemainCaptureCountStorage.getVisibility() != View.GONE) {
            mRemainCaptureCountStorage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as visibleAllNotificationIndicators, hiding instead, so GONE indicators stay
     * GONE.
     */
    private void invisibleAllNotificationIndicators() {
        mSceneIndicatorIcon.setVisibility(View.INVISIBLE);
        mSceneIndicatorText.setVisibility(View.INVISIBLE);
        mSceneIndicatorText.setText(null);

        if (mTouchCaptureIndicator.getVisibility() != View.GONE) {
            mTouchCaptureIndicator.setVisibility(View.INVISIBLE);
        }

        if (mGeoTagIndicator.getVisibility() != View.GONE) {
            mGeoTagIndicator.setVisibility(View.INVISIBLE);
        }

        if (mRemainCaptureCountNumber.getVisibility() != View.GONE) {
            mRemainCaptureCountNumber.setVisibility(View.INVISIBLE);
        }

        if (mRemainCaptureCountStorage.getVisibility() != View.GONE) {
            mRemainCaptureCountStorage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The zoom bar's layout margin is shifted by half the gap between display and surface widths
     * so it lines up with the preview. For example, an 854-pixel display and a 640-pixel surface
     * add 107 to the margin.
     */
    private void setupZoomIndicator() {
        mZoombar = (Zoombar)mActivity.findViewById(R.id.zoombar_landscape);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mZoombar.getLayoutParams();

        // Calculate the left margin in order to center according to the preview size.
        Rect rect = getDisplayRect(mActivity);
        // Uses the surface's current laid-out width, so the result depends on the surface having
        // been resized already.
        int left = (rect.width() - mViewFinder.getWidth()) /2;
        int defaultLeft = params.leftMargin;
        params.leftMargin = defaultLeft + left;

        mZoombar.setLayoutParams(params);
        mZoombar.setSensorOrientation(mCurrentOrientation);
        mZoombar.initZoom();
        mZoombar.setVisibility(View.INVISIBLE);
    }
    /**
     * The lock state can change while paused, so the photo stack's security level is set again on
     * each resume.
     */
    private void resumeView() {
        if (mPhotoStack != null) {
            if (mActivity.isDeviceInSecurityLock()) {
                mPhotoStack.updateSecurityLevel(PhotoStack.SecurityLevel.NEWLY_ADDED_CONTENT_ONLY);
            } else {
                mPhotoStack.updateSecurityLevel(PhotoStack.SecurityLevel.NORMAL);
            }
        }
    }

    /**
     * Stops photo stack loading and closes whichever dialog is open; unlike closeCurrentDialog, it
     * also closes the overlay alert dialog.
     */
    private void pauseView() {
        if (mPhotoStack != null) {
            mPhotoStack.clearLocalCache();
            mPhotoStack.pauseLoading();
        }
        if (mCurrentShownDialog != null) {
            switch (mCurrentShownDialog) {
                case DIALOG_CAPTURING_MODE_SELECTOR:
                    mCapturingModeSelectorController.closeDialog();
                    break;
                case DIALOG_OVERLAY_ALERT_DIALOG:
                    mActivity.requestCloseOverlayAlertDialog();
                    break;
                case DIALOG_SETTING_DIALOG:
                    mSettingsDialogManager.close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Detaches each listener before dropping the reference, and releases the photo stack; only
     * overlay fields are cleared.
     */
    private void getDownHeadUpDisplay() {
        if (mHeadUpDisplay != null) {
            mFocusRectangles = null;
            mCaptureButton.setCaptureAreaStateListener(null);
            mCaptureButton = null;
            mViewFinderCaptureArea.setCaptureAreaStateListener(null);
            mViewFinderCaptureArea = null;
            mPhotoVideoSwitch.setStateListener(null);
            mPhotoVideoSwitch = null;
            mPhotoStack.release();
            mPhotoStack.setPhotoStackStateListener(null);
            mPhotoStack = null;
            mCapturingModeSelectorController.setStateListener(null);
            mCapturingModeSelectorController.setSelectorButton(null);
            mCapturingModeSelectorController.setDialogParentView(null);
            mCapturingModeSelectorController = null;
            mLeftAreaTouchEventSweeper.setOnTouchListener(null);
            mLeftAreaTouchEventSweeper = null;
            mSettingsDialogManager.unRegisterListener(this);
            mSettingsDialogManager = null;
            mSceneIndicatorIcon = null;
            mSceneIndicatorText = null;
            mTouchCaptureIndicator = null;
            mGeoTagIndicator = null;
            mRemainCaptureCountStorage = null;
            mRemainCaptureCountNumber = null;
            mZoombar = null;
            mHeadUpDisplay = null;
        }
    }

    /**
     * Maps each capture state to one overlay look; states that are not listed change nothing.
     */
    private void onViewFinderStateChanged(final StateMachine.CaptureState state, final Object... objects) {
        switch (state) {
            case STATE_RESUME:
                mViewFinder.setVisibility(View.VISIBLE);
                resumeView();
                changeToIdleView();
                break;
            case STATE_PHOTO_STANDBY:
                mCurrentShownDialog = null;
                changeToIdleView();
                break;
            case STATE_PHOTO_ZOOMING:
                changeToZoomingView();
                break;
            case STATE_PHOTO_STANDBY_DIALOG:
                // For this state, the first argument must be the DialogKind that opened.
                mCurrentShownDialog = (StateMachine.DialogKind)objects[0];
                changeToDialogView(mCurrentShownDialog);
                break;
            case STATE_PHOTO_AF_SEARCH:
            case STATE_PHOTO_AF_SEARCH_IN_TOUCH:
            case STATE_PHOTO_AF_SEARCH_IN_TOUCH_DRAGGING_FOCUS_POSITION:
                changeToFocusSearchView();
                break;
            case STATE_PHOTO_AF_DONE:
            case STATE_PHOTO_AF_DONE_IN_TOUCH:
                // For these states, the first argument must be a Boolean focus result.
                changeToFocusDoneView((Boolean)objects[0]);
                break;
            case STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE: // Fall through
            case STATE_PHOTO_CAPTURE: // Fall through
            case STATE_PHOTO_STORE:
                changeToCaptureView();
                break;
            case STATE_PHOTO_CAPTURE_WAIT_FOR_NEXT_CAPTURE:
                // Refreshes the remaining count between shots in a burst, which can also raise the
                // storage-full error.
                calculateRemainStorage();
                break;
            case STATE_PAUSE:
                // On pause, the feedback view and preview are hidden, open dialogs are closed, and
                // then the overlay is hidden.
                hideTakePictureFeedbackView();
                mViewFinder.setVisibility(View.GONE);
                pauseView();

                changeToPauseView();
                break;
            case STATE_FINALIZE:
                // The callback is removed before the surface reference is dropped, so no later
                // surface event reaches a finder whose fields have been cleared.
                mViewFinder.getHolder().removeCallback(this);
                mViewFinder = null;
                hideTakePictureFeedbackView();
                mTakePictureFeedbackView = null;
                getDownHeadUpDisplay();
                break;
            default:
                break;
        }
    }

    /**
     * Standby look: all main controls and indicators are shown, focus rectangles are cleared, and
     * the zoom bar is hidden; it also rechecks remaining storage.
     */
    private void changeToIdleView() {
        if (mHeadUpDisplay != null) {
            calculateRemainStorage();
            mCaptureButton.setVisibility(View.VISIBLE);
            mPhotoVideoSwitch.setVisibility(View.VISIBLE);
            mPhotoStack.setVisibility(View.VISIBLE);
            mCapturingModeSelectorController.setSelectorButtonVisibility(View.VISIBLE);
            mSettingsDialogManager.setVisibility(View.VISIBLE);
            mFocusRectangles.removeSingleFocusRectAnimation();
            mFocusRectangles.clearFocusRectangles();
            visibleAllNotificationIndicators();
            mZoombar.setVisibility(View.INVISIBLE);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Hides every control and indicator, including the zoom bar.
     */
    private void changeToPauseView() {
        if (mHeadUpDisplay != null) {
            mCaptureButton.setVisibility(View.INVISIBLE);
            mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
            mPhotoStack.setVisibility(View.INVISIBLE);
            mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
            mSettingsDialogManager.setVisibility(View.INVISIBLE);
            mFocusRectangles.removeSingleFocusRectAnimation();
            mFocusRectangles.clearFocusRectangles();
            invisibleAllNotificationIndicators();
            mZoombar.setVisibility(View.INVISIBLE);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Only the zoom bar stays visible while zooming.
     */
    private void changeToZoomingView() {
        if (mHeadUpDisplay != null) {
            mCaptureButton.setVisibility(View.INVISIBLE);
            mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
            mPhotoStack.setVisibility(View.INVISIBLE);
            mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
            mSettingsDialogManager.setVisibility(View.INVISIBLE);
            mFocusRectangles.removeSingleFocusRectAnimation();
            mFocusRectangles.clearFocusRectangles();
            invisibleAllNotificationIndicators();
            mZoombar.setVisibility(View.VISIBLE);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * During focusing, the shutter button stays visible only while it is being held, so a finger
     * on it keeps it drawn; focus rectangles are left for the callers to update.
     */
    private void changeToFocusView() {
        if (mHeadUpDisplay != null) {
            if (!mCaptureButton.isTouched()) {
                mCaptureButton.setVisibility(View.INVISIBLE);
            } else {
                mCaptureButton.setVisibility(View.VISIBLE);
            }
            mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
            mPhotoStack.setVisibility(View.INVISIBLE);
            mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
            mSettingsDialogManager.setVisibility(View.INVISIBLE);
            invisibleAllNotificationIndicators();
            mZoombar.setVisibility(View.INVISIBLE);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Applies the focusing look, then draws the rectangles in their searching state.
     */
    private void changeToFocusSearchView() {
        if (mHeadUpDisplay != null) {
            changeToFocusView();
            mFocusRectangles.updateFocusRectanglesOnAutoFocusSearch();
        }
    }

    /**
     * Applies the focusing look, then draws the rectangles as focused or failed according to
     * isFocused.
     */
    private void changeToFocusDoneView(final Boolean isFocused) {
        if (mHeadUpDisplay != null) {
            changeToFocusView();
            mFocusRectangles.updateFocusRectanglesOnAutoFocusDone(isFocused);
        }
    }

    /**
     * Same visibility as the focusing look, but the focus rectangles are left untouched.
     */
    private void changeToCaptureView() {
        if (mHeadUpDisplay != null) {
            if (!mCaptureButton.isTouched()) {
                mCaptureButton.setVisibility(View.INVISIBLE);
            } else {
                mCaptureButton.setVisibility(View.VISIBLE);
            }
            mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
            mPhotoStack.setVisibility(View.INVISIBLE);
            mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
            mSettingsDialogManager.setVisibility(View.INVISIBLE);
            invisibleAllNotificationIndicators();
            mZoombar.setVisibility(View.INVISIBLE);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Each dialog kind keeps different controls: the mode selector keeps its button and the flash
     * shortcut, the photo stack keeps itself, the setting dialog keeps the selector button and
     * leaves the settings visibility unchanged, and the overlay alert keeps none. Indicators are
     * always hidden, and the zoom bar is left as it was.
     */
    private void changeToDialogView(final StateMachine.DialogKind kind) {
        if (mHeadUpDisplay != null) {
            switch (kind) {
                case DIALOG_CAPTURING_MODE_SELECTOR:
                    mCaptureButton.setVisibility(View.INVISIBLE);
                    mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
                    mPhotoStack.setVisibility(View.INVISIBLE);
                    mCapturingModeSelectorController.setSelectorButtonVisibility(View.VISIBLE);
                    mSettingsDialogManager.setVisibility(View.VISIBLE);
                    break;
                case DIALOG_OVERLAY_ALERT_DIALOG:
                    mCaptureButton.setVisibility(View.INVISIBLE);
                    mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
                    mPhotoStack.setVisibility(View.INVISIBLE);
                    mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
                    mSettingsDialogManager.setVisibility(View.INVISIBLE);
                    break;
                case DIALOG_PHOTO_STACK:
                    mCaptureButton.setVisibility(View.INVISIBLE);
                    mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
                    mPhotoStack.setVisibility(View.VISIBLE);
                    mCapturingModeSelectorController.setSelectorButtonVisibility(View.INVISIBLE);
                    mSettingsDialogManager.setVisibility(View.INVISIBLE);
                break;
                case DIALOG_SETTING_DIALOG:
                    mCaptureButton.setVisibility(View.INVISIBLE);
                    mPhotoVideoSwitch.setVisibility(View.INVISIBLE);
                    mPhotoStack.setVisibility(View.INVISIBLE);
                    mCapturingModeSelectorController.setSelectorButtonVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            invisibleAllNotificationIndicators();
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Only the mode selector and settings dialogs are closed here; the photo stack and overlay
     * alert are left open. The open handlers call this first so that only one of these two dialogs
     * is open at a time.
     */
    private void closeCurrentDialog() {
        if (mCurrentShownDialog != null) {
            switch (mCurrentShownDialog) {
            case DIALOG_CAPTURING_MODE_SELECTOR:
                mCapturingModeSelectorController.closeDialog();
                break;
            case DIALOG_SETTING_DIALOG:
                mSettingsDialogManager.close();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Send ViewFinder View event.
     * @param updateEvent  ViewUpdateEvent.
     * @param objects The object will be used for main event processing.
     **/
    public void sendViewUpdateEvent(final ViewUpdateEvent updateEvent, final Object... objects) {
        // Each event expects its own payload in objects, and the casts below fail when it is
        // missing or of another type.
        switch (updateEvent) {
            case EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY:
                setupHeadUpDisplay();
                break;
            case EVENT_REQUEST_UPDATE_SURFACE_SIZE:
                // Only the rectangle's size is used; its position is ignored because
                // resizeSurfaceView centers the surface.
                int width = ((Rect)objects[0]).width();
                int height = ((Rect)objects[0]).height();
                resizeSurfaceView(width, height);
                break;
            case EVENT_ON_DETECTED_SCENE_CHANGED:
                CameraExtension.SceneRecognitionResult sceneResult
                        = (CameraExtension.SceneRecognitionResult)objects[0];
                onSceneModeChanged(sceneResult);
                break;
            case EVENT_ON_FACE_DETECTED:
                CameraExtension.FaceDetectionResult faceResult
                        = (CameraExtension.FaceDetectionResult)objects[0];
                onFaceDetected(faceResult);
                break;
            case EVENT_ON_ZOOM_CHANGED:
                int currentZoom = (Integer)objects[0];
                onZoomChanged(currentZoom);
                break;
            case EVENT_ON_SHUTTER_DONE:
                // The black view is shown at most once, but every shutter event schedules its own
                // hide and its own HIDDEN event.
                if (!isTakePictureFeedbackViewAlreadyShown()) {
                    showTakePictureFeedbackView();
                }
                mActivity.postDelayedEvent(new Runnable() {
                    @Override
                    public void run() {
                        hideTakePictureFeedbackView();
                        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_TAKE_PICTURE_FEEDBACK_VIEW_HIDDEN, (Object[])null);
                    }
                }, TAKE_PICTURE_FEEDBACK_DURATION);
                break;
            case EVENT_ON_FOCUS_POSITION_SELECTED:
                // Expects a Point and a Boolean: true plays the touch-down animation, false shows
                // the searching rectangles. Unlike the other handlers, this one does not check
                // that the overlay exists.
                mFocusRectangles.clearFocusRectangles();
                mFocusRectangles.setFocusPosition((Point)objects[0]);
                if ((Boolean)objects[1]) {
                    mFocusRectangles.playOnTouchDownAnimationForTouchFocusRect();
                } else {
                    mFocusRectangles.updateFocusRectanglesOnAutoFocusSearch();
                }
                mHeadUpDisplay.requestLayout();
                mHeadUpDisplay.invalidate();
            break;
            case EVENT_FORCE_PAUSE_VIEW_FINDER:
                // Falls through into default, which only breaks.
                changeToPauseView();
            default:
                break;
        }
    }

    /**
     * A recognized scene other than AUTO takes priority, then the macro range; in any other case
     * the icon and text are cleared and hidden. The text is shown only in landscape and hides
     * itself after the fade-out animation's offset plus duration.
     */
    private void onSceneModeChanged(final CameraExtension.SceneRecognitionResult result) {
        if (mHeadUpDisplay != null) {
            RecognizedScene scene = RecognizedScene.create(SceneMode.get(result.sceneMode));
            int sceneIconId;
            int sceneTextId;
            if (scene != null && scene.getSceneMode() != SceneMode.AUTO) {
                sceneIconId = scene.getIconId();
                sceneTextId = scene.getTextId();
            } else if (result.isMacroRange) {
                sceneIconId = R.drawable.cam_scene_recog_macro_icn;
                sceneTextId = R.string.cam_strings_focus_mode_macro_txt;
            } else {
                mSceneIndicatorIcon.setVisibility(View.INVISIBLE);
                mSceneIndicatorText.setVisibility(View.INVISIBLE);
                mSceneIndicatorIcon.setImageDrawable(null);
                mSceneIndicatorText.setText(null);
                return;
            }
            mSceneIndicatorIcon.setImageResource(sceneIconId);
            mSceneIndicatorIcon.setSensorOrientation(mCurrentOrientation);
            mSceneIndicatorIcon.setVisibility(View.VISIBLE);
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSceneIndicatorText.setText(sceneTextId);
                mSceneIndicatorText.setVisibility(View.VISIBLE);

                // The animation is loaded only to read its timing; it is not started on the view
                // here.
                AlphaAnimation fadeoutAnimation = (AlphaAnimation)
                        AnimationUtils.loadAnimation(mActivity, R.anim.notification_fade_out);
                if (mSceneIndicatorTextRunnable == null) {
                    mSceneIndicatorTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mSceneIndicatorText != null) {
                                mSceneIndicatorText.setVisibility(View.INVISIBLE);
                            }
                        }
                    };
                }
                // Cancelling the pending hide restarts the timer, so quick scene changes keep the
                // latest text up for the full time.
                mSceneIndicatorText.removeCallbacks(mSceneIndicatorTextRunnable);
                mSceneIndicatorText.postDelayed(mSceneIndicatorTextRunnable,
                        fadeoutAnimation.getStartOffset() + fadeoutAnimation.getDuration());
                mSceneIndicatorText.setVisibility(View.VISIBLE);
            } else {
                mSceneIndicatorText.setText(null);
                mSceneIndicatorText.setVisibility(View.INVISIBLE);
            }
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    private void onFaceDetected(final CameraExtension.FaceDetectionResult result) {
        if (mHeadUpDisplay != null) {
            // The face result is passed to the focus rectangles, which draw it; this class only
            // triggers the redraw.
            mFocusRectangles.onFaceDetected(result);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * Called when current zoom is changed.
     *
     * @param currentZoom The value of current zoom position.
     */
    private void onZoomChanged(final int currentZoom) {
        if (mHeadUpDisplay != null) {
            Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);
            // Without camera parameters, the zoom bar gets a maximum of 0.
            int maxZoom = 0;
            if (params != null) {
                maxZoom = params.getMaxZoom();
            }
            mZoombar.zoom(currentZoom, maxZoom);
            mHeadUpDisplay.requestLayout();
            mHeadUpDisplay.invalidate();
        }
    }

    /**
     * @return OrientationListenerFromSensor.
     */
    public ExtendedActivity.OrientationListenerFromSensor getOrientationListenerFromSensor() {
        // This object is itself the sensor-orientation listener, so the activity can register it
        // directly.
        return this;
    }

    @Override
    public void onOpenPhotoStackMenu() {
        // Opening the photo stack menu is reported as a dialog, which leads to
        // STATE_PHOTO_STANDBY_DIALOG with DIALOG_PHOTO_STACK.
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_OPENED,
                StateMachine.DialogKind.DIALOG_PHOTO_STACK);
    }

    @Override
    public void onClosePhotoStackMenu() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_CLOSED, (Object[])null);
    }

    @Override
    public void onShowPhotoStackDialog() {
        if (mWindowCover == null) {
            mWindowCover = mActivity.findViewById(R.id.camera_window_cover);
        }
        // The cover is shown and the orientation is unlocked while the stack dialog is up; the
        // stack then finishes its preparation.
        mWindowCover.setVisibility(View.VISIBLE);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mPhotoStack.completePreparationForDialogShowing();
    }

    @Override
    public void onHidePhotoStackDialog() {
        // Landscape is requested again when the stack dialog closes, undoing the unlock from
        // onShowPhotoStackDialog.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mWindowCover != null) {
            mWindowCover.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChangedPhotoStackState(final PhotoStack.State state) {
    }

    @Override
    public void onLaunchApplication() {
        // Pauses capture and requests portrait before another application takes over.
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_PAUSE, (Object[])null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onLoadThumbnail(final int thumbnailTotalCount) {
    }

    @Override
    public void onDialogStateChanged(final CapturingModeSelectorController controller, final boolean opening) {
        // Another open dialog is closed before the selector is reported as open.
        if (opening) {
            closeCurrentDialog();
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_OPENED,
                    StateMachine.DialogKind.DIALOG_CAPTURING_MODE_SELECTOR);
        } else {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_CLOSED, (Object[])null);
        }
    }

    @Override
    public void onModeSelect(final CapturingModeSelectorController controller,
            final CapturingModeSelectorController.CapturingModeId modeId) {
        // The activity is aborted first; camera modes then go through launchAdvancedCamera and
        // requestFinish3DCameraActivity, while the three 3D modes go through launch3DCamera and
        // requestFinishCameraActivity. Any other mode, fast capturing included, only aborts.
        mActivity.abort();

        switch (modeId) {
            case SEMCCAMERA_CAMERA_NORMAL:
                ApplicationLauncher.launchAdvancedCamera(mActivity,
                        0,
                        1,
                        "manual", true);
                mActivity.requestFinish3DCameraActivity();
                break;
            case SEMCCAMERA_CAMERA_SCENERECOGNITION:
                ApplicationLauncher.launchAdvancedCamera(mActivity,
                        0,
                        1,
                        "scene_recognition", true);
                mActivity.requestFinish3DCameraActivity();
                break;
            case SEMCCAMERA_CAMERA_FRONT:
                ApplicationLauncher.launchAdvancedCamera(mActivity,
                        1,
                        1,
                        null, true);
                mActivity.requestFinish3DCameraActivity();
                break;
            case SEMCCAMERA_VIDEO_MAIN:
                ApplicationLauncher.launchAdvancedCamera(mActivity,
                        0,
                        2,
                        null, true);
                mActivity.requestFinish3DCameraActivity();
                break;
            case SEMCCAMERA_VIDEO_FRONT:
                ApplicationLauncher.launchAdvancedCamera(mActivity,
                        1,
                        2,
                        null, true);
                mActivity.requestFinish3DCameraActivity();
                break;
            case THREEDCAMERA_3DPANPRAMA:
                ApplicationLauncher.launch3DCamera(mActivity,
                        "com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "3D_panorama", false);
                mActivity.requestFinishCameraActivity();
                break;
            case THREEDCAMERA_SWEEPPANPRAMA:
                ApplicationLauncher.launch3DCamera(mActivity,
                        "com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "sweep_panorama", false);
                mActivity.requestFinishCameraActivity();
                break;
            case THREEDCAMERA_SWEEPMULTI:
                ApplicationLauncher.launch3DCamera(mActivity,
                        "com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "multi_angle", false);
                mActivity.requestFinishCameraActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChangedToPhotoMode() {
        // Photo mode is already current, so the switch change is accepted without further action.
        return true;
    }

    @Override
    public boolean onChangedToVideoMode() {
        // Leaves for the video camera only when the state machine allows finishing, and returns
        // whether it did.
        boolean isFinished = false;
        if (mStateMachine.canApplicationBeFinished()) {
            mActivity.abort();
            ApplicationLauncher.launchAdvancedCamera(mActivity,
                    0,
                    2,
                    null, true);
            isFinished = true;
        }
        return isFinished;
    }

    @Override
    public void onCaptureAreaTouched(final Point touchPoint) {
        // The focus point is set only when the area supplies one, and it is marked as a first
        // touch; the capture-button touch event is always sent.
        if (touchPoint != null) {
            setFocusPositionToDeviceAndViewFinder(touchPoint, true);
        }
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, (Object[])null);
    }

    @Override
    public void onCaptureAreaMoved(final Point movingPoint) {
        // Starts touch focus search before moving the focus point, and treats the move as a later
        // touch.
        if (movingPoint != null) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_START_AF_SEARCH_IN_TOUCH, (Object[])null);
            setFocusPositionToDeviceAndViewFinder(movingPoint, false);
        }
    }

    private void setFocusPositionToDeviceAndViewFinder(
            final Point touchPoint, final boolean isFirstTouch) {
        // The raw screen point goes to the viewfinder, and the 0-to-1 ratio goes to the device.
        PointF positionRatio = convertTouchPointToDevicePreviewPositionRatio(touchPoint);
        mStateMachine.sendStaticEvent(StateMachine.StaticEvent.EVENT_SET_FOCUS_POSITION, touchPoint, positionRatio,
                isFirstTouch);
    }

    @Override
    public void onCaptureAreaStopped() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_START_AF_SEARCH_IN_TOUCH_STOP, (Object[])null);
    }

    @Override
    public void onCaptureAreaReleased(final Point point) {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE, (Object[])null);
    }

    @Override
    public void onCaptureAreaCanceled() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_CANCEL, (Object[])null);
    }

    private boolean isTakePictureFeedbackViewAlreadyShown() {
        // The view is GONE or INVISIBLE whenever it is not shown.
        return mTakePictureFeedbackView.getVisibility() == View.VISIBLE;
    }

    private void showTakePictureFeedbackView() {
        if (mTakePictureFeedbackView != null) {
            mTakePictureFeedbackView.setVisibility(View.VISIBLE);
        }
    }

    private void hideTakePictureFeedbackView() {
        if (mTakePictureFeedbackView != null) {
            mTakePictureFeedbackView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Convert a touch point on the whole screen to a position ratio within the preview surface.
     **/
    private PointF convertTouchPointToDevicePreviewPositionRatio(final Point touchPoint) {
        // Assumes the surface is centered on the display, as resizeSurfaceView sets it. For
        // example, on an 854x480 display with a 640x480 surface, a touch at (427, 240) becomes
        // (320, 240) and the ratio is (0.5, 0.5).
        Rect displayRect = getDisplayRect(mActivity);
        int canvasWidth = displayRect.width();
        int canvasHeight = displayRect.height();
        int previewWidth = mViewFinder.getWidth();
        int previewHeight = mViewFinder.getHeight();

        // Calculate relative position from Surfaceview preview level.
        int relativePointX = touchPoint.x - (canvasWidth - previewWidth) / 2;
        int relativePointY = touchPoint.y - (canvasHeight - previewHeight) / 2;

        float ratioWidth = (float)relativePointX / previewWidth;
        float ratioHeight = (float)relativePointY / previewHeight;

        // Ratios are not clamped, so touches outside the preview give values below 0 or above 1.
        return new PointF(ratioWidth, ratioHeight);
    }

    @Override
    public void onSettingsDialogOpen(final boolean fromShortcut, final ParameterKey parameter) {
        // Another open dialog is closed first; the shortcut flag and parameter are not used.
        closeCurrentDialog();
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_OPENED,
                StateMachine.DialogKind.DIALOG_SETTING_DIALOG);
    }

    @Override
    public void onSettingsDialogClose() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_CLOSED, (Object[])null);
    }

    @Override
    public void onSettingsDialogCancel() {
        // Cancelling is reported the same way as closing.
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_DIALOG_CLOSED, (Object[])null);
    }

    @Override
    public void onSettingValueChanged(final ParameterKey key, final ParameterValue value) {
        // Only FLASH changes the parameters; any other key still goes through
        // tryToSetCameraParameters unchanged. The value is saved only when the camera accepts the
        // parameters.
        boolean isSuccess = false;
        Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);
        switch (key) {
            case FLASH:
                String target = value.getValue();
                if (target != null) {
                    params.setFlashMode(target);
                }
                break;
            default:
                break;
        }
        isSuccess = mStateMachine.tryToSetCameraParameters(params);

        if (isSuccess) {
            SharedPreferences.Editor editor = mPrefs.edit();

            ParameterValueHolder<ParameterValue> paramHolder = new ParameterValueHolder<ParameterValue>(value);
            paramHolder.set(value);
            String spValue = paramHolder.createValueString();
            String prefix = SharedPreferencesManager.getPrefix(1, 0);
            // The preferences key is the prefix followed by the enum constant name.
            String spKey = prefix + key.name();
            editor.putString(spKey, spValue).apply();
        }
    }

    /**
     * Reposts itself every 100 until the current state can run asynchronous work, and then sets up
     * the overlay; it stops quietly once the state machine or surface is gone.
     */
    class ReTrySetupHeadUpDisplayTask implements Runnable {
        private static final String TAG = "ViewFinderReTrySetupHeadUpDisplayTask";

        @Override
        public void run() {
            if (mStateMachine != null && mViewFinder != null) {
                if (mStateMachine.canCurrentStateHandleAsynchronizedTask()) {
                    setupHeadUpDisplay();
                } else {
                    retry();
                }
            }
        }

        private void retry() {
            mActivity.postDelayedEvent(new ReTrySetupHeadUpDisplayTask(), 100);
        }
    }

    /**
     * Valid event for Camera.ViewFinder to know while Camera is running.
     **/
    public enum ViewUpdateEvent {
        /**
         * Takes no payload.
         */
        EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY,
        /**
         * Payload: a Rect whose width and height become the surface size.
         */
        EVENT_REQUEST_UPDATE_SURFACE_SIZE,
        /**
         * Payload: a scene recognition result.
         */
        EVENT_ON_DETECTED_SCENE_CHANGED,
        /**
         * Payload: a face detection result.
         */
        EVENT_ON_FACE_DETECTED,
        /**
         * Payload: the current zoom position as an Integer.
         */
        EVENT_ON_ZOOM_CHANGED,
        EVENT_ON_SHUTTER_DONE,
        /**
         * Payload: a Point and a Boolean that chooses the touch-down animation.
         */
        EVENT_ON_FOCUS_POSITION_SELECTED,
        EVENT_FORCE_PAUSE_VIEW_FINDER
    }

    /**
     * Returns false when no viewfinder capture area exists, that is before setup or after
     * teardown.
     */
    public boolean isInTouchCaptureArea(final MotionEvent event) {
        boolean areaContainsTheEvent = false;
        if (mViewFinderCaptureArea != null) {
            areaContainsTheEvent = mViewFinderCaptureArea.contains(event);
        }
        return areaContainsTheEvent;
    }

    public void release() {
        // Undoes the storage-listener registration made when the photo stack was set up.
        mActivity.removeExternalStorageListener(mPhotoStack);
    }

    /**
     * Closes the open dialog on lift or cancel rather than on press, and returns true so the touch
     * never reaches views below the left area.
     */
    class DummyShortcutButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent motion) {
            switch (motion.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    closeCurrentDialog();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
