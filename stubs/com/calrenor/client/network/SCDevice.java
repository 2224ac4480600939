/*
 * STAND-IN: a simulated video recorder in place of the recorder vendor's device SDK, which no
 * registry serves and no machine here can reach. It is not the real SDK. It keeps what it is told
 * (settings per device and channel, push binding, ...) so that a read after a write returns the
 * write, answers the recorder's facts from the device record the app logs in with, and reports
 * its events through the DataUpdater it is given, as the SDK's callbacks would.
 *
 * The simulated recorder behind a device record:
 * - it accepts a login with an address, a port from 1 to 65535, a user and a non-empty password;
 * - "admin" has every user right; any other user lacks rights 7 (local record) and 8 (snapshot);
 * - device type 0 is a DVR (all channels analog), 1 an NVR (all IP), 2 a hybrid (first half analog);
 * - channel n holds a plain camera when n % 3 == 0, a deterrence camera (flood light and audio
 *   alarm) when n % 3 == 1, a fisheye camera when n % 3 == 2;
 * - dual talk needs an IP channel; p2p type 2 is a relay connection;
 * - push type 1 (the recorder is pushed by its MAC address) when reached through its ddns id.
 */
package com.calrenor.client.network;

import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.db.LoginRsp;
import com.calrenor.client.viewdata.PreviewCtrlData;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SCDevice {
	/** A login result: arg1 the dvrId, arg2 a PlayInfo value, obj the LoginRsp or null. */
	public static final int EVENT_LOGIN = 1;

	private static SCDevice instance;
	private DataUpdater mDataUpdater;
	private final Map<Integer, Recorder> mRecorders = new ConcurrentHashMap<Integer, Recorder>();

	/** What one logged-in recorder keeps. */
	static class Recorder {
		final EyeHomeDevice device;
		final LoginRsp loginRsp;
		final Map<Integer, PreviewCtrlData> previewCtrl = new HashMap<Integer, PreviewCtrlData>();
		int previewCtrlChannel = -1;
		boolean pushBound;

		Recorder(EyeHomeDevice device, LoginRsp loginRsp) {
			this.device = device;
			this.loginRsp = loginRsp;
			this.pushBound = device.isUsedPush();
		}
	}

	public static synchronized SCDevice getInstance() {
		if (instance == null) {
			instance = new SCDevice();
		}
		return instance;
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mDataUpdater = dataUpdater;
	}

	private void notifyEvent(int what, int arg1, int arg2, Object obj) {
		if (mDataUpdater != null) {
			mDataUpdater.notifyObservers(what, arg1, arg2, obj);
		}
	}

	Recorder getRecorder(int dvrId) {
		return mRecorders.get(dvrId);
	}

	/**
	 * Logs in to the recorder the record names and reports the result as EVENT_LOGIN. Returns the
	 * recorder's answer, or null when it refuses.
	 */
	public LoginRsp loginDevice(EyeHomeDevice dev) {
		LoginRsp rsp = null;
		PlayInfo status;
		if (dev.getIp() == null || dev.getIp().trim().isEmpty() || dev.getPort() < 1 || dev.getPort() > 65535
				|| dev.getChannelNum() <= 0) {
			status = PlayInfo.NetMsgLoginFail;
		} else if (dev.getUser() == null || dev.getUser().isEmpty() || dev.getPassword() == null
				|| dev.getPassword().isEmpty()) {
			status = PlayInfo.NetMsgUserOrPasswdErr;
		} else {
			int channels = dev.getChannelNum();
			int analog = dev.getDeviceType() == 0 ? channels : dev.getDeviceType() == 1 ? 0 : channels / 2;
			int[] ability = new int[channels];
			for (int ch = 0; ch < channels; ch++) {
				ability[ch] = ch % 3 == 1 ? LoginRsp.ABILITY_FLOOD_LIGHT | LoginRsp.ABILITY_AUDIO_ALARM
						: ch % 3 == 2 ? LoginRsp.ABILITY_FISHEYE : 0;
			}
			int rights = "admin".equals(dev.getUser()) ? ~0 : ~((1 << 7) | (1 << 8));
			int hash = (dev.getIp() + ":" + dev.getPort()).hashCode();
			String mac = String.format("02:%02X:%02X:%02X:%02X:%02X", (hash >> 24) & 0xFF, (hash >> 16) & 0xFF,
					(hash >> 8) & 0xFF, hash & 0xFF, channels & 0xFF);
			rsp = new LoginRsp(analog, dev.isUseDDNSid() ? 1 : 0, mac.getBytes(StandardCharsets.UTF_8),
					analog < channels ? 1 : 0, ability, rights, dev.getP2pType() == 2,
					"1." + dev.getDeviceType() + "." + (dev.getPort() % 10));
			mRecorders.put(dev.getDvrId(), new Recorder(dev, rsp));
			status = PlayInfo.NetMsgLoginSuccess;
		}
		notifyEvent(EVENT_LOGIN, dev.getDvrId(), status.getValue(), rsp);
		return rsp;
	}

	/**
	 * Returns 1, or -1 when the device is not logged in.
	 */
	public int logoutDevice(int dvrId) {
		return mRecorders.remove(dvrId) != null ? 1 : -1;
	}

	/**
	 * Selects the channel whose deterrence settings the next get and set use. Refuses (-1) a device
	 * that is not logged in and a channel without flood light or audio alarm.
	 */
	public int initPreviewCtrlParameter(int dvrId, int channel) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null || (recorder.loginRsp.getChannelAbility(channel)
				& (LoginRsp.ABILITY_FLOOD_LIGHT | LoginRsp.ABILITY_AUDIO_ALARM)) == 0) {
			return -1;
		}
		synchronized (recorder) {
			recorder.previewCtrlChannel = channel;
		}
		return 1;
	}

	public PreviewCtrlData getPreviewCtrlParameter(int dvrId) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null) {
			return null;
		}
		synchronized (recorder) {
			if (recorder.previewCtrlChannel < 0) {
				return null;
			}
			PreviewCtrlData stored = recorder.previewCtrl.get(recorder.previewCtrlChannel);
			PreviewCtrlData copy = new PreviewCtrlData();
			if (stored != null) {
				copy.setFloodLightMode(stored.getFloodLightMode());
				copy.setAudioAlarmSwitch(stored.getAudioAlarmSwitch());
				copy.setFloodLightValue(stored.getFloodLightValue());
			}
			return copy;
		}
	}

	/**
	 * Stores the settings of the selected channel. Refuses (-1) without a selected channel, and a
	 * mode or switch other than 0 or 1 or a brightness outside 0..100.
	 */
	public int setPreviewCtrlParameter(int dvrId, PreviewCtrlData data) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null || data == null || (data.getFloodLightMode() & ~1) != 0
				|| (data.getAudioAlarmSwitch() & ~1) != 0 || data.getFloodLightValue() < 0
				|| data.getFloodLightValue() > 100) {
			return -1;
		}
		synchronized (recorder) {
			if (recorder.previewCtrlChannel < 0) {
				return -1;
			}
			PreviewCtrlData copy = new PreviewCtrlData();
			copy.setFloodLightMode(data.getFloodLightMode());
			copy.setAudioAlarmSwitch(data.getAudioAlarmSwitch());
			copy.setFloodLightValue(data.getFloodLightValue());
			recorder.previewCtrl.put(recorder.previewCtrlChannel, copy);
		}
		return 1;
	}

	/**
	 * Unbinds the recorder's push for the given push id. Returns 1, or -1 when the device is not
	 * logged in, has no push bound, or the id is not the one it is pushed by.
	 */
	public int unbindPush(int dvrId, String pushId, int pushType) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null || pushId == null) {
			return -1;
		}
		synchronized (recorder) {
			String boundId = pushType == 1
					? new String(recorder.loginRsp.getMacAddr(), StandardCharsets.UTF_8)
					: recorder.device.getPushId();
			if (!recorder.pushBound || !pushId.equals(boundId)) {
				return -1;
			}
			recorder.pushBound = false;
		}
		return 1;
	}

	// ===== Live view: streams, sound, fisheye, snapshot, record, PTZ, dual talk, relay, firmware =====
}
