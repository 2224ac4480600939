package com.calrenor.client.mediamanager;

import android.content.Context;
import android.os.Handler;

import com.calrenor.client.network.SCDevice;

/**
 * Dual talk with one recorder at a time: 163 (arg1 and arg2 1) when talking starts, 165 when the
 * recorder's talk session is busy, 20002 when talking ends.
 */
public class DualTalkManager {
    private static DualTalkManager instance;
    private Handler mHandler;
    private SCDevice mScDevice;
    private int mTalkDvrId = -1;

    public static synchronized DualTalkManager getInstance() {
        if (instance == null) {
            instance = new DualTalkManager();
        }
        return instance;
    }

    public void init(Handler handler, Context context, SCDevice scDevice) {
        mHandler = handler;
        mScDevice = scDevice;
    }

    /**
     * Starts talking to the device, or ends the talk when it is already talking to it.
     */
    public void doDualtalk(int dvrId) {
        if (mTalkDvrId == dvrId) {
            resetDualTalker();
            return;
        }
        int ret = mScDevice.startDualTalk(dvrId);
        if (ret == 1) {
            mTalkDvrId = dvrId;
            mHandler.sendMessage(mHandler.obtainMessage(163, 1, 1));
        } else if (ret == 0) {
            mHandler.sendEmptyMessage(165);
        }
    }

    public void resetDualTalker() {
        if (mTalkDvrId != -1) {
            mScDevice.stopDualTalk(mTalkDvrId);
            mTalkDvrId = -1;
            mHandler.sendEmptyMessage(20002);
        }
    }
}
