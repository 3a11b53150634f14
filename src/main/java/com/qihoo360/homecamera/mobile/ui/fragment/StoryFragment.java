/*
 * Shows a tab strip and a ViewPager with one story list page per title in the story_title string
 * array, up to three pages. Each page is a ListFragment for a fixed story category. Each page
 * receives the DeviceInfo of the first stored pad and the bottom value of the parent fragment. The
 * setup order matters: onAttach keeps the MainActivity, and onCreate reads its DeviceInfo.
 * onViewCreated then replaces that DeviceInfo with the first pad's (or an empty one), fetches the
 * parent and builds the pager. Separately, visibility hints and resume/pause drive paired page
 * start and end events to QHStatAgent.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.adapter.FragmentAdapter;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoryFragment extends Fragment {

    private static final String TAG = StoryFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. onViewCreated sets it to the parent fragment
     * before initViewPager reads its bottom field, also when the system recreates this fragment.
     */
    private static TwoBaseFragment twoBaseFragment;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView chooseTextView;
    private TextView titleTextView;
    private View views;
    private DeviceInfo deviceInfo;
    private ListFragment listFragment;

    public int selected = 0;

    public FragmentAdapter mFragmentAdapteradapter;


    public WeakReference<MainActivity> weakReference;
    private MainActivity mainActivity;
    public ActionBar actionBar;

    private String[] titles;

    /**
     * The parent is kept in the static field, not in the arguments Bundle; a restored fragment
     * takes it from getParentFragment.
     */
    public static StoryFragment newInstance(TwoBaseFragment twoBaseFragmentN) {
        twoBaseFragment = twoBaseFragmentN;
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a MainActivity; any other activity
        // throws ClassCastException here.
        weakReference = new WeakReference<>((MainActivity) activity);
        mainActivity = weakReference.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts from an empty DeviceInfo so the pages get a non-null object when no pad is
        // stored; this discards the value onCreate took from the activity.
        deviceInfo = new DeviceInfo();

        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        List<DeviceInfo> allPad = PadInfoWrapper.getInstance().getAllPad();
        if (!allPad.isEmpty()) {
            deviceInfo = allPad.get(0);
        }
        // Refreshed on every view creation, so the static field points at the current parent
        // before initViewPager reads its bottom field.
        twoBaseFragment = (TwoBaseFragment) getParentFragment();
        initViewPager();
    }


    private void initViewPager() {
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still created off
        // screen.
        mViewPager.setOffscreenPageLimit(0);
        titles = getResources().getStringArray(R.array.story_title);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final List<Fragment> fragments = new ArrayList<>();
        // Only indexes 0, 1 and 2 create a page, so with five titles the list still holds three
        // fragments; each gets the same first argument 2, a path template with a %d placeholder,
        // its own index and the parent's bottom value.
        for (int i = 0; i < titles.length; i++) {
            switch (i) {
                case 0:
                    fragments.add(ListFragment.newInstance(2, "/stories/c/voiceFairyTale/t/voiceFairyTale/list/%d.html", 0, deviceInfo, twoBaseFragment.bottom));
                    break;
                case 1:
                    fragments.add(ListFragment.newInstance(2, "/stories/c/voiceIdiom/t/voiceIdiom/list/%d.html", 1, deviceInfo, twoBaseFragment.bottom));
                    break;
                case 2:
                    fragments.add(ListFragment.newInstance(2, "/stories/c/voiceAllegory/t/voiceAllegory/list/%d.html", 2, deviceInfo, twoBaseFragment.bottom));
                    break;
            }
        }

        // Labels only tabs that already exist at this point, by index into titles;
        // setupWithViewPager below rebuilds the tabs from the adapter.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setText(titles[i]);
        }

        mFragmentAdapteradapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);


        // The new adapter is installed only when the pager has none yet; otherwise the pager keeps
        // its earlier adapter.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mFragmentAdapteradapter);
            mTabLayout.setupWithViewPager(mViewPager);
        }


        // selected and listFragment change only when a page is selected, so until the first change
        // selected stays 0 and listFragment stays null.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                // Indexing the captured list works because the adapter was given this same list,
                // so pager position and list index agree.
                listFragment = (ListFragment) fragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, weakReference.get() returns null until onAttach creates a new reference.
        weakReference.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Safe to dereference because onAttach runs before onCreate and has already set
        // weakReference.
        deviceInfo = weakReference.get().deviceInfo;
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
    }

    @Override
    public void onResume() {
        // Sends the start event on resume only when the pager last marked this fragment visible;
        // onPause mirrors this with the end event.
        if (isVisible)
            onEnter();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (isVisible)
            onLeave();
        super.onPause();
    }

    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    protected boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onEnter();
        } else {
            onLeave();
        }
    }

    /**
     * Guards the events so a start is sent once until the matching end. For example,
     * setUserVisibleHint(true) followed by onResume sends only one onPageStart.
     */
    protected boolean isEnter = false;

    public void onEnter() {
        if (!isEnter) {
            QHStatAgent.onPageStart(getActivity(), "StoryFragment");
            CLog.i("storylog", "StoryFragment onPageStart");
            isEnter = true;
        }


    }

    public void onLeave() {
        if (isEnter) {
            QHStatAgent.onPageEnd(getActivity(), "StoryFragment");
            CLog.i("storylog", "StoryFragment onPageEnd");
            isEnter = false;
        }
    }

    public interface PadInfoCallBack {
        void chanagePadInfo(DeviceInfo info);
    }

}
