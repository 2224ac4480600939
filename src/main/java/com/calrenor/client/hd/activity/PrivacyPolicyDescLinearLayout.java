/*
 * Shows the privacy policy web page in a WebView under a consent checkbox, and reports events to a
 * Handler supplied through setHandler. Unchecking the consent box opens a non-cancelable dialog
 * whose confirm button works only after its own checkbox is ticked; confirming posts message 101,
 * while cancelling re-ticks the consent box. The WebViewClient posts 201 when a page starts and
 * 202 when it finishes, and shows a refresh panel when loading failed or ended on a different URL.
 * A single checked-change listener and a single click listener serve both the layout's views and
 * the dialog's views, dispatching by view id.
 */
package com.calrenor.client.hd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.util.AppUtil;

public class PrivacyPolicyDescLinearLayout extends LinearLayout implements AppInfoAboutFragment.OnPushServiceUnBindListener {

    private static String TAG = PrivacyPolicyDescLinearLayout.class.getSimpleName();

    private CheckBox privacypolicydesc_checkbox;
    private TextView privacypolicydesc_tv_refresh;
    private WebView privacypolicyDescView = null;
    private String APP_NAME;

    private Context mContext;
    private Handler mHandler;

    private AlertDialog mAlertDialog;

    private FrameLayout privacypolicydesc_fl_refresh;

    /**
     * These dialog views stay null until the first showDialog call, which is why the
     * checked-change listener tests customdialog_tv_confirm for null.
     */
    TextView customdialog_tv_cancel;
    TextView customdialog_tv_confirm;
    TextView customdialog_privacynoticetext;
    CheckBox customdialog_checkbox;
    View custom_dialog;

    public PrivacyPolicyDescLinearLayout(Context context) {
        this(context, null);
    }

