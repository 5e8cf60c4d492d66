/*
 * Builds and serves the mode lists for the capturing mode selector: one camera list and one video
 * list, filled once at construction from which packages are installed, the front-camera flag and a
 * list of disabled mode ids. setCurrentModeAttributes picks the current list from the type of the
 * given mode. getCount, getModeAttributes and getModePosition then index that list, skipping
 * entries marked always invisible and, when asked, entries not enabled for the current visible
 * flag. Registered listeners get onModeGroupDataChanged when the current list or the visible flag
 * changes, and onModeGroupDataUpdated when the mode changes within the same list.
 */
package com.sonyericsson.android.camera.capturingmodeselector;

import android.content.Context;

import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.capturingmodeselector.CapturingModeSelectorController.CapturingModeId;
import com.sonyericsson.android.camera.capturingmodeselector.util.CommonUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * List data of the CapturingModeSelector.
 */
public class CapturingModeGroup {

    /**
     * Changed is sent when the current list or its filtering changes, and when a listener
     * registers; updated is sent when the current mode is set again within the same type.
     */
    interface OnModeGroupDataChangeListner {
        void onModeGroupDataChanged();

        void onModeGroupDataUpdated();
    }

    private static final String TAG = "CapturingModeSelectorListDataController";

    private static final String SEMCCAMERA_PACKAGE_NAME = "com.sonyericsson.android.camera";

    private static final String THREEDCAMERA_PACKAGE_NAME = "com.sonyericsson.android.camera3d";

    /**
     * Aliases either the camera list or the video list. It stays null until
     * setCurrentModeAttributes first gets a non-null mode, so until then getCount returns 0,
     * getModeAttributes null and getModePosition -1.
     */
    private ArrayList<CapturingModeAttributes> mCurrentModeAttrsList;

    /**
     * Holds the camera list and then the video list, in that order; getCapturingMode searches them
     * in this order.
     */
    private ArrayList<ArrayList<CapturingModeAttributes>> mModeAttrsListList;

    private ArrayList<CapturingModeAttributes> mCameraModeAttrsList =
            new ArrayList<CapturingModeAttributes>();

    private ArrayList<CapturingModeAttributes> mVideoModeAttrsList =
            new ArrayList<CapturingModeAttributes>();

    private Context mContext;

    /**
     * When false, the front photo and front video modes are never added, whatever the disabled
     * list says.
     */
    private boolean mIsFrontSupprt = true;

    /**
     * Mode ids left out when the lists are built; null means no mode is left out.
     */
    private List<CapturingModeId> mUnableModeList = null;

    private CapturingModeAttributes mCurrentModeAttrs;

    /**
     * Passed to each entry's isEnable to filter entries when a caller sets notShowUnableMode.
     */
    private int mCurrentVisibleFlag;

    private ArrayList<OnModeGroupDataChangeListner> mListners =
            new ArrayList<OnModeGroupDataChangeListner>();

