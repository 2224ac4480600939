/*
 * Robolectric tests of the pad's main screen under the xlarge-land qualifier. They cover the side
 * menu swapping screens in the main container, the deterrence panel writing preview-control
 * settings to the recorder, the panel's confirmation for turning the alarm on, and withdrawing
 * privacy consent from the about screen. setUp gives every test the same start: shared singletons
 * are reset, consent is recorded, one device named Warehouse is stored, the activity is built, and
 * the test waits for Warehouse to log in. shown() and recorderSettings() read back what the screen
 * shows and what the recorder holds for that device.
 */
package com.calrenor.client.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.customwidget.Switch;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.viewdata.PreviewCtrlData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The xlarge-land qualifier makes Robolectric pick the large-screen landscape resources, so the
 * pad layouts are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadMainTest {
	/**
	 * Activity under test, built anew in every setUp.
	 */
	private MainFragmentActivity main;
	/**
	 * The Warehouse entry as DevicesManager holds it; the tests read its login state from this
	 * object.
	 */
	private EyeHomeDevice dev;

	@Before
	public void setUp() throws Exception {
		// Resetting before anything is stored keeps devices and logins from an earlier test out of
		// this one.
		TestUtil.resetSingletons();
		// Records the consent that the withdrawal test later expects to find removed from the
		// "first_in" preferences.
		TestUtil.agreePrivacy();
		// The device has to be in the database before setupActivity, which takes the activity
		// through create, start and resume.
		TestUtil.addDevice("Warehouse", "admin", 4, 1, 0, null, 0);
		main = Robolectric.setupActivity(MainFragmentActivity.class);
		dev = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Warehouse");
		// Every test talks to the recorder, so none may start before Warehouse is logged in.
		TestUtil.waitFor(() -> dev.isLogined());
	}

	/**
	 * Returns null when the container holds no fragment, which is what the deterrence entry leaves
	 * behind.
	 */
	private Object shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/**
	 * initPreviewCtrlParameter is called for channel 1 before every read; the waits below poll
	 * this helper, so each poll repeats both calls.
	 */
	private PreviewCtrlData recorderSettings() {
		SCDevice.getInstance().initPreviewCtrlParameter(dev.getDvrId(), 1);
		return SCDevice.getInstance().getPreviewCtrlParameter(dev.getDvrId());
	}

	@Test
	public void theMenuOpensEachScreenAndHides() {
		// Live is the screen the activity opens on.
		assertTrue(shown() instanceof LiveFragment);
		main.findViewById(R.id.menu_about).performClick();
		assertTrue(shown() instanceof AppInfoAboutFragment);
		main.findViewById(R.id.menu_deterrence).performClick();
		// Deterrence is not a fragment: the container is emptied and the panel view is made
		// visible instead.
		assertNull(shown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.deterrence_panel).getVisibility());
		main.findViewById(R.id.menu_live).performClick();
		assertTrue(shown() instanceof LiveFragment);
		// The menu button toggles the menu layout; one press hides it and a second press shows it
		// again.
		main.findViewById(R.id.rxcam_menu_btn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.menu_layout).getVisibility());
		main.findViewById(R.id.rxcam_menu_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_layout).getVisibility());
	}

	@Test
	public void deterrenceOnAPadWritesTheRecorder() throws Exception {
		main.findViewById(R.id.menu_deterrence).performClick();
		// Waits until the recorder's settings can be read, so the spinner below has been filled
		// before it is checked.
		TestUtil.waitFor(() -> recorderSettings() != null);
		Spinner channels = (Spinner) main.findViewById(R.id.conf_deterrencesetup_spinner);
		assertEquals("IP CH02", channels.getSelectedItem());
		((Switch) main.findViewById(R.id.conf_deterrencesetup_alarmswitch)).setChecked(true);
		// Turning the alarm switch on raises a confirmation; the positive button accepts it.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The switch reaches the recorder after the dialog is accepted, so its value is polled
		// rather than read once.
		TestUtil.waitFor(() -> recorderSettings().getAudioAlarmSwitch() == 1);
		((SeekBar) main.findViewById(R.id.conf_deterrencesetup_seekbar)).setProgress(30);
		main.findViewById(R.id.deterrence_save).performClick();
		// Saving sends the seek bar's progress of 30 as the flood-light value; the alarm value
		// accepted earlier must survive that save.
		TestUtil.waitFor(() -> recorderSettings().getFloodLightValue() == 30);
		assertEquals(1, recorderSettings().getAudioAlarmSwitch());
	}

	@Test
	public void thePanelAsksOnlyWhenTheUserTurnsTheAlarmOn() throws Exception {
		main.findViewById(R.id.menu_deterrence).performClick();
		// The refresh-success toast marks that the panel has finished loading the recorder's
		// values, so the switch below starts from them.
		TestUtil.waitFor(() -> main.getString(R.string.msg_refresh_success).equals(ShadowToast.getTextOfLatestToast()));
		Switch alarm = (Switch) main.findViewById(R.id.conf_deterrencesetup_alarmswitch);
		alarm.setChecked(true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the confirmation must undo the tap: after the looper runs the dialog's
		// handler, the switch is unchecked again.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alarm.isChecked());

		// Another client turns the alarm on; showing the panel again loads it without asking.
		PreviewCtrlData on = recorderSettings();
		// Writes the alarm on directly through SCDevice, as a change made outside this screen
		// would.
		on.setAudioAlarmSwitch(1);
		SCDevice.getInstance().setPreviewCtrlParameter(dev.getDvrId(), on);
		// Leaving for Live and opening the panel again makes it load the recorder's values afresh.
		main.findViewById(R.id.menu_live).performClick();
		main.findViewById(R.id.menu_deterrence).performClick();
		TestUtil.waitFor(() -> alarm.isChecked());
		ShadowLooper.idleMainLooper();
		// The latest dialog is still the one from before, so loading a switch that is already on
		// raised no new confirmation.
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withdrawingOnTheAboutScreenLogsOutWipesAndFinishes() throws Exception {
		// Unchecking consent on the about screen opens the withdrawal dialog; its own checkbox
		// must be ticked before confirming.
		main.findViewById(R.id.menu_about).performClick();
		((CheckBox) main.findViewById(R.id.privacypolicydesc_checkbox)).setChecked(false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.customdialog_checkbox)).setChecked(true);
		dialog.findViewById(R.id.customdialog_tv_confirm).performClick();
		// Confirming must finish the activity, log Warehouse out, empty both the in-memory device
		// list and the database, and remove the stored consent key.
		TestUtil.waitFor(() -> main.isFinishing());
		assertFalse(dev.isLogined());
		assertNull(DevicesManager.getInstance(main).getAllDevices());
		assertEquals(0, DBhelper.getInstance(main).getAllDevices().length);
		assertFalse(main.getSharedPreferences("first_in", Context.MODE_PRIVATE).contains("tag_agree_privacy"));
	}
}
