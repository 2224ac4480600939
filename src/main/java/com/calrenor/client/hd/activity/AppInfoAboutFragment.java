/*
 * Sets the policy page and the description panel side by side at equal width. The description
 * panel gets this fragment's handler to ask for withdrawing the agreement, continuing with a
 * device or the wait dialog, and it also serves as the listener for unbind results. Those results
 * arrive as local broadcasts, registered only between onResume and onPause. The handler reaches
 * the fragment through a weak reference and calls into the hosting AppBaseActivity.
 */
package com.calrenor.client.hd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrenor.client.activity.AppBaseActivity;
import com.calrenor.client.customwidget.ProgressDialog;
import com.calrenor.client.db.DevicesManager;

import java.lang.ref.WeakReference;

/**
 * The pad's About screen: the privacy policy page and the agreement, which can be withdrawn here
 * as on the phone's policy screen.
 */
public class AppInfoAboutFragment extends Fragment {
	/**
	 * Told, by device name, whether unbinding succeeded.
	 */
	public interface OnPushServiceUnBindListener {
		void onUnBindSuccessful(String devicename);

		void onUnBindFail(String devicename);
	}

	private OnPushServiceUnBindListener mUnBindListener;
	private ProgressDialog waitDialog;
	/**
	 * A static handler holding a weak reference, so queued messages do not keep the fragment
	 * alive.
	 */
	private ProcessHandler mHandler = new ProcessHandler(this);

	private BroadcastReceiver mUnBindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String devicename = intent.getStringExtra("devicename");
			// The only other action in the filter is the failure one, so anything else goes to
			// onUnBindFail.
			if ("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL".equals(intent.getAction())) {
				// Set in onCreateView, which runs before onResume registers this receiver.
				mUnBindListener.onUnBindSuccessful(devicename);
			} else {
				mUnBindListener.onUnBindFail(devicename);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		waitDialog = new ProgressDialog(getActivity());
		LinearLayout root = new LinearLayout(getActivity());
		PrivacyPolicyDescLinearLayout descLayout = new PrivacyPolicyDescLinearLayout(getActivity());
		descLayout.setHandler(mHandler);
		// The panel implements the listener, so unbind results go straight to it.
		mUnBindListener = descLayout;
		// Width 0 with weight 1 for each child splits the row in half.
		root.addView(new PrivacyPolicyLinearLayout(getActivity()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		root.addView(descLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Results that arrive while paused are not delivered.
		IntentFilter filter = new IntentFilter("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		filter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUnBindReceiver, filter);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUnBindReceiver);
		super.onPause();
	}

	/**
	 * 101 withdraws the agreement, 102 goes on with the device whose unbinding was answered, 201 and
	 * 202 show and hide the wait dialog while the policy page loads.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<AppInfoAboutFragment> mWeakReference;

		ProcessHandler(AppInfoAboutFragment fragment) {
			mWeakReference = new WeakReference<AppInfoAboutFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			AppInfoAboutFragment fragment = mWeakReference.get();
			// Messages that arrive after the fragment is gone or detached are dropped.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// The host must be an AppBaseActivity; MainFragmentActivity is one.
			AppBaseActivity activity = (AppBaseActivity) fragment.getActivity();
			switch (msg.what) {
			case 101:
				activity.registPushAndLogoutAllDev2ExitApp();
				break;
			case 102:
				activity.registPushOrLogoutDevAndExitApp(
						DevicesManager.getInstance(activity).getEyeHomeDeviceByDevName((String) msg.obj));
				break;
			case 201:
				fragment.waitDialog.show();
				break;
			case 202:
				fragment.waitDialog.dismiss();
				break;
			}
		}
	}
}
