package com.calrenor.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calrenor.client.db.DBhelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** What the tests share: a fresh app state, devices put in with SQL, waiting for the recorder. */
public class TestUtil {
	/**
	 * Robolectric makes a new application per test but keeps static singletons: drop
	 * them (each class's static field of its own type) so every test starts as a fresh start does.
	 * keepRecorder keeps the simulated recorder, which outlives a restart of the app.
	 */
	public static void resetSingletons(boolean... keepRecorder) throws Exception {
		for (String name : new String[] { "com.calrenor.client.db.DBhelper", "com.calrenor.client.db.DevicesManager",
				"com.calrenor.client.network.SCDevice", "com.calrenor.client.customwidget.DataUpdater",
				"com.calrenor.client.hd.mediamanager.PlayVideoViewerManager",
				"com.calrenor.client.mediamanager.VideoViewerModule",
				"com.calrenor.client.mediamanager.DualTalkManager",
				"android.support.v4.content.LocalBroadcastManager" }) {
			Class<?> cls;
			if (keepRecorder.length > 0 && name.endsWith("SCDevice")) {
				continue;
			}
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : cls.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device row as the app stores it; p2pType 2 is a relay, usePush 1 with a push id binds push. */
	public static void addDevice(String name, String user, int channels, int deviceType, int p2pType,
			String pushId, int usePush) {
		DBhelper.getInstance(app()).getWritableDatabase().execSQL("INSERT INTO device (name, address, port, user,"
				+ " password, channels, device_type, ddns_id, use_ddns, p2p_type, push_id, use_push, login_log_name)"
				+ " VALUES (?, '127.0.0.1', 9000, ?, 'secret', ?, ?, '', 0, ?, ?, ?, ?)",
				new Object[] { name, user, channels, deviceType, p2pType, pushId, usePush, name + "-login.log" });
	}

	public static void agreePrivacy() {
		app().getSharedPreferences("first_in", Context.MODE_PRIVATE).edit().putBoolean("tag_agree_privacy", true)
				.commit();
	}

	/** Runs the main looper until the condition holds, while the recorder's threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}
}