    public CapturingModeGroup(
            Context context,
            boolean isFrontSupprt,
            List<CapturingModeId> unableModeList) {
        mContext = context;
        mIsFrontSupprt = isFrontSupprt;
        mUnableModeList = unableModeList;
        init();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Check unable mode list.
     * @param modeId CapturingModeId
     * @return boolean
     */
    private boolean isEnableMode(CapturingModeId modeId) {
        // With no disabled list, every mode counts as enabled.
        boolean result = true;
        if (mUnableModeList != null) {
            result = !(mUnableModeList.contains(modeId));
        }
        return result;
    }

    private void init() {
        // The two list objects are registered before they are filled. The builders fill them in
        // place and only ever clear them, never replace them, so lookups through this outer list
        // always see the current contents.
        mModeAttrsListList = new ArrayList<ArrayList<CapturingModeAttributes>>();
        mModeAttrsListList.add(mCameraModeAttrsList);
        mModeAttrsListList.add(mVideoModeAttrsList);

        createDefaultCameraModeAttrsList();
        createDefaultVideoModeAttrsList();
    }

    private void createDefaultCameraModeAttrsList() {
           mCameraModeAttrsList.clear();
           // The Sony camera modes are appended before the 3D modes, which fixes their order in
           // the selector.
           createDefaultSemcCameraModeAttrsList();
           createDefault3DCameraModeAttrsList();
    }

    private void createDefaultSemcCameraModeAttrsList() {
        // If this package is not installed, none of its camera modes are added, even modes that
        // are not disabled.
        boolean isSemcCameraExist = CommonUtility.isPackageExist(SEMCCAMERA_PACKAGE_NAME, getContext());
        if (isSemcCameraExist) {
            if (isEnableMode(CapturingModeId.SEMCCAMERA_CAMERA_FASTCAPTURING)) {
                int iconResId;
                // The header icon depends on whether scene recognition is enabled
                if (isEnableMode(CapturingModeId.SEMCCAMERA_CAMERA_SCENERECOGNITION)) {
                    iconResId = R.drawable.cam_cap_mode_scene_recognition_icn;
                } else {
                    iconResId = R.drawable.cam_cap_mode_normal_icn;
                }

                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_CAMERA_FASTCAPTURING,
                        CapturingModeAttributes.Type.Camera,
                        iconResId,
                        -1,
                        -1,
                        -1,
                        true);
                mCameraModeAttrsList.add(modeAttrs);
            }

            if (isEnableMode(CapturingModeId.SEMCCAMERA_CAMERA_SCENERECOGNITION)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_CAMERA_SCENERECOGNITION,
                        CapturingModeAttributes.Type.Camera,
                        R.drawable.cam_cap_mode_scene_recognition_icn,
                        R.drawable.cam_cap_mode_scene_recognition_large_icn,
                        R.string.cam_strings_capturing_mode_scene_recognition_short_txt,
                        -1, false);
                mCameraModeAttrsList.add(modeAttrs);
            }

            if (isEnableMode(CapturingModeId.SEMCCAMERA_CAMERA_NORMAL)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_CAMERA_NORMAL,
                        CapturingModeAttributes.Type.Camera,
                        R.drawable.cam_cap_mode_normal_icn,
                        R.drawable.cam_cap_mode_normal_large_icn,
                        R.string.cam_strings_capturing_mode_normal_short_txt,
                        -1, false);
                mCameraModeAttrsList.add(modeAttrs);
            }

