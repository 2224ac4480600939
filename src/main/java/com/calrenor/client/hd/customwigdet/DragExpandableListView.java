/*
 * Tracks a drag from a long press to the finger's release in mDragGroup and mDragChild; while one
 * is on, this view handles every touch instead of the list. On release the manager maps the raw
 * screen point to a window index, and the dragged channel, or each channel of the group in turn,
 * goes to consecutive windows from there. setLiveVideoViewerManager must be called before any tap
 * or long press reaches the list, since both use the manager.
 */
package com.calrenor.client.hd.customwigdet;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.hd.mediamanager.PlayVideoViewerManager;
import com.calrenor.client.viewdata.ChildInfo;
import com.calrenor.client.viewdata.GroupInfo;

import java.util.List;

/**
 * The live view's device list. A tap on a channel plays it in the current window; a long press
 * drags a channel, or a whole group, onto a window, which plays it there (160 and 161 hold the
 * pager still meanwhile). A device released where no window is asks for its login log (198).
 */
public class DragExpandableListView extends ExpandableListView {
    private PlayVideoViewerManager mLiveVideoViewerManager;
    /**
     * -1 while no drag is on; otherwise the dragged group's index.
     */
    private int mDragGroup = -1;
    /**
     * -1 when a whole group is dragged.
     */
    private int mDragChild = -1;

    public DragExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Channels are read from the adapter's group in display order.
                ChildInfo child = getGroupInfo(groupPosition).getListChilds().get(childPosition);
                mLiveVideoViewerManager.onViewStopDrag(child.getDeviceName(), child.getChannel(), 1,
                        mLiveVideoViewerManager.getCurrPosition(), -1, true);
                return true;
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat position is split into group and child; a long press on a group header
                // leaves the child at -1, so the whole group is dragged.
                long packed = getExpandableListPosition(position);
                mDragGroup = getPackedPositionGroup(packed);
                mDragChild = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                        ? getPackedPositionChild(packed) : -1;
                // 160 tells the manager's handler that a drag began.
                sendMessage(160, 0);
                return true;
            }
        });
    }

    public void setLiveVideoViewerManager(PlayVideoViewerManager manager) {
        mLiveVideoViewerManager = manager;
    }

    private GroupInfo getGroupInfo(int groupPosition) {
        return (GroupInfo) getExpandableListAdapter().getGroup(groupPosition);
    }

    private void sendMessage(int what, int arg1) {
        Handler handler = mLiveVideoViewerManager.getHandler();
        // Without a handler the message is dropped.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag on, the list behaves as usual, scrolling included.
        if (mDragGroup < 0) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancel never drops onto a window.
            int position = action == MotionEvent.ACTION_UP
                    ? mLiveVideoViewerManager.getPositionAtScreen((int) ev.getRawX(), (int) ev.getRawY()) : -1;
            GroupInfo group = getGroupInfo(mDragGroup);
            List<ChildInfo> childs = group.getListChilds();
            if (position >= 0) {
                // A 4-channel group dropped on window 2 sends channels 0 to 3 to windows 2 to 5; a
                // single channel 3 dropped there goes to window 2 alone.
                int from = mDragChild >= 0 ? mDragChild : 0;
                int to = mDragChild >= 0 ? mDragChild + 1 : childs.size();
                for (int i = from; i < to; i++) {
                    mLiveVideoViewerManager.onViewStopDrag(childs.get(i).getDeviceName(), childs.get(i).getChannel(), 1,
                            position + i - from, -1, true);
                }
                // The drop window then becomes the selected one.
                mLiveVideoViewerManager.itemPositionClick(position);
            } else if (action == MotionEvent.ACTION_UP && mDragChild < 0 && !group.isFavorite()) {
                DevicesManager devicesManager = DevicesManager.getInstance(getContext());
                EyeHomeDevice dev = devicesManager.getEyeHomeDeviceByDevName(group.getGroupName());
                if (dev != null) {
                    sendMessage(198, devicesManager.getEyeHomeDeviceInPos(dev.getDvrId()));
                }
            }
            // Reset on every release or cancel, so the next touch goes to the list again.
            mDragGroup = -1;
            sendMessage(161, 0);
        }
        // During a drag every event is consumed, so the list does not scroll under the finger.
        return true;
    }
}
