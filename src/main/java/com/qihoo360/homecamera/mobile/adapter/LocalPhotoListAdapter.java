/*
 * Shows the phone's pictures in rows of four square cells, with the camera cell first. The rows
 * are built in code and reused. Cell index i maps to picture i - 1, and cells past the end are
 * hidden. Checked pictures are kept as a set of ids, mChecked, and mSelecting says whether check
 * marks are shown. Each change goes through changed, which redraws and reports the checked count
 * to the listener. In avatar mode taps pick a picture instead and nothing is checked.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbum;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.LocalManager;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.imageloader.ImageLoaderHelper;
import com.qihoo360.homecamera.mobile.widget.PhotoViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The phone's pictures in rows of four square cells, the first cell taking a photo with the
 * camera. Choosing an avatar, a tap picks the picture (LocalManager.ACTION_PHOTO_CHOSEN to the
 * listener); otherwise taps check pictures (LocalManager.ACTION_PHOTO_CHECKED with the count).
 */
public class LocalPhotoListAdapter extends BaseAdapter {

    /**
     * Cells per row; the row count, the cell size and the cell index all use it.
     */
    private static final int COLUMNS = 4;

    private final View.OnClickListener mCameraListener;
    private final ListView mListView;
    private final ActionListener mActionListener;
    private final Context mContext;
    private final boolean mIsChooseAvatar;
    private final ArrayList<PhotoAlbum> mPhotos = new ArrayList<>();
    /**
     * Picture id to file path, used to fill in pictures that arrive without a path.
     */
    private HashMap<Integer, String> mPaths = new HashMap<>();
    /**
     * Ids rather than objects, so checks survive setData when the same pictures come back as new
     * objects.
     */
    private final HashSet<Integer> mChecked = new HashSet<>();
    /** Checking pictures: the cells show their check marks. */
    private boolean mSelecting;

    /**
     * openAlbumListener: no cell opens another album here (the folders are chosen on the screen).
     */
    public LocalPhotoListAdapter(View.OnClickListener openAlbumListener, View.OnClickListener cameraListener,
                                 ListView listView, ActionListener actionListener, Context context,
                                 boolean isChooseAvatar) {
        mCameraListener = cameraListener;
        mListView = listView;
        mActionListener = actionListener;
        mContext = context;
        mIsChooseAvatar = isChooseAvatar;
    }

    /**
     * paths: picture id to its file, for pictures the list gives without one.
     */
    public void setData(ArrayList<PhotoAlbum> photos, HashMap<Integer, String> paths) {
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        // A null map is replaced by an empty one, so lookups never need a null check.
        mPaths = paths != null ? paths : new HashMap<Integer, String>();
        HashSet<Integer> ids = new HashSet<>();
        for (PhotoAlbum photo : mPhotos) {
            ids.add(photo.id);
            if (photo.path == null) {
                photo.path = mPaths.get(photo.id);
            }
        }
        // Checks are kept only for ids still present; a picture that disappeared drops out of the
        // count.
        mChecked.retainAll(ids);
        notifyDataSetChanged();
    }

    /**
     * Returned in display order, not in the order the pictures were checked.
     */
    public ArrayList<PhotoAlbum> getFilesChecked() {
        ArrayList<PhotoAlbum> checked = new ArrayList<>();
        for (PhotoAlbum photo : mPhotos) {
            if (mChecked.contains(photo.id)) {
                checked.add(photo);
            }
        }
        return checked;
    }

    public void selectAll() {
        // In avatar mode nothing is checked, so select-all does nothing.
        if (mIsChooseAvatar) {
            return;
        }
        for (PhotoAlbum photo : mPhotos) {
            mChecked.add(photo.id);
        }
        mSelecting = true;
        changed();
    }

    /** Unchecks every picture and stops checking. */
    public void clearAllSelected() {
        mChecked.clear();
        mSelecting = false;
        changed();
    }

