/*
 * Opens CameraActivity and drags the tab of the right-hand drawer leftward in 30-pixel steps.
 * After each move it checks that the drawer background's alpha rose strictly yet stays below 1. It
 * then releases and lets the animations settle.
 */
package com.sonyericsson.android.camera;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The finder darkens step by step while the recent shots drawer is dragged from half open to
 * full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class DrawerBackgroundTest {

    private ActivityController<CameraActivity> mController;

    @After
    public void tearDown() {
        Host.stop(mController);
    }

    @Test
    public void backgroundFadesInFromTransparentToOpaqueAsTheRecentShotsDrawerOpens() {
        Host.prepareDevice();
        mController = Host.start(CameraActivity.class, new Intent(Intent.ACTION_MAIN));
        DrawerUser user = new DrawerUser(mController.get());
        View background = mController.get().findViewById(R.id.drawer_background);
        // Grabs ten pixels right of the right drawer's current position.
        int tab = user.drawers().getRightDrawer().getCurrentPosition() + 10;

        user.touch(MotionEvent.ACTION_DOWN, tab, 240);
        float last = 0;
        // Moves to tab-30, tab-60, tab-90, tab-120 and tab-150, five steps; tab-180 fails the
        // bound.
        for (int x = tab - 30; x > tab - 160; x -= 30) {
            user.touch(MotionEvent.ACTION_MOVE, x, 240);
            float alpha = background.getAlpha();
            // last starts at 0, so the first move must already raise alpha above zero.
            assertTrue("alpha " + alpha + " after " + last, last < alpha && alpha < 1);
            last = alpha;
        }
        user.touch(MotionEvent.ACTION_UP, tab - 160, 240);
        // Lets the release animation finish before tearDown stops the activity.
        DrawerUser.settle();
    }
}
