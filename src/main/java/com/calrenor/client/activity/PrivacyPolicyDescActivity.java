/*
 * Shows the privacy policy page in a WebView and records the user's consent in the "first_in"
 * preferences. The stored consent flag is read first, because the header icon, the confirm
 * button's visibility and the checkbox handler all branch on it. Page-load callbacks keep the
 * consent controls unclickable until the policy URL finishes without an error; otherwise a refresh
 * panel appears. Confirming saves consent and opens the main screen, while unchecking after
 * earlier consent opens a dialog whose confirm path calls the inherited exit routine one second
 * later. While resumed, a local broadcast receiver passes the device named in each unbind result
 * to the inherited push/logout routine.
 */
package com.calrenor.client.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.customwidget.HeadLayout;
import com.calrenor.client.db.ApplicationAttr;
import com.calrenor.client.db.DBhelper;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;
import com.calrenor.client.hd.activity.MainFragmentActivity;
import com.calrenor.client.service.PushRegisterIntentService;
import com.calrenor.client.util.AppUtil;

import java.io.File;

public class PrivacyPolicyDescActivity extends AppBaseActivity {

	private static final String TAG = PrivacyPolicyDescActivity.class.getSimpleName();
	private WebView privacypolicyDescView = null; 

	private FrameLayout privacypolicydesc_fl_refresh;
	private TextView privacypolicydesc_tv_refresh;
	private String APP_NAME;
	private CheckBox privacypolicydesc_checkbox;
	private AlertDialog mAlertDialog;
	private View custom_dialog;
	CheckBox customdialog_checkbox;
	private TextView privacypolicydesc_confirm;
	/**
	 * Set by onReceivedError, then read and reset in onPageFinished, so an error only affects the
	 * load during which it happened.
	 */
	boolean receivedWebError=false;

	private SharedPreferences sp_firstin;
	private boolean isFirstIn;
	/**
	 * Read once in initSp and not updated here, since a successful confirm finishes this screen.
	 */
	private boolean isAgreePrivacy;
	private String url;

	TextView customdialog_privacynoticetext;
	TextView customdialog_tv_confirm;
	TextView customdialog_tv_cancel;

	/**
	 * Written by initTableValue; the orientation and next-screen choices below read
	 * AppUtil.isTable instead.
	 */
	public static boolean isTable=false;//标识是否为pad

	private SharedPreferences sp_reg_status;

