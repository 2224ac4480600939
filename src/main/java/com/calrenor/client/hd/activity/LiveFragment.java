/*
 * Runs the live-preview screen. It connects the toolbar buttons to the shared
 * PlayVideoViewerManager and DualTalkManager singletons, sizes the video pager around the device
 * list, PTZ panel and menu, and switches the current window in and out of a fisheye rendering
 * mode. Asynchronous results from the managers, popups and list adapter arrive as Messages with
 * integer what codes at the nested ProcessHandler. The handler holds this fragment weakly and
 * turns each code into a UI refresh or a manager call. Call order matters: onActivityCreated looks
 * up views and builds the handler, onResume initializes the managers and pager and registers with
 * DataUpdater, and onStop saves the layout, stops playback and unregisters. Pager width changes
 * all go through setCurrentItem(page, width), with the width summed from whichever side panels are
 * visible.
 */
package com.calrenor.client.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.calrenor.client.R;
import com.calrenor.client.customadapter.DragGridViewAdapter;
import com.calrenor.client.customwidget.AlertDialog;
import com.calrenor.client.customwidget.CustomStreamPopupWindow;
import com.calrenor.client.customwidget.CustomToast;
import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.customwidget.OpenGLSurfaceView;
import com.calrenor.client.customwidget.ProgressDialog;
import com.calrenor.client.customwidget.VideoViewerLayout;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.decode.BeepManager;
import com.calrenor.client.hd.customadapter.ExpandableListAdapter;
import com.calrenor.client.hd.customwigdet.DragExpandableListView;
import com.calrenor.client.hd.customwigdet.PTZToolLayout;
import com.calrenor.client.hd.customwigdet.QPPopupDialog;
import com.calrenor.client.hd.customwigdet.VideoViewerLayoutGroup;
import com.calrenor.client.hd.mediamanager.PlayVideoViewerManager;
import com.calrenor.client.mediamanager.DualTalkManager;
import com.calrenor.client.mediamanager.VideoViewerModule;
import com.calrenor.client.network.FishEyeInfo;
import com.calrenor.client.network.PlayInfo;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.util.AppUtil;
import com.calrenor.client.viewdata.ChildInfo;
import com.calrenor.client.viewdata.GroupInfo;
import com.calrenor.client.viewdata.MenuData;
import com.calrenor.client.viewdata.PlayVideoData;
import com.calrenor.client.viewdata.PreviewCtrlData;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {
    /**
     * Set to 1 by the single-window stream button and to 2 by the group stream button just before
     * the quality popup is opened. It is public and static, so it can be read without a reference
     * to this fragment.
     */
    public static int Allflag;
    private static final String TAG = LiveFragment.class.getSimpleName();
    /**
     * Static sound-on flag shared by the normal and full-screen sound buttons. initPlayTool resets
     * it to false, and it is forced to false before a dual talk starts.
     */
    public static boolean isOpenAudio = false;
    /**
     * When true at onResume, the delayed restore of saved windows is skipped once and the flag is
     * cleared. Handler code 195 sets it.
     */
    public static boolean isLiveToDevice = false;

    private PlayVideoViewerManager mLiveVideoViewerManager;// 视频视图管理
    private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
    private DragExpandableListView mDragExpandableListView = null;
    private ExpandableListAdapter mExpandableListAdapter = null;
    private DevicesManager mDevicesManager;
    private BeepManager mBeepManager;// 声音管理
    /**
     * True while mLiveVideoViewerManager is registered as a DataUpdater observer. onResume returns
     * early while it is true, and progressStop clears it, so the full re-initialization in
     * onResume runs only on the first resume after a stop.
     */
    private boolean isRegister = false;
    /**
     * Set by playVideoByNotification. Like isLiveToDevice, it makes the next onResume skip the
     * delayed restore, and it is then reset.
     */
    private boolean isPush = false;
    /**
     * Chooses between the full-screen and the normal path when pager widths are computed and when
     * the quality popup picks its anchor button.
     */
    private boolean isFullScreen = false;// 是否是全屏模式

    private DualTalkManager mLiveDualTalkManager;// 对讲

    private ButtonIcon mHideDeviceListBtn;// 隐藏/显示设备列表Btn
    private ButtonIcon mCaptureBtn;// 抓拍Btn
    private ButtonIcon mPlayRecord;// 本地录像
    private ButtonIcon mQualityBtn;// 码流Btn
    private ButtonIcon mFavoriteBtn;// 收藏Btn
    private ButtonIcon mStopOnePlayBtn;// 关闭一路Btn
    private ButtonIcon mStopAllPlayBtn;// 关闭所有Btn
    private ButtonIcon mSoundBtn;// 声音Btn
    private ButtonIcon mInFullPlayBtn;// 进入全屏
    private ButtonIcon mOutFullPlayBtn;// 退出全屏

    // ********** 全屏播放 按钮 start *********
    private ButtonIcon mFullScreenCaptureBtn;// 抓拍Btn
    private ButtonIcon mFullScreenPlayRecord;// 本地录像
    private ButtonIcon mFullScreenQualityBtn;// 码流Btn
    private ButtonIcon mFullScreenFavoriteBtn;// 收藏Btn
    private ButtonIcon mFullScreenStopOnePlayBtn;// 关闭一路Btn
    private ButtonIcon mFullScreenStopAllPlayBtn;// 关闭所有Btn
    private ButtonIcon mFullScreenSoundBtn;// 声音Btn
    private ButtonIcon mFullScreenPageModeBtn;// 单屏页面模式
    private ButtonIcon mFullScreenPrePageBtn;// 前一页
    private TextView mFullScreenPageTextView;// 分页页码
    private ButtonIcon mFullScreenNextPageBtn;// 后一页
    private ButtonIcon mAllQualityBtn;//分组码流按钮
    private ButtonIcon mAllFullScreenQualityBtn;// 分组码流按钮 全屏
    // ********** 全屏播放 按钮 end *********

    private ButtonIcon mPageModeBtn;// 单屏页面模式
    private ButtonIcon mPrePageBtn;// 前一页
    private TextView mPageTextView;// 分页页码
    private ButtonIcon mNextPageBtn;// 后一页
    private ButtonIcon mHidePTZBtn; // 显示云台Btn
    private ButtonIcon mDualTalkBtn;// 对讲Btn
    private ButtonIcon mFullScreenDualTalkBtn;// 全屏对讲Btn
    private ButtonIcon mFishEyesBtn;// 鱼眼

    // ********** 全屏播放 鱼眼 按钮 Start*********
    private ButtonIcon mFullScreenFishEyesBtn;// 鱼眼
    private ButtonIcon mCruiseBtn; // 摇头Btn
    private ButtonIcon mFullScreenCruiseBtn; // 全屏摇头Btn
    private LinearLayout mCruiseBtnLayout; // 摇头Btn layout
    private LinearLayout mFullScreenCruiseBtnLayout; // 全屏摇头Btn layout
    // ********** 全屏播放 鱼眼 按钮 end*********

    // ********** 安装模式 Start *************
    private ButtonIcon mCeilBtn;
    private ButtonIcon mDesktopBtn;
    private ButtonIcon mWallBtn;
    private ButtonIcon mTiltBtn;
    // ********** 安装模式 end *************

    // ********** 显示模式 start****************
    private ButtonIcon mCeilUpDownBtn;
    private ButtonIcon mCeilCylinderBtn;
    private ButtonIcon mCeilTowDivideBtn;
    private ButtonIcon mCeilFourDivideBtn;
    private ButtonIcon mDesktopUpdownBtn;
    private ButtonIcon mDesktopCylinderBtn;
    private ButtonIcon mDesktopTowDivideBtn;
    private ButtonIcon mDesktopFourDivideBtn;
    private ButtonIcon mWallUpDownBtn;
    private ButtonIcon mWallUnfoldBtn;
    private ButtonIcon mWallFourDivideBtn;
    private ButtonIcon mTiltUpDownBtn;
    private ButtonIcon mTiltUnfoldBtn;
    private ButtonIcon mTiltFourDivideBtn;
    // ********** 显示模式 end****************

    private QPPopupDialog mPageModePopupWindow;// 页面模式PopupWindow
    private QPPopupDialog mQualityPopupWindow;// 码流PopupWindow

    private ProgressDialog waitDialog;// 等待对话框
    private DataUpdater mDataUpdater;
    private SCDevice mScDevice;// 调用设备中间接口
    private DBhelper mDBhelper;// sqlite数据库操作
    private PTZToolLayout mPtzToolLayout;// 云台Layout
    private FrameLayout mDeviceListFrameLayout;// 设备列表FrameLayout
    private RelativeLayout mMenuLayout;// 菜单Layout
    private RelativeLayout mRxcamTitlebar;// 标题栏Layout
    private LinearLayout mFullScreenLiveToolBar;// 全屏工具栏Layout
    private LinearLayout mLiveToolBar;// 工具栏Layout
    /**
     * Cached width of the device list. It is read before the list is hidden, so the pager can be
     * widened by exactly that amount, and it is also used to offset the PTZ panel width.
     */
    private int mDeviceListFrameLayoutWidth;// 设备列表Layout宽
    /**
     * Cached PTZ panel width. It is read right after the panel is made visible, so it can be 0 if
     * the panel has never been laid out.
     */
    private int mPtzToolLayoutWidth;// 云台Layout宽
    private VideoViewerLayoutGroup mLiveViewPager;// 视频分页视图控制
    private OpenGLSurfaceView mGLView;
    private DragGridViewAdapter mDragGridViewAdapter;
    /**
     * Number of video windows scanned by getRefreshBtnPos and setVideoViewButtonFloat. Each index
     * from 0 up to this count is expected to have a VideoViewerLayout.
     */
    private int allWindowCount = VideoViewerModule.WINDOW_COUNT;

    private Handler mHandler;
    /**
     * Stays -1 until an installation mode 0 to 3 is chosen through handler code 185.
     */
    private int mInstallationMode = -1;
    /**
     * Cruise toggle used in fisheye display modes that are not four-way splits. setDisPlayMode
     * clears it unless a restore is in progress, and quitFishMode clears it.
     */
    private boolean isCruise = false;
    private boolean isInstallationMode = false;
    private boolean isDisPlayMode = false;
    /**
     * Fisheye display mode from 0 to 13. It is the index into the two display-mode lists and the
     * key that setDisPlayMode maps to a FishEyeInfo ordinal. The values 3, 7, 10 and 13 are the
     * four-divide buttons, which the cruise button handles per quarter.
     */
    private int mDisPlayMode;
    /**
     * Parallel lists: index i of the MenuData list describes the button at index i of the button
     * list. The order they are filled in initFishEyesViews matches the arg1 values sent by
     * displaymodeClickListener, so a mode number is also a list index.
     */
    private List<MenuData> mFishEyeDisPlayModeList = new ArrayList<>();
    private List<ButtonIcon> mFishEyeDisPlayModeBtnList = new ArrayList<>();
    /**
     * Installation-mode counterparts of the display-mode lists: ceil, desktop, wall, tilt at
     * indices 0 to 3, matching the arg1 values sent by installationModeClickListener.
     */
    private List<MenuData> mFishEyeInstallationList = new ArrayList<>();
    private List<ButtonIcon> mFishEyeInstallationBtnList = new ArrayList<>();
    private LinearLayout mInstallermodeLayout;// 安装模式布局
    private LinearLayout mDisplaymodeLayout;// 显示模式布局
    private LinearLayout mWallModeLayout, mTiltModeLayout, mCeilModelayout, mDesktopModeLayout;// 显示模式布局
    private PlayVideoData mCurrPlayVideoData;
    /**
     * Set by restoreLiveStatus. The next setDisPlayMode keeps the current cruise state instead of
     * clearing it, then resets this flag, so a restored cruising fisheye view keeps cruising.
     */
    private boolean isRestoreData;
    private int enterFishModePage;
    /**
     * Records which side panel was visible before fisheye mode hid them: 0 device list, 1 PTZ
     * panel, 2 neither. Leaving fisheye mode restores that panel.
     */
    private int showType;// 进入鱼眼前左侧布局显示状态
    /**
     * Quarter that is cruising in a four-divide fisheye mode, or -1 when no quarter is cruising.
     */
    private int mSelectScreenIndex = -1;
    /**
     * Pager width seen on the last parent layout pass. The listener compares against it to react
     * only when the width really changes.
     */
    int oldLiveVeiwWidth = 0;
    /**
     * Width of the menu layout, captured by onOperateClick. Every pager width calculation adds it
     * while isShowTable is false, because the hidden menu frees that space.
     */
    private int talbelWidth = 0;
    /**
     * Whether the menu layout was visible when onOperateClick last ran. It starts true, so no menu
     * width is added until the menu is first toggled.
     */
    private boolean isShowTable = true;
    /**
     * Set only through getMenuWidths. It is added to the pager width when fisheye mode is entered
     * or left while in full screen.
     */
    private int menuWidth = 0;
    /**
     * Single click listener for every toolbar button. Each normal button and its full-screen twin
     * share a case, and branches that change an icon update both twins so they stay in sync.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                /** ========单屏模块============ ***/
                case R.id.live_hide_devicelist_btn: // 隐藏设备列表
                    // Panel toggling is ignored in fisheye mode, because fisheye mode hides both
                    // side panels itself and restores them from showType on exit.
                    if (!ApplicationAttr.isFishEyeMode) {
                        // The width is read before the visibility change, so the value to add back
                        // is the list's laid-out width.
                        mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
                        dismissPopupWindows();
                        // 设置视频视图GridView宽度
                        if (mDeviceListFrameLayout.isShown()) {
                            mDeviceListFrameLayout.setVisibility(View.GONE);
                            // Show type 2 means neither side panel is shown; the branch below uses
                            // 0 for the device list, and the PTZ toggle uses 1.
                            mLiveVideoViewerManager.setShowType(2);
                            // Hiding the list widens the pager by the list width. For example, a
                            // normal width of 1200 and a list width of 300 give 1500, plus
                            // talbelWidth if the menu table is hidden.
                            int distanceX = mLiveViewPager.getmNormalViewPageWidth()
                                    + mDeviceListFrameLayoutWidth;
                            if (!isShowTable) {
                                distanceX = distanceX + talbelWidth;
                            }
                            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                                    distanceX);
                        } else {
                            mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                            // The device list and PTZ panel share the same side area, so showing
                            // the list hides the PTZ panel.
                            mPtzToolLayout.setVisibility(View.GONE);
                            mLiveVideoViewerManager.setShowType(0);
                            int distanceX = mLiveViewPager.getmNormalViewPageWidth();
                            if (!isShowTable) {
                                distanceX = distanceX + talbelWidth;
                            }
                            // A view that was just made visible can report a width of 0 until the
                            // next layout pass. In that case message 168 is posted, and the
                            // handler resizes the pager to its own measured width after layout
                            // instead of using a stale sum.
                            if (mDeviceListFrameLayout.getWidth() != 0) {
                                mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                                        distanceX);
                            } else {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(168);
                                }
                            }
                        }
                        // Both icons are refreshed because this branch can change the visibility
                        // of both panels.
                        setDevListBtnIcon();
                        setPTZBtnIcon();
                    }
                    break;
                case R.id.live_cruise_btn:
                case R.id.full_screen_live_cruisebtn:
                    // 四分屏模式下按选中的画面巡航
                    if (mDisPlayMode == 10
                            || mDisPlayMode == 3
                            || mDisPlayMode == 7
                            || mDisPlayMode == 13) {
                        int selectScreenIndex = mScDevice.getFourScreenModeIndex();
                        if (mSelectScreenIndex == -1) {
                            mScDevice.setCruise(true);
                            mLiveVideoViewerManager.isCruise = true;
                            mSelectScreenIndex = selectScreenIndex;
                        } else if (mSelectScreenIndex != selectScreenIndex) {
                            mScDevice.setCruise(true);
                            mLiveVideoViewerManager.isCruise = true;
                            mSelectScreenIndex = selectScreenIndex;
                        } else if (mSelectScreenIndex == selectScreenIndex) {
                            mScDevice.setCruise(false);
                            mLiveVideoViewerManager.isCruise = false;
                            mSelectScreenIndex = -1;
                        }
                    } else {
                        // Other display modes use a plain on/off toggle. The same value is pushed
                        // to both the manager and SCDevice so they agree.
                        isCruise = !isCruise;
                        mLiveVideoViewerManager.isCruise = isCruise;
                        mScDevice.setCruise(isCruise);
                    }
                    break;
                case R.id.live_fisheyes_mode_btn:
                case R.id.fullscreen_live_fisheyes_mode_btn:
                    // Works only when the manager reports fisheye capability for the current
                    // window. The current PlayVideoData and its GL view are captured first because
                    // enterFishMode and quitFishMode both read them.
                    if (mLiveVideoViewerManager.checkFishEyeAblity()) {
                        mCurrPlayVideoData = mLiveVideoViewerManager
                                .getPlayVideoData(mLiveVideoViewerManager.currPosition);
                        mGLView = ((VideoViewerLayout) mDragGridViewAdapter.getItem(mLiveVideoViewerManager.currPosition))
                                .getVideoViewer().getGLView();
                        if (!ApplicationAttr.isFishEyeMode) {
                            enterFishMode();
                        } else {
                            quitFishMode();
                        }
                    }
                    break;
                case R.id.dual_talker_btn:
                case R.id.fullscreen_dual_talker_btn:
                    //对讲
                    PlayVideoData playVideoData1 = mLiveVideoViewerManager
                            .getPlayVideoData(mLiveVideoViewerManager
                                    .getCurrPosition());
                    // Dual talk needs a current window that is not stopped and a device whose
                    // login response is available. Otherwise the tap is dropped without feedback.
                    if (playVideoData1 == null || playVideoData1.isStop()) {
                        return;
                    }
                    EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData1.getDvrId());
                    if (dev == null || dev.getLoginRsp() == null) {
                        return;
                    }
                    // A dual-talk tag of 0 posts 164, which shows the not-supported toast. A tag
                    // of 1 mutes live audio, then starts the talk on this device. Any other value
                    // does nothing.
                    int ret = dev.getLoginRsp().getDualtalkShowTag();
                    if (ret == 0) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 164;
                            mHandler.sendMessage(msg);
                        }
                    } else if (ret == 1) {
                        isOpenAudio = false;
                        setAudioState(false);
                        mLiveDualTalkManager.doDualtalk(playVideoData1.getDvrId());
                    }
                    break;
                case R.id.live_sound_btn: // 打开声音btn
                case R.id.fullscreen_live_sound_btn:
                    //仅仅判断当前视频流
                    PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                            .getCurrPosition());
                    // Only a stopped stream blocks the toggle. A window with no PlayVideoData
                    // still flips the icons and the flag.
                    if (playVideoData != null && playVideoData.isStop()) {
                        return;
                    }
                    //关闭
                    if (isOpenAudio) {
                        mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                        mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                        isOpenAudio = false;
                    } else {
                        // Turning sound on first resets any dual talk, which matches the talk
                        // branch muting audio before it starts.
                        mLiveDualTalkManager.resetDualTalker();
                        mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                        mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                        isOpenAudio = true;
                    }
                    // setAudioState sends the mute or unmute to the device for the current window
                    // and sets the icons again from the new value.
                    setAudioState(isOpenAudio);
                    break;
                case R.id.live_show_ptz_btn: // 显示云台Btn
                    // Run first so talbelWidth and isShowTable reflect the menu layout before the
                    // PTZ width calculations below use them.
                    onOperateClick(mMenuLayout);
                    if (!ApplicationAttr.isFishEyeMode) {
                        mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
                        dismissPopupWindows();
                        // 设置视频视图GridView宽度
                        if (mPtzToolLayout.isShown()) {
                            mPtzToolLayout.setVisibility(View.GONE);
                            mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                            mLiveVideoViewerManager.setShowType(0);
                            int distanceX = mLiveViewPager.getmNormalViewPageWidth();
                            if (!isShowTable) {
                                distanceX = distanceX + talbelWidth;
                            }
                            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                                    distanceX);
                        } else {
                            mPtzToolLayout.setVisibility(View.VISIBLE);
                            mPtzToolLayoutWidth = mPtzToolLayout.getWidth();
                            mDeviceListFrameLayout.setVisibility(View.GONE);
                            mLiveVideoViewerManager.setShowType(1);
                            // The PTZ panel takes the list's place, so the pager shrinks by the
                            // difference between the two widths. For example, normal 1200, PTZ 400
                            // and list 300 give 1200 - (400 - 300) = 1100.
                            int distanceX = mLiveViewPager.getmNormalViewPageWidth()
                                    - (mPtzToolLayoutWidth - mDeviceListFrameLayoutWidth);
                            if (!isShowTable) {
                                distanceX += talbelWidth;
                            }
                            // Same zero-width fallback as for the device list: posting 168 lets
                            // the handler size the pager after the panel is measured.
                            if (mPtzToolLayout.getWidth() != 0) {
                                mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                                        distanceX);
                            } else {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(168);
                                }
                            }

                        }

                        setDevListBtnIcon();
                        setPTZBtnIcon();
                    }
                    break;
                case R.id.live_capture_btn: // 实时预览视图抓拍btn
                case R.id.fullscreen_live_capture_btn:
                    PlayVideoData playVideoData2 = mLiveVideoViewerManager
                            .getPlayVideoData(mLiveVideoViewerManager
                                    .getCurrPosition());
                    // Snapshots need a window in use and user right 8 on that device. On success,
                    // 130 is posted with the window position so the handler can toast and hide the
                    // snapshot image for that window; without the right, 197 shows the no-right
                    // toast.
                    if (playVideoData2 != null && playVideoData2.isUsed()) {
                        EyeHomeDevice dev2 = mDevicesManager
                                .getEyeHomeDeviceByDvrID(playVideoData2.getDvrId());
                        if (AppUtil
                                .checkUserRight(mLiveVideoViewerManager.getUsrRight(dev2.getDvrId()), 8)) {
                            mLiveVideoViewerManager.doSnapCapture(mBeepManager);
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 130;
                                msg.getData().putInt("currPosition", mLiveVideoViewerManager.getCurrPosition());
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 197;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                case R.id.live_record_btn: // 本地录像btn
                case R.id.fullscreen_live_record_btn:
                    PlayVideoData playVideoData3 = mLiveVideoViewerManager
                            .getPlayVideoData(mLiveVideoViewerManager
                                    .getCurrPosition());
                    // Local recording follows the same pattern as capture but checks user right 7.
                    // The record icon is updated later through handler code 139.
                    if (playVideoData3 != null && playVideoData3.isUsed()) {
                        EyeHomeDevice dev3 = mDevicesManager
                                .getEyeHomeDeviceByDvrID(playVideoData3.getDvrId());
                        // 判断是否有权限
                        if (AppUtil
                                .checkUserRight(mLiveVideoViewerManager.getUsrRight(dev3.getDvrId()), 7)) {
                            mLiveVideoViewerManager.doRecord();
                        } else {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 197;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                case R.id.live_quality_btn: // 码流Btn
                case R.id.fullscreen_live_quality_btn:
                    Allflag = 1;
                    // A second tap while the popup is open closes it and resets the icon, so this
                    // button toggles.
                    if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
                        mQualityPopupWindow.dismiss();
                        mQualityBtn.getIcon().setImageResource(R.drawable.live_stream_turn);
                    } else {
                        PlayVideoData playVideoData5 = mLiveVideoViewerManager
                                .getPlayVideoData(mLiveVideoViewerManager
                                        .getCurrPosition());
                        //判断通道是否在线
                        boolean currentChannelIsOnline = playVideoData5 != null
                                && mDevicesManager.checkChannleIsOnline(playVideoData5.getDvrId(), playVideoData5.getChannel());
                        // The popup opens only for a used window whose channel DevicesManager
                        // reports online. For a null window the online flag is false and nothing
                        // opens.
                        if (playVideoData5 != null && playVideoData5.isUsed() && currentChannelIsOnline) {
                            showQualityPopupWindow(false, playVideoData5,v);
                            mQualityBtn.getIcon().setImageResource(R.drawable.live_stream_turn_on);
                            mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                        }
                    }
                    break;
                case R.id.live_allquality_btn://分组码流Btn
                case R.id.fullscreen_live_allquality_btn:
                    Allflag = 2;
                    if(mQualityPopupWindow!= null && mQualityPopupWindow.isShowing()){
                        mQualityPopupWindow.dismiss();
                        mAllQualityBtn.getIcon().setImageResource(R.drawable.live_stream_all_turn);
                        mQualityBtn.getIcon().setImageResource(R.drawable.live_stream_turn);
                    }else {
                        PlayVideoData playVideoData6 = mLiveVideoViewerManager
                                .getPlayVideoData(mLiveVideoViewerManager
                                        .getCurrPosition());
                        // The group stream button calls the popup without the online check.
                        // showQualityPopupWindow returns early by itself for a null or unused
                        // window, and the icons below change only in the used case.
                        showQualityPopupWindow(false, playVideoData6,v);
                        if (playVideoData6 != null && playVideoData6.isUsed()) {
                            mAllQualityBtn.getIcon().setImageResource(R.drawable.live_stream_all_turn_on);
                            mQualityBtn.getIcon().setImageResource(R.drawable.live_stream_turn);
                            mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                        }
                    }
                    break;
                case R.id.live_favorite_btn: // 收藏Btn
                case R.id.fullscreen_live_favorite_btn:
                    mLiveVideoViewerManager.addViewToFavorite();
                    // The adapter is notified so the favorites group in the device list redraws.
                    // The favorite icon itself is set through handler code 167.
                    mExpandableListAdapter.notifyDataSetChanged();
                    break;
                case R.id.live_stop_one_btn: // 关闭单个视频视图Btn
                case R.id.fullscreen_live_stop_one_btn:
                    // Acts only when the current window has played. A true result from
                    // stopOrPlayOne selects the replay icon and false the stop icon.
                    // refreshStopAllBtnIcon then brings the stop-all icon in line with the rest of
                    // the page.
                    if (mLiveVideoViewerManager.isPlayedCurrVideoView()) {
                        if (mLiveVideoViewerManager.stopOrPlayOne()) {
                            mStopOnePlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_single_replay);
                            mFullScreenStopOnePlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_single_replay);
                        } else {
                            mStopOnePlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_single);
                            mFullScreenStopOnePlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_single);
                        }

                        refreshStopAllBtnIcon();
                    }
                    break;
                case R.id.live_stop_all_btn: // 关闭所有视频视图Btn
                case R.id.fullscreen_live_stop_all_btn:
                    // 判断是否有播放过的视图
                    // 判断是否有暂停中继播放的视图
                    if (!mLiveVideoViewerManager.isExistPauseRelayedVideoViewInCurrPage()
                            && mLiveVideoViewerManager.isExistPlayedVideoViewInCurrPage()) {
                        if (mLiveVideoViewerManager.stopOrPlayAll()) {
                            mLiveDualTalkManager.resetDualTalker();
                            mStopAllPlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_all_replay);
                            mFullScreenStopAllPlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_all_replay);
                        } else {
                            mStopAllPlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_all);
                            mFullScreenStopAllPlayBtn.getIcon().setImageResource(
                                    R.drawable.live_stop_all);
                        }

                        // After stop-all toggles the page, the single-stop icons are synced with
                        // the pause state of the current window.
                        PlayVideoData playVideoData7 = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                                .getCurrPosition());
                        if (playVideoData7.isPause()) {
                            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single_replay);
                            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single_replay);
                        } else {
                            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single);
                            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single);
                        }

                    }
                    break;
                case R.id.live_page_mode_btn: // 窗口模式修改Btn
                case R.id.fullscreen_live_page_mode_btn:
                    // Page mode is locked in fisheye mode, which forces a single-view layout.
                    if (ApplicationAttr.isFishEyeMode) {
                        return;
                    }
                    // The page-mode dialog is created on first use and reused afterwards. It is
                    // given mHandler so its choices come back as messages.
                    if (null == mPageModePopupWindow) {
                        mPageModePopupWindow = new QPPopupDialog(getActivity(), mHandler,
                                R.layout.page_mode_dialog);
                    }

                    if (!mPageModePopupWindow.isShowing()) {
                        if (mQualityPopupWindow != null) mQualityPopupWindow.dismiss();
                        isDisPlayMode = false;
                        isInstallationMode = false;
                        mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
                        mQualityBtn.getIcon().setImageResource(R.drawable.live_stream_turn);
                        // Opening the page-mode popup closes the quality popup and clears the
                        // fisheye mode flags, so only one popup is active at a time.
                        mPageModePopupWindow.showWindow(v,true);
                        mPageModePopupWindow
                                .setModeBtnIconByMode(mLiveVideoViewerManager.getShowViews());
                    } else {
                        mPageModePopupWindow.dismiss();
                        mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                    }
                    break;
                case R.id.live_pre_page_btn: // 前一页Btn
                case R.id.fullscreen_live_pre_page_btn:
                    mLiveVideoViewerManager.gotoPrePage();
                    break;
                case R.id.live_next_page_btn: // 后一页Btn
                case R.id.fullscreen_live_next_page_btn:
                    mLiveVideoViewerManager.gotoNextPage();
                    break;
                case R.id.in_fullplay_screen_btn: // 进入全屏播放Btn
                    if (ApplicationAttr.isFishEyeMode) {
                        return;
                    }
                    // Full screen hides the title bar, menu and both side panels and swaps in the
                    // full-screen toolbar. The pager then takes the full width that initPageView
                    // read from the display metrics.
                    isFullScreen = true;
                    dismissPopupWindows();
                    mLiveVideoViewerManager.setShowFullBar(true);
                    mDeviceListFrameLayout.setVisibility(View.GONE);
                    mPtzToolLayout.setVisibility(View.GONE);
                    mRxcamTitlebar.setVisibility(View.GONE);
                    mMenuLayout.setVisibility(View.GONE);
                    mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
                    mLiveToolBar.setVisibility(View.GONE);
                    setDevListBtnIcon();
                    setPTZBtnIcon();
                    mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                            mLiveViewPager.getmFullViewPageWidth());
                    if (ApplicationAttr.isFishEyeMode) {
                        mFullScreenCruiseBtnLayout.setVisibility(View.VISIBLE);
                        mCruiseBtnLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.out_fullplay_screen_btn:
                    if (ApplicationAttr.isFishEyeMode) {
                        return;
                    }
                    isFullScreen = false;
                    dismissPopupWindows();
                    // Leaving full screen brings back the device list rather than the PTZ panel,
                    // and the pager goes back to its normal width.
                    mLiveVideoViewerManager.setShowFullBar(false);
                    mDeviceListFrameLayout.setVisibility(View.VISIBLE);
                    mRxcamTitlebar.setVisibility(View.VISIBLE);
                    mMenuLayout.setVisibility(View.VISIBLE);
                    mFullScreenLiveToolBar.setVisibility(View.GONE);
                    mLiveToolBar.setVisibility(View.VISIBLE);
                    setDevListBtnIcon();
                    mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                            mLiveViewPager.getmNormalViewPageWidth());
                    if (ApplicationAttr.isFishEyeMode) {
                        mFullScreenCruiseBtnLayout.setVisibility(View.GONE);
                        mCruiseBtnLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    View.OnClickListener onLlightOrArlamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forwards clicks on the light and alarm corner buttons of a video window to the
            // manager, which knows which window owns the view.
            mLiveVideoViewerManager.onLlightOrArlamClick(view);
        }
    };
    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each window's refresh button carries a tag. getRefreshBtnPos turns that tag back
            // into a window index, or -1 when no window matches.
            int refreshTag = (int) v.getTag();
            int pos = getRefreshBtnPos(refreshTag);
            mLiveVideoViewerManager.refreshRelayModeVideo(pos);

        }
    };
    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch down, the window that owns the button is selected first, so a refresh click
            // that follows acts on a selected window. Returning false lets the click still be
            // delivered.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int refreshTag = (int) v.getTag();
                int pos = getRefreshBtnPos(refreshTag);
                mLiveVideoViewerManager.onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };

    /**
     * Re-applies the pager width whenever a layout pass of the parent view changes the pager
     * width. Storing the width after each pass means a layout with the same width does not trigger
     * another resize.
     */
    private void initParentView() {
        RelativeLayout live_parent = (RelativeLayout) getActivity().findViewById(R.id.live_parent);
        live_parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
               if (mLiveViewPager != null) {
                        if (oldLiveVeiwWidth != mLiveViewPager.getWidth()) {
                            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                                    mLiveViewPager.getWidth());
                        }
                        oldLiveVeiwWidth = mLiveViewPager.getWidth();
                 }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BuglyLog.i(TAG, "===>> onActivityCreated");
        mHandler = new ProcessHandler(this);
        mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();
        mLiveDualTalkManager = DualTalkManager.getInstance();
        this.initDevice();
        this.initListView();
        this.initDragView();
        this.initPlayTool();
        this.setDevListBtnIcon();
        this.setPTZBtnIcon();
        this.initFishEyesViews();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Static flag that is true from onStop until the next onResume, so other classes can tell
     * whether the live screen is stopped.
     */
    public static boolean isLiveToStop = true;

    @Override
    public void onResume() {
        BuglyLog.i(TAG, "===>> onResume");
        isLiveToStop = false;
        if (isRegister) {
            super.onResume();
            return;
        }
        //重新启动播放页面
        mLiveVideoViewerManager.init(mHandler, getActivity(), 0);
        mLiveVideoViewerManager.setSync(false);
        mLiveDualTalkManager.init(mHandler, getActivity(), mScDevice);


        this.initPageView();
        if (!isRegister) {
            mDataUpdater.registerObserver(mLiveVideoViewerManager);
            isRegister = true;
        }
        mBeepManager.updatePrefs();
        getAllDevices();
        mExpandableListAdapter.notifyDataSetChanged();
        // 从推送或设备页进入时不再恢复之前的画面
        if (!isPush && !isLiveToDevice) {
            // The saved windows are restored through message 148 after 2000 ms. restoreLiveStatus
            // checks getActivity and isRegister, so a stop during that delay turns the restore
            // into a no-op.
            mHandler.sendEmptyMessageDelayed(148, 2000L);
        } else {
            isPush = false;
            isLiveToDevice = false;
        }
        super.onResume();
    }

    /**
     * Reads the saved layout from the "live" preferences under "datalist", splits it on ';', and
     * gives the pieces to the manager, for example "a;b" gives two entries. With nothing saved,
     * window 0 is selected instead.
     */
    private void restoreLiveStatus() {
        if (getActivity() == null) {
            return;
        }
        if (!isRegister) {
            return;
        }
        // Marks the restore so the next setDisPlayMode keeps the restored cruise state.
        isRestoreData = true;
        SharedPreferences sharedata = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
        String data = sharedata.getString("datalist", "").trim();
        if ("".equals(data)) {
            mLiveVideoViewerManager.itemPositionClick(0);
        } else {
            String[] dataArray = data.split(";");
            if (dataArray != null && dataArray.length > 0) {
                mLiveVideoViewerManager.restoreLiveStatus(dataArray);
                mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
                mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
                // Re-selecting the current window after a restore refreshes the toolbar state the
                // manager reports for that window.
                mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
            }
        }
    }

    @Override
    public void onStop() {
        BuglyLog.i(TAG, "===>> onStop");
        isLiveToStop = true;
        super.onStop();
        this.saveLiveStatus();
        // Passing 0 hides the dual-talk, alarm and light buttons on every window before the pager
        // is cleared.
        this.setVideoViewButtonFloat(0);
        mLiveDualTalkManager.resetDualTalker();
        this.progressStop(false);
        mLiveViewPager.removeAllViews();
        dismissPopupWindows();
        //退出时将全景恢复
        if (ApplicationAttr.isFishEyeMode) {
            quitFishMode();
        }
    }

    @Override
    public void onDestroy() {
        BuglyLog.i(TAG, "===>> onDestroy");
        if (mFullScreenLiveToolBar != null) {
            mFullScreenLiveToolBar.setVisibility(View.GONE);
        }
        mLiveVideoViewerManager.cleanViewPagers();
        super.onDestroy();
    }

    /**
     * Saves the layout, then stops every stream: isExit true uses the manager's exit path, false
     * the normal one. Pending relay timers are cleared, and the manager is unregistered only if it
     * is registered, so calling this twice is harmless.
     */
    public void progressStop(boolean isExit) {
        this.saveLiveStatus();
        if (isExit) {
            mLiveVideoViewerManager.exitStopAllPlayVideoViews();
        } else {
            mLiveVideoViewerManager.stopAllPlayVideoViews();
        }
        mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
        //注销数据观察者
        if (isRegister) {
            mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
            isRegister = false;
        }
    }

    /**
     * Singletons are fetched only while the fields are null. The DataUpdater is attached to
     * SCDevice once, when it is first obtained, so SCDevice pushes updates to the same updater the
     * manager later registers with.
     */
    private void initDevice() {
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
    }

    /**
     * The adapter shares mListGroups with getAllDevices, so rebuilding that list and calling
     * notifyDataSetChanged is enough to refresh the device tree.
     */
    private void initListView() {
        mDragExpandableListView = (DragExpandableListView) getActivity().findViewById(
                R.id.device_list_expandble);
        mDragExpandableListView.setLiveVideoViewerManager(mLiveVideoViewerManager);
        mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups,
                mHandler, 0);
        mExpandableListAdapter.setFlagLiveOrPlayback(true);
        mDragExpandableListView.setAdapter(mExpandableListAdapter);
        mLiveVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
    }

    private void initDragView() {
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setCancelable(true);

        mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(R.id.rxcam_titlebar);
        mMenuLayout = (RelativeLayout) getActivity().findViewById(R.id.menu_layout);
        mDeviceListFrameLayout = (FrameLayout) getActivity().findViewById(
                R.id.live_devicelist_layout);
        // This width can be 0 before the first layout pass. Each panel toggle reads it again
        // before using it.
        mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();

        mPtzToolLayout = (PTZToolLayout) getActivity().findViewById(R.id.live_ptz_layout);
        mPtzToolLayout.setLiveVideoViewerManager(mLiveVideoViewerManager);

        mFullScreenLiveToolBar = (LinearLayout) getActivity().findViewById(
                R.id.full_screen_live_tool_bar);
        mLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.live_tool_bar);
    }

    private void setDevListBtnIcon() {
        // The icon follows visibility: a closed icon when the list is GONE, an open icon
        // otherwise.
        if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_dev_list_close);
        } else {
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_dev_list_open);
        }
    }

    private void setPTZBtnIcon() {
        if (mPtzToolLayout.getVisibility() == View.GONE) {
            mHidePTZBtn.getIcon().setImageResource(R.drawable.live_ptz);
        } else {
            mHidePTZBtn.getIcon().setImageResource(R.drawable.live_ptz_on);
        }
    }

    /**
     * Every normal and full-screen button is looked up here and given the shared click listener.
     * Both lookups must succeed, because later code sets icons on both twins without null checks.
     */
    private void initPlayTool() {
        mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(
                R.id.live_hide_devicelist_btn);
        mHideDeviceListBtn.setOnClickListener(onClickListener);
        mCaptureBtn = (ButtonIcon) getActivity().findViewById(R.id.live_capture_btn);
        mCaptureBtn.setOnClickListener(onClickListener);
        mPlayRecord = (ButtonIcon) getActivity().findViewById(R.id.live_record_btn);
        mPlayRecord.setOnClickListener(onClickListener);
        mQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.live_quality_btn);
        mQualityBtn.setOnClickListener(onClickListener);
        mAllQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.live_allquality_btn);
        mAllQualityBtn.setOnClickListener(onClickListener);
        mFavoriteBtn = (ButtonIcon) getActivity().findViewById(R.id.live_favorite_btn);
        mFavoriteBtn.setOnClickListener(onClickListener);

        mStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_one_btn);
        mStopOnePlayBtn.setOnClickListener(onClickListener);
        mStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_all_btn);
        mStopAllPlayBtn.setOnClickListener(onClickListener);

        mSoundBtn = (ButtonIcon) getActivity().findViewById(R.id.live_sound_btn);
        mSoundBtn.setOnClickListener(onClickListener);

        mPageModeBtn = (ButtonIcon) getActivity().findViewById(R.id.live_page_mode_btn);
        mPageModeBtn.setOnClickListener(onClickListener);
        mPrePageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_pre_page_btn);
        mPrePageBtn.setOnClickListener(onClickListener);
        mPageTextView = (TextView) getActivity().findViewById(R.id.live_page_textview);
        mNextPageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_next_page_btn);
        mNextPageBtn.setOnClickListener(onClickListener);

        mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.in_fullplay_screen_btn);
        mInFullPlayBtn.setOnClickListener(onClickListener);

        mHidePTZBtn = (ButtonIcon) getActivity().findViewById(R.id.live_show_ptz_btn);
        mHidePTZBtn.setOnClickListener(onClickListener);
        mDualTalkBtn = (ButtonIcon) getActivity().findViewById(R.id.dual_talker_btn);
        mDualTalkBtn.setOnClickListener(onClickListener);
        mFishEyesBtn = (ButtonIcon) getActivity().findViewById(R.id.live_fisheyes_mode_btn);
        mFishEyesBtn.setOnClickListener(onClickListener);

        // 全屏按钮
        mFullScreenCaptureBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_capture_btn);
        mFullScreenCaptureBtn.setOnClickListener(onClickListener);
        mFullScreenPlayRecord = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_record_btn);
        mFullScreenPlayRecord.setOnClickListener(onClickListener);
        mFullScreenQualityBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_quality_btn);
        mFullScreenQualityBtn.setOnClickListener(onClickListener);
        mAllFullScreenQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_allquality_btn);
        mAllFullScreenQualityBtn.setOnClickListener(onClickListener);
        mFullScreenFavoriteBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_favorite_btn);
        mFullScreenFavoriteBtn.setOnClickListener(onClickListener);

        mFullScreenStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_stop_one_btn);
        mFullScreenStopOnePlayBtn.setOnClickListener(onClickListener);
        mFullScreenStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_stop_all_btn);
        mFullScreenStopAllPlayBtn.setOnClickListener(onClickListener);
        mFullScreenSoundBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_sound_btn);
        mFullScreenSoundBtn.setOnClickListener(onClickListener);
        mFullScreenPageModeBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_page_mode_btn);
        mFullScreenPageModeBtn.setOnClickListener(onClickListener);
        mFullScreenPrePageBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_pre_page_btn);
        mFullScreenPrePageBtn.setOnClickListener(onClickListener);
        mFullScreenPageTextView = (TextView) getActivity().findViewById(
                R.id.fullscreen_live_page_textview);

        mFullScreenNextPageBtn = (ButtonIcon) getActivity().findViewById(
                R.id.fullscreen_live_next_page_btn);
        mFullScreenNextPageBtn.setOnClickListener(onClickListener);
        mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.out_fullplay_screen_btn);
        mOutFullPlayBtn.setOnClickListener(onClickListener);

        mFullScreenDualTalkBtn = (ButtonIcon) getActivity()
                .findViewById(R.id.fullscreen_dual_talker_btn);
        mFullScreenDualTalkBtn.setOnClickListener(onClickListener);
        mFullScreenFishEyesBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_fisheyes_mode_btn);
        mFullScreenFishEyesBtn.setOnClickListener(onClickListener);

        // The stop-one buttons start hidden and are shown by refreshStopBtnIcon once the current
        // window is in use.
        mStopOnePlayBtn.setVisibility(View.GONE);
        mFullScreenStopOnePlayBtn.setVisibility(View.GONE);

        // Sound starts off each time the views are created, so the branch below sets the sound-off
        // icon on both buttons.
        isOpenAudio = false;
        mSoundBtn.setVisibility(View.VISIBLE);
        mFullScreenSoundBtn.setVisibility(View.VISIBLE);
        if (!isOpenAudio) {
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
        } else {
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
            mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
        }

    }

    public void getMenuWidths(RelativeLayout layout) {
        // Stores the width of the given layout for the full-screen fisheye width calculations.
        menuWidth = layout.getWidth();
    }

    /**
     * Recomputes the pager width for a menu toggle. If the menu is visible, the width is the
     * normal width plus a hidden device list minus a visible PTZ panel. If the menu is hidden, its
     * width is added as well. For example, a hidden 200 px menu, normal width 1200, hidden 300 px
     * list and no PTZ panel give 1700.
     */
    public void onOperateClick(RelativeLayout layout) {
        // Stored so later panel toggles add the same menu width while isShowTable is false.
        this.talbelWidth = layout.getWidth();
        int distanceX;
        if (layout.getVisibility() == View.VISIBLE) {
            distanceX = mLiveViewPager.getmNormalViewPageWidth();
            if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
                distanceX = distanceX + mDeviceListFrameLayout.getWidth();
            }
            if (mPtzToolLayout.getVisibility() == View.VISIBLE) {
                distanceX = distanceX - mPtzToolLayout.getWidth();
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
            isShowTable = true;
        } else {
            distanceX = mLiveViewPager.getmNormalViewPageWidth() + layout.getWidth();
            if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
                distanceX = distanceX + mDeviceListFrameLayout.getWidth();
            }
            if (mPtzToolLayout.getVisibility() != View.GONE) {
                distanceX = distanceX - mPtzToolLayout.getWidth();
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
            isShowTable = false;
        }

    }

    /**
     * Maps the four installation buttons to 0 ceil, 1 desktop, 2 wall and 3 tilt in message 185,
     * which the handler passes to setInstallationMode. An obtained message starts with arg1 0, so
     * an unmatched id would select ceil.
     */
    View.OnClickListener installationModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 185;
                if (v.getId() == R.id.fisheyes_ceil) {
                    msg.arg1 = 0;
                } else if (v.getId() == R.id.fisheyes_desktop) {
                    msg.arg1 = 1;
                } else if (v.getId() == R.id.fisheyes_wall) {
                    msg.arg1 = 2;
                } else if (v.getId() == R.id.fisheyes_tilt) {
                    msg.arg1 = 3;
                }
                mHandler.sendMessage(msg);
            }

        }
    };
    /**
     * Maps each display-mode button to its index 0 to 13 in message 186, in the same order the
     * buttons are added to mFishEyeDisPlayModeBtnList. isDisPlayMode is set before posting because
     * the handler applies the mode later.
     */
    View.OnClickListener displaymodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 186;
                if (v.getId() == R.id.fisheyes_ceil_updown) {
                    msg.arg1 = 0;
                } else if (v.getId() == R.id.fisheyes_ceil_cylinder) {
                    msg.arg1 = 1;
                } else if (v.getId() == R.id.fisheyes_ceil_panorama180) {
                    msg.arg1 = 2;
                } else if (v.getId() == R.id.fisheyes_ceil_four_divide) {
                    msg.arg1 = 3;
                } else if (v.getId() == R.id.fisheyes_desktop_updown) {
                    msg.arg1 = 4;
                } else if (v.getId() == R.id.fisheyes_desktop_cylinder) {
                    msg.arg1 = 5;
                } else if (v.getId() == R.id.fisheyes_desktop_panorama180) {
                    msg.arg1 = 6;
                } else if (v.getId() == R.id.fisheyes_desktop_four_divide) {
                    msg.arg1 = 7;
                } else if (v.getId() == R.id.fisheyes_wall_updown) {
                    msg.arg1 = 8;
                } else if (v.getId() == R.id.fisheyes_wall_unfold) {
                    msg.arg1 = 9;
                } else if (v.getId() == R.id.fisheyes_wall_four_divide) {
                    msg.arg1 = 10;
                } else if (v.getId() == R.id.fisheyes_tilt_updown) {
                    msg.arg1 = 11;
                } else if (v.getId() == R.id.fisheyes_tilt_unfold) {
                    msg.arg1 = 12;
                } else if (v.getId() == R.id.fisheyes_tilt_four_divide) {
                    msg.arg1 = 13;
                }
                isDisPlayMode = true;
                mHandler.sendMessage(msg);
            }

        }
    };

    /**
     * All four lists are cleared first so repeated calls do not add duplicates. The order of the
     * add calls defines the mode indices that the click listeners and setDisPlayModeBtn rely on.
     */
    private void initFishEyesViews() {
        mFishEyeDisPlayModeBtnList.clear();
        mFishEyeDisPlayModeList.clear();
        mFishEyeInstallationBtnList.clear();
        mFishEyeInstallationList.clear();
        mInstallermodeLayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_intallermode_layout);
        mCeilBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_ceil);
        mFishEyeInstallationList.add(new MenuData(R.id.fisheyes_ceil, R.drawable.fisheyes_ceil, R.drawable.fisheyes_ceil_on));
        mFishEyeInstallationBtnList.add(mCeilBtn);
        mCeilBtn.setOnClickListener(installationModeClickListener);
        mDesktopBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_desktop);
        mFishEyeInstallationList.add(new MenuData(R.id.fisheyes_desktop, R.drawable.fisheyes_desktop, R.drawable.fisheyes_desktop_on));
        mFishEyeInstallationBtnList.add(mDesktopBtn);
        mDesktopBtn.setOnClickListener(installationModeClickListener);

        mWallBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_wall);
        mFishEyeInstallationList.add(new MenuData(R.id.fisheyes_wall, R.drawable.fisheyes_wall, R.drawable.fisheyes_wall_on));
        mFishEyeInstallationBtnList.add(mWallBtn);
        mWallBtn.setOnClickListener(installationModeClickListener);

        mTiltBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_tilt);
        mFishEyeInstallationList.add(new MenuData(R.id.fisheyes_tilt, R.drawable.fisheyes_tilt, R.drawable.fisheyes_tilt_on));
        mFishEyeInstallationBtnList.add(mTiltBtn);
        mTiltBtn.setOnClickListener(installationModeClickListener);

        mDisplaymodeLayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_displaymode_layout);
        mCeilModelayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_ceilmode_layout);
        mDesktopModeLayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_desktopmode_layout);
        mWallModeLayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_wallmode_layout);
        mTiltModeLayout = (LinearLayout) getActivity().findViewById(R.id.fisheyes_tiltmode_layout);

        mCeilUpDownBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_ceil_updown);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_ceil_updown, R.drawable.fisheyes_updown, R.drawable.fisheyes_updown_on, R.drawable.fisheyes_updown_toolbar));
        mFishEyeDisPlayModeBtnList.add(mCeilUpDownBtn);
        mCeilUpDownBtn.setOnClickListener(displaymodeClickListener);

        mCeilCylinderBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_ceil_cylinder);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_ceil_cylinder, R.drawable.fisheyes_cylinder, R.drawable.fisheyes_cylinder_on, R.drawable.fisheyes_cylinder_toolbar));
        mFishEyeDisPlayModeBtnList.add(mCeilCylinderBtn);
        mCeilCylinderBtn.setOnClickListener(displaymodeClickListener);

        mCeilTowDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_ceil_panorama180);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_ceil_panorama180, R.drawable.fisheyes_panorama180, R.drawable.fisheyes_panorama180_on, R.drawable.fisheyes_panorama180_toolbar));
        mFishEyeDisPlayModeBtnList.add(mCeilTowDivideBtn);
        mCeilTowDivideBtn.setOnClickListener(displaymodeClickListener);

        mCeilFourDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_ceil_four_divide);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_ceil_four_divide, R.drawable.fisheyes_four_divide, R.drawable.fisheyes_four_divide_on, R.drawable.fisheyes_four_divide_toolbar));
        mFishEyeDisPlayModeBtnList.add(mCeilFourDivideBtn);
        mCeilFourDivideBtn.setOnClickListener(displaymodeClickListener);

        mDesktopUpdownBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_desktop_updown);
        // For this entry the button is added before its MenuData, but both still land at index 4,
        // so the two lists stay aligned.
        mFishEyeDisPlayModeBtnList.add(mDesktopUpdownBtn);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_desktop_updown, R.drawable.fisheyes_updown, R.drawable.fisheyes_updown_on, R.drawable.fisheyes_updown_toolbar));
        mDesktopUpdownBtn.setOnClickListener(displaymodeClickListener);

        mDesktopCylinderBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_desktop_cylinder);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_desktop_cylinder, R.drawable.fisheyes_cylinder, R.drawable.fisheyes_cylinder_on, R.drawable.fisheyes_cylinder_toolbar));
        mFishEyeDisPlayModeBtnList.add(mDesktopCylinderBtn);
        mDesktopCylinderBtn.setOnClickListener(displaymodeClickListener);


        mDesktopTowDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_desktop_panorama180);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_desktop_panorama180, R.drawable.fisheyes_panorama180, R.drawable.fisheyes_panorama180_on, R.drawable.fisheyes_panorama180_toolbar));
        mFishEyeDisPlayModeBtnList.add(mDesktopTowDivideBtn);
        mDesktopTowDivideBtn.setOnClickListener(displaymodeClickListener);

        mDesktopFourDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_desktop_four_divide);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_desktop_four_divide, R.drawable.fisheyes_four_divide, R.drawable.fisheyes_four_divide_on, R.drawable.fisheyes_four_divide_toolbar));
        mFishEyeDisPlayModeBtnList.add(mDesktopFourDivideBtn);
        mDesktopFourDivideBtn.setOnClickListener(displaymodeClickListener);

        mWallUpDownBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_wall_updown);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_wall_updown, R.drawable.fisheyes_updown, R.drawable.fisheyes_updown_on, R.drawable.fisheyes_updown_toolbar));
        mFishEyeDisPlayModeBtnList.add(mWallUpDownBtn);
        mWallUpDownBtn.setOnClickListener(displaymodeClickListener);

        mWallUnfoldBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_wall_unfold);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_wall_unfold, R.drawable.fisheyes_unfold, R.drawable.fisheyes_unfold_on, R.drawable.fisheyes_unfold_toolbar));
        mFishEyeDisPlayModeBtnList.add(mWallUnfoldBtn);
        mWallUnfoldBtn.setOnClickListener(displaymodeClickListener);

        mWallFourDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_wall_four_divide);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_wall_four_divide, R.drawable.fisheyes_four_divide, R.drawable.fisheyes_four_divide_on, R.drawable.fisheyes_four_divide_toolbar));
        mFishEyeDisPlayModeBtnList.add(mWallFourDivideBtn);
        mWallFourDivideBtn.setOnClickListener(displaymodeClickListener);

        mTiltUpDownBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_tilt_updown);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_tilt_updown, R.drawable.fisheyes_updown, R.drawable.fisheyes_updown_on, R.drawable.fisheyes_updown_toolbar));
        mFishEyeDisPlayModeBtnList.add(mTiltUpDownBtn);
        mTiltUpDownBtn.setOnClickListener(displaymodeClickListener);

        mTiltUnfoldBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_tilt_unfold);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_tilt_unfold, R.drawable.fisheyes_unfold, R.drawable.fisheyes_unfold_on, R.drawable.fisheyes_unfold_toolbar));
        mFishEyeDisPlayModeBtnList.add(mTiltUnfoldBtn);
        mTiltUnfoldBtn.setOnClickListener(displaymodeClickListener);

        mTiltFourDivideBtn = (ButtonIcon) getActivity().findViewById(R.id.fisheyes_tilt_four_divide);
        mFishEyeDisPlayModeList.add(new MenuData(R.id.fisheyes_tilt_four_divide, R.drawable.fisheyes_four_divide, R.drawable.fisheyes_four_divide_on, R.drawable.fisheyes_four_divide_toolbar));
        mFishEyeDisPlayModeBtnList.add(mTiltFourDivideBtn);
        mTiltFourDivideBtn.setOnClickListener(displaymodeClickListener);
        // The cruise buttons and their layouts are looked up here. setFishEyesModeBtnIsVisible
        // shows or hides them when fisheye mode changes.
        mCruiseBtn = (ButtonIcon) getActivity().findViewById(R.id.live_cruise_btn); // 是否摇头
        mCruiseBtn.setOnClickListener(onClickListener);
        mFullScreenCruiseBtn = (ButtonIcon) getActivity().findViewById(
                R.id.full_screen_live_cruisebtn);
        mFullScreenCruiseBtn.setOnClickListener(onClickListener);
        mCruiseBtnLayout = (LinearLayout) getActivity().findViewById(R.id.live_cruisebtn_layout);
        mFullScreenCruiseBtnLayout = (LinearLayout) getActivity().findViewById(
                R.id.full_screen_live_cruisebtn_layout);
    }

    /**
     * Sends the mute state for the current window only when it is in use: type 0 unmutes and -1
     * mutes, for that device and channel. The icons are updated either way.
     */
    protected void setAudioState(boolean isOpenAudio) {
        PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                .getCurrPosition());
        if (playVideoData != null && playVideoData.isUsed()) {
            int type = 0;
            if (!isOpenAudio) {
                type = -1;
            }
            mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(),
                    type);
        }
        if (isOpenAudio) {
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
            mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
        } else {
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
        }

    }


    /**
     * Entering fisheye mode records which side panel was showing in showType and then hides both
     * panels. Leaving restores the list for showType 0 and the PTZ panel for 1, and restores
     * neither for 2, then clears both fisheye popup flags.
     */
    private void setFishEyesModeBtnIsVisible(boolean isFishEyesModeBtnVisible) {

        if (isFishEyesModeBtnVisible) {
            mFishEyesBtn.getIcon().setImageResource(R.drawable.fisheyes_mode_on);
            mFullScreenFishEyesBtn.getIcon().setImageResource(R.drawable.fisheyes_mode_on);
            mCruiseBtn.setVisibility(View.VISIBLE);
            mInstallermodeLayout.setVisibility(View.VISIBLE);
            mDisplaymodeLayout.setVisibility(View.VISIBLE);
            // Only the cruise layout for the current screen mode is shown. Leaving fisheye mode
            // hides both layouts.
            if (!isFullScreen) {
                mCruiseBtnLayout.setVisibility(View.VISIBLE);
            } else {
                mFullScreenCruiseBtnLayout.setVisibility(View.VISIBLE);
            }
            if (mDeviceListFrameLayout.isShown()) {
                showType = 0;
            } else if (mPtzToolLayout.isShown()) {
                showType = 1;
            } else {
                showType = 2;
            }
            mDeviceListFrameLayout.setVisibility(View.GONE);
            mPtzToolLayout.setVisibility(View.GONE);
        } else {
            mFishEyesBtn.getIcon().setImageResource(R.drawable.fisheyes_mode);
            mFullScreenFishEyesBtn.getIcon().setImageResource(R.drawable.fisheyes_mode);
            mCruiseBtn.setVisibility(View.GONE);
            mInstallermodeLayout.setVisibility(View.GONE);
            mDisplaymodeLayout.setVisibility(View.GONE);
            mCruiseBtnLayout.setVisibility(View.GONE);
            mFullScreenCruiseBtnLayout.setVisibility(View.GONE);
            isDisPlayMode = false;
            isInstallationMode = false;
            if (showType == 0) {
                mDeviceListFrameLayout.setVisibility(View.VISIBLE);
            } else if (showType == 1) {
                mPtzToolLayout.setVisibility(View.VISIBLE);
            }
        }

        setDevListBtnIcon();
        setPTZBtnIcon();

    }

    // 显示码流设置Popup
    private void showQualityPopupWindow(boolean isAutoSetStream, PlayVideoData playVideoData,View v) {
        if (playVideoData == null || !playVideoData.isUsed()) {
            return;
        }
        mQualityPopupWindow = new QPPopupDialog(getActivity(), mHandler,
                R.layout.quality_dialog);
        if (!mQualityPopupWindow.isShowing()) {
            // The page-mode popup is closed and the fisheye mode flags are cleared, so only this
            // popup is open.
            if (null != mPageModePopupWindow) {
                mPageModePopupWindow.dismiss();
            }
            isDisPlayMode = false;
            isInstallationMode = false;
            if (playVideoData == null) {
                playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager
                        .getCurrPosition());
            }
            //根据是否全屏选择弹窗依附的按钮
            ButtonIcon anchorBtn;
            if (!isFullScreen) {
                anchorBtn = mQualityBtn;
            } else {
                anchorBtn = mFullScreenQualityBtn;
            }
            EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            if (dev != null && dev.getDeviceType() != 2) {
            }
            if (isAutoSetStream) {
                mQualityPopupWindow.showAutoHideWindow(anchorBtn,true);
            } else {
                mQualityPopupWindow.showWindow(anchorBtn,true);
            }
            mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
        }
    }

    /**
     * Rebuilds the pager from scratch: old views are removed and a new adapter gets the refresh
     * and light/alarm listeners. The full-screen width comes from the display, for example 1920 on
     * a 1920 px wide screen.
     */
    private void initPageView() {
        mLiveViewPager = (VideoViewerLayoutGroup) getActivity().findViewById(R.id.pager);
        //此处将之前添加的视图清除
        mLiveViewPager.removeAllViews();
        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLiveRefreshBtnTouchListener,
                onLiveRefreshBtnClickListener,onLlightOrArlamClickListener);
        mLiveVideoViewerManager.initViewPager(mLiveViewPager, mDragGridViewAdapter);
        mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
        mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mLiveViewPager.setmFullViewPageWidth(metric.widthPixels);
    }

    private void refreshQualityPopupWindow(int position) {
        // The open popup is refreshed only when the changed window is the current one, so it
        // reflects the current stream type.
        if (position == mLiveVideoViewerManager.getCurrPosition()) {
            if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
                PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);
                mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
            }
        }
    }

    private void refreshStopAllBtnIcon() {
        // The stop-all icon shows replay when any view on the current page is paused, and stop
        // otherwise.
        if (mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage()) {
            mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_stop_all_replay);
            mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_stop_all_replay);
        } else {
            mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_stop_all);
            mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_stop_all);
        }
    }

    private void refreshStopBtnIcon(int position) {
        PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);
        // The stop-one buttons are visible only for a window in use, and their icon follows that
        // window's pause state.
        mStopOnePlayBtn.setVisibility(playVideoData.isUsed() ? View.VISIBLE : View.GONE);
        mFullScreenStopOnePlayBtn.setVisibility(playVideoData.isUsed() ? View.VISIBLE : View.GONE);
        if (playVideoData.isPause()) {
            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single_replay);
            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single_replay);
        } else {
            mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single);
            mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_stop_single);
        }
    }

    private void setRecordBtnImage(int isLocalRecording) {
        // 0 means not recording and selects the plain record icon. Any other value selects the
        // recording icon.
        if (isLocalRecording == 0) {
            //local recording按钮设置关闭
            mPlayRecord.getIcon().setImageResource(R.drawable.record);
            mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.record);
        } else {
            mPlayRecord.getIcon().setImageResource(R.drawable.record_on);
            mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.record_on);
        }
    }

    private void setFavoriteBtnImage(int isFavorite) {
        // 0 selects the plain favorite icon and any other value the highlighted one, on both
        // toolbars.
        if (isFavorite == 0) {
            mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
            mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
        } else {
            mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite_on);
            mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite_on);
        }
    }


    private void showToast(int resId) {
        // Shows a toast for 2000 ms.
        CustomToast.makeText(getActivity(), resId,
                2000, 0).show();

    }

    private void stopRelayVideoViews(Bundle data) {
        // Stops the relay streams of the device named by "ddnsid" in the message bundle.
        String ddnsid = data.getString("ddnsid");
        mLiveVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
    }


    /**
     * After a password change, the new password is stored for the named device and the window is
     * reopened through the same drop path used for drag and drop, using the channel, count,
     * position and time flag from the bundle.
     */
    private void updatePasswdSuccessful(Bundle data) {
        showToast(R.string.msg_change_password_success);
        String passwd = data.getString("passwd");
        String deviceName = data.getString("deviceName");
        int channel = data.getInt("channel");
        int count = data.getInt("count");
        int position = data.getInt("position");
        boolean isNotOnlyShowTime = data.getBoolean("isNotOnlyShowTime");
        mLiveVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
        mLiveVideoViewerManager.onViewStopDrag(deviceName, channel, count, position, -1, isNotOnlyShowTime);
    }


    private void refreshDeviceListView() {
        this.getAllDevices();
        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Devices come from DevicesManager. If it returns null, they are loaded from the database and
     * inserted into it. A favorites group is placed first only when favorite channels exist,
     * followed by one group per device even when the device has no channels. progressReceive
     * relies on this order.
     */
    private void getAllDevices() {

        mListGroups.clear();
        EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
        if (eyeHomeDevices == null) {
            eyeHomeDevices = mDBhelper.getAllDevices();
            mDevicesManager.insertDevices(eyeHomeDevices);
        }

        if (eyeHomeDevices != null) {
            List<ChildInfo> listChilds = mDBhelper.loadFavoriteChannels(eyeHomeDevices);
            if (listChilds != null && listChilds.size() > 0) {
                GroupInfo listGroup = new GroupInfo(this.getString(R.string.title_favorites));
                listGroup.getListChilds().addAll(listChilds);
                listGroup.setFavorite(true);
                mListGroups.add(listGroup);
            }
            int size = eyeHomeDevices.length;
            for (int i = 0; i < size; i++) {
                String deviceName = eyeHomeDevices[i].getDeviceName();
                int channels = eyeHomeDevices[i].getChannelNum();
                GroupInfo listGroup = new GroupInfo(deviceName);
                List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(deviceName, channels);
                if (childInfos != null && childInfos.size() > 0) {
                    listGroup.getListChilds().addAll(childInfos);
                }
                mListGroups.add(listGroup);
            }
        }
    }

    public void saveLiveStatus() {
        mLiveVideoViewerManager.saveLiveStatus();
    }


    private void setToolBarState() {
        // Toggles the full-screen toolbar for handler code 142.
        if (mFullScreenLiveToolBar.isShown()) {
            mFullScreenLiveToolBar.setVisibility(View.GONE);
        } else {
            mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the device groups on each status broadcast. When the login status is not success
     * and dvrId is positive, that device's group is collapsed. For example, device index 2 becomes
     * group 3 when a favorites group is present.
     */
    public void progressReceive(Intent intent) {
        this.getAllDevices();
        Bundle data = intent.getExtras();
        int dvrId = data.getInt("dvrId");
        int status = data.getInt("status");
        if (status != PlayInfo.NetMsgLoginSuccess.getValue()) {
            int groupPos = -1;
            if (dvrId > 0) {
                groupPos = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
            }
            // The device index from DevicesManager does not count the favorites group that
            // getAllDevices places at index 0, so the index is shifted by one before collapsing.
            if (groupPos > -1) {
                if (mListGroups != null) {
                    if (groupPos < mListGroups.size()) {
                        GroupInfo firstGroup = mListGroups.get(0);
                        if (firstGroup.isFavorite()) {
                            groupPos++;
                        }
                    }
                }
                mDragExpandableListView.collapseGroup(groupPos);
            }

        }

        mExpandableListAdapter.notifyDataSetChanged();
    }

    public void playVideoByNotification(String deviceName, String channel, boolean isPush, int pushType) {
        // Stored so the next onResume skips restoring the saved layout and keeps the window the
        // notification opened.
        this.isPush = isPush;
        mLiveVideoViewerManager.playVideoByNotification(deviceName, channel, pushType);
    }

    private void dismissPopupWindows() {
        // Either popup may not exist yet, so each is dismissed only if it has been created.
        if (null != mPageModePopupWindow) {
            mPageModePopupWindow.dismiss();
        }
        if (null != mQualityPopupWindow) {
            mQualityPopupWindow.dismiss();
        }
    }

    private void setDualTalkBtnImage(int isDualTalking) {
        // 0 selects the idle talk icon on both toolbars and any other value the talking icon.
        if (isDualTalking == 0) {
            mDualTalkBtn.getIcon().setImageResource(R.drawable.live_dual_talker);
            mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.live_dual_talker);
        } else {
            mDualTalkBtn.getIcon().setImageResource(R.drawable.live_dual_talk_on);
            mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.live_dual_talk_on);
        }
    }

    /**
     * 初始化videoView角落按钮
     */
    private void setVideoViewButtonFloat(int isDualTalking) {
        if (isDualTalking == 1) {
            //所有video都要重新设置一次
            PlayVideoData playVideoData;
            for (int i = 0; i < allWindowCount; i++) {
                playVideoData = mLiveVideoViewerManager
                        .getPlayVideoData(i);
                if (playVideoData != null && playVideoData.isPlayed()) {
                    VideoViewerLayout videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(i);
                    videoViewer.showDualTalkBtn();
                }
            }
        } else {
            for (int i = 0; i < allWindowCount; i++) {
                VideoViewerLayout videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(i);
                videoViewer.hideDualTalkBtn();
                videoViewer.getVideoViewer().getmShowAlarmBtn().setVisibility(View.GONE);
                videoViewer.getVideoViewer().getmShowLightBtn().setVisibility(View.GONE);
            }
        }

    }

    private void hideVideoViewButtonFloat(int pos) {
        // Hides only the dual-talk button of the window at pos.
        VideoViewerLayout videoViewer = mLiveVideoViewerManager.getVideoViewerLayout(pos);
        videoViewer.hideDualTalkBtn();
    }

    /**
     * Linear scan over the adapter's windows for the one whose refresh button tag equals
     * refreshTag. It returns the first match, or -1 when none matches.
     */
    public int getRefreshBtnPos(int refreshTag) {
        int pos;
        for (pos = 0; pos < allWindowCount; pos++) {
            VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
            int tag = (int) videoViewLayout.getVideoViewer().getmLiveRefreshBtn().getTag();
            if (tag == refreshTag) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Requires mCurrPlayVideoData, which is set when fisheye mode is entered. The mode is stored
     * on it, and the matching display-mode group is shown with its first mode as the default: 0
     * gives 0, 1 gives 4, 2 gives 8, 3 gives 11. Other values leave the layouts and mDisPlayMode
     * unchanged.
     */
    public void setInstallationMode(int mInstallationMode) {
        this.mInstallationMode = mInstallationMode;
        mCurrPlayVideoData.setInstallationMode(mInstallationMode);
        isInstallationMode = true;
        //set pick image
        //ceil(0), desktop,wall,tilt...(1,2,3)
        setInstallationModeBtn(mInstallationMode);
        if (mInstallationMode == 0) {//ceil
            mCeilModelayout.setVisibility(View.VISIBLE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.GONE);
            mScDevice.setFishMode(FishEyeInfo.FISH_CEILING_VR.ordinal());//切换默认显示模式
            mDisPlayMode = 0;
        } else if (mInstallationMode == 1) {//desktop
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.VISIBLE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.GONE);
            mScDevice.setFishMode(FishEyeInfo.FISH_DESKTOP_VR.ordinal());//切换默认显示模式
            mDisPlayMode = 4;
        } else if (mInstallationMode == 2) {//wall
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.VISIBLE);
            mTiltModeLayout.setVisibility(View.GONE);
            mScDevice.setFishMode(FishEyeInfo.FISH_WALL_VR.ordinal());//切换默认显示模式
            mDisPlayMode = 8;
        } else if (mInstallationMode == 3) {//tilt
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.VISIBLE);
            mScDevice.setFishMode(FishEyeInfo.FISH_TILT_VR.ordinal());//切换默认显示模式
            mDisPlayMode = 11;
        }
        setDisPlayModeBtn(mDisPlayMode);
    }

    /**
     * Stores the mode on the current window's data. Cruise is cleared unless a restore is in
     * progress, in which case only the restore flag is cleared. The mode is then mapped to its
     * FishEyeInfo ordinal with the same table as outPutFishEyeInfo and sent to SCDevice; values
     * outside 0 to 13 are stored but nothing is sent.
     */
    public void setDisPlayMode(int disPlayMode) {
        this.mDisPlayMode = disPlayMode;
        mCurrPlayVideoData.setDisPlayMode(mDisPlayMode);
        isDisPlayMode = true;
        if (!isRestoreData) {
            isCruise = false;
        } else {
            isRestoreData = false;
        }
        setDisPlayModeBtn(disPlayMode);
        // 切换显示模式
        if (disPlayMode == 0) {
            mScDevice.setFishMode(FishEyeInfo.FISH_CEILING_VR.ordinal());
        } else if (disPlayMode == 1) {
            mScDevice.setFishMode(FishEyeInfo.FISH_CEILING_CYLIND3D.ordinal());
        } else if (disPlayMode == 2) {
            mScDevice.setFishMode(FishEyeInfo.FISH_CEILING_CYLIND180.ordinal());
        } else if (disPlayMode == 3) {
            mScDevice.setFishMode(FishEyeInfo.FISH_CEILING_4PTZ.ordinal());
        } else if (disPlayMode == 4) {
            mScDevice.setFishMode(FishEyeInfo.FISH_DESKTOP_VR.ordinal());
        } else if (disPlayMode == 5) {
            mScDevice.setFishMode(FishEyeInfo.FISH_DESKTOP_CYLIND3D.ordinal());
        } else if (disPlayMode == 6) {
            mScDevice.setFishMode(FishEyeInfo.FISH_DESKTOP_CYLIND180.ordinal());
        } else if (disPlayMode == 7) {
            mScDevice.setFishMode(FishEyeInfo.FISH_DESKTOP_4PTZ.ordinal());
        } else if (disPlayMode == 8) {
            mScDevice.setFishMode(FishEyeInfo.FISH_WALL_VR.ordinal());
        } else if (disPlayMode == 9) {
            mScDevice.setFishMode(FishEyeInfo.FISH_WALL_NORMAL.ordinal());
        } else if (disPlayMode == 10) {
            mScDevice.setFishMode(FishEyeInfo.FISH_WALL_4PTZ.ordinal());
        } else if (disPlayMode == 11) {
            mScDevice.setFishMode(FishEyeInfo.FISH_TILT_VR.ordinal());
        } else if (disPlayMode == 12) {
            mScDevice.setFishMode(FishEyeInfo.FISH_TILT_NORMAL.ordinal());
        } else if (disPlayMode == 13) {
            mScDevice.setFishMode(FishEyeInfo.FISH_TILT_4PTZ.ordinal());
        }
    }

    /**
     * 设置显示模式
     *
     * @param mode
     */
    public void setDisPlayModeBtn(int mode) {
        for (int i = 0; i < mFishEyeDisPlayModeBtnList.size(); i++) {
            ButtonIcon imageButton = mFishEyeDisPlayModeBtnList.get(i);
            MenuData menuData = mFishEyeDisPlayModeList.get(i);
            if (i == mode) {
                imageButton.getIcon().setImageResource(menuData.getImagePre());
            } else {
                imageButton.getIcon().setImageResource(menuData.getImage());
            }
        }

    }

    public void refreshVideoStatus(int dvrId, int type) {
        // Passes a device status change straight to the manager, which owns the windows.
        mLiveVideoViewerManager.refreshVideoStatus(dvrId, type);
    }

    /**
     * 将显示模式序号转换为鱼眼渲染模式
     */
    private int outPutFishEyeInfo(int disPlayMode) {
        int iInMode = 0;
        if (disPlayMode == 0) {
            iInMode = FishEyeInfo.FISH_CEILING_VR.ordinal();
        } else if (disPlayMode == 1) {
            iInMode = FishEyeInfo.FISH_CEILING_CYLIND3D.ordinal();
        } else if (disPlayMode == 2) {
            iInMode = FishEyeInfo.FISH_CEILING_CYLIND180.ordinal();
        } else if (disPlayMode == 3) {
            iInMode = FishEyeInfo.FISH_CEILING_4PTZ.ordinal();
        } else if (disPlayMode == 4) {
            iInMode = FishEyeInfo.FISH_DESKTOP_VR.ordinal();
        } else if (disPlayMode == 5) {
            iInMode = FishEyeInfo.FISH_DESKTOP_CYLIND3D.ordinal();
        } else if (disPlayMode == 6) {
            iInMode = FishEyeInfo.FISH_DESKTOP_CYLIND180.ordinal();
        } else if (disPlayMode == 7) {
            iInMode = FishEyeInfo.FISH_DESKTOP_4PTZ.ordinal();
        } else if (disPlayMode == 8) {
            iInMode = FishEyeInfo.FISH_WALL_VR.ordinal();
        } else if (disPlayMode == 9) {
            iInMode = FishEyeInfo.FISH_WALL_NORMAL.ordinal();
        } else if (disPlayMode == 10) {
            iInMode = FishEyeInfo.FISH_WALL_4PTZ.ordinal();
        } else if (disPlayMode == 11) {
            iInMode = FishEyeInfo.FISH_TILT_VR.ordinal();
        } else if (disPlayMode == 12) {
            iInMode = FishEyeInfo.FISH_TILT_NORMAL.ordinal();
        } else if (disPlayMode == 13) {
            iInMode = FishEyeInfo.FISH_TILT_4PTZ.ordinal();
        }
        return iInMode;
    }

    /**
     * Switches the pager to one view on the current window and sets the fisheye flags globally and
     * on the manager. The GL renderer is marked and cycled, the saved display mode is applied
     * directly to the GL view and posted as 186 so setDisPlayMode runs afterwards, and the panels
     * and pager width are adjusted. For example, outside full screen with normal width 1200 and a
     * 300 px list, the width becomes 1500.
     */
    private void enterFishMode() {
        // The page is recorded on entry, before the pager is switched to a single view.
        enterFishModePage = mLiveVideoViewerManager.currPage;
        mLiveViewPager.setmShowViews(1);
        ApplicationAttr.isFishEyeMode = true;
        mLiveVideoViewerManager.isFishEyeMode = true;
        mLiveViewPager.setCurrentItem(mLiveVideoViewerManager.currPosition);
        //设置fishMode标志，为child向父传数据时使用
        mGLView.getRenderer().setFishEyeMode(true);
        //先暂停再启动
        mGLView.waitPause();
        mGLView.onResume();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 186;
            mGLView.setmDisplayMode(outPutFishEyeInfo(mCurrPlayVideoData.getDisPlayMode()));
            msg.arg1 = mCurrPlayVideoData.getDisPlayMode();
            mHandler.sendMessage(msg);
        }
        // The display-mode group and the installation highlight come from the saved PlayVideoData,
        // so re-entering fisheye mode shows the last choice.
        setDisPlayModeLayout(mCurrPlayVideoData.getInstallationMode());
        setInstallationModeBtn(mCurrPlayVideoData.getInstallationMode());
        setFishEyesModeBtnIsVisible(true);
        //更新左侧Layout的宽度
        mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
        mPtzToolLayoutWidth = mPtzToolLayout.getWidth();

        if (!isFullScreen) {
            int distanceX = mLiveViewPager.getmNormalViewPageWidth() + mDeviceListFrameLayoutWidth;
            if (!isShowTable) {
                distanceX = distanceX + this.talbelWidth;
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
                    distanceX);
        } else {
            int distanceX = mLiveViewPager.getmNormalViewPageWidth() + this.menuWidth + mDeviceListFrameLayoutWidth;
            if (!isShowTable) {
                distanceX = distanceX + this.talbelWidth;
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
        }
        if (mPageModePopupWindow != null) {
            mPageModePopupWindow.dismiss();
        }
        mLiveViewPager.requestLayout();
    }


    /**
     * Restores the previous split count unless it was a single view. The renderer flag is cleared,
     * and the fisheye source is released between the GL pause and resume.
     * setFishEyesModeBtnIsVisible then brings back the side panel that was showing before, and the
     * pager width is recomputed from the panels that are visible now.
     */
    private void quitFishMode() {
        //从单屏切换到分屏
        if (mLiveViewPager.getmOldShowViews() != 1) {
            mLiveViewPager.setmShowViews(mLiveViewPager.getmOldShowViews());
            mLiveViewPager.setCurrentItem(mLiveViewPager.getmNormalViewPage());
            mLiveViewPager.setScaledToFull(false);
        }
        isCruise = false;
        mCruiseBtn.getIcon().setImageResource(R.drawable.fisheyes_cruise);
        ApplicationAttr.isFishEyeMode = false;
        mLiveVideoViewerManager.isFishEyeMode = false;
        //设置fishMode标志，为child向父传数据时使用
        mGLView.getRenderer().setFishEyeMode(false);
        //先暂停再启动
        mGLView.waitPause();
        mScDevice.releaseFishEyeSource();
        mGLView.onResume();
        setFishEyesModeBtnIsVisible(false);
        //更新显示界面，随之居中
        if (isFullScreen) {
            mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
            int distanceX = mLiveViewPager.getmNormalViewPageWidth() + this.menuWidth + mDeviceListFrameLayoutWidth;
            if (!isShowTable) {
                distanceX = distanceX + this.talbelWidth;
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
        } else {
            // Outside full screen, the width follows the same rules as onOperateClick: add a
            // hidden list, subtract a visible PTZ panel, and add the menu width when the table is
            // hidden.
            int distanceX = mLiveViewPager.getmNormalViewPageWidth();
            if (!isShowTable) {
                distanceX = distanceX + this.talbelWidth;
            }
            if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
                distanceX = distanceX + mDeviceListFrameLayout.getWidth();
            }
            if (mPtzToolLayout.getVisibility() == View.VISIBLE) {
                distanceX = distanceX - mPtzToolLayout.getWidth();
            }
            mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), distanceX);
        }
        mLiveViewPager.requestLayout();
    }

    /**
     * Routes every message code sent by this fragment, its popups, adapter and managers. It holds
     * the fragment through a WeakReference, so a queued message does not keep a finished fragment
     * alive.
     */
    static class ProcessHandler extends Handler {
        WeakReference<LiveFragment> mWeakReference;

        public ProcessHandler(LiveFragment liveView) {
            mWeakReference = new WeakReference<LiveFragment>(liveView);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle updataData = msg.getData();
            LiveFragment mLiveView = mWeakReference.get();
            // A message that arrives after the fragment was collected (the delayed restore, say) is
            // dropped.
            if (mLiveView == null) {
                return;
            }
            int position;
            boolean isRelayMode;
            switch (msg.what) {
                case 15: // 播放成功
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {

                        BuglyLog.i(TAG, "===>>  Open stream successfully!");
                        BuglyLog.e(TAG, "===>>  " + AppUtil.getChannelInfo(mLiveView.getActivity(), playVideoData.getDvrId(), playVideoData.getChannel()));
                        // The window is found by device, channel and flag. A negative position
                        // means the window is no longer showing that stream, so the success is
                        // ignored.
                        position = mLiveView.mLiveVideoViewerManager.getPlayVideoDataPos(
                                playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
                        if (position >= 0) {
                            mLiveView.mLiveVideoViewerManager.processPlayVideoViewSuccessful(playVideoData);
                            mLiveView.refreshStopBtnIcon(mLiveView.mLiveVideoViewerManager.getCurrPosition());
                            mLiveView.refreshStopAllBtnIcon();
                            mLiveView.refreshQualityPopupWindow(position);
                        }
                    }
                    break;
                case 16: // 播放失败
                    PlayVideoData playVideoData1 = (PlayVideoData) msg.obj;
                    if (playVideoData1 != null) {
                        BuglyLog.i(TAG, "===>>  Failed to open stream!");
                        BuglyLog.e(TAG, "===>>  " + AppUtil.getChannelInfo(mLiveView.getActivity(), playVideoData1.getDvrId(), playVideoData1.getChannel()));
                        // The manager updates the failed window. true is passed as the second
                        // argument to processPlayVideoViewFail.
                        mLiveView.mLiveVideoViewerManager.processPlayVideoViewFail(playVideoData1, true);
                    }
                    break;
                case 106:
                    mLiveView.showToast(R.string.msg_no_authority);
                    break;
                case 107:
                    mLiveView.showToast(R.string.channel_authority_limited);
                    break;
                case 130: // 视频视图抓拍
                    mLiveView.showToast(R.string.msg_screenshot_save_succeed);
                    // The position comes from the bundle that the capture click filled, so the
                    // correct window hides its snapshot image.
                    position = updataData.getInt("currPosition");
                    mLiveView.mLiveVideoViewerManager.hideImageAfterSnapshot(position);
                    break;
                case 131: // 视频视图抓拍失败
                    mLiveView.showToast(R.string.no_sdcard);
                    break;
                case 109:// 开始绘制
                    PlayVideoData playVideoData3 = (PlayVideoData) msg.obj;
                    if (playVideoData3 != null) {
                        mLiveView.mLiveVideoViewerManager.startRender(playVideoData3);
                    }
                    break;
                case 125:
                    // arg1 is a device id. Its windows are stopped before it is logged out, and
                    // negative ids are ignored.
                    if (msg.arg1 > -1) {
                        mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
                        mLiveView.mScDevice.logoutDevice(msg.arg1);
                    }
                    break;
                case 132:
                    mLiveView.showToast(R.string.msg_favorite_add);
                    mLiveView.refreshDeviceListView();
                    break;
                case 149:
                    mLiveView.showToast(R.string.msg_favorite_del);
                    mLiveView.refreshDeviceListView();
                    break;
                case 133:
                    mLiveView.showToast(R.string.msg_relay);
                    break;
                case 148:
                    mLiveView.restoreLiveStatus();
                    mLiveView.mLiveVideoViewerManager.liveIsFavorite();
                    break;
                case 141: // 页面模式修改
                    // The layout is rebuilt only when the chosen view count differs, but the page
                    // text is refreshed either way.
                    if (mLiveView.mLiveVideoViewerManager.getShowViews() != msg.arg1) {
                        mLiveView.mLiveVideoViewerManager.selectedModeAndRefreshViews(msg.arg1, false, false, false);
                    }
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    break;
                case 157:
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    if (mLiveView.mPageModePopupWindow != null) {
                        mLiveView.mPageModePopupWindow.setModeBtnIconByMode(msg.arg1);
                    }
                    break;
                case 142:
                    mLiveView.setToolBarState();
                    break;
                case 147: // 连接失败，关闭单个
                    mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, false, true);
                    mLiveView.showToast(R.string.connect_fail);
                    break;
                case 135: // 关闭单个
                    // A position of -1 skips the stop, but the corner button is still hidden for
                    // arg1.
                    if (msg.arg1 != -1) {
                        mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
                    }
                    mLiveView.hideVideoViewButtonFloat(msg.arg1);
                    break;
                case 134: // 关闭所有 点击所有关闭
                    mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViews();
                    break;
                case 160:// 是否可以切换分页
                    mLiveView.mLiveVideoViewerManager.stopViewPagerScorll(true);

                    break;
                case 161:// 是否可以切换分页
                    mLiveView.mLiveVideoViewerManager.stopViewPagerScorll(false);
                    break;
                // Changes the stream type for the current window and refreshes the open popup.
                // Code 140 makes the same change without touching the popup.
                case 1122:// 选择码流类型
                    mLiveView.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1, mLiveView.mDisPlayMode);
                    mLiveView.refreshQualityPopupWindow(mLiveView.mLiveVideoViewerManager.getCurrPosition());
                    break;
                case 140:
                    mLiveView.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1, mLiveView.mDisPlayMode);
                    break;
                case 139:
                    mLiveView.setRecordBtnImage(msg.arg1);
                    break;
                case 163:
                    mLiveView.setDualTalkBtnImage(msg.arg1);
                    // arg1 sets the talk icon and arg2 controls the corner buttons, so one message
                    // updates both.
                    mLiveView.setVideoViewButtonFloat(msg.arg2);
                    break;
                case 164:
                    mLiveView.showToast(R.string.label_not_support_daul_talker);
                    break;
                case 165:
                    mLiveView.showToast(R.string.label_daul_busy);
                    break;
                case 185:
                    mLiveView.setInstallationMode(msg.arg1);
                    break;
                case 186:
                    mLiveView.setDisPlayMode(msg.arg1);
                    break;
                case 196:
                    // A positive arg1 shows the wait dialog, and zero or a negative value
                    // dismisses it.
                    if (msg.arg1 > 0) {
                        mLiveView.waitDialog.show();
                    } else {
                        mLiveView.waitDialog.dismiss();
                    }
                    break;
                case 168:
                    // Fallback for panels that had zero width at click time: by the time this
                    // message runs, a layout pass has measured the pager, so its own width is
                    // used.
                    mLiveView.mLiveViewPager.setCurrentItem(mLiveView.mLiveViewPager.getCurrentItem(), mLiveView.mLiveViewPager.getWidth());
                    break;
                case 193:
                    int showTag = msg.arg1;
                    // 1 shows both fisheye buttons and any other value hides them, depending on
                    // the current window's capability.
                    if (showTag == 1) {
                        mLiveView.mFishEyesBtn.setVisibility(View.VISIBLE);
                        mLiveView.mFullScreenFishEyesBtn.setVisibility(View.VISIBLE);
                    } else {
                        mLiveView.mFishEyesBtn.setVisibility(View.GONE);
                        mLiveView.mFullScreenFishEyesBtn.setVisibility(View.GONE);
                    }
                    break;
                case 194:
                    // Enters fisheye mode with the GL view passed in the message. arg1 1 also
                    // restores cruise on the renderer and marks it as restored data.
                    mLiveView.mGLView = (OpenGLSurfaceView) msg.obj;
                    mLiveView.mCurrPlayVideoData = mLiveView.mLiveVideoViewerManager.getPlayVideoData(mLiveView.mLiveVideoViewerManager.currPosition);
                    mLiveView.enterFishMode();
                    if (msg.arg1 == 1) {
                        mLiveView.isCruise = true;
                        mLiveView.mGLView.getRenderer().setCruise(true);
                        mLiveView.mGLView.getRenderer().setRestoreData(true);
                    }
                    break;
                case 108:
                    mLiveView.stopRelayVideoViews(msg.getData());
                    break;
                case 136: // 修改设备信息密码
                    mLiveView.updatePasswdSuccessful(msg.getData());
                    break;
                case 137://改变播放窗口大小
                    mLiveView.mLiveVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
                    break;
                case 189:
                    position = updataData.getInt("position");
                    mLiveView.mLiveVideoViewerManager.stopPlayVideoView(position, false, true, false);
                    break;
                case 227:
                    // isRelayMode defaults to false when the message has no bundle.
                    isRelayMode = false;
                    if (updataData != null) {
                        isRelayMode = updataData.getBoolean("isRelayMode");
                    }
                    mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, true, false, isRelayMode);
                    break;
                case 174:
                    mLiveView.mLiveVideoViewerManager.selectAllPlayVideoType(msg.arg1, mLiveView.mDisPlayMode);
                    break;
                case 195:
                    LiveFragment.isLiveToDevice = true;
                    break;
                case 10000:
                    int devId = msg.arg2;
                    // arg1 1 starts the upgrade for the device in arg2, and other values do
                    // nothing.
                    if (msg.arg1 == 1) {
                        mLiveView.mLiveVideoViewerManager.upGradeFTP(devId);
                    }
                    break;
                case 601:
                    int dvrId = msg.arg2;
                    int res = msg.getData().getInt("res");
                    // The new-version check runs only when the bundle's "res" is 1.
                    if (res == 1) {
                        mLiveView.mLiveVideoViewerManager.checkUpGradgeFtpNewVersion(dvrId);
                    }
                    break;
                case 197:
                    mLiveView.showToast(R.string.msg_no_user_right);
                    break;
                case 188:
                    CustomStreamPopupWindow mCustomPopupWindow = (CustomStreamPopupWindow) msg.obj;
                    // The custom stream popup is anchored to the normal-screen quality button.
                    mCustomPopupWindow.showLargePopupWindow(mLiveView.mQualityBtn);
                    break;
                case 166:
                    mLiveView.showToast(R.string.ids_stream_not_support);
                    break;
                case 198:
                    mLiveView.showExportLogDialog(msg.arg1);
                    break;
                case 145:
                    // Both the stop-one icon and the quality popup follow the window in arg1.
                    mLiveView.refreshStopBtnIcon(msg.arg1);
                    mLiveView.refreshQualityPopupWindow(msg.arg1);
                    break;
                case 146:
                    mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.mFullScreenPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
                    mLiveView.refreshStopAllBtnIcon();
                    break;
                case 158:
                    // arg1 1 shows the page-mode button as active and any other value as idle.
                    if (msg.arg1 == 1) {
                        mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
                    } else {
                        mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
                    }
                    break;
                case 167:
                    mLiveView.setFavoriteBtnImage(msg.arg1);
                    break;
                case 169:
                    mLiveView.showToast(R.string.record_done);
                    break;
                case 10008:
                    PlayVideoData playVideoData4 = (PlayVideoData) msg.obj;
                    // Opens the auto-hiding quality popup for the window given in the message. The
                    // null view argument is not used by showQualityPopupWindow.
                    mLiveView.showQualityPopupWindow(true, playVideoData4, null);
                    break;
                case 20002:
                    // The talk icon and corner buttons are reset as if dual talk had ended.
                    mLiveView.setDualTalkBtnImage(0);
                    mLiveView.setVideoViewButtonFloat(0);
                    break;
                case 20003:
                    mLiveView.waitDialog.dismiss();
                    // The light or alarm state arrives as a serialized PreviewCtrlData in the
                    // bundle, with arg1 and arg2 passed on to the manager.
                    PreviewCtrlData previewCtrlData = (PreviewCtrlData) msg.getData()
                            .getSerializable("PreviewCtrlData");
                    mLiveView.mLiveVideoViewerManager.setLigtOrAlarmBg(previewCtrlData, msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    public OpenGLSurfaceView getmGLView() {
        // Gives access to the GL view currently used for fisheye mode.
        return mGLView;
    }

    public void setmGLView(OpenGLSurfaceView mGLView) {
        this.mGLView = mGLView;
    }

    /**
     * Highlights the installation button at index mode and resets the others. A mode outside 0 to
     * 3 highlights none.
     */
    private void setInstallationModeBtn(int mode) {
        for (int i = 0; i < mFishEyeInstallationBtnList.size(); i++) {
            ButtonIcon buttonIcon = mFishEyeInstallationBtnList.get(i);
            MenuData menuData = mFishEyeInstallationList.get(i);
            if (i == mode) {
                buttonIcon.getIcon().setImageResource(menuData.getImagePre());
            } else {
                buttonIcon.getIcon().setImageResource(menuData.getImage());
            }
        }

    }

    /**
     * Shows only the display-mode group for the installation mode. Unlike setInstallationMode, it
     * leaves the device's fisheye mode unchanged. Values outside 0 to 3 change nothing.
     */
    private void setDisPlayModeLayout(int installationMode) {
        if (installationMode == 0) {// ceil
            mCeilModelayout.setVisibility(View.VISIBLE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.GONE);
        } else if (installationMode == 1) {// desktop
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.VISIBLE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.GONE);
        } else if (installationMode == 2) {// wall
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.VISIBLE);
            mTiltModeLayout.setVisibility(View.GONE);
        } else if (installationMode == 3) {// tilt
            mCeilModelayout.setVisibility(View.GONE);
            mDesktopModeLayout.setVisibility(View.GONE);
            mWallModeLayout.setVisibility(View.GONE);
            mTiltModeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before exporting the login log of the device at position. The dialog cannot be
     * dismissed by touching outside it, and Cancel only closes it.
     */
    public void showExportLogDialog(final int position) {
        new AlertDialog(getActivity()).builder().setTitle("Notice").setMsg(R.string.msg_exportlog_content)
                .setPositiveButton(R.string.bt_export, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        sendLoginLog(getActivity(), position);
                    }
                }).setNegativeButton(R.string.bt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        })
                .setCancelable(false).show();

    }

    private File shareFile = null;

    /**
     * Shares log.txt from the export directory through an ACTION_SEND chooser, using the device's
     * log name as the subject. On Android N and above, a FileProvider content URI with authority
     * package name + ".fileprovider" and read permission is used, and on older versions a plain
     * file URI.
     */
    private void sendLoginLog(Context context, int position) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByPosition(position);
        String filepath = ApplicationAttr.getExportLoginLogDir() + "log.txt";
        if ("".equals(filepath)) {
            return;
        }
        shareFile = new File(filepath);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String subject = dev.getLoginLogName();
        String body = "\n";
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        if (null != shareFile) {
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", shareFile);
            }else {
                contentUri = Uri.fromFile(shareFile);
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            emailIntent.setType("application/octet-stream");
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.choose_email_sender)));
        }

    }
}
