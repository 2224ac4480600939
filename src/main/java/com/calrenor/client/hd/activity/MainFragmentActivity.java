/*
 * Hosts the live and About fragments in one container, swapped with replace, and shows the
 * deterrence panel in the container's place. Login status broadcasts from DevicesManager are
 * received from onCreate to onDestroy and reach the live fragment only while it is resumed. A
 * notification intent, from launch or onNewIntent, waits until the next onResume, where it starts
 * playback once and is then cleared.
 */
package com.calrenor.client.hd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.calrenor.client.R;
import com.calrenor.client.activity.AppBaseActivity;
import com.calrenor.client.db.DevicesManager;
import com.calrenor.client.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad's main screen: the title bar, a menu that can be hidden (Live, Deterrence, About) and
 * the chosen entry's screen, Live first.
 */
public class MainFragmentActivity extends AppBaseActivity {
	private RelativeLayout mMenuLayout;
	private View mContainer;
	private View mDeterrencePanel;
	private Spinner mDeterrenceDeviceSpinner;
	private RemoteSettingDeterrenceSetupLayout mDeterrenceLayout;
	/**
	 * Both fragments are made once and reused, so showing one again keeps its fields.
	 */
	private LiveFragment mLiveFragment = new LiveFragment();
	private AppInfoAboutFragment mAboutFragment = new AppInfoAboutFragment();
	private Intent mNotification;

	private BroadcastReceiver mLoginStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While the live screen is paused or detached, login updates are dropped, not queued.
			if (mLiveFragment.isResumed()) {
				mLiveFragment.progressReceive(intent);
			}
		}
	};

	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rxcam_menu_btn:
				mMenuLayout.setVisibility(mMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				if (mLiveFragment.isResumed()) {
					// Called after the toggle, so the live fragment sees the menu's new
					// visibility.
					mLiveFragment.getMenuWidths(mMenuLayout);
					mLiveFragment.onOperateClick(mMenuLayout);
				}
				break;
			case R.id.menu_live:
				showFragment(mLiveFragment);
				break;
			case R.id.menu_about:
				showFragment(mAboutFragment);
				break;
			case R.id.menu_deterrence:
				showDeterrence();
				break;
			case R.id.deterrence_save:
				mDeterrenceLayout.savePreviewCtrlParameter();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_main_fragment);
		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
		mContainer = findViewById(R.id.main_container);
		mDeterrencePanel = findViewById(R.id.deterrence_panel);
		mDeterrenceDeviceSpinner = (Spinner) findViewById(R.id.deterrence_device_spinner);
		// All menu entries and the Save button share one listener that switches on the view id.
		for (int id : new int[] { R.id.rxcam_menu_btn, R.id.menu_live, R.id.menu_deterrence, R.id.menu_about,
				R.id.deterrence_save }) {
			findViewById(id).setOnClickListener(mMenuClickListener);
		}
		// Only stored; onResume acts on it once the live fragment is added.
		mNotification = getIntent();
		// commitNow adds the live fragment at once, so isAdded is true by the first onResume.
		showFragment(mLiveFragment);
		// mLocalBroadcastManager, like application and mDevManager, is a field from
		// AppBaseActivity.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mLoginStatusReceiver, new IntentFilter(DevicesManager.ACTION_LOGIN_STATUS));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A newer intent replaces one not yet handled.
		mNotification = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.addActivity(this);
		// A notification names the device and channel to play; the live screen then skips restoring.
		if (mNotification != null && mNotification.getStringExtra("devicename") != null && mLiveFragment.isAdded()) {
			mLiveFragment.playVideoByNotification(mNotification.getStringExtra("devicename"),
					mNotification.getStringExtra("channel"), true, mNotification.getIntExtra("pushtype", 0));
		}
		// Cleared even when nothing played, so a later resume does not replay the same
		// notification.
		mNotification = null;
	}

	private void showFragment(Fragment fragment) {
		// The panel is hidden first, so the container and the panel are not shown together.
		mDeterrencePanel.setVisibility(View.GONE);
		mContainer.setVisibility(View.VISIBLE);
		// commitNow applies the swap before returning, so the isAdded and isResumed checks above
		// see it.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
	}

	private void showDeterrence() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
		if (current != null) {
			// Removing the current fragment stops it, so the live screen is not resumed while the
			// panel shows and login broadcasts are not passed to it.
			getSupportFragmentManager().beginTransaction().remove(current).commitNow();
		}
		mContainer.setVisibility(View.GONE);
		mDeterrencePanel.setVisibility(View.VISIBLE);
		if (mDeterrenceLayout == null) {
			// Built on the first visit only and kept in the frame afterwards.
			mDeterrenceLayout = new RemoteSettingDeterrenceSetupLayout(this, new Handler());
			// The panel has its own Save; the phone's head bar is not shown here.
			mDeterrenceLayout.findViewById(R.id.conf_deterrencesetup_head).setVisibility(View.GONE);
			((FrameLayout) findViewById(R.id.deterrence_content)).addView(mDeterrenceLayout);
		}
		// Rebuilt on each visit, so devices added since then appear; final so the listener can
		// read it.
		final List<String> names = new ArrayList<String>();
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice dev : devices) {
				names.add(dev.getDeviceName());
			}
		}
		mDeterrenceDeviceSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_spinner_item, names));
		mDeterrenceDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a device loads its settings into the panel by name.
				mDeterrenceLayout.onResume(names.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mLiveFragment.isAdded()) {
			// Only when attached is the live fragment told to stop before the activity goes back.
			mLiveFragment.progressStop(true);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		mLocalBroadcastManager.unregisterReceiver(mLoginStatusReceiver);
		application.removeActivity(this);
		super.onDestroy();
	}
}
