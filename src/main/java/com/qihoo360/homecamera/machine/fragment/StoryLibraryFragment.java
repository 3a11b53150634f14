package com.qihoo360.homecamera.machine.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.homecamera.mobile.SysConfig;

/**
 * The story machine's library tab: the library's web pages. Its home page lists the story
 * groups; any other page (a group, the search page) is a second-level page, for which the host
 * shows a back arrow and the page's title instead of its tabs.
 * Argument "key_set_device_type": the story machine's type, passed to the pages.
 */
public class StoryLibraryFragment extends Fragment {

    private static final String HOME_PATH = "/story/library/index.html";
    private static final String SEARCH_PATH = "/story/library/search.html";

    /** What the host shows for the first and the second-level pages. */
    public interface BackInterface {
        void showBack(boolean isShow);

        void handerSecondPage();

        void showSecondTitle(String title);

        void showFirst();
    }

    /** A second-level page is shown. */
    public boolean isSecond;
    /** The search page is shown. */
    public boolean isSearch;

    private BackInterface mBackInterface;
    private WebView mWebView;

    public static StoryLibraryFragment newInstance(BackInterface backInterface) {
        StoryLibraryFragment fragment = new StoryLibraryFragment();
        fragment.mBackInterface = backInterface;
        return fragment;
    }

    public void setBackinterface(BackInterface backInterface) {
        mBackInterface = backInterface;
    }

    private String url(String path) {
        String type = getArguments() != null ? getArguments().getString("key_set_device_type") : null;
        return SysConfig.getServerUrl() + path + "?deviceType=" + Uri.encode(type == null ? "" : type);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (HOME_PATH.equals(Uri.parse(url).getPath())) {
                    showFirstPage();
                } else {
                    showSecondPage(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(url(HOME_PATH));
        return mWebView;
    }

    /** Opens the library's search page. */
    public void songSearch() {
        if (mWebView == null) {
            return;
        }
        isSearch = true;
        mWebView.loadUrl(url(SEARCH_PATH));
        showSecondPage(null);
    }

    /** Back from a second-level page to the library's home page. */
    public void webviewGoBack() {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl(url(HOME_PATH));
        showFirstPage();
    }

    private void showSecondPage(String title) {
        isSecond = true;
        if (mBackInterface != null) {
            mBackInterface.showBack(true);
            mBackInterface.handerSecondPage();
            if (title != null) {
                mBackInterface.showSecondTitle(title);
            }
        }
    }

    private void showFirstPage() {
        boolean wasSecond = isSecond;
        isSecond = false;
        isSearch = false;
        if (wasSecond && mBackInterface != null) {
            mBackInterface.showBack(false);
            mBackInterface.showFirst();
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
