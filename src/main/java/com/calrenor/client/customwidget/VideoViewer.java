/*
 * Inflates the video_viewer layout into one frame and keeps its parts. These are the
 * OpenGLSurfaceView that draws frames, a snapshot image laid over it, the label and the window's
 * buttons. showState sets button visibility and label text from a PlayVideoData state, and
 * showSnapshot and hideSnapshot lay a still picture over the video for a moment. The getters hand
 * the views to the enclosing window, which sets their tags and listeners.
 */
package com.calrenor.client.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;

/**
 * One live window's content: the video view, its label and its buttons.
 */
public class VideoViewer extends FrameLayout {
    /**
     * Milliseconds the snapshot picture stays after hideSnapshot is called.
     */
    private static final long SNAPSHOT_SHOW_MS = 800;
    private OpenGLSurfaceView mGLView;
    private ImageView mSnapshotImage;
    private TextView mLabel;
    private ButtonIcon mLivePlusImageBtn;
    private ButtonIcon mLiveRefreshBtn;
    private ButtonIcon mShowLightBtn;
    private ButtonIcon mShowAlarmBtn;
    private ButtonIcon mDualTalkBtn;
    private View mCloseBtn;

    public VideoViewer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_viewer, this, true);
        mGLView = (OpenGLSurfaceView) findViewById(R.id.video_gl_view);
        mSnapshotImage = (ImageView) findViewById(R.id.video_snapshot_image);
        mLabel = (TextView) findViewById(R.id.video_label);
        mLivePlusImageBtn = (ButtonIcon) findViewById(R.id.video_plus_btn);
        mLiveRefreshBtn = (ButtonIcon) findViewById(R.id.video_refresh_btn);
        mShowLightBtn = (ButtonIcon) findViewById(R.id.video_light_btn);
        mShowAlarmBtn = (ButtonIcon) findViewById(R.id.video_alarm_btn);
        mDualTalkBtn = (ButtonIcon) findViewById(R.id.video_dualtalk_btn);
        mCloseBtn = findViewById(R.id.video_close_btn);
    }

    /**
     * An empty window shows its plus button, a used one its label and close button, a paused one
     * its refresh button.
     */
    public void showState(int state, String label) {
        // Idle shows plus and hides close. Pause shows refresh. Connecting and any other non-idle
        // state show close only.
        mLivePlusImageBtn.setVisibility(state == PlayVideoData.STATE_IDLE ? VISIBLE : GONE);
        mLiveRefreshBtn.setVisibility(state == PlayVideoData.STATE_PAUSE ? VISIBLE : GONE);
        mCloseBtn.setVisibility(state == PlayVideoData.STATE_IDLE ? GONE : VISIBLE);
        // Only the connecting state formats the label through label_connecting. Every other state,
        // idle included, shows the label as given.
        mLabel.setText(state == PlayVideoData.STATE_CONNECTING
                ? getContext().getString(R.string.label_connecting, label) : label);
    }

    public void showSnapshot(Bitmap frame) {
        mSnapshotImage.setImageBitmap(frame);
        mSnapshotImage.setVisibility(VISIBLE);
    }

    /**
     * The snapshot's picture stays a moment longer, then goes.
     */
    public void hideSnapshot() {
        // Each call posts its own delayed hide. A snapshot shown again within 800 ms of a hide
        // call is hidden when that earlier hide runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSnapshotImage.setVisibility(GONE);
            }
        }, SNAPSHOT_SHOW_MS);
    }

    public OpenGLSurfaceView getGLView() {
        return mGLView;
    }

    public ButtonIcon getmLivePlusImageBtn() {
        return mLivePlusImageBtn;
    }

    public ButtonIcon getmLiveRefreshBtn() {
        return mLiveRefreshBtn;
    }

    public ButtonIcon getmShowLightBtn() {
        return mShowLightBtn;
    }

    public ButtonIcon getmShowAlarmBtn() {
        return mShowAlarmBtn;
    }

    /**
     * Package-private, so only classes in this package, such as the enclosing window, reach the
     * dual talk and close buttons.
     */
    ButtonIcon getmDualTalkBtn() {
        return mDualTalkBtn;
    }

    View getmCloseBtn() {
        return mCloseBtn;
    }
}
