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

/**
 * Shows the privacy-policy page for this build's app name in a WebView. The URL and cache mode are
 * fixed once, at construction.
 */
public class PrivacyPolicyLinearLayout extends LinearLayout{
    private WebView privacypolicyDescView = null;
    private String APP_NAME;

    private String url;

    private Context mContext;

    public PrivacyPolicyLinearLayout(Context context) {
        super(context,null);
        LayoutInflater.from(context).inflate(R.layout.about,this,true);

        mContext = context;
        initView();
    }

    /**
     * This constructor neither inflates R.layout.about nor runs initView, so a view built from XML
     * has no content.
     */
    public PrivacyPolicyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        APP_NAME = getResources().getString(R.string.app_name);
        privacypolicyDescView = findViewById(R.id.aboutdesc);
        // Without a network, only cached copies load, so the page shows only if it was fetched
        // before. Later connectivity changes do not switch the mode.
        if (isNetworkAvailable(mContext)) {
            privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            privacypolicyDescView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // App names match case-insensitively, and the first matching branch wins. Names not listed
        // here fall through to the generic path at the end.
        if(APP_NAME.equalsIgnoreCase("VT Live Plus")){
            url = "http://policy.vendor.example/VTLive/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("CI-X100 Series")){
            url = "http://policy.vendor.example/CI-X100Series/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("United Security")){
            url = "http://policy.vendor.example/UnitedSecurity/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("SatvisionMobile PRO")){
            url = "http://policy.vendor.example/SatvisionMobilePRO/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("HomeSafe View")){
            url = "http://policy.vendor.example/HomeSafeView/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("QR iTEX")){
            url = "http://policy.vendor.example/QRiTEX/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("XIQ Mobile CMS")){
            url = "http://policy.vendor.example/XIQMobileCMS/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("ECD MOBILE")){
            url = "http://www.partner-one.example/portal-do-cliente/";
        } else if (APP_NAME.equalsIgnoreCase("Redline CLOUD")) {
            // Locale tags compare exactly and case-sensitively. Any other language gets the
            // English page.
            if (AppUtil.getLocaleLanguage().equals("ru-RU")) {
                url = "http://policy.vendor.example/RedlineCLOUD/RU/privacy_policy.html";
            } else {
                url = "http://policy.vendor.example/RedlineCLOUD/EN/privacy_policy.html";
            }
        } else if(APP_NAME.equalsIgnoreCase("CDMS Mobile")) {
            if (AppUtil.getLocaleLanguage().equals("ko-KR")) {
                url = "http://www.partner-two.example/membership/privacy_policy_KO.htm";
            } else {
                url = "http://www.partner-two.example/membership/privacy_policy_EN.htm";
            }
        } else if(APP_NAME.equalsIgnoreCase("Dieffe Video")){
            if(AppUtil.getLocaleLanguage().equals("it-IT")){
                url = "http://policy.vendor.example/DieffeVideo/IT/privacy_policy.html";
            }else {
                url = "http://policy.vendor.example/DieffeVideo/EN/privacy_policy.html";
            }
        }else if (APP_NAME.equalsIgnoreCase("Bticino CCTV")) {
            // Six locales have their own page. Every other locale, including an unmatched case,
            // falls back to English.
            String language = AppUtil.getLocaleLanguage();
            if (language.equals("it-IT")) {
                url = "http://cctv.partner-three.example/privacy_it_IT.html";
            } else if (language.equals("fr-FR")) {
                url = "http://cctv.partner-three.example/privacy_fr_FR.html";
            } else if (language.equals("de-DE")) {
                url = "http://cctv.partner-three.example/privacy_de_DE.html";
            } else if (language.equals("es-ES")) {
                url = "http://cctv.partner-three.example/privacy_es_ES.html";
            } else if (language.equals("pt-PT")) {
                url = "http://cctv.partner-three.example/privacy_pt_PT.html";
            } else if (language.equals("nl-NL")) {
                url = "http://cctv.partner-three.example/privacy_nl_NL.html";
            } else {
                url = "http://cctv.partner-three.example/privacy_en_EN.html";
            }
        } else if(APP_NAME.equalsIgnoreCase("Q SEE")) {
            url = "http://policy.vendor.example/QSEE/EN/privacy_policy.html";
        } else if(APP_NAME.equalsIgnoreCase("Aventura Vantage Raptor Series")){
            url = "http://policy.vendor.example/AventuraVantageRaptorSeries/EN/privacy_policy.html";
        } else if(APP_NAME.equalsIgnoreCase("Impulse P2P Cam")){
            url = "http://policy.vendor.example/ImpulseP2PCam/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("Lux Pro View")){
            url = "http://policy.vendor.example/LUXproViewer/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("Nivian Connect")){
            url = "http://policy.vendor.example/NivianConnect/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("WTW VIEWER9")){
            url = "http://policy.vendor.example/WTWVIEWER9/EN/privacy_policy.html";
        } else if (APP_NAME.equalsIgnoreCase("OPTIVA Mobile Viewer 2")){
            url = "http://policy.vendor.example/OPTIVAMobileViewer2/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("Livezon view")){
            url = "http://policy.vendor.example/LivezonView/EN/privacy_policy.html";
        }else if(APP_NAME.equalsIgnoreCase("Speco Gray")){
            url = "http://policy.vendor.example/SpecoGray/EN/privacy_policy.html";
        }else {
            // The app name is inserted as-is. For example, "Foo Bar" gives the path "Foo
            // Bar/EN/privacy_policy.html", with the space kept.
            url = "http://policy.vendor.example/"
                    + APP_NAME + "/EN/privacy_policy.html";
        }
        privacypolicyDescView.loadUrl(
                url);
        WebSettings webSettings = privacypolicyDescView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        privacypolicyDescView.setWebViewClient(new WebViewClient(){//如果不设置WebViewClient，请求会跳转系统自带的浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads into this same WebView. Returning true tells the WebView that
                // this client handled the load.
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
     * Returns true only if a ConnectivityManager exists and the active network is both connected
     * and in state CONNECTED.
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
