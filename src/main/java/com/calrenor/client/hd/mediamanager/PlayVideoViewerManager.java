/*
 * Keeps one PlayVideoData per window in a fixed array and pairs it by index with the adapter's
 * window views, so a window's state and its view share one position. Streams are opened through
 * SCDevice with a new flag for each open. The recorder's answer arrives in update on the
 * recorder's thread. It is matched back to a connecting window by that flag on the handler's
 * thread and then forwarded as messages. The views arrive with initViewPager and are dropped by
 * cleanViewPagers, and most methods need them set. Every UI change goes out through sendMsg, which
 * drops messages while no handler is set.
 */
package com.calrenor.client.hd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.calrenor.client.R;
import com.calrenor.client.customadapter.DragGridViewAdapter;
import com.calrenor.client.customwidget.AlertDialog;
import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.customwidget.VideoViewer;
import com.calrenor.client.customwidget.VideoViewerLayout;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.db.LoginRsp;
import com.calrenor.client.decode.BeepManager;
import com.calrenor.client.hd.customadapter.ExpandableListAdapter;
import com.calrenor.client.hd.customwigdet.VideoViewerLayoutGroup;
import com.calrenor.client.mediamanager.VideoViewerModule;
import com.calrenor.client.network.PlayInfo;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.viewdata.PlayVideoData;
import com.calrenor.client.viewdata.PreviewCtrlData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pad's live windows: a PlayVideoData per window, the current window and page, and the
 * streams they play through the recorder. It observes the recorder's events and turns them into
 * the live view's handler messages.
 */
public class PlayVideoViewerManager implements DataUpdater.DataObserver {
    /**
     * The size of the data array and the bound of every loop. Positions run from 0 to WINDOW_COUNT
     * - 1.
     */
    private static final int WINDOW_COUNT = VideoViewerModule.WINDOW_COUNT;
    /**
     * The single instance, created on first use by getInstance. The window data in it stays after
     * cleanViewPagers drops the views.
     */
    private static PlayVideoViewerManager instance;

    /**
     * Global position of the selected window, counted over all pages.
     */
    public int currPosition = 0;
    public int currPage = 0;
    /**
     * Taken from a restored window's cruise flag in processPlayVideoViewSuccessful.
     */
    public boolean isCruise = false;
    public boolean isFishEyeMode = false;

    /**
     * The constructor fills every entry, so no entry is ever null. A window is emptied with
     * clear() rather than replaced, and only exchangePosition moves entries.
     */
    private final PlayVideoData[] mPlayVideoDatas = new PlayVideoData[WINDOW_COUNT];
    /**
     * Relay timeouts still posted on the handler, kept so that clearRelayPlayTimerTaskList can
     * cancel them.
     */
    private final List<Runnable> mRelayPlayTimerTaskList = new ArrayList<Runnable>();
    private Handler mHandler;
    private Context mContext;
    private SCDevice mScDevice;
    private DevicesManager mDevicesManager;
    private VideoViewerLayoutGroup mViewPager;
    private DragGridViewAdapter mAdapter;
    private ExpandableListAdapter mExpandableListAdapter;
    private int mShowType;// 0 device list, 1 PTZ, 2 none
    private boolean isShowFullBar;
    private boolean isSync;
    /**
     * Incremented on each open. The flag names a stream to the recorder and matches its answers to
     * a window.
     */
    private int mFlagSeq;
    private String[] mNotification;// device name and channel waiting to play

    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener =
            new VideoViewerLayoutGroup.OnDragMultiViewListener() {
                @Override
                public void itemPositionClick(int position) {
                    PlayVideoViewerManager.this.itemPositionClick(position);
                    if (isShowFullBar) {
                        sendMsg(142, 0, 0);
                    }
                }

                @Override
                public void itemPositionDoubleClick(int position) {
                    // Zooming is off while the fish-eye view is shown.
                    if (isFishEyeMode) {
                        return;
                    }
                    currPosition = position;
                    // A zoomed window goes back to the previous count and its view is popped back.
                    // Otherwise a multi-window page zooms the tapped window to one view. A single
                    // view that was not zoomed stays as it is.
                    if (mViewPager.isScaledToFull()) {
                        selectedModeAndRefreshViews(mViewPager.getmOldShowViews(), false, true, true);
                    } else if (getShowViews() > 1) {
                        selectedModeAndRefreshViews(1, true, false, true);
                    }
                }

                @Override
                public void exchangePosition(int from, int to) {
                    if (from == to || isFishEyeMode) {
                        return;
                    }
                    // The data and the adapter's views are swapped together, so index i names the
                    // same window in both. The page is then rebuilt, because setCurrentItem sees
                    // changed children, and the window dropped on becomes current.
                    PlayVideoData temp = mPlayVideoDatas[from];
                    mPlayVideoDatas[from] = mPlayVideoDatas[to];
                    mPlayVideoDatas[to] = temp;
                    mAdapter.exchange(from, to);
                    mViewPager.setCurrentItem(currPage);
                    PlayVideoViewerManager.this.itemPositionClick(to);
                }

                @Override
                public void pageSelected(int page) {
                    currPage = page;
                    int showViews = getShowViews();
                    // When the current window is not on the new page, the page's first window is
                    // selected. For example, turning to page 2 at 4 views a page selects position
                    // 8.
                    if (currPosition / showViews != page) {
                        PlayVideoViewerManager.this.itemPositionClick(page * showViews);
                    }
                    sendMsg(146, 0, 0);
                }
            };

