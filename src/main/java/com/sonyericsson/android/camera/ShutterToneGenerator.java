package com.sonyericsson.android.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Sounds of the camera: the auto focus and self-timer tones, the self-timer blink and the shutter
 * and recording sounds that the camera device plays.
 */
public class ShutterToneGenerator {

    /** Play type: auto focus succeeded. */
    public static final int TYPE_AF_SUCCESS = 0;
    /** Play type: the 2 second self timer started. */
    public static final int TYPE_SELFTIMER_2SEC = 1;
    /** Play type: the 10 second self timer started. */
    public static final int TYPE_SELFTIMER_10SEC = 2;

    /** Play mode of the shutter sound setting SOUNDNON. */
    public static final int PLAY_MODE_SILENT = 3;

    /**
     * Shutter and recording sound files of the device, by play mode (SOUND1, SOUND2, SOUND3,
     * SOUNDNON); an empty path plays no sound.
     */
    private static final String[] SHUTTER_SOUND_FILES = {
        "/system/media/audio/ui/camera_click.ogg",
        "/system/media/audio/ui/camera_click_2.ogg",
        "/system/media/audio/ui/camera_click_3.ogg",
        ""
    };
    private static final String[] RECORDING_SOUND_FILES = {
        "/system/media/audio/ui/VideoRecord.ogg",
        "/system/media/audio/ui/VideoRecord_2.ogg",
        "/system/media/audio/ui/VideoRecord_3.ogg",
        ""
    };

    /** Tones that preview the shutter sounds in the settings, by sound number. */
    private static final int[] TEST_TONES = {
        ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_ACK
    };

    private static final int TONE_DURATION = 150;

    private final Context mContext;
    private ToneGenerator mToneGenerator;
    private int mPlayMode = 0;
    private int mSelfTimerType = -1;

    /**
     * Constructor.
     * @param context the CameraActivity.
     */
    public ShutterToneGenerator(Context context) {
        mContext = context;
    }

    /**
     * Plays the tone of the given type. The self-timer types start the countdown sound, which
     * blink() continues until cancelPlayAndBlink().
     * @param type TYPE_AF_SUCCESS, TYPE_SELFTIMER_2SEC or TYPE_SELFTIMER_10SEC.
     */
    public void play(int type) {
        if (type != TYPE_AF_SUCCESS) {
            mSelfTimerType = type;
        }
        startTone(type == TYPE_AF_SUCCESS ? ToneGenerator.TONE_PROP_ACK
                : ToneGenerator.TONE_PROP_BEEP);
    }

    /**
     * One blink of the self-timer countdown, with its beep.
     */
    public void blink() {
        if (mSelfTimerType != -1) {
            startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    }

    /**
     * Stops the self-timer sound and blinking started by play(type).
     * @param type the self-timer type that was played.
     */
    public void cancelPlayAndBlink(int type) {
        if (mSelfTimerType == type) {
            mSelfTimerType = -1;
            if (mToneGenerator != null) {
                mToneGenerator.stopTone();
            }
        }
    }

    /**
     * Sets the shutter sound setting and gives its sound to the camera device.
     * @param mode 0 to 2 for SOUND1 to SOUND3, PLAY_MODE_SILENT for no sound.
     */
    public void setPlayMode(int mode) {
        mPlayMode = mode;
        ControllerManager manager = ((CameraActivity) mContext).getControllerManager();
        if (manager != null && manager.getCameraDevice() != null) {
            manager.getCameraDevice().setShutterSound(CameraDevice.SOUND_TYPE_CAMERA,
                    SHUTTER_SOUND_FILES[mode]);
        }
    }

    /**
     * Gives the recording sound of the current setting to the camera device.
     * @param device the camera device.
     */
    public void setVideoSound(CameraDevice device) {
        device.setShutterSound(CameraDevice.SOUND_TYPE_VIDEO, RECORDING_SOUND_FILES[mPlayMode]);
    }

    /**
     * Previews a shutter sound in the settings.
     * @param mode 1 photo, 2 video.
     * @param soundNumber 0 to 2 for SOUND1 to SOUND3, 3 for no sound.
     */
    public static void test(int mode, int soundNumber) {
        if (soundNumber < TEST_TONES.length) {
            new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME)
                    .startTone(TEST_TONES[soundNumber], TONE_DURATION);
        }
    }

    private void startTone(int tone) {
        if (mPlayMode == PLAY_MODE_SILENT) {
            return;
        }
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                    ToneGenerator.MAX_VOLUME);
        }
        mToneGenerator.startTone(tone, TONE_DURATION);
    }
}
