/*
 * Stand-in for the hidden framework class android.media.MiniThumbFile, which is not in the
 * public SDK. Only reset() is used by the application.
 */
package android.media;

/**
 * The framework's cache files of mini thumbnails.
 */
public class MiniThumbFile {

    /**
     * Resets the mini-thumbnail cache files. The stand-in keeps no such files, so there is
     * nothing to reset.
     */
    public static void reset() {
        // Nothing to reset.
    }
}
