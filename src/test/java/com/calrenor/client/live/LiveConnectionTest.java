/*
 * Tests, on top of LiveTestBase's pad start, of a relayed device's time limit, the firmware-update
 * prompts raised at start, and exporting a device's login log from the list. addDevices adds Relay
 * and Fresh directly to the device table after the base's own devices. Relay is reached as list
 * group 3, and the relay toast confirms that it connects through a relay. The prompts test
 * restarts the whole app in the middle so that it can check which prompts come back.
 */
package com.calrenor.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.network.SCDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A relayed device ("Relay"), the firmware prompt and the login log export. */
public class LiveConnectionTest extends LiveTestBase {

    /**
     * Runs the base's inserts first, so Front and Broken keep their usual places in the list.
     */
    @Override
    protected void addDevices() {
        super.addDevices();
        // Port 9005 runs the firmware that the FTP side offers, 9000 and 9002 an older one.
        for (Object[] row : new Object[][]{{"Relay", 9002, 2}, {"Fresh", 9005, 0}}) {
            // The three placeholders take each row's values in order: name, port and p2p_type.
            // Address, user, password, channel count and device type are the same for both rows.
            DBhelper.getInstance(TestUtil.app()).getWritableDatabase().execSQL("INSERT INTO device (name, address,"
                    + " port, user, password, channels, device_type, p2p_type) VALUES (?, '127.0.0.1', ?, 'admin',"
                    + " 'secret', 2, 1, ?)", row);
        }
    }

    @Test
    public void aRelayedWindowStopsAfterTheLimitAndPlaysAgainOnRefresh() throws Exception {
        // Plays Relay's second channel in window 0.
        tapChannel(3, 1);
        waitPlaying(0);
        assertEquals(main.getString(R.string.msg_relay), ShadowToast.getTextOfLatestToast());
        // The window's refresh button is how a stopped relayed window is started again; it stays
        // hidden while the window plays.
        View refresh = manager.getVideoViewerLayout(0).getVideoViewer().getmLiveRefreshBtn();
        assertEquals(View.GONE, refresh.getVisibility());
        // Runs the clock to one second before RELAY_TIME_LIMIT_MS, when the window must still
        // play, then one second more to reach the limit exactly.
        idle(SCDevice.RELAY_TIME_LIMIT_MS - 1000);
        assertTrue(window(0).isPlayed());
        idle(1000);
        assertTrue(window(0).isPause() && window(0).isRelayPause());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Stopping all windows must leave the relay-pause flag in place, so the refresh button is
        // still what restarts this window.
        click(R.id.live_stop_all_btn);
        assertTrue(window(0).isRelayPause());
        refresh.performClick();
        waitPlaying(0);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    /** The prompts the start showed, once every login has been answered. */
    private List<Dialog> prompts(int count) throws Exception {
        // Waits for at least count dialogs, then sleeps and runs the looper so that prompts from
        // logins answered later are also shown; callers check the exact number.
        TestUtil.waitFor(() -> ShadowDialog.getShownDialogs().size() >= count);
        Thread.sleep(100);
        idle(0);
        return ShadowDialog.getShownDialogs();
    }

    @Test
    public void eachOlderFirmwarePromptsAtTheStartAndACancelledOneAgainAtTheNext() throws Exception {
        // Two prompts are expected, one for each device that the addDevices comment gives the
        // older firmware.
        List<Dialog> prompts = prompts(2);
        assertEquals(2, prompts.size());
        // Accepts the first prompt and cancels the second.
        prompts.get(0).findViewById(R.id.alert_dialog_positive).performClick();
        prompts.get(1).findViewById(R.id.alert_dialog_negative).performClick();
        idle(0);
        assertFalse(prompts.get(0).isShowing() || prompts.get(1).isShowing());

        // The app starts again; the recorders keep their firmware.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        TestUtil.resetSingletons(true);
        start(null);
        // Only one prompt comes back at this start, as the test's name says, for the prompt that
        // was cancelled.
        assertEquals(1, prompts(1).size());
    }

    @Test
    public void aLongPressOnADeviceExportsItsLoginLog() throws Exception {
        // Front's group row; pressing and releasing at its own middle makes a long press without a
        // drag.
        View row = row(1, -1);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        longPressAndDrop(list(), row, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        // The export is expected as a chooser that wraps a send intent, with subject
        // "Front-login.log" and a content URI from the app's file provider whose path ends in
        // "/log.txt".
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Front-login.log", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals("com.calrenor.client.fileprovider", log.getAuthority());
        assertTrue(log.getPath().endsWith("/log.txt"));
    }
}
