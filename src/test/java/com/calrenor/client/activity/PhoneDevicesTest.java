/*
 * Drives the phone device screens against the simulated recorder: each test puts device rows in
 * the database by SQL, starts MainActivity, waits until every device is logged in, then works the
 * list, the deterrence screen or the privacy screen. The helpers keep the order this needs: fresh
 * singletons, agreed privacy, logged-in devices, then the deterrence screen once its wait dialog
 * closes. Results are read back from the recorder, the database and the preferences rather than
 * from the widgets.
 */
package com.calrenor.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.customwidget.Switch;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.service.PushRegisterIntentService;
import com.calrenor.client.util.AppUtil;
import com.calrenor.client.viewdata.PreviewCtrlData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneDevicesTest {
	private DevicesManager devices;

	/**
	 * Singletons are dropped before DevicesManager is fetched, so devices is the manager of this
	 * test's application; privacy is marked agreed as after a first start.
	 */
	@Before
	public void setUp() throws Exception {
		TestUtil.resetSingletons();
		TestUtil.agreePrivacy();
		devices = DevicesManager.getInstance(TestUtil.app());
	}

	/**
	 * Login runs on the recorder's threads, so the screen is returned only once every device the
	 * manager holds reports isLogined; waitFor fails after 500 rounds of 10 ms.
	 */
	private MainActivity mainWithLoggedInDevices() throws Exception {
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TestUtil.waitFor(() -> {
			for (EyeHomeDevice dev : devices.getAllDevices()) {
				if (!dev.isLogined()) {
					return false;
				}
			}
			return true;
		});
		return main;
	}

	/**
	 * Clicks the first row, which must start ConfDeterrenceSetupActivity, builds that screen from
	 * that intent so it keeps the extras, and waits for its wait dialog to close before any
	 * control is touched.
	 */
	private ConfDeterrenceSetupActivity openDeterrence(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfDeterrenceSetupActivity.class.getName(), next.getComponent().getClassName());
		final ConfDeterrenceSetupActivity activity = Robolectric.buildActivity(ConfDeterrenceSetupActivity.class, next)
				.setup().get();
		TestUtil.waitFor(() -> !activity.waitDialog.isShowing());
		return activity;
	}

	/**
	 * Has the recorder load one channel's settings and returns what it holds for the device, so
	 * checks see what was written; channel 1 is the spinner's IP CH02, channel 4 its IP CH05.
	 */
	private PreviewCtrlData recorderSettings(EyeHomeDevice dev, int channel) {
		SCDevice.getInstance().initPreviewCtrlParameter(dev.getDvrId(), channel);
		return SCDevice.getInstance().getPreviewCtrlParameter(dev.getDvrId());
	}

	@Test
	public void theMainScreenListsTheDatabaseDevicesAndOpensTheirDeterrenceScreen() throws Exception {
		// The adapter's item 0 is the name of the SQL row, passed on as the devicename extra; the
		// main header's next button opens the privacy screen.
		TestUtil.addDevice("Front door", "admin", 4, 1, 0, null, 0);
		MainActivity main = mainWithLoggedInDevices();
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		assertEquals("Front door", list.getAdapter().getItem(0));
		assertEquals("Front door", openDeterrence(main).getIntent().getStringExtra("devicename"));
		main.findViewById(R.id.head_next_text_btn).performClick();
		assertEquals(PrivacyPolicyDescActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deterrenceSettingsAreReadAndWrittenOnTheRecorder() throws Exception {
		TestUtil.addDevice("Yard", "admin", 6, 1, 0, null, 0);
		final ConfDeterrenceSetupActivity activity = openDeterrence(mainWithLoggedInDevices());
		EyeHomeDevice dev = devices.getEyeHomeDeviceByDevName("Yard");
		Spinner spinner = (Spinner) activity.findViewById(R.id.conf_deterrencesetup_spinner);
		// Of six channels only two are offered, so position 0 is IP CH02 and position 1 is IP
		// CH05.
		assertEquals(2, spinner.getCount());
		assertEquals("IP CH02", spinner.getItemAtPosition(0));
		assertEquals("IP CH05", spinner.getItemAtPosition(1));

		Switch light = (Switch) activity.findViewById(R.id.conf_deterrencesetup_lightswitch);
		// The light switch writes at once with no question: mode 1 reaches channel 1, the success
		// toast shows and the brightness bar is enabled.
		light.setChecked(true);
		TestUtil.waitFor(() -> !activity.waitDialog.isShowing());
		assertEquals(1, recorderSettings(dev, 1).getFloodLightMode());
		assertEquals(activity.getString(R.string.msg_refresh_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.conf_deterrencesetup_seekbar).isEnabled());

		Switch alarm = (Switch) activity.findViewById(R.id.conf_deterrencesetup_alarmswitch);
		alarm.setChecked(true);
		// Turning the alarm on asks first; the recorder holds 0 until the positive button is
		// pressed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(0, recorderSettings(dev, 1).getAudioAlarmSwitch());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> !activity.waitDialog.isShowing());
		assertEquals(1, recorderSettings(dev, 1).getAudioAlarmSwitch());

		((SeekBar) activity.findViewById(R.id.conf_deterrencesetup_seekbar)).setProgress(70);
		// With the listener removed, unchecking the alarm neither asks nor writes, so only the
		// save sends it.
		alarm.setOnCheckedChangeListener(null);
		alarm.setChecked(false);
		// The save sends the channel's screen state at once: light 1, alarm 0 and brightness 70 on
		// channel 1, while channel 4 keeps brightness 0.
		activity.findViewById(R.id.head_next_text_btn).performClick();
		TestUtil.waitFor(() -> !activity.waitDialog.isShowing());
		PreviewCtrlData saved = recorderSettings(dev, 1);
		assertEquals(1, saved.getFloodLightMode());
		assertEquals(0, saved.getAudioAlarmSwitch());
		assertEquals(70, saved.getFloodLightValue());
		assertEquals(0, recorderSettings(dev, 4).getFloodLightValue());

		activity.findViewById(R.id.head_undo_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadingAChannelAsksNothingAndACancelledAlarmStaysOff() throws Exception {
		TestUtil.addDevice("Yard", "admin", 6, 1, 0, null, 0);
		final ConfDeterrenceSetupActivity activity = openDeterrence(mainWithLoggedInDevices());
		EyeHomeDevice dev = devices.getEyeHomeDeviceByDevName("Yard");
		Switch alarm = (Switch) activity.findViewById(R.id.conf_deterrencesetup_alarmswitch);
		alarm.setChecked(true);
		// Cancel is checked after the main looper idles: the switch must be back off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alarm.isChecked());
		alarm.setChecked(true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> recorderSettings(dev, 1).getAudioAlarmSwitch() == 1);

		Spinner spinner = (Spinner) activity.findViewById(R.id.conf_deterrencesetup_spinner);
		// Selecting position 1 and then position 0 reloads channel 1 from the recorder; toasts are
		// reset each round, or the next wait would match the old success toast at once.
		for (int position : new int[] { 1, 0 }) {
			spinner.setSelection(position);
			TestUtil.waitFor(() -> !activity.waitDialog.isShowing() && activity.getString(R.string.msg_refresh_success)
					.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		// The reloaded alarm shows on, yet the latest dialog is still the earlier closed one:
		// filling the switch from loaded values asked nothing.
		assertTrue(alarm.isChecked());
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ask.isShowing());
	}

	@Test
	public void aSaveWithNoChannelToReadEndsWithTheFailureToast() throws Exception {
		TestUtil.addDevice("Porch", "admin", 1, 1, 0, null, 0);
		final ConfDeterrenceSetupActivity activity = openDeterrence(mainWithLoggedInDevices());
		// A one-channel device offers no channel, so the spinner is empty; a save still closes the
		// wait dialog and ends with the failure toast.
		assertEquals(0, ((Spinner) activity.findViewById(R.id.conf_deterrencesetup_spinner)).getCount());
		activity.findViewById(R.id.head_next_text_btn).performClick();
		TestUtil.waitFor(() -> !activity.waitDialog.isShowing());
		assertEquals(activity.getString(R.string.msg_refresh_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawingUnbindsPushLogsOutWipesAndFinishes() throws Exception {
		// Only Shop has a push id with push in use, so only Shop needs unbinding before the wipe
		// ends.
		TestUtil.addDevice("Shop", "admin", 4, 1, 0, "push-1", 1);
		TestUtil.addDevice("Home", "admin", 4, 1, 0, null, 0);
		final MainActivity main = mainWithLoggedInDevices();
		EyeHomeDevice shop = devices.getEyeHomeDeviceByDevName("Shop");
		main.findViewById(R.id.head_next_text_btn).performClick();
		PrivacyPolicyDescActivity policy = Robolectric
				.buildActivity(PrivacyPolicyDescActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final List<String> answers = new ArrayList<String>();
		LocalBroadcastManager.getInstance(policy).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction() + " " + intent.getStringExtra("devicename"));
			}
		}, new IntentFilter("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL"));

		((CheckBox) policy.findViewById(R.id.privacypolicydesc_checkbox)).setChecked(false);
		// Unchecking the privacy box opens the withdraw dialog, whose confirm does nothing until
		// its own checkbox is ticked.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.customdialog_tv_confirm).performClick();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.customdialog_checkbox)).setChecked(true);
		dialog.findViewById(R.id.customdialog_tv_confirm).performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

		// Home, with nothing to unbind, is already gone, but the screen stays open while Shop's
		// unbind is pending.
		assertNull(devices.getEyeHomeDeviceByDevName("Home"));
		assertFalse(policy.isFinishing());
		// Robolectric only records a started service, so the push service is run by hand on the
		// recorded intent.
		Intent unbind = shadowOf(policy).getNextStartedService();
		assertEquals(PushRegisterIntentService.ACTION_DISABLE_DEVICE_PUSH, unbind.getAction());
		assertEquals("push-1", unbind.getStringExtra("pushid"));
		Robolectric.buildIntentService(PushRegisterIntentService.class, unbind).handleIntent();
		ShadowLooper.idleMainLooper();

		// That answer ends the withdrawal: one broadcast for Shop, no devices in the manager or
		// the database, Shop logged out, the agreement removed and both screens finishing.
		assertEquals("[com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL Shop]", answers.toString());
		assertNull(devices.getAllDevices());
		assertFalse(shop.isLogined());
		assertEquals(0, DBhelper.getInstance(TestUtil.app()).getAllDevices().length);
		assertFalse(TestUtil.app().getSharedPreferences("first_in", Context.MODE_PRIVATE).contains("tag_agree_privacy"));
		assertTrue(policy.isFinishing() && main.isFinishing());
	}

	@Test
	public void aDeviceThatIsNotLoggedInListsNoChannels() {
		// A device built in memory, not in the database: loginDevice gives null for it, and its
		// light-or-alarm channel list comes back empty.
		EyeHomeDevice dev = new EyeHomeDevice(7, "Gate", "127.0.0.1", 9000, "admin", "", 4, 1, "", false, 0, null,
				false, "");
		assertNull(SCDevice.getInstance().loginDevice(dev));
		assertTrue(AppUtil.getSupportLightOrAlarmList(TestUtil.app(), dev).isEmpty());
	}
}
