/*
 * Turns autofocus frame data from the camera parameters into rectangles in preview pixels, and
 * tests which frames report focus. getFocusAreasOnPreview takes the largest supported picture size
 * as the full frame and parses every "(x, y, w, h)" tuple from the "semc-multi-focus-rects"
 * parameter. It reads those numbers as hundredths of the frame and scales each rectangle onto the
 * preview. isFocused reads a packed bit mask one frame index at a time. Every member is static and
 * no state is kept between calls.
 */
package com.sonyericsson.android.camera.device;

import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.sonyericsson.android.camera.util.CameraLogger;
import com.sonyericsson.cameraextension.CameraExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For manages the position of the AF frame.
 */
public class FocusedPosition {

    private static final String TAG = FocusedPosition.class.getSimpleName();

    /**
     * Matches four unsigned decimal integers in parentheses, separated by commas, with optional
     * spaces. A tuple containing a sign or a decimal point does not match, and find() skips it.
     */
    private static final Pattern FOCUS_RECTS_PATTERN = Pattern
            .compile("\\( *([0-9]+) *, *([0-9]+) *, *([0-9]+) *, *([0-9]+) *\\)");

    /**
     * Checking for a AF frame received focus.
     *
     * @param bit The resource of focused index that packed by each bit.
     * @param index AF frame received focus.
     * @return true if AF frame is focused.
     */
    public static boolean isFocused(int bit, int index) {
        // Frame indices 0 to 4 map to bits 0x02, 0x08, 0x10, 0x20 and 0x80. Bits 0x01, 0x04 and
        // 0x40 are never read, and any other index returns false. For example, with bit 0x0A,
        // indices 0 and 1 are focused and index 2 is not.
        switch (index) {
        case 0:
            if ((bit & 0x02) == 0x02) {
                return true;
            }
            break;
        case 1:
            if ((bit & 0x08) == 0x08) {
                return true;
            }
            break;
        case 2:
            if ((bit & 0x10) == 0x10) {
                return true;
            }
            break;
        case 3:
            if ((bit & 0x20) == 0x20) {
                return true;
            }
            break;
        case 4:
            if ((bit & 0x80) == 0x80) {
                return true;
            }
            break;

        }
        return false;
    }

    /**
     * Overwrites all four fields of the given rect in place.
     */
    private static void setData(CameraExtension.Rect rect, int x, int y, int w, int h) {
        rect.x = x;
        rect.y = y;
        rect.width = w;
        rect.height = h;
    }

    /**
     * Get the positions of the AF frames on the preview image.
     * @param params The current parameters.
     * @param previewSize The PreviewSize for converting values.
     * @return the positions of AF frames.
     */
    public static List<CameraExtension.Rect> getFocusAreasOnPreview(Parameters params,
            Size previewSize) {

        // On either lookup failure this empty list is returned, so callers get no frames instead
        // of null.
        List<CameraExtension.Rect> faposList = new ArrayList<CameraExtension.Rect>();

        // The frame coordinates are relative to this size. A null result means the parameters or
        // their picture-size list were missing.
        Size displayedSize = getMaxPictureSize(params);
        if(displayedSize == null) {
            CameraLogger.e(TAG, "failed to get max-picture-size");
            return faposList;
        }

        String rectsStr = params
                .get("semc-multi-focus-rects");
        if(rectsStr == null) {
            CameraLogger.e(TAG, "failed to get semc-multi-focus-rects.");
            return faposList;
        }
        Matcher matcher = FOCUS_RECTS_PATTERN.matcher(rectsStr);
        // Each match adds one rectangle, in the order the tuples appear in the string. A digit run
        // too large for an int makes parseInt throw NumberFormatException, which is not caught
        // here.
        while (matcher.find()) {
            CameraExtension.Rect rect = new CameraExtension.Rect();
            setData(rect,
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)),
                    Integer.parseInt(matcher.group(4)));
            faposList.add(convertToRectOnPreview(rect, previewSize,
                    displayedSize));
        }
        return faposList;
    }

    private static Size getMaxPictureSize(Parameters params) {
        // Orders sizes by area (width times height), so Collections.max returns the size with the
        // most pixels. An empty list makes it throw NoSuchElementException rather than return
        // null.
        Comparator<Size> sizeComparator = new Comparator<Size>() {
            @Override
            public int compare(Size object1, Size object2) {
                return object1.width * object1.height
                        - object2.width * object2.height;
            }
        };
        if (params != null) {
            List<Size> sizeList = params
                    .getSupportedPictureSizes();
            if (sizeList != null) {
                return Collections.max(sizeList, sizeComparator);
            }
        }
        return null;
    }
    private static CameraExtension.Rect convertToRectOnPreview(CameraExtension.Rect rect,
            Size previewSize, Size  displayedSize) {
        float displayedRatio  = (float)displayedSize.width/displayedSize.height;
        float previewRatio  = (float)previewSize.width/previewSize.height;
        float previewWidth = previewSize.width;
        float previewHeight = previewSize.height;
        CameraExtension.Rect rectInPreview = null;
        // The preview is wider than the picture, so the picture is scaled to the preview width and
        // its extra height is cropped equally top and bottom. For example, with a 4000x3000
        // picture and a 1920x1080 preview, scale is 0.48 and scaledHeight is 1440, so y is shifted
        // up by 180. Frame (50,50,10,10) then becomes (960,540,192,144).
        if(previewRatio > displayedRatio) { // match screen width to the source screen width
            float scale = (float)previewSize.width/displayedSize.width;
            float scaledHeight = displayedSize.height * scale;
            rectInPreview = new CameraExtension.Rect();
            setData(
                    rectInPreview,
                    (int) (rect.x / 100.0f
                            * displayedSize.width * scale),
                    (int) (rect.y / 100.0f
                            * displayedSize.height * scale - ((scaledHeight -previewHeight)/2)),
                    (int) (rect.width / 100.0f
                            * displayedSize.width * scale),
                    (int) (rect.height / 100.0f
                            * displayedSize.height * scale));

        } else { // match screen height to the source screen height
            // Equal or narrower preview ratio: the picture is scaled to the preview height and
            // half of the extra width is subtracted from x. Equal ratios give a zero shift.
            // Casting to int truncates, and frames inside the cropped band get negative
            // coordinates.
            float scale = (float)previewSize.height/displayedSize.height;
            float scaledWidth = displayedSize.width * scale;
            rectInPreview = new CameraExtension.Rect();
            setData(
                    rectInPreview,
                    (int) (rect.x / 100.0f
                            * displayedSize.width * scale - ((scaledWidth - previewWidth)/2)),
                    (int) (rect.y / 100.0f
                            * displayedSize.height * scale),
                    (int) (rect.width / 100.0f
                            * displayedSize.width * scale),
                    (int) (rect.height / 100.0f
                            * displayedSize.height * scale));
        }
        return rectInPreview;
    }
}
