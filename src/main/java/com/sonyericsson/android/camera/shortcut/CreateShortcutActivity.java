/*
 * Shows a list of camera shortcut choices and returns a launcher shortcut for the row the user
 * picks. onCreate builds the items. Main photo and video are always included. The front camera
 * entries are added only when the device reports more than one camera, and two sweep panorama
 * entries are added only when the 3D camera package is installed. The same list backs the adapter
 * and mItemList. onListItemClick reads the clicked item's type code, builds the launch intent,
 * icon and label for that type, and returns them as the activity result before finishing.
 */
package com.sonyericsson.android.camera.shortcut;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sonyericsson.android.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity class for Shortcut.
 */
public class CreateShortcutActivity extends ListActivity {

    /**
     * The shortcut intents name these packages and activity classes explicitly, so the shortcut
     * always opens that exact component rather than whatever resolves the action.
     */
    private static final String PACKAGE_NAME_CAMERA_UI = "com.sonyericsson.android.camera";
    private static final String CLASS_NAME_CAMERA_UI = "com.sonyericsson.android.camera.CameraActivity";
    private static final String PACKAGE_NAME_3D_CAMERA = "com.sonyericsson.android.camera3d";
    private static final String CLASS_NAME_3D_CAMERA= "com.sonyericsson.android.camera3d.CameraActivity";

    /**
     * These are type codes stored in each ShortcutItem and switched on in onListItemClick, not
     * list positions. Conditional entries shift rows: with one camera and the 3D package
     * installed, row 2 holds type 4 (3D sweep panorama).
     */
    private static final int POSITION_MAIN_PHOTO = 0;
    private static final int POSITION_MAIN_VIDEO = 1;
    private static final int POSITION_FRONT_PHOTO = 2;
    private static final int POSITION_FRONT_VIDEO = 3;
    private static final int POSITION_SWEEP_PANORAMA_3D = 4;
    private static final int POSITION_SWEEP_MULTI_ANGLE = 5;
    private static final int POSITION_SWEEP_PANORAMA_2D = 6;

    /**
     * Icons for the four fixed entries are used both for the list rows and as shortcut icon
     * resources. The sweep entries carry their icon ids inside their ShortcutItem instead.
     */
    private static final int ICON_MAIN_PHOTO = R.drawable.cam_application_shortcut_main_photo_icn;
    private static final int ICON_MAIN_VIDEO = R.drawable.cam_application_shortcut_main_video_icn;
    private static final int ICON_FRONT_PHOTO = R.drawable.cam_application_shortcut_front_photo_icn;
    private static final int ICON_FRONT_VIDEO = R.drawable.cam_application_shortcut_front_video_icn;

    /**
     * Labels are kept in fields because onListItemClick reuses them as shortcut names for the four
     * fixed types.
     */
    private String mTextMainPhoto;
    private String mTextMainVideo;
    private String mTextFrontPhoto;
    private String mTextFrontVideo;

