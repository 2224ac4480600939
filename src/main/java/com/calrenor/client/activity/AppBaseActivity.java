/*
 * Base screen that gives subclasses a wait dialog, toasts, the database helper and the device
 * manager, plus the steps for withdrawing consent. Withdrawing walks the stored devices. A
 * logged-in device with a usable push id is handed to PushRegisterIntentService to unbind its
 * push, and any other device is logged out directly. Once the device manager lists no devices, the
 * database, preferences and export folders are wiped and every tracked activity is finished. The
 * fields are filled in onCreate, so the withdrawal methods rely on it having run.
 */
package com.calrenor.client.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.calrenor.client.customwidget.CustomToast;
import com.calrenor.client.customwidget.HeadLayout;
import com.calrenor.client.customwidget.ProgressDialog;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.service.PushRegisterIntentService;
import com.calrenor.client.util.AppUtil;
import com.calrenor.client.util.CrashApplication;

import java.io.File;

/**
 * What the app's screens share: the head bar, the wait dialog, toasts, the local broadcast
 * receiver, and withdrawing the privacy agreement (unbind or log out every device, then wipe the
 * app's data and finish every activity).
 */
public class AppBaseActivity extends FragmentActivity {
	protected HeadLayout mHead;
	protected CrashApplication application;
	protected boolean isRegister = false;
	protected ProgressDialog waitDialog;
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected BroadcastReceiver mBroadcastReceiver;
	protected IntentFilter mIntentFilter;
	protected DBhelper mDBhelper;
	protected DevicesManager mDevManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the app's Application class is
		// CrashApplication.
		application = (CrashApplication) getApplication();
		waitDialog = new ProgressDialog(this);
		mDBhelper = DBhelper.getInstance(this);
		mDevManager = DevicesManager.getInstance(this);
	}

	public void showToast(int resId) {
		// CustomToast treats 2000 ms as a short toast (only more than 2000 becomes long), and
		// gravity 0 keeps the default position.
		CustomToast.makeText(this, resId, 2000, 0).show();
	}

	/**
	 * 注册或注销设备，注销全部设备然后清除数据并退出程序
	 */
	public void registPushAndLogoutAllDev2ExitApp() {
		EyeHomeDevice[] devices=mDevManager.getAllDevices();
		// With no devices nothing else would trigger the wipe, so it runs at once.
		if (devices!=null&&devices.length!=0) {
			for (int i = 0; i < devices.length; i++) {
				registPushOrLogoutDevAndExitApp(devices[i]);
			}


		}else{
			clearData2exitAPP();
		}
	}

	/**
	 * 注册或注销设备，注销设备并结束程序
	 *
	 * @param dev
	 */
	public void registPushOrLogoutDevAndExitApp(EyeHomeDevice dev) {
		// The push path needs a logged-in device that uses push and has a push id that is not
		// null, not empty and not the literal text "null".
		if (dev!=null&&dev.isLogined()&&dev.getPushId()!=null&&!dev.getPushId().equals("")
				&&!dev.getPushId().equals("null")&&dev.isUsedPush()) {
			closePushServerAction(dev);
		}else{
			mDevManager.deviceLogout(dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid(), true);

		}
		// The list is read again after each device, and the wipe runs only once the manager
		// reports none left.
		EyeHomeDevice[] devices=mDevManager.getAllDevices();
		if (devices==null||devices.length==0) {
			clearData2exitAPP();
		}
	}


	/**
	 * 清除所有有用的数据并退出app
	 */
	public  void clearData2exitAPP() {		
		AppUtil.clearDb(mDBhelper); 
		AppUtil.clearSpFile(this);
		String out_crash_log = ApplicationAttr.getCrashLogSaveDir();
		String out_video = ApplicationAttr.getRecordVideoDir();
		String out_picture = ApplicationAttr.getSnapshotImageDir();
		String out_login_log_file = ApplicationAttr.getExportLoginLogDir();
		AppUtil.deleteDir(new File(out_crash_log)); 
		AppUtil.deleteDir(new File(out_video)); 
		AppUtil.deleteDir(new File(out_picture)); 
		AppUtil.deleteDir(new File(out_login_log_file)); 
		// Finishes every activity that CrashApplication has registered and then empties its list.
		application.finishActivity();
	}

	public void closePushServerAction(EyeHomeDevice dev) {
		if (dev!=null) {
			Intent it = new Intent(this,
					PushRegisterIntentService.class);
			// This action string is the same as
			// PushRegisterIntentService.ACTION_DISABLE_DEVICE_PUSH.
			it.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
			Bundle bundle = new Bundle();
			// A device that is not logged in has no login response, so it sends a null id and push
			// type -1.
			if(!dev.isLogined()){
				bundle.putString("pushid", null);
				bundle.putInt("pushtype", -1);
			}else{
				// For push type 1 the id is the MAC address bytes, read up to the first zero byte.
				// For any other type it is the stored push id.
				if (dev.getLoginRsp().getPushType()==1) {
					bundle.putString("pushid",
							AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
				}else{
					bundle.putString("pushid",
							dev.getPushId());
				}
				bundle.putInt("pushtype",
						dev.getLoginRsp().getPushType());
			}
			// The service uses dvrId to find the device and clear its push flag, and it returns
			// devicename in its answer broadcast.
			bundle.putInt("dvrId",
					dev.getDvrId());
			bundle.putString(
					"devicename",
					dev.getDeviceName());
			bundle.putBoolean("del_flag", false);
			it.putExtras(bundle);
			startService(it);
		}

	}
}
