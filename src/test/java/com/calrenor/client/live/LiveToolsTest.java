/*
 * Tests of the Live screen's toolbar tools: snapshot and recording with their beep, refusal when
 * the user lacks the right, stream quality for one window or for all, adding and removing a
 * favorite, sound against two-way talk, and the flood-light and alarm buttons. addDevices adds
 * Back as list group 3 after Favorites, Front and Broken, so Back covers the unsupported and
 * no-rights cases. The helpers read the latest toast, click inside the latest popup window and
 * count the files in a folder. Front's channels are group 1.
 */
package com.calrenor.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.customwidget.VideoViewer;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.decode.BeepManager;
import com.calrenor.client.hd.customadapter.ExpandableListAdapter;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.viewdata.PreviewCtrlData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;

/** The Live screen's tools on the recorder; "Back" is a DVR whose user lacks rights 7 and 8. */
public class LiveToolsTest extends LiveTestBase {

    /**
     * The base's devices come first, so Back's group follows them at index 3.
     */
    @Override
    protected void addDevices() {
        super.addDevices();
        // Back logs in as guest, the user the class comment gives without rights 7 and 8.
        TestUtil.addDevice("Back", "guest", 4, 0, 0, null, 0);
    }

    private String toast() {
        // The toast's text as a String, so it compares equal to a getString result.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private void popupClick(int id) {
        // Popup windows are reached through the application's shadow, not the activity's views;
        // idle runs the click's work.
        shadowOf(TestUtil.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle(0);
    }

    private File[] files(String dir) {
        // listFiles returns null when the folder does not exist, as before the first capture; an
        // empty array makes the count 0 in that case.
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void snapshotAndRecordGoIntoTheAppFoldersWithABeep() throws Exception {
        // Clears earlier tones so the beep counts below start from zero.
        ShadowToneGenerator.reset();
        tapChannel(1, 0);
        waitPlaying(0);
        // One capture should write one non-empty image, show the success toast and play exactly
        // one tone.
        click(R.id.live_capture_btn);
        assertEquals(1, files(ApplicationAttr.getSnapshotImageDir()).length);
        assertTrue(files(ApplicationAttr.getSnapshotImageDir())[0].length() > 0);
        assertEquals(main.getString(R.string.msg_screenshot_save_succeed), toast());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // The first press starts recording and switches the icon to record_on. The second press
        // stops it, restores the icon, shows record_done and leaves one file in the record folder.
        click(R.id.live_record_btn);
        assertEquals(R.drawable.record_on, icon(R.id.live_record_btn));
        click(R.id.live_record_btn);
        assertEquals(R.drawable.record, icon(R.id.live_record_btn));
        assertEquals(main.getString(R.string.record_done), toast());
        assertEquals(1, files(ApplicationAttr.getRecordVideoDir()).length);

        // The beep follows its preference, read when the screen resumes.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(BeepManager.KEY_PLAY_BEEP, false)
                .commit();
        // Cycles the screen so that the beep preference set above is read again on resume.
        controller.pause().stop().restart().start().resume();
        idle(2000);
        waitPlaying(0);
        click(R.id.live_capture_btn);
        // The second capture still writes a file, but the tone count stays at 1 because the beep
        // is off.
        assertEquals(2, files(ApplicationAttr.getSnapshotImageDir()).length);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void withoutTheRightNothingIsWrittenAndTheToastSaysSo() throws Exception {
        // Back's channel 0 plays, but capturing and recording are both refused.
        tapChannel(3, 0);
        waitPlaying(0);
        click(R.id.live_capture_btn);
        assertEquals(main.getString(R.string.msg_no_user_right), toast());
        // Resetting between the two clicks makes the second check see a new toast, not the first
        // one again.
        ShadowToast.reset();
        click(R.id.live_record_btn);
        assertEquals(main.getString(R.string.msg_no_user_right), toast());
        assertEquals(0, files(ApplicationAttr.getSnapshotImageDir()).length);
        assertEquals(0, files(ApplicationAttr.getRecordVideoDir()).length);
    }

    @Test
    public void streamQualityForOneWindowForAllAndAnUnsupportedStream() throws Exception {
        tapChannel(1, 0);
        manager.itemPositionClick(1);
        tapChannel(1, 1);
        waitPlaying(0, 1);
        // Both windows start at stream type 1. Choosing main for the selected window 1 restarts
        // its stream as type 0 and leaves window 0 unchanged; the wait covers that restart.
        assertEquals(1, window(1).getStreamType());
        click(R.id.live_quality_btn);
        popupClick(R.id.quality_main);
        waitPlaying(1);
        assertEquals(0, window(1).getStreamType());
        assertEquals(1, window(0).getStreamType());

        // The all-windows quality button sets mobile, type 2, on every playing window.
        click(R.id.live_allquality_btn);
        popupClick(R.id.quality_mobile);
        waitPlaying(0, 1);
        assertEquals(2, window(0).getStreamType());
        assertEquals(2, window(1).getStreamType());

        // Back's channel in window 2 does not support the mobile stream: a toast says so and the
        // window keeps type 1.
        manager.itemPositionClick(2);
        tapChannel(3, 0);
        waitPlaying(2);
        click(R.id.live_quality_btn);
        popupClick(R.id.quality_mobile);
        assertEquals(main.getString(R.string.ids_stream_not_support), toast());
        assertEquals(1, window(2).getStreamType());
    }

    @Test
    public void aFavoriteAddedTwiceIsRemoved() throws Exception {
        // Front's channel 1 is not one of the base's favorites. Adding it puts a second child in
        // the favorites group 0, and pressing the button again removes it, bringing the count back
        // to 1.
        ExpandableListAdapter adapter = (ExpandableListAdapter) list().getExpandableListAdapter();
        tapChannel(1, 1);
        waitPlaying(0);
        assertEquals(R.drawable.live_favorite, icon(R.id.live_favorite_btn));
        click(R.id.live_favorite_btn);
        assertEquals(main.getString(R.string.msg_favorite_add), toast());
        assertEquals(R.drawable.live_favorite_on, icon(R.id.live_favorite_btn));
        assertTrue(DBhelper.getInstance(main).isFavorite("Front", 1));
        assertEquals(2, adapter.getChildrenCount(0));
        click(R.id.live_favorite_btn);
        assertEquals(main.getString(R.string.msg_favorite_del), toast());
        assertEquals(R.drawable.live_favorite, icon(R.id.live_favorite_btn));
        assertFalse(DBhelper.getInstance(main).isFavorite("Front", 1));
        assertEquals(1, adapter.getChildrenCount(0));
    }

    @Test
    public void soundAndDualTalk() throws Exception {
        SCDevice recorder = SCDevice.getInstance();
        tapChannel(1, 0);
        waitPlaying(0);
        // Turning sound on unmutes channel 0. Starting two-way talk mutes it again and switches
        // the sound icon off.
        click(R.id.live_sound_btn);
        assertFalse(recorder.isMute(front.getDvrId(), 0));
        assertEquals(R.drawable.sound_on, icon(R.id.live_sound_btn));
        click(R.id.dual_talker_btn);
        assertTrue(recorder.isMute(front.getDvrId(), 0));
        assertEquals(R.drawable.sound_off, icon(R.id.live_sound_btn));
        // Turning sound on while talking unmutes the channel and ends two-way talk; the next press
        // mutes it again.
        click(R.id.live_sound_btn);
        assertFalse(recorder.isMute(front.getDvrId(), 0));
        assertFalse(recorder.isDualTalking(front.getDvrId()));
        click(R.id.live_sound_btn);
        assertTrue(recorder.isMute(front.getDvrId(), 0));

        // While talking, the toolbar icon is on and the talk button inside window 0 is visible; a
        // second press ends talk and restores the icon.
        click(R.id.dual_talker_btn);
        assertTrue(recorder.isDualTalking(front.getDvrId()));
        assertEquals(R.drawable.live_dual_talk_on, icon(R.id.dual_talker_btn));
        assertEquals(View.VISIBLE, manager.getVideoViewerLayout(0).findViewById(R.id.video_dualtalk_btn).getVisibility());
        click(R.id.dual_talker_btn);
        assertFalse(recorder.isDualTalking(front.getDvrId()));
        assertEquals(R.drawable.live_dual_talker, icon(R.id.dual_talker_btn));

        // Back's channel does not support two-way talk, so the button only shows a toast.
        manager.itemPositionClick(1);
        tapChannel(3, 0);
        waitPlaying(1);
        click(R.id.dual_talker_btn);
        assertEquals(main.getString(R.string.label_not_support_daul_talker), toast());
    }

    @Test
    public void floodLightAndAlarmButtonsSwitchTheRecorder() throws Exception {
        // Window 0 plays channel 1 and window 1 plays channel 0; only window 0 shows the
        // flood-light button.
        tapChannel(1, 1);
        manager.itemPositionClick(1);
        tapChannel(1, 0);
        waitPlaying(0, 1);
        VideoViewer viewer = manager.getVideoViewerLayout(0).getVideoViewer();
        assertEquals(View.GONE, manager.getVideoViewerLayout(1).getVideoViewer().getmShowLightBtn().getVisibility());
        assertEquals(View.VISIBLE, viewer.getmShowLightBtn().getVisibility());
        viewer.getmShowLightBtn().performClick();
        // The icons are polled instead of checked once, so each button is given time to reach its
        // on or off image.
        TestUtil.waitFor(() -> shadowOf(viewer.getmShowLightBtn().getIcon().getDrawable()).getCreatedFromResId()
                == R.drawable.window_light_on);
        viewer.getmShowAlarmBtn().performClick();
        TestUtil.waitFor(() -> shadowOf(viewer.getmShowAlarmBtn().getIcon().getDrawable()).getCreatedFromResId()
                == R.drawable.window_alarm_on);
        // Reads the recorder's values after both buttons are pressed: flood-light mode 1 and alarm
        // switch 1. The light button then turns the light back off.
        SCDevice.getInstance().initPreviewCtrlParameter(front.getDvrId(), 1);
        PreviewCtrlData data = SCDevice.getInstance().getPreviewCtrlParameter(front.getDvrId());
        assertEquals(1, data.getFloodLightMode());
        assertEquals(1, data.getAudioAlarmSwitch());
        viewer.getmShowLightBtn().performClick();
        TestUtil.waitFor(() -> shadowOf(viewer.getmShowLightBtn().getIcon().getDrawable()).getCreatedFromResId()
                == R.drawable.window_light_off);
    }
}
