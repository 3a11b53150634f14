/*
 * Shows the local photos of one album group in a ListView and lets the user pick them for upload.
 * onAttach registers the fragment as an ActionListener with the GlobalManager's local manager.
 * addSimpleListView builds the list, footer and adapter on its first call, then asks the local
 * manager to load the group's photos asynchronously. actionPerformed receives action codes that
 * switch groups, fill the adapter, update the footer count and empty view, and remove the progress
 * view. Codes it does not handle go to the host activity's ActionListener. Selection and back
 * handling are passed on to LocalPhotoListAdapter.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.AlbumUploadMainActivity;
import com.qihoo360.homecamera.mobile.adapter.LocalPhotoListAdapter;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbum;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbumGroup;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class UploadAllPhotoToAlbumFragment extends UploadFragmentBase
        {

    private static final String PREF_ALBUM_NAME = "pref_album_name";
    private static final String PREF_ALBUM_ID = "pref_album_id";
    /**
     * Because this flag is static it is shared by every instance, and the last newInstance call
     * decides the value passed to each adapter created afterwards.
     */
    private static boolean isChooseAvatar = false;
    private LocalPhotoListAdapter mLocalPhotoListAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    private ActionListener mActionListener;
    private PhotoAlbumGroup mCurPhotoAlbumGroup;
    private FrameLayout mContentContainer;
    private GlobalManager mGlobalManager;
    private LinearLayout progressLayout;
    private ArrayList<String> mBucketIds;
    private View mView;

    private TextView mFooterTxv;
            
    /**
     * Clicks on the open-album entry do nothing.
     */
    private final View.OnClickListener openAlbumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener cameraAlbumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts photo capture with request code 10001 and, only when the host is an
            // AlbumUploadMainActivity, stores the returned target Uri on it; a null Uri stores
            // nothing.
            Uri targetUri = AlbumUploadMainActivity.startTakePhotoActivity(
                    getActivity(), 10001);
            if(targetUri != null){
                Activity ac = getActivity();
                if(ac instanceof AlbumUploadMainActivity) {
                    ((AlbumUploadMainActivity)ac).setCurrentCameraUri(targetUri);
                }
            } 

        }
    };

    public static final UploadAllPhotoToAlbumFragment newInstance(boolean isChooseAvatar){
        UploadAllPhotoToAlbumFragment.isChooseAvatar = isChooseAvatar;
        UploadAllPhotoToAlbumFragment fragment = new UploadAllPhotoToAlbumFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ActionListener, since the default branch of actionPerformed
        // forwards to it.
        mActionListener = (ActionListener) activity;
        mGlobalManager = GlobalManager.getInstance();
        // Registering before any load is requested lets the local manager's callbacks reach
        // actionPerformed; onDestroy removes the registration.
        mGlobalManager.getLocalManager().registerActionListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ArrayList<PhotoAlbum> getChoosedItem() {
        // Returns null until addSimpleListView has built the adapter.
        return mLocalPhotoListAdapter != null ? mLocalPhotoListAdapter.getFilesChecked() : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentContainer = (FrameLayout) view.findViewById(R.id.content_container);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuse the already inflated view, detaching it from its old parent first
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        } else {
            // Inflated with no parent and cached in mView, so later calls return the same view
            // tree after detaching it from its old parent.
            mView = inflater.inflate(R.layout.thum_loca_layout, null);
            return mView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private Pair<String, Integer> getAlbumPair(String globalkey, int localkey) {
        // Bundles a string key and an integer key into one Pair, for example ("a", 3).
        return new Pair<String, Integer>(globalkey, localkey);
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        
        switch (actionCode) {
        case 66191363:
            // With no arguments the current group is kept, but the code is still reported as
            // handled.
            if(args.length == 0){
                return true;
            }
            mCurPhotoAlbumGroup = (PhotoAlbumGroup)args[0];
            return true;
        // args[0] is the photo list and args[1] maps integer ids to strings; after the adapter is
        // filled, the footer shows the list size through a format string, for example 12 photos
        // gives the total_photo_count text for 12.
        case 150732805:
            
            @SuppressWarnings("unchecked") ArrayList<PhotoAlbum> list = (ArrayList<PhotoAlbum>) args[0];
            @SuppressWarnings("unchecked") HashMap<Integer, String> localIds = (HashMap<Integer, String>) args[1];
            mLocalPhotoListAdapter.setData(list, localIds);
            mFooterTxv.setText(getString(R.string.total_photo_count, list.size()));

            // An empty list shows the empty view, and any other size hides it with GONE.
            if (list.isEmpty()) {
                Utils.ensureVisbility(mEmptyView, View.VISIBLE);
            } else {
                Utils.ensureVisbility(mEmptyView, View.GONE);
            }
            removeProgressView();
            return true;

        // Refreshes the adapter data only, leaving the footer, empty view and progress view
        // unchanged.
        case 150732806 :
            ArrayList<PhotoAlbum> list1 = (ArrayList<PhotoAlbum>) args[0];
            HashMap<Integer, String> localIds1 = (HashMap<Integer, String>) args[1];
            mLocalPhotoListAdapter.setData(list1, localIds1);
            return true;
        // Only logs the current and new bucket ids.
        case 150732803:
            CLog.d("old bucketids " + mBucketIds + "  new " + args[1]);
            return true;
        // Switches to the group in args[0], reloads its photos and drops any selection made in the
        // previous group.
        case 268697602:
            mCurPhotoAlbumGroup = (PhotoAlbumGroup) args[0];
            addSimpleListView(mCurPhotoAlbumGroup);
            mLocalPhotoListAdapter.clearAllSelected();
            return true;         
            
        case 66191362:
            clearAllSelected();
            return true;
        default:
            // The host's return value is passed back unchanged to the caller.
            Object o = mActionListener.actionPerformed(actionCode, args);
            return o;
        }
    }
    
    public void clearPhotoAlbum(){
        mCurPhotoAlbumGroup = null;
    }
    

    /**
     * Empties the container each time, so only the list remains. The ListView, footer and adapter
     * are created only on the first call and reused afterwards. Every call starts an asynchronous
     * load for the group's bucket_id, so the list is shown before its data arrive.
     */
    public void addSimpleListView(PhotoAlbumGroup photoAlbumGroup) {
        mContentContainer.removeAllViews();
        if (mListView == null) {
            mListView = new ListView(getActivity());
            View footView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_photo_upload_footer, null);
            mFooterTxv = (TextView) footView.findViewById(R.id.choose_footer_txv);
            // The footer is 48dp high, converted to pixels for the current screen density.
            footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48)));
            // Passing false makes the footer row non-selectable, so taps on it are not treated as
            // list items.
            mListView.addFooterView(footView, null, false);
            mListView.setDivider(null);
            mLocalPhotoListAdapter = new LocalPhotoListAdapter(openAlbumListener,
                    cameraAlbumListener, mListView, this, getActivity(), isChooseAvatar);
            mListView.setAdapter(mLocalPhotoListAdapter);
            mGlobalManager.getLocalManager().registerActionListener(this);
        }

        mGlobalManager.getLocalManager().asyncLoadPhoto(photoAlbumGroup.bucket_id);
        mContentContainer.addView(mListView);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unregistered only when the manager exists and has not stopped.
        if(mGlobalManager != null && !mGlobalManager.isStopped()) {
            mGlobalManager.getLocalManager().removeActionListener(this);
        }
    }

    public void addProgressView() {
        // The progress view stays in the container until a load result is handled in
        // actionPerformed.
        mContentContainer.addView(progressLayout);
    }

    private void removeProgressView() {
        mContentContainer.removeView(progressLayout);
    }

    public void selectAll() {
        if (mLocalPhotoListAdapter != null) {
            mLocalPhotoListAdapter.selectAll();
        }
    }

    public void clearAllSelected() {
        if (mLocalPhotoListAdapter != null) {
            mLocalPhotoListAdapter.clearAllSelected();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mLocalPhotoListAdapter != null) {
            // The adapter decides whether the back press is consumed; without an adapter it is
            // not.
            return mLocalPhotoListAdapter.back();
        } else {
            return false;
        }
    }

    public void clearAllSelectedNoExit() {
        mLocalPhotoListAdapter.clearAllSelectedNoExit();
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public int getProperty() {
        return 0;
    }
}
