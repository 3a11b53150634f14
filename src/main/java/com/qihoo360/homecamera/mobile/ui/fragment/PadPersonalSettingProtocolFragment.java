/*
 * Shows a page whose address comes from the fragment's "url" argument, in a web view with a
 * progress bar. If the argument is missing or empty, the host activity is finished and the view is
 * left unwired. Otherwise onCreateView attaches the navigation and progress clients, applies the
 * settings and loads the URL. onBackPressed steps back through the view's history and stops at
 * that same URL.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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

public class PadPersonalSettingProtocolFragment extends BaseFragment {

    /**
     * This stays null when the URL is empty, because setup is skipped; onBackPressed checks for
     * that.
     */
    private CommonWebView mWebView;
    private ProgressBar mPbWebView;
    /**
     * The argument URL is both the first page loaded and the point where back navigation stops.
     */
    private String mWebUrl;

    public static PadPersonalSettingProtocolFragment getInstance() {
        return new PadPersonalSettingProtocolFragment();
    }

    /**
     * The annotation silences the lint warning about turning on JavaScript, which is done below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_setting_protocol, null);
        // getInstance sets no arguments, so the caller must call setArguments with a "url" string
        // before the view is created.
        mWebUrl = this.getArguments().getString("url");
        // A null or empty URL closes the host activity. The inflated view is still returned, with
        // its web view unconfigured.
        if (TextUtils.isEmpty(mWebUrl)) {
            getActivity().finish();
        } else {
            mPbWebView = (ProgressBar) v.findViewById(R.id.pb);
            mWebView = (CommonWebView) v.findViewById(R.id.user_protocol);
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    mPbWebView.setMax(100);
                    mPbWebView.setVisibility(View.VISIBLE);
                    // Returning true after loading keeps link clicks inside this view instead of
                    // passing them to another app.
                    view.loadUrl(url);
                    //强制跳转
                    return true;
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mPbWebView.setMax(100);
                    // GONE removes the bar from the layout after an error.
                    mPbWebView.setVisibility(View.GONE);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    //这里更新进度条
                    mPbWebView.setProgress(newProgress);
                    if (newProgress == 100) {
                        // The bar is removed when progress reaches 100 and shown for any lower
                        // value.
                        mPbWebView.setVisibility(View.GONE);
                    } else {
                        mPbWebView.setVisibility(View.VISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // These settings take effect for the loadUrl call that follows.
            WebSettings webSettings = mWebView.getSettings();
            //不保存密码
            webSettings.setSavePassword(false);
            //按概览模式加载，内容适应屏幕宽度
            webSettings.setLoadWithOverviewMode(true);
            //支持缩放
            webSettings.setSupportZoom(true);
            //启用支持javascript  
            webSettings.setJavaScriptEnabled(true);
            //禁用文件访问  
            webSettings.setAllowFileAccess(false);
            //禁用缓存 
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //设置编码
            webSettings.setDefaultTextEncodingName("utf-8");
            mWebView.loadUrl(mWebUrl);
        }
        return v;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }
    
    @Override
    public boolean onBackPressed() {
        // Steps back only when history exists and the current page differs from the starting URL.
        // The comparison uses String.equals on the exact text. Once the start page is reached,
        // back goes to the base class.
        if (mWebView != null && mWebView.canGoBack()) {
            String url = mWebView.getUrl();
            if (!url.equals(mWebUrl)) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Reports the page start to the statistics agent and logs it. It is matched by onPageEnd
        // in onPause.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingProtocolFragment");
        CLog.i("test2", "PadPersonalSettingProtocolFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingProtocolFragment");
        CLog.i("test2", "PadPersonalSettingProtocolFragment onPageEnd");
        super.onPause();
    }
}
