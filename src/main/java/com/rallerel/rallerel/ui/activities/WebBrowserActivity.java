package com.rallerel.rallerel.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.galleren.library.utils.ToastHelper;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.ErrorMessageConstants;
import com.rallerel.rallerel.library.utils.analytics.RalleRelWebViewClient;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

/**
 * Shows one web page inside the app. NavigationHelper.openWebPageWithUrl passes the address in
 * "RalleRelWebBrowserUrl" and the title in "RalleRelWebBrowserTitle". Links open in the same view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebBrowserActivity extends RalleRelActionBarActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("RalleRelWebBrowserUrl");
        String title = getIntent().getStringExtra("RalleRelWebBrowserTitle");

        // Only http and https pages are shown; anything else closes the screen with a message.
        if (!URLUtil.isNetworkUrl(url)) {
            ToastHelper.showCenteredLongToast(this, ErrorMessageConstants.ERROR_MESSAGE_INVALID_URL);
            finish();
            return;
        }

        setContentView(R.layout.activity_web_browser);
        if (title != null) {
            setTitle(title);
        }

        initializeViews();
        setUpViews();

        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_refresh:
                mWebView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks back through the pages opened here before it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Views =================================================================

    private void initializeViews() {
        mWebView = (WebView) findViewById(R.id.web_browser_webview);
    }

    private void setUpViews() {
        // JavaScript is needed by the document viewer pages (ADV, fact sheets).
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new RalleRelWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getActionBarHelper().setRefreshActionItemState(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getActionBarHelper().setRefreshActionItemState(false);
            }
        });
    }
}
