/*
 * Tests of the pad's Live screen: list groups and how a failed login collapses one, logging out
 * from the list, dragging a channel or a whole device onto windows, page modes with zooming by
 * double tap, swapping windows, stopping and replaying, full screen, hiding the device list, the
 * PTZ panel, and the two ways windows come back after a start. They run on LiveTestBase's database
 * of Front, Broken and a favorite for Front's channel 2. Expected results are read from the window
 * data of PlayVideoViewerManager, from SCDevice and from the views.
 */
package com.calrenor.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.customwidget.VideoViewerLayout;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.hd.activity.MainFragmentActivity;
import com.calrenor.client.hd.customadapter.ExpandableListAdapter;
import com.calrenor.client.network.SCDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;



/** The pad's Live screen: device list, play, stop and replay, full screen and restore, and the rules they rest on. */
public class LiveViewTest extends LiveTestBase {

    /**
     * The page label, shown as current page, a slash, then the page count.
     */
    private String pageText() {
        return ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString();
    }

    @Test
    public void deviceListHasFavoritesFirstAndCollapsesADeviceWhoseLoginFails() throws Exception {
        // Three groups: Favorites holding only Front's channel 2, then Front with its 4 channels,
        // then Broken.
        ExpandableListAdapter adapter = (ExpandableListAdapter) list().getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Favorites", adapter.getGroup(0).getGroupName());
        assertEquals(2, adapter.getChild(0, 0).getChannel());
        assertEquals("Front", adapter.getGroup(1).getGroupName());
        assertEquals(4, adapter.getChildrenCount(1));
        assertEquals("Broken", adapter.getGroup(2).getGroupName());
        // Both device groups are expanded first, so the next step shows which one a failed login
        // collapses.
        row(1, 0);
        row(2, 0);
        // Broken has no user, so its login fails; only its own group collapses, and Front's stays
        // open.
        SCDevice.getInstance().loginDevice(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Broken"));
        ShadowLooper.idleMainLooper();
        assertFalse(list().isGroupExpanded(2));
        assertTrue(list().isGroupExpanded(1));
        // The first device's group comes right after the favorites group.
        row(2, 0);
        // An empty password makes Front's login fail, collapsing group 1 and leaving group 2 open.
        // The password is restored and Front logged in again so the rest of the test can play.
        front.setPassword("");
        SCDevice.getInstance().loginDevice(front);
        ShadowLooper.idleMainLooper();
        assertFalse(list().isGroupExpanded(1));
        assertTrue(list().isGroupExpanded(2));
        front.setPassword("secret");
        SCDevice.getInstance().loginDevice(front);
        ShadowLooper.idleMainLooper();

        tapChannel(1, 0);
        waitPlaying(0);
        // Logging out from Front's group row must free window 0 and leave no frame for flag 1.
        row(1, -1).findViewById(R.id.device_list_group_logout).performClick();
        idle(0);
        assertFalse(window(0).isUsed());
        assertNull(SCDevice.getInstance().getFrame(1));
    }

    @Test
    public void aChannelDraggedOntoWindowTwoPlaysThereAndADeviceFillsWindows() throws Exception {
        // Dropping Front's channel 3 on window 2's centre plays it there and selects window 2.
        // Both stop icons show the plain stop image, not the replay one.
        float[] at = centre(2);
        longPressAndDrop(list(), row(1, 3), at[0], at[1]);
        waitPlaying(2);
        assertEquals(front.getDvrId(), window(2).getDvrId());
        assertEquals(3, window(2).getChannel());
        assertNotNull(SCDevice.getInstance().getFrame(window(2).getFlag()));
        assertEquals(2, manager.currPosition);
        assertEquals(View.VISIBLE, main.findViewById(R.id.live_stop_one_btn).getVisibility());
        assertEquals(R.drawable.live_stop_single, icon(R.id.live_stop_one_btn));
        assertEquals(R.drawable.live_stop_all, icon(R.id.live_stop_all_btn));

        at = centre(0);
        // Dropping Front's group row on window 0 fills windows 0 to 3 with channels 0 to 3, in
        // order.
        longPressAndDrop(list(), row(1, -1), at[0], at[1]);
        waitPlaying(0, 1, 2, 3);
        for (int i = 0; i < 4; i++) {
            assertEquals(i, window(i).getChannel());
        }
    }

    @Test
    public void pagesFollowThePageModeTheArrowsAndAZoom() throws Exception {
        // There are 18 pages of 4, so 72 windows in all. The 9-per-page mode gives 72 / 9 = 8
        // pages, and the next page starts at window 9.
        assertEquals("1/18", pageText());
        click(R.id.live_page_mode_btn);
        shadowOf(TestUtil.app()).getLatestPopupWindow().getContentView().findViewById(R.id.page_mode_9).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/8", pageText());
        click(R.id.live_next_page_btn);
        assertEquals("2/8", pageText());
        assertEquals(9, manager.currPosition);
        // Two presses back from page 2 end on page 1, so the previous-page button does not go
        // below page 1.
        click(R.id.live_pre_page_btn);
        click(R.id.live_pre_page_btn);
        assertEquals("1/8", pageText());

        float[] at = centre(4);
        View pager = main.findViewById(R.id.pager);
        // Two taps 100 ms apart on window 4 zoom it to a single window, so the label becomes page
        // 5 of 72. A second double tap returns to the 9-window page 1.
        for (int i = 0; i < 2; i++) {
            touch(pager, MotionEvent.ACTION_DOWN, at[0], at[1]);
            touch(pager, MotionEvent.ACTION_UP, at[0], at[1]);
            idle(100);
        }
        idle(1000);
        assertEquals("5/72", pageText());
        assertEquals(1, manager.getShowViews());
        at = centre(4);
        for (int i = 0; i < 2; i++) {
            touch(pager, MotionEvent.ACTION_DOWN, at[0], at[1]);
            touch(pager, MotionEvent.ACTION_UP, at[0], at[1]);
            idle(100);
        }
        idle(1000);
        assertEquals("1/8", pageText());
    }

    @Test
    public void aWindowDraggedOntoAnotherSwapsWithItAndItsRefreshButtonFollows() throws Exception {
        tapChannel(1, 1);
        waitPlaying(0);
        VideoViewerLayout first = manager.getVideoViewerLayout(0);
        // The refresh button's tag identifies it, so its position can be looked up after the move.
        int tag = (Integer) first.getVideoViewer().getmLiveRefreshBtn().getTag();
        float[] at = centre(3);
        // Dragging window 0's layout onto window 3 moves the same layout object and its playing
        // channel there, leaves window 0 unused, and moves the refresh button's position to 3. An
        // unknown tag such as -5 gives -1.
        longPressAndDrop(main.findViewById(R.id.pager), first, at[0], at[1]);
        assertEquals(1, window(3).getChannel());
        assertTrue(window(3).isPlayed());
        assertFalse(window(0).isUsed());
        assertEquals(first, manager.getVideoViewerLayout(3));
        assertEquals(3, live().getRefreshBtnPos(tag));
        assertEquals(-1, live().getRefreshBtnPos(-5));
    }

    @Test
    public void stopAndReplayOneThenAll() throws Exception {
        tapChannel(1, 0);
        manager.itemPositionClick(1);
        tapChannel(1, 1);
        waitPlaying(0, 1);
        // Stopping the selected window 1 pauses only that window; both stop icons turn into replay
        // icons, and the next press replays it.
        click(R.id.live_stop_one_btn);
        assertTrue(window(1).isPause());
        assertTrue(window(0).isPlayed());
        assertEquals(R.drawable.live_stop_single_replay, icon(R.id.live_stop_one_btn));
        assertEquals(R.drawable.live_stop_all_replay, icon(R.id.live_stop_all_btn));
        click(R.id.live_stop_one_btn);
        waitPlaying(1);
        assertEquals(R.drawable.live_stop_single, icon(R.id.live_stop_one_btn));

        // Stopping all windows pauses both and drops window 0's frame; a second press plays both
        // again and restores the icon.
        click(R.id.live_stop_all_btn);
        assertTrue(window(0).isPause() && window(1).isPause());
        assertNull(SCDevice.getInstance().getFrame(window(0).getFlag()));
        assertEquals(R.drawable.live_stop_all_replay, icon(R.id.live_stop_all_btn));
        click(R.id.live_stop_all_btn);
        waitPlaying(0, 1);
        assertEquals(R.drawable.live_stop_all, icon(R.id.live_stop_all_btn));
    }

    @Test
    public void fullScreenDeviceListAndPtzPanel() throws Exception {
        View pager = main.findViewById(R.id.pager);
        // Full screen hides the title bar and the menu, shows the full-screen toolbar, and after a
        // layout pass the pager is as wide as the display.
        click(R.id.in_fullplay_screen_btn);
        assertEquals(View.GONE, main.findViewById(R.id.rxcam_titlebar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.full_screen_live_tool_bar).getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, pager.getWidth());
        float[] at = centre(1);
        // Tapping window 1 in full screen selects it and hides the full-screen toolbar.
        touch(pager, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(pager, MotionEvent.ACTION_UP, at[0], at[1]);
        ShadowLooper.idleMainLooper();
        assertEquals(1, manager.currPosition);
        assertEquals(View.GONE, main.findViewById(R.id.full_screen_live_tool_bar).getVisibility());
        click(R.id.out_fullplay_screen_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rxcam_titlebar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.live_tool_bar).getVisibility());

        // The hide button toggles the device list and switches the button's icon to
        // live_dev_list_close while the list is hidden.
        click(R.id.live_hide_devicelist_btn);
        assertEquals(View.GONE, main.findViewById(R.id.live_devicelist_layout).getVisibility());
        assertEquals(R.drawable.live_dev_list_close, icon(R.id.live_hide_devicelist_btn));
        click(R.id.live_hide_devicelist_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.live_devicelist_layout).getVisibility());

        tapChannel(1, 1);
        waitPlaying(1);
        // After one step up and one zoom-in step, channel 1's PTZ position reads -1 at index 1 and
        // 1 at index 2.
        click(R.id.live_show_ptz_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.live_ptz_layout).getVisibility());
        assertEquals(R.drawable.live_ptz_on, icon(R.id.live_show_ptz_btn));
        click(R.id.ptz_up);
        click(R.id.ptz_zoom_in);
        int[] ptz = SCDevice.getInstance().getPtzPosition(front.getDvrId(), 1);
        assertEquals(-1, ptz[1]);
        assertEquals(1, ptz[2]);
        click(R.id.live_show_ptz_btn);
        assertEquals(View.GONE, main.findViewById(R.id.live_ptz_layout).getVisibility());
    }

    @Test
    public void savedWindowsPlayAgainTwoSecondsAfterTheNextStart() throws Exception {
        // Window 0 plays channel 2 and window 3 plays channel 3, and window 3 is selected before
        // the screen ends.
        tapChannel(1, 2);
        manager.itemPositionClick(3);
        tapChannel(1, 3);
        waitPlaying(0, 3);
        // Leaving the screen frees the windows but stores them in the "live" preferences,
        // including an entry for Front's channel 3.
        main.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(window(0).isUsed());
        assertTrue(main.getSharedPreferences("live", 0).getString("datalist", "").contains(",Front,3,"));
        // Windows still stay empty at 1900 ms after the new start; by 2100 ms both are playing
        // again, with window 3 selected as before.
        start(null);
        idle(1900);
        assertFalse(window(0).isUsed());
        idle(200);
        waitPlaying(0, 3);
        assertEquals(2, window(0).getChannel());
        assertEquals(3, manager.currPosition);
    }

    @Test
    public void aNotificationPlaysItsChannelInsteadOfTheSavedWindows() throws Exception {
        tapChannel(1, 2);
        waitPlaying(0);
        controller.pause().stop().destroy();
        TestUtil.resetSingletons();
        // A notification intent names the device and a channel as strings, with channel "4"
        // playing as channel 3. Channel "1" later in the test plays as channel 0.
        Intent intent = new Intent(TestUtil.app(), MainFragmentActivity.class).putExtra("devicename", "Front")
                .putExtra("channel", "4");
        start(intent);
        waitPlaying(0);
        // Waiting past the two-second restore shows that the saved windows do not replace the
        // notification's channel.
        idle(3000);
        assertEquals(3, window(0).getChannel());
        assertTrue(window(0).isPlayed());

        // Sent while the app is in the background: it plays in the window selected on return.
        manager.itemPositionClick(1);
        controller.pause().stop();
        controller.newIntent(new Intent(intent).putExtra("channel", "1")).restart().start().resume();
        waitPlaying(0);
        idle(3000);
        assertEquals(0, window(0).getChannel());
        assertEquals(0, manager.currPosition);
        assertFalse(window(1).isUsed());
    }
}
