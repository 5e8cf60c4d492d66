/*
 * Static helpers for the settings views. They decide whether a parameter should be shown from its
 * selectability, rotate a touch point or a rectangle around a center by an angle, switch button
 * backgrounds between selected, pressed and cleared, and hit-test a point against a view's global
 * visible rectangle. Both rotation helpers move into center-origin coordinates with y pointing up,
 * rotate, then convert back to view coordinates.
 */
package com.sonyericsson.android.camera.view.settings;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.ParameterSelectability;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;

import java.util.ArrayList;

public class SettingsUtil {
    private static final String TAG = SettingsUtil.class.getSimpleName();

    /**
     * A parameter is shown only when its selectability is known and is neither INVALID nor
     * UNAVAILABLE; a null selectability hides it.
     */
    public static boolean isDisplayedParameter(ParameterKey key) {
        ParameterSelectability selectability = ParameterManager.getSelectability(key);

        return (selectability != null
                && selectability != ParameterSelectability.INVALID
                && selectability != ParameterSelectability.UNAVAILABLE);
    }

    /**
     * Rotates the event position in place by rotatingAngle degrees around (centerX, centerY).
     * Example: angle 90, center (100,100), touch (150,100): x1=50, y1=0 becomes x2=0, y2=50, which
     * maps back to view point (100,50).
     */
    public static void changePointForPortrait(MotionEvent motionEvent, double rotatingAngle,
            int centerX, int centerY, View view) {
        final double alph = Math.toRadians(rotatingAngle);
        // View coordinates to center-origin coordinates with the y axis pointing up.
        double x1 = motionEvent.getX() - centerX;
        double y1 = centerY - motionEvent.getY();
        // Rotating angle.
        double x2 = x1 * Math.cos(alph) - y1 * Math.sin(alph);
        double y2 = x1 * Math.sin(alph) + y1 * Math.cos(alph);
        // Back to view coordinates.
        x2 += centerX;
        y2 = centerY - y2;
        // Every ACTION_MOVE is rewritten; other actions are rewritten only when the rotated or the
        // original point lies inside view, and otherwise keep their coordinates.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                || SettingsUtil.contains(view, (int)x2, (int)y2)
                || SettingsUtil.contains(view, (int)motionEvent.getX(), (int)motionEvent.getY())) {
            motionEvent.setLocation((float)x2, (float)y2);
        }
    }

    /**
     * Return a rectangle whose edge position is transformed with the specified
     * center of rotation and the angle.<br>
     *
     * @param landRect                rectangle to transform
     * @param portRect                receives the transformed rectangle
     * @param centerX                 center of rotation in X coordinate
     * @param centerY                 center of rotation in Y coordinate
     * @param rotatingAngle           rotation angle
     */
    public static void getPortRect(Rect landRect, Rect portRect,
            double centerX, double centerY, double rotatingAngle) {
        final double alph = Math.toRadians(rotatingAngle);
        double lx1 = landRect.left - centerX;
        double ly1 = centerY - landRect.top;
        // Rotates the top-left corner; the same steps below rotate the bottom-right corner.
        double lx2 = lx1 * Math.cos(alph) - ly1 * Math.sin(alph);
        double ly2 = lx1 * Math.sin(alph) + ly1 * Math.cos(alph);
        lx2 += centerX;
        ly2 = centerY - ly2;
        double rx1 = landRect.right - centerX;
        double ry1 = centerY - landRect.bottom;
        double rx2 = rx1 * Math.cos(alph) - ry1 * Math.sin(alph);
        double ry2 = rx1 * Math.sin(alph) + ry1 * Math.cos(alph);
        rx2 += centerX;
        ry2 = centerY - ry2;
        // After rotation the corners trade roles. Example: angle -90, center (0,0), landRect
        // (0,0,20,10): top-left stays (0,0), bottom-right becomes (-10,20), giving portRect left
        // -10, top 0, right 0, bottom 20.
        portRect.left = (int)rx2;
        portRect.top = (int)ly2;
        portRect.right = (int)lx2;
        portRect.bottom = (int)ry2;
    }

    public static void setButtonSelected(View view, boolean isSelected, boolean isSquare) {
        // isSquare picks the square or the rectangular highlight drawable.
        if (isSelected) {
            view.setSelected(true);
            if (isSquare) {
                setButtonBackground(view, R.drawable.cam_dialog_item_highlighted_square_icn);
            } else {
                setButtonBackground(view, R.drawable.cam_dialog_item_highlighted_rect_icn);
            }
        } else {
            view.setSelected(false);
            // -1 is not a resource id, so setButtonBackground removes the background.
            setButtonBackground(view, -1);
        }
    }

    public static void setButtonPressed(View view, boolean isSquare) {
        if (isSquare) {
            setButtonBackground(view, R.drawable.cam_dialog_item_pressed_square_icn);
        } else {
            setButtonBackground(view, R.drawable.cam_dialog_item_pressed_rect_icn);
        }
    }

    public static void clearButtonPressed(View view) {
        setButtonBackground(view, -1);
    }

    /**
     * Each non-null button is released before the list is emptied; null entries are skipped.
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

    public static boolean alreadySet(ParameterManager pManager, ParameterValue value) {
        boolean alreadySet = false;
        if (pManager != null) {
            // Reference comparison: true only when the manager currently holds this exact value
            // object. A null manager gives false.
            alreadySet = pManager.get(value.getParameterKey()) == value;
        }
        return alreadySet;
    }

    private static void setButtonBackground(View view, int resId) {
        // Any id that is not above 0 removes the background instead of loading a drawable.
        if (resId > 0) {
            view.setBackgroundResource(resId);
        } else {
            view.setBackgroundDrawable(null);
        }
    }

    public static boolean contains(View view, int touchedX, int touchedY) {
        Rect rect = new Rect();
        // The view's visible area is measured in global coordinates, so the point passed in must
        // be in the same coordinate space.
        view.getGlobalVisibleRect(rect);
        return rect.contains(touchedX, touchedY);
    }
}
