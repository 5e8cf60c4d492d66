/*
 * Keeps five focus indicator rectangles, arranged as top, left, center, right and bottom, in step
 * with the AF mode, finder and preview sizes, sensor orientation and AF result. Each public setter
 * stores its inputs and then calls update(). update() builds the center rectangle, derives the
 * other four from it, converts all five to view coordinates, hands them to the shared
 * TaggedRectangle objects, picks icons from the color mode and finally sets visibility. The fields
 * stay zero until setFocusIndicator supplies sizes and a mode, so an earlier update() works from
 * zeros with mode AF_MODE_NONE. Video mode overrides every visibility decision with GONE.
 */
package com.sonyericsson.android.camera.view;

import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.android.camera.CameraConfig;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.util.CoordinateUtil;

/**
 * Rectangle indicators for auto focus control.
 */
public class AfRectangles {

    /**
     * No AF indicator.
     */
    public static final int AF_MODE_NONE = 0;
    /**
     * Single center.
     */
    public static final int AF_MODE_SINGLE = 1;
    /**
     * Multi point.
     */
    public static final int AF_MODE_MULTI = 2;
    /**
     * Specified area.
     */
    public static final int AF_MODE_AREA = 3;
    /**
     * Color modes passed to updateAfIndicatorColor; AF_IND_NONE matches no branch in update(), so
     * the icons keep whatever drawables they last had.
     */
    public static final int AF_IND_NONE = 0;
    public static final int AF_IND_NORMAL = 1;
    public static final int AF_IND_SUCCESS = 2;
    public static final int AF_IND_FAIL = 3;
    /**
     * Number of indicator positions.
     */
    public static final int NUM_OF_POSITION = 5;
    /**
     * Indices into mRectangles and into the local array in update(); the constructor's array needs
     * at least five entries in this order.
     */
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int CENTER = 2;
    private static final int RIGHT = 3;
    private static final int BOTTOM = 4;
    private static final String TAG = "AfRectangles";
    /**
     * clone() copies the array only, so these TaggedRectangle objects are the same instances the
     * caller holds.
     */
    private TaggedRectangle[] mRectangles;
    private int mMode;
    private int mColorMode;
    /**
     * Bit mask read only in multi mode: 0x02 top, 0x08 left, 0x10 center, 0x20 right, 0x80 bottom.
     */
    private int mMultiResult;
    private int mFinderWidth;
    private int mFinderHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Used as the center rectangle only in AF_MODE_AREA, before conversion by convertDev2View.
     */
    private int mAreaX;
    private int mAreaY;
    private int mAreaW;
    private int mAreaH;
    private int mOrientation;
    /**
     * Last requested visibility, or GONE while in video mode.
     */
    private int mVisibility;
    private boolean mIsVideoMode;

    /**
     * Constructor.
     *
     * @param rects
     *            TaggedRectangle array
     * @param orientation
     *            Orientation sensor value
     */
    public AfRectangles(TaggedRectangle[] rects, int orientation) {
        mRectangles = rects.clone();
        mOrientation = orientation;
    }

    /**
     * An orientation has changed.
     *
     * @param orient
     *            Sensor angle
     */
    public void updateOrientation(int orient) {
        mOrientation = orient;
        // Positions are recomputed because the coordinate conversion depends on orientation.
        update();
    }

    /**
     * AF frame result change.
     *
     * @param mode
     *            AF indicator state
     * @param result
     *            AF result
     */
    public void updateAfIndicatorColor(int mode, int result) {
        mColorMode = mode;
        mMultiResult = result;
        update();
    }

