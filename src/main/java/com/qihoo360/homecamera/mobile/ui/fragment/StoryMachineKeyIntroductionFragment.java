/*
 * Shows a server-hosted guide page in a CommonWebView. When the view is created, the web view is
 * looked up and configured with JavaScript on, password saving off and zoom fully disabled. All
 * stored cookies are then cleared before the page URL is loaded. The steps run in a fixed order
 * inside initView: the web view must be found before it is configured, and cookies are cleared
 * before the request is made.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.widget.CommonWebView;

public class StoryMachineKeyIntroductionFragment extends BaseFragment {

    private View mView;
    private HLWebViewClient mWebViewClient;
    private CommonWebView mWebView;
    /**
     * Built once when the fragment object is created, from the server URL current at that moment
     * plus a fixed path.
     */
    private String StoryMachineKeyIntructionUrl = com.qihoo360.homecamera.mobile.SysConfig.getServerUrl() + "/story/guide.html";

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    /**
     * Each call creates a new instance.
     */
    public static StoryMachineKeyIntroductionFragment getInstance() {
        return new StoryMachineKeyIntroductionFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null root means the layout_ attributes on the layout's root element are
        // not applied.
        mView = inflater.inflate(R.layout.fragment_story_machine_key_introduction, null);
        initView();
        return mView;
    }


    /**
     * The web view lookup must come first, because every later step uses mWebView; cookie removal
     * comes before loadUrl so the request goes out without earlier cookies.
     */
    private void initView() {
        findViewByIds();
        initWebView();
        addListener();
        removeCookie();
        loadWebView();
    }

    private void findViewByIds() {
        mWebView = (CommonWebView) mView.findViewById(R.id.web_view_story_machine_introduction_key);
    }

    private void addListener() {

    }


    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        WebSettings ws = mWebView.getSettings();
        mWebViewClient = new HLWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        //支持js
        ws.setJavaScriptEnabled(true);
        // Zoom is switched on here but turned off again by disableWebZoomControls below, so the
        // final state is no zoom and no on-screen controls.
        ws.setBuiltInZoomControls(true);
        //不保存密码
        ws.setSavePassword(false);

        ws.setSupportZoom(true);
        disableWebZoomControls(ws);
    }

    public void disableWebZoomControls(WebSettings webSettings) {

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
    }

    public void removeCookie() {
        // createInstance uses getActivity(), which is set here because onCreateView runs while the
        // fragment is attached.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie held for the app's WebViews, not only those of this page.
        cookieManager.removeAllCookie();
    }

    private void loadWebView() {
        mWebView.loadUrl(StoryMachineKeyIntructionUrl);
    }

    /**
     * Installing any WebViewClient keeps link navigation inside this WebView instead of handing it
     * to a browser; onPageStarted only passes through to the superclass.
     */
    public class HLWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

    }
}
