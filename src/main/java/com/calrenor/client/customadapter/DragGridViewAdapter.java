package com.calrenor.client.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gc.materialdesign.views.ButtonIcon;
import com.calrenor.client.R;
import com.calrenor.client.customwidget.VideoViewerLayout;
import com.calrenor.client.mediamanager.VideoViewerModule;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description AdapterStructure for display videoviewer
 *
 */
public class DragGridViewAdapter extends BaseAdapter{

	private static final String TAG = DragGridViewAdapter.class.getSimpleName();
	private Context context = null;
	private ArrayList<VideoViewerLayout> videoViewerLayoutList = null;	//list for videoviewer data
	public VideoViewerModule videoViewerModule	=	null;	//module for videoviewer
	private VideoViewerLayout[] videoViewsLayout = null;
	
	/**
	 * Every constructor fills the list in the module's array order, so position i starts as
	 * videoViewsLayout[i]. The layouts come from the module, so listeners set by a later adapter
	 * replace those set on the same buttons by an earlier one.
	 */
	public DragGridViewAdapter(Context c) {
		context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	
	/**
	 * @param c
	 * @param btnTouch touch listener for the refresh button
	 * @param btnClick click listener for the refresh button
	 */
	public DragGridViewAdapter(Context c,OnTouchListener btnTouch,OnClickListener btnClick) {
		context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		ButtonIcon workBtn ;
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			workBtn = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			workBtn.setOnTouchListener(btnTouch);
			workBtn.setOnClickListener(btnClick);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * @param c
	 * @param PlusTouch touch listener for the plus button
	 * @param PlusClick click listener for the plus button
	 * @param mHandler
	 */
	public DragGridViewAdapter(Context c,OnTouchListener PlusTouch,OnClickListener PlusClick,Handler mHandler) {
		context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		int max = videoViewsLayout.length;
		ButtonIcon workBtn ;
		for (int i = 0; i < max; i++) {
			videoViewsLayout[i].setmHandler(mHandler);
			videoViewsLayout[i].setBgColor(true);
			workBtn = videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn();
			workBtn.setOnTouchListener(PlusTouch);
			workBtn.setOnClickListener(PlusClick);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * @param c
	 * @param btnTouch touch listener for the refresh button
	 * @param btnClick click listener for the refresh button
	 * @param alarmClick click listener for the light and alarm buttons
	 */
	public DragGridViewAdapter(Context c,OnTouchListener btnTouch,OnClickListener btnClick,OnClickListener alarmClick) {
		context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		ButtonIcon workBtn ;
		ButtonIcon lightbtn;
		ButtonIcon alarmbtn;
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			workBtn = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			lightbtn = videoViewsLayout[i].getVideoViewer().getmShowLightBtn();
			alarmbtn = videoViewsLayout[i].getVideoViewer().getmShowAlarmBtn();
			// The tags start as the "on" drawable ids each time an adapter is built, whatever
			// state the buttons had before.
			lightbtn.setTag(R.drawable.window_light_on);
			alarmbtn.setTag(R.drawable.window_alarm_on);
			workBtn.setOnTouchListener(btnTouch);
			workBtn.setOnClickListener(btnClick);
			lightbtn.setOnClickListener(alarmClick);
			alarmbtn.setOnClickListener(alarmClick);//set click for alarm , light btn
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}

	/**
	 * @param c
	 * @param PlusTouch touch listener for the plus button
	 * @param PlusClick click listener for the plus button
	 * @param refreshTouch touch listener for the refresh button
	 * @param refreshClick click listener for the refresh button
	 * @param mHandler
	 */
	public DragGridViewAdapter(Context c,OnTouchListener PlusTouch,OnClickListener PlusClick,
									OnTouchListener refreshTouch,OnClickListener refreshClick,Handler mHandler) {
		context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		int max = videoViewsLayout.length;
		ButtonIcon plusbtn;
		ButtonIcon workbtn ;
		for (int i = 0; i < max; i++) {
			videoViewsLayout[i].setmHandler(mHandler);
			videoViewsLayout[i].setBgColor(true);
			plusbtn = videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn();
			workbtn = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			plusbtn.setOnTouchListener(PlusTouch);
			plusbtn.setOnClickListener(PlusClick);
			workbtn.setOnTouchListener(refreshTouch);
			workbtn.setOnClickListener(refreshClick);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * @param c
	 * @param PlusTouch touch listener for the plus button
	 * @param PlusClick click listener for the plus button
	 * @param refreshTouch touch listener for the refresh button
	 * @param refreshClick click listener for the refresh button
	 * @param alarmClick click listener for the light and alarm buttons
	 * @param mHandler
	 */
	public DragGridViewAdapter(Context c,OnTouchListener PlusTouch,OnClickListener PlusClick,
			OnTouchListener refreshTouch,OnClickListener refreshClick,OnClickListener alarmClick,Handler mHandler) {
	context	=	c;
		videoViewerLayoutList	=	new ArrayList<VideoViewerLayout>();
		videoViewerModule	= VideoViewerModule.getInstance(context); 
		videoViewsLayout	= videoViewerModule.getVideoViewsLayout();
		int max = videoViewsLayout.length;
		ButtonIcon plusbtn;
		ButtonIcon workbtn ;
		ButtonIcon lightbtn;
		ButtonIcon alarmbtn;
		for (int i = 0; i < max; i++) {
			videoViewsLayout[i].setmHandler(mHandler);
			videoViewsLayout[i].setBgColor(true);
			plusbtn = videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn();
			workbtn = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			lightbtn = videoViewsLayout[i].getVideoViewer().getmShowLightBtn();
			alarmbtn = videoViewsLayout[i].getVideoViewer().getmShowAlarmBtn();
			lightbtn.setTag(R.drawable.window_light_on);
			alarmbtn.setTag(R.drawable.window_alarm_on);
			plusbtn.setOnTouchListener(PlusTouch);
			plusbtn.setOnClickListener(PlusClick);
			workbtn.setOnTouchListener(refreshTouch);
			workbtn.setOnClickListener(refreshClick);
			lightbtn.setOnClickListener(alarmClick);
			alarmbtn.setOnClickListener(alarmClick);//set click for alarm , light btn
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * Only delegates to BaseAdapter, which tells the attached grid to redraw.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return videoViewerLayoutList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * A single view type matches getView, which hands back prebuilt layouts and never converts one
	 * type into another.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Returns null instead of throwing for a position outside the list.
	 */
	public View getItem(int position) {
		return position >= 0 && position < videoViewerLayoutList.size()?videoViewerLayoutList.get(position):null;
	}

	/**
	 * Ids follow the slot, not the layout, so after an exchange the same id names a different
	 * layout.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the held layout itself, ignores convertView and never inflates, so every position
	 * always maps to one fixed view instance. Out-of-range positions throw from the list, unlike
	 * getItem.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return videoViewerLayoutList.get(position);
	}
	
	/**
	 * Swaps the two layouts in place and refreshes the grid. Equal positions, or either one at or
	 * past the size, leave the list unchanged and send no notification.
	 */
	public void exchange(int dragPosititon ,int dropPosition){
		int max = videoViewerLayoutList.size();
		
		if (dragPosititon < max && dropPosition < max && dragPosititon != dropPosition) {
			// set returns the element it replaced, so tempDrag is the layout that was at
			// dragPosititon before the swap.
			VideoViewerLayout tempDrag = videoViewerLayoutList.set(dragPosititon, videoViewerLayoutList.get(dropPosition));
			videoViewerLayoutList.set(dropPosition, tempDrag);
			notifyDataSetChanged();
		}
	}
	
	public List<VideoViewerLayout> getVideoViewerLayoutList(){
		return videoViewerLayoutList;
	}
	
	/**
	 * Positions outside the list are ignored.
	 */
	public void layoutPushVideoViewer(int position,boolean bl){
		if (position >= 0 && position < videoViewerLayoutList.size()) {
			VideoViewerLayout vsl = videoViewerLayoutList.get(position);//get by position
			vsl.pushVideoViewer();
		}
	}

	public void layoutPopVideoViewer(int position){
		if (position >= 0 && position < videoViewerLayoutList.size()) {
			VideoViewerLayout vsl = videoViewerLayoutList.get(position);
			// The layout's current width and height are read before popVideoViewer runs and are
			// passed to setPopVideoViewer.
			vsl.setPopVideoViewer(vsl.getWidth(),vsl.getHeight());
			vsl.popVideoViewer();
		}
	}
	
	/**
	 * Reads the array from the module again and walks it in the module's order, so earlier
	 * exchanges in this adapter do not change which layouts are initialised.
	 */
	public void initPTZArrowTool() {
		// Init VideoViewer of VideoViewerModule.java
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		
		for (int i = 0, max = videoViewsLayout.length; i < max ; i++ ) {
			videoViewsLayout[i].initPTZArrowLayout();
		}
	}
}
