/*
 * Checks that the recent-shot loader lists stored photos and videos newest first, whatever order
 * the indexes are read in, and that it keeps only the camera folders' DCF names. Each test first
 * writes rows through StoredShots and then calls startLoader. startLoader starts the activity,
 * builds a RecentShotLoader on it, reloads it and waits for its onResume callback. The loader and
 * the activity controller are shared fields that tearDown closes in that order. A test may fail
 * before startLoader has run, so the loader can still be null at teardown.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.android.camera.recentshot.RecentShotLoader;
import com.sonyericsson.android.camera.recentshot.ThumbnailCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the recent shots are made of: RecentShotLoader's MediaStore queries, the two paged cursors
 * (util.PagingCursor, 100 rows a page) and their join by date taken
 * (util.RandomAccessCursorJoiner), read at any index as the thumbnail adapter reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class RecentShotQueryTest {

    private ActivityController<CameraActivity> mController;
    private RecentShotLoader mLoader;

    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        // The loader is null when a test failed before startLoader, so only a loader that was made
        // is paused, and it is paused before its activity is stopped.
        if (mLoader != null) {
            mLoader.pause();
        }
        Host.stop(mController);
    }

    @Test
    public void photosAndVideosAreJoinedNewestFirstOverPagesInAnyReadingOrder() throws Exception {
        // 330 photos (four pages) and 120 videos (two pages), their dates shuffled together.
        List<Long> dates = new ArrayList<>();
        // Dates run 1000, 2000 … 450000, so date / 1000 gives back 1 … 450, which is a slot in
        // byDate.
        for (long date = 1; date <= 450; date++) {
            dates.add(date * 1000);
        }
        // A fixed seed keeps the mix of photo and video dates the same on every run.
        Collections.shuffle(dates, new Random(8));
        // The array is sized 451 so that dates 1 … 450 can index it directly; slot 0 stays empty.
        Uri[] byDate = new Uri[451];
        for (int i = 0; i < 450; i++) {
            long date = dates.get(i);
            // The first 330 shuffled dates become photos and the other 120 become videos. For
            // example, if 7000 came first after the shuffle, byDate[7] would hold DSC_0000.JPG.
            byDate[(int) (date / 1000)] = i < 330
                    ? StoredShots.row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            StoredShots.FOLDER, String.format("DSC_%04d.JPG", i), "image/jpeg",
                            date)
                    : StoredShots.row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            StoredShots.FOLDER, String.format("MOV_%04d.mp4", i), "video/mp4",
                            date);
        }
        List<Uri> newestFirst = new ArrayList<>();
        // Walking from the largest date down builds the expected list, so index 0 is the row dated
        // 450000 and index 449 is the row dated 1000.
        for (int date = 450; date >= 1; date--) {
            newestFirst.add(byDate[date]);
        }
        startLoader();
        // The count is checked before any row is read, so it covers both cursors together before
        // any page is touched.
        assertEquals(450, mLoader.getMediaCount());

        List<Integer> order = new ArrayList<>();
        for (int index = 0; index < 450; index++) {
            order.add(index);
        }
        // The same expectations are read forwards, then backwards, then in a seeded random order.
        // Each pass crosses the page boundaries from a different side, and no pass may change
        // which URI an index gives.
        assertListed(newestFirst, order);
        Collections.reverse(order);
        assertListed(newestFirst, order);
        Collections.shuffle(order, new Random(12));
        assertListed(newestFirst, order);
    }

    @Test
    public void onlyTheDcfNamesOfTheCameraFoldersAreListed() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Of the eight rows, only those in 100ANDRO and 101ANDRO with DSC_ or MOV_ plus four
        // digits are expected back.
        Uri photo = StoredShots.row(images, "DCIM/100ANDRO/", "DSC_0001.JPG", "image/jpeg", 1000);
        Uri otherFolder = StoredShots.row(images, "DCIM/101ANDRO/", "DSC_0002.JPG", "image/jpeg",
                2000);
        Uri video = StoredShots.row(videos, "DCIM/100ANDRO/", "MOV_0003.3gp", "video/3gpp", 3000);
        // These are left out: an IMG_ prefix, a five-digit number, the Camera, Pictures and Movies
        // folders.
        StoredShots.row(images, "DCIM/100ANDRO/", "IMG_0004.JPG", "image/jpeg", 4000);
        StoredShots.row(images, "DCIM/100ANDRO/", "DSC_00005.JPG", "image/jpeg", 5000);
        StoredShots.row(images, "DCIM/Camera/", "DSC_0006.JPG", "image/jpeg", 6000);
        StoredShots.row(images, "Pictures/", "DSC_0007.JPG", "image/jpeg", 7000);
        StoredShots.row(videos, "Movies/", "MOV_0008.mp4", "video/mp4", 8000);
        startLoader();

        // The three kept rows sorted newest first give the video (3000) at 0, the other-folder
        // photo (2000) at 1 and the first photo (1000) at 2.
        assertEquals(3, mLoader.getMediaCount());
        assertEquals(video, mLoader.getThumbnailInfo(0).mOriginalUri);
        // The video reports type 2, where the photo at index 2 reports type 1.
        assertEquals(2, mLoader.getThumbnailInfo(0).mType);
        assertEquals(otherFolder, mLoader.getThumbnailInfo(1).mOriginalUri);
        assertEquals(photo, mLoader.getThumbnailInfo(2).mOriginalUri);
        assertEquals(1, mLoader.getThumbnailInfo(2).mType);
    }

    /** A loader of the running activity, once it has made its cursor. */
    private void startLoader() throws InterruptedException {
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        // The anonymous listener can only write to an effectively final holder, so the flag is a
        // one-element array.
        boolean[] resumed = new boolean[1];
        mLoader = new RecentShotLoader(mController.get(),
                new RecentShotLoader.RecentShotLoaderListener() {
                    @Override
                    public void onLoaded(RecentShotLoader loader, int index,
                            ThumbnailCache.Thumbnail thumbnail) {
                    }

                    @Override
                    public void onResume(RecentShotLoader loader) {
                        resumed[0] = true;
                    }
                });
        mLoader.reload();
        // Host.idle alternates with a 20 ms sleep for at most 150 rounds, about 3 s of sleep in
        // all. The loop stops early once onResume has fired.
        for (int i = 0; i < 150 && !resumed[0]; i++) {
            Host.idle();
            Thread.sleep(20);
        }
        // Failing here means the loader never reported being ready, so the index checks that
        // follow would not mean anything.
        assertTrue(resumed[0]);
    }

    private void assertListed(List<Uri> newestFirst, List<Integer> readingOrder) {
        for (int index : readingOrder) {
            ThumbnailCache.MediaInfo info = mLoader.getThumbnailInfo(index);
            // The index is put into the message so that a failure names the position that was
            // listed wrong.
            assertEquals("index " + index, newestFirst.get(index), info.mOriginalUri);
        }
    }
}
