package com.calrenor.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrenor.client.hd.activity.MainFragmentActivity;
import com.calrenor.client.util.AppUtil;

/**
 * The launcher: a user who has not agreed to the privacy policy sees it first; one who has goes
 * to the main screen of a pad or a phone.
 */
public class LoadingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if (!getSharedPreferences("first_in", MODE_PRIVATE).getBoolean("tag_agree_privacy", false)) {
			intent.setClass(this, PrivacyPolicyDescActivity.class);
		} else if (AppUtil.isTable) {
			intent.setClass(this, MainFragmentActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
