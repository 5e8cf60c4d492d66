package com.sonyericsson.android.camera.view;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.CameraConfigManager;
import com.sonyericsson.android.camera.CameraExtensionValues;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.recentshot.RecentShotController;
import com.sonyericsson.android.camera.recentshot.RecentShotGridView;
import com.sonyericsson.android.camera.view.settings.SettingsController;
import com.sonyericsson.android.camera.view.settings.SettingsResources;
import com.sonyericsson.android.camera.view.slidingdrawer.RecentShotSlidingDrawer;
import com.sonyericsson.android.camera.view.slidingdrawer.SettingsSlidingDrawer;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;
import com.sonyericsson.cameraextension.CameraExtension;

/**
 * The viewfinder window. It holds the preview surface and the views drawn over it (AF rectangles,
 * face frames, zoom bars, notification icons, self-timer, recording and capture feedback views)
 * and the two sliding drawers with the settings and the recent shots. The controllers reach all
 * of them through this class.
 * <p>
 * The drawers are wired when the layout is inflated. Their orientation, resume and fade-in wait
 * for the first preview: prepare() and startFadeinAnimation(). After that, the activity resumes
 * and pauses them through onResume() and onPause().
 */
public class CameraWindow extends RelativeLayout {

    private static final String TAG = "CameraWindow";

    /**
     * Modes given to showIdleView, showDefaultView and hideDefaultView.
     */
    private static final int MODE_PHOTO = 1;
    private static final int MODE_VIDEO = 2;

    /**
     * Events of SlidingDrawerController.onResume: a one-shot launch opens only the settings
     * drawer.
     */
    private static final int DRAWER_RESUME_NORMAL = 0;
    private static final int DRAWER_RESUME_ONE_SHOT = 1;

    /**
     * setNotificationGps state that shows the icon.
     */
    private static final int GPS_ON = 1;

    /**
     * Media types of RecentShotController.addComplete.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Aspect ratios of TouchGuideAnimation.
     */
    private static final int ASPECT_RATIO_4_BY_3 = 0;
    private static final int ASPECT_RATIO_16_BY_9 = 1;

    /**
     * setAlpha takes 0 (transparent) to 255 (opaque).
     */
    private static final int ALPHA_MAX_VALUE = 255;

    /**
     * Durations of the drawer fade-in and of the shutter back fade-out, in ms.
     */
    private static final int TRAY_FADE_IN_DURATION = 300;
    private static final int SHUTTER_ANIME_BACK_FADE_OUT_DURATION = 200;

    private SurfaceView mSurfaceView;
    private View mFinderFrame;
    private AfRectangles mAfRectangles;
    private DetectedFaceRectangles mFaceRectangles;
    private Zoombar mZoombar;
    private Zoombar mVideoZoombar;
    private View mNotificationLayer;
    private ImageView mSceneIcon;
    private ImageView mGpsIcon;
    private MacroIcon mMacroIcon;
    private ImageView mSelfTimerView;
    private ProgressBar mSmileGauge;
    private View mRecordingView;
    private TextView mRecordingTime;
    private ProgressBar mRecordingProgress;
    private View mTakePictureFeedbackView;
    private View mShutterAnimeBack;
    private View mDrawerBackgroundView;
    private View mBlackView;
    private RelativeLayout mTouchGuideView;
    private TouchGuideAnimation mTouchGuideAnimation;
    private AnimationControl mTrayFadeinAnimation;
    private AnimationControl mShutterAnimeBackAnimation;

    private SlidingDrawerController mSlidingDrawerController;
    private SettingsSlidingDrawer mLeftDrawer;
    private RecentShotSlidingDrawer mRightDrawer;
    private SettingsController mSettingsController;
    private RecentShotGridView mRecentShotGridView;
    private RecentShotController mRecentShotController;

    private View.OnTouchListener mTouchAreaListener;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private Rect mFinderRect = new Rect();
    private int mMode = MODE_PHOTO;
    private boolean mIsPrepared = false;

    /**
     * Constructor used by LayoutInflater.
     *
     * @param context
     *            Context, a CameraActivity
     * @param attrs
     *            Attribute used to instantiate this class
     */
    public CameraWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mFinderFrame = findViewById(R.id.finder_frame);

