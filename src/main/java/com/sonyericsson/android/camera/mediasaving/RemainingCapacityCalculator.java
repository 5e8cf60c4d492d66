package com.sonyericsson.android.camera.mediasaving;

import android.os.StatFs;

import com.sonyericsson.android.camera.configuration.parameters.Resolution;
import com.sonyericsson.android.camera.util.CameraLogger;

public class RemainingCapacityCalculator {

    private static final String TAG = "RemainingCapacytyCalculator";

    /**
     * Get remaining capture times
     * @return remaining capture count
     */
    public static long getRemainCaptureCount(Resolution currentResolution) {
        long count = 0L;
        // A null resolution yields a count of zero without touching storage.
        if (currentResolution != null) {
            long fileSize = currentResolution.getAverageFileSize();
            // Twice the largest file size is held back as headroom and subtracted from the free
            // kilobytes before dividing.
            long assumptionSize = currentResolution.getMaxFileSize() * 2;
            count = calculateRemainCapacity(fileSize, assumptionSize);
        }
        return count;
    }

    /**
     * Get remaining number by sdcard capacity divide value which shows the average file size
     * @param averageSizeBaseByte : The average size of one-shot image
     * @param assumptionSize : The assumption required size in kByte
     * @return the number available
     */
    private static long calculateRemainCapacity(long averageSizeBaseByte, long assumptionSize) {
        String saveDir = DcfPathBuilder.getInstance().getDestinationToSave();
        long allSize = 0L;
        long remainSize = 0L;
        boolean isMemoryCardError = false;
        try {
            StatFs stat = new StatFs(saveDir);
            long blockcnt = stat.getBlockCount();
            long blocknum = stat.getAvailableBlocks();
            long blocksize = stat.getBlockSize();

            allSize = (blockcnt * blocksize) / 1024;
            /* Use Math.floor in order to down the value like 2.9. Because the remaining value
             * exceeds actual value displayed on the notification. */
            remainSize = (long) Math.floor((double) ((blocknum * blocksize) / 1024 - assumptionSize)
                    / averageSizeBaseByte);
            // Example: 1000 free blocks of 4096 bytes give 4000 KB; minus 400 reserved is 3600;
            // divided by an average of 1000 that is 3.6, floored to 3. Free space below the
            // reserve gives a negative value, clamped here to zero.
            remainSize = Math.max(0, remainSize);
        } catch (IllegalArgumentException e) {
            CameraLogger.e(TAG, "calculateRemainCapacity: "
                    + "Cannot get external storage available size: " + e);
            isMemoryCardError = true;
        }

        // When a StatFs call throws, allSize stays zero, so this branch also covers that failure;
        // either way the count is zero.
        if (allSize <= 0) {
            CameraLogger.e(TAG, "calculateRemainCapacity: allSize = 0, MemoryCard error");
            remainSize = 0L;
        } else if (isMemoryCardError) {
            CameraLogger.e(TAG, "calculateRemainCapacity: MemoryCard access failed");
            remainSize = 0L;
        }
        return remainSize;
    }
}
