/*
 * Shows album entries as a day-grouped grid: rebuild groups mList by date string into mDayMap,
 * then flattens that into mRows, a header row per day followed by rows of up to three entry
 * indexes. getItemViewType and onBindViewHolder read mRows, and bound cells index back into mList,
 * so every change to mList has to pass through rebuild before the next bind. Each entity's
 * isChecked flag holds the choose state; cells, day boxes and clearSelectedState all write it, and
 * changes are reported as a count through IOnCheckListener. deleteFile only sends the request;
 * entries leave the list when deleteFileList or deleteOneFile is called.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CustomVideoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album list: the entries grouped by day (a day header, then rows of three thumbnails). A tap
 * opens an entry, or in choose mode checks it; a day's box checks the whole day.
 */
public class PhotoShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface IOnSelectItem {
        /** pos: index of the entry in the list given to setData/addData. */
        void onSelect(int pos);
    }

    public interface IOnCheckListener {
        void updateCheckNum(int nCheckNum);
    }

    /**
     * Also the number of cells built into every row view; a shorter last row hides its spare
     * cells.
     */
    private static final int COLUMNS = 3;
    private static final int TYPE_DAY = 0;
    private static final int TYPE_ROW = 1;

    private final Context mContext;
    private final boolean mIsStory;
    private final ArrayList<ImageInfoEntity> mList = new ArrayList<>();
    /** Day ("yyyy-MM-dd") to the indexes of its entries, days in list order. */
    private final LinkedHashMap<String, ArrayList<Integer>> mDayMap = new LinkedHashMap<>();
    /** One per list row: the day (String) of a header row, or the entry indexes (int[]) of a row. */
    private final ArrayList<Object> mRows = new ArrayList<>();
    /**
     * Thumbnails show one placeholder while loading, for an empty URL and on failure, and are
     * cached in memory and on disk.
     */
    private final DisplayImageOptions mOptions;
    private IOnSelectItem mIOnSelectItem;
    private IOnCheckListener mCheckListener;
    private boolean mSelectable;
    private boolean mLoadToEnd;

    public PhotoShowAdapter(Context context, boolean isStory) {
        mContext = context;
        mIsStory = isStory;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_default_icon_bg)
                .showImageForEmptyUri(R.drawable.camera_default_icon_bg)
                .showImageOnFail(R.drawable.camera_default_icon_bg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public void setIOnSelectItem(IOnSelectItem onSelectItem) {
        mIOnSelectItem = onSelectItem;
    }

    public void setCheckListener(IOnCheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * Shows a copy of data (null: nothing), nothing checked.
     */
    public void setData(ArrayList<ImageInfoEntity> data) {
        // The caller's entity objects are kept, not copied, so clearing isChecked here also clears
        // it on the objects the caller holds.
        mList.clear();
        if (data != null) {
            for (ImageInfoEntity e : data) {
                e.isChecked = false;
                mList.add(e);
            }
        }
        rebuild();
    }

    public void addData(ArrayList<ImageInfoEntity> data) {
        if (data != null) {
            // Unlike setData, appended entries keep whatever isChecked they carry; the full
            // rebuild lets a new entry for an already shown day join that day's rows.
            mList.addAll(data);
        }
        rebuild();
    }

    public boolean hasItems() {
        return !mList.isEmpty();
    }

    public boolean isLoadToEnd() {
        return mLoadToEnd;
    }

    public void setLoadToEnd(boolean loadToEnd) {
        mLoadToEnd = loadToEnd;
    }

    public boolean ismSelectable() {
        return mSelectable;
    }

    public void setmSelectable(boolean selectable) {
        // Only redraws so cells and day boxes show or hide their marks; checked flags survive
        // leaving choose mode and are dropped only by clearSelectedState or setData.
        mSelectable = selectable;
        notifyDataSetChanged();
    }

    public void clearSelectedState() {
        for (ImageInfoEntity e : mList) {
            e.isChecked = false;
        }
        notifyDataSetChanged();
        notifyCheckNum();
    }

    /** The checked entries, in list order. */
    public ArrayList<ImageInfoEntity> getDeleteFileList() {
        ArrayList<ImageInfoEntity> checked = new ArrayList<>();
        for (ImageInfoEntity e : mList) {
            if (e.isChecked) {
                checked.add(e);
            }
        }
        return checked;
    }

    /** The checked entries (to share). */
    public ArrayList<ImageInfoEntity> getImageInfoEntityListArray() {
        return getDeleteFileList();
    }

    public int getDeleteFileNum() {
        return getDeleteFileList().size();
    }

    /**
     * Asks the server to delete the checked entries; the album manager answers 66322437.
     */
    public void deleteFile() {
        // The whole batch goes out with the sn of the first checked entry, and the type string is
        // "story" or "kibot" depending on mIsStory.
        ArrayList<ImageInfoEntity> checked = getDeleteFileList();
        // With nothing checked no request is made.
        if (!checked.isEmpty()) {
            GlobalManager.getInstance().getAlbumManager().asyncDeleteAlbumFileList(checked.get(0).sn, checked,
                    mIsStory ? "story" : "kibot");
        }
    }

    public void deleteFileList(List<ImageInfoEntity> deleted) {
        if (deleted != null) {
            // removeAll matches by equals; the rebuild is needed because the stored row indexes
            // are positions in mList that shift after removal.
            mList.removeAll(deleted);
        }
        rebuild();
        notifyCheckNum();
    }

    public void deleteOneFile(ImageInfoEntity entity) {
        mList.remove(entity);
        rebuild();
        notifyCheckNum();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Logs the days and how many entries each has. */
    public void printMap() {
        for (Map.Entry<String, ArrayList<Integer>> day : mDayMap.entrySet()) {
            CLog.d("PhotoShowAdapter", day.getKey() + ": " + day.getValue().size());
        }
    }

    private void notifyCheckNum() {
        if (mCheckListener != null) {
            mCheckListener.updateCheckNum(getDeleteFileNum());
        }
    }

    /**
     * Indexes rather than entities are stored so a cell reaches its entity by mList.get. Example:
     * entries on days A, B, A give A -> [0, 2] and B -> [1], since the LinkedHashMap keeps days in
     * order of first appearance and a day's later entries join it even when not adjacent.
     */
    private void rebuild() {
        mDayMap.clear();
        for (int i = 0; i < mList.size(); i++) {
            String day = mList.get(i).getDateString();
            ArrayList<Integer> indexes = mDayMap.get(day);
            if (indexes == null) {
                indexes = new ArrayList<>();
                mDayMap.put(day, indexes);
            }
            indexes.add(i);
        }
        mRows.clear();
        for (Map.Entry<String, ArrayList<Integer>> day : mDayMap.entrySet()) {
            mRows.add(day.getKey());
            ArrayList<Integer> indexes = day.getValue();
            // Splits a day's indexes into rows of three: indexes 0..6 give [0,1,2], [3,4,5] and
            // [6], the last row having length 1.
            for (int start = 0; start < indexes.size(); start += COLUMNS) {
                int[] row = new int[Math.min(COLUMNS, indexes.size() - start)];
                for (int c = 0; c < row.length; c++) {
                    row[c] = indexes.get(start + c);
                }
                mRows.add(row);
            }
        }
        // Always notifies, so setData, addData and the delete methods need no notify of their own.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are stored as the day String and cell rows as int[], so the type follows
        // from the object's class.
        return mRows.get(position) instanceof String ? TYPE_DAY : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DAY) {
            View header = LayoutInflater.from(mContext).inflate(R.layout.header_item, parent, false);
            return new DayHolder(header);
        }
        // The row is built in code: three cells of width 0 and weight 1 share the width equally,
        // each 119dp tall, with a 1dp gap before every cell but the first and 1dp padding under
        // the row.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(0, 0, 0, DensityUtil.dip2px(1));
        CustomVideoItem[] cells = new CustomVideoItem[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            cells[i] = new CustomVideoItem(mContext);
            // The cell's first child is stretched to fill the whole cell.
            cells[i].getChildAt(0).setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(119), 1);
            lp.leftMargin = i == 0 ? 0 : DensityUtil.dip2px(1);
            row.addView(cells[i], lp);
        }
        return new RowHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        if (holder instanceof DayHolder) {
            bindDay((DayHolder) holder, (String) row);
        } else {
            bindRow((RowHolder) holder, (int[]) row);
        }
    }

    private void bindDay(DayHolder holder, final String day) {
        holder.title.setText(Utils.formatDay(day));
        final ArrayList<Integer> indexes = mDayMap.get(day);
        // A day's box shows checked only when every entry of the day is; each day in mDayMap holds
        // at least one index, so all starts true and any unchecked entry turns it false.
        boolean all = true;
        for (int i : indexes) {
            all &= mList.get(i).isChecked;
        }
        holder.check.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
        holder.check.setChecked(mSelectable && all);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so its new state is copied to
                // every entry of the day; the full redraw then updates that day's cells.
                boolean checked = ((CheckBox) v).isChecked();
                for (int i : indexes) {
                    mList.get(i).isChecked = checked;
                }
                notifyDataSetChanged();
                notifyCheckNum();
            }
        });
    }

    private void bindRow(RowHolder holder, int[] row) {
        for (int c = 0; c < COLUMNS; c++) {
            final CustomVideoItem cell = holder.cells[c];
            if (c >= row.length) {
                // INVISIBLE rather than GONE keeps the empty slot's width so a short row lines up
                // with the rows above; the listener is cleared so a recycled cell stays inert.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            // index is the entry's position in mList, which is what onSelect receives.
            final int index = row[c];
            final ImageInfoEntity entity = mList.get(index);
            cell.setVisibility(View.VISIBLE);
            cell.setIsVideo(entity.ftype == 1, entity.playtime);
            cell.setSelectItemVisible(mSelectable);
            // A mark shows only in choose mode, so flags left over from an earlier choose stay
            // hidden outside it.
            cell.setSelected(mSelectable && entity.isChecked);
            ImageLoader.getInstance().displayImage(entity.getThumbUrl(), cell.getmBgIv(), mOptions);
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectable) {
                        entity.isChecked = !entity.isChecked;
                        // The full redraw lets the day header's box follow its entries after one
                        // of them toggles.
                        notifyDataSetChanged();
                        notifyCheckNum();
                    } else {
                        if (mIOnSelectItem != null) {
                            mIOnSelectItem.onSelect(index);
                        }
                    }
                }
            };
            // The same listener goes on the cell, its image and its check box, so a tap anywhere
            // in the cell toggles or opens the same entry.
            cell.setOnClickListener(onClick);
            cell.getmBgIv().setOnClickListener(onClick);
            cell.getmCheckBox().setOnClickListener(onClick);
        }
    }

    private static class DayHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CheckBox check;

        DayHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textItem);
            check = (CheckBox) itemView.findViewById(R.id.cb_select_one_day);
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final CustomVideoItem[] cells;

        RowHolder(View itemView, CustomVideoItem[] cells) {
            super(itemView);
            this.cells = cells;
        }
    }
}