        // In the order AfRectangles expects: top, left, center, right, bottom.
        TaggedRectangle[] rectangles = new TaggedRectangle[] {
                (TaggedRectangle) findViewById(R.id.af_rectangle_top),
                (TaggedRectangle) findViewById(R.id.af_rectangle_left),
                (TaggedRectangle) findViewById(R.id.af_rectangle_center),
                (TaggedRectangle) findViewById(R.id.af_rectangle_right),
                (TaggedRectangle) findViewById(R.id.af_rectangle_bottom)
        };
        mAfRectangles = new AfRectangles(rectangles, getResources().getConfiguration().orientation);
        mFaceRectangles = (DetectedFaceRectangles) findViewById(R.id.face_rectangles);

        mZoombar = (Zoombar) findViewById(R.id.zoombar_landscape);
        mVideoZoombar = (Zoombar) findViewById(R.id.video_zoombar_landscape);

        mNotificationLayer = findViewById(R.id.notification_layer);
        mSceneIcon = (ImageView) findViewById(R.id.notification_scene);
        mGpsIcon = (ImageView) findViewById(R.id.notification_gps);
        mMacroIcon = (MacroIcon) findViewById(R.id.notification_macro_landscape);
        mSelfTimerView = (ImageView) findViewById(R.id.selftimer);
        mSmileGauge = (ProgressBar) findViewById(R.id.smile_gauge);
        mRecordingView = findViewById(R.id.recording);
        mRecordingTime = (TextView) findViewById(R.id.recording_time);
        mRecordingProgress = (ProgressBar) findViewById(R.id.recording_progress);
        mTakePictureFeedbackView = findViewById(R.id.take_picture_feedback);
        mShutterAnimeBack = findViewById(R.id.shutter_anime_back);
        mDrawerBackgroundView = findViewById(R.id.drawer_background);
        mBlackView = findViewById(R.id.black_view);

        mTouchGuideView = (RelativeLayout) findViewById(R.id.touch_guide);
        mTouchGuideAnimation = new TouchGuideAnimation(mTouchGuideView);

        mTrayFadeinAnimation = new AnimationControl(getContext());
        mShutterAnimeBackAnimation = new AnimationControl(getContext());
        mShutterAnimeBackAnimation.setListener(new AnimationControl.AnimationControlListener() {
            @Override
            public void onAnimationEnd(View target) {
                target.setVisibility(View.INVISIBLE);
            }
        });

