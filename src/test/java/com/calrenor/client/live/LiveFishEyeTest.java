/*
 * Tests of the fisheye tools on Front's channel 2. They cover entering wall mode, the four-way
 * split with cruise chosen per sub-screen, quitting back to the normal windows, when the fisheye
 * button shows, and how cruise ends on a display-mode change but survives a stop and restart. The
 * state they check lives in shared places: the static flag ApplicationAttr.isFishEyeMode and the
 * fish mode and cruise state of the SCDevice singleton. enterFishEyeOnWall and touchSubScreen
 * drive the screen, and the assertions read these shared values.
 */
package com.calrenor.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.network.FishEyeInfo;
import com.calrenor.client.network.SCDevice;

import org.junit.Test;

/** Fisheye and cruise on Front's channel 2, which has a fisheye lens. */
public class LiveFishEyeTest extends LiveTestBase {

    /**
     * Visibility of a view found on the main activity by its id.
     */
    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void enterFishEyeOnWall() throws Exception {
        // Group 1 is Front, so child 2 is its fisheye channel; it plays in window 0 before the
        // fisheye button and then the wall mode are pressed.
        tapChannel(1, 2);
        waitPlaying(0);
        click(R.id.live_fisheyes_mode_btn);
        click(R.id.fisheyes_wall);
    }

    /** Touches a sub-screen of the fisheye window (0 top left ... 3 bottom right). */
    private void touchSubScreen(int index) {
        // Touches go to the pager at screen points inside the window's GL view; touch converts
        // them to the pager's own coordinates.
        View gl = manager.getVideoViewerLayout(0).getVideoViewer().getGLView();
        int[] loc = new int[2];
        gl.getLocationOnScreen(loc);
        // An even index takes the left quarter and an odd index the right quarter; an index below
        // 2 takes the top quarter. Index 2, for example, touches 0.25 of the width and 0.75 of the
        // height.
        float x = loc[0] + gl.getWidth() * (index % 2 == 0 ? 0.25f : 0.75f);
        float y = loc[1] + gl.getHeight() * (index < 2 ? 0.25f : 0.75f);
        touch(main.findViewById(R.id.pager), MotionEvent.ACTION_DOWN, x, y);
        touch(main.findViewById(R.id.pager), MotionEvent.ACTION_UP, x, y);
        // Runs the looper so the handlers for the touch have acted before the caller's next step.
        idle(0);
    }

    @Test
    public void fishEyeWallFourDivideCruisePerSubScreenAndQuit() throws Exception {
        enterFishEyeOnWall();
        // Entering shows a single window, hides the device list and opens in wall VR mode; the
        // four-way split changes the mode to FISH_WALL_4PTZ and the window's display mode to 10.
        assertTrue(ApplicationAttr.isFishEyeMode);
        assertEquals(1, manager.getShowViews());
        assertEquals(View.GONE, visibility(R.id.live_devicelist_layout));
        assertEquals(View.VISIBLE, visibility(R.id.fisheyes_wallmode_layout));
        assertEquals(FishEyeInfo.FISH_WALL_VR.ordinal(), SCDevice.getInstance().getFishMode());
        click(R.id.fisheyes_wall_four_divide);
        assertEquals(FishEyeInfo.FISH_WALL_4PTZ.ordinal(), SCDevice.getInstance().getFishMode());
        assertEquals(10, window(0).getDisPlayMode());

        // Cruise follows the selected sub-screen: pressing it after choosing sub-screen 1 cruises
        // there.
        touchSubScreen(1);
        click(R.id.live_cruise_btn);
        assertTrue(SCDevice.getInstance().isCruise());
        assertEquals(1, SCDevice.getInstance().getFourScreenModeIndex());
        // Pressing cruise on another sub-screen keeps cruise running and moves it to index 2;
        // pressing it again on the same sub-screen stops it.
        touchSubScreen(2);
        click(R.id.live_cruise_btn);
        assertTrue(SCDevice.getInstance().isCruise());
        assertEquals(2, SCDevice.getInstance().getFourScreenModeIndex());
        click(R.id.live_cruise_btn);
        assertFalse(SCDevice.getInstance().isCruise());

        // A second press on the fisheye button quits: four windows and the device list return, and
        // the fish mode goes back to -1.
        click(R.id.live_fisheyes_mode_btn);
        assertFalse(ApplicationAttr.isFishEyeMode);
        assertEquals(4, manager.getShowViews());
        assertEquals(View.VISIBLE, visibility(R.id.live_devicelist_layout));
        assertEquals(View.GONE, visibility(R.id.fisheyes_intallermode_layout));
        assertEquals(-1, SCDevice.getInstance().getFishMode());

        // Quitting from window 2 shows its page again, with it selected.
        manager.itemPositionClick(1);
        tapChannel(1, 2);
        waitPlaying(1);
        click(R.id.live_fisheyes_mode_btn);
        click(R.id.live_fisheyes_mode_btn);
        assertEquals("1/18", ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString());
        assertEquals(1, manager.currPosition);
        assertEquals(manager.getVideoViewerLayout(1), ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(1));
    }

    @Test
    public void onlyAFishEyeChannelShowsTheFishEyeButton() throws Exception {
        // Window 0 plays channel 0 and window 1 plays the fisheye channel 2. Only the selected
        // window decides the button: with window 1 selected it shows, and with window 0 selected
        // both the normal and the full-screen button are gone.
        tapChannel(1, 0);
        manager.itemPositionClick(1);
        tapChannel(1, 2);
        waitPlaying(0, 1);
        assertEquals(View.VISIBLE, visibility(R.id.live_fisheyes_mode_btn));
        manager.itemPositionClick(0);
        idle(0);
        assertEquals(View.GONE, visibility(R.id.live_fisheyes_mode_btn));
        assertEquals(View.GONE, visibility(R.id.fullscreen_live_fisheyes_mode_btn));
    }

    @Test
    public void aDisplayModeChangeEndsCruiseExceptOnARestore() throws Exception {
        enterFishEyeOnWall();
        click(R.id.live_cruise_btn);
        assertTrue(SCDevice.getInstance().isCruise());
        // Changing the display mode to unfold ends cruise; cruise can then be turned on again in
        // the new mode.
        click(R.id.fisheyes_wall_unfold);
        assertFalse(SCDevice.getInstance().isCruise());
        click(R.id.live_cruise_btn);
        assertTrue(SCDevice.getInstance().isCruise());

        // Stopping the screen clears both the fisheye flag and cruise.
        controller.pause().stop();
        assertFalse(ApplicationAttr.isFishEyeMode);
        assertFalse(SCDevice.getInstance().isCruise());
        controller.restart().start().resume();
        // Saved windows play again two seconds after a start; the further 500 ms gives the fisheye
        // state time to be restored, back in wall-normal mode and with cruise still on.
        idle(2000);
        waitPlaying(0);
        idle(500);
        assertTrue(ApplicationAttr.isFishEyeMode);
        assertEquals(FishEyeInfo.FISH_WALL_NORMAL.ordinal(), SCDevice.getInstance().getFishMode());
        assertTrue(SCDevice.getInstance().isCruise());
        assertEquals(View.VISIBLE, visibility(R.id.fisheyes_wallmode_layout));
    }
}
