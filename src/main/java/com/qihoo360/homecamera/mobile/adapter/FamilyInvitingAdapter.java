/*
 * Shows a device's pending invitations, each with the relation the person was invited as, or a
 * waiting text, and their phone number. The withdraw button only reports the row and account id to
 * the IOnDeleteItem the owner set, and does nothing without one.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.RelationInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareGetSharingListEntitiy;

/**
 * The invitations of a device not accepted yet: who was invited as what, and a button to withdraw
 * each.
 */
public class FamilyInvitingAdapter extends FamilyListAdapter<ShareGetSharingListEntitiy.SharingUser> {

    /**
     * The owner removes the invitation; the adapter does not change its own list.
     */
    public interface IOnDeleteItem {
        void onDeleteItem(int pos, String account_id);
    }

    private IOnDeleteItem mIOnDeleteItem;

    public FamilyInvitingAdapter(Context context) {
        super(context);
    }

    public void setiOnDeleteItem(IOnDeleteItem iOnDeleteItem) {
        mIOnDeleteItem = iOnDeleteItem;
    }

    /** Shows the invitations of the answer; null or an empty answer empties the list. */
    public void setData(ShareGetSharingListEntitiy entity) {
        // The invitations sit two levels deep, in entity.data.data.
        setList(entity != null && entity.data != null ? entity.data.data : null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.family_inviting_adapter_item, parent, false);
        }
        final ShareGetSharingListEntitiy.SharingUser user = mList.get(position);
        // An empty title for the relation shows the waiting text instead.
        String relation = RelationInfoEntity.titleOf(user.relation);
        ((TextView) convertView.findViewById(R.id.family_inviting_name))
                .setText(TextUtils.isEmpty(relation) ? mContext.getString(R.string.family_inviting_waiting) : relation);
        ((TextView) convertView.findViewById(R.id.family_inviting_phone)).setText(user.phone);
        convertView.findViewById(R.id.family_inviting_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDeleteItem != null) {
                    // The position passed is the one the row was bound with.
                    mIOnDeleteItem.onDeleteItem(position, user.account_id);
                }
            }
        });
        return convertView;
    }
}
