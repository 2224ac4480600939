package com.calrenor.client.customwidget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.calrenor.client.hd.customwigdet.VideoViewerLayoutGroup;

/**
 * A live window: its video viewer inside a frame whose colour tells the selected window apart.
 */
public class VideoViewerLayout extends FrameLayout {
    private static final int FRAME_WIDTH = 2;
    private VideoViewer mVideoViewer;
    private Handler mHandler;
    private int mPopWidth;
    private int mPopHeight;

    /**
     * id: the window's own number, kept as its refresh button's tag wherever the window moves.
     */
    public VideoViewerLayout(Context context, int id) {
        super(context);
        mVideoViewer = new VideoViewer(context);
        addView(mVideoViewer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPadding(FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH);
        mVideoViewer.getmLiveRefreshBtn().setTag(id);
        mVideoViewer.getmCloseBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 135: the window at this place of the pager closes.
                if (mHandler != null && getParent() instanceof VideoViewerLayoutGroup) {
                    VideoViewerLayoutGroup group = (VideoViewerLayoutGroup) getParent();
                    mHandler.sendMessage(mHandler.obtainMessage(135, group.getPosition(VideoViewerLayout.this), 0));
                }
            }
        });
    }

    public VideoViewer getVideoViewer() {
        return mVideoViewer;
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * true: the frame of a window that is not selected; false: the selected window's frame.
     */
    public void setBgColor(boolean isNormal) {
        setBackgroundColor(isNormal ? 0xff404040 : 0xff00c853);
    }

    public void showDualTalkBtn() {
        mVideoViewer.getmDualTalkBtn().setVisibility(VISIBLE);
    }

    public void hideDualTalkBtn() {
        mVideoViewer.getmDualTalkBtn().setVisibility(GONE);
    }

    /**
     * Zoomed up to the whole page: no frame.
     */
    public void pushVideoViewer() {
        setPadding(0, 0, 0, 0);
    }

    /**
     * The size the window had while zoomed up, which it shrinks from once back in its place.
     */
    public void setPopVideoViewer(int width, int height) {
        mPopWidth = width;
        mPopHeight = height;
    }

    public void popVideoViewer() {
        setPadding(FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPopWidth > w && w > 0 && h > 0) {
            ScaleAnimation animation = new ScaleAnimation((float) mPopWidth / w, 1f, (float) mPopHeight / h, 1f);
            animation.setDuration(200);
            startAnimation(animation);
            mPopWidth = 0;
        }
    }

    /**
     * Puts the window's corner buttons (light, alarm, dual talk) back to hidden.
     */
    public void initPTZArrowLayout() {
        mVideoViewer.getmShowLightBtn().setVisibility(GONE);
        mVideoViewer.getmShowAlarmBtn().setVisibility(GONE);
        hideDualTalkBtn();
    }
}
