package com.sonyericsson.android.camera;

/**
 * Values of the camera extension: the scenes that scene recognition reports, as the ints the
 * controllers and the window use.
 */
public class CameraExtensionValues {

    /** No recognized scene; the window hides the scene icon. */
    public static final int SCENE_NONE = -1;
    public static final int SCENE_AUTO = 0;
    public static final int SCENE_PORTRAIT = 1;
    public static final int SCENE_LANDSCAPE = 2;
    public static final int SCENE_NIGHT = 3;
    public static final int SCENE_NIGHT_PORTRAIT = 4;
    public static final int SCENE_DOCUMENT = 5;
    public static final int SCENE_BEACH_SNOW = 6;
    public static final int SCENE_SPORTS = 7;
    public static final int SCENE_PARTY = 8;

    /** Scene strings of the extension, indexed by their scene int. */
    private static final String[] SCENE_STRINGS = {
        "auto", "portrait", "landscape", "night", "night-portrait", "document", "snow", "sports",
        "party"
    };

    /**
     * Converts a scene string reported by scene recognition to its scene int.
     * @param sceneMode scene string, e.g. "landscape".
     * @return the scene int, or SCENE_NONE for an unknown or null scene.
     */
    public static int convertSceneStringToInt(String sceneMode) {
        for (int i = 0; i < SCENE_STRINGS.length; i++) {
            if (SCENE_STRINGS[i].equals(sceneMode)) {
                return i;
            }
        }
        return SCENE_NONE;
    }
}
