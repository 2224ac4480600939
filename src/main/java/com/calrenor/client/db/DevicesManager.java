/*
 * Keeps one process-wide list of recorders, adds them by unique device name and starts a login for
 * each new one on its own thread. The recorder layer reports back through the shared data updater,
 * and update matches a login event to a held device by dvrId, stores or clears its login response,
 * appends a line to the login log and passes the outcome on. Every lookup, by name, dvrId or
 * index, locks the list, so the login threads and the UI thread can call them together. Logout
 * clears the response and can also drop the device.
 */
package com.calrenor.client.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.network.PlayInfo;
import com.calrenor.client.network.SCDevice;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The devices in memory, logged in through SCDevice. Login results come back as the recorder's
 * events and go on as message 601 to the handler set with setAddDevHandler and as the local
 * broadcast ACTION_LOGIN_STATUS.
 */
public class DevicesManager implements DataUpdater.DataObserver {
	public static final String ACTION_LOGIN_STATUS = "com.calrenor.client.action.LOGIN_STATUS";
	/**
	 * Created by the first getInstance call and then kept for the life of the process.
	 */
	private static DevicesManager instance;
	private final Context mContext;
	/**
	 * Each access to it here is inside synchronized(mDevices); its insertion order is what
	 * getEyeHomeDeviceByPosition and getEyeHomeDeviceInPos expose as indexes.
	 */
	private final List<EyeHomeDevice> mDevices = new ArrayList<EyeHomeDevice>();
	/**
	 * update copies it to a local before the null check, so the check and the send use the same
	 * handler even if it is replaced meanwhile.
	 */
	private Handler mAddDevHandler;
	private final SCDevice mScDevice = SCDevice.getInstance();

	private DevicesManager(Context context) {
		mContext = context;
		// Registered in the constructor, and SCDevice is pointed at the same updater, so its login
		// events reach update from the first getInstance on.
		DataUpdater.getInstance().registerObserver(this);
		mScDevice.setDataUpdater(DataUpdater.getInstance());
	}

	public static synchronized DevicesManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, since this instance outlives any activity that
			// first asks for it.
			instance = new DevicesManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setAddDevHandler(Handler handler) {
		mAddDevHandler = handler;
	}

	/**
	 * Adds the devices not yet held and logs each in on its own thread.
	 */
	public void insertDevices(EyeHomeDevice[] devices) {
		if (devices == null) {
			return;
		}
		for (final EyeHomeDevice dev : devices) {
			synchronized (mDevices) {
				// The name check and the add share one lock, so a name is added once; inserting
				// [A, B, A] adds A and B and starts two logins.
				if (getEyeHomeDeviceByDevName(dev.getDeviceName()) != null) {
					continue;
				}
				mDevices.add(dev);
			}
			// The thread starts outside the lock, so a slow login does not block lookups.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mScDevice.loginDevice(dev);
				}
			}).start();
		}
	}

	@Override
	public void update(int what, int arg1, int arg2, Object obj) {
		// The updater is shared, so events other than logins are ignored.
		if (what != SCDevice.EVENT_LOGIN) {
			return;
		}
		// arg1 carries the dvrId; an event for a device no longer held is dropped.
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(arg1);
		if (dev == null) {
			return;
		}
		// arg2 is the status; any value but the success code clears the response, so isLogined
		// turns false.
		boolean success = arg2 == PlayInfo.NetMsgLoginSuccess.getValue();
		dev.setLoginRsp(success ? (LoginRsp) obj : null);
		appendLoginLog(dev, arg2);
		Handler handler = mAddDevHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(601);
			msg.arg2 = arg1;
			Bundle data = new Bundle();
			data.putInt("res", success ? 1 : 0);
			msg.setData(data);
			handler.sendMessage(msg);
		}
		Intent intent = new Intent(ACTION_LOGIN_STATUS);
		// The raw status is broadcast, not just success or failure, so receivers can tell failures
		// apart.
		intent.putExtra("dvrId", arg1);
		intent.putExtra("status", arg2);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Each login attempt's result goes to log.txt in the login log folder.
	 */
	private void appendLoginLog(EyeHomeDevice dev, int status) {
		// If the folder cannot be made, the FileWriter below throws and the IOException is only
		// printed.
		File dir = new File(ApplicationAttr.getExportLoginLogDir());
		dir.mkdirs();
		FileWriter writer = null;
		try {
			// Opened in append mode, so the file gains one line per login result.
			writer = new FileWriter(new File(dir, "log.txt"), true);
			// The status is taken as a 1-based index into PlayInfo's constants: status 1 writes
			// the name of the first one.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " "
					+ dev.getDeviceName() + " " + dev.getIp() + ":" + dev.getPort() + " login "
					+ PlayInfo.values()[status - 1].name() + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null when no device is held.
	 */
	public EyeHomeDevice[] getAllDevices() {
		synchronized (mDevices) {
			// A fresh array of the same device objects; changing the array does not change the
			// list, and callers must check for null rather than length 0.
			return mDevices.isEmpty() ? null : mDevices.toArray(new EyeHomeDevice[mDevices.size()]);
		}
	}

	public EyeHomeDevice getEyeHomeDeviceByDevName(String deviceName) {
		synchronized (mDevices) {
			for (EyeHomeDevice dev : mDevices) {
				// First match in insertion order; insertDevices keeps names unique.
				if (dev.getDeviceName().equals(deviceName)) {
					return dev;
				}
			}
		}
		return null;
	}

	public EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {
		synchronized (mDevices) {
			for (EyeHomeDevice dev : mDevices) {
				// dvrIds are not checked on insert, so the first match wins.
				if (dev.getDvrId() == dvrId) {
					return dev;
				}
			}
		}
		return null;
	}

	public EyeHomeDevice getEyeHomeDeviceByPosition(int position) {
		synchronized (mDevices) {
			// A negative or too large index gives null rather than an exception.
			return position >= 0 && position < mDevices.size() ? mDevices.get(position) : null;
		}
	}

	/**
	 * The device's index in the list, or -1.
	 */
	public int getEyeHomeDeviceInPos(int dvrId) {
		synchronized (mDevices) {
			// While the list is unchanged, the index returned here gives the same device back from
			// getEyeHomeDeviceByPosition.
			for (int i = 0; i < mDevices.size(); i++) {
				if (mDevices.get(i).getDvrId() == dvrId) {
					return i;
				}
			}
		}
		return -1;
	}

	public boolean checkChannleIsOnline(int dvrId, int channel) {
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
		// Uses the channel count from the login response: with 8 channels, 0 to 7 are online and 8
		// is not.
		return dev != null && dev.isLogined() && channel >= 0 && channel < dev.getLoginRsp().getChannelNum();
	}

	/**
	 * Logs the device out of its recorder and, when isRemove, drops it from the manager.
	 */
	public void deviceLogout(int dvrId, boolean isUseDDNSid, int p2pType, String ddnsid, boolean isRemove) {
		// The recorder layer is told to log out even when no device with this dvrId is held here.
		mScDevice.logoutDevice(dvrId);
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
		if (dev == null) {
			return;
		}
		// Without isRemove the device stays in the list, marked logged out for isLogined and
		// checkChannleIsOnline.
		dev.setLoginRsp(null);
		if (isRemove) {
			synchronized (mDevices) {
				mDevices.remove(dev);
			}
		}
	}
}
