package com.sonyericsson.android.camera.util;

import android.content.res.Configuration;
import android.graphics.Rect;

/**
 * Coordinate conversions between the view (finder) and the device (preview).
 * <p>
 * Device coordinates are always landscape. In portrait the view shows the device picture turned
 * a quarter turn clockwise, so the device point (x, y) is at (H - y, x) in the view, where H is
 * the device height, and the view point (x, y) is at (y, H - x) in the device.
 */
public final class CoordinateUtil {

    /**
     * Relative value of the full size.
     */
    private static final int RELATIVE_MAX = 100;

    /**
     * Private constructor, to prevent instantiation.
     */
    private CoordinateUtil() {
        // Empty
    }

    /**
     * Converts an absolute position to a relative one, where 0 is the start and 100 the end.
     * For example, 320 of 640 gives 50, the centre.
     *
     * @param pos absolute position.
     * @param size size the position lies in.
     * @return relative position from 0 to 100.
     */
    public static int convertAbsolutePosition2Relative(int pos, int size) {
        return pos * RELATIVE_MAX / size;
    }

    /**
     * Converts a rectangle in device coordinates to view coordinates.
     *
     * @param rect rectangle in device coordinates.
     * @param finderRect the finder in device coordinates (landscape).
     * @param orientation Configuration.ORIENTATION_* value.
     * @return rectangle in view coordinates.
     */
    public static Rect convertDev2View(Rect rect, Rect finderRect, int orientation) {
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(rect);
        }
        int height = finderRect.height();
        return new Rect(height - rect.bottom, rect.left, height - rect.top, rect.right);
    }

    /**
     * Converts a rectangle in view coordinates to device coordinates. This is the inverse of
     * convertDev2View with the same finder rectangle.
     *
     * @param rect rectangle in view coordinates.
     * @param viewRect the finder in device coordinates (landscape).
     * @param orientation Configuration.ORIENTATION_* value.
     * @return rectangle in device coordinates.
     */
    public static Rect convertView2Dev(Rect rect, Rect viewRect, int orientation) {
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(rect);
        }
        int height = viewRect.height();
        return new Rect(rect.top, height - rect.right, rect.bottom, height - rect.left);
    }

    /**
     * Scales a rectangle from the size of the view to the size of the preview.
     *
     * @param rect rectangle in view coordinates.
     * @param previewRect the preview.
     * @param viewRect the view showing the preview.
     * @return rectangle in preview coordinates.
     */
    public static Rect scale2Dev(Rect rect, Rect previewRect, Rect viewRect) {
        float ratioW = (float) previewRect.width() / viewRect.width();
        float ratioH = (float) previewRect.height() / viewRect.height();
        return new Rect(Math.round(rect.left * ratioW), Math.round(rect.top * ratioH),
                Math.round(rect.right * ratioW), Math.round(rect.bottom * ratioH));
    }
}
