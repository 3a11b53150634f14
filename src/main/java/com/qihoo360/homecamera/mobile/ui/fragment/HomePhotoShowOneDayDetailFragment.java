/*
 * Displays one day of album images in a pinned-header sectioned list and opens a pager when an
 * image is tapped. Creating the view registers with the album manager and requests the one-day
 * album. Replies come back through actionPerformed, which stores or merges them into
 * mImageInfoListEntity and hands its list to AlbumSectionedAdapter. Pull-to-refresh and load-more
 * only toggle their indicators. The selection methods required by AbstractHomePhotoShowFragment
 * forward to the adapter, which exists only after onCreateView has run.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.EventPagerActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoListEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.RefreshLayout;
import com.qihoo360.homecamera.mobile.widget.pinnedheaderlistview.AlbumSectionedAdapter;
import com.qihoo360.homecamera.mobile.widget.pinnedheaderlistview.PinnedHeaderListView;

public class HomePhotoShowOneDayDetailFragment extends AbstractHomePhotoShowFragment implements ActionListener {

    private RefreshLayout mRefreshLayout;
    private AlbumSectionedAdapter mSectionedAdapter;
    /**
     * Stays null until the first success reply; after that it holds every reply received, and
     * adapter positions index into its data.list.
     */
    private ImageInfoListEntity mImageInfoListEntity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container does not supply layout params for the root.
        View parentView = inflater.inflate(R.layout.home_photo, null);
        PinnedHeaderListView listView = (PinnedHeaderListView) parentView.findViewById(R.id.pinnedListView);
        mRefreshLayout = (RefreshLayout) parentView.findViewById(R.id.swipe_refresh);
        mSectionedAdapter = new AlbumSectionedAdapter(getActivity(), 3, false);

        listView.setAdapter(mSectionedAdapter);
        mSectionedAdapter.setOnSelectItemListener(new AlbumSectionedAdapter.ISelectItem() {
            @Override
            public void onSelect(int pos) {
                // Opens the pager over the stored list at the tapped position, which needs a reply
                // to have arrived first. The empty delete callback means deletions made in the
                // pager are not reflected in this list.
                EventPagerActivity.startActivity(mImageInfoListEntity.data.list, getActivity(), pos, new EventPagerActivity.IDeleteCallback() {
                    @Override
                    public void onDelete(ImageInfoEntity imageInfoEntity) {
                    }
                }, false);
            }
        });

        mSectionedAdapter.setOnSelectCountChange(new AlbumSectionedAdapter.ISelectCountChangeCallback() {
            @Override
            public void onSelectCountChange(int count) {
            }
        });
        // Registered before the request below so its result reaches this fragment. It is
        // removed in onDestroyView.
        GlobalManager.getInstance().getAlbumManager().registerActionListener(this);
        // Requests the one-day album for a fixed serial string with the argument "0"; the result
        // is delivered through actionPerformed.
        GlobalManager.getInstance().getAlbumManager().asyncOneDayAlbumList("36000000000000000006", "0");

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends no request here; it shows a toast and clears the spinner
                // after 1500 ms.
                CameraToast.show("刷新", 0);
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more likewise sends nothing and clears the loading indicator after 1500 ms.
                CameraToast.show("加载更多", 0);
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setLoading(false);
                    }
                }, 1500);
            }
        });
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each view registers once and stops
        // receiving album results when it is destroyed.
        GlobalManager.getInstance().getAlbumManager().removeActionListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public Object actionPerformed(int actionId, Object... params) {
        switch (actionId) {
            // one-day album page loaded
            case 66322435: {

                // The first reply becomes the stored entity; each later reply is folded into it
                // with addData instead of replacing it.
                if (mImageInfoListEntity == null) {
                    mImageInfoListEntity = (ImageInfoListEntity) params[0];
                } else {
                    mImageInfoListEntity.addData((ImageInfoListEntity) params[0]);
                }
                // The adapter is given the stored entity's list as it stands after addData, not
                // the list carried by params[0] alone.
                mSectionedAdapter.addData(mImageInfoListEntity.data.list);
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                return true;
            }

            case 66322436: {
                if (params != null && params.length != 0) {
                    // params[0] must be a String here, or the cast throws.
                    CameraToast.showErrorToast((String) params[0]);
                } else {
                    CameraToast.showErrorToast(getActivity(), "刷新相册失败");
                }

                // Both indicators are cleared on failure as well, so neither spinner stays on.
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                return true;
            }

            default:
                return null;
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void setSelectCheckVisible(boolean isSelectCheckBoxVisible) {
        // These overrides let the parent fragment drive selection mode through the adapter;
        // calling any of them before onCreateView has created the adapter throws.
        mSectionedAdapter.setSelectCheckVisible(isSelectCheckBoxVisible);
    }

    @Override
    public void setSelectCheckAllChecked(int checkState) {
        mSectionedAdapter.setSelectCheckAllChecked(checkState);
    }

    @Override
    public void notifyData() {
        mSectionedAdapter.notifyData();
    }

    @Override
    public int getmSelectCount() {
        return mSectionedAdapter.getmSelectCount();
    }

    @Override
    public void setmSelectCount(int mSelectCount) {
        mSectionedAdapter.setmSelectCount(mSelectCount);
    }

    @Override
    public int getmTotalCount() {
        return mSectionedAdapter.getmTotalCount();
    }

}