    public PrivacyPolicyDescLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_privacypolicydesc,this,true);

        mContext = context;
        // initWebView must run first because it sets APP_NAME, which initView puts into the
        // checkbox text.
        initWebView();
        initView();
    }

    private void initView() {
        privacypolicydesc_checkbox = findViewById(R.id.privacypolicydesc_checkbox);
        String checkboxtext = mContext.getString(R.string.privacy_starttext) + APP_NAME +
                mContext.getString(R.string.privacy_endtext);
        privacypolicydesc_checkbox.setText(checkboxtext.trim());

        Drawable[] drawables = privacypolicydesc_checkbox.getCompoundDrawablesRelative();
        drawables[0].setLevel(5000);
        privacypolicydesc_checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The listener is already attached, but it reacts only to unchecking, so ticking the box
        // here never opens the dialog.
        privacypolicydesc_checkbox.setChecked(true);

        privacypolicydesc_fl_refresh = findViewById(R.id.privacypolicydesc_fl_refresh);
        privacypolicydesc_tv_refresh = findViewById(R.id.privacypolicydesc_tv_refresh);
        // The refresh panel stays hidden until onPageFinished decides whether the load failed.
        privacypolicydesc_fl_refresh.setVisibility(View.GONE);
        privacypolicydesc_tv_refresh.setOnClickListener(mOnClickListener);
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.privacypolicydesc_checkbox:
                    // Only the transition to unchecked asks for confirmation; re-checking needs
                    // nothing.
                    if (isChecked == false){
                        showDialog();
                    }
                    break;
                case R.id.customdialog_checkbox:
                    if(customdialog_tv_confirm != null){
                        // The confirm button is clickable and highlighted exactly while the dialog
                        // checkbox is ticked.
                        customdialog_tv_confirm.setClickable(isChecked);
                        customdialog_tv_confirm.setSelected(isChecked);
                    }
                    break;
            }
        }
    };
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.privacypolicydesc_tv_refresh:
                    // Cache and history are cleared so the reload fetches the policy page again
                    // rather than a stored copy.
                    privacypolicyDescView.clearCache(true);
                    privacypolicyDescView.clearHistory();
                    privacypolicyDescView.loadUrl(url);
                    break;
                case R.id.customdialog_tv_confirm:
                    // A confirm click counts only with the dialog box ticked; the consent checkbox
                    // is left unchecked and the handler gets 101.
                    if(customdialog_checkbox.isChecked()){
                        mAlertDialog.dismiss();
                        if (mHandler != null){
                            mHandler.sendEmptyMessageDelayed(101,0);
                        }
                    }
                    break;
                case R.id.customdialog_tv_cancel:
                    // Re-ticking reaches the listener with isChecked true, so no new dialog opens
                    // before this one is dismissed.
                    privacypolicydesc_checkbox.setChecked(true);
                    mAlertDialog.dismiss();
                    break;
            }
        }
    };
    private String url;
    /**
     * Set by onReceivedError during a load, read and cleared in onPageFinished.
     */
    boolean receivedWebError = false;


    private void initWebView() {
        APP_NAME = getResources().getString(R.string.app_name);
        privacypolicyDescView = findViewById(R.id.PrivacyPolicydesc);

        url = AppUtil.getPrivacyPoliceURL(APP_NAME);
        privacypolicyDescView.loadUrl(url);

        WebSettings webSettings = privacypolicyDescView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        privacypolicyDescView.setWebViewClient(client);
    }

    private WebViewClient client = new WebViewClient() {//如果不设置WebViewClient，请求会跳转系统自带的浏览器
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mHandler != null){
                mHandler.sendEmptyMessageDelayed(201,0);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mHandler != null){
                mHandler.sendEmptyMessageDelayed(202,0);
            }
            // The parameter url shadows the field, so the field is named explicitly; for example,
            // a load that ends on a redirected address, or one that hit an error, shows the
            // refresh panel.
            if (receivedWebError || !PrivacyPolicyDescLinearLayout.this.url.equals(url)){
                privacypolicydesc_fl_refresh.setVisibility(View.VISIBLE);
            }else {
                privacypolicydesc_fl_refresh.setVisibility(View.GONE);
            }
            // Cleared after every finished load so an earlier error does not mark the next load as
            // failed.
            receivedWebError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            receivedWebError = true;
        }

    };

    private void showDialog(){
        // The dialog layout is inflated and wired once, then reused on later calls.
        if (custom_dialog == null) {
            custom_dialog = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
            customdialog_privacynoticetext = custom_dialog.findViewById(R.id.customdialog_privacynoticetext);
            customdialog_checkbox = custom_dialog.findViewById(R.id.customdialog_checkbox);
            customdialog_tv_confirm = custom_dialog.findViewById(R.id.customdialog_tv_confirm);
            customdialog_tv_cancel = custom_dialog.findViewById(R.id.customdialog_tv_cancel);

            Drawable[] drawables = customdialog_checkbox.getCompoundDrawablesRelative();
            drawables[0].setLevel(5000);

            String noticetext = mContext.getString(R.string.privacy_noticetext_start) + APP_NAME +
                    mContext.getString(R.string.privacy_noticetext_end);
            customdialog_privacynoticetext.setText(noticetext.trim());

            customdialog_checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);

            customdialog_tv_confirm.setOnClickListener(mOnClickListener);
            customdialog_tv_cancel.setOnClickListener(mOnClickListener);
        }
        // State is reset on every show; the button states are set directly because
        // setChecked(false) fires no listener when the box is already unchecked.
        customdialog_checkbox.setChecked(false);
        customdialog_tv_cancel.setSelected(true);
        customdialog_tv_confirm.setSelected(false);
        customdialog_tv_confirm.setClickable(false);

        if (mAlertDialog == null) {
            // Built once around the reused view; setCancelable(false) means only the confirm and
            // cancel buttons close it.
            mAlertDialog = new AlertDialog.Builder(mContext).setCancelable(false).setView(custom_dialog).create();
        }
        mAlertDialog.show();
    }

    /**
     * Returns true only when a ConnectivityManager exists and the active network reports itself
     * connected with state CONNECTED; no manager or no active network gives false.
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

    /**
     * Until a handler is set, every message this layout would post is skipped.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
    }

    @Override
    public void onUnBindSuccessful(String devicename) {
        if (mHandler != null){
            // Posts code 102 with the device name as obj.
            Message message = mHandler.obtainMessage();
            message.what = 102;
            message.obj = devicename;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onUnBindFail(String devicename) {
        if (mHandler != null){
            // Posts the same code 102 as onUnBindSuccessful, so the receiver cannot tell the two
            // outcomes apart by message code.
            Message message = mHandler.obtainMessage();
            message.what = 102;
            message.obj = devicename;
            mHandler.sendMessage(message);
        }
    }
}