    /** Unchecks every picture, still checking. */
    public void clearAllSelectedNoExit() {
        mChecked.clear();
        changed();
    }

    /**
     * Back key: leaves checking (true), or false when not checking.
     */
    public boolean back() {
        // While checking, back clears the checks and leaves checking mode instead of closing the
        // screen.
        if (mSelecting) {
            clearAllSelected();
            return true;
        }
        return false;
    }

    private void changed() {
        notifyDataSetChanged();
        // The listener gets the new checked count after every change.
        mActionListener.actionPerformed(LocalManager.ACTION_PHOTO_CHECKED, mChecked.size());
    }

    /** Cells: the camera, then the pictures. */
    private int cellCount() {
        // One extra cell for the camera, so no pictures still gives one cell.
        return mPhotos.size() + 1;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows, e.g. 9 pictures make 10 cells and (10 + 3) / 4 = 3 rows.
        return (cellCount() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // Before the list is laid out its width is 0, so the screen width is used instead.
        int width = mListView.getWidth() > 0 ? mListView.getWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        // Three 1dp gaps are taken out before dividing, e.g. 1080 px at 3 px per dp gives (1080 -
        // 9) / 4 = 267 px per cell.
        int size = (width - DensityUtil.dip2px(1) * (COLUMNS - 1)) / COLUMNS;
        // A new row gets four cells, each holding the picture view under the camera label;
        // bindCell chooses which of the two shows.
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 0, 0, DensityUtil.dip2px(1));
            for (int i = 0; i < COLUMNS; i++) {
                FrameLayout cell = new FrameLayout(mContext);
                PhotoViewNew photo = new PhotoViewNew(mContext, null);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView camera = new TextView(mContext);
                camera.setText(R.string.album_take_photo);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFFEEEEEE);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
                lp.leftMargin = i == 0 ? 0 : DensityUtil.dip2px(1);
                row.addView(cell, lp);
            }
        }
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < COLUMNS; i++) {
            FrameLayout cell = (FrameLayout) row.getChildAt(i);
            // The height is set again on reuse, since the size may have changed since the row was
            // built.
            cell.getLayoutParams().height = size;
            // Row 2, column 1 is cell 9, which is picture 8.
            bindCell(cell, position * COLUMNS + i);
        }
        return row;
    }

    private void bindCell(FrameLayout cell, int index) {
        PhotoViewNew photoView = (PhotoViewNew) cell.getChildAt(0);
        View camera = cell.getChildAt(1);
        // Cells past the end stay in place but invisible, so the last row keeps its column widths.
        if (index >= cellCount()) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        // Cell 0 is always the camera: the picture is cleared and unchecked so a reused cell shows
        // no old picture.
        if (index == 0) {
            camera.setVisibility(View.VISIBLE);
            photoView.setImageDrawable(null);
            photoView.setModeAndCheck(PhotoViewNew.MODE_NORMAL, false, 1);
            cell.setOnClickListener(mCameraListener);
            return;
        }
        camera.setVisibility(View.GONE);
        // One less than the cell index, since the camera takes cell 0.
        final PhotoAlbum photo = mPhotos.get(index - 1);
        photoView.setModeAndCheck(mSelecting ? PhotoViewNew.MODE_SELECTED : PhotoViewNew.MODE_NORMAL,
                mChecked.contains(photo.id), 1);
        ImageLoader.getInstance().displayImage(photo.getUri().toString(), photoView,
                ImageLoaderHelper.DEFAULT_LOCAL_DISPLAY_OPTIONS);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooseAvatar) {
                    mActionListener.actionPerformed(LocalManager.ACTION_PHOTO_CHOSEN, photo);
                    return;
                }
                // remove returns false when the id was not checked, and only then is it added, so
                // each tap flips the check.
                if (!mChecked.remove(photo.id)) {
                    mChecked.add(photo.id);
                }
                // Any tap on a picture starts checking mode, which shows the marks.
                mSelecting = true;
                changed();
            }
        });
    }
}
