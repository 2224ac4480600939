package com.calrenor.client.util;

import android.app.Activity;
import android.app.Application;

import com.calrenor.client.db.ApplicationAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the app-wide state before any screen runs and keeps the open
 * activities so that they can all be finished at once.
 */
public class CrashApplication extends Application {
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationAttr.init(this);
		AppUtil.initTable(this);
	}

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void finishActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