            // A front mode needs both front support and its id absent from the disabled list.
            if (mIsFrontSupprt && isEnableMode(CapturingModeId.SEMCCAMERA_CAMERA_FRONT)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_CAMERA_FRONT,
                        CapturingModeAttributes.Type.Camera,
                        R.drawable.cam_cap_mode_front_camera_icn,
                        R.drawable.cam_cap_mode_front_camera_large_icn,
                        R.string.cam_strings_capturing_mode_front_camera_short_txt,
                        -1, false);
                mCameraModeAttrsList.add(modeAttrs);
            }

        }
    }

    private void createDefault3DCameraModeAttrsList() {
        // Like the Sony group above, the 3D modes are added only when their package is installed.
        boolean is3DCameraExist = CommonUtility.isPackageExist(THREEDCAMERA_PACKAGE_NAME, getContext());
        if (is3DCameraExist) {
            if (isEnableMode(CapturingModeId.THREEDCAMERA_3DPANPRAMA)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.THREEDCAMERA_3DPANPRAMA,
                        CapturingModeAttributes.Type.Camera,
                        R.drawable.cam_cap_mode_3d_panorama_icn,
                        R.drawable.cam_cap_mode_3d_panorama_large_icn,
                        R.string.cam_3d_strings_3d_sweep_panorama_short_txt,
                        1, false);
                mCameraModeAttrsList.add(modeAttrs);
            }

            if (isEnableMode(CapturingModeId.THREEDCAMERA_SWEEPMULTI)) {

            }

            if (isEnableMode(CapturingModeId.THREEDCAMERA_SWEEPPANPRAMA)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.THREEDCAMERA_SWEEPPANPRAMA,
                        CapturingModeAttributes.Type.Camera,
                        R.drawable.cam_cap_mode_sweep_panorama_icn,
                        R.drawable.cam_cap_mode_sweep_panorama_large_icn,
                        R.string.cam_3d_strings_sweep_panorama_short_txt,
                        1, false);
                mCameraModeAttrsList.add(modeAttrs);
            }

        }
    }

    private void createDefaultVideoModeAttrsList() {
            // Video modes are not gated on a package check, only on the disabled list and front
            // support.
            mVideoModeAttrsList.clear();

            if (isEnableMode(CapturingModeId.SEMCCAMERA_VIDEO_MAIN)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_VIDEO_MAIN,
                        CapturingModeAttributes.Type.Video,
                        R.drawable.cam_cap_mode_video_camera_icn,
                        R.drawable.cam_cap_mode_video_camera_large_icn,
                        R.string.cam_strings_capturing_mode_video_camera_short_txt,
                        -1, false);
                mVideoModeAttrsList.add(modeAttrs);
            }

            if (mIsFrontSupprt && isEnableMode(CapturingModeId.SEMCCAMERA_VIDEO_FRONT)) {
                CapturingModeAttributes modeAttrs = new CapturingModeAttributes(
                        CapturingModeId.SEMCCAMERA_VIDEO_FRONT,
                        CapturingModeAttributes.Type.Video,
                        R.drawable.cam_cap_mode_front_video_icn,
                        R.drawable.cam_cap_mode_front_video_large_icn,
                        R.string.cam_strings_capturing_mode_front_video_short_txt,
                        -1, false);
                mVideoModeAttrsList.add(modeAttrs);
            }
    }

    /**
     * Current capturing mode attributes setting.
     * @param modeAttr CapturingModeAttributes
     */
    public void setCurrentModeAttributes(CapturingModeAttributes modeAttr) {

        // The list counts as changed when exactly one of the two modes is null, or when their
        // types differ. For example, going from a Camera mode to a Video mode switches to the
        // video list and fires onModeGroupDataChanged, while going from one Camera mode to another
        // fires only onModeGroupDataUpdated; two nulls also count as an update.
        boolean changelist = false;
        if (modeAttr == null || mCurrentModeAttrs == null) {
            changelist = (modeAttr != mCurrentModeAttrs);
        } else {
            changelist = (modeAttr.getType() != mCurrentModeAttrs.getType());
        }
        mCurrentModeAttrs = modeAttr;
        if (changelist) {
            // Setting null after a non-null mode sends no notification, and the previous list
            // stays current, so the getters keep indexing it.
            if (mCurrentModeAttrs != null) {
                setModeList(mCurrentModeAttrs);
                listDataChanged();
            }
        } else {
            listDataUpdated();
        }
    }

    /**
     * Get current capturing mode attributes.
     * @return CapturingModeAttributes current capturing mode attributes.
     */
    public CapturingModeAttributes getCurrentModeAttributes() {
        return mCurrentModeAttrs;
    }

    /**
     * Mode list setting.
     * @param modeAttr CapturingModeAttributes
     */
    private void setModeList(CapturingModeAttributes modeAttr) {
        ArrayList<CapturingModeAttributes> list = null;
        // A type other than Camera or Video leaves no current list, so the getters fall back to 0,
        // null and -1.
        switch (modeAttr.getType()) {
            case Camera:
                list = mCameraModeAttrsList;
                break;
            case Video:
                list = mVideoModeAttrsList;
                break;
            default:
                break;
        }
        mCurrentModeAttrsList = list;
    }

    /**
     * name     : getCapturingMode
     *
     * Get data of CapturingModeAttributes collection.
     *
     * @param modeId modeId of CapturingModeAttributes
     *
     * @return CapturingModeAttributes specify the modeId capturing mode attributes object
     *      or not specify the modeId null
     */
    public CapturingModeAttributes getCapturingMode(CapturingModeId modeId) {
        CapturingModeAttributes result = null;
        // Returns the first match, searching the camera list before the video list; it returns
        // null when no list holds the id.
        for (ArrayList<CapturingModeAttributes> modeList : mModeAttrsListList) {
            result = getCapturingMode(modeId, modeList);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Get data of CapturingModeAttributes collection.
     * @param modeId CapturingModeId
     * @param list the list of modes
     * @return CapturingModeAttributes
     */
    private CapturingModeAttributes getCapturingMode(
            CapturingModeId modeId, ArrayList<CapturingModeAttributes> list) {
        CapturingModeAttributes result = null;
        // A null id returns null without scanning the list.
        if (modeId != null) {
            for (CapturingModeAttributes modeAttr : list) {
                if (modeAttr != null && modeId.equals(modeAttr.getModeId())) {
                    result = modeAttr;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * set listner of data change.
     * @param listener OnModeGroupDataChangeListner
     */
    public void setDataChangeListener(OnModeGroupDataChangeListner listener) {
        if (listener != null) {
            // The new listener is told at once, so it can sync to the present state without
            // waiting for a change. Duplicates are not checked, so a listener added twice gets
            // every callback twice.
            mListners.add(listener);
                listDataChanged(listener);

        }
    }


    /**
     * Get contents quantity.
     * @param notShowUnableMode if unable mode is not to be showed.
     * @return count
     */
    public int getCount(boolean notShowUnableMode) {

        int count = 0;

        // The same visibility filter is used in getModeAttributes and getModePosition, so counts,
        // indexes and positions stay consistent with one another.
        if (mCurrentModeAttrsList != null) {
            for (CapturingModeAttributes modeAttr : mCurrentModeAttrsList) {
                if (modeAttr != null && !modeAttr.isAlwaysInvisible()) {
                    if (!notShowUnableMode || modeAttr.isEnable(mCurrentVisibleFlag)) {
                        ++count;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Get list data.
     *
     * @param position   position of data
     * @param notShowUnableMode if unable mode is not to be showed.
     * @return CapturingModeAttributes
     */
    public CapturingModeAttributes getModeAttributes(int position, boolean notShowUnableMode) {

        CapturingModeAttributes modeAttr = null;

        if (mCurrentModeAttrsList != null) {
            int count = 0;
            for (CapturingModeAttributes temp : mCurrentModeAttrsList) {
                if (temp != null && !temp.isAlwaysInvisible()) {
                    // Only entries that pass the filter advance count. For example, with [hidden
                    // A, B, C], position 0 gives B and position 1 gives C; a negative or too-large
                    // position gives null.
                    if (!notShowUnableMode || temp.isEnable(mCurrentVisibleFlag)) {
                        if (count == position) {
                            modeAttr = temp;
                            break;
                        }
                        ++count;
                    }
                }
            }
        }

        return modeAttr;
    }

    /**
     * Get the position of the mode.
     * @param modeAttr capturing mode attributes object.
     * @param notShowUnableMode if unable mode is not to be showed.
     * @return position the position of the mode.
     */
    public int getModePosition(CapturingModeAttributes modeAttr, boolean notShowUnableMode) {

        // Stays -1 when modeAttr is null, when there is no current list, or when the mode is
        // filtered out or absent.
        int result = -1;

        if (modeAttr != null && mCurrentModeAttrsList != null) {
            int tempresult = 0;
            for (CapturingModeAttributes temp : mCurrentModeAttrsList) {
                if (temp != null && !temp.isAlwaysInvisible()) {
                    if (!notShowUnableMode || temp.isEnable(mCurrentVisibleFlag)) {
                        // Mode ids are compared by reference. The loop does not stop at a match,
                        // so if the id occurs more than once, the position of the last occurrence
                        // is returned.
                        if (modeAttr.getModeId() == temp.getModeId()) {
                            result = tempresult;
                        }
                        ++tempresult;
                    }
                }
            }
        }

        return result;

    }

    /**
     * Get the position of the current mode.
     * @param notShowUnableMode if unable mode is not to be showed.
     * @return current position
     */
    public int getCurrentModePosition(boolean notShowUnableMode) {
        return getModePosition(mCurrentModeAttrs, notShowUnableMode);
    }

    public void setCurrentVisibleFlag(int flag) {
        mCurrentVisibleFlag = flag;

        // The visible flag changes which entries pass the filter, and so changes counts and
        // positions; listeners therefore get a full change callback.
        listDataChanged();
    }

    public int getCurrentVisibleFlag() {
        return mCurrentVisibleFlag;
    }

    /**
     * List data changed.
     */
    public void listDataChanged() {
        // Listeners are called in registration order.
        for (OnModeGroupDataChangeListner listener : mListners) {
            listDataChanged(listener);
        }
    }


    public void listDataChanged(OnModeGroupDataChangeListner listener) {
        if (listener != null) {
            listener.onModeGroupDataChanged();
        }
    }
    /**
     * List data updated.
     */
    public void listDataUpdated() {
        for (OnModeGroupDataChangeListner listener : mListners) {
            if (listener != null) {
                listener.onModeGroupDataUpdated();
            }
        }
    }

}
