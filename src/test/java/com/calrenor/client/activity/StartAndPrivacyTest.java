/*
 * Checks where LoadingActivity sends a start on phone and on pad, and how the privacy screen gates
 * agreement on the policy page. Its buttons stay unclickable while the page loads or after a
 * failed load, a refresh loads the page again, and agreeing stores the preference and opens the
 * main screen. The last test pins how the policy address follows the app name and the default
 * locale.
 */
package com.calrenor.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrenor.client.R;
import com.calrenor.client.TestUtil;
import com.calrenor.client.hd.activity.MainFragmentActivity;
import com.calrenor.client.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartAndPrivacyTest {
	@Before
	public void setUp() throws Exception {
		TestUtil.resetSingletons();
	}

	/**
	 * Starts the loading screen and returns the intent it started next, that is, the screen a
	 * start leads to.
	 */
	private Intent launch() {
		return shadowOf(Robolectric.setupActivity(LoadingActivity.class)).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsThePolicyAndAnAgreedStartTheMainScreen() {
		// Without the stored agreement the start leads to the policy screen; with it, to
		// MainActivity, and the default screen size counts as a phone.
		assertEquals(PrivacyPolicyDescActivity.class.getName(), launch().getComponent().getClassName());
		TestUtil.agreePrivacy();
		assertFalse(AppUtil.isTable);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aPadGoesToThePadMainScreen() {
		TestUtil.agreePrivacy();
		assertTrue(AppUtil.isTable && PrivacyPolicyDescActivity.isTable);
		assertEquals(MainFragmentActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void agreeingAfterTheLoadStoresItAndOpensTheMainScreen() {
		PrivacyPolicyDescActivity activity = Robolectric.setupActivity(PrivacyPolicyDescActivity.class);
		WebView web = (WebView) activity.findViewById(R.id.PrivacyPolicydesc);
		View confirm = activity.findViewById(R.id.privacypolicydesc_confirm);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(AppUtil.getPrivacyPoliceURL(activity.getString(R.string.app_name)), url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Page events are driven by hand through the view's client: confirm and the checkbox stay
		// unclickable from page start until page finish.
		client.onPageStarted(web, url, null);
		assertFalse(confirm.isClickable());
		assertFalse(activity.findViewById(R.id.privacypolicydesc_checkbox).isClickable());
		client.onPageFinished(web, url);
		assertTrue(confirm.isClickable());
		confirm.performClick();
		assertTrue(activity.getSharedPreferences("first_in", Context.MODE_PRIVATE).getBoolean("tag_agree_privacy", false));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedLoadShowsRefreshWhichLoadsThePageAgain() {
		PrivacyPolicyDescActivity activity = Robolectric.setupActivity(PrivacyPolicyDescActivity.class);
		WebView web = (WebView) activity.findViewById(R.id.PrivacyPolicydesc);
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		// An error between start and finish keeps confirm unclickable and shows the refresh bar;
		// about:blank is loaded so the refresh's reload shows as a new last load, and a finish
		// without error hides the bar.
		client.onReceivedError(web, -2, "host lookup", url);
		client.onPageFinished(web, url);
		View refreshBar = activity.findViewById(R.id.privacypolicydesc_fl_refresh);
		assertEquals(View.VISIBLE, refreshBar.getVisibility());
		assertFalse(activity.findViewById(R.id.privacypolicydesc_confirm).isClickable());
		web.loadUrl("about:blank");
		activity.findViewById(R.id.privacypolicydesc_tv_refresh).performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, url);
		assertEquals(View.GONE, refreshBar.getVisibility());
	}

	@Test
	public void thePolicyUrlFollowsTheAppNameAndLocale() {
		// The default locale is global to the JVM, so it is restored in finally. Known app names
		// match whatever their case or spaces, while an unknown name is kept as given, in the EN
		// folder; under ru-RU one name gets RU and another still gets EN.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ru", "RU"));
			assertEquals("http://policy.vendor.example/RedlineCLOUD/RU/privacy_policy.html",
					AppUtil.getPrivacyPoliceURL("redline cloud"));
			assertEquals("http://policy.vendor.example/VTLive/EN/privacy_policy.html",
					AppUtil.getPrivacyPoliceURL("VT Live Plus"));
			Locale.setDefault(Locale.US);
			assertEquals("http://policy.vendor.example/RedlineCLOUD/EN/privacy_policy.html",
					AppUtil.getPrivacyPoliceURL("Redline CLOUD"));
			assertEquals("http://policy.vendor.example/Foo Bar/EN/privacy_policy.html",
					AppUtil.getPrivacyPoliceURL("Foo Bar"));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
