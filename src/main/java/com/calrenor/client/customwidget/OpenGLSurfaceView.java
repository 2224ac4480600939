package com.calrenor.client.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.client.network.FishEyeInfo;
import com.calrenor.client.network.SCDevice;

/**
 * A window's video: it draws the frames the recorder's stream delivers, through the recorder's
 * fisheye render mode while its renderer is in fisheye mode.
 */
public class OpenGLSurfaceView extends View {
    private static final long FRAME_INTERVAL_MS = 200;

    /**
     * The renderer's flags.
     */
    public static class Renderer {
        private boolean isFishEyeMode;
        private boolean isCruise;
        private boolean isRestoreData;

        public void setFishEyeMode(boolean fishEyeMode) {
            isFishEyeMode = fishEyeMode;
        }

        public void setCruise(boolean cruise) {
            isCruise = cruise;
        }

        /**
         * The cruise flag comes from saved windows and goes to the recorder once the restored
         * render mode runs.
         */
        public void setRestoreData(boolean restoreData) {
            isRestoreData = restoreData;
        }
    }

    private final Renderer mRenderer = new Renderer();
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private int mFlag;
    private boolean isRendering;
    private int mDisplayMode;
    private int mCruiseOffset;
    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRendering) {
                SCDevice scDevice = SCDevice.getInstance();
                // A restored cruise goes back to the recorder once the restored mode runs there.
                if (mRenderer.isFishEyeMode && mRenderer.isRestoreData && scDevice.getFishMode() == mDisplayMode) {
                    scDevice.setCruise(mRenderer.isCruise);
                    mRenderer.isRestoreData = false;
                }
                invalidate();
                postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public OpenGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * Draws the stream opened with this flag from now on.
     */
    public void startRender(int flag) {
        mFlag = flag;
        onResume();
    }

    public void stopRender() {
        waitPause();
        mFlag = 0;
        invalidate();
    }

    public void waitPause() {
        isRendering = false;
        removeCallbacks(mFrameRunnable);
    }

    public void onResume() {
        if (mFlag != 0) {
            waitPause();
            isRendering = true;
            post(mFrameRunnable);
        }
    }

    /**
     * The render mode (a FishEyeInfo ordinal) the first fisheye frames use.
     */
    public void setmDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    private boolean isFourScreen(int mode) {
        return mode == FishEyeInfo.FISH_CEILING_4PTZ.ordinal() || mode == FishEyeInfo.FISH_DESKTOP_4PTZ.ordinal()
                || mode == FishEyeInfo.FISH_WALL_4PTZ.ordinal() || mode == FishEyeInfo.FISH_TILT_4PTZ.ordinal();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        SCDevice scDevice = SCDevice.getInstance();
        Bitmap frame = mFlag != 0 ? scDevice.getFrame(mFlag) : null;
        if (frame == null) {
            return;
        }
        if (!mRenderer.isFishEyeMode) {
            mSrc.set(0, 0, frame.getWidth(), frame.getHeight());
            mDst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, mSrc, mDst, null);
            return;
        }
        int mode = scDevice.getFishMode() >= 0 ? scDevice.getFishMode() : mDisplayMode;
        // Cruising turns the view a step each frame; four-divide modes show four views.
        mCruiseOffset = scDevice.isCruise() ? (mCruiseOffset + 1) % frame.getWidth() : mCruiseOffset;
        int parts = isFourScreen(mode) ? 2 : 1;
        int width = getWidth() / parts;
        int height = getHeight() / parts;
        for (int i = 0; i < parts * parts; i++) {
            int left = (mCruiseOffset + i * frame.getWidth() / 4) % (frame.getWidth() / 2);
            mSrc.set(left, 0, left + frame.getWidth() / 2, frame.getHeight());
            mDst.set((i % parts) * width, (i / parts) * height, (i % parts + 1) * width, (i / parts + 1) * height);
            canvas.drawBitmap(frame, mSrc, mDst, null);
        }
    }

    /**
     * In a four-divide mode a touch picks the sub-screen on the recorder's renderer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SCDevice scDevice = SCDevice.getInstance();
        if (mRenderer.isFishEyeMode && isFourScreen(scDevice.getFishMode())
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = (event.getX() < getWidth() / 2 ? 0 : 1) + (event.getY() < getHeight() / 2 ? 0 : 2);
            scDevice.setFourScreenModeIndex(index);
        }
        return false;
    }
}