        setupDrawers();
    }

    /**
     * Wires the drawers with their contents and listeners. SlidingDrawerController draws both
     * drawers and SettingsController lays out its categories on every drawer state change, so
     * this runs before the window is first drawn.
     */
    private void setupDrawers() {
        mSlidingDrawerController =
                (SlidingDrawerController) findViewById(R.id.sliding_drawer_controller);
        mSlidingDrawerController.setupDrawers();
        mLeftDrawer = (SettingsSlidingDrawer) findViewById(R.id.sliding_drawer_left);
        mRightDrawer = (RecentShotSlidingDrawer) findViewById(R.id.sliding_drawer_right);
        SlidingDrawerController.EventListener drawerListener =
                mSlidingDrawerController.getEventListener();

        // Left drawer: the settings categories.
        mSettingsController = (SettingsController) findViewById(R.id.settings_controller);
        View quickCategory = findViewById(R.id.quick_category);
        View advancedCategory = findViewById(R.id.advanced_category);
        View quickTextCategory = findViewById(R.id.quick_text_category);
        mSettingsController.setCategory(quickCategory, advancedCategory, quickTextCategory);
        mSettingsController.setEventListener(drawerListener);
        mSlidingDrawerController.setSettingsController(mSettingsController);
        mSlidingDrawerController.setContentView(mLeftDrawer, quickCategory, advancedCategory,
                quickTextCategory);

        // Right drawer: the recent shots.
        mRecentShotGridView = (RecentShotGridView) findViewById(R.id.recent_shot_grid);
        mRecentShotController = new RecentShotController(getContext());
        mRecentShotController.init(mRightDrawer, mRecentShotGridView);
        mRecentShotController.setDrawerListener(drawerListener);
        mSlidingDrawerController.setContentView(mRightDrawer, mRecentShotGridView, null, null);

        mSlidingDrawerController.setSlidingDrawerStateListener(mSettingsController);
        mSlidingDrawerController.setSlidingDrawerStateListener(mRecentShotController);
        mSlidingDrawerController.setSlidingDrawerStateListener(mMacroIcon);
        mSlidingDrawerController.setSlidingDrawerStateListener(mTouchGuideAnimation);
    }

    /**
     * Returns the area the preview is shown in: the preview scaled to fit the display, keeping
     * its aspect ratio, and centred. For example, 640x480 on an 854x480 display gives
     * (107, 0, 747, 480).
     *
     * @param previewWidth
     *            Preview width
     * @param previewHeight
     *            Preview height
     * @return The finder area in display coordinates
     */
    public static Rect getDisplayWidthHeight(int previewWidth, int previewHeight) {
        int displayWidth = CameraConfig.getDisplayWidth();
        int displayHeight = CameraConfig.getDisplayHeight();
        float scale = Math.min((float) displayWidth / previewWidth,
                (float) displayHeight / previewHeight);
        int width = Math.round(previewWidth * scale);
        int height = Math.round(previewHeight * scale);
        int left = (displayWidth - width) / 2;
        int top = (displayHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * @return The preview surface view
     */
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Sizes the preview surface and the AF and face frames to the finder of this preview size.
     *
     * @param previewWidth
     *            Preview width
     * @param previewHeight
     *            Preview height
     */
    public void changePreviewSize(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mFinderRect = getDisplayWidthHeight(previewWidth, previewHeight);
        setFinderSize(mSurfaceView);
        setFinderSize(mFinderFrame);
        mAfRectangles.setSize(mFinderRect.width(), mFinderRect.height());
    }

    private void setFinderSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = mFinderRect.width();
        params.height = mFinderRect.height();
        view.setLayoutParams(params);
    }

    /**
     * @return True once prepare() has run
     */
    public boolean prepared() {
        return mIsPrepared;
    }

    /**
     * Deferred setup on the first preview: puts the drawers, the settings and the recent shots in
     * the current orientation, then resumes them, which shows the drawers in their last state and
     * starts loading the recent shots.
     */
    public void prepare() {
        int orientation = getResources().getConfiguration().orientation;
        mSlidingDrawerController.setOrientation(orientation);
        mSettingsController.setOrientation(orientation);
        mRecentShotController.setOrientation(orientation);
        resumeDrawers();
        mIsPrepared = true;
    }

    /**
     * Fades the drawers in after prepare(). If a touch does something on the finder (touch
     * capture or touch focus), the touch guide is shown too.
     */
    public void startFadeinAnimation() {
        mTrayFadeinAnimation.setAlphaAnimation(mSlidingDrawerController, 0.0f, 1.0f, 0,
                TRAY_FADE_IN_DURATION, 0);
        mTrayFadeinAnimation.start();
        if (mTouchAreaListener != null) {
            // A preview wider than 3:2 is taken as 16:9.
            int aspectRatio = (mPreviewWidth * 2 > mPreviewHeight * 3)
                    ? ASPECT_RATIO_16_BY_9 : ASPECT_RATIO_4_BY_3;
            mTouchGuideAnimation.startLaunchAnimation(getResources().getConfiguration().orientation,
                    aspectRatio, new TouchGuideListener());
        }
    }

    /**
     * The activity has resumed. Before prepare() this does nothing, as prepare() resumes the
     * drawers itself.
     */
    public void onResume() {
        if (mIsPrepared) {
            resumeDrawers();
        }
    }

    /**
     * The activity is pausing: closes any settings dialog and saves the settings order, saves the
     * drawer state, hides the drawers and stops loading the recent shots.
     */
    public void onPause() {
        mSettingsController.onPause();
        mSlidingDrawerController.onPause();
        mRecentShotController.stopLoading();
    }

    private void resumeDrawers() {
        CameraActivity activity = (CameraActivity) getContext();
        int resumeEvent = activity.isLaunchAsOneShotCapturingMode()
                ? DRAWER_RESUME_ONE_SHOT : DRAWER_RESUME_NORMAL;
        mSettingsController.onResume();
        mSlidingDrawerController.onResume(resumeEvent,
                activity.getCameraConfigManager().getLastDrawerState());
        mRecentShotController.startLoading();
    }

    /**
     * The sensor orientation has changed.
     *
     * @param orientation
     *            Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT
     */
    public void setSensorOrientation(int orientation) {
        mSlidingDrawerController.setSensorOrientation(orientation);
        mSettingsController.setSensorOrientation(orientation);
        mRecentShotController.setSensorOrientation(orientation);
        mMacroIcon.setSensorOrientation(orientation);
        mTouchGuideAnimation.setSensorOrientation(orientation);
        mZoombar.setSensorOrientation(orientation);
        mVideoZoombar.setSensorOrientation(orientation);
    }

    /**
     * Puts the pieces that depend on photo or video in that mode.
     */
    private void setMode(int mode) {
        mMode = mode;
        mSettingsController.setMode(mode);
        mSlidingDrawerController.setMode(mode);
    }

    /**
     * The camera is opening: nothing of the finder is shown and touches are ignored.
     *
     * @param mode
     *            1 photo, 2 video
     */
    public void showIdleView(int mode) {
        setMode(mode);
        mAfRectangles.setMode(mode == MODE_VIDEO, View.INVISIBLE);
        hideFinderIndicators();
        mRecordingView.setVisibility(View.INVISIBLE);
        mSurfaceView.setEnabled(false);
    }

    /**
     * The finder is ready to shoot: the AF indicator is shown (never in video) and the self-timer
     * view is removed. enableTouchEvent() follows.
     *
     * @param mode
     *            1 photo, 2 video
     */
    public void showDefaultView(int mode) {
        setMode(mode);
        mAfRectangles.setMode(mode == MODE_VIDEO, View.VISIBLE);
        mSelfTimerView.setVisibility(View.INVISIBLE);
    }

    /**
     * The controller is paused: the finder indicators are hidden and touches are ignored.
     *
     * @param mode
     *            1 photo, 2 video
     */
    public void hideDefaultView(int mode) {
        setMode(mode);
        mAfRectangles.setVisibility(View.INVISIBLE);
        hideFinderIndicators();
        mTouchGuideAnimation.cancel();
        mSurfaceView.setEnabled(false);
    }

    private void hideFinderIndicators() {
        hideFaceRectangles();
        mZoombar.hide();
        mVideoZoombar.hide();
        mSmileGauge.setVisibility(View.INVISIBLE);
        mSelfTimerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Lets the touch listener of the finder receive touches again.
     */
    public void enableTouchEvent() {
        mSurfaceView.setEnabled(true);
    }

    /**
     * Attaches a touch listener to the finder.
     *
     * @param listener
     *            The listener, or null to detach it
     */
    public void setTouchAreaListener(View.OnTouchListener listener) {
        mTouchAreaListener = listener;
        mSurfaceView.setOnTouchListener(listener);
    }

    /**
     * Showing the surface creates it again, which lets the controller set the preview display.
     */
    public void showSurfaceView() {
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the surface destroys it.
     */
    public void hideSurfaceView() {
        mSurfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the AF indicator mode and position.
     *
     * @param mode
     *            0 none, 1 single, 2 multi, 3 area
     * @param previewWidth
     *            Preview width
     * @param previewHeight
     *            Preview height
     * @param area
     *            The AF area in preview coordinates for mode 3, otherwise null
     */
    public void setAfMode(int mode, int previewWidth, int previewHeight, Rect area) {
        Rect finder = getDisplayWidthHeight(previewWidth, previewHeight);
        int finderWidth = finder.width();
        int finderHeight = finder.height();
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        if (area != null) {
            // AfRectangles places the area in finder coordinates.
            float ratioWidth = (float) finderWidth / previewWidth;
            float ratioHeight = (float) finderHeight / previewHeight;
            x = Math.round(area.left * ratioWidth);
            y = Math.round(area.top * ratioHeight);
            width = Math.round(area.width() * ratioWidth);
            height = Math.round(area.height() * ratioHeight);
        }
        mAfRectangles.setFocusIndicator(mode, finderWidth, finderHeight, previewWidth,
                previewHeight, x, y, width, height);
    }

    /**
     * Changes the colour of the AF indicator.
     *
     * @param state
     *            1 normal, 2 success, 3 fail
     * @param multiResult
     *            Bits of the multi AF points in focus
     * @param isFromTouchFocus
     *            True if the AF was started by a touch; the colours are the same
     */
    public void setAfIndicatorColor(int state, int multiResult, boolean isFromTouchFocus) {
        mAfRectangles.updateAfIndicatorColor(state, multiResult);
    }

    /**
     * @return Left of the AF area in finder coordinates, 0 if none is set
     */
    public int getAfRectPosX() {
        return mAfRectangles.getAreaPosX();
    }

    /**
     * @return Top of the AF area in finder coordinates, 0 if none is set
     */
    public int getAfRectPosY() {
        return mAfRectangles.getAreaPosY();
    }

    /**
     * Shows the AF indicator of the current AF mode.
     */
    public void showAfIndicator() {
        mAfRectangles.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the AF indicator.
     */
    public void hideAfIndicator() {
        mAfRectangles.setVisibility(View.INVISIBLE);
    }

    /**
     * Auto focus has started: the AF indicator is shown in its normal colour.
     */
    public void showAutoFocusView() {
        mAfRectangles.updateAfIndicatorColor(AfRectangles.AF_IND_NORMAL, 0);
    }

    /**
     * Draws the face frames of a face detection result.
     *
     * @param result
     *            The result, or null when no face is detected
     * @param showFace
     *            True while a video is recorded; the frames are drawn the same way
     */
    public void updateFaceRectangles(CameraExtension.FaceDetectionResult result,
            boolean showFace) {
        if (result == null) {
            mFaceRectangles.clearFaces();
        } else {
            mFaceRectangles.setFaces(result, mPreviewWidth, mPreviewHeight, mFinderRect.width(),
                    mFinderRect.height());
            mFaceRectangles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the face frames.
     */
    public void hideFaceRectangles() {
        mFaceRectangles.clearFaces();
        mFaceRectangles.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the listener of a tap on a face frame.
     *
     * @param listener
     *            The listener, or null
     */
    public void setChangeFocusFaceListener(DetectedFaceRectangles.ChangeFocusFaceListener listener) {
        mFaceRectangles.setChangeFocusFaceListener(listener);
    }

    /**
     * Shows the smile score of the selected face, or of the first face when none is selected.
     *
     * @param result
     *            A face detection result with at least one face
     */
    public void updateSmileGauge(CameraExtension.FaceDetectionResult result) {
        int index = (result.indexOfSelectedFace == -1) ? 0 : result.indexOfSelectedFace;
        mSmileGauge.setProgress(result.faceData[index].smileScore);
        mSmileGauge.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the smile gauge.
     */
    public void hideSmileGauge() {
        mSmileGauge.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the zoom bar. The bar shown while recording is placed above the recording view.
     *
     * @param isRecording
     *            True while a video is recorded
     */
    public void showZoombar(boolean isRecording) {
        if (isRecording) {
            mZoombar.hide();
            mVideoZoombar.setVisibility(View.VISIBLE);
        } else {
            mVideoZoombar.hide();
            mZoombar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the zoom bar. Both bars are hidden, so a bar shown before a recording started or
     * stopped does not stay.
     *
     * @param isRecording
     *            True while a video is recorded
     */
    public void hideZoombar(boolean isRecording) {
        mZoombar.hide();
        mVideoZoombar.hide();
    }

    /**
     * Moves the zoom bars to a zoom step.
     *
     * @param value
     *            Current zoom step
     * @param maxValue
     *            Maximum zoom step
     */
    public void updateZoombar(int value, int maxValue) {
        mZoombar.zoom(value, maxValue);
        mVideoZoombar.zoom(value, maxValue);
    }

    /**
     * Moves the zoom bars back to the start.
     */
    public void initZoom() {
        mZoombar.initZoom();
        mVideoZoombar.initZoom();
    }

    /**
     * Shows the icon of a recognized scene.
     *
     * @param scene
     *            A CameraExtensionValues scene int, or -1 to hide the icon
     */
    public void setNotificationScene(int scene) {
        String sceneMode = CameraExtensionValues.convertSceneIntToString(scene);
        int resourceId = (sceneMode == null) ? SettingsResources.NO_RESOURCE_ID
                : SettingsResources.getDrawableResourceId(
                        CameraConfigManager.CameraSettings.SCENE, sceneMode);
        if (resourceId == SettingsResources.NO_RESOURCE_ID) {
            mSceneIcon.setImageDrawable(null);
            mSceneIcon.setVisibility(View.INVISIBLE);
        } else {
            mSceneIcon.setImageResource(resourceId);
            mSceneIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the geotag icon.
     *
     * @param state
     *            1 shows the icon, 0 hides it
     */
    public void setNotificationGps(int state) {
        if (state == GPS_ON) {
            mGpsIcon.setVisibility(View.VISIBLE);
        } else {
            mGpsIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the macro icon.
     *
     * @param isMacro
     *            True if the subject is in macro range
     */
    public void setNotificationMacro(boolean isMacro) {
        if (isMacro) {
            mMacroIcon.showMacroIcon();
        } else {
            mMacroIcon.hideMacroIcon();
        }
    }

    /**
     * Shows the self-timer icon of the current self-timer setting.
     */
    public void showSelftimerView() {
        CameraConfigManager configManager =
                ((CameraActivity) getContext()).getCameraConfigManager();
        Object key = (mMode == MODE_VIDEO) ? CameraConfigManager.VideoSettings.SELF_TIMER
                : CameraConfigManager.CameraSettings.SELF_TIMER;
        int resourceId = SettingsResources.getVfResourceId(key, configManager.get(key));
        if (resourceId == SettingsResources.NO_RESOURCE_ID) {
            mSelfTimerView.setImageDrawable(null);
        } else {
            mSelfTimerView.setImageResource(resourceId);
        }
        mSelfTimerView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the recording view for a new recording.
     *
     * @param maxDuration
     *            The duration limit in ms, Integer.MAX_VALUE for none. The progress bar is shown
     *            only with a limit.
     */
    public void prepareRecording(int maxDuration) {
        mRecordingTime.setText(DateUtils.formatElapsedTime(0));
        mRecordingProgress.setMax(maxDuration);
        mRecordingProgress.setProgress(0);
        if (maxDuration < Integer.MAX_VALUE) {
            mRecordingProgress.setVisibility(View.VISIBLE);
        } else {
            mRecordingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * A recording has started: the recording view replaces the self-timer view.
     */
    public void showRecordingView() {
        mSelfTimerView.setVisibility(View.INVISIBLE);
        mRecordingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the recording view.
     *
     * @param isLimitReached
     *            True when the recording reached its limit; the view is hidden either way
     */
    public void hideRecordingView(boolean isLimitReached) {
        mRecordingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the recorded time.
     *
     * @param recordingTime
     *            Recorded time in ms
     */
    public void updateRecordingTime(int recordingTime) {
        mRecordingTime.setText(DateUtils.formatElapsedTime(recordingTime / 1000));
        mRecordingProgress.setProgress(recordingTime);
    }

    /**
     * Moves the progress bar of a recording with a duration limit.
     *
     * @param recordingTime
     *            Recorded time in ms
     */
    public void updateProgressbar(int recordingTime) {
        mRecordingProgress.setProgress(recordingTime);
    }

    /**
     * The shutter has been released: the feedback flashes over the finder, and the back covers
     * the frozen finder until the preview restarts.
     */
    public void showTakePictureFeedbackView() {
        mShutterAnimeBack.clearAnimation();
        mShutterAnimeBack.setVisibility(View.VISIBLE);
        mTakePictureFeedbackView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the shutter feedback. The shutter back stays until hideShutterAnimeBack().
     */
    public void hideTakePictureFeedbackView() {
        mTakePictureFeedbackView.setVisibility(View.INVISIBLE);
    }

    /**
     * The preview runs again: the shutter back fades out.
     */
    public void hideShutterAnimeBack() {
        if (mShutterAnimeBack.getVisibility() == View.VISIBLE) {
            mShutterAnimeBackAnimation.setAlphaAnimation(mShutterAnimeBack, 1.0f, 0.0f, 0,
                    SHUTTER_ANIME_BACK_FADE_OUT_DURATION, 0);
            mShutterAnimeBackAnimation.start();
        }
    }

    /**
     * Removes the shutter back at once.
     */
    public void hideShutterAnimeBackForce() {
        mShutterAnimeBack.clearAnimation();
        mShutterAnimeBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a thumbnail for a picture or video being stored.
     *
     * @return The request id that onStoreComplete gets back
     */
    public int doGetCompressedData() {
        return mRecentShotController.add();
    }

    /**
     * The content has been added to the media store.
     *
     * @param isSuccess
     *            True if it was added
     */
    public void onAddContent(boolean isSuccess) {
        if (isSuccess) {
            mSlidingDrawerController.onPictureTaken();
        }
    }

    /**
     * Storing has completed: the thumbnail of the request gets its media. A stored content is in
     * the media store now, so the recent shots are requeried first and list it in its place.
     *
     * @param requestId
     *            The id doGetCompressedData returned
     * @param isSuccess
     *            True if it was stored
     * @param uri
     *            The media store uri of the content
     * @param mimeType
     *            The mime type of the content
     * @param orientation
     *            The rotation of the content in degrees
     */
    public void onStoreComplete(int requestId, boolean isSuccess, Uri uri, String mimeType,
            int orientation) {
        int mediaId = -1;
        if (isSuccess) {
            mediaId = (int) ContentUris.parseId(uri);
            mRecentShotController.reload();
        }
        int type = mimeType.startsWith("image/") ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
        mRecentShotController.addComplete(requestId, mediaId, orientation, type, uri, mimeType,
                isSuccess);
    }

    /**
     * Flashes the tray base of both drawers, when the finder comes back.
     */
    public void doFadeinAndFadeoutDrawer() {
        mLeftDrawer.startTrayBaseFadeInAndFadeOut();
        mRightDrawer.startTrayBaseFadeInAndFadeOut();
    }

    /**
     * Sets the opacity of the background behind the drawers. This int overload is what
     * SlidingDrawerController calls; View.setAlpha(float) is left as it is.
     *
     * @param alpha
     *            0 (transparent) to 255 (opaque)
     */
    public void setAlpha(int alpha) {
        mDrawerBackgroundView.setAlpha((float) alpha / ALPHA_MAX_VALUE);
    }

    /**
     * Covers the finder while the recent shots fill the screen.
     */
    public void showBlackView() {
        mBlackView.setVisibility(View.VISIBLE);
    }

    /**
     * Uncovers the finder.
     */
    public void hideBlackView() {
        mBlackView.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the settings reset dialog of the current mode.
     */
    public void openResetSettingsDialog() {
        mSettingsController.openResetSettingsDialog();
    }

    /**
     * Opens the geotag settings dialog.
     */
    public void openGeotagSettingsDialog() {
        mSettingsController.openGeotagSettingsDialog();
    }

    /**
     * Turns the on-screen display (drawers and notification icons) on or off, leaving the plain
     * finder.
     *
     * @param isOn
     *            True to turn it on
     */
    public void turnDisplay(boolean isOn) {
        int visibility = isOn ? View.VISIBLE : View.INVISIBLE;
        mSlidingDrawerController.setVisibility(visibility);
        mNotificationLayer.setVisibility(visibility);
    }

    /**
     * Shows the touch guide while it runs, and moves the macro icon background out of its way.
     */
    private class TouchGuideListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            mTouchGuideView.setVisibility(View.VISIBLE);
            mMacroIcon.onTouchGuideAnimationStart();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mMacroIcon.onTouchGuideAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
