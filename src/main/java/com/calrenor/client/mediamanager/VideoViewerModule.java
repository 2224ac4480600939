/*
 * Builds the viewer layouts on the first getInstance call, then returns that same array to each
 * later caller.
 */
package com.calrenor.client.mediamanager;

import android.content.Context;

import com.calrenor.client.customwidget.VideoViewerLayout;

/**
 * The 72 live windows, made once for the app and reused by every screen that shows them.
 */
public class VideoViewerModule {
    public static final int WINDOW_COUNT = 72;
    private static VideoViewerModule instance;
    private final VideoViewerLayout[] mVideoViewsLayout = new VideoViewerLayout[WINDOW_COUNT];

    private VideoViewerModule(Context context) {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            mVideoViewsLayout[i] = new VideoViewerLayout(context, i);
        }
    }

    public static synchronized VideoViewerModule getInstance(Context context) {
        if (instance == null) {
            // The layouts are built with the application context rather than the caller's, and the
            // context passed on any later call is ignored.
            instance = new VideoViewerModule(context.getApplicationContext());
        }
        return instance;
    }

    public VideoViewerLayout[] getVideoViewsLayout() {
        // Returns the internal array itself, not a copy, so a change to one slot is seen by all
        // callers.
        return mVideoViewsLayout;
    }
}
