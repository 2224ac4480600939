/*
 * Shows and edits a device channel's deterrence settings (audio alarm switch, flood light switch
 * and brightness seek bar) inside an Android settings panel. onResume looks up the device by name
 * and fills the spinner with channels that support light or alarm. Picking a channel reads that
 * channel's parameters on a worker thread. The result is posted to ProcessHandler on the view's
 * thread, where refreshLayout updates the widgets and then posts a message that dismisses the wait
 * dialog and shows a toast. Every edit goes through setPreviewCtrlParameter, which rereads the
 * device's values, changes the requested field, writes them back and posts the result the same
 * way. Worker threads and the handler share mPreviewCtrlParameter, and the (Context, Handler)
 * constructor must have run before onResume.
 */
package com.calrenor.client.hd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calrenor.client.R;
import com.calrenor.client.customwidget.DataUpdater;
import com.calrenor.client.customwidget.ProgressDialog;
import com.calrenor.client.customwidget.Switch;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.hd.customwigdet.BaseLinearLayout;
import com.calrenor.client.mediamanager.LiveVideoViewerManager;
import com.calrenor.client.network.SCDevice;
import com.calrenor.client.util.AppUtil;
import com.calrenor.client.viewdata.PreviewCtrlData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RemoteSettingDeterrenceSetupLayout extends BaseLinearLayout {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Shown before each background read or write and dismissed by the handler on message 1102 or
	 * 20003, so it stays up while a request is pending.
	 */
	private ProgressDialog waitDialog;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private String mCurrDeviceName;

	private List<Integer> mSupportChannelIdList;

	private DevicesManager mDevManager;

	/**
	 * Last parameters read or written; refreshView posts this cached value instead of a fresh read
	 * when the device is not logged in.
	 */
	private PreviewCtrlData mPreviewCtrlParameter;
	/**
	 * Channel id chosen in the spinner, or -1 when the position is out of range; every switch and
	 * seek bar edit targets it.
	 */
	private int mOperateChannelId;

	private LiveVideoViewerManager mLiveVideoViewerManager;

	private Switch mAlarmSwitch;
	private Switch mLightSwitch;

	private SeekBar mSeekBar;
	private Spinner mSpinner;

	/**
	 * Display names that line up by index with the ids in mChannelIdList, so spinner position i
	 * maps to mChannelIdList.get(i).
	 */
	private ArrayList<String> mSupportChannelList = new ArrayList<String>();
	private List<Integer> mChannelIdList = new ArrayList<Integer>();

	/**
	 * Created in initDevice without a Looper, so it is bound to the constructing thread; worker
	 * threads post here to touch the widgets.
	 */
	private ProcessHandler mLocalHandler;

	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;

	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only releasing the thumb writes, so a drag produces one device write rather than one
			// per progress step.
			setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId, R.id.conf_deterrencesetup_seekbar, true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	private CompoundButton.OnCheckedChangeListener mSwitchCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Turning the alarm on first asks for confirmation; turning it off and toggling the
			// light write at once.
			switch (buttonView.getId()) {

			case R.id.conf_deterrencesetup_alarmswitch:
				if (isChecked) {
					showDialog(mCurrEyeHomeDevice, mOperateChannelId, buttonView.getId(), isChecked);
				} else {
					setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId, buttonView.getId(), isChecked);
				}

				break;

			case R.id.conf_deterrencesetup_lightswitch:
				setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId, buttonView.getId(), isChecked);
				break;

			default:
				break;
			}

		}
	};

	public RemoteSettingDeterrenceSetupLayout(Context context, Handler handler) {
		// The layout is inflated with attachToRoot set, so its widgets become children of this
		// view and initView can find them with findViewById.
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_deterrencesetup, this, true);

		mHandler = handler;
		mContext = context;

		initDevice();
		initView();
	}

	/**
	 * This constructor leaves the handler, device objects and widgets unset, so onResume and the
	 * listeners can only work after the (Context, Handler) constructor.
	 */
	public RemoteSettingDeterrenceSetupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume(String devName) {
		mCurrDeviceName = devName;
		// A null or empty name keeps whichever device was loaded before.
		if (mCurrDeviceName != null && !mCurrDeviceName.equals("")) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
		}

		mSupportChannelList.clear();
		// getChannelList refills mChannelIdList as well, which keeps the names and ids
		// index-aligned.
		mSupportChannelList.addAll(getChannelList());

		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mSupportChannelList.toArray(new String[mSupportChannelList
				.size()]));
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(channelSpinnerAdapter);
		mSpinner.setSelection(0);
		// A new listener replaces the previous one on each resume; selecting a channel resolves
		// its id and loads its values.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With an out-of-range position the id stays -1, and refreshView ignores negative
				// channels, so nothing is loaded.
				mOperateChannelId = -1;
				if (position >= 0 && position < mChannelIdList.size()) {
					mOperateChannelId = mChannelIdList.get(position);
				}

				refreshView(mOperateChannelId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		mSpinner = (Spinner) findViewById(R.id.conf_deterrencesetup_spinner);
		mAlarmSwitch = (Switch) findViewById(R.id.conf_deterrencesetup_alarmswitch);
		mLightSwitch = (Switch) findViewById(R.id.conf_deterrencesetup_lightswitch);
		mSeekBar = (SeekBar) findViewById(R.id.conf_deterrencesetup_seekbar);

		mAlarmSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
		mLightSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		// Progress 0 to 100 is sent unchanged as the flood light value. The bar stays disabled
		// until refreshLayout sees light mode 1.
		mSeekBar.setMax(100);
		mSeekBar.setEnabled(false);
	}

	private void initDevice() {
		mLocalHandler = new ProcessHandler(this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		// Registers mLocalHandler with the shared DevicesManager, so that manager's messages also
		// reach ProcessHandler.
		mDevManager.setAddDevHandler(mLocalHandler);

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}

	}

	public void savePreviewCtrlParameter() {
		// Writes all three widget values in one request through the head case of
		// setPreviewCtrlParameter.
		setPreviewCtrlParameter(mCurrEyeHomeDevice, mOperateChannelId, R.id.conf_deterrencesetup_head, true);
	}

	private void showDialog(final EyeHomeDevice eyeHomeDevice, final int channel, final int viewID, final boolean isChecked) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.title_notice).setMessage(R.string.msg_confirm_open_light_alarm);

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setPreviewCtrlParameter(eyeHomeDevice, channel, viewID, isChecked);
			}
		});

		// dialog.cancel() fires the cancel listener below, so Cancel and dismissing the dialog
		// both revert the switch.
		builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
	 * get device channel list data
	 */
	private List<String> getChannelList() {
		List<String> channelList = new ArrayList<String>();

		if (mCurrEyeHomeDevice != null) {
			// Defaults to 0 when there is no login response; it is passed with each id to build
			// that channel's display name.
			int AnalogChNum = 0;

			if (mCurrEyeHomeDevice.getLoginRsp() != null) {
				AnalogChNum = mCurrEyeHomeDevice.getLoginRsp().getAnalogChNum();
			}

			mChannelIdList.clear();
			mChannelIdList.addAll(AppUtil.getSupportLightOrAlarmList(mContext, mCurrEyeHomeDevice));

			for (int i = 0; i < mChannelIdList.size(); i++) {
				String channelName = AppUtil.getChannelName(mContext, mChannelIdList.get(i), AnalogChNum);
				channelList.add(channelName);
			}
		}

		return channelList;
	}

	/**
	 * synchronized covers only showing the dialog and starting the thread; the network read runs
	 * on the worker thread.
	 */
	private synchronized void refreshView(final int channel) {

		if (channel >= 0) {
			waitDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					PreviewCtrlData previewCtrlData = mPreviewCtrlParameter;
					// When the device is not logged in, the cached value is posted unchanged,
					// possibly null, and refreshLayout then reports failure.
					if (mCurrEyeHomeDevice.isLogined()) {
						mPreviewCtrlParameter = previewCtrlData = getPreviewCtrlParameter(mCurrEyeHomeDevice, channel);
					}

					if (mLocalHandler != null) {
						Message message = mLocalHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putSerializable("PreviewCtrlData", previewCtrlData);
						message.setData(bundle);
						// 20003 carries the data and the channel in arg1 to refreshLayout through
						// the handler.
						message.what = 20003;
						message.arg1 = channel;
						mLocalHandler.sendMessage(message);
					}
				}
			}).start();
		}

	}

	public PreviewCtrlData getPreviewCtrlParameter(EyeHomeDevice eyeHomeDevice, int channel) {
		PreviewCtrlData previewCtrlData = null;
		if (eyeHomeDevice != null) {
			// A positive result from the init call means the parameters are ready to fetch; with a
			// null device or a result of 0 or less this returns null.
			int ret = mScDevice.initPreviewCtrlParameter(eyeHomeDevice.getDvrId(), channel);
			if (ret > 0) {
				previewCtrlData = mScDevice.getPreviewCtrlParameter(eyeHomeDevice.getDvrId());
			}
		}

		return previewCtrlData;
	}

	public synchronized void setPreviewCtrlParameter(final EyeHomeDevice eyeHomeDevice, final int channel, final int viewId, final boolean ischecked) {
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each write rereads the device first, so only the field named by viewId changes.
				// For example, turning the light on sends FloodLightMode 1 while the alarm and
				// brightness keep the values just read.
				PreviewCtrlData localPreviewCtrl = getPreviewCtrlParameter(eyeHomeDevice, channel);

				if (localPreviewCtrl != null) {
					int ret = -1;
					switch (viewId) {
					// Save takes all three values from the widgets, read here from the worker
					// thread.
					case R.id.conf_deterrencesetup_head:
						localPreviewCtrl.setFloodLightMode(mLightSwitch.isChecked() ? 1 : 0);
						localPreviewCtrl.setAudioAlarmSwitch(mAlarmSwitch.isChecked() ? 1 : 0);
						localPreviewCtrl.setFloodLightValue(mSeekBar.getProgress());
						break;

					case R.id.conf_deterrencesetup_alarmswitch:
						localPreviewCtrl.setAudioAlarmSwitch(ischecked ? 1 : 0);
						break;

					case R.id.conf_deterrencesetup_lightswitch:
						localPreviewCtrl.setFloodLightMode(ischecked ? 1 : 0);
						break;

					case R.id.conf_deterrencesetup_seekbar:
						localPreviewCtrl.setFloodLightValue(mSeekBar.getProgress());
						break;

					default:
						break;
					}

					// The cache is updated before the write result is known.
					mPreviewCtrlParameter = localPreviewCtrl;
					ret = mScDevice.setPreviewCtrlParameter(eyeHomeDevice.getDvrId(), localPreviewCtrl);

					if (mLocalHandler != null) {
						Message message = mLocalHandler.obtainMessage();
						// A negative result posts 1102 with arg1 -1 for the failure toast;
						// otherwise 20003 redisplays the written values, and refreshLayout then
						// posts the success toast.
						if (ret < 0) {
							message.what = 1102;
							message.arg1 = -1;
						} else {

							Bundle bundle = new Bundle();
							bundle.putSerializable("PreviewCtrlData", localPreviewCtrl);
							message.setData(bundle);
							message.what = 20003;
							message.arg1 = channel;
						}
						mLocalHandler.sendMessage(message);
					}
				} else if (mLocalHandler != null) {
					// A failed read ends the wait with the failure toast.
					mLocalHandler.obtainMessage(1102, -1, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Holds the layout weakly so queued messages do not keep the view alive; a message that
	 * arrives after the view is collected is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<RemoteSettingDeterrenceSetupLayout> mWeakReference;

		public ProcessHandler(RemoteSettingDeterrenceSetupLayout deterrenceSetupLayout) {
			mWeakReference = new WeakReference<RemoteSettingDeterrenceSetupLayout>(deterrenceSetupLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			RemoteSettingDeterrenceSetupLayout setupLayout = mWeakReference.get();
			if (setupLayout == null) {
				return;
			}
			switch (msg.what) {
			case 601:
			case 602:
				// For 601 and 602 the device id is compared with arg2, but a match takes no
				// action.
				int deviceID = setupLayout.mCurrEyeHomeDevice.getDvrId();
				if (deviceID == msg.arg2) {

				}
				break;


			case 1102:
				setupLayout.waitDialog.dismiss();
				// refreshLayout sends arg1 1 when it had data and -1 when it had none, which
				// selects the toast.
				if (msg.arg1 > 0) {
					setupLayout.showToast(setupLayout.mContext, R.string.msg_refresh_success);
				} else {
					setupLayout.showToast(setupLayout.mContext, R.string.msg_refresh_failed);
				}
				break;

			case 20003:
				setupLayout.waitDialog.dismiss();
				PreviewCtrlData previewData = (PreviewCtrlData) msg.getData().getSerializable("PreviewCtrlData");
				setupLayout.refreshLayout(previewData, msg.arg1);

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs on the handler's thread after a 20003 message, then posts 1102 to close the wait dialog
	 * and show the outcome.
	 */
	public void refreshLayout(PreviewCtrlData previewCtrlData, int channel) {
		mPreviewCtrlParameter = previewCtrlData;

		if (mLocalHandler != null) {
			Message message = mLocalHandler.obtainMessage();
			message.what = 1102;
			message.arg1 = -1;

			if (mPreviewCtrlParameter != null) {
				int audio = mPreviewCtrlParameter.getAudioAlarmSwitch();
				int light = mPreviewCtrlParameter.getFloodLightMode();
				int brightness = mPreviewCtrlParameter.getFloodLightValue();

				// Only the value 1 counts as on; any other value turns the switch off.
				boolean lightSwitch = light == 1 ? true : false;
				boolean audioSwitch = audio == 1 ? true : false;

				// The listeners are off while the device's values are shown, so a load writes and
				// asks nothing.
				mLightSwitch.setOnCheckedChangeListener(null);
				mAlarmSwitch.setOnCheckedChangeListener(null);
				mLightSwitch.setChecked(lightSwitch);
				mAlarmSwitch.setChecked(audioSwitch);
				mLightSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
				mAlarmSwitch.setOnCheckedChangeListener(mSwitchCheckListener);
				// setProgress triggers only onProgressChanged, which is empty, so showing the
				// loaded brightness does not cause a write.
				mSeekBar.setProgress(brightness);
				// Brightness can be changed only while the flood light is on.
				mSeekBar.setEnabled(lightSwitch);
				message.arg1 = 1;
			}

			mLocalHandler.sendMessage(message);

		}
	}
}
