/*
 * Shows a pushed story category as swipeable tabs, with one list fragment for each tab title
 * passed in the launching intent, and fills them from a JSON list fetched from the intent's link.
 * onCreate builds the fragments, adapter and tab strip, then starts a worker thread that downloads
 * and parses the response and posts it to a handler created on the UI thread. The handler stores
 * the result and hands entry i of it to fragment i. The adapter keeps mFragmentList in step with
 * the fragments the fragment manager really shows, and reapplies the stored result to any restored
 * fragment.
 */
package com.qihoo360.homecamera.mobile.widget.PagerTabStrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.widget.PagerTabStrip.library.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送故事点击进入的详情页面
 */
public class PushStoryDetailActivity extends FragmentActivity {

    /**
     * One fragment per tab, in title order; the adapter, the handler and instantiateItem all index
     * it by tab position.
     */
    private List<SuperAwesomeCardFragment> mFragmentList = new ArrayList<>();
    private MyPagerAdapter adapter;

    private ImageView mBackZoneIv;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private String mLinkUrl;

    /**
     * Last parsed response, kept so that fragments attached after it arrives can still be filled;
     * it is null until then and after a failed parse.
     */
    private List<StoryList> mStoryListResult;
    private List<StoryList> storyLists;
    private MyHandler ham;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pagertab__main);

        //从上个页面拿到要显示的List<String> title,要访问的URL
        Intent intent = getIntent();
        ArrayList<String> tabsTitle = intent.getStringArrayListExtra("tabs");
        mLinkUrl = intent.getStringExtra("linkUrl");

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorHeight(10);
        //标题多于3个时不拉伸（宽度自适应），否则平分整行宽度
        if (tabsTitle != null && tabsTitle.size() > 3) {
            tabs.setShouldExpand(false);
            tabs.setDividerColor(0xffffff);
        } else {
            tabs.setShouldExpand(true);
        }
        pager = (ViewPager) findViewById(R.id.pager);

        // Creates exactly as many fragments as there are titles, so getItem and getCount agree.
        for (int i = 0; i < tabsTitle.size(); i++) {
            mFragmentList.add(new SuperAwesomeCardFragment());
        }

        adapter = new MyPagerAdapter(getSupportFragmentManager(), tabsTitle);

        mBackZoneIv = (ImageView) findViewById(R.id.back_zone);
        mBackZoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the gap between pages; at density 2.0 that is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        storyLists = new ArrayList<>();
        // Created here on the UI thread, so its messages are handled there, where fragments and
        // their adapters may be touched.
        ham = new MyHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //去掉主机部分，只保留相对路径
                mLinkUrl = mLinkUrl.replace("http://story.example", "").replace("https://story.example", "");
                // The network call blocks this worker thread, which is why the result reaches the
                // fragments only through the handler.
                String json = OkHttpUtils.get().params(null).isHttps(false).headers(null).url(mLinkUrl).build().execute();

                Gson gson = new Gson();
                try {
                    storyLists = gson.fromJson(json, new TypeToken<List<StoryList>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    // A failed request answers an error object, not a list.
                    storyLists = null;
                }
                // Carries the parsed list, or null after a parse error, to the UI thread.
                Message message = new Message();
                message.obj = storyLists;
                ham.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHStatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QHStatAgent.onPause(this);
    }

    //ViewPager适配器
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> title = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm, ArrayList<String> data) {
            super(fm);
            this.title = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public int getCount() {
            return title.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the fragment manager may return a restored fragment, so keep the
            // list pointing at the fragment actually shown.
            SuperAwesomeCardFragment fragment = (SuperAwesomeCardFragment) super.instantiateItem(container, position);
            // Only a fragment that differs from the listed one, such as one restored after
            // recreation, is relinked and refilled; a fragment just created by getItem is already
            // the listed one.
            if (fragment != mFragmentList.get(position)) {
                mFragmentList.set(position, fragment);
                if (mStoryListResult != null && position < mStoryListResult.size()) {
                    fragment.setmStroyList(mStoryListResult.get(position).data);
                }
            }
            return fragment;
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stored even when null, so instantiateItem always sees the latest outcome. With five
            // tabs and a response of three entries, fragments 0 to 2 are filled.
            mStoryListResult = (List<StoryList>) msg.obj;
            if (mStoryListResult == null) {
                return;
            }
            // Fragment i takes entry i of the response; tabs beyond the response stay empty.
            for (int i = 0; i < mFragmentList.size() && i < mStoryListResult.size(); i++) {
                mFragmentList.get(i).setmStroyList(mStoryListResult.get(i).data);
            }
        }
    }

}