    /**
     * This is the same list object handed to the adapter. onListItemClick indexes it by the
     * clicked row, so row order and this list stay in step.
     */
    private List<ShortcutItem> mItemList;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextMainPhoto = getString(R.string.cam_strings_shortcut_main_photo_txt);
        mTextMainVideo = getString(R.string.cam_strings_shortcut_main_video_txt);
        mTextFrontPhoto = getString(R.string.cam_strings_shortcut_front_photo_txt);
        mTextFrontVideo = getString(R.string.cam_strings_shortcut_front_video_txt);
        List<ShortcutItem> items = new ArrayList<ShortcutItem>();
        items.add(new ShortcutItem(ICON_MAIN_PHOTO, mTextMainPhoto, POSITION_MAIN_PHOTO));
        items.add(new ShortcutItem(ICON_MAIN_VIDEO, mTextMainVideo, POSITION_MAIN_VIDEO));
        // The front camera entries are only offered when a second camera exists, because their
        // shortcuts ask the camera app to start on the front camera.
        if (Camera.getNumberOfCameras() > 1) {
            items.add(new ShortcutItem(ICON_FRONT_PHOTO, mTextFrontPhoto,
                    POSITION_FRONT_PHOTO));
            items.add(new ShortcutItem(ICON_FRONT_VIDEO, mTextFrontVideo,
                    POSITION_FRONT_VIDEO));
        }
        // Both sweep entries depend on the separate 3D camera package, since their shortcuts
        // launch that package's activity.
        if (isPackageInstalled(PACKAGE_NAME_3D_CAMERA, getInstalledPackages())) {
            items.add(new ShortcutItem(R.drawable.cam_application_shortcut_panorama_icn,
                    getString(R.string.cam_3d_strings_3d_sweep_panorama_txt), POSITION_SWEEP_PANORAMA_3D));
            items.add(new ShortcutItem(R.drawable.cam_application_shortcut_sweep_panorama_icn,
                    getString(R.string.cam_3d_strings_sweep_panorama_txt), POSITION_SWEEP_PANORAMA_2D));
        }
        mItemList = items;
        ListAdapter adapter = new ShortcutItemAdapter(this, R.layout.create_shortcut, items);
        setListAdapter(adapter);
    }

    /**
     * Returns info for every installed application. A flags value of 0 requests no extra metadata.
     */
    private List<ApplicationInfo> getInstalledPackages() {
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> installedPackages =
                pm.getInstalledApplications(0);
        return installedPackages;
    }

    /**
     * Does a linear scan comparing package names. A null name or a null list yields false, so a
     * missing package list just hides the optional entries.
     */
    private static boolean isPackageInstalled(String packageName,
            List<ApplicationInfo> installedPackages) {
        if (packageName == null) {
            return false;
        }

        if (installedPackages == null) {
            return false;
        }
        for (int n = 0; n < installedPackages.size(); n++) {
            if (packageName.equals(installedPackages.get(n).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Intent shortcutIntent = new Intent();
        Parcelable iconResource = null;
        String text = null;

        // The type is read from the item at the clicked row rather than derived from the position,
        // because rows shift with the conditional entries.
        int shortCutType = mItemList.get(position).getShortCutType();
        // Each case sets an action plus an explicit class on shortcutIntent; that pair selects the
        // camera mode the shortcut opens in.
        switch (shortCutType){
            case POSITION_MAIN_PHOTO:
                shortcutIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                shortcutIntent.setClassName(PACKAGE_NAME_CAMERA_UI, CLASS_NAME_CAMERA_UI);

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, ICON_MAIN_PHOTO);
                text = mTextMainPhoto;
                break;
            case POSITION_MAIN_VIDEO:
                shortcutIntent.setAction("android.media.action.VIDEO_CAMERA");
                shortcutIntent.setClassName(PACKAGE_NAME_CAMERA_UI, CLASS_NAME_CAMERA_UI);

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, ICON_MAIN_VIDEO);
                text = mTextMainVideo;
                break;
            case POSITION_FRONT_PHOTO:
                shortcutIntent.setAction("com.sonyericsson.android.camera.action.FRONT_STILL_IMAGE_CAMERA");
                shortcutIntent.setClassName(PACKAGE_NAME_CAMERA_UI, CLASS_NAME_CAMERA_UI);

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, ICON_FRONT_PHOTO);
                text = mTextFrontPhoto;
                break;
            case POSITION_FRONT_VIDEO:
                shortcutIntent.setAction("com.sonyericsson.android.camera.action.FRONT_VIDEO_CAMERA");
                shortcutIntent.setClassName(PACKAGE_NAME_CAMERA_UI, CLASS_NAME_CAMERA_UI);

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, ICON_FRONT_VIDEO);
                text = mTextFrontVideo;
                break;
            case POSITION_SWEEP_PANORAMA_3D:
                // The 3D camera cases launch with ACTION_MAIN and pass the capturing mode as a
                // string extra. Their icon and label come from the clicked item.
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.setClassName(PACKAGE_NAME_3D_CAMERA, CLASS_NAME_3D_CAMERA);
                shortcutIntent.putExtra("com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "3D_panorama");

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, mItemList.get(position).getIconResId());
                text = mItemList.get(position).getText();
                break;
            case POSITION_SWEEP_MULTI_ANGLE:
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.setClassName(PACKAGE_NAME_3D_CAMERA, CLASS_NAME_3D_CAMERA);
                shortcutIntent.putExtra("com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "multi_angle");

                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, mItemList.get(position).getIconResId());
                text = mItemList.get(position).getText();
                break;
            case POSITION_SWEEP_PANORAMA_2D:
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.setClassName(PACKAGE_NAME_3D_CAMERA,
                        CLASS_NAME_3D_CAMERA);
                shortcutIntent.putExtra(
                        "com.sonyericsson.camera.intent.extra.CAPTURING_MODE",
                        "sweep_panorama");
                iconResource = Intent.ShortcutIconResource.fromContext(
                        this, mItemList.get(position).getIconResId());
                text = mItemList.get(position).getText();
                break;
        }

        // Both values are set only when a case matched. An unmatched type leaves them null, so the
        // activity stays open without setting a result.
        if (iconResource != null && text != null) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, text);

            // The packaged shortcut goes back to whoever started this picker through setResult,
            // and finish closes the list.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
