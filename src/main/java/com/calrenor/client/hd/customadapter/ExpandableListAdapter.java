/*
 * Adapts GroupInfo and ChildInfo lists to an expandable list. Each row looks its device up in
 * DevicesManager by name while binding, so login changes show on the next redraw without the
 * adapter keeping state. Group rows show a logout button only in type 0, for a logged-in device
 * that is not the favorites; channel rows are green while playing in the live view, white when
 * online and grey otherwise. The list is held by reference, not copied.
 */
package com.calrenor.client.hd.customadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.hd.mediamanager.PlayVideoViewerManager;
import com.calrenor.client.viewdata.ChildInfo;
import com.calrenor.client.viewdata.GroupInfo;

import java.util.List;

/**
 * The device list: a group per device (or the favorites) with its channels. A channel shows
 * whether it is online and, in the live view, whether a window plays it.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<GroupInfo> mListGroups;
    private Handler mHandler;
    /**
     * Only 0 is tested here.
     */
    private int mType;
    /**
     * False until setFlagLiveOrPlayback(true), so the playing colour is off by default.
     */
    private boolean isLive;

    /**
     * type 0: a device's row has a logout button (125 with its dvrId).
     */
    public ExpandableListAdapter(Context context, List<GroupInfo> listGroups, Handler handler, int type) {
        mContext = context;
        mListGroups = listGroups;
        mHandler = handler;
        mType = type;
    }

    public void setFlagLiveOrPlayback(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public int getGroupCount() {
        return mListGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mListGroups.get(groupPosition).getListChilds().size();
    }

    @Override
    public GroupInfo getGroup(int groupPosition) {
        return mListGroups.get(groupPosition);
    }

    @Override
    public ChildInfo getChild(int groupPosition, int childPosition) {
        return mListGroups.get(groupPosition).getListChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; hasStableIds is false because they shift when the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps the last group's state, so its text, visibility and listener
            // are all set again below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_group, parent, false);
        }
        GroupInfo group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.device_list_group_name)).setText(group.getGroupName());
        View logout = convertView.findViewById(R.id.device_list_group_logout);
        // The favorites group is no device; any other group name is taken as a device name.
        final EyeHomeDevice dev = group.isFavorite() ? null
                : DevicesManager.getInstance(mContext).getEyeHomeDeviceByDevName(group.getGroupName());
        logout.setVisibility(mType == 0 && dev != null && dev.isLogined() ? View.VISIBLE : View.GONE);
        // The listener captures this row's dev and is replaced at each bind, so a recycled view
        // does not act on a former group's device.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 125 carries the dvrId in arg1; the handler does the logout.
                mHandler.sendMessage(mHandler.obtainMessage(125, dev.getDvrId(), 0));
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_child, parent, false);
        }
        ChildInfo child = getChild(groupPosition, childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.device_list_child_name);
        name.setText(child.getChannelName());
        EyeHomeDevice dev = DevicesManager.getInstance(mContext).getEyeHomeDeviceByDevName(child.getDeviceName());
        // Online needs the device held, logged in, and the channel within the count in its login
        // response.
        boolean isOnline = dev != null
                && DevicesManager.getInstance(mContext).checkChannleIsOnline(dev.getDvrId(), child.getChannel());
        // Green, for a channel playing in a window, takes precedence over the online and offline
        // colours.
        if (isLive && PlayVideoViewerManager.getInstance().isPlaying(child.getDeviceName(), child.getChannel())) {
            name.setTextColor(0xff00c853);
        } else {
            name.setTextColor(isOnline ? Color.WHITE : Color.GRAY);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every channel is selectable, so channel taps reach the list's child click listener.
        return true;
    }
}
