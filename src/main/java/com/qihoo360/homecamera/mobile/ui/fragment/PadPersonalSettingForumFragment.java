/*
 * Shows a fixed forum page in an embedded web view with a progress bar, keeping link navigation
 * inside the view. The WebViewClient and the WebChromeClient both drive the same progress bar.
 * onBackPressed walks the web history back until the start page is reached, then defers to the
 * base fragment.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.widget.CommonWebView;

public class PadPersonalSettingForumFragment extends BaseFragment {
    public static final String BBS_FORUM = "http://forum.vendor.example/forum-3088-1.html";

    private ProgressBar mPbWebView;
    private CommonWebView mWebView;
    public static PadPersonalSettingForumFragment getInstance() {
        return new PadPersonalSettingForumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_setting_forum, null);
        mPbWebView = (ProgressBar) view.findViewById(R.id.pb);
        mWebView = (CommonWebView)view.findViewById(R.id.bbs_forum);
        // Loads tapped links in this same view and returns true so they never leave it, showing
        // the bar until progress reports completion.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mPbWebView.setMax(100);
                mPbWebView.setVisibility(View.VISIBLE);

                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Hides the bar after a load error, since a failed page may never report progress
                // 100.
                mPbWebView.setMax(100);
                mPbWebView.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mPbWebView.setProgress(newProgress);
                // Progress 100 means the page finished, so the bar hides; any lower value keeps it
                // visible.
                if (newProgress == 100) {
                    mPbWebView.setVisibility(View.GONE);
                } else {
                    mPbWebView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // JavaScript is on, file access and password saving are off, and LOAD_NO_CACHE makes each
        // load fetch from the network.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.loadUrl(BBS_FORUM);


        return view;
    }
    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Goes back through web history unless the view is already on the start page. For example,
        // after two link taps, two back presses return to the forum and a third is passed to the
        // base fragment.
        if (mWebView != null && mWebView.canGoBack() && !mWebView.getUrl().equals(BBS_FORUM)) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public void onResume() {
        // Starts page timing under this class name; onPause ends it with the same name.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingForumFragment");
        CLog.i("devlog","PadPersonalSettingForumFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingForumFragment");
        CLog.i("devlog","PadPersonalSettingForumFragment onPageEnd");
        super.onPause();
    }
}
