/*
 * Shows the privacy policy page for this app in a WebView inflated from the about layout. The
 * cache mode depends on connectivity: normal loading when a network is connected, cache only when
 * offline. Links clicked in the page open in the same WebView.
 */
package com.calrenor.client.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calrenor.client.R;
import com.calrenor.client.util.AppUtil;

public class PrivacyPolicyLinearLayout extends LinearLayout{
    private WebView privacypolicyDescView = null;
    private String APP_NAME;

    private String url;

    private Context mContext;

    /**
     * Only this constructor inflates the layout and loads the page.
     */
    public PrivacyPolicyLinearLayout(Context context) {
        super(context,null);
        LayoutInflater.from(context).inflate(R.layout.about,this,true);

        mContext = context;
        initView();
    }

    /**
     * This constructor inflates nothing and does not call initView, so the layout stays empty when
     * created this way.
     */
    public PrivacyPolicyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        APP_NAME = getResources().getString(R.string.app_name);
        privacypolicyDescView = findViewById(R.id.aboutdesc);
        // Offline, LOAD_CACHE_ONLY shows a previously cached copy instead of attempting a network
        // request.
        if (isNetworkAvailable(mContext)) {
            privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        url = AppUtil.getPrivacyPoliceURL(APP_NAME);
        privacypolicyDescView.loadUrl(
                url);
        WebSettings webSettings = privacypolicyDescView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        privacypolicyDescView.setWebViewClient(new WebViewClient(){//如果不设置WebViewClient，请求会跳转系统自带的浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Returns true only if a ConnectivityManager exists and its active network is connected with
     * state CONNECTED.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected() || networkinfo.getState() != NetworkInfo.State.CONNECTED) {
            return false;
        }
        return true;
    }
}
