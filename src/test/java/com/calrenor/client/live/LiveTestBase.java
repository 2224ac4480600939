package com.calrenor.client.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.hd.activity.LiveFragment;
import com.calrenor.client.hd.activity.MainFragmentActivity;
import com.calrenor.client.hd.mediamanager.PlayVideoViewerManager;
import com.calrenor.client.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The pad started on its Live entry with the devices of addDevices in the database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class LiveTestBase {
    protected ActivityController<MainFragmentActivity> controller;
    protected MainFragmentActivity main;
    protected PlayVideoViewerManager manager;
    protected EyeHomeDevice front;

    @Before
    public void startPad() throws Exception {
        TestUtil.resetSingletons();
        TestUtil.agreePrivacy();
        LiveFragment.isLiveToDevice = false;
        addDevices();
        start(null);
        idle(3000);
    }

    /** Starts the pad's main screen (intent null: from the launcher) and waits for its logins. */
    protected void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        main = controller.get();
        manager = PlayVideoViewerManager.getInstance();
        front = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Front");
        // Every device the recorder accepts (all but those without a user) is logged in.
        TestUtil.waitFor(() -> {
            for (EyeHomeDevice dev : DevicesManager.getInstance(main).getAllDevices()) {
                if (!dev.isLogined() && !dev.getUser().isEmpty()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** "Front" (an NVR, 4 channels, channel 2 a favorite) and "Broken", which the recorder refuses. */
    protected void addDevices() {
        TestUtil.addDevice("Front", "admin", 4, 1, 0, null, 0);
        TestUtil.addDevice("Broken", "", 2, 0, 0, null, 0);
        DBhelper.getInstance(TestUtil.app()).getWritableDatabase().execSQL(
                "INSERT INTO favorite (device_name, channel) VALUES (?, ?)", new Object[]{"Front", 2});
    }

    /** Ends the screen, so that its receivers and the fisheye flag do not reach the next test. */
    @After
    public void stopPad() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper's clock on by ms. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected LiveFragment live() {
        return (LiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The resource the button's icon shows. */
    protected int icon(int id) {
        return shadowOf(((ButtonIcon) main.findViewById(id)).getIcon().getDrawable()).getCreatedFromResId();
    }

    protected ExpandableListView list() {
        return (ExpandableListView) main.findViewById(R.id.device_list_expandble);
    }

    /** The row of a channel (child >= 0) or of a group (child -1), expanded and laid out. */
    protected View row(int group, int child) {
        list().expandGroup(group);
        ShadowLooper.idleMainLooper();
        int flat = list().getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        return list().getChildAt(flat - list().getFirstVisiblePosition());
    }

    /** Taps a channel of the list: it plays in the current window. */
    protected void tapChannel(int group, int child) {
        View row = row(group, child);
        list().performItemClick(row, list().getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
    }

    protected PlayVideoData window(int position) {
        return manager.getPlayVideoData(position);
    }

    protected void waitPlaying(int... positions) throws Exception {
        for (int position : positions) {
            TestUtil.waitFor(() -> window(position).isPlayed());
        }
    }

    /** A touch at the screen point (x, y), dispatched to the view. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.offsetLocation(-loc[0], -loc[1]);
        view.dispatchTouchEvent(event);
    }

    /** Presses the middle of "from" inside "target" long enough for a long press, and releases at (x, y). */
    protected static void longPressAndDrop(View target, View from, float x, float y) {
        int[] loc = new int[2];
        from.getLocationOnScreen(loc);
        touch(target, MotionEvent.ACTION_DOWN, loc[0] + from.getWidth() / 2f, loc[1] + from.getHeight() / 2f);
        idle(ViewConfiguration.getLongPressTimeout() * 2L);
        touch(target, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** The screen point in the middle of a live window. */
    protected float[] centre(int position) {
        View view = manager.getVideoViewerLayout(position);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new float[]{loc[0] + view.getWidth() / 2f, loc[1] + view.getHeight() / 2f};
    }
}
