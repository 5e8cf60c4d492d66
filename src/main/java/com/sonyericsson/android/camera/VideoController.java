/*
 * Drives video recording through a state machine of nested state classes. Camera, surface, phone,
 * battery and storage callbacks all become events on mCapturer. The current state (Idle,
 * ViewFinder, SelfTimerWait, AfSearch, AfDone, Capture, Store, Pause, Warning, Error or Inactive)
 * decides what happens and which state comes next. ViewFinder builds and prepares a MediaRecorder.
 * Capture records into a file path claimed from mImageManager. Store hands that file to
 * mImageManager and waits for the store result before returning to ViewFinder. Recorder
 * preparation, recorder release and file deletion each run off the calling thread. mRecordPath and
 * the recording-time fields are shared by these paths.
 */
package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;

import com.sonyericsson.android.camera.CameraConfig.PerformanceIds;
import com.sonyericsson.android.camera.CameraConfigManager.VideoSettings;
import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.android.camera.util.MeasurePerformance2;
import com.sonyericsson.android.camera.view.CameraWindow;
import com.sonyericsson.cameraextension.CameraExtension;
import com.sonyericsson.cameraextension.CameraExtension.FaceDetectionResult;
import com.sonyericsson.cameraextension.CameraExtension.ZoomState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * VideoController class is under controlling of the
 * Activity for video capture. The VideoController operates
 * a MediaRecorder of OS and a Video Setting parameters.
 * This class extends {@link com.sonyericsson.android.camera.BaseController}.
 */
