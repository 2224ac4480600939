package com.calrenor.client.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.network.SCDevice;

/**
 * Unbinds a device's push on its recorder and answers with a local broadcast carrying the device
 * name. Either answer ends the device's push use, so withdrawing goes on with a logout.
 */
public class PushRegisterIntentService extends IntentService {
	public static final String ACTION_DISABLE_DEVICE_PUSH = "com.raysharp.intent.action.DISABLE_DEVICE_PUSH";

	public PushRegisterIntentService() {
		super("PushRegisterIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle b = intent.getExtras();
		int dvrId = b.getInt("dvrId");
		int ret = SCDevice.getInstance().unbindPush(dvrId, b.getString("pushid"), b.getInt("pushtype"));
		EyeHomeDevice dev = DevicesManager.getInstance(this).getEyeHomeDeviceByDvrID(dvrId);
		if (dev != null) {
			dev.setUsedPush(false);
		}
		Intent answer = new Intent(ret > 0 ? "com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL"
				: "com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
		answer.putExtra("devicename", b.getString("devicename"));
		LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
	}
}
