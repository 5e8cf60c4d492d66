package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.view.RotatableImageView;

/**
 * Settings short cut trashbox view.<br>
 *
 */
public class SettingsTrashBoxView extends RelativeLayout {

    @SuppressWarnings("unused")
    private static final String TAG = SettingsTrashBoxView.class.getSimpleName();

    private RotatableImageView mTrashBoxImgView;
    /** Instance of mHintView */
    private HintView mHintView;

    /**
     * Create SettingsTrashBoxView.<br>
     *
     * @param context For inflation.
     * @param attrs Attributes from layout file.
     */
    public SettingsTrashBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so setSensorOrientation and
        // updateStatusByTouchPoint must not run earlier.
        mHintView = (HintView)findViewById(R.id.setting_trashbox_hint);
        mTrashBoxImgView = (RotatableImageView)findViewById(R.id.setting_trash_box_img);
    }

    /**
     * Open the trashbox.
     */
    public void open() {
        setVisibility(VISIBLE);
    }

    /**
     * Close the trashbox.
     */
    public void close() {
        setVisibility(INVISIBLE);
    }

    /**
     * Set the size of TrashBoxView.
     */
    public void setUp() {
        // The width is the screen width times a resource ratio, minus a margin. For example, a
        // ratio of 1/2 on a 1080 px screen with a 40 px margin gives 500 px. The height is the
        // screen height minus the same margin. Call this after ViewStub.inflate, when layout
        // params exist.
        int trashBoxWidth = getResources().getInteger(
                R.integer.viewFinder_center_component_width_ratio);
        int trashBoxDenominator = getResources().getInteger(
                R.integer.viewFinder_component_width_denominator);
        // Float division; integer division would truncate any ratio below 1 to 0.
        float trashBoxRate = (float)trashBoxWidth / (float)trashBoxDenominator;

        getLayoutParams().width = (int)(getResources().getDisplayMetrics().widthPixels
                * trashBoxRate)
                - getResources().getDimensionPixelSize(R.dimen.settings_trashbox_none_reaction_area);
        getLayoutParams().height = getResources().getDisplayMetrics().heightPixels
                - getResources().getDimensionPixelSize(R.dimen.settings_trashbox_none_reaction_area);
    }

    /**
     * Check whether the touched point is contained in trash box.<br>
     *
     * @param touchedPoint
     * @return true if the point is in the area of trashbox, otherwise false
     */
    public boolean isContainTrashBox(Point touchedPoint) {
        return SettingsUtil.contains(this, touchedPoint.x, touchedPoint.y);
    }

    /**
     * Set current sensor orientation.<br>
     *
     * @param orientaion Current device angle.
     *        {@link com.sonyericsson.android.camera.configuration.parameters.Orientation}
     */
    public void setSensorOrientation(int orientaion) {
        mTrashBoxImgView.setSensorOrientation(orientaion);
    }

    /**
     * Update trashbox status case touch point.<br>
     *
     * @param touchedPoint touched point.
     */
    public void updateStatusByTouchPoint(Point touchedPoint) {
        if (isContainTrashBox(touchedPoint)) {
            mTrashBoxImgView.setImageResource(R.drawable.cam_shortcut_delete_lid_open_icn);
            // The lid-open icon is shown while the drag point is over the box.
            mHintView.setHintType(2);
        } else {
            mTrashBoxImgView.setImageResource(R.drawable.cam_shortcut_delete_icn);
            mHintView.setHintType(0);
        }
        // Forces the hint to redraw with its new type.
        mHintView.invalidate();
    }
}
