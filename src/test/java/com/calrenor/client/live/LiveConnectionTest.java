package com.calrenor.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.network.SCDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19, J21 and J22: a relayed device ("Relay"), the firmware prompt and the login log export. */
public class LiveConnectionTest extends LiveTestBase {

    @Override
    protected void addDevices() {
        super.addDevices();
        TestUtil.addDevice("Relay", "admin", 2, 1, 2, null, 0);
        // Port 9005: its firmware 1.1.5 is what the FTP side offers.
        DBhelper.getInstance(TestUtil.app()).getWritableDatabase().execSQL("INSERT INTO device (name, address, port,"
                + " user, password, channels, device_type) VALUES (?, '127.0.0.1', 9005, 'admin', 'secret', 2, 1)",
                new Object[]{"Fresh"});
    }

    private EyeHomeDevice device(String name) {
        return DevicesManager.getInstance(main).getEyeHomeDeviceByDevName(name);
    }

    @Test
    public void aRelayedWindowStopsAfterTheLimitAndPlaysAgainOnRefresh() throws Exception {
        tapChannel(3, 1);
        waitPlaying(0);
        assertEquals(main.getString(R.string.msg_relay), ShadowToast.getTextOfLatestToast());
        View refresh = manager.getVideoViewerLayout(0).getVideoViewer().getmLiveRefreshBtn();
        assertEquals(View.GONE, refresh.getVisibility());
        idle(SCDevice.RELAY_TIME_LIMIT_MS - 1000);
        assertTrue(window(0).isPlayed());
        idle(1000);
        assertTrue(window(0).isPause() && window(0).isRelayPause());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        click(R.id.live_stop_all_btn);
        assertTrue(window(0).isRelayPause());
        refresh.performClick();
        waitPlaying(0);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void aNewerFirmwarePromptsAndConfirmUpgradesTheRecorder() throws Exception {
        EyeHomeDevice front = device("Front");
        assertEquals("1.1.0", front.getLoginRsp().getFirmwareVersion());
        SCDevice.getInstance().loginDevice(front);
        idle(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.alert_dialog_positive).performClick();
        idle(0);
        assertFalse(prompt.isShowing());
        assertEquals("1.1.5", front.getLoginRsp().getFirmwareVersion());
    }

    @Test
    public void noNewerFirmwareGivesNoPrompt() throws Exception {
        ShadowDialog.reset();
        SCDevice.getInstance().loginDevice(device("Fresh"));
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLongPressOnADeviceExportsItsLoginLog() throws Exception {
        View row = row(1, -1);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        longPressAndDrop(list(), row, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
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
