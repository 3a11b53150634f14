/*
 * Groups image entries by their date string into sections and renders each section as rows of
 * image cells with a checkbox, under a per-section header. addData appends each entry to its
 * date's list in mImageInfoMap and records each new date in mImageInfoKeyList, whose order is the
 * section order. getItemView fills a row's cells from the section list at offset position * 3 +
 * column. It binds checkbox clicks, which flip the entry's isChecked, move mSelectCount and notify
 * the count callback. It also binds image clicks, which report a flat index across all sections.
 * Checked state lives on the entities themselves, and setSelectCheckAllChecked can force that
 * state for every cell as it is rendered.
 */
package com.qihoo360.homecamera.mobile.widget.pinnedheaderlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoKey;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CustomAlbumItem;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumSectionedAdapter extends SectionedBaseAdapter {
	/**
	 * Receives the index of the tapped image counted across all sections in order, not within its
	 * own section.
	 */
	public interface ISelectItem {
		public void onSelect(int position);
	}

	/**
	 * Receives the running mSelectCount after each checkbox click.
	 */
	public interface ISelectCountChangeCallback {
		void onSelectCountChange(int selectCount);
	}

	private boolean mIsSelectCheckVisible = false;
	/**
	 * Mode 0 keeps each entry's own isChecked, 1 forces rendered entries to checked and 2 forces
	 * them to unchecked; addData and notifyData reset it to 0.
	 */
	private int mIsSelectCheckAllChecked = 0;
	/**
	 * In dp; applied as the left margin of every cell except the first in a row.
	 */
	private int mDivideLineWidth = 1;
	/**
	 * Only checkbox clicks move this by one; select-all modes and header checkboxes leave it
	 * unchanged, so callers adjust it through setmSelectCount.
	 */
	private int mSelectCount = 0;
	private int mTotalCount = 0;
	private boolean mNeedHeader = true;

	private Context mContext;
	private int mColumnCount;
	private ISelectItem mISelectItem;
	private ISelectCountChangeCallback mISelectCountChangeCallback;
	private DisplayImageOptions options;

	/**
	 * Date string to that date's entries in arrival order; it must hold exactly the keys listed in
	 * mImageInfoKeyList.
	 */
	private HashMap<String, ArrayList> mImageInfoMap = new HashMap<String, ArrayList>();
	/**
	 * Index i is section i; dates appear in the order first seen, not sorted.
	 */
	private ArrayList<ImageInfoKey> mImageInfoKeyList = new ArrayList<ImageInfoKey>();

	public AlbumSectionedAdapter(Context context, int column, boolean needHeader) {
		this.mContext = context;
		this.mColumnCount = column;
		this.mNeedHeader = needHeader;
		// The launcher icon stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Appends without clearing, so an entry whose date already has a section joins it even across
	 * calls; null data is ignored and nothing is refreshed.
	 */
	public void addData(ArrayList<ImageInfoEntity> data) {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (mImageInfoMap.containsKey(data.get(i).getDateString())) {
					ArrayList<ImageInfoEntity> al = mImageInfoMap.get(data.get(
							i).getDateString());
					al.add(data.get(i));
					mImageInfoMap.put(data.get(i).getDateString(), al);
				} else {
					ArrayList<ImageInfoEntity> al = new ArrayList<ImageInfoEntity>();
					al.add(data.get(i));
					// A newly seen date becomes the last section.
					mImageInfoKeyList.add(new ImageInfoKey(data.get(i)
							.getDateString()));
					mImageInfoMap.put(data.get(i).getDateString(), al);
				}
			}
			// Counts every entry added, including those merged into existing sections.
			this.mTotalCount += data.size();
			mIsSelectCheckVisible = false;
			mIsSelectCheckAllChecked = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces all groups and the total count; mSelectCount is left as it is.
	 */
	public void setData(ArrayList<ImageInfoEntity> data) {
		mImageInfoMap.clear();
		mImageInfoKeyList.clear();
		mTotalCount = 0;
		addData(data);
	}

	/**
	 * 根据section和position获取item对象
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	/**
	 * 根据section和position获取itemId
	 */
	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	/**
	 * 分组头的数量
	 */
	@Override
	public int getSectionCount() {
		// Equals the key list size, since both are filled together in addData and cleared together
		// in setData.
		return mImageInfoMap != null ? mImageInfoMap.size() : 0;
	}

	/**
	 * 某个分组的item数量
	 */
	@Override
	public int getCountForSection(int section) {
		if (mImageInfoMap != null
				&& mImageInfoMap.get(mImageInfoKeyList.get(section).key) != null) {
			int count = mImageInfoMap.get(mImageInfoKeyList.get(section).key)
					.size();
			// Rows are the entry count divided by 3, rounded up: 7 entries give 2 + 1 = 3 rows, 6
			// give 2.
			return count / 3 + (count % 3 == 0 ? 0 : 1);
		}
		return 0;
	}

	/**
	 * 获取一个item布局
	 */
	@Override
	public View getItemView(final int section, int position, View convertView,
			ViewGroup parent) {
		LinearLayout item = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = (LinearLayout) inflater.inflate(R.layout.list_item, null);
			// Each cell gets weight 1 and a 119 dp height, so the cells share the row width
			// equally.
			for (int i = 0; i < mColumnCount; i++) {
				CustomAlbumItem imageItem = new CustomAlbumItem(mContext);
				LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(119),1);
				if (i != 0) {
					imageLP.leftMargin = DensityUtil.dip2px(mDivideLineWidth);
				} else {
					imageLP.leftMargin = 0;
				}
				imageItem.setLayoutParams(imageLP);
				item.addView(imageItem);
			}
		} else {
			item = (LinearLayout) convertView;
		}

		// Cells are bound only when the row holds exactly mColumnCount children; otherwise the row
		// is returned as it was.
		for (int i = 0; item.getChildCount() == mColumnCount
				&& i < mColumnCount; i++) {
			if (item.getChildAt(i) instanceof CustomAlbumItem) {
				final CustomAlbumItem customAlbumItem = (CustomAlbumItem) item
						.getChildAt(i);
				final ImageView imageView = (ImageView) customAlbumItem
						.findViewById(R.id.iv_bg);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(119));
				imageView.setLayoutParams(params);
				CheckBox checkBox = (CheckBox) customAlbumItem
						.findViewById(R.id.cb_check);
				String date = mImageInfoKeyList.get(section).key;
				final ArrayList<ImageInfoEntity> infoList = mImageInfoMap
						.get(date);
				// Index in the section list: row 2, column 1 gives 2 * 3 + 1 = 7.
				final int offset = position * 3 + i;
				if (offset < infoList.size()) {
					if (mIsSelectCheckVisible) {
						checkBox.setVisibility(View.VISIBLE);
					} else {
						checkBox.setVisibility(View.INVISIBLE);
					}

					final ImageInfoEntity imageInfoEntity = infoList
							.get(position * 3 + i);
					customAlbumItem.setIsVideo(imageInfoEntity.ftype == 1,imageInfoEntity.playtime);
					customAlbumItem.setSelected(imageInfoEntity.isChecked);
					// A new listener replaces the recycled cell's old one, so the click acts on
					// the entry now shown.
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							imageInfoEntity.isChecked = !imageInfoEntity.isChecked;
							customAlbumItem
									.setSelected(imageInfoEntity.isChecked);
							// The count callback must be registered through setOnSelectCountChange
							// before any checkbox can be clicked, because it is called with no
							// null check.
							mSelectCount += imageInfoEntity.isChecked ? 1 : -1;
							mISelectCountChangeCallback
									.onSelectCountChange(mSelectCount);
						}
					});
					// While mode 1 or 2 is set, each rebind overwrites isChecked, so a manual
					// toggle lasts only until the cell is bound again.
					if (mIsSelectCheckAllChecked == 1) {
						customAlbumItem.setSelected(true);
						imageInfoEntity.isChecked = true;
					} else if (mIsSelectCheckAllChecked == 2) {
						customAlbumItem.setSelected(false);
						imageInfoEntity.isChecked = false;
					}
					ImageLoader.getInstance().displayImage(
							imageInfoEntity.preview.url, imageView, options);

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adds the sizes of all earlier sections: with sections of 5 and 4
							// entries, section 1 at offset 2 reports 2 + 5 = 7.
							int preCount = 0;
							for (int i = 0; i < section; i++) {
								preCount += mImageInfoMap.get(
										mImageInfoKeyList.get(i).key).size();
							}
							// Requires a listener set through setOnSelectItemListener, which is
							// called without a null check.
							mISelectItem.onSelect(offset + preCount);
						}
					});
				} else {
					// Cells past the end of a short last row are blanked so that a recycled row
					// shows no stale image, badge or check.
					imageView.setImageDrawable(null);
					imageView.setClickable(false);
					checkBox.setVisibility(View.INVISIBLE);
					customAlbumItem.setIsVideo(false,0);
					customAlbumItem.setSelected(false);
				}
			}
		}
		return item;
	}

	/**
	 * 获取一个分组头布局
	 */
	@Override
	public View getSectionHeaderView(final int section, View convertView,
			ViewGroup parent) {
		RelativeLayout layout = null;
		// With headers, the date text and a per-day checkbox are bound; otherwise a plain header
		// layout is returned with nothing bound.
		if (mNeedHeader) {
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (RelativeLayout) inflator.inflate(
						R.layout.header_item, null);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView textView = (TextView) layout.findViewById(R.id.textItem);
			textView.setText(Utils.formatDay(mImageInfoKeyList.get(section).key));
			((CheckBox) layout.findViewById(R.id.cb_select_one_day))
					.setOnCheckedChangeListener(null);
			// The listener was detached just above, so syncing a recycled checkbox to this
			// section's flag does not write into the section it last showed.
			if (((CheckBox) layout.findViewById(R.id.cb_select_one_day))
					.isChecked() != mImageInfoKeyList.get(section).isChecked) {
				((CheckBox) layout.findViewById(R.id.cb_select_one_day))
						.setChecked(mImageInfoKeyList.get(section).isChecked);
			}
			((CheckBox) layout.findViewById(R.id.cb_select_one_day))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton v,
								boolean isChecked) {
							// Stores the flag on the section key only; it changes no entry's
							// isChecked and does not touch mSelectCount.
							mImageInfoKeyList.get(section).isChecked = isChecked;
						}
					});
		} else {
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (RelativeLayout) inflator.inflate(
						R.layout.white_header_item, null);
			} else {
				layout = (RelativeLayout) convertView;
			}
		}
		return layout;
	}

	public void setOnSelectItemListener(ISelectItem iSelectItem) {
		mISelectItem = iSelectItem;
	}

	public void setSelectCheckVisible(boolean isSelectCheckVisible) {
		this.mIsSelectCheckVisible = isSelectCheckVisible;
		notifyDataSetChanged();
	}

	public void setSelectCheckAllChecked(int isSelectCheckAllChecked) {
		this.mIsSelectCheckAllChecked = isSelectCheckAllChecked;
		notifyDataSetChanged();
	}

	public void notifyData() {
		this.mIsSelectCheckAllChecked = 0;
		notifyDataSetChanged();
	}

	public int getmSelectCount() {
		return mSelectCount;
	}

	/**
	 * Fires no callback and causes no refresh.
	 */
	public void setmSelectCount(int mSelectCount) {
		this.mSelectCount = mSelectCount;
	}

	public void setOnSelectCountChange(
			ISelectCountChangeCallback iSelectCountChangeCallback) {
		mISelectCountChangeCallback = iSelectCountChangeCallback;
	}
	
	/**
	 * Number of entries added since the last setData.
	 */
	public int getmTotalCount() {
		return mTotalCount;
	}
}
