/*
 * Shows a fixed help page in an embedded web view with a loading progress bar. onCreateView
 * attaches a WebViewClient, which keeps link navigation inside the view, and a WebChromeClient,
 * which drives the bar. It applies the web settings and then loads the page. onBackPressed steps
 * back through the view's history until the start page, then leaves back handling to the base
 * class.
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

public class PadPersonalSettingProblemFragment extends BaseFragment implements View.OnClickListener {

    private CommonWebView mWebView;
    private ProgressBar mPbWebView;

    public static PadPersonalSettingProblemFragment getInstance() {
        return new PadPersonalSettingProblemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_setting_problem, null);
        mPbWebView = (ProgressBar) v.findViewById(R.id.pb);
        mWebView = (CommonWebView) v.findViewById(R.id.common_problem);
        // Loading the URL here and returning true keeps every clicked link in this view. The bar
        // is shown again at the start of each navigation.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mPbWebView.setMax(100);
                mPbWebView.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                //强制跳转
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Hides the bar on a load error so that it does not stay on screen at a partial
                // value.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mPbWebView.setMax(100);
                mPbWebView.setVisibility(View.INVISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //这里更新进度条
                mPbWebView.setProgress(newProgress);
                // At 100 the bar turns INVISIBLE, which keeps its layout space. Any lower value
                // shows it again.
                if (newProgress == 100) {
                    mPbWebView.setVisibility(View.INVISIBLE);
                } else {
                    mPbWebView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The settings are applied before the first loadUrl so that the initial page already uses
        // them.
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
        mWebView.loadUrl("http://app.example/mobile/app/question.html");
        return v;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    /**
     * Required by View.OnClickListener, but nothing in this class registers it, so it does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the view has history and the current page is not the start
        // URL. Otherwise the base class handles it.
        if ((mWebView != null && mWebView.canGoBack()) && !mWebView.getUrl()
                .equals("http://app.example/mobile/app/question.html")) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Reports the page start and logs it. onPause reports the matching page end.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingProblemFragment");
        CLog.i("devuser", "PadPersonalSettingProblemFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingProblemFragment");
        CLog.i("devuser", "PadPersonalSettingProblemFragment onPageEnd");
        super.onPause();
    }

}
