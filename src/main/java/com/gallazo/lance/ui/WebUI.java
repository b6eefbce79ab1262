/*
 * Shows the URL from the WEBURL extra in an ObservableWebView, with the page title in the top bar.
 * setWebView starts the load, applies settings, and installs a chrome client for titles and a view
 * client. The view client sends mailto, geo and tel links to other apps, closes the screen on a
 * fixed portal index address, and loads everything else in place. It also records cookies and
 * clears the page when loading fails. The back key goes through webRe, which walks back through
 * the web history and closes the activity once no page is left.
 */
package com.gallazo.lance.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.view.ObservableWebView;

public class WebUI extends BaseActivity {


    @BindView(R.id.rl_top_re)
    RelativeLayout mRlRe;
    @BindView(R.id.tv_top_title)
    TextView tvTitle;
    @BindView(R.id.webview)
    ObservableWebView mWebview;
    private String loadUrl;
    private WebSettings settings;
    private String cookies;
    private String currentUrl;
    private CookieManager cookieManager;
    /**
     * Read once at construction; used for the API level checks in initWebViewSettings.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;


    @Override
    protected void initView() {

        setContentView(R.layout.ui_web);

        bind = ButterKnife.bind(this);

        cookieManager = CookieManager.getInstance();

        loadUrl = getIntent().getExtras().getString("WEBURL");

        mRlRe.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {

                WebUI.this.finish();

            }
        });

        setWebView();

    }

    private void setWebView() {
        mWebview.loadUrl(loadUrl);

        mWebview.requestFocus();
        settings = mWebview.getSettings();
        initWebViewSettings();
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.setWebChromeClient(mWebChromeClient);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means the WebView never follows a link by itself; every
                // navigation comes through this method.
                if ((url != null && url.startsWith("mailto:")) || url.startsWith("geo:") || url.startsWith("tel:")) {
                    // ACTION_VIEW lets the system choose a handler app. If none exists, the
                    // exception is printed and the page stays as it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.equals("https://www.portal.example/index")) {

                    finish();

                } else {
                    view.loadUrl(url);
                }

                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // At each page start, cookies takes the cookie string for the original loadUrl;
                // onPageFinished then replaces it with the finished page's cookies.
                cookies = cookieManager.getCookie(loadUrl);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Keeps the failing address and swaps in blank HTML, so the WebView's built-in
                // error page is not shown.
                WebUI.this.currentUrl = failingUrl;
                mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);


            }


            @Override
            public void onPageFinished(WebView view, String url) {


                // Below API 19 image loading starts off, so images are fetched only after the page
                // has finished and this turns loading back on.
                if (settings.getLoadsImagesAutomatically() == false) {
                    settings.setLoadsImagesAutomatically(true);
                }

                cookies = cookieManager.getCookie(url);


                super.onPageFinished(view, url);


            }
        });
        mWebview.getSettings().getUserAgentString();
        mWebview.setFocusable(true);
        mWebview.setFocusableInTouchMode(true);


    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null or empty title shows a single space.
            tvTitle.setText(isNullStr(title) ? " " : title);
        }

    };

    /**
     * The back key is always consumed here and handled by webRe; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webRe();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void initWebViewSettings() {

        mWebview.getUrl();

        // From API 19 images load with the page; on older versions they wait until onPageFinished.
        if (sdkVersion >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(false);
        // The two file-URL access setters exist only from API 16, so they are called only there.
        if (sdkVersion >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes every page load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    private void webRe() {

        if (mWebview.canGoBack()) {
            WebBackForwardList mBackList = mWebview.copyBackForwardList();
            // With more than five entries, history is cleared when entries 1 and 3 share a URL and
            // entries 2 and 4 share a URL, meaning two pages alternate. goBack is then called once
            // either way.
            if (mBackList.getSize() > 5) {
                for (int i = 0; i < mBackList.getSize(); i++) {
                    mBackList.getItemAtIndex(i).getUrl();
                    if (mBackList.getItemAtIndex(1).getUrl()
                            .equals(mBackList.getItemAtIndex(3).getUrl())
                            && mBackList.getItemAtIndex(2).getUrl()
                            .equals(mBackList.getItemAtIndex(4).getUrl())) {

                        mWebview.clearHistory();
                    }
                }
            }
            // 返回网页上一页
            mWebview.goBack();
        } else {
            // 关闭当前页面
            finish();
        }

    }
}
