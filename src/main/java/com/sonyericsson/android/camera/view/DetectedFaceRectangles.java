package com.sonyericsson.android.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.android.camera.util.CoordinateUtil;
import com.sonyericsson.cameraextension.CameraExtension;

/**
 * Face frames over the finder. One rectangle is drawn for each face of a face detection result,
 * and the selected face is highlighted. A tap on a face reports that face to the
 * ChangeFocusFaceListener.
 */
public class DetectedFaceRectangles extends View {

    private static final String TAG = "DetectedFaceRectangles";

    /**
     * Width of the frame lines in dip.
     */
    private static final float FRAME_WIDTH_DIP = 2.0f;

    /**
     * Colour of the frames, and of the selected frame.
     */
    private static final int COLOR_FRAME = Color.WHITE;
    private static final int COLOR_FRAME_SELECTED = Color.GREEN;

    /**
     * Listener of a tap on a face.
     */
    public interface ChangeFocusFaceListener {
        /**
         * Called when a face is tapped.
         *
         * @param index index of the face in the face detection result
         * @param x left of the face in view coordinates
         * @param y top of the face in view coordinates
         * @param width width of the face in view coordinates
         * @param height height of the face in view coordinates
         */
        void onChangeFocusFace(int index, int x, int y, int width, int height);
    }

    private ChangeFocusFaceListener mListener;

    /**
     * Faces in view coordinates, in the order of the face detection result.
     */
    private Rect[] mFaces = new Rect[0];

    /**
     * Index of the highlighted face, or -1 for none.
     */
    private int mSelectedIndex = -1;

    /**
     * Face hit by the last ACTION_DOWN, or -1.
     */
    private int mTouchedIndex = -1;

    private Paint mFramePaint;
    private Paint mSelectedFramePaint;

    /**
     * Constructor used by LayoutInflater.
     *
     * @param context
     *            Context
     * @param attrs
     *            Attribute used to instantiate this class
     */
    public DetectedFaceRectangles(Context context, AttributeSet attrs) {
        super(context, attrs);

        float frameWidth = FRAME_WIDTH_DIP * getResources().getDisplayMetrics().density;
        mFramePaint = new Paint();
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(frameWidth);
        mFramePaint.setColor(COLOR_FRAME);
        mSelectedFramePaint = new Paint(mFramePaint);
        mSelectedFramePaint.setColor(COLOR_FRAME_SELECTED);
    }

    /**
     * Sets the listener of a tap on a face.
     *
     * @param listener
     *            the listener, or null to stop reporting taps
     */
    public void setChangeFocusFaceListener(ChangeFocusFaceListener listener) {
        mListener = listener;
    }

    /**
     * Sets the faces to draw. Each face position is in preview coordinates. It is scaled to the
     * finder and turned to the view orientation the same way as the AF rectangles are.
     *
     * @param result
     *            the face detection result
     * @param previewWidth
     *            preview width
     * @param previewHeight
     *            preview height
     * @param finderWidth
     *            width of the finder this view covers
     * @param finderHeight
     *            height of the finder this view covers
     */
    public void setFaces(CameraExtension.FaceDetectionResult result, int previewWidth,
            int previewHeight, int finderWidth, int finderHeight) {
        float ratioWidth = (float) finderWidth / previewWidth;
        float ratioHeight = (float) finderHeight / previewHeight;
        Rect finder = new Rect(0, 0, finderWidth, finderHeight);
        int orientation = getResources().getConfiguration().orientation;

        Rect[] faces = new Rect[result.faceNum];
        for (int i = 0; i < result.faceNum; i++) {
            CameraExtension.Rect position = result.faceData[i].position;
            Rect face = new Rect(Math.round(position.x * ratioWidth),
                    Math.round(position.y * ratioHeight),
                    Math.round((position.x + position.width) * ratioWidth),
                    Math.round((position.y + position.height) * ratioHeight));
            faces[i] = CoordinateUtil.convertDev2View(face, finder, orientation);
        }
        mFaces = faces;
        // -1 means no face is selected, and the device then focuses on the first face.
        if (result.indexOfSelectedFace == -1) {
            mSelectedIndex = 0;
        } else {
            mSelectedIndex = result.indexOfSelectedFace;
        }
        invalidate();
    }

    /**
     * Removes all faces.
     */
    public void clearFaces() {
        mFaces = new Rect[0];
        mSelectedIndex = -1;
        mTouchedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mFaces.length; i++) {
            if (i == mSelectedIndex) {
                canvas.drawRect(mFaces[i], mSelectedFramePaint);
            } else {
                canvas.drawRect(mFaces[i], mFramePaint);
            }
        }
    }

    /**
     * A touch that starts on a face is consumed. When it is released on the same face, the face
     * is reported to the listener. Touches elsewhere go on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        int index = indexOfFace((int) event.getX(), (int) event.getY());
        boolean consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchedIndex = index;
                consumed = (index >= 0);
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchedIndex >= 0 && mTouchedIndex == index) {
                    Rect face = mFaces[index];
                    mListener.onChangeFocusFace(index, face.left, face.top, face.width(),
                            face.height());
                }
                consumed = (mTouchedIndex >= 0);
                mTouchedIndex = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                consumed = (mTouchedIndex >= 0);
                mTouchedIndex = -1;
                break;

            default:
                consumed = (mTouchedIndex >= 0);
                break;
        }
        return consumed;
    }

    /**
     * Finds the face at a position.
     *
     * @param x
     *            x in view coordinates
     * @param y
     *            y in view coordinates
     * @return index of the face, or -1 if no face is there
     */
    private int indexOfFace(int x, int y) {
        for (int i = 0; i < mFaces.length; i++) {
            if (mFaces[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
