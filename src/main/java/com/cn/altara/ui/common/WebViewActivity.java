/*
 * Shows one web page in a WebView under a title bar, for a URL passed in a bundle. start packs the
 * URL and a share flag, and the deal launchers read their URLs from SpManager first. onCreate
 * loads the page through initWebView, which sets JavaScript, cookies, a no-cache policy and a
 * tagged user agent. The page title is copied into the title bar and the back key walks the page
 * history. The lifecycle methods pause, resume and destroy the WebView along with the activity.
 */
package com.cn.altara.ui.common;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;

public class WebViewActivity extends BaseActivity {

    private TitleView titleView;
    private WebView webView;
    private String webUrl;
    private boolean canShare;

    public static void start(BaseActivity activity, String url) {
        start(activity, url, false);
    }

    /**
     * Each deal launcher reads a stored string under its own fixed key and opens it as the URL
     * with sharing off.
     */
    public static void startMovieDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_movie"), false);
    }

    public static void startBuyDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_buy"), false);
    }
    
    public static void startDogWhereDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_dogwhere"), false);
    }

    public static void startDogDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_dog"), false);
    }

    public static void startSwimDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_swim"), false);
    }

    public static void startBathDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_bath"), false);
    }
    
    public static void startRefundDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_refund"), false);
    }

    public static void startFosterDeal(BaseActivity activity) {
        SpManager spManager = SpManager.getInstance(activity);
        start(activity, spManager.getString("key_deal_foster"), false);
    }

    /**
     * canShare only decides whether the title bar shows the share icon.
     */
    public static void start(BaseActivity activity, String url, boolean canShare) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putBoolean("canShare", canShare);
        activity.pageJumpHelper.goToOthers(WebViewActivity.class, bundle);
    }

    @Override
    protected void initIntentData(Bundle bundle) {
        this.webUrl = bundle.getString("webUrl");
        this.canShare = bundle.getBoolean("canShare", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleView = (TitleView)findViewById(R.id.titleView);
        webView = (WebView)findViewById(R.id.webview);

        if(canShare) {
            titleView.setRightImage(R.drawable.icon_share_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.toast("未完善");
                }
            });
        }

        initWebView();
    }

    private void initWebView(){
        // Enables cookies on the app-wide CookieManager, which every WebView in the process
        // shares.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSetting = webView.getSettings();

        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms the page out so its full width fits the
        // screen.
        webSetting.setLoadWithOverviewMode(true);
        // Every load goes to the network instead of the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 添加标示
        webSetting.setUserAgentString(webSetting.getUserAgentString()+", DWHM Android" + SystemUtil.getAppVersionName(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist only from Lollipop, so older devices keep the WebView
            // default.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back consumes the key only when history exists. Otherwise it returns false and
                // the default back handling closes the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            /**
             * 接收网页标题，显示在标题栏
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs for each page the WebView reports a title for, so the bar follows
                // navigation.
                titleView.setCenterText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so links load inside this WebView rather than an
                // outside browser.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }
        });
        // Key events go to the focused view, so the back-key listener needs the WebView focused.
        webView.requestFocus();
        webView.loadUrl(webUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's extra processing while the screen is hidden; onResume starts it
        // again.
        if (webView != null) webView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Loading stops before destroy. The catch makes sure super.onDestroy still runs if either
        // call throws.
        try {
            webView.stopLoading();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