    private PlayVideoViewerManager() {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            mPlayVideoDatas[i] = new PlayVideoData();
        }
    }

    /**
     * synchronized so that callers on different threads all get the same instance.
     */
    public static synchronized PlayVideoViewerManager getInstance() {
        if (instance == null) {
            instance = new PlayVideoViewerManager();
        }
        return instance;
    }

    /**
     * Takes the live view's handler (also for login results, 601) and selects the window at
     * position.
     */
    public void init(Handler handler, Context context, int position) {
        mHandler = handler;
        mContext = context;
        mScDevice = SCDevice.getInstance();
        mDevicesManager = DevicesManager.getInstance(context);
        mDevicesManager.setAddDevHandler(handler);
        currPosition = position;
    }

    /**
     * True: the recorder answers an open before returning; false: it answers later on its own
     * thread.
     */
    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    public void setShowFullBar(boolean isShowFullBar) {
        this.isShowFullBar = isShowFullBar;
    }

    public void setExpandableListAdapter(ExpandableListAdapter adapter) {
        mExpandableListAdapter = adapter;
    }

    public void initViewPager(VideoViewerLayoutGroup viewPager, DragGridViewAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.setAdapter(adapter, onDragMultiViewListener);
        // The page that holds the preselected window: position 5 at 4 views a page is on page 1.
        currPage = currPosition / getShowViews();
        for (int i = 0; i < WINDOW_COUNT; i++) {
            getVideoViewerLayout(i).setmHandler(mHandler);
            // false draws the selected window's frame, and every other window gets true;
            // itemPositionClick keeps the same rule.
            getVideoViewerLayout(i).setBgColor(i != currPosition);
            // Each view is redrawn from the data the singleton kept, so windows carried over from
            // an earlier screen show their state again.
            refreshWindow(i);
        }
        // The pager adds the page's views only after every layout has its handler and state.
        viewPager.setCurrentItem(currPage);
    }

    /**
     * Drops the views of the finished screen and the messages still queued for it.
     */
    public void cleanViewPagers() {
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message of this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        // While mHandler is null, sendMsg and update drop everything until init supplies a handler
        // again.
        mHandler = null;
        mViewPager = null;
        mAdapter = null;
        mExpandableListAdapter = null;
        mContext = null;
    }

    public int getShowViews() {
        // The count is read from the pager, so this needs initViewPager to have run.
        return mViewPager.getmShowViews();
    }

    public int getCurrPosition() {
        return currPosition;
    }

    public PlayVideoData getPlayVideoData(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < WINDOW_COUNT ? mPlayVideoDatas[position] : null;
    }

    public VideoViewerLayout getVideoViewerLayout(int position) {
        return (VideoViewerLayout) mAdapter.getItem(position);
    }

    /**
     * The window playing this stream, or -1 when none does any more.
     */
    public int getPlayVideoDataPos(int dvrId, int channel, int flag) {
        // Matching on the flag as well as the device and channel separates two opens of the same
        // channel. After a reopen, an answer for the old flag finds no window.
        for (int i = 0; i < WINDOW_COUNT; i++) {
            PlayVideoData data = mPlayVideoDatas[i];
            if (data.isUsed() && data.getDvrId() == dvrId && data.getChannel() == channel
                    && data.getFlag() == flag) {
                return i;
            }
        }
        return -1;
    }

    private int getPageCount() {
        int showViews = getShowViews();
        // Ceiling division over all windows: at 9 views a page there are (WINDOW_COUNT + 8) / 9
        // pages.
        return (WINDOW_COUNT + showViews - 1) / showViews;
    }

    public String getPageInfo() {
        // Shown 1-based: page 0 of 3 reads "1/3".
        return (currPage + 1) + "/" + getPageCount();
    }

    public void gotoPrePage() {
        if (currPage > 0) {
            // Only the pager is asked to turn the page. currPage follows through the pageSelected
            // callback.
            mViewPager.setCurrentItem(currPage - 1);
        }
    }

    public void gotoNextPage() {
        if (currPage < getPageCount() - 1) {
            mViewPager.setCurrentItem(currPage + 1);
        }
    }

    public void stopViewPagerScorll(boolean isStop) {
        mViewPager.setScrollable(!isStop);
    }

    public void refreshGridViewsAfterChangeWindowWidth(int width) {
        mViewPager.setCurrentItem(currPage, width);
    }

    /**
     * Shows showViews windows a page, on the page of the current window. isScaledToFull zooms the
     * current window up, isPopView brings it back, isSendMode reports the new mode (157).
     */
    public void selectedModeAndRefreshViews(int showViews, boolean isScaledToFull, boolean isPopView,
                                            boolean isSendMode) {
        // The adapter moves the current window's view first. After that, the pager gets the new
        // count and is rebuilt on the page that holds currPosition.
        if (isScaledToFull) {
            mAdapter.layoutPushVideoViewer(currPosition, true);
        }
        if (isPopView) {
            mAdapter.layoutPopVideoViewer(currPosition);
        }
        // Must come before setCurrentItem so the page index and bounds use the new count. It also
        // records the old count that a later double tap returns to.
        mViewPager.setmShowViews(showViews);
        mViewPager.setScaledToFull(isScaledToFull);
        mViewPager.setCurrentItem(currPosition / showViews);
        // Set directly because pageSelected fires only when the page number changes. Position 2
        // going from 4 views to 1 view a page moves from page 0 to page 2, but position 0 stays on
        // page 0, where no callback fires.
        currPage = currPosition / showViews;
        if (isSendMode) {
            sendMsg(157, showViews, 0);
        }
    }

    /**
     * Selects a window: its frame, and the tool bar icons that follow it.
     */
    public void itemPositionClick(int position) {
        // Also covers the time before initViewPager and after cleanViewPagers, when there is no
        // adapter.
        if (position < 0 || position >= WINDOW_COUNT || mAdapter == null) {
            return;
        }
        // The old window loses the selected frame before currPosition moves on.
        getVideoViewerLayout(currPosition).setBgColor(true);
        currPosition = position;
        getVideoViewerLayout(position).setBgColor(false);
        // Turning the page fires pageSelected. currPosition is already on the new page by then, so
        // no second selection follows.
        if (position / getShowViews() != currPage) {
            mViewPager.setCurrentItem(position / getShowViews());
        }
        PlayVideoData data = mPlayVideoDatas[position];
        // The tool bar follows the new window: 145 carries the position, 139 its recording flag,
        // and 193 whether fish-eye is offered.
        sendMsg(145, currPosition, 0);
        sendMsg(139, data.isRecording() ? 1 : 0, 0);
        sendMsg(193, checkFishEyeAblity() ? 1 : 0, 0);
        liveIsFavorite();
    }

    /**
     * Plays count channels of the device from channel on, in the windows from position on.
     * streamType -1 takes the main stream for a single window and the sub stream otherwise.
     */
    public void onViewStopDrag(String deviceName, int channel, int count, int position, int streamType,
                               boolean isNotOnlyShowTime) {
        // Nothing plays for an unknown device name or a negative position.
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
        if (dev == null || position < 0) {
            return;
        }
        if (streamType < 0) {
            // For example, with 4 views a page and streamType -1, each window opens stream 1.
            streamType = getShowViews() == 1 ? 0 : 1;
        }
        // Stops at whichever runs out first: count, the device's channels or the windows. Asking
        // for 8 channels of an 8-channel device from channel 6 fills only 2 windows.
        for (int i = 0; i < count && channel + i < dev.getChannelNum() && position + i < WINDOW_COUNT; i++) {
            PlayVideoData data = mPlayVideoDatas[position + i];
            // Whatever the window played is closed and cleared first, so the new channel starts
            // from empty data.
            closeStream(data);
            data.clear();
            data.setChannel(dev.getDvrId(), dev.getDeviceName(), channel + i, streamType);
            openStream(position + i);
        }
        // The first window filled becomes current, turning the page to it when needed.
        itemPositionClick(position);
    }

    /**
     * Plays the notified channel ("1" is the first) in the current window, once the windows are
     * shown, the live view has registered for the recorder's events and the device is logged in.
     */
    public void playVideoByNotification(String deviceName, String channel, int pushType) {
        // Only the latest notification is kept. It is tried on the main thread now and again from
        // update on every login event until it plays.
        mNotification = new String[]{deviceName, channel};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playNotification();
            }
        });
    }

    private void playNotification() {
        // Without the pager there are no windows to play in, and the notification stays for a
        // later try.
        if (mNotification == null || mViewPager == null) {
            return;
        }
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(mNotification[0]);
        if (dev == null || !dev.isLogined()) {
            return;
        }
        String channel = mNotification[1];
        // Cleared before playing, so a later login does not play it again.
        mNotification = null;
        // The channel text is 1-based: "3" plays channel index 2 in the current window.
        onViewStopDrag(dev.getDeviceName(), Integer.parseInt(channel.trim()) - 1, 1, currPosition, -1, true);
    }

    /**
     * The position of the window shown at these screen coordinates, or -1.
     */
    public int getPositionAtScreen(int rawX, int rawY) {
        return mViewPager == null ? -1 : mViewPager.pointToPositionOnScreen(rawX, rawY);
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void openStream(int position) {
        PlayVideoData data = mPlayVideoDatas[position];
        // A new flag for each open lets update tell an answer for an earlier open of this window
        // apart and close that stream.
        data.setFlag(++mFlagSeq);
        data.setState(PlayVideoData.STATE_CONNECTING);
        data.setRelayPause(false);
        // The window shows the connecting state before the recorder is asked.
        refreshWindow(position);
        if (mScDevice.openStream(data.getDvrId(), data.getChannel(), data.getStreamType(), data.getFlag(),
                isSync) < 0) {
            processPlayVideoViewFail(data, true);
        }
    }

    private void closeStream(PlayVideoData data) {
        // An empty window has no stream to close.
        if (!data.isUsed()) {
            return;
        }
        // A running recording is stopped first, together with its tool bar messages.
        if (data.isRecording()) {
            stopRecording(data);
        }
        mScDevice.closeStream(data.getFlag());
    }

    private void stopRecording(PlayVideoData data) {
        mScDevice.stopRecord(data.getFlag());
        data.setRecording(false);
        sendMsg(139, 0, 0);
        sendMsg(169, 0, 0);
    }

    /**
     * The recorder's events, on its own thread: a stream's answer goes to the live view as 15
     * then 109, or 16; a login may let a notified channel play.
     */
    @Override
    public void update(final int what, final int arg1, int arg2, Object obj) {
        // Read once, so the posted task keeps the handler seen here even if cleanViewPagers clears
        // the field meanwhile.
        final Handler handler = mHandler;
        if (handler == null || (what != SCDevice.EVENT_STREAM_OPENED && what != SCDevice.EVENT_STREAM_FAILED
                && what != SCDevice.EVENT_LOGIN)) {
            return;
        }
        // Posting moves the matching onto the handler's thread, where the window data is changed
        // everywhere else.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == SCDevice.EVENT_LOGIN) {
                    playNotification();
                    return;
                }
                for (PlayVideoData data : mPlayVideoDatas) {
                    // Only a window still connecting with this flag takes the answer, and the
                    // first one found ends the search.
                    if (data.getState() == PlayVideoData.STATE_CONNECTING && data.getFlag() == arg1) {
                        if (what == SCDevice.EVENT_STREAM_OPENED) {
                            handler.sendMessage(handler.obtainMessage(15, data));
                            handler.sendMessage(handler.obtainMessage(109, data));
                        } else {
                            handler.sendMessage(handler.obtainMessage(16, data));
                        }
                        return;
                    }
                }
                // The window stopped or moved on while the stream opened.
                mScDevice.closeStream(arg1);
            }
        });
    }

    public void processPlayVideoViewSuccessful(PlayVideoData data) {
        int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
        // The flag must still be current and the window still connecting, so a late or repeated
        // answer changes nothing.
        if (position < 0 || data.getState() != PlayVideoData.STATE_CONNECTING) {
            return;
        }
        data.setState(PlayVideoData.STATE_PLAYING);
        refreshWindow(position);
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        // A relay login marks the window as relayed and starts the device's time limit.
        if (dev != null && dev.getLoginRsp() != null && dev.getLoginRsp().isRelay()) {
            data.setRelay(true);
            sendMsg(133, position, 0);
            startRelayTimerTask(dev);
        }
        if (position == currPosition) {
            sendMsg(193, checkFishEyeAblity() ? 1 : 0, 0);
            // A fish-eye flag set by restoreLiveStatus is applied once, to the current window
            // only. The flag is cleared, cruise is taken over, and 194 carries the window's GL
            // view.
            if (data.isFishEye() && mHandler != null) {
                data.setFishEye(false);
                isCruise = data.isCruise();
                mHandler.sendMessage(mHandler.obtainMessage(194, isCruise ? 1 : 0, 0,
                        getVideoViewerLayout(position).getVideoViewer().getGLView()));
            }
        }
        if (mExpandableListAdapter != null) {
            mExpandableListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isShowTip: the failure goes on as 147 (toast, then the window stops).
     */
    public void processPlayVideoViewFail(PlayVideoData data, boolean isShowTip) {
        int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
        if (position < 0) {
            return;
        }
        if (isShowTip) {
            sendMsg(147, position, 0);
        } else {
            // Without a tip the window pauses on its channel and keeps it for a later reopen.
            stopPlayVideoView(position, false, true, true);
        }
    }

    public void startRender(PlayVideoData data) {
        int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
        // Only a window that still plays this flag starts rendering.
        if (position >= 0 && data.isPlayed()) {
            getVideoViewerLayout(position).getVideoViewer().getGLView().startRender(data.getFlag());
        }
    }

    public void stopPlayVideoView(int position, boolean isClearData, boolean isRefreshIcon, boolean isCloseStream) {
        stopPlayVideoView(position, isClearData, isRefreshIcon, isCloseStream, false);
    }

    /**
     * Stops a window. isClearData empties it, otherwise it stays paused on its channel (the relay
     * way with its refresh button when isRelayMode); isRefreshIcon reports 145 (the current
     * window's icons) and 146;
     * isCloseStream closes the stream on the recorder.
     */
    public void stopPlayVideoView(int position, boolean isClearData, boolean isRefreshIcon, boolean isCloseStream,
                                  boolean isRelayMode) {
        PlayVideoData data = getPlayVideoData(position);
        // An empty window is left alone, so loops over every window skip the unused ones.
        if (data == null || !data.isUsed()) {
            return;
        }
        if (isCloseStream) {
            closeStream(data);
        }
        if (isClearData) {
            data.clear();
        } else {
            // A paused window keeps its device and channel, which refreshVideoStatus,
            // stopOrPlayOne and refreshRelayModeVideo use to open it again.
            data.setState(PlayVideoData.STATE_PAUSE);
            data.setRelayPause(isRelayMode);
        }
        refreshWindow(position);
        if (isRefreshIcon) {
            sendMsg(145, currPosition, 0);
            sendMsg(146, 0, 0);
        }
        // The current window has stopped, so fish-eye is no longer offered.
        if (position == currPosition) {
            sendMsg(193, 0, 0);
        }
        if (mExpandableListAdapter != null) {
            mExpandableListAdapter.notifyDataSetChanged();
        }
    }

    public void stopAllPlayVideoViews() {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            // Each window is emptied, and the icons are refreshed once after the loop rather than
            // for each window.
            stopPlayVideoView(i, true, false, true);
        }
        sendMsg(145, currPosition, 0);
        sendMsg(146, 0, 0);
    }

    /**
     * On leaving the app: every stream closes, and no window is redrawn. The windows keep their
     * channels, so the state saved when the screen stops still holds them.
     */
    public void exitStopAllPlayVideoViews() {
        for (PlayVideoData data : mPlayVideoDatas) {
            closeStream(data);
            // Only the state changes here; no window is redrawn and no message is sent.
            if (data.isUsed()) {
                data.setState(PlayVideoData.STATE_PAUSE);
            }
        }
    }

    public void stopAllPlayVideoViewsInDev(int dvrId) {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            // Matched on dvrId alone, and each window stopped reports 145 and 146.
            if (mPlayVideoDatas[i].getDvrId() == dvrId) {
                stopPlayVideoView(i, true, true, true);
            }
        }
    }

    /**
     * A device's login status changed: its paused windows play again after a login, and its
     * windows pause otherwise.
     */
    public void refreshVideoStatus(int dvrId, int type) {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            PlayVideoData data = mPlayVideoDatas[i];
            if (data.getDvrId() != dvrId) {
                continue;
            }
            // Any other type counts as a lost login and pauses the device's windows.
            if (type == PlayInfo.NetMsgLoginSuccess.getValue()) {
                // Only paused windows reopen; empty and playing windows are left as they are.
                if (data.isPause()) {
                    openStream(i);
                }
            } else {
                stopPlayVideoView(i, false, true, true);
            }
        }
    }

    /**
     * True when a window plays this channel.
     */
    public boolean isPlaying(String deviceName, int channel) {
        for (PlayVideoData data : mPlayVideoDatas) {
            // Compared by device name rather than by dvrId.
            if (data.isPlayed() && data.getChannel() == channel && TextUtils.equals(data.getDeviceName(), deviceName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlayedCurrVideoView() {
        return mPlayVideoDatas[currPosition].isUsed();
    }

    /**
     * Stops the current window, or plays it again when it is stopped. True when it is now stopped.
     */
    public boolean stopOrPlayOne() {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        if (data.isPause()) {
            openStream(currPosition);
            return false;
        }
        stopPlayVideoView(currPosition, false, false, true);
        return true;
    }

    /**
     * Stops every window of the page that plays, or, when none does, plays the stopped ones
     * again. True when they are now stopped.
     */
    public boolean stopOrPlayAll() {
        // Two passes: the first decides for the whole page and the second acts. A page with one
        // playing and one paused window therefore stops both rather than toggling each.
        boolean isStop = false;
        int start = currPage * getShowViews();
        int end = Math.min(start + getShowViews(), WINDOW_COUNT);
        for (int i = start; i < end; i++) {
            if (mPlayVideoDatas[i].isUsed() && !mPlayVideoDatas[i].isPause()) {
                isStop = true;
            }
        }
        for (int i = start; i < end; i++) {
            if (isStop) {
                stopPlayVideoView(i, false, false, true);
            } else if (mPlayVideoDatas[i].isPause()) {
                openStream(i);
            }
        }
        return isStop;
    }

    private boolean isExistInCurrPage(boolean isPause, boolean isRelayPause) {
        int start = currPage * getShowViews();
        int end = Math.min(start + getShowViews(), WINDOW_COUNT);
        for (int i = start; i < end; i++) {
            PlayVideoData data = mPlayVideoDatas[i];
            // Each flag narrows the match. false accepts any used window, and true requires a
            // pause, or for the second flag a relay pause.
            if (data.isUsed() && (!isPause || data.isPause()) && (!isRelayPause || data.isRelayPause())) {
                return true;
            }
        }
        return false;
    }

    public boolean isExistPlayedVideoViewInCurrPage() {
        return isExistInCurrPage(false, false);
    }

    public boolean isExistPauseVideoViewInCurrPage() {
        return isExistInCurrPage(true, false);
    }

    public boolean isExistPauseRelayedVideoViewInCurrPage() {
        return isExistInCurrPage(true, true);
    }

    /**
     * Saves the windows under prefs "live" / "datalist": "showViews,currPosition" then, per used
     * window, "position,device,channel,streamType,installationMode,displayMode,fisheye,cruise",
     * all ';'-separated. Nothing used saves "".
     */
    public void saveLiveStatus() {
        if (mContext == null || mViewPager == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WINDOW_COUNT; i++) {
            PlayVideoData data = mPlayVideoDatas[i];
            if (data.isUsed()) {
                // Fish-eye is saved only for the current window, and only while fish-eye mode is
                // on.
                boolean isFish = isFishEyeMode && i == currPosition;
                sb.append(i).append(',').append(data.getDeviceName()).append(',').append(data.getChannel())
                        .append(',').append(data.getStreamType()).append(',').append(data.getInstallationMode())
                        .append(',').append(data.getDisPlayMode()).append(',').append(isFish ? 1 : 0)
                        .append(',').append(isFish && mScDevice.isCruise() ? 1 : 0).append(';');
            }
        }
        if (sb.length() > 0) {
            // In fish-eye mode the count saved is the one before it, so a restore comes back to
            // the multi-window layout.
            int showViews = isFishEyeMode ? mViewPager.getmOldShowViews() : getShowViews();
            // The head is added only when a window was written, giving for example
            // "4,1;0,Cam,0,1,0,0,0,0;".
            sb.insert(0, showViews + "," + currPosition + ";");
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("live", Context.MODE_PRIVATE).edit();
        editor.putString("datalist", sb.toString());
        // apply writes in the background, so this returns before the write is done.
        editor.apply();
    }

    public void restoreLiveStatus(String[] dataArray) {
        // Expects the layout saveLiveStatus writes: entry 0 is "showViews,currPosition" and each
        // later entry is one window.
        String[] head = dataArray[0].split(",");
        // Set before the mode, so the pager opens on the page that holds this window.
        currPosition = Integer.parseInt(head[1]);
        selectedModeAndRefreshViews(Integer.parseInt(head[0]), false, false, false);
        for (int k = 1; k < dataArray.length; k++) {
            String[] item = dataArray[k].split(",");
            int position = Integer.parseInt(item[0]);
            // Each window plays its one saved channel at its saved position and stream.
            // onViewStopDrag also makes that window current, which is why currPosition is reset
            // from the head after the loop.
            onViewStopDrag(item[1], Integer.parseInt(item[2]), 1, position, Integer.parseInt(item[3]), true);
            PlayVideoData data = mPlayVideoDatas[position];
            // A device that no longer exists leaves the window empty, and its saved modes are
            // skipped.
            if (data.isUsed()) {
                data.setInstallationMode(Integer.parseInt(item[4]));
                data.setDisPlayMode(Integer.parseInt(item[5]));
                // The fish-eye flag takes effect later, once processPlayVideoViewSuccessful sees
                // this window play as the current window.
                data.setFishEye("1".equals(item[6]));
                data.setCruise("1".equals(item[7]));
            }
        }
        currPosition = Integer.parseInt(head[1]);
    }

    /**
     * Shows the window's state: label, frame, the plus and refresh buttons, and the light and
     * alarm buttons of a channel that has them.
     */
    private void refreshWindow(int position) {
        VideoViewerLayout layout = getVideoViewerLayout(position);
        if (layout == null) {
            return;
        }
        PlayVideoData data = mPlayVideoDatas[position];
        VideoViewer viewer = layout.getVideoViewer();
        String label = "";
        int ability = 0;
        if (data.isUsed()) {
            EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(data.getDvrId());
            label = data.getDeviceName() + " "
                    + DBhelper.getInstance(mContext).getChannelName(data.getDeviceName(), data.getChannel());
            // Ability bits come from the login answer. Without one, no optional button shows.
            ability = dev == null || dev.getLoginRsp() == null ? 0
                    : dev.getLoginRsp().getChannelAbility(data.getChannel());
        }
        viewer.showState(data.getState(), label);
        boolean isPlayed = data.isPlayed();
        // Each button shows only while the stream plays and the channel has that bit. An ability
        // with only the flood-light bit shows the light button alone.
        viewer.getmShowLightBtn().setVisibility(isPlayed && (ability & LoginRsp.ABILITY_FLOOD_LIGHT) != 0
                ? View.VISIBLE : View.GONE);
        viewer.getmShowAlarmBtn().setVisibility(isPlayed && (ability & LoginRsp.ABILITY_AUDIO_ALARM) != 0
                ? View.VISIBLE : View.GONE);
        // A window that is not playing stops rendering and hides its talk button.
        if (!isPlayed) {
            viewer.getGLView().stopRender();
            layout.hideDualTalkBtn();
        }
    }

    public boolean checkFishEyeAblity() {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        return data.isPlayed() && dev != null && dev.getLoginRsp() != null
                && (dev.getLoginRsp().getChannelAbility(data.getChannel()) & LoginRsp.ABILITY_FISHEYE) != 0;
    }

    /**
     * Moves the current window's camera while the PTZ panel is the side panel shown.
     */
    public void ptzControl(int command) {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        // mShowType 1 is the PTZ panel. Commands for an empty or stopped window are dropped.
        if (mShowType == 1 && data.isPlayed()) {
            mScDevice.ptzControl(data.getDvrId(), data.getChannel(), command);
        }
    }

    public void updatePasswdByDeviceName(String deviceName, String passwd) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
        if (dev != null) {
            dev.setPassword(passwd);
        }
    }

    // ===== relay =====

    private void startRelayTimerTask(final EyeHomeDevice dev) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removes itself before running, so the list holds only timeouts still pending.
                mRelayPlayTimerTaskList.remove(this);
                Message msg = mHandler.obtainMessage(108);
                Bundle data = new Bundle();
                data.putString("ddnsid", dev.getDdnsid());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        };
        mRelayPlayTimerTaskList.add(task);
        // The delay is the recorder's relay time limit for this device; 108 then carries the
        // device's ddnsid.
        mHandler.postDelayed(task, mScDevice.getRelayTimeLimit(dev.getDvrId()));
    }

    public void clearRelayPlayTimerTaskList() {
        for (Runnable task : mRelayPlayTimerTaskList) {
            // Cancelled only while a handler exists, but the list is emptied either way.
            if (mHandler != null) {
                mHandler.removeCallbacks(task);
            }
        }
        mRelayPlayTimerTaskList.clear();
    }

    /**
     * The relay time of the device is over: its playing windows stop and show their refresh button.
     */
    public void stopRelayPlayVideoInTask(String ddnsid) {
        for (int i = 0; i < WINDOW_COUNT; i++) {
            PlayVideoData data = mPlayVideoDatas[i];
            EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(data.getDvrId());
            // Windows are matched by the device's ddnsid, so every relayed window of that device
            // pauses with its refresh button, not only the one whose timer ran out.
            if (data.isRelay() && !data.isPause() && dev != null && TextUtils.equals(dev.getDdnsid(), ddnsid)) {
                stopPlayVideoView(i, false, true, true, true);
            }
        }
    }

    public void refreshRelayModeVideo(int position) {
        PlayVideoData data = getPlayVideoData(position);
        // Only a paused window reopens. Once it plays again, processPlayVideoViewSuccessful starts
        // a new relay timer.
        if (data != null && data.isPause()) {
            openStream(position);
            sendMsg(145, currPosition, 0);
            sendMsg(146, 0, 0);
        }
    }

    // ===== tools: snapshot, record, stream, favorites, light and alarm =====

    public int getUsrRight(int dvrId) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
        // 0 when the device or its login answer is missing.
        return dev == null || dev.getLoginRsp() == null ? 0 : dev.getLoginRsp().getUserRight();
    }

    private String getFileName(PlayVideoData data, String suffix) {
        // Channels are shown 1-based: channel 0 of device Cam gives "Cam_CH1_<millis>.jpg".
        return data.getDeviceName() + "_CH" + (data.getChannel() + 1) + "_" + System.currentTimeMillis() + suffix;
    }

    /**
     * Saves the current window's frame under the snapshot folder, beeps, and shows the picture on
     * the window until 130 hides it; 131 when it cannot be saved.
     */
    public void doSnapCapture(BeepManager beepManager) {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        File dir = new File(ApplicationAttr.getSnapshotImageDir());
        // A frame is fetched only for a playing window. A null frame or a failed save ends with
        // 131.
        Bitmap frame = data.isPlayed() ? mScDevice.getFrame(data.getFlag()) : null;
        dir.mkdirs();
        if (frame == null || !mScDevice.snapshot(data.getFlag(), dir + File.separator + getFileName(data, ".jpg"))) {
            sendMsg(131, 0, 0);
            return;
        }
        beepManager.playBeepSound();
        // The window shows the frame fetched before the save.
        getVideoViewerLayout(currPosition).getVideoViewer().showSnapshot(frame);
    }

    public void hideImageAfterSnapshot(int position) {
        VideoViewerLayout layout = getVideoViewerLayout(position);
        if (layout != null) {
            layout.getVideoViewer().hideSnapshot();
        }
    }

    public void doRecord() {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        // One call either stops a running recording or starts one. A window that is not recording
        // and not playing does nothing.
        if (data.isRecording()) {
            stopRecording(data);
        } else if (data.isPlayed()) {
            File dir = new File(ApplicationAttr.getRecordVideoDir());
            dir.mkdirs();
            if (mScDevice.startRecord(data.getFlag(), dir + File.separator + getFileName(data, ".mp4"))) {
                data.setRecording(true);
                sendMsg(139, 1, 0);
            } else {
                sendMsg(131, 0, 0);
            }
        }
    }

    private void switchStreamType(int position, int streamType, int disPlayMode) {
        PlayVideoData data = mPlayVideoDatas[position];
        // An unsupported stream reports 166 and keeps the current stream.
        if (!mScDevice.isStreamSupported(data.getDvrId(), streamType)) {
            sendMsg(166, 0, 0);
            return;
        }
        // The stream reopens only on a real change, and openStream draws a new flag for it.
        if (data.getStreamType() != streamType) {
            closeStream(data);
            data.setStreamType(streamType);
            // The display mode changes only for the current window, and only in fish-eye mode.
            if (isFishEyeMode && position == currPosition) {
                data.setDisPlayMode(disPlayMode);
            }
            openStream(position);
        }
    }

    public void selectPlayVideoType(int streamType, int disPlayMode) {
        if (mPlayVideoDatas[currPosition].isUsed()) {
            switchStreamType(currPosition, streamType, disPlayMode);
        }
    }

    public void selectAllPlayVideoType(int streamType, int disPlayMode) {
        // Only the current page's used windows switch.
        int start = currPage * getShowViews();
        int end = Math.min(start + getShowViews(), WINDOW_COUNT);
        for (int i = start; i < end; i++) {
            if (mPlayVideoDatas[i].isUsed()) {
                switchStreamType(i, streamType, disPlayMode);
            }
        }
    }

    public void addViewToFavorite() {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        if (!data.isUsed()) {
            return;
        }
        DBhelper db = DBhelper.getInstance(mContext);
        // Toggles the favorite: 149 after a removal, 132 after an addition, then 167 with the new
        // state.
        if (db.isFavorite(data.getDeviceName(), data.getChannel())) {
            db.removeFavorite(data.getDeviceName(), data.getChannel());
            sendMsg(149, 0, 0);
        } else {
            db.addFavorite(data.getDeviceName(), data.getChannel());
            sendMsg(132, 0, 0);
        }
        liveIsFavorite();
    }

    public void liveIsFavorite() {
        PlayVideoData data = mPlayVideoDatas[currPosition];
        // mContext is null after cleanViewPagers, and the window then reports as not a favorite.
        boolean isFavorite = data.isUsed() && mContext != null
                && DBhelper.getInstance(mContext).isFavorite(data.getDeviceName(), data.getChannel());
        sendMsg(167, isFavorite ? 1 : 0, 0);
    }

    /**
     * Switches the flood light or the audio alarm of the window whose button this is, off the UI
     * thread; the result comes back as 20003 (arg1 the window, arg2 0 light or 1 alarm).
     */
    public void onLlightOrArlamClick(View view) {
        // The clicked button is found by identity among every window's light and alarm buttons.
        for (int i = 0; i < WINDOW_COUNT; i++) {
            VideoViewer viewer = getVideoViewerLayout(i).getVideoViewer();
            if (view != viewer.getmShowLightBtn() && view != viewer.getmShowAlarmBtn()) {
                continue;
            }
            final PlayVideoData data = mPlayVideoDatas[i];
            final int position = i;
            final boolean isLight = view == viewer.getmShowLightBtn();
            // The tag set by setLigtOrAlarmBg names the icon to switch to, so an "on" tag means
            // turn on (1) and any other tag means off (0).
            final int value = (Integer) view.getTag() == (isLight ? R.drawable.window_light_on
                    : R.drawable.window_alarm_on) ? 1 : 0;
            sendMsg(196, 1, 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PreviewCtrlData ctrl = null;
                    // A positive result means the channel's parameters are loaded. Otherwise ctrl
                    // stays null, and the reply carries null, which setLigtOrAlarmBg ignores.
                    if (mScDevice.initPreviewCtrlParameter(data.getDvrId(), data.getChannel()) > 0) {
                        ctrl = mScDevice.getPreviewCtrlParameter(data.getDvrId());
                        if (isLight) {
                            ctrl.setFloodLightMode(value);
                        } else {
                            ctrl.setAudioAlarmSwitch(value);
                        }
                        mScDevice.setPreviewCtrlParameter(data.getDvrId(), ctrl);
                        // Read back after the write, so the reply holds what the recorder now has.
                        ctrl = mScDevice.getPreviewCtrlParameter(data.getDvrId());
                    }
                    // The worker thread hands the result back to the handler's thread as a
                    // message.
                    Message msg = mHandler.obtainMessage(20003, position, isLight ? 0 : 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PreviewCtrlData", ctrl);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }).start();
            return;
        }
    }

    /**
     * Shows the recorder's light or alarm state on the window's button; its tag is the icon the
     * next click switches to.
     */
    public void setLigtOrAlarmBg(PreviewCtrlData data, int position, int type) {
        if (data == null) {
            return;
        }
        VideoViewer viewer = getVideoViewerLayout(position).getVideoViewer();
        // type 0 is the light and any other value the alarm, matching arg2 of 20003.
        if (type == 0) {
            boolean isOn = data.getFloodLightMode() == 1;
            viewer.getmShowLightBtn().getIcon().setImageResource(isOn ? R.drawable.window_light_on
                    : R.drawable.window_light_off);
            // The tag is the opposite icon: a light that is on gets window_light_off, so the next
            // click turns it off.
            viewer.getmShowLightBtn().setTag(isOn ? R.drawable.window_light_off : R.drawable.window_light_on);
        } else {
            boolean isOn = data.getAudioAlarmSwitch() == 1;
            viewer.getmShowAlarmBtn().getIcon().setImageResource(isOn ? R.drawable.window_alarm_on
                    : R.drawable.window_alarm_off);
            viewer.getmShowAlarmBtn().setTag(isOn ? R.drawable.window_alarm_off : R.drawable.window_alarm_on);
        }
    }

    // ===== firmware =====

    /**
     * After a login: when the recorder's FTP side offers a newer firmware than the device runs, asks
     * whether to upgrade; confirming sends 10000 (arg1 1, arg2 the dvrId).
     */
    public void checkUpGradgeFtpNewVersion(final int dvrId) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
        String ftpVersion = mScDevice.getFtpFirmwareVersion(dvrId);
        // Only a strictly newer FTP version asks; an equal or older one returns without a dialog.
        if (mContext == null || dev == null || dev.getLoginRsp() == null || ftpVersion == null
                || compareVersion(ftpVersion, dev.getLoginRsp().getFirmwareVersion()) <= 0) {
            return;
        }
        new AlertDialog(mContext).builder().setTitle(mContext.getString(R.string.title_notice))
                .setMsg(R.string.msg_firmware_upgrade)
                .setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMsg(10000, 1, dvrId);
                    }
                }).setNegativeButton(R.string.bt_cancel, null).setCancelable(false).show();
    }

    /**
     * Compares dot-separated numbers field by field, with missing fields as 0: "1.2" against
     * "1.2.0" gives 0, and "1.10" against "1.9" gives 1. A field that is not a number throws
     * NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    public void upGradeFTP(int dvrId) {
        mScDevice.upgradeFirmwareByFtp(dvrId);
    }

    private void sendMsg(int what, int arg1, int arg2) {
        // Messages are dropped while no handler is set, for example after cleanViewPagers.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
        }
    }
}
