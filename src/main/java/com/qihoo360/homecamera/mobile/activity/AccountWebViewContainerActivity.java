/*
 * Gives WebViewActivity its WebView through showWebView, after inflating a layout with a title, a
 * progress bar and a back button that finishes the screen. The WebViewClient shows the bar when a
 * page starts and hides it when it finishes, while the WebChromeClient moves the bar with the load
 * percentage and puts each page title in the header.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

/**
 * Shows an account web page (e.g. forgot password) given in the extra "url", with its title and
 * loading progress; back steps through the page history first.
 */
public class AccountWebViewContainerActivity extends WebViewActivity {

    private ProgressBar mProgress;
    private TextView mTitle;

    @Override
    protected WebView showWebView() {
        setContentView(R.layout.activity_account_web_view_container);
        mTitle = (TextView) findViewById(R.id.account_web_title);
        mProgress = (ProgressBar) findViewById(R.id.account_web_progress);
        findViewById(R.id.account_web_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen at once, whatever the page history.
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.account_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });
        return webView;
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView held in mWebView before the base class's teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
