/*
 * Static folder paths under the app's external files folder, or the internal one when external
 * storage is unavailable, plus an app-wide fisheye flag. init must run before the getters, which
 * build on the root it stores.
 */
package com.calrenor.client.db;

import android.content.Context;

import java.io.File;

/**
 * App-wide state: the folders the app writes under its own storage, and the fisheye flag.
 */
public class ApplicationAttr {
	public static boolean isFishEyeMode = false;
	private static String rootDir = "";

	public static void init(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		// The trailing separator lets each getter append its folder name directly, each result
		// ending in a separator too.
		rootDir = root.getAbsolutePath() + File.separator;
	}

	public static String getCrashLogSaveDir() {
		return rootDir + "CrashLog" + File.separator;
	}

	public static String getRecordVideoDir() {
		return rootDir + "Record" + File.separator;
	}

	public static String getSnapshotImageDir() {
		return rootDir + "Snapshot" + File.separator;
	}

	public static String getExportLoginLogDir() {
		return rootDir + "LoginLog" + File.separator;
	}
}
