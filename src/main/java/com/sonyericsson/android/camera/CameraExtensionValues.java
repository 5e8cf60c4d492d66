package com.sonyericsson.android.camera;

/**
 * Values of the camera extension: the scenes that scene recognition reports, as the ints the
 * controllers and the window use (-1 for no scene).
 */
public class CameraExtensionValues {

    /** Scene strings of the extension, indexed by their scene int. */
    private static final String[] SCENE_STRINGS = {
        "auto", "portrait", "landscape", "night", "night-portrait", "document", "snow", "sports",
        "party"
    };

    /**
     * Converts a scene int to the scene string of the extension.
     * @param scene scene int.
     * @return the scene string, or null for no scene (-1) or an unknown scene.
     */
    public static String convertSceneIntToString(int scene) {
        return (scene >= 0 && scene < SCENE_STRINGS.length) ? SCENE_STRINGS[scene] : null;
    }

    /**
     * Converts a scene string reported by scene recognition to its scene int.
     * @param sceneMode scene string, e.g. "landscape".
     * @return the scene int, or -1 for an unknown or null scene.
     */
    public static int convertSceneStringToInt(String sceneMode) {
        for (int i = 0; i < SCENE_STRINGS.length; i++) {
            if (SCENE_STRINGS[i].equals(sceneMode)) {
                return i;
            }
        }
        return -1;
    }
}