public class VideoController extends BaseController implements Capturer,
        ImageManager.StoreDataCallback, View.OnTouchListener {

    /** Log cat output tag. */
    private static final String TAG = "VideoController";
    /**
     * Metadata for the clip being recorded. doStartRec creates it, mRecordingChecker reads its
     * dateTaken to compute elapsed time, and saveMovie stamps the request id onto it before
     * storing.
     */
    private TakenStatus mCurrentTakenStatus;
    /**
     * Registered on the camera device by Idle.handleSetupController, so zoom changes arrive as
     * EV_ZOOM_PROGRESS events. release() drops it.
     */
    private ZoomChangeListener mZoomChangeListener;

    /**
     * Holds the camcorder profile and the file type of a video.
     */
    public static class VideoProfile {
        /**
         * MIME type.
         */
        public String mMimeType;
        /**
         * Extension of a contents file.
         */
        public String mExt;
        /**
         * The camcorder profile.
         */
        public CamcorderProfile mCamcorderProfile;
    }
    /**
     * The class for Media Recorder.
     */
    private MediaRecorder mMediaRecorder = null;
    /**
     * The Video profile structure.
     */
    private VideoProfile mProfile;
    /**
     * The output path of the recording.
     */
    private String mRecordPath;
    /**
     * Guards mRecordPath between setupVideoDevice, which picks a new path, and
     * DeleteCurrentFileTask, which clears it from the executor thread.
     */
    private Object mRecordPathLock = new Object();
    /**
     * The Selftimer object.
     */
    protected SelfTimer mSelfTimer = null;
    /**
     * The Selftimer handler.
     */
    protected SelfTimerHandler mSelfTimerHandler;
    /**
     * The current recording time value.
     */
    protected int mCurrentRecordingTime;
    /**
     * The elapsed time at the last on-screen time update. handleVideoProgress compares it with
     * mCurrentRecordingTime so the time label changes only once per full second.
     */
    protected int mPreviousRecordingTime;
    /**
     * The maximum recording duration.
     */
    protected int mDuration;

    /**
     * Latest surface from surfaceChanged, or null after surfaceDestroyed. setupVideoDevice refuses
     * to build a recorder without it.
     */
    private SurfaceHolder mHolder;

    /**
     * Single-thread executor created lazily by deleteCurrentFile, so file deletions run one at a
     * time in submit order. release() shuts it down and nulls it.
     */
    private ExecutorService mDeleteFileExecutorService = null;

    /**
     * Instantiates a new VideoController object.
     *
     * @param context The context of this Activity.
     * @param device The CameraDevice instance to control camera device.
     * @param cameraWindow The reference to CameraWindow.
     */
    public VideoController(
            Context context,
            CameraDevice device,
            CameraWindow cameraWindow) {
        // The base class stores context, window and device. The lines below then use mContext and
        // mCameraWindow.
        super(context, cameraWindow, device);

        // The context starts in Inactive, whose constructor calls releaseMediaRecorder. No
        // recorder exists yet, so that call only re-enables auto-off, unmutes notifications and
        // finds no path to delete. setInitState later moves to Idle.
        mCapturer = new VideoCaptureContext((Activity)mContext, new Inactive());
        mSelfTimerHandler = new SelfTimerHandler();

        mFaceDetectionCallback = new FaceDetectionCallback();
        mZoomChangeListener = new ZoomChangeListener();
    }

    /**
     * Builds a fresh MediaRecorder for the current profile and prepares it, so that ViewFinder is
     * ready to record. Calls follow MediaRecorder's required order: camera, sources, format and
     * encoders, limits, output file, preview surface, then prepare. Any failure along the way
     * shows an exit popup rather than throwing.
     */
    private void setupVideoDevice() {
        // Media Recorderが生きていれば止める
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            // An old recorder is reset and released before a new one is made. The camera is then
            // reconnected so that unlockCamera below can hand it to the new recorder.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();
            mCameraDevice.reconnectCamera();
        }
        // Queues deletion of the previous path only if that file is still empty. The path is
        // captured before mRecordPath is reassigned below. The task later clears mRecordPath only
        // if it still equals that old path.
        deleteCurrentFile(true, false);

        ((CameraActivity)mContext).getShutterToneGenerator().setVideoSound(mCameraDevice);
        // The camera must be unlocked before setCamera so that the recorder can use it.
        mCameraDevice.unlockCamera();
        mMediaRecorder.setCamera(mCameraDevice.getSemcExtentionCamera());
        // With no microphone no audio source is set, and setProfile then applies only the video
        // part.
        setAudioSource(mMediaRecorder, MediaRecorder.AudioSource.MIC, mIsMicroPhone);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        setProfile(mMediaRecorder, mProfile.mCamcorderProfile, mIsMicroPhone);

        String video_size = mConfigManager.get(VideoSettings.VIDEO_SIZE);
        // Refreshes the remaining-capacity figure for the chosen video size before the limits are
        // read.
        mImageManager.updateRemain(2, video_size);
        long size = mConfigManager.getMaxFileSizeBytes();
        long duration = mConfigManager.getMaxDurationMillisecs();

        if (((CameraActivity) mContext).isOneShotVideo()) {
            // The map holds a minimum in KiB; for example, a value of 100 gives 102400 bytes. A
            // one-shot request whose size limit is below this shows an exit popup, but setup still
            // continues.
            final long videoMinSize = CameraConfig.sMovieMinSizesMap.get(video_size) * 1024;
            if (size < videoMinSize) {
                CameraLogger.e(TAG, "Video size is under min.");
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_rec_size_limit_txt);
            }
        }
        // Caps the limit at 4294967295 (2^32 - 1) bytes; a larger configured limit is passed as
        // exactly that value.
        if (size > 4294967295L) {
            size = 4294967295L;
        }
        // A recorder that rejects the limit throws RuntimeException. This is swallowed, so
        // recording proceeds without that limit.
        try {
            mMediaRecorder.setMaxFileSize(size);
        } catch (RuntimeException ex) {
            // ignore
        }

        if (((CameraActivity) mContext).isOneShotVideo()) {
            if (duration < 1000) {
                CameraLogger.e(TAG, "Duration is under 1 sec.");
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_rec_size_limit_txt);
            }
        }
        // The limit is fetched again from the config manager and compared with Integer.MAX_VALUE,
        // because setMaxDuration takes an int; for example, 30000 ms stays 30000, and anything
        // above 2147483647 is clamped. mDuration keeps the result for handleVideoProgress and the
        // window.
        if (mConfigManager.getMaxDurationMillisecs() > Integer.MAX_VALUE) {
            mDuration = Integer.MAX_VALUE;
        } else {
            mDuration = (int) duration;
        }
        try {
            mMediaRecorder.setMaxDuration(mDuration);
        } catch (RuntimeException ex) {
            // ignore
        }

        // Claims an output path, retrying up to 30 times at 100 ms intervals (about 3 s) while the
        // image manager answers "/dev/null". A null answer ends the loop with "/dev/null". A real
        // path gets the profile extension appended, for example ".mp4". An interrupt sets
        // "/dev/null", but the loop continues and the next attempt overwrites it.
        int i = 0;
        synchronized (mRecordPathLock) {
            for (i = 0; i < 30; i++) {
                mRecordPath = mImageManager.getVideoPath();
                if (mRecordPath == null) {
                    mRecordPath = "/dev/null";
                    break;
                } else if (!mRecordPath.equals("/dev/null")) {
                    mRecordPath += mProfile.mExt;
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        mRecordPath = "/dev/null";
                    }
                }
            }
            // i reaches 30 only when every attempt returned "/dev/null". A break on the last
            // attempt leaves i at 29.
            if (i >= 30) {
                mRecordPath = "/dev/null";
                CameraLogger.e(TAG, "Memory card may be locked.");
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_memory_access_error_txt);
            }
            // Set inside the lock so that a concurrent DeleteCurrentFileTask sees either the old
            // path or the completed new one.
            mMediaRecorder.setOutputFile(mRecordPath);
        }

        // Both listeners only post events. Errors become EV_VIDEO_ERROR and info such as max
        // duration or max size becomes EV_VIDEO_INFO; the current state handles them on the
        // context's thread.
        mMediaRecorder.setOnErrorListener(new ErrorCallback());
        mMediaRecorder.setOnInfoListener(new InfoCallback());

        try {
            // Without a surface, showErrorExit is shown and the method returns before prepare,
            // leaving the recorder configured but unprepared.
            if (mHolder == null || mHolder.getSurface() == null) {
                CameraLogger.e(TAG, "Surface is null.");
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_device_not_available_txt);
                return;
            }
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        } catch (NullPointerException ex) {
            CameraLogger.e(TAG, "Holder is null.", ex);
            ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                    R.string.cam_strings_error_device_not_available_txt);
            return;
        }

        // prepare runs on its own thread and the caller waits at most 3000 ms. A hung prepare then
        // leads to an error popup instead of blocking this thread indefinitely.
        PrepareMediaRecorderTask preparer = new PrepareMediaRecorderTask(mMediaRecorder);
        // prepare をメインから切り離して実行する
        try {
            Thread prepareThread = new Thread(preparer,
                    "Media Recorder Preparer");
            prepareThread.start();
            prepareThread.join(3000);
        } catch (InterruptedException e) {
            CameraLogger.i(TAG, "Media Recorder Prepareris interrupted and chouldn't prepare MediaRecorder.");
        }
        // isCompleted is true only if prepare returned without throwing within the wait. Only then
        // does the window learn the duration limit.
        if (preparer.isCompleted()) {
            mCameraWindow.prepareRecording(mDuration);
        } else {
            ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                    R.string.cam_strings_error_device_not_available_txt);
        }
    }

    /**
     * Video Recording Setting.
     *
     * @param mediaRecorder The MediaRecorder object
     * @param audioSource The AUDIO SOURCE type number
     * @param micInclude If it is true, set audio source to record video.
     */
    public void setAudioSource(MediaRecorder mediaRecorder, int audioSource, boolean micInclude) {
        // Skipping the call entirely means the recorder records no audio track.
        if (micInclude) {
            mediaRecorder.setAudioSource(audioSource);
        }
    }

    /**
     * Video Recording Setting.
     *
     * @param mediaRecorder The MediaRecorder object
     * @param profile The camcorder preference setting profile
     * @param micInclude The boolean flag for microphone setting.
     */
    public void setProfile(MediaRecorder mediaRecorder, CamcorderProfile profile,
            boolean micInclude) {
        // Without a microphone, only the video part of the profile is applied.
        if (micInclude) {
            // The full profile also sets the audio encoder, which is only valid after an audio
            // source was set. The else branch therefore copies just the video fields, with output
            // format first as MediaRecorder requires.
            mediaRecorder.setProfile(profile);
        } else {
            mediaRecorder.setOutputFormat(profile.fileFormat);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mediaRecorder.setVideoEncoder(profile.videoCodec);
        }
    }

    /**
     * Reconfigures the camera preview for the current video size and format, and resets zoom.
     * Callers are Idle setup, restartPreview and the Warning recovery path.
     */
    private void setupVideoPreview(boolean setOrientation) {
        // The preview is shrunk by 8 pixels in each dimension; for example, 800x480 becomes
        // 792x472. ViewFinder's constructor restores the full mPreviewW x mPreviewH.
        mCameraWindow.changePreviewSize(mPreviewW - 8, mPreviewH - 8);
        if (setOrientation) {
            mCameraDevice.setOrientation(2);
        }

        // Rebuilds mProfile from the settings each time, so setupVideoDevice always records with
        // the profile matching the current preview.
        mProfile = getProfile(mConfigManager.get(VideoSettings.VIDEO_SIZE),
                mConfigManager.get(VideoSettings.VIDEO_FORMAT));
        // The fps range is in thousandths of a frame per second; a 30 fps profile gives 1000 to
        // 30000.
        mCameraDevice.setPreviewFpsRange(
                1000, mProfile.mCamcorderProfile.videoFrameRate * 1000);

        int pw = mProfile.mCamcorderProfile.videoFrameWidth;
        int ph = mProfile.mCamcorderProfile.videoFrameHeight;
        // Both size pairs are set to the profile's frame size, so preview and recording use the
        // same dimensions.
        mCameraDevice.changeSize(false,
                pw, ph, pw, ph);

        // The maximum zoom step depends on the new size, so it is recomputed before zoom is reset
        // to step 0.
        setMaxZoomStep();
        initZoom();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is stored before the event is sent so that setupVideoDevice can use it when a
        // state reacts to the surface.
        mHolder = holder;
        if (holder != null) {
            mCapturer.sendEvent(Capturer.EV_SURFACE_CHANGED, 0, holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder, boolean diedWaitingSurface) {
        mHolder = null;
        // diedWaitingSurface selects sendEmergencyEvent over sendEvent for the destroy notice;
        // mHolder is cleared either way.
        if (diedWaitingSurface) {
            mCapturer.sendEmergencyEvent(Capturer.EV_SURFACE_DESTORY, 0, null);
        } else {
            mCapturer.sendEvent(Capturer.EV_SURFACE_DESTORY, 0, null);
        }
    }

    /**
     * Called by AfDone with itself as the unused argument. It does nothing if no recorder was set
     * up, for example after a failed ViewFinder setup.
     */
    public void doCapture(Object obj) {
        if (mMediaRecorder != null) {
            mCameraWindow.showRecordingView();
            ((CameraActivity)mContext).disableAutoOffTimer();
            pauseAudioPlayback();
            doStartRec();
        }
    }

    /**
     * Start the video recording.
     */
    public void doStartRec() {
        ((CameraActivity)mContext).stopAutoOffTimer();
        // The tally light forces torch mode in getFlashMode; controlPhotoLight applies it before
        // recording begins.
        setTallyLight(true);
        controlPhotoLight();

        CameraActivity activity = ((CameraActivity)mContext);

        // Fixes the metadata at recording start. A sensor reading of 90 or 270 degrees, or a
        // portrait layout when the sensor reading is unknown, gives output rotation 1 and JPEG
        // rotation 90. Any other case gives 2 and 0.
        long dateTaken = System.currentTimeMillis();
        int rotationOrientation = activity.getOrientationValue();
        int outputRotation = 2;
        int jpegRotation = 0;
        int scene = mCurrentScene;
        WeakReference<ImageManager.StoreDataCallback> callback =
                new WeakReference<ImageManager.StoreDataCallback>(this);
        // save the orientation now
        if (rotationOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // use device orientation
            switch (activity.getLastLayoutOrientation()) {
            case Portrait: // go down
            case ReversePortrait:
                outputRotation = 1;
                jpegRotation = 90;
                break;
            default: // landscape
                outputRotation = 2;
                jpegRotation = 0;
                break;
            }
        } else {
            if (rotationOrientation == 90 || rotationOrientation == 270) {
                outputRotation = 1;
                jpegRotation = 90;
            } else {
                outputRotation = 2;
                jpegRotation = 0;
            }
        }
        // No data is attached yet, and the callback is held weakly so the pending store does not
        // keep this controller alive.
        mCurrentTakenStatus = new TakenStatus(dateTaken, scene, outputRotation, jpegRotation,
                rotationOrientation, null, callback);
        // make an audio stream mute
        AudioManager audioMgr = (AudioManager)((CameraActivity)mContext).getBaseContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Notification sounds stay muted for the whole recording. Every stop path (doStopRec, the
        // failure branch below and ReleaseVideoDeviceTask) unmutes the stream again.
        audioMgr.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);

        // Both counters restart at 0 so that doStopRec's minimum-length wait and the
        // once-per-second label update measure from this take.
        mCurrentRecordingTime = 0;
        mPreviousRecordingTime = 0;
        MeasurePerformance2.measureTime(PerformanceIds.START_REC, true);

        // If start throws, the UI, mute and lights are undone and the progress poller is cleared.
        // onError then posts EV_CAMERA_ERROR with MEDIA_ERROR_SERVER_DIED, which
        // VideoCapturerState turns into the Error state.
        try {
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            mCameraWindow.hideRecordingView(false);
            // cancel an audio stream mute
            audioMgr.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            setTallyLight(false);
            controlPhotoLight();
            mRecordingCheckHandler.removeCallbacksAndMessages(null);
            onError(MediaRecorder.MEDIA_ERROR_SERVER_DIED, null);
            MeasurePerformance2.measureTime(PerformanceIds.START_REC, false);
            return;
        }
        MeasurePerformance2.measureTime(PerformanceIds.START_REC, false);
        // Set only after start succeeds. mRecordingChecker stops reposting once it turns false.
        mIsRecording = true;
        // The first progress tick comes after 100 ms, and mRecordingChecker keeps the 100 ms
        // cadence itself.
        mRecordingCheckHandler.postDelayed(mRecordingChecker, 100);
    }

    /**
     * Sends the music-service pause command as a broadcast so other playback does not go on during
     * recording.
     */
    private void pauseAudioPlayback() {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        ((CameraActivity)mContext).sendBroadcast(i);
    }

    /**
     * Created on the thread that constructs the controller, so progress ticks run on that thread's
     * looper.
     */
    Handler mRecordingCheckHandler = new Handler();

    /**
     * While recording, posts the elapsed milliseconds since dateTaken as EV_VIDEO_PROGRESS every
     * 100 ms. Capture.handleVideoProgress turns that value into mCurrentRecordingTime.
     */
    Runnable mRecordingChecker = new Runnable() {
        public void run() {
            if (mIsRecording) {
                long curTime = System.currentTimeMillis();
                // Uses wall-clock time, so a system clock change during recording shifts the
                // reported elapsed time.
                long ellapsedTime = curTime - mCurrentTakenStatus.dateTaken;
                mCapturer.sendEvent(Capturer.EV_VIDEO_PROGRESS, (int)ellapsedTime, null);
                mRecordingCheckHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Stop the video recording.
     * @return return the state of whether camera is currently in recording or not.
     */
    public boolean doStopRec() {
        ((CameraActivity)mContext).enableAutoOffTimer();
        // Stops the progress poller first so no EV_VIDEO_PROGRESS arrives after recording ends.
        mRecordingCheckHandler.removeCallbacksAndMessages(null);
        try {
            // Recordings shorter than 1 s are padded by sleeping on the calling thread before
            // stop. For example, 300 ms recorded sleeps 700 ms, and a negative time sleeps 1000
            // ms.
            if (mCurrentRecordingTime < 1000) {
                int sleepTime = mCurrentRecordingTime < 0 ? 1000 : 1000 - mCurrentRecordingTime;
                Thread.sleep(sleepTime);
            }
            // A stop failure is swallowed. The state is still reset below as if recording had
            // ended.
            mMediaRecorder.stop();
        } catch (InterruptedException ie) {
            //ignore
        } catch (RuntimeException re) {
            // ignore
        }
        mIsRecording = false;
        setTallyLight(false);
        controlPhotoLight();
        // cancel an audio stream mute
        AudioManager audioMgr = (AudioManager)((CameraActivity)mContext).getBaseContext()
                .getSystemService(Context.AUDIO_SERVICE);
        audioMgr.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        mCameraWindow.hideRecordingView(false);
        // Returns false unconditionally.
        return false;
    }

    /**
     * Handles video data storing.
     *
     * @param requestId The request ID for queueing data.
     */
    protected void saveMovie(int requestId) {
        // The measurement tag is the picture size, for example "1280x720", and onStoreComplete
        // ends the same measurement.
        MeasurePerformance2.measureTime(PerformanceIds.SAVING_TIME_VIDEO_EACH_SIZE, true,
                mPictureW + "x" + mPictureH);
        // The request id from the window's compressed-data call ties this store to the thumbnail
        // that onStoreComplete reports back.
        mCurrentTakenStatus.requestID = requestId;
        // Passes the recorded path, the last progress time and the profile's extension and MIME
        // type. An IOException only shows an OK popup, so the state stays in Store.
        try {
            mImageManager.storeVideo(mRecordPath, mCurrentRecordingTime, mCameraWindow,
                    mProfile.mExt, mProfile.mMimeType, mCurrentTakenStatus);
        } catch (IOException e) {
            ((CameraActivity)mContext).getMessagePopup().showErrorOk(
                    R.string.cam_strings_error_memory_access_error_txt);
        }
    }

    /**
     * Start Selftimer.
     */
    private void doSelfTimerStart() {
        // Any running timer is cancelled first so that only one countdown drives
        // mSelfTimerHandler.
        mCameraWindow.showSelftimerView();
        if (mSelfTimer != null) {
            mSelfTimer.cancel();
            mSelfTimer = null;
        }
        int type;
        // A setting of zero or less shows the self-timer view but starts no timer and plays no
        // tone.
        int maxtime = getSelfTimerTime(VideoSettings.SELF_TIMER);
        if (maxtime > 0) {
            // The tone type is 2 for a 10000 ms timer and 1 for every other positive length;
            // doSelfTimerCancel repeats this choice so it cancels the matching tone.
            if (maxtime == 10000) {
                type = 2;
            } else {
                type = 1;
            }
            // The timer runs 200 ms short of the setting, ticking every 250 ms; for example, 10000
            // becomes 9800. handleSelfTimerCountDown adds the 200 back, and the timeout handler
            // waits those 200 ms before capturing.
            int initialInterval = maxtime - 200;
            mSelfTimer = new SelfTimer(initialInterval, 250L,
                    mSelfTimerHandler, "SelfTimer(Video)");
            ((CameraActivity)mContext).getShutterToneGenerator().play(type);
            mSelfTimer.start();
        }
    }

    /**
     * Cancel Selftimer.
     */
    private void doSelfTimerCancel() {
        // Does nothing when no timer is running, so repeated cancels are harmless.
        if (mSelfTimer != null) {
            mSelfTimer.cancel();
            int type;
            if (getSelfTimerTime(VideoSettings.SELF_TIMER) == 10000) {
                type = 2;
            } else {
                type = 1;
            }
            ((CameraActivity)mContext).getShutterToneGenerator().cancelPlayAndBlink(type);
            mSelfTimer = null;
        }
    }

    /**
     * Each setting is first mapped onto one Parameters object at this layer, then the device
     * applies all settings together with those parameters. If the device has no parameters,
     * nothing is applied.
     */
    public void applyAllVideoSettings(EnumMap<VideoSettings, String> videoSettings) {
        Iterator<VideoSettings> keys = videoSettings.keySet().iterator();
        Parameters targetParams = mCameraDevice.getParameters();
        if (targetParams != null) {
            while (keys.hasNext()) {
                VideoSettings key = keys.next();
                applyVideoSettingInControllerLayer(key, videoSettings.get(key), targetParams);
            }
            mCameraDevice.applyAllVideoSettings(videoSettings, targetParams);
        }
    }

    /**
     * Keys without a case here are left for mCameraDevice.applyAllVideoSettings to handle.
     */
    private void applyVideoSettingInControllerLayer(VideoSettings key, String value,
            Parameters targetParams) {
        switch (key) {
            case FOCUS_MODE:
                setFocusMode(value, targetParams);
                break;
            case SCENE:
                setSceneToParameters(value, targetParams);
                break;
            case EXPOSURE_SETTING:
                setEvToParameters(value, targetParams);
                break;
            case PHOTOMETRY:
                setPhotometryToParameters(value, targetParams);
                break;
            case IMAGE_STABILIZER:
                // Any value other than "ON" turns the stabilizer off.
                if (value.equals("ON")) {
                    setImageStabilizerToParameters(
                            2, true, targetParams);
                } else {
                    setImageStabilizerToParameters(
                            2, false, targetParams);
                }
                break;
            case WHITE_BALANCE:
                setWhiteBalanceToParameters(value, targetParams);
                break;
            default:
                break;
        }
    }

    /**
     * The landscape scene forces auto focus. Other scenes restore the configured focus mode, so
     * leaving landscape brings back the user's choice.
     */
    public void setSceneToParameters(String value, Parameters targetParams) {
        if (value.equals("landscape")) {
            targetParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        } else {
            setFocusModeToParameters(mConfigManager.get(VideoSettings.FOCUS_MODE), targetParams);
        }
        targetParams.setSceneMode(value);
    }

    /**
     * Same rule as setSceneToParameters, but applied to the device directly instead of to a
     * Parameters batch.
     */
    public void setScene(String value) {
        if (value.equals("landscape")) {
            mCameraDevice.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        } else {
            setFocusModeToDevice(mConfigManager.get(VideoSettings.FOCUS_MODE));
        }
        mCameraDevice.setScene(value);
    }

    /**
     * The focus mode is always remembered, but it reaches the parameters only outside landscape
     * scene, where auto focus is forced. The view and face-detection setup follow the new value
     * regardless.
     */
    public void setFocusMode(String value, Parameters targetParams) {
        mFocusMode = value;
        if (isFocusModeSetToDevice(value)) {
            setFocusModeToParameters(value, targetParams);
        }
        setFocusModeToView(value);
        // FaceDetectionCallback compares against mFocusMode, set above, to decide whether to
        // forward results.
        setFaceDetectionToParameters(value, targetParams);
    }

    /**
     * Same rules as the Parameters overload, but applied to the device directly.
     */
    public void setFocusMode(String value) {
        mFocusMode = value;
        if (isFocusModeSetToDevice(value)) {
            setFocusModeToDevice(value);
        }
        setFocusModeToView(value);
        setFaceDetection(value);
    }

    /**
     * Reads the scene from the stored settings, not from the device, so the result follows the
     * latest configured scene.
     */
    private boolean isFocusModeSetToDevice(String value) {
        boolean result = true;
        if (mConfigManager.get(VideoSettings.SCENE).equals("landscape")) {
            result = false;
        }
        return result;
    }

    /**
     * Picture and preview rectangles are derived from the video size setting, not from the passed
     * dimensions, which only reach the base class.
     */
    public void setResolution(int pw, int ph, int sw, int sh) {
        super.setResolution(pw, ph, sw, sh);
        mPictureRect = new Rect(0, 0,
                CameraConfig.getPictureWidth(mConfigManager.get(VideoSettings.VIDEO_SIZE)),
                CameraConfig.getPictureHeight(mConfigManager.get(VideoSettings.VIDEO_SIZE)));
        mPreviewRect = new Rect(0, 0,
                CameraConfig.getPreviewWidth(mConfigManager.get(VideoSettings.VIDEO_SIZE)),
                CameraConfig.getPreviewHeight(mConfigManager.get(VideoSettings.VIDEO_SIZE)));
    }

    /**
     * Stop, reconfigure and start must run in this order, because size and fps changes are applied
     * while the preview is stopped.
     */
    public void restartPreview() {
        stopPreview(mIsFaceDetection);
        setupVideoPreview(false);
        startPreview(mIsFaceDetection);
    }

    /**
     * Any failure is reported as a camera error with MEDIA_ERROR_SERVER_DIED. It never propagates,
     * and it ends in the Error state's exit popup.
     */
    public void startPreview(boolean isFaceDetection) {
        try {
            mCameraDevice.startPreview(isFaceDetection, false);
        } catch (Exception e) {
            onError(MediaRecorder.MEDIA_ERROR_SERVER_DIED, null);
            CameraLogger.e(TAG, "startPreview failed.", e);
        }
    }

    public void stopPreview(boolean isFaceDetection) {
        mCameraDevice.stopPreview(isFaceDetection, false);
    }

    /**
     * Creates the video thumbnail for preview.
     *
     * @param filePath The Path of a capture data.
     * @return The Bitmap object of the video frame of the requested position.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // Returns null when the file cannot be read or has no frame, since every failure is
        // swallowed.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // A negative time lets the retriever return any frame it considers representative.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (IllegalArgumentException ex) {
            // ignore
        } catch (RuntimeException ex) {
            // ignore
        } finally {
            // The retriever is released on every path, including after a failed setDataSource.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * Runs ReleaseVideoDeviceTask on its own thread and waits up to 3000 ms. A timeout ends with a
     * fatal exit popup; an interrupt is only logged.
     */
    public void releaseMediaRecorder() {
        ((CameraActivity)mContext).enableAutoOffTimer();
        ReleaseVideoDeviceTask releaser = new ReleaseVideoDeviceTask();
        try {
            Thread releaseThread = new Thread(releaser, "Video Device Releaser");
            releaseThread.start();
            releaseThread.join(3000);
            if (!releaser.isCompleted()) {
                CameraLogger.e(TAG, "ReleaseVideoDeviceThread.join() timeout.");
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_fatal_txt);
            }
        } catch (InterruptedException e) {
            CameraLogger.e(TAG, "ReleaseVideoDeviceThread.join() Interrupted.");
        }
    }

    /**
     * Releases the recorder and restores the state changed for recording. It is used only through
     * releaseMediaRecorder's worker thread.
     */
    class ReleaseVideoDeviceTask implements Runnable {
        private boolean mIsCompleted = false;

        boolean isCompleted() {
            return mIsCompleted;
        }

        @Override
        public void run() {
            //AutoOff を有効化
            ((CameraActivity)mContext).enableAutoOffTimer();
            // cancel an audio stream mute
            AudioManager audioMgr = (AudioManager)((CameraActivity)mContext)
                    .getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            audioMgr.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);

            // Locking on the recorder makes this wait for a PrepareMediaRecorderTask still inside
            // prepare on the same object. The camera is reconnected only when a recorder existed,
            // because only then was it unlocked.
            if (mMediaRecorder != null) {
                synchronized (mMediaRecorder) {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                mCameraDevice.reconnectCamera();
            }

            // Deletes the current file only if it is empty, so that a recorded clip awaiting
            // storage is kept.
            deleteCurrentFile(true, false);

            mIsCompleted = true;
        }
    }

    /**
     * checkEmpty true deletes the file only if it is zero-length, false only if it holds data.
     * sendMtpEvent becomes the task's rescan flag. It does nothing when no path is set.
     */
    protected void deleteCurrentFile(boolean checkEmpty, boolean sendMtpEvent) {
        // The path is captured now, because mRecordPath may be replaced before the task runs.
        String path = mRecordPath;
        if (path != null) {
            if (mDeleteFileExecutorService == null) {
                mDeleteFileExecutorService = Executors.newSingleThreadExecutor();
            }
            mDeleteFileExecutorService.submit(new DeleteCurrentFileTask(path, checkEmpty,
                    sendMtpEvent));
        }
    }

    /**
     * Runs on the delete executor and deletes one file under a length condition. It then clears
     * mRecordPath only if it still names that file.
     */
    private class DeleteCurrentFileTask implements Runnable {
        private final String mDeletePath;
        private final boolean mIsEmpty;
        private final boolean mIsRescanRequired;

        public DeleteCurrentFileTask(String deletePath, boolean isEmpty, boolean isRescanRequired) {
            mDeletePath = deletePath;
            mIsEmpty = isEmpty;
            mIsRescanRequired = isRescanRequired;
        }

        @Override
        public void run() {
            boolean deleteResult = false;

            // A missing file has length 0, so in empty mode delete is tried and fails, and
            // deleteResult stays false.
            File f = new File(mDeletePath);
            if (mIsEmpty) {
                if (f.length() == 0 && f.delete()) {
                    deleteResult = true;
                }
            } else {
                if (f.length() > 0 && f.delete()) {
                    deleteResult = true;
                }
            }

            // If setupVideoDevice has already chosen a new path, the equality check fails and the
            // new path is left untouched.
            synchronized (mRecordPathLock) {
                if (mDeletePath.equals(mRecordPath)) {
                    // The path goes back to the image manager for reuse only when this task
                    // actually deleted it and no rescan was requested.
                    if (deleteResult && !mIsRescanRequired) {
                        mImageManager.returnUnusedFile();
                    }
                    mRecordPath = null; // Lock is held.
                }
            }
        }
    }

    /* Capturer */
    public void capture() {
        // Each of these triggers only posts an event; the current state decides whether to act.
        // For example, Warning ignores EV_KEY_CAPTURE and Idle ignores zoom progress.
        mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0, null);
    }

    public void autofocus(Rect rect) {
        mCapturer.sendEvent(Capturer.EV_KEY_AUTOFOCUS, 0, rect);
    }

    public void cancelAutoFocus() {
        mCapturer.sendEvent(Capturer.EV_KEY_AUTOFOCUS_CANCEL, 0, null);
    }

    public void startSelftimer() {
        mCapturer.sendEvent(Capturer.EV_SELF_TIMER_START, 0, null);
    }

    public void cancelSelftimer() {
        mCapturer.sendEvent(Capturer.EV_SELF_TIMER_CANCEL, 0, null);
    }

    public void startZoomIn() {
        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_IN, 0, null);
    }

    public void startZoomOut() {
        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_OUT, 0, null);
    }

    public void stopZoom() {
        mCapturer.sendEvent(Capturer.EV_KEY_ZOOM_STOP, 0, null);
    }

    /**
     * shutdown lets already queued deletions finish while refusing new ones. The next
     * deleteCurrentFile would create a new executor.
     */
    @Override
    public void release() {
        if (mDeleteFileExecutorService != null) {
            mDeleteFileExecutorService.shutdown();
            mDeleteFileExecutorService = null;
        }
        // Blocks for up to 3 s while the recorder is released, before the base class releases the
        // rest.
        releaseMediaRecorder();
        mZoomChangeListener = null;
        super.release();
    }

    /* State */

    private class VideoCaptureContext extends CapturerContext {

        public VideoCaptureContext(Activity activity, CapturerState state) {
            super(activity, state);
        }

        /**
         * After each transition the remaining-capacity figure and the countdown flag are
         * recomputed from the new state.
         */
        @Override
        public void setState(CapturerState state) {
            super.setState(state);
            updateRemain(state);
            isSelfTimerRunning(state);
        }

        protected void updateRemain(CapturerState state) {
            // Warning extends ViewFinder, so it is excluded first. Only real ViewFinder entries
            // refresh the remaining count.
            if (state instanceof Warning) {
                // pass through
            } else {
                if (state instanceof ViewFinder) {
                    String video_size = mConfigManager.get(VideoSettings.VIDEO_SIZE);
                    mImageManager.updateRemain(2, video_size);
                }
            }
        }

        protected void isSelfTimerRunning(CapturerState state) {
            // AfSearch and AfDone count as counting down as well, so onTouch treats a tap during
            // them as a capture and not as a new timer start.
            if (state instanceof SelfTimerWait
                    || state instanceof AfSearch
                    || state instanceof AfDone) {
                mOnCountDown = true;
            } else {
                mOnCountDown = false;
            }
        }
    }

    /**
     * Entering this state releases the recorder. It overrides no handlers, so events go to the
     * base CapturerState.
     */
    private class Inactive extends CapturerState {

        public Inactive() {
            releaseMediaRecorder();
        }
    }

    /**
     * Shared handling for every recording-phase state: aborting, surface loss, camera and storage
     * errors, zoom and face-detection events. Subclasses override what differs.
     */
    private class VideoCapturerState extends CapturerState {

        @Override
        public void handleAborting(CapturerContext context, int arg1, Object arg2) {
            // Going through Idle first shows the idle view and turns the lights off. Inactive then
            // releases the recorder once more.
            super.handleAborting(context, arg1, arg2);
            releaseMediaRecorder();
            stopPreview(true);
            context.setState(new Idle());
            context.setState(new Inactive());
        }

        @Override
        public void handleSurfaceDestroyed(CapturerContext context, int arg1, Object arg2) {
            super.handleSurfaceDestroyed(context, arg1, arg2);
            releaseMediaRecorder();
        }

        @Override
        public void handleCameraError(CapturerContext context, int arg1, Object arg2) {
            super.handleCameraError(context, arg1, arg2);
            context.setState(new Error(arg1));
        }

        /**
         * Deletes the current file only if empty and passes the rescan flag, so the path is not
         * returned for reuse. Then it shows the Warning state.
         */
        @Override
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
            super.handleExternalMemoryError(context, arg1, arg2);
            deleteCurrentFile(true, true);
            mCameraWindow.hideShutterAnimeBackForce();
            context.setState(new Warning(arg1));
        }

        @Override
        public void handleVideoInfo(CapturerContext context, int arg1, Object arg2) {
            super.handleVideoError(context, arg1, arg2);
            // Only info code 1 leads to the Error state. Other codes are ignored here, and Capture
            // overrides this handler.
            switch (arg1) {
            case 1:
                context.setState(new Error(arg1));
                break;
            default:
                break;
            }
        }

        @Override
        public void handleZoomProgress(CapturerContext context, int arg1, Object arg2) {
            // arg2 carries ZoomState.isStopped boxed by ZoomChangeListener; a missing value is
            // treated as not stopped.
            if (arg2 == null) {
                doZoomProgress(arg1, false);
            } else {
                doZoomProgress(arg1, (Boolean)arg2);
            }
        }

        @Override
        public void handleLowBattery(CapturerContext context, int arg1, Object arg2) {
            super.handleLowBattery(context, arg1, arg2);
            doResetKeyState();
        }

        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            super.handleFaceDetect(context, arg1, arg2);
            mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
        }

        /**
         * Restarts a 3000 ms face-detection timer ticking every 250 ms, cancelling any earlier one
         * so that only one is active.
         */
        @Override
        public void handleFaceDetectTimerStart(CapturerContext context, int arg1, Object arg2) {
            super.handleFaceDetectTimerStart(context, arg1, arg2);
            if (mFaceDetectTimer != null) {
                mFaceDetectTimer.cancel();
                mFaceDetectTimer = null;
            }
            mFaceDetectTimer = new SelfTimer(3000L,
                    250L,
                    mFaceDetectTimerHandler, "FaceDetect");
            mFaceDetectTimer.start();
        }

        @Override
        public void handleFaceDetectTimeout(CapturerContext context, int arg1, Object arg2) {
            super.handleFaceDetectTimeout(context, arg1, arg2);
            if (mFaceDetectTimer != null) {
                mFaceDetectTimer.cancel();
                mFaceDetectTimer = null;
            }
            mCameraWindow.updateFaceRectangles(null, mIsRecording);
        }
    }

    /**
     * Starting state. Setup applies settings and preview configuration, and the first surface
     * change starts the preview and moves to ViewFinder.
     */
    private class Idle extends VideoCapturerState {

        /**
         * The constructor turns both lights off and then calls controlPhotoLight, which sets the
         * flash to off.
         */
        public Idle() {
            super();
            mCameraWindow.showIdleView(2);
            setPhotoLight(false);
            setTallyLight(false);
            controlPhotoLight();
        }

        @Override
        public void handleSetupController(CapturerContext context, int arg1, Object arg2) {
            super.handleSetupController(context, arg1, arg2);
            // Registers zoom and face listeners before the preview starts so early callbacks are
            // not lost.
            mCameraDevice.setPreviewMode(true);
            mCameraDevice.setExtZoomChangeListener(mZoomChangeListener);
            setFaceListener();
            Parameters params = mCameraDevice
                    .getLatestCachedParametersOfCurrentCamera();
            // Device-dependent setting values are refreshed from the cached camera parameters when
            // there are any.
            if (params != null) {
                mConfigManager.updateDeviceDependentSettingsValueMap(params);
            }
            // If the window is already prepared, all settings are applied now; otherwise only the
            // video size is re-set, and handleSurfaceChanged applies the rest after preparing the
            // window.
            if (mCameraWindow.prepared()) {
                mConfigManager.setAllVideoSettings();
                mConfigManager.updateLocationServiceAvailable();
                setGeoTag(false);
                mCameraWindow.showSurfaceView();
            } else {
                mConfigManager.set(VideoSettings.VIDEO_SIZE,
                        mConfigManager.get(VideoSettings.VIDEO_SIZE), false);
            }
            // Passing true also sets the device orientation.
            setupVideoPreview(true);
        }

        @Override
        public void handleSurfaceChanged(CapturerContext context, int arg1, Object arg2) {
            super.handleSurfaceChanged(context, arg1, arg2);
            // A failure to attach the surface is only logged. The preview still starts, and the
            // state still advances.
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder)arg2);
            } catch (IOException e) {
                CameraLogger.e(getClass().getName(),
                        "setPreviewDisplay failed and no error callback.");
            }
            // The first surface change prepares the window and applies all settings before
            // starting the preview; later changes only restart the preview.
            if (!mCameraWindow.prepared()) {
                mCameraWindow.prepare();
                mConfigManager.setAllVideoSettings();
                startPreview(mIsFaceDetection);
                mConfigManager.updateLocationServiceAvailable();
                setGeoTag(false);
                mCameraWindow.startFadeinAnimation();
            } else {
                startPreview(mIsFaceDetection);
            }

            // Entering ViewFinder builds and prepares the recorder, so the surface must already be
            // attached here.
            context.setState(new ViewFinder());
        }

        @Override
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleChangeOrientation(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleSceneChange(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleZoomProgress(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

    }

    /**
     * Ready-to-record state. Its constructor builds the recorder through setupVideoDevice, so each
     * re-entry, after a store, a cancelled timer or a resume, yields a fresh recorder and output
     * path.
     */
    private class ViewFinder extends VideoCapturerState {

        public ViewFinder() {
            super();
            // Pending events are cleared so that input queued for the previous state is not
            // replayed here.
            mCapturer.clear();
            controlPhotoLight();
            if (mIsFaceDetection) {
                mCameraDevice.setFaceDetectionCallback(mFaceDetectionCallback);
            }
            // Restores the full preview size that setupVideoPreview shrank by 8 pixels.
            mCameraWindow.changePreviewSize(mPreviewW, mPreviewH);
            setupVideoDevice();
            setupDefaultView(2);
            ((CameraActivity)mContext).enableOrientation();
            MeasurePerformance2.measureTime(PerformanceIds.CHANGE_MODE_CAMERA_TO_VIDEO, false);
        }

        @Override
        public boolean canChangeMode() {
            return true;
        }

        @Override
        public boolean canOpenWindow() {
            return true;
        }

        @Override
        public boolean isMenuAvailable() {
            // The menu is blocked while a continuous zoom is running.
            return !mZoomContinued;
        }

        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            // The first capture key moves to AfSearch and re-sends the key event, which AfSearch
            // then handles, passing on to AfDone.
            context.setState(new AfSearch());
            mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0, null);
        }

        @Override
        public void handleSelfTimerStart(CapturerContext context, int arg1, Object arg2) {
            super.handleSelfTimerStart(context, arg1, arg2);
            doSelfTimerStart();
            // doSelfTimerStart runs first so the timer already exists when SelfTimerWait begins;
            // that state's constructor then releases the recorder.
            context.setState(new SelfTimerWait());
        }

        @Override
        public void handleKeyZoomIn(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoomIn(context, arg1, arg2);
            doZoomIn();
        }

        @Override
        public void handleKeyZoomOut(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoomOut(context, arg1, arg2);
            doZoomOut();
        }

        @Override
        public void handleKeyZoom(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoom(context, arg1, arg2);
            doStopZoom();
        }

        @Override
        public void handleLowBattery(CapturerContext context, int arg1, Object arg2) {
            super.handleLowBattery(context, arg1, arg2);
            doStopZoom();
        }

        @Override
        public void handlePauseController(CapturerContext context, int arg1, Object arg2) {
            super.handlePauseController(context, arg1, arg2);
            // arg2 must be a Boolean, since it is unboxed without a check. It decides whether the
            // camera preview is torn down or only suspended.
            doPause((Boolean)arg2);
            context.setState(new Pause());
        }

        /**
         * The false argument marks results delivered while not recording; Capture passes true.
         */
        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            if(arg2 instanceof FaceDetectionResult) {
                doUpdateFaceDetectionResult(arg1, (FaceDetectionResult)arg2, false);
            }
            super.handleFaceDetect(context, arg1, arg2);
        }

        @Override
        public void handleFocusedFaceChange(CapturerContext context, int arg1, Object arg2) {
            super.handleFocusedFaceChange(context, arg1, arg2);
            if(arg2 != null) {
                doChangeFocusedFace((int[])arg2);
            }
        }

        @Override
        public void handleFaceDetectError(CapturerContext context, int arg1, Object arg2) {
            super.handleFaceDetectError(context, arg1, arg2);
            doRestartFaceDetectCamera();
        }

        @Override
        public void handleZoomProgress(CapturerContext context, int arg1, Object arg2) {
            super.handleZoomProgress(context, arg1, arg2);
        }
    }

    /**
     * Forwards each non-null zoom change as EV_ZOOM_PROGRESS with the zoom value as arg1 and the
     * boxed stopped flag as arg2.
     */
    public final class ZoomChangeListener implements CameraExtension.ZoomChangeListener {
        @Override
        public void onZoomChange(ZoomState state) {
            if (state != null) {
                mCapturer.sendEvent(Capturer.EV_ZOOM_PROGRESS,
                        state.getZoomValue(), state.isStopped());
            }
        }
    }

    /**
     * Recording state. A second capture key, recorder info, or an interruption (storage error,
     * abort, surface loss, ringing, low battery) stops recording and moves to Store.
     */
    private class Capture extends VideoCapturerState {

        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            // Recording stops before the window is asked for compressed data.
            // stopRecordingUrgently asks first.
            doStopRec();
            context.setState(new Store());
            int requestId = mCameraWindow.doGetCompressedData();
            saveMovie(requestId);
        }

        /**
         * The recording is stopped and stored before Warning is entered, so Warning sees
         * mIsRecording false and skips its own stop.
         */
        @Override
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
            stopRecordingUrgently(context);
            context.setState(new Warning(arg1));
        }

        @Override
        public void handleAborting(CapturerContext context, int arg1, Object arg2) {
            stopRecordingUrgently(context);
            stopPreview(mIsFaceDetection);
            context.setState(new Idle());
            context.setState(new Inactive());
        }

        @Override
        public void handleSurfaceDestroyed(CapturerContext context, int arg1, Object arg2) {
            stopRecordingUrgently(context);
            stopPreview(mIsFaceDetection);
            context.setState(new Idle());
            context.setState(new Inactive());
        }

        /**
         * stopRecordingUrgently enters Store, and Idle then replaces it straight away.
         */
        @Override
        public void handlePhoneRinging(CapturerContext context, int arg1, Object arg2) {
            super.handlePhoneRinging(context, arg1, arg2);
            stopRecordingUrgently(context);
            context.setState(new Idle());
        }

        @Override
        public void handleLowBattery(CapturerContext context, int arg1, Object arg2) {
            super.handleLowBattery(context, arg1, arg2);
            stopRecordingUrgently(context);
        }

        /**
         * Shared emergency stop: stop zoom, request data, stop recording, enter Store, save, and
         * then release the recorder. Release comes last because saveMovie still needs mRecordPath.
         */
        private void stopRecordingUrgently(CapturerContext context) {
            doStopZoom();
            int requestId = mCameraWindow.doGetCompressedData();
            doStopRec();
            context.setState(new Store());
            saveMovie(requestId);
            releaseMediaRecorder();
        }

        /**
         * arg1 is the elapsed milliseconds from mRecordingChecker. Within 100 ms of mDuration the
         * recording view is hidden; for example, 29950 of 30000. Otherwise the time label moves
         * once at least 1000 ms have passed since the last update; for example, from 2000 to 3010.
         * Between those, only size-constrained recordings update the progress bar.
         */
        @Override
        public void handleVideoProgress(CapturerContext context, int arg1, Object arg2) {
            mCurrentRecordingTime = arg1;
            if (mDuration - mCurrentRecordingTime <= 100) {
                mCameraWindow.hideRecordingView(true);
            } else if ((mCurrentRecordingTime - mPreviousRecordingTime) >= 1000) {
                mCameraWindow.updateRecordingTime(mCurrentRecordingTime);
                mPreviousRecordingTime = mCurrentRecordingTime;
            } else {
                if (mConfigManager.isConstraint(mConfigManager
                        .get(VideoSettings.VIDEO_SIZE))) {
                    mCameraWindow.updateProgressbar(mCurrentRecordingTime);
                }
            }
        }

        /**
         * Every info code ends the recording. Only max duration and max file size fetch a request
         * id; any other code saves with request id 0.
         */
        @Override
        public void handleVideoInfo(CapturerContext context, int arg1, Object arg2) {
            int requestId = 0;
            switch (arg1) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                mCameraWindow.hideRecordingView(true);
                requestId = mCameraWindow.doGetCompressedData();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                requestId = mCameraWindow.doGetCompressedData();
                break;
            default:
                break;
            }
            doStopRec();
            context.setState(new Store());
            saveMovie(requestId);
        }

        @Override
        public void handleKeyZoomIn(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoomIn(context, arg1, arg2);
            doZoomIn();
        }

        @Override
        public void handleKeyZoomOut(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoomOut(context, arg1, arg2);
            doZoomOut();
        }

        @Override
        public void handleKeyZoom(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyZoom(context, arg1, arg2);
            doStopZoom();
        }

        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            if(arg2 instanceof FaceDetectionResult) {
                doUpdateFaceDetectionResult(arg1, (FaceDetectionResult)arg2, true);
            }
            super.handleFaceDetect(context, arg1, arg2);
        }

        @Override
        public void handleFocusedFaceChange(CapturerContext context, int arg1, Object arg2) {
            super.handleFocusedFaceChange(context, arg1, arg2);
            if(arg2 != null) {
                doChangeFocusedFace((int[])arg2);
            }
        }

        @Override
        public void handleFaceDetectError(CapturerContext context, int arg1, Object arg2) {
            super.handleFaceDetectError(context, arg1, arg2);
            doRestartFaceDetectCamera();
        }

        @Override
        public void handleZoomProgress(CapturerContext context, int arg1, Object arg2) {
            super.handleZoomProgress(context, arg1, arg2);
        }
    }

    /**
     * Countdown state. The recorder is released on entry and rebuilt at timeout, 200 ms before the
     * capture event arrives.
     */
    private class SelfTimerWait extends VideoCapturerState {

        public SelfTimerWait() {
            super();
            releaseMediaRecorder();
        }

        @Override
        public void handleKeyBack(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyBack(context, arg1, arg2);
            doSelfTimerCancel();
            context.setState(new ViewFinder());
        }

        /**
         * remainInms undoes the 200 ms taken off the timer length. index becomes the first
         * SELF_TIMER_LEVELS entry not below it, clamped to the last entry. At index 0 every tick
         * blinks. Above it, a blink happens only when the time past the previous level is a
         * multiple of that level's interval.
         */
        @Override
        public void handleSelfTimerCountDown(CapturerContext context, int arg1, Object arg2) {
            super.handleSelfTimerCountDown(context, arg1, arg2);
            int remainInms = arg1 + 200;
            int index = 0;
            for (; index < CameraConfig.SELF_TIMER_LEVELS.length;
                    index++) {
                if (remainInms <= CameraConfig.SELF_TIMER_LEVELS[index]) {
                    break;
                }
            }
            if (index >= CameraConfig.SELF_TIMER_LEVELS.length) {
                index = CameraConfig.SELF_TIMER_LEVELS.length - 1;
            }

            if (index == 0) {
                ((CameraActivity)mContext).getShutterToneGenerator().blink();
            } else {
                if ((remainInms - CameraConfig.SELF_TIMER_LEVELS[index - 1])
                        % CameraConfig.SELF_TIMER_INTERVALS[index] == 0) {
                    ((CameraActivity)mContext).getShutterToneGenerator().blink();
                }
            }
        }

        @Override
        public void handleSelfTimerTimeOut(CapturerContext context, int arg1, Object arg2) {
            super.handleSelfTimerTimeOut(context, arg1, arg2);
            controlPhotoLight();
            // SelfTimerHandler turns message 3 into EV_SELF_TIMER_CAPTURE after 200 ms.
            // setupVideoDevice rebuilds the recorder released on entry.
            mSelfTimerHandler.sendEmptyMessageDelayed(3, 200);
            setupVideoDevice();
        }

        /**
         * The countdown is already over, so the timer is cancelled without the cancel tone. The
         * usual AfSearch hand-off follows.
         */
        @Override
        public void handleSelfTimerCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleSelfTimerCapture(context, arg1, arg2);
            if (mSelfTimer != null) {
                mSelfTimer.cancel();
                mSelfTimer = null;
            }
            context.setState(new AfSearch());
            mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0, null);
        }

        /**
         * A capture key during the countdown cancels it, returns to ViewFinder (which rebuilds the
         * recorder) and re-sends capture. The ViewFinder state then starts recording at once.
         */
        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            doSelfTimerCancel();
            controlPhotoLight();
            context.setState(new ViewFinder());
            capture();
        }

        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            if(arg2 instanceof FaceDetectionResult) {
                doUpdateFaceDetectionResult(arg1, (FaceDetectionResult)arg2, false);
            }
            super.handleFaceDetect(context, arg1, arg2);
        }
    }

    /**
     * Created in the controller's constructor, so it runs on that thread's looper. It receives
     * SelfTimer ticks and the delayed capture message.
     */
    public class SelfTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Maps messages 0, 1 and 3 to EV_SELF_TIMER_STEP, EV_SELF_TIMER_TIMEOUT and
            // EV_SELF_TIMER_CAPTURE. Any other message is dropped.
            switch (msg.what) {
            case 0:
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_STEP, msg.arg1, null);
                break;
            case 1:
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_TIMEOUT, msg.arg1, null);
                break;
            case 3:
                mCapturer.sendEvent(Capturer.EV_SELF_TIMER_CAPTURE, 0, null);
                break;
            }
        }
    }

    /**
     * Intermediate state. A capture key moves on to AfDone and re-sends itself, so one key press
     * passes through here without an actual focus search in this class.
     */
    private class AfSearch extends VideoCapturerState {

        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            context.setState(new AfDone());
            mCapturer.sendEvent(Capturer.EV_KEY_CAPTURE, 0, null);
        }
    }

    private class AfDone extends VideoCapturerState {

        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            super.handleKeyCapture(context, arg1, arg2);
            // Recording starts before the state changes to Capture. The self-timer setting is then
            // switched off so that the next capture does not count down.
            doCapture(this);
            context.setState(new Capture());
            mConfigManager.set(VideoSettings.SELF_TIMER,
                    "SELFTIMER_OFF");
        }
    }

    /**
     * Storage-problem state. The ViewFinder constructor runs first, so setupVideoDevice builds a
     * recorder that this constructor then releases. Capture and self-timer input are ignored until
     * storage is inserted again.
     */
    private class Warning extends ViewFinder {

        public Warning(int arg) {
            super();
            // For the listed codes, an ongoing recording is stopped; other codes leave it alone.
            switch (arg) {
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 3:
                if (mIsRecording) {
                    doStopRec();
                }
                break;
            }

            releaseMediaRecorder();
            // If the preview stopped, settings and preview are reapplied so that the viewfinder
            // stays live while in Warning.
            if (!mCameraDevice.isPreviewing()) {
                mConfigManager.setAllVideoSettings();
                setupVideoPreview(false);
                startPreview(mIsFaceDetection);
            }
            doResetKeyState();
        }

        @Override
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        /**
         * Inserting storage returns to ViewFinder, whose constructor builds a new recorder with a
         * new path.
         */
        @Override
        public void handleExternalMemoryInsert(CapturerContext context, int arg1, Object arg2) {
            super.handleExternalMemoryInsert(context, arg1, arg2);
            releaseMediaRecorder();
            context.setState(new ViewFinder());
        }

        @Override
        public void handleSelfTimerStart(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleKeyCapture(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }
    }

    /**
     * Paused state. The menu, settings and windows stay available; face and pause events are
     * ignored.
     */
    private class Pause extends VideoCapturerState {
        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleResumeController(CapturerContext context, int arg1, Object arg2) {
            super.handleResumeController(context, arg1, arg2);
            // If the preview survived the pause, the device resumes and ViewFinder is entered now.
            // Otherwise the surface view is shown again, and handleSurfaceChanged moves to
            // ViewFinder once a surface exists.
            if (mCameraDevice.isPreviewing()) {
                mCameraDevice.resume(mIsFaceDetection, mIsSceneRecognition);
                context.setState(new ViewFinder());
            } else {
                mCameraWindow.showSurfaceView();
            }

        }

        @Override
        public void handleExternalMemoryError(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handleSurfaceChanged(CapturerContext context, int arg1, Object arg2) {
            super.handleSurfaceChanged(context, arg1, arg2);
            try {
                mCameraDevice.setPreviewDisplay((SurfaceHolder)arg2);
            } catch (IOException e) {
                CameraLogger.e(getClass().getName(),
                        "setPreviewDisplay failed and no error callback.");
            }
            // Restarts the preview that doPause stopped when it released the camera.
            startPreview(mIsFaceDetection);
            context.setState(new ViewFinder());
        }

        @Override
        public boolean isSettingsAvailable() {
            return true;
        }

        @Override
        public boolean canOpenWindow() {
            return true;
        }

        @Override
        public void handleZoomProgress(CapturerContext context, int arg1, Object arg2) {
            super.handleZoomProgress(context, arg1, arg2);
            doResetKeyState();
        }

        @Override
        public void handleFaceDetect(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }

        @Override
        public void handlePauseController(CapturerContext context, int arg1, Object arg2) {
            // ignore
        }
    }

    /**
     * isReleaseCamera true stops the preview and hides the surface, so resuming waits for a new
     * surface; false only suspends the device. Flash is forced off, and the key state is reset
     * unless a continuous zoom is still running.
     */
    protected void doPause(boolean isReleaseCamera) {
        releaseMediaRecorder();
        if (isReleaseCamera) {
            stopPreview(mIsFaceDetection);
            mCameraWindow.hideSurfaceView();
        } else {
            mCameraDevice.suspend(mIsFaceDetection, mIsSceneRecognition);
        }
        doStopZoom();
        mCameraDevice.setFlashMode(Parameters.FLASH_MODE_OFF);
        if (!mZoomContinued) {
            doResetKeyState();
        }
        mCameraWindow.setTouchAreaListener(null);
        mCameraWindow.hideDefaultView(2);
    }

    /**
     * With no zoom range the user sees a message. At the top step only the zoom bar is shown;
     * otherwise a smooth zoom to mMaxZoomStep starts.
     */
    @Override
    protected void doZoomIn() {
        if (mMaxZoomStep > 0) {
            if (mCameraDevice.getExtZoomStep() == mMaxZoomStep) {
                mCameraWindow.showZoombar(mIsRecording);
            } else {
                startExtAutoZoom(mMaxZoomStep);
            }
        } else {
            showZoomMessage(R.string.cam_strings_zoom_unavailable_resolution_txt);
        }
    }

    /**
     * Mirror of doZoomIn with step 0 as the limit.
     */
    @Override
    protected void doZoomOut() {
        if (mMaxZoomStep > 0) {
            if (mCameraDevice.getExtZoomStep() == 0) {
                mCameraWindow.showZoombar(mIsRecording);
            } else {
                startExtAutoZoom(0);
            }
        } else {
            showZoomMessage(R.string.cam_strings_zoom_unavailable_resolution_txt);
        }
    }

    /**
     * The smooth zoom is stopped only if one is running; the zoom bar is hidden regardless.
     */
    @Override
    protected void doStopZoom() {
        if (mZoomContinued) {
            mCameraDevice.stopExtSmoothZoom();
        } else {
            CameraLogger.d(TAG, "doStopZoom: startAutoZoom is not called.");
        }
        mCameraWindow.hideZoombar(mIsRecording);
    }

    /**
     * Terminal state. It stops any recording, releases the recorder and shows an exit popup:
     * MEDIA_ERROR_SERVER_DIED gets the device-unavailable text, and every other code gets the
     * fatal text.
     */
    private class Error extends CapturerState {

        public Error(int arg) {
            if (mIsRecording) {
                doStopRec();
            }
            releaseMediaRecorder();
            if (arg == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_device_not_available_txt);
            } else {
                //  未知のエラー
                ((CameraActivity)mContext).getMessagePopup().showErrorExit(
                        R.string.cam_strings_error_fatal_txt);
            }
            doResetKeyState();
        }
    }

    /**
     * Waits for the store result while keeping the auto-off timer disabled; onStoreComplete
     * re-enables it and posts EV_EXTMEM_STORE_DONE.
     */
    private class Store extends VideoCapturerState {

        public Store() {
            super();
            mCameraWindow.hideShutterAnimeBack();
            ((CameraActivity)mContext).disableAutoOffTimer();
        }

        @Override
        public void handleStoreDone(CapturerContext context, int arg1, Object arg2) {
            super.handleStoreDone(context, arg1, arg2);
            // Releasing here, after the store, keeps mRecordPath until the file has been handed
            // over. ViewFinder then builds the next recorder.
            releaseMediaRecorder();
            context.setState(new ViewFinder());
        }

        @Override
        public void handlePauseController(CapturerContext context, int arg1, Object arg2) {
            super.handlePauseController(context, arg1, arg2);
            doPause((Boolean)arg2);
            context.setState(new Pause());
        }
    }

    /**
     * Face results are forwarded only when mFocusMode is "FACE_DETECTION".
     */
    private class FaceDetectionCallback implements CameraExtension.FaceDetectionCallback {
        @Override
        public void onFaceDetection(FaceDetectionResult result) {
            // While zooming, only EV_FACE_DETECT_TIMER_START is sent, and the callback stays set.
            // Otherwise one result is forwarded, and the callback is detached until a state
            // registers it again.
            if (mZoomContinued) {
                if (mFocusMode.equals("FACE_DETECTION")) {
                    mCapturer.sendEvent(Capturer.EV_FACE_DETECT_TIMER_START, 0, null);
                }
            } else {
                logSearchResult(result);
                if (mFocusMode.equals("FACE_DETECTION")) {
                    mCapturer.sendEvent(Capturer.EV_FACE_DETECT, 0, result);
                    // 検出結果を返却したらコールバックはnullにセットする
                    mCameraDevice.setFaceDetectionCallback(null);
                }
            }
        }

        private void logSearchResult(FaceDetectionResult result) {
            if (result != null && result.faceNum > 0) {
                for (int i = 0; i < result.faceNum; i++) {
                }
            }
        }
    }

    /**
     * Hands MediaRecorder info to the state machine, with extra boxed as arg2.
     */
    private class InfoCallback implements MediaRecorder.OnInfoListener {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            mCapturer.sendEvent(Capturer.EV_VIDEO_INFO, what, extra);
        }
    }

    /**
     * Hands MediaRecorder errors to the state machine, with extra boxed as arg2.
     */
    private class ErrorCallback implements MediaRecorder.OnErrorListener {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            mCapturer.sendEvent(Capturer.EV_VIDEO_ERROR, what, extra);
        }
    }

    /**
     * Resets zoom in the stored setting, the window and the device together so all three agree on
     * step 0.
     */
    @Override
    public void initZoom() {
        mConfigManager.setZoomStep(VideoSettings.ZOOM_STEP, 0);
        mCameraWindow.initZoom();
        mCameraDevice.setZoom(0);
    }

    @Override
    public void onAddContent(int result) {
        // A result of 0 counts as success.
        boolean success = (result == 0);
        if (mCameraWindow != null) {
            mCameraWindow.onAddContent(success);
        }
    }

    /**
     * Success needs both a live window and async_result 0; with no window it is treated as
     * failure. On failure a non-empty partial file is deleted. The result array {async_result,
     * path, uri} is then posted for the state machine.
     */
    @Override
    public void onStoreComplete(TakenStatus status, int async_result, String path, Uri uri) {
        MeasurePerformance2.measureTime(PerformanceIds.SAVING_TIME_VIDEO_EACH_SIZE, false);
        boolean success = false;
        if (mCameraWindow != null) {
            success = (async_result == 0);
            mCameraWindow.onStoreComplete(status.requestID, success, uri,
                    "video/mp4", 0);
        }
        if (!success) {
            deleteCurrentFile(false, true);
        }
        showStoreResult(async_result);
        ((CameraActivity)mContext).enableAutoOffTimer();
        Object[] arg = new Object[] {async_result, path, uri};
        mCapturer.sendEvent(Capturer.EV_EXTMEM_STORE_DONE, 0, arg);
    }

    @Override
    public void onOffHook() {
        mCapturer.sendEvent(Capturer.EV_PHONE_OFFHOOK, 0, null);
    }

    @Override
    public void onRinging() {
        mCapturer.sendEvent(Capturer.EV_PHONE_RINGING, 0, null);
    }

    @Override
    public void onBatteryLow() {
        mCapturer.sendEvent(Capturer.EV_LOW_BATTERY, 0, null);
    }

    /**
     * Idle is the state the controller starts from after construction.
     */
    @Override
    protected void setInitState() {
        mCapturer.setState(new Idle());
    }

    @Override
    public void onError(int error, Camera camera) {
        mCapturer.sendEvent(Capturer.EV_CAMERA_ERROR, error, camera);
    }

    /**
     * The recorder is released before the camera it uses is closed. An open failure is only
     * logged.
     */
    @Override
    public void switchCamera(int camera_id) {
        releaseMediaRecorder();
        if (mCameraDevice != null) {
            mCameraDevice.release();
            try {
                mCameraDevice.open(camera_id);
            } catch (CameraDevice.OpenCameraException e) {
                CameraLogger.e(TAG, "switchCamera: failed");
            }
        }
    }

    @Override
    public void onExternalMemoryError(int arg) {
        mCapturer.sendEvent(Capturer.EV_EXTERNAL_MEMORY_ERROR, arg, null);
    }

    @Override
    public void onMemoryMounted() {
        mCapturer.sendEvent(Capturer.EV_MEMORY_MOUNTED, 0, null);
    }

    /**
     * Events within 1000 ms of activity creation are ignored. On ACTION_UP with touch capture
     * enabled: without self-timer a tap captures; with self-timer it starts the countdown, or
     * captures if a countdown state is active. The touch is consumed only when touch capture is
     * enabled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        boolean ret = false;

        if (mIsTouchCapturing) {
            ret = true;
        }
        if (((CameraActivity)mContext).getTimeSinceCreatedActivity() >= 1000L) {
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsTouchCapturing) {
                        if (mIsSelfTimer) {
                            if (mOnCountDown) {
                                capture();
                            } else {
                                startSelftimer();
                            }
                        } else {
                            capture();
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Stops and restarts face detection on the device, used after a face-detection error.
     */
    protected void doRestartFaceDetectCamera() {
        mCameraDevice.stopFaceDetect();
        mCameraDevice.startFaceDetect();
    }

    /**
     * Leaves the flash untouched when there is no camera device.
     */
    @Override
    public void controlPhotoLight() {
        String flashMode = getFlashMode();
        if (flashMode != null) {
            mCameraDevice.setFlashMode(flashMode);
        }
    }

    /**
     * Torch when either the photo light or the tally light is on, off otherwise; null only without
     * a camera device.
     */
    private String getFlashMode() {
        String flashMode = null;
        if (mCameraDevice != null) {
            if (mIsPhotoLightOn) {
                flashMode = Parameters.FLASH_MODE_TORCH;
            } else if (mIsTallyLightOn) {
                flashMode = Parameters.FLASH_MODE_TORCH;
            } else {
                flashMode = Parameters.FLASH_MODE_OFF;
            }
        }
        return flashMode;
    }

    /**
     * Gets the profile.
     *
     * @param size The size
     * @param format The Video format
     * @return The Profile
     */
    public static VideoProfile getProfile(
            String size, String format) {
        // Starts from the device's QUALITY_HIGH profile and overwrites every audio and video field
        // from the size and format, so the size keys mainly decide the result.
        VideoProfile profile = new VideoProfile();
        profile.mCamcorderProfile = CamcorderProfile.get(
                CamcorderProfile.QUALITY_HIGH);
        //AudioBitRate
        int bitrate;
        int audioCodec;
        int sampleRate;
        int channels;
        // Size "MMS" gets 5000 bps, 8000 Hz, mono audio with codec code 1; every other size gets
        // 128000 bps, 48000 Hz, stereo with code 3.
        if (size.equals("MMS")) {
            bitrate = 5000;
            sampleRate = 8000;
            audioCodec = 1;
            channels = 1;
        } else {
            bitrate = 128000;
            audioCodec = 3;
            sampleRate = 48000;
            channels = 2;
        }
        profile.mCamcorderProfile.audioBitRate = bitrate;
        profile.mCamcorderProfile.audioCodec = audioCodec;
        profile.mCamcorderProfile.audioSampleRate = sampleRate;
        profile.mCamcorderProfile.audioChannels = channels;

        //VideoBitRate
        profile.mCamcorderProfile.videoBitRate =
            CameraConfig.sMovieBpsMap.get(size).intValue();
        //Width Height
        profile.mCamcorderProfile.videoFrameWidth =
            CameraConfig.getPictureWidth(size);
        // Bit rate, frame size and frame rate come from CameraConfig keyed by size. A size missing
        // from sMovieBpsMap or sMovieFrameRateMap makes intValue throw NullPointerException.
        profile.mCamcorderProfile.videoFrameHeight =
            CameraConfig.getPictureHeight(size);
        //Fps
        profile.mCamcorderProfile.videoFrameRate =
            CameraConfig.sMovieFrameRateMap.get(size).intValue();
        //video Codec
        int videoCodec;
        // Video codec code 1 for "MMS" and 2 for every other size.
        if (size.equals("MMS")) {
            // MMSは強制的にH263になる。
            videoCodec = 1;
        } else {
            videoCodec = 2;
        }
        profile.mCamcorderProfile.videoCodec = videoCodec;

        //Ext
        int fileFormat;
        // "VIDEO_FORMAT_MPEG4" gives ".mp4", "video/mp4" and file format code 2; any other format
        // gives ".3gp", "video/3gpp" and code 1.
        if (format.equals("VIDEO_FORMAT_MPEG4")) {
            profile.mExt = ".mp4";
            profile.mMimeType = "video/mp4";
            fileFormat = 2;
        } else {
            profile.mExt = ".3gp";
            profile.mMimeType = "video/3gpp";
            fileFormat = 1;
        }
        profile.mCamcorderProfile.fileFormat = fileFormat;

        return profile;
    }

    /**
     * Prepares a MediaRecorder on a separate thread.
     */
    static class PrepareMediaRecorderTask implements Runnable {

        /**
         * The recorder to prepare; its monitor is shared with ReleaseVideoDeviceTask.
         */
        private final MediaRecorder mTarget;
        /**
         * Set on the preparer thread and read by setupVideoDevice after join. It stays false on
         * failure or if prepare is still running when the wait ends.
         */
        private boolean mIsCompleted;

        PrepareMediaRecorderTask(MediaRecorder target) {
            mTarget = target;
            mIsCompleted = false;
        }

        boolean isCompleted() {
            return mIsCompleted;
        }

        @Override
        public void run() {
            if (mTarget != null) {
                // Holding the recorder's monitor keeps ReleaseVideoDeviceTask from resetting it in
                // the middle of prepare.
                synchronized (mTarget) {
                    try {
                        mTarget.prepare();
                        // Reached only if prepare returns normally. Every exception is logged and
                        // leaves the flag false.
                        mIsCompleted = true;
                    } catch (FileNotFoundException ex) {
                        CameraLogger.e(TAG, "MediaRecorder#prepare() end:fail " + ex.getMessage());
                    } catch (Exception ex) {
                        CameraLogger.e(TAG, "MediaRecorder#prepare() end:fail " + ex.getMessage());
                    }
                }
            }
        }
    }
}
