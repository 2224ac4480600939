/*
 * Lets the user view and change one device channel's deterrence settings: the flood light switch,
 * its brightness and the audio alarm. The device comes from the "devicename" intent extra, and the
 * spinner lists only the channels that support light or alarm. Each read and each write shows
 * waitDialog, runs on a new worker thread and reports back through ProcessHandler. A 20003 message
 * hands settings to refreshLayout, which redraws the widgets and then posts a 1102 message, so
 * every load or save ends in a success or failure toast. Switch listeners are detached whenever
 * widgets are set from device values.
 */
package com.calrenor.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.calrenor.client.R;
import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.customwidget.HeadLayout;
import com.calrenor.client.customwidget.Switch;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.mediamanager.LiveVideoViewerManager;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.util.AppUtil;
import com.calrenor.client.util.CrashApplication;
import com.calrenor.client.viewdata.PreviewCtrlData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfDeterrenceSetupActivity extends AppBaseActivity {
	private List<Integer> mSupportChannelIdList;
	/**
	 * Display names in the same order as mChannelIdList, so a spinner position indexes both lists.
	 */
	private ArrayList<String> mSupportChannelList = new ArrayList<String>();
	private List<Integer> mChannelIdList = new ArrayList<Integer>();
	private Spinner mSpinner;
	private Switch mAlarmSwitch, mLightSwitch;
	private SeekBar mSeekBar;
	private DataUpdater mDataUpdater;
	/**
	 * Last settings read or written; refreshView sends this cached value when the device is not
	 * logged in.
	 */
	private PreviewCtrlData mPreviewCtrlParameter;
	/**
	 * Set to -1 when the spinner position has no matching id; refreshView skips negative channels.
	 */
	private int mOperateChannelId;
	private String mCurrDeviceName;
	private ProcessHandler mHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private SCDevice mScDevice;
    private LiveVideoViewerManager mLiveVideoViewerManager;
	/**
	 * The device is written only when the finger is lifted, not on every progress step while
	 * dragging.
	 */
	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the brightness field is replaced; the other settings are read fresh from the
			// device first.
			setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId,R.id.conf_deterrencesetup_seekbar,true);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private CompoundButton.OnCheckedChangeListener mSwitchCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.conf_deterrencesetup_lightswitch:
					setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId,buttonView.getId(),isChecked);
					break;
				case R.id.conf_deterrencesetup_alarmswitch:
					// Turning the alarm on waits for confirmation in a dialog, while turning it
					// off is written at once.
					if (isChecked) {
						showDialog(mCurrEyeHomeDevice,mOperateChannelId,buttonView.getId(),isChecked);
					} else {
						setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId,buttonView.getId(),isChecked);
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_deterrencesetup);
		application = (CrashApplication) getApplication();
		// initDevice must come first: getChannelList in initView needs mCurrEyeHomeDevice, and
		// spinner selection starts refreshView, which needs mHandler.
		initDevice();
		initView();
		setHeadListener();
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		if (!isRegister) {
			isRegister = true;
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (!isRegister) {
			isRegister = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	private List<String> getChannelList() {
		List<String> list = new ArrayList<String>();
		if (mCurrEyeHomeDevice != null) {
			// Stays 0 when the device has no login response, and is passed to getChannelName as
			// the analog channel count.
			int AnalogChNum =0;
			if (null!=mCurrEyeHomeDevice.getLoginRsp()) {
				AnalogChNum =mCurrEyeHomeDevice.getLoginRsp().getAnalogChNum();
			}
			// Cleared before refilling so ids and names stay aligned even if this runs again.
			mChannelIdList.clear();
			mChannelIdList.addAll(AppUtil.getSupportLightOrAlarmList(this, mCurrEyeHomeDevice));
			for (int i = 0; i < mChannelIdList.size(); i++) {
				String channelName = AppUtil.getChannelName(this, mChannelIdList.get(i),AnalogChNum);
				list.add(channelName);
			}
		}
		return list;
	}

	private void initView() {
		mSpinner = (Spinner) findViewById(R.id.conf_deterrencesetup_spinner);
		mAlarmSwitch = (Switch) findViewById(R.id.conf_deterrencesetup_alarmswitch);
		mLightSwitch = (Switch) findViewById(R.id.conf_deterrencesetup_lightswitch);
		mSeekBar = (SeekBar) findViewById(R.id.conf_deterrencesetup_seekbar);
		mAlarmSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
		mLightSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		// Brightness ranges 0 to 100; the bar stays disabled until a load reports the light mode
		// as 1.
		mSeekBar.setMax(100);
		mSeekBar.setEnabled(false);
		mSupportChannelList.addAll(getChannelList());
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item,
				mSupportChannelList.toArray(new String[mSupportChannelList.size()]));
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(channelSpinnerAdapter);
		mSpinner.setSelection(0);
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: with ids [0, 2, 5], position 1 selects channel 2; an empty list leaves
				// -1 and nothing is loaded.
				mOperateChannelId = -1;
				if ((position >= 0) && (position < mChannelIdList.size())) {
					mOperateChannelId = mChannelIdList.get(position);
				}
				refreshView(mOperateChannelId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * The confirm button writes using the values captured at the moment the switch was turned on.
	 */
	private void showDialog(final EyeHomeDevice eyeHomeDevice,final int channel,final int viewID,final boolean isChecked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				R.string.title_notice).setMessage(R.string.msg_confirm_open_light_alarm);
		builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPreviewCtrlParameter(eyeHomeDevice, channel,viewID, isChecked);
					}
				});
		builder.setNegativeButton(R.string.bt_cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() fires the OnCancelListener below, which is also reached by back
						// or an outside touch, so every non-confirm path resets the switch.
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The alarm stays off, so the switch goes back off without a write.
						mAlarmSwitch.setOnCheckedChangeListener(null);
						mAlarmSwitch.setChecked(false);
						mAlarmSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
					}
				});
		builder.create().show();
	}

	
	
	/**
	 * The synchronized modifier covers only starting the thread; the blocking device read runs on
	 * the worker.
	 */
	private synchronized void refreshView(final int channel) {
		if (channel < 0) {
			return;
		}
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Defaults to the cached settings; if the device is not logged in and nothing is
				// cached, null reaches refreshLayout and gives the failure toast.
				PreviewCtrlData previewCtrlData = mPreviewCtrlParameter;
				if(mCurrEyeHomeDevice.isLogined()){
					mPreviewCtrlParameter = previewCtrlData = getPreviewCtrlParameter(mCurrEyeHomeDevice, channel);
				}
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putSerializable("PreviewCtrlData", previewCtrlData);
					msg.setData(bundle);
					msg.what = 20003;
					// arg1 carries the channel that was loaded through to refreshLayout.
					msg.arg1 = channel;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Blocking call, run on worker threads. It prepares the channel's settings on the device, then
	 * fetches them by DVR id. Only a positive return from the init counts as success; a null
	 * device or a failed init gives null.
	 */
	public PreviewCtrlData getPreviewCtrlParameter(EyeHomeDevice eyeHomeDevice,int channel) {
		PreviewCtrlData previewCtrlData = null;
		if (eyeHomeDevice == null) {
			return null;
		}
		int ret = mScDevice.initPreviewCtrlParameter(eyeHomeDevice.getDvrId(),channel);
		if (ret > 0) {
			previewCtrlData = mScDevice.getPreviewCtrlParameter(eyeHomeDevice.getDvrId());
		}
		return previewCtrlData;
	}

	/**
	 * Read-modify-write: current settings are fetched, only the fields tied to viewId are
	 * overwritten, and the whole record is written back. ischecked is used for the two switches
	 * only; the Save and seek bar cases read the widgets instead.
	 */
	public synchronized void setPreviewCtrlParameter(final EyeHomeDevice eyeHomeDevice,final int channel,final int viewId,final boolean ischecked) {
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PreviewCtrlData previewCtrlData = getPreviewCtrlParameter(eyeHomeDevice, channel);
				// A failed read ends the wait with the failure toast.
				if (previewCtrlData == null) {
					if (mHandler != null) {
						mHandler.obtainMessage(1102, -1, 0).sendToTarget();
					}
					return;
				}
				switch (viewId) {
					case R.id.conf_deterrencesetup_head:
						// Save copies all three widgets, so whatever the screen shows replaces the
						// device's values in one write.
						previewCtrlData.setFloodLightMode(mLightSwitch.isChecked() ? 1 : 0);
						previewCtrlData.setAudioAlarmSwitch(mAlarmSwitch.isChecked() ? 1 : 0);
						previewCtrlData.setFloodLightValue(mSeekBar.getProgress());
						break;
					case R.id.conf_deterrencesetup_seekbar:
						previewCtrlData.setFloodLightValue(mSeekBar.getProgress());
						break;
					case R.id.conf_deterrencesetup_alarmswitch:
						previewCtrlData.setAudioAlarmSwitch(ischecked?1:0);
						break;
					case R.id.conf_deterrencesetup_lightswitch:
						previewCtrlData.setFloodLightMode(ischecked?1:0);
						break;
				}
				mPreviewCtrlParameter = previewCtrlData;
				int ret = mScDevice.setPreviewCtrlParameter(eyeHomeDevice.getDvrId(), previewCtrlData);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					// A negative result means the write failed; otherwise the written settings go
					// through refreshLayout, which redraws the widgets and gives the success
					// toast.
					if (ret < 0) {
						msg.what = 1102;
						msg.arg1 = -1;
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("PreviewCtrlData",previewCtrlData);
						msg.setData(bundle);
						msg.what = 20003;
						msg.arg1 = channel;
					}
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.conf_deterrencesetup_head);
		mHead.setTitle(R.string.undo, R.string.remote_deterrence_setting,
				R.string.bt_save, 0);
		mHead.mUndoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHead.mNextTextBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the head layout's id to select the case that copies every widget value; the
				// true argument has no effect there.
				setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId,R.id.conf_deterrencesetup_head,true);
			}
		});
	}
	
	private void initDevice() {
		// Created first because DevicesManager and LiveVideoViewerManager are both given this
		// handler.
		mHandler = new ProcessHandler(this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
		mDevManager.setAddDevHandler(mHandler);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		// The DataUpdater is attached to SCDevice only the first time this activity fetches it.
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		mLiveVideoViewerManager = new LiveVideoViewerManager(mHandler);
		if (!isRegister) {
			isRegister = true;
		}
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				mCurrDeviceName = data.getString("devicename");
				// Without a non-empty name, mCurrEyeHomeDevice stays null, so the channel list is
				// empty and no load starts.
				if (mCurrDeviceName != null && !mCurrDeviceName.equals("")) {
					this.mCurrEyeHomeDevice = this.mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}
			}
		}
	}

	/**
	 * Caches the settings and redraws the widgets, then posts a 1102 message: arg1 is 1 when
	 * settings are present, or -1 when they are null. The widgets are left unchanged on null.
	 */
	public void refreshLayout(PreviewCtrlData previewCtrlData, int channelId) {
		mPreviewCtrlParameter = previewCtrlData;
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 1102;
		msg.arg1 = -1;
		if (mPreviewCtrlParameter != null) {
			int audioAlarmSwitch = mPreviewCtrlParameter.getAudioAlarmSwitch();
			int floodLightMode = mPreviewCtrlParameter.getFloodLightMode();
			int floodLightValue = mPreviewCtrlParameter.getFloodLightValue();
			// Example: floodLightMode 1, audioAlarmSwitch 0, floodLightValue 60 turns the light
			// switch on, leaves the alarm off, and enables the bar at 60.
			boolean checkedIsLight = (floodLightMode == 1) ? true : false;
			boolean checkedIsAlarm = (audioAlarmSwitch == 1) ? true : false;
			// The listeners are off while the device's values are shown, so a load writes and asks
			// nothing.
			mLightSwitch.setOnCheckedChangeListener(null);
			mAlarmSwitch.setOnCheckedChangeListener(null);
			mLightSwitch.setChecked(checkedIsLight);
			mAlarmSwitch.setChecked(checkedIsAlarm);
			mLightSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
			mAlarmSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
			mSeekBar.setProgress(floodLightValue);
			// Brightness can only be changed while the light switch shows on.
			mSeekBar.setEnabled(checkedIsLight);
			msg.arg1 = 1;
		}
		mHandler.sendMessage(msg);
	}

	public void refreshmCurrEyeHomeDevice() {
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive;
	 * messages that arrive after it is collected are ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfDeterrenceSetupActivity> mWeakReference;

		public ProcessHandler(ConfDeterrenceSetupActivity alarmActivity) {
			mWeakReference = new WeakReference<ConfDeterrenceSetupActivity>(
					alarmActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			final ConfDeterrenceSetupActivity confLightOrAlarmActivity = mWeakReference.get();
			if (confLightOrAlarmActivity != null) {
				// 20003 carries fresh preview settings, 1102 reports the outcome as a toast
				switch (msg.what) {
					case 601:
					case 602:
						int curr_dvrId = confLightOrAlarmActivity.mCurrEyeHomeDevice.getDvrId();
						if (curr_dvrId == msg.arg2) {
						}
						confLightOrAlarmActivity.refreshmCurrEyeHomeDevice();
						break;
					case 20003:
						// Dismissing here and again for the 1102 message that refreshLayout posts;
						// the second dismiss has no visible effect.
						confLightOrAlarmActivity.waitDialog.dismiss();
						Bundle data = msg.getData();
						PreviewCtrlData previewCtrlData = (PreviewCtrlData) data.getSerializable("PreviewCtrlData");
						confLightOrAlarmActivity.refreshLayout(previewCtrlData,msg.arg1);
						break;
					case 1102:
						confLightOrAlarmActivity.waitDialog.dismiss();
						// Success is any positive arg1; refreshLayout sends 1, and failed reads or
						// writes send -1.
						if (msg.arg1 > 0) {
							confLightOrAlarmActivity
									.showToast(R.string.msg_refresh_success);
						} else {
							confLightOrAlarmActivity
									.showToast(R.string.msg_refresh_failed);
						}
						break;
				}
			}
		}
	}

}
