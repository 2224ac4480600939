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
 * - dual talk needs a recorder with IP channels (an NVR or a hybrid), one recorder at a time;
 * - p2p type 2 is a relay connection;
 * - push type 1 (the recorder is pushed by its MAC address) when reached through its ddns id;
 * - its firmware is 1.<device type>.<port % 10> until an FTP upgrade installs the FTP side's,
 *   which is 1.<device type>.5.
 */
package com.calrenor.client.network;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.db.LoginRsp;
import com.calrenor.client.viewdata.PreviewCtrlData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCDevice {
	/** A login result: arg1 the dvrId, arg2 a PlayInfo value, obj the LoginRsp or null. */
	public static final int EVENT_LOGIN = 1;

	private static SCDevice instance;
	private DataUpdater mDataUpdater;
	private final Map<Integer, Recorder> mRecorders = new ConcurrentHashMap<Integer, Recorder>();
	/** Firmware installed by an upgrade, by address; a recorder keeps it across logins. */
	private final Map<String, String> mUpgradedFirmware = new ConcurrentHashMap<String, String>();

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
			String address = dev.getIp() + ":" + dev.getPort();
			int hash = address.hashCode();
			String mac = String.format("02:%02X:%02X:%02X:%02X:%02X", (hash >> 24) & 0xFF, (hash >> 16) & 0xFF,
					(hash >> 8) & 0xFF, hash & 0xFF, channels & 0xFF);
			rsp = new LoginRsp(analog, dev.isUseDDNSid() ? 1 : 0, mac.getBytes(StandardCharsets.UTF_8),
					analog < channels ? 1 : 0, ability, rights, dev.getP2pType() == 2,
					mUpgradedFirmware.containsKey(address) ? mUpgradedFirmware.get(address)
							: "1." + dev.getDeviceType() + "." + (dev.getPort() % 10));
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
	// The simulated recorder's streams: main (0) and sub (1) stream on every recorder, a mobile
	// stream (2) on an NVR or a hybrid. A frame is a small picture in the channel's colour with a
	// bar at the camera's pan position and a brightness that follows its zoom. Live view through a
	// relay is limited to RELAY_TIME_LIMIT_MS. The FTP side offers firmware 1.<device type>.5.

	/** A stream opened: arg1 the flag it was opened with. */
	public static final int EVENT_STREAM_OPENED = 100;
	/** A stream could not be opened (no such channel or stream): arg1 its flag. */
	public static final int EVENT_STREAM_FAILED = 101;
	public static final long RELAY_TIME_LIMIT_MS = 3 * 60 * 1000L;
	private static final int FRAME_WIDTH = 64, FRAME_HEIGHT = 36;

	/** One open stream. */
	static class Stream {
		final int dvrId, channel, streamType;
		final Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		int frameCount;
		FileOutputStream record;

		Stream(int dvrId, int channel, int streamType) {
			this.dvrId = dvrId;
			this.channel = channel;
			this.streamType = streamType;
		}
	}

	private final ExecutorService mStreamWorker = Executors.newSingleThreadExecutor();
	private final Map<Integer, Stream> mStreams = new ConcurrentHashMap<Integer, Stream>();
	private final Map<String, Integer> mMute = new ConcurrentHashMap<String, Integer>();
	private final Map<String, int[]> mPtz = new ConcurrentHashMap<String, int[]>();
	private int mFishMode = -1;
	private boolean isCruise;
	private int mFourScreenModeIndex;
	private int mDualTalkDvrId = -1;

	public boolean isStreamSupported(int dvrId, int streamType) {
		Recorder recorder = getRecorder(dvrId);
		return recorder != null && streamType >= 0 && streamType <= (recorder.device.getDeviceType() == 0 ? 1 : 2);
	}

	/**
	 * Opens a channel's stream under the caller's flag and answers with EVENT_STREAM_OPENED or
	 * EVENT_STREAM_FAILED, at once when sync, else on the recorder's own thread. -1: not logged in.
	 */
	public int openStream(final int dvrId, final int channel, final int streamType, final int flag, boolean sync) {
		final Recorder recorder = getRecorder(dvrId);
		if (recorder == null) {
			return -1;
		}
		Runnable open = new Runnable() {
			@Override
			public void run() {
				boolean ok = channel >= 0 && channel < recorder.loginRsp.getChannelNum()
						&& isStreamSupported(dvrId, streamType);
				if (ok) {
					mStreams.put(flag, new Stream(dvrId, channel, streamType));
				}
				notifyEvent(ok ? EVENT_STREAM_OPENED : EVENT_STREAM_FAILED, flag, 0, null);
			}
		};
		if (sync) {
			open.run();
		} else {
			mStreamWorker.execute(open);
		}
		return 0;
	}

	public void closeStream(int flag) {
		stopRecord(flag);
		mStreams.remove(flag);
	}

	/**
	 * The stream's next frame, or null when it is not open.
	 */
	public Bitmap getFrame(int flag) {
		Stream stream = mStreams.get(flag);
		if (stream == null) {
			return null;
		}
		synchronized (stream) {
			int[] ptz = getPtzPosition(stream.dvrId, stream.channel);
			int shade = Math.max(40, Math.min(255, 160 + ptz[2] * 20));
			stream.frame.eraseColor(Color.rgb(shade * ((stream.dvrId * 7) % 4) / 3, shade * ((stream.channel * 5) % 4) / 3,
					shade * (stream.streamType + 1) / 3));
			int x = ((ptz[0] + stream.frameCount) % FRAME_WIDTH + FRAME_WIDTH) % FRAME_WIDTH;
			int y = ((ptz[1] % FRAME_HEIGHT) + FRAME_HEIGHT) % FRAME_HEIGHT;
			for (int i = 0; i < FRAME_HEIGHT; i++) {
				stream.frame.setPixel(x, i, Color.WHITE);
			}
			for (int i = 0; i < FRAME_WIDTH; i++) {
				stream.frame.setPixel(i, y, Color.WHITE);
			}
			stream.frameCount++;
			if (stream.record != null) {
				try {
					stream.record.write(new byte[] { (byte) x, (byte) y, (byte) shade });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return stream.frame;
		}
	}

	/**
	 * Writes the stream's current frame as a JPEG file.
	 */
	public boolean snapshot(int flag, String path) {
		Stream stream = mStreams.get(flag);
		if (stream == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			synchronized (stream) {
				return stream.frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the stream's frames into the file until stopRecord.
	 */
	public boolean startRecord(int flag, String path) {
		Stream stream = mStreams.get(flag);
		if (stream == null) {
			return false;
		}
		synchronized (stream) {
			try {
				stream.record = new FileOutputStream(path);
				stream.record.write(("REC " + stream.dvrId + " " + stream.channel + " " + stream.streamType + "\n")
						.getBytes(StandardCharsets.UTF_8));
				return true;
			} catch (IOException e) {
				stream.record = null;
				return false;
			}
		}
	}

	public void stopRecord(int flag) {
		Stream stream = mStreams.get(flag);
		if (stream == null) {
			return;
		}
		synchronized (stream) {
			if (stream.record != null) {
				try {
					stream.record.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				stream.record = null;
			}
		}
	}

	/**
	 * type 0 plays the channel's sound, -1 mutes it.
	 */
	public int liveMute(int dvrId, int channel, int type) {
		if (getRecorder(dvrId) == null) {
			return -1;
		}
		mMute.put(dvrId + ":" + channel, type);
		return 1;
	}

	public boolean isMute(int dvrId, int channel) {
		Integer type = mMute.get(dvrId + ":" + channel);
		return type == null || type != 0;
	}

	/**
	 * Moves a channel's camera a step: command 0 left, 1 right, 2 up, 3 down, 4 zoom out, 5 zoom in.
	 * -1 for a device not logged in or a channel it lacks.
	 */
	public int ptzControl(int dvrId, int channel, int command) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null || channel < 0 || channel >= recorder.loginRsp.getChannelNum()) {
			return -1;
		}
		int[] position = getPtzPosition(dvrId, channel);
		synchronized (position) {
			position[command / 2] += command % 2 == 0 ? -1 : 1;
		}
		return 1;
	}

	/**
	 * {pan, tilt, zoom} of a channel's camera.
	 */
	public int[] getPtzPosition(int dvrId, int channel) {
		String key = dvrId + ":" + channel;
		int[] position = mPtz.get(key);
		if (position == null) {
			position = new int[3];
			mPtz.put(key, position);
		}
		return position;
	}

	/**
	 * A new render mode starts still: it ends cruising.
	 */
	public synchronized void setFishMode(int fishMode) {
		mFishMode = fishMode;
		isCruise = false;
	}

	/**
	 * The fisheye render mode, -1 when none is set.
	 */
	public synchronized int getFishMode() {
		return mFishMode;
	}

	public synchronized void setCruise(boolean cruise) {
		isCruise = cruise;
	}

	public synchronized boolean isCruise() {
		return isCruise;
	}

	public synchronized void setFourScreenModeIndex(int index) {
		mFourScreenModeIndex = index;
	}

	/**
	 * The sub-screen last touched in a four-divide mode.
	 */
	public synchronized int getFourScreenModeIndex() {
		return mFourScreenModeIndex;
	}

	/**
	 * Ends fisheye rendering: no render mode, no cruise.
	 */
	public synchronized void releaseFishEyeSource() {
		mFishMode = -1;
		isCruise = false;
		mFourScreenModeIndex = 0;
	}

	/**
	 * 1 talking, 0 busy (the one talk session is in use with another recorder), -1 not logged in
	 * or no IP channel to talk through.
	 */
	public synchronized int startDualTalk(int dvrId) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null || recorder.loginRsp.getDualtalkShowTag() != 1) {
			return -1;
		}
		if (mDualTalkDvrId != -1 && mDualTalkDvrId != dvrId) {
			return 0;
		}
		mDualTalkDvrId = dvrId;
		return 1;
	}

	public synchronized void stopDualTalk(int dvrId) {
		if (mDualTalkDvrId == dvrId) {
			mDualTalkDvrId = -1;
		}
	}

	public synchronized boolean isDualTalking(int dvrId) {
		return mDualTalkDvrId == dvrId;
	}

	/**
	 * How long a relayed stream of the device may play, 0 for a direct connection.
	 */
	public long getRelayTimeLimit(int dvrId) {
		Recorder recorder = getRecorder(dvrId);
		return recorder != null && recorder.loginRsp.isRelay() ? RELAY_TIME_LIMIT_MS : 0;
	}

	/**
	 * The firmware the FTP side offers for the device, null when it is not logged in.
	 */
	public String getFtpFirmwareVersion(int dvrId) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null) {
			return null;
		}
		return "1." + recorder.device.getDeviceType() + ".5";
	}

	/**
	 * Upgrades the device to the FTP side's firmware; -1 when it is not logged in.
	 */
	public int upgradeFirmwareByFtp(int dvrId) {
		Recorder recorder = getRecorder(dvrId);
		if (recorder == null) {
			return -1;
		}
		recorder.loginRsp.setFirmwareVersion(getFtpFirmwareVersion(dvrId));
		mUpgradedFirmware.put(recorder.device.getIp() + ":" + recorder.device.getPort(), getFtpFirmwareVersion(dvrId));
		return 1;
	}
}
