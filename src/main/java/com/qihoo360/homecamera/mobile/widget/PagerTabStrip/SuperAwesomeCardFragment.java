/*
 * Shows one tab's stories in a vertical RecyclerView through PushStoryOutsideAdapter. The list may
 * arrive before or after the view exists. setmStroyList keeps the list in a field and pushes it
 * straight into the adapter if one is already built. Otherwise onCreateView applies the kept list
 * when it builds the adapter.
 */
package com.qihoo360.homecamera.mobile.widget.PagerTabStrip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.adapter.PushStoryOutsideAdapter;
import com.qihoo360.homecamera.mobile.entity.Story;

import java.util.List;

public class SuperAwesomeCardFragment  extends Fragment {

    private RecyclerView list;
    private PushStoryOutsideAdapter storyTwoAdapter;
    private List<Story> stroyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null or empty list replaces the stored one but is never pushed to the adapter, so the
     * adapter keeps whatever it showed before.
     */
    public void setmStroyList(List<Story> stroyList) {
        if (storyTwoAdapter != null && stroyList != null && stroyList.size() > 0) {
            storyTwoAdapter.setDetailData(stroyList);
        }
        this.stroyList = stroyList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_two, container, false);
        list = (RecyclerView) view.findViewById(R.id.list);
        // A new adapter is made on each view creation, so the stored list has to be reapplied here
        // every time.
        storyTwoAdapter = new PushStoryOutsideAdapter(getActivity());
        if (stroyList != null && stroyList.size() > 0) {
            storyTwoAdapter.setDetailData(stroyList);
        }
        list.setAdapter(storyTwoAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
