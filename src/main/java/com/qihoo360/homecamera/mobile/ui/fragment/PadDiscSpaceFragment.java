/*
 * Displays a device's storage use from a SpaceInfoList passed to getInstance: free space, one
 * category in mTvRecordStory and one in mTvTimeHouse. The list is kept in a static field, so every
 * instance reads whichever list the most recent getInstance call stored. onCreateView walks the
 * list once and fills the text view that matches each entry's stype. onResume and onPause report
 * the page's start and end.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

public class PadDiscSpaceFragment extends BaseFragment {

    private static SpaceInfoList mSpaceInfoList;

    public static PadDiscSpaceFragment getInstance(SpaceInfoList spaceInfoList) {
        mSpaceInfoList = spaceInfoList;
        return new PadDiscSpaceFragment();
    }


    private TextView mTvAllSpace;
    private TextView mTVUnuseSpace;
    private TextView mTvTimeHouse;
    private TextView mTvRecordStory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_disc_space, null);
        mTvAllSpace = (TextView) view.findViewById(R.id.tv_allspace);
        mTVUnuseSpace = (TextView) view.findViewById(R.id.tv_unusespace);
        mTvTimeHouse = (TextView) view.findViewById(R.id.tv_timehouse);
        mTvRecordStory = (TextView) view.findViewById(R.id.tv_recordstory);
        // With no list, the views keep their layout text. Entries whose stype is not "0", "1" or
        // "3" are skipped, and a later entry with the same stype overwrites the earlier text.
        if (mSpaceInfoList != null) {
            for (int i = 0; i < mSpaceInfoList.data.size(); i++) {
                SpaceInfoList.SpaceInfo spaceInfo = mSpaceInfoList.data.get(i);
                // Division runs before subtraction: with used 2048, used / 1024L is 2, so the free
                // figure is 5242880 - 2 = 5242878, which Utils.formatSize then formats.
                if ("0".equalsIgnoreCase(spaceInfo.stype)) {
                    // Free space is the fixed total minus the used amount
                    mTVUnuseSpace.setText(Utils.formatSize((5242880L - spaceInfo.used / 1024L)));
                } else if ("3".equalsIgnoreCase(spaceInfo.stype)) {
                    mTvRecordStory.setText(Utils.formatSize(spaceInfo.used / 1024L));
                } else if ("1".equalsIgnoreCase(spaceInfo.stype)) {
                    mTvTimeHouse.setText(Utils.formatSize(spaceInfo.used / 1024L));
                }

            }
        }
        return view;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }
    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(), "PadDiscSpaceFragment");
        CLog.i("pagestat","PadDiscSpaceFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadDiscSpaceFragment");
        CLog.i("pagestat","PadDiscSpaceFragment onPageEnd");
        super.onPause();
    }
}
