/*
 * Flattens sections into one list for ListView: section s takes 1 + getCountForSection(s) rows,
 * with the header first. The final getCount, getItem, getItemId and getView translate a flat
 * position through getSectionForPosition and getPositionInSectionForPosition. Both walk the
 * sections from the start on every call and then hand off to the subclass's per-section methods.
 * Header rows are a separate view type and are disabled, so they are not clickable and are not
 * recycled as item views.
 */
package com.qihoo360.homecamera.mobile.widget.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter of sections: every section is one header row followed by its item rows. The
 * subclass answers per section; this class maps list positions to (section, position).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // Each section adds its items plus one header row, so counts 2 and 3 give 7.
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // A header row has no item, so null is returned.
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header ids are negative, -1 - section: section 0 gives -1 and section 1 gives -2.
        return inSection < 0 ? -1 - section : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so ListView hands header convertViews only to headers and item
        // convertViews only to items.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /**
     * The section the list position falls in (the last one for a position past the end).
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // For example, with counts 2 and 3, section 0 covers positions 0..2 and section 1
            // covers 3..6, so position 4 falls in section 1.
            int end = start + getCountForSection(s) + 1;
            if (position < end) {
                return s;
            }
            start = end;
        }
        // With no sections this returns 0.
        return Math.max(sections - 1, 0);
    }

    /**
     * The item index inside its section, -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int end = start + getCountForSection(s) + 1;
            if (position < end) {
                // For example, with counts 2 and 3, position 4 gives 4 - 3 - 1 = 0, the first item
                // of section 1, while position 3 gives -1, the header.
                return position - start - 1;
            }
            start = end;
        }
        // Positions past the end also read as a header row.
        return -1;
    }
}