	private int registerStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacypolicydesc);
		initTableValue(this);
		initAcitivityOrientation();
		// initSp must run before initHeadListener and initView, which both read isAgreePrivacy.
		initSp();
		initManagers();
		initHeadListener();
		// initWebView must precede initView because it sets APP_NAME, which initView joins into
		// the checkbox text.
		initWebView();
		initView();
	}

	private void initAcitivityOrientation() {
		if(AppUtil.isTable){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public static void initTableValue(Context context) {
		// True for the LARGE or XLARGE size buckets of screenLayout. For example, a NORMAL phone
		// screen masks to a smaller value and gives false.
		isTable = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


	private void initSp() {
		sp_firstin = getSharedPreferences("first_in", MODE_PRIVATE);
		isFirstIn = sp_firstin.getBoolean("isFirstIn", true);
		isAgreePrivacy = sp_firstin.getBoolean("tag_agree_privacy", false);
		sp_reg_status = getSharedPreferences("reg_status", MODE_PRIVATE);
		registerStatus = sp_reg_status.getInt("reg_status", 0);
	}

	private void initManagers() {
		// Instances are created only when still null, so any instance already set is kept.
		if(mDBhelper == null){
			mDBhelper = DBhelper.getInstance(this);
		}
		if(mDevManager == null){
			mDevManager = DevicesManager.getInstance(this);
		}
	}

	
	private void initWebView() {
		APP_NAME=getResources().getString(R.string.app_name);
		privacypolicyDescView = (WebView) findViewById(R.id.PrivacyPolicydesc);
		
		// Online, the WebView uses normal cache rules. Offline, it serves any cached copy, even an
		// expired one, before trying the network.
		if(isNetworkAvailable(getApplicationContext())){
			privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		}else{
			privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
		}

		url=AppUtil.getPrivacyPoliceURL(APP_NAME);
		privacypolicyDescView.loadUrl(url);
		WebSettings webSettings = privacypolicyDescView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		privacypolicyDescView.setWebViewClient(client);


	}

	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.PrivacyPolicy_head);
		mHead.setTitle(R.string.undo,R.string.appinfoaboutmenu_privacypolicy_title );
		// Before consent the back button gets a different icon. In both cases a tap only finishes
		// the screen and saves nothing.
		if (!isAgreePrivacy) {
			mHead.mUndoBtn.getIcon().setImageResource(R.drawable.privacypolicy_back);
		}
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});


	}
	
	private void initView(){
		privacypolicydesc_checkbox=(CheckBox) findViewById(R.id.privacypolicydesc_checkbox);
		privacypolicydesc_confirm=(TextView) findViewById(R.id.privacypolicydesc_confirm);
		
		// Index 0 is the start drawable. Level 5000 is the midpoint of the 0–10000 drawable level
		// range.
		Drawable checkboxDrawable = privacypolicydesc_checkbox.getCompoundDrawablesRelative()[0];
		checkboxDrawable.setLevel(5000);
		String privacy_confirm_text=getString(R.string.privacy_starttext)+APP_NAME+getString(R.string.privacy_endtext);
		privacypolicydesc_checkbox.setText(privacy_confirm_text.trim());
		// After earlier consent the confirm button is hidden, so the checkbox is left only as a
		// way to withdraw.
		if (isAgreePrivacy) {
			privacypolicydesc_confirm.setVisibility(View.GONE);
		}
		// The listener is attached before setChecked(true), so if the box was unchecked that call
		// runs the handler, enabling the confirm button. Because isChecked is true, no dialog
		// opens.
		privacypolicydesc_checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		privacypolicydesc_checkbox.setChecked(true);
		privacypolicydesc_confirm.setOnClickListener(mOnClickListener);
		privacypolicydesc_fl_refresh=(FrameLayout) findViewById(R.id.privacypolicydesc_fl_refresh);
		privacypolicydesc_tv_refresh=(TextView) findViewById(R.id.privacypolicydesc_tv_refresh);
		privacypolicydesc_tv_refresh.setOnClickListener(mOnClickListener);
		
	}

	private void showDialog(){
		// The dialog view is inflated and wired once and reused on later shows.
		if (custom_dialog==null) {
			custom_dialog=LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
			customdialog_privacynoticetext=(TextView) custom_dialog.findViewById(R.id.customdialog_privacynoticetext);
			customdialog_checkbox=(CheckBox) custom_dialog.findViewById(R.id.customdialog_checkbox);
			customdialog_tv_confirm=(TextView) custom_dialog.findViewById(R.id.customdialog_tv_confirm);
			customdialog_tv_cancel=(TextView) custom_dialog.findViewById(R.id.customdialog_tv_cancel);
			Drawable dialogCheckboxDrawable = customdialog_checkbox.getCompoundDrawablesRelative()[0];
			dialogCheckboxDrawable.setLevel(5000);
			String privacy_noticetext_start=	getString(R.string.privacy_noticetext_start)+APP_NAME+getString(R.string.privacy_noticetext_end);
			customdialog_privacynoticetext.setText(privacy_noticetext_start.trim());
			customdialog_checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
			customdialog_tv_confirm.setOnClickListener(mOnClickListener);
			customdialog_tv_cancel.setOnClickListener(mOnClickListener);
		}
		// Reset on every show: if the dialog box was ticked before, setChecked(false) runs the
		// listener and makes confirm unclickable, so the user must tick again before it works.
		customdialog_checkbox.setChecked(false);
		customdialog_tv_cancel.setSelected(true);
		customdialog_tv_confirm.setSelected(false);
		customdialog_tv_confirm.setClickable(false);
		if (mAlertDialog==null) {
			// Not cancelable, so back or an outside touch cannot close it; only the confirm or
			// cancel handlers dismiss it.
			mAlertDialog=new AlertDialog.Builder(this).setCancelable(false).setView(custom_dialog).create();
		}
		mAlertDialog.show();
	}

	//1.监听checkbox改变
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Both checkboxes share this listener and are told apart by view id.
			switch (buttonView.getId()) {
			case R.id.privacypolicydesc_checkbox:
				if (privacypolicydesc_confirm!=null) {
					privacypolicydesc_confirm.setEnabled(isChecked);
					privacypolicydesc_confirm.setSelected(isChecked);
					privacypolicydesc_confirm.setClickable(isChecked);
				}
				// Before consent, unticking only disables the confirm button.
				if (isAgreePrivacy&&!isChecked) {//如果已经同意了隐私条例，那么取消勾选时就显示提示框
					showDialog();
				}
				break;

			case R.id.customdialog_checkbox:
				if (customdialog_tv_confirm!=null) {
					customdialog_tv_confirm.setClickable(isChecked);
					customdialog_tv_confirm.setSelected(isChecked);
				}
			default:
				break;
			}
		}
	};

	//2.监听按钮的点击
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.privacypolicydesc_tv_refresh://1.网页刷新
				// Cache and history are cleared so the reload goes to the network. The page
				// callbacks then disable the controls again and re-enable them only on a clean
				// finish.
				privacypolicyDescView.clearCache(true);
				privacypolicyDescView.clearHistory();
				privacypolicyDescView.loadUrl(url);
				break;

			case R.id.privacypolicydesc_confirm://2.第一次进入同意隐私条例，已经同意了只是书面告知
				// The checkbox is checked again here, even though the listener already ties
				// confirm's clickability to it.
				if(privacypolicydesc_checkbox.isChecked()){
					privacypolicydesc_confirm.setSelected(false);
					privacypolicydesc_confirm.setClickable(false);
					// commit() writes synchronously, so the flag is stored before the main screen
					// starts.
					sp_firstin.edit().putBoolean("tag_agree_privacy", true).commit();
					skipNextAcitivity();
					finish();
				}
				break;
			case R.id.customdialog_tv_confirm://3.拒绝隐私条例，清除数据并退出程序
				if (customdialog_checkbox.isChecked()) {
					waitDialog.show();
					mAlertDialog.dismiss();

					// The Handler is created on the main thread, so the exit routine runs there
					// after 1000 ms, once the wait dialog is showing and the alert is gone.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							clearDataAndExitApp();

						}
					},1000 );
				}
				break;
			case R.id.customdialog_tv_cancel://4.同意隐私条例
				// Re-ticking runs the checkbox listener with true, which re-enables confirm
				// without reopening this dialog.
				privacypolicydesc_checkbox.setChecked(true);
				mAlertDialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	//3.监听网页加载状态
	private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			waitDialog.show();
			// The controls stay locked for the whole load, so consent cannot be given for a
			// half-loaded page.
			privacypolicydesc_checkbox.setClickable(false);
			privacypolicydesc_confirm.setClickable(false);
			privacypolicydesc_confirm.setSelected(false);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			waitDialog.dismiss();
			// If the finished URL differs from the policy URL, for example after a link inside the
			// page is followed, the controls stay locked and the refresh panel shows.
			if (!receivedWebError&&PrivacyPolicyDescActivity.this.url.equals(url)) {
				privacypolicydesc_checkbox.setClickable(true);
				privacypolicydesc_confirm.setClickable(true);
				privacypolicydesc_confirm.setSelected(true);
				privacypolicydesc_fl_refresh.setVisibility(View.GONE);
			}else{
				privacypolicydesc_fl_refresh.setVisibility(View.VISIBLE);
			}
			// Cleared so the next load starts without the previous error.
			receivedWebError=false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only records the failure; onPageFinished decides what the user sees.
			receivedWebError=true;
		}

	};


	@Override
	protected void onResume() {
		// Registered on resume and unregistered in onPause, so broadcasts are handled only while
		// this screen is in the foreground.
		application.addActivity(this);
		if (!isRegister) {
			initLocalBroadcastReceiver();
		}
		super.onResume();
	}

	/**
	 * 跳到下一个Activity
	 */
	private void skipNextAcitivity() {
		Intent intent = new Intent();
		// The same tablet test as the orientation choice picks which main screen opens.
		if (AppUtil.isTable) {
			intent.setClass(this, MainFragmentActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
	}


	protected void clearDataAndExitApp() {
		registPushAndLogoutAllDev2ExitApp();
	}

	@Override
	protected void onPause() {
		unregisterLocalReceiver();
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}


	/**
	 * Returns true only if the connectivity service exists and its active network reports
	 * connected with state CONNECTED. A missing service or no active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context){  
		ConnectivityManager connectivity = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivity != null) {  
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {  
				if (info.getState() == NetworkInfo.State.CONNECTED) {  
					return true;  
				}  
			}  
		}  
		return false;  
	} 

	/**
	 * 初始化本地广播
	 */
	protected void initLocalBroadcastReceiver() {
		// The manager, receiver and filter are created lazily and kept for later registrations.
		if (mLocalBroadcastManager==null) {
		
			mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getApplicationContext());
		}
		if(!isRegister){
			if(mBroadcastReceiver==null){
				mBroadcastReceiver=new PrivacyLocalBroadcastReceiver();
			}
			if (mIntentFilter==null) {
				mIntentFilter=new IntentFilter();
			}
			mIntentFilter.addAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
			mIntentFilter.addAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");

			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
			// The isRegister flag pairs with the check in unregisterLocalReceiver so that
			// registration and removal alternate.
			isRegister=true;
		}
	}

	/**
	 * 取消本地广播
	 */
	protected void unregisterLocalReceiver() {
		// The guard prevents a second unregister when onPause runs without a registration since
		// the last one.
		if(isRegister&&mBroadcastReceiver!=null){
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
			isRegister=false;
		}
	}

	class PrivacyLocalBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b=intent.getExtras();
			// Stays "" when the intent has no extras; Bundle.getString returns null when the key
			// is absent.
			String devicename="";
			if (b!=null) {
				devicename=b.getString("devicename");
			}
			String action = intent.getAction();
			if (action.equals("com.raysharp.intent.action.REFRESH_ALARM_MSG")|| action.equals("com.raysharp.intent.action.SHOW_ALARM_DIALOG")) {//设备解绑后，设置页面也会收到异常警告信息，忽略这种信息

			}else if(action.equals("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL")){

				// Unbind success and failure are handled the same way: the device is looked up by
				// name and passed to the inherited push/logout-and-exit routine.
				EyeHomeDevice eyeHomeDevice=mDevManager.getEyeHomeDeviceByDevName(devicename);
				registPushOrLogoutDevAndExitApp(eyeHomeDevice);
			}else if(action.equals("com.raysharp.intent.action.DEVICE_UNBIND_FAIL")){
				EyeHomeDevice eyeHomeDevice=mDevManager.getEyeHomeDeviceByDevName(devicename);
				registPushOrLogoutDevAndExitApp(eyeHomeDevice);
			}
		}

	};
}
