/*
 * Shows the devices held in the shared device manager. onCreate fills the manager from the
 * database when it is empty, then sets up the head bar and the list's click handlers. onResume
 * rebuilds the name list each time the screen shows, so devices removed elsewhere drop out on
 * return. It also adds the activity to the application's list, which the exit path in
 * AppBaseActivity finishes.
 */
package com.calrenor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrenor.client.R;
import com.calrenor.client.customwidget.HeadLayout;
import com.calrenor.client.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's main screen: the devices, each opening its deterrence settings, and the privacy
 * policy page.
 */
public class MainActivity extends AppBaseActivity {
	private ListView mDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// An empty manager is filled from the database, which logs the devices in.
		if (mDevManager.getAllDevices() == null) {
			mDevManager.insertDevices(mDBhelper.getAllDevices());
		}
		mHead = (HeadLayout) findViewById(R.id.main_head);
		// The undo word is 0 and so left empty. The right text button shows the privacy policy
		// title with no icon.
		mHead.setTitle(0, R.string.app_name, R.string.appinfoaboutmenu_privacypolicy_title, 0);
		mHead.mUndoBtn.setVisibility(View.GONE);
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PrivacyPolicyDescActivity.class));
			}
		});
		mDeviceList = (ListView) findViewById(R.id.main_device_list);
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, ConfDeterrenceSetupActivity.class);
				// The adapter holds device names, so the clicked item is the name string passed on
				// as devicename.
				intent.putExtra("devicename", (String) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.addActivity(this);
		List<String> names = new ArrayList<String>();
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice dev : devices) {
				names.add(dev.getDeviceName());
			}
		}
		mDeviceList.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_spinner_item, names));
	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivity done in onResume.
		application.removeActivity(this);
		super.onDestroy();
	}
}
