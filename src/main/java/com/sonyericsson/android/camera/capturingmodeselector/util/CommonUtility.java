package com.sonyericsson.android.camera.capturingmodeselector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.sonyericsson.android.camera.R;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple Common utilities for Capturing Mode Selector
 */
public class CommonUtility {
    private static final String TAG = CommonUtility.class.getSimpleName();

    /**
     * Verify if "packageName" is installed in the device. (i.e. check if "packageName" is installed)
     *
     * @param packageName This package name is verified if it exists in the
     *            target device or not.
     * @param context The application's environment.
     * @return If existed, return true. If not, return false.
     */
    public static boolean isPackageExist(String packageName, Context context) {
        boolean exist = false;
        if (null == context) {
            exist = false;
        } else {
            PackageManager manager = context.getPackageManager();
            try {
                // Throws NameNotFoundException when the package is absent, which is mapped to
                // false.
                manager.getApplicationInfo(packageName, 0);
                exist = true;
            } catch (NameNotFoundException e) {
                exist = false;
            }
        }
        return exist;
    }

    /**
     * Returns true only when the localized bidi check string reads as right-to-left as a whole. A
     * null context gives false. DIRECTION_DEFAULT_LEFT_TO_RIGHT takes the paragraph direction from
     * the first strong character and falls back to left-to-right when there is none.
     */
    public static boolean isMirroringRequired(Context context) {
        if (null == context) {
            return false;
        }
        Resources res = context.getResources();
        final String string = res.getString(R.string.capturing_mode_selector_bidicheck_string);

        // [Bidi.DIRECTION_LEFT_TO_RIGHT = 0],[Bidi.DIRECTION_RIGHT_TO_LEFT = 1]
        final Bidi bidi = new Bidi(string, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        return bidi.isRightToLeft();
    }

    /**
     * Remove the items from list (excluding items).
     *
     * @param srcList The source list
     * @param excludingItems Package name of the excluding items.
     * @return List excluding all items specified at excludingItems in the list.
     */
    public static List<ResolveInfo> removeExcludeItemsFromList(List<ResolveInfo> srcList,
            String[] excludingItems) {
        // Works on a copy, so srcList is left unchanged and removing entries does not disturb the
        // loop over srcList. Null entries in excludingItems throw.
        List<ResolveInfo> dst = new ArrayList<ResolveInfo>(srcList);

        for (ResolveInfo src : srcList) {

            for (String packagename : excludingItems) {
                if (packagename.equals(src.activityInfo.packageName)) {
                    dst.remove(src);
                    break; // Already removed; no need to check the remaining names.
                }
            }
        }

        return dst;
    }
}