    /**
     * Update all indicators.
     */
    private void update() {
        Rect[] rect = new Rect[NUM_OF_POSITION];
        // Example: area (100, 200) with size 50x40 gives a center of left 100, top 200, right 150,
        // bottom 240.
        if (mMode == AF_MODE_AREA) {
            rect[CENTER] = new Rect(
                mAreaX,
                mAreaY,
                mAreaX + mAreaW,
                mAreaY + mAreaH);
        } else {
            rect[CENTER] = CameraConfig.getAfPos(mPreviewWidth, mPreviewHeight,
                    mFinderWidth, mFinderHeight);
        }
        // Top and bottom match the center's width and height and touch its edges; with center top
        // 200 and height 40, top spans 160 to 200 and bottom spans 240 to 280.
        rect[TOP] = new Rect(
            rect[CENTER].left,
            rect[CENTER].top - rect[CENTER].height(),
            rect[CENTER].right,
            rect[CENTER].top);
        rect[BOTTOM] = new Rect(
            rect[CENTER].left,
            rect[CENTER].bottom,
            rect[CENTER].right,
            rect[CENTER].bottom + rect[CENTER].height());
        // Side rectangles are shifted horizontally by 22% of the finder width, not by the center's
        // width; a finder width of 1000 gives 220, so a center from 100 to 150 puts left at -120
        // to -70 and right at 320 to 370.
        int distX = Math.round(mFinderWidth * 0.22f);
        rect[LEFT] = new Rect(
            rect[CENTER].left - distX,
            rect[CENTER].top,
            rect[CENTER].right - distX,
            rect[CENTER].bottom);
        rect[RIGHT] = new Rect(
            rect[CENTER].left + distX,
            rect[CENTER].top,
            rect[CENTER].right + distX,
            rect[CENTER].bottom);

        //Convert coordinates
        Rect rectPreview = new Rect(0, 0, mFinderWidth, mFinderHeight);
        // All five rectangles are derived before conversion, so their spacing is worked out in
        // unrotated coordinates.
        for (int i = 0; i < NUM_OF_POSITION; i++) {
            rect[i] = CoordinateUtil.convertDev2View(rect[i], rectPreview, mOrientation);
        }
        //Tell to TaggedRectangles
        for (int i = 0; i < NUM_OF_POSITION; i++) {
            // Size is set from the converted rectangle, so width and height may swap under
            // rotation.
            mRectangles[i].setRectTopLeft(rect[i].left, rect[i].top);
            mRectangles[i].setRectSize(rect[i].width(), rect[i].height());
        }
        //Change icon color of indicate
        int succ = R.drawable.cam_focus_indicator_green_icn;
        int fail = R.drawable.cam_focus_indicator_red_icn;
        int nutral = R.drawable.cam_focus_indicator_white_icn;
        // Normal and fail recolor all five rectangles, including those that setVisibility will
        // hide.
        if (mColorMode == AF_IND_NORMAL) {
            for (int i = 0; i < NUM_OF_POSITION; i++) {
                mRectangles[i].changeRectangleIcon(nutral);
            }
        } else if (mColorMode == AF_IND_FAIL) {
            for (int i = 0; i < NUM_OF_POSITION; i++) {
                mRectangles[i].changeRectangleIcon(fail);
            }
        } else if (mColorMode == AF_IND_SUCCESS) {
            // Example: a result of 0x12 turns top and center green and leaves left, right and
            // bottom white.
            if (mMode == AF_MODE_MULTI) {
                if ((mMultiResult & 0x02) == 0x02) {
                    mRectangles[TOP].changeRectangleIcon(succ);
                } else {
                    mRectangles[TOP].changeRectangleIcon(nutral);
                }
                if ((mMultiResult & 0x08) == 0x08) {
                    mRectangles[LEFT].changeRectangleIcon(succ);
                } else {
                    mRectangles[LEFT].changeRectangleIcon(nutral);
                }
                if ((mMultiResult & 0x10) == 0x10) {
                    mRectangles[CENTER].changeRectangleIcon(succ);
                } else {
                    mRectangles[CENTER].changeRectangleIcon(nutral);
                }
                if ((mMultiResult & 0x20) == 0x20) {
                    mRectangles[RIGHT].changeRectangleIcon(succ);
                } else {
                    mRectangles[RIGHT].changeRectangleIcon(nutral);
                }
                if ((mMultiResult & 0x80) == 0x80) {
                    mRectangles[BOTTOM].changeRectangleIcon(succ);
                } else {
                    mRectangles[BOTTOM].changeRectangleIcon(nutral);
                }
            } else {
                // Single and area modes recolor only the center; the other four keep old icons but
                // are made invisible below.
                mRectangles[CENTER].changeRectangleIcon(succ);
            }
        }
        // Every update() ends here, so any earlier INVISIBLE request is replaced by VISIBLE unless
        // the mode is AF_MODE_NONE or video mode is on.
        if (mMode == AF_MODE_NONE) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update AF indicator frame position by AF mode.
     *
     * @param mode
     *            Current AF mode
     * @param finderWidth
     *            Finder width
     * @param finderHeight
     *            Finder height
     * @param previewWidth
     *            Preview width
     * @param previewHeight
     *            Preview height
     * @param posX
     *            AF area left x
     * @param posY
     *            AF area top y
     * @param areaWidth
     *            AF area width
     * @param areaHeight
     *            AF area height
     */
    public void setFocusIndicator(int mode, int finderWidth, int finderHeight, int previewWidth,
            int previewHeight, int posX, int posY, int areaWidth, int areaHeight) {
        mMode = mode;
        mFinderWidth = finderWidth;
        mFinderHeight = finderHeight;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mAreaX = posX;
        mAreaY = posY;
        mAreaW = areaWidth;
        mAreaH = areaHeight;
        update();
    }

    /**
     * View status.
     *
     * @param mode
     *            Visible, Invisible or Gone
     */
    public void setVisibility(int mode) {
        // Video mode ignores the requested mode and records GONE.
        if (mIsVideoMode) {
            mRectangles[TOP].setVisibility(View.GONE);
            mRectangles[LEFT].setVisibility(View.GONE);
            mRectangles[CENTER].setVisibility(View.GONE);
            mRectangles[RIGHT].setVisibility(View.GONE);
            mRectangles[BOTTOM].setVisibility(View.GONE);
            mVisibility = View.GONE;
        } else {
            mVisibility = mode;
            if (mode == View.VISIBLE) {
                // Single and area modes show only the center rectangle.
                if ((mMode == AF_MODE_SINGLE) || (mMode == AF_MODE_AREA)) {
                    mRectangles[CENTER].setVisibility(View.VISIBLE);
                    mRectangles[TOP].setVisibility(View.INVISIBLE);
                    mRectangles[LEFT].setVisibility(View.INVISIBLE);
                    mRectangles[RIGHT].setVisibility(View.INVISIBLE);
                    mRectangles[BOTTOM].setVisibility(View.INVISIBLE);
                } else if (mMode == AF_MODE_MULTI) {
                    mRectangles[TOP].setVisibility(View.VISIBLE);
                    mRectangles[LEFT].setVisibility(View.VISIBLE);
                    mRectangles[CENTER].setVisibility(View.VISIBLE);
                    mRectangles[RIGHT].setVisibility(View.VISIBLE);
                    mRectangles[BOTTOM].setVisibility(View.VISIBLE);
                } else if (mMode == AF_MODE_NONE) {
                    mRectangles[TOP].setVisibility(View.INVISIBLE);
                    mRectangles[LEFT].setVisibility(View.INVISIBLE);
                    mRectangles[CENTER].setVisibility(View.INVISIBLE);
                    mRectangles[RIGHT].setVisibility(View.INVISIBLE);
                    mRectangles[BOTTOM].setVisibility(View.INVISIBLE);
                }
            } else {
                // Any request other than VISIBLE, including GONE, hides the rectangles as
                // INVISIBLE while mVisibility still stores the requested value.
                mRectangles[TOP].setVisibility(View.INVISIBLE);
                mRectangles[LEFT].setVisibility(View.INVISIBLE);
                mRectangles[CENTER].setVisibility(View.INVISIBLE);
                mRectangles[RIGHT].setVisibility(View.INVISIBLE);
                mRectangles[BOTTOM].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * @return Current view mode;
     */
    public int getVisibility() {
        return mVisibility;
    }

    /**
     * Sets the size of each rectangle.
     *
     * @param width
     *            Width in pixel
     * @param height
     *            Height in pixel
     */
    public void setSize(int width, int height) {
        // Loops over the whole array rather than NUM_OF_POSITION, so every supplied rectangle gets
        // the size.
        for (int i = 0; i < mRectangles.length; i++) {
            mRectangles[i].setSize(width, height);
        }
    }

    /**
     * Affect mode.
     *
     * @param video
     *            True if changing to video mode
     * @param visibility1
     *            View visibility
     */
    public void setMode(boolean video, int visibility1) {
        // The flag must be set before setVisibility, which reads it. Geometry and icons are not
        // recomputed here.
        mIsVideoMode = video;
        setVisibility(visibility1);
    }

    /**
     * AF position x.
     *
     * @return X left position
     */
    public int getAreaPosX() {
        return mAreaX;
    }

    /**
     * AF position y.
     *
     * @return Y top position
     */
    public int getAreaPosY() {
        return mAreaY;
    }
}
