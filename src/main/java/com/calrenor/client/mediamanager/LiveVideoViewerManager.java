package com.calrenor.client.mediamanager;

import android.os.Handler;

/**
 * The phone's live video manager; it reports to the handler of the screen that made it.
 */
public class LiveVideoViewerManager {
	private Handler mHandler;

	public LiveVideoViewerManager(Handler handler) {
		mHandler = handler;
	}
}
