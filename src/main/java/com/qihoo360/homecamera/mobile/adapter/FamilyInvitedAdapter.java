/*
 * Shows the members a device is shared with, each with an avatar, a name, a phone number, an edit
 * button and a cross. What to show and which name to use depends on the member's role: "3" marks a
 * friend robot, any other value a family member. Editing a friend robot's remark opens a dialog in
 * this adapter. Role edits and deletions go to the IOnClickItem set by the owner, and nothing
 * happens without one. A tap opens the member's page.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareGetListEntity;
import com.qihoo360.homecamera.mobile.entity.ShareUserEntity;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

/**
 * The members a device is shared with (family, and friend robots with role "3"). A row opens the
 * member's page (SettingDetialActivity, key PAD_FAMILY_EDIT_ITEM); "edit" changes the relation
 * of a family member or the remark of a friend robot; the cross and a long press remove.
 */
public class FamilyInvitedAdapter extends FamilyListAdapter<ShareUserEntity> implements AdapterView.OnItemLongClickListener {

    /**
     * Callbacks to the screen that owns the list; the adapter only reports what was asked.
     */
    public interface IOnClickItem {
        void onEditRoleItem(String sn, String qid);

        void onEditRemarkItem(String sn, String qid, String rename, String oldRemark);

        void onDeleteItem(String sn, String qid, int role);
    }

    /**
     * Null until setiOnClickItem is called; role edits, remark changes and deletes are then
     * ignored.
     */
    private IOnClickItem mIOnClickItem;

    public FamilyInvitedAdapter(Context context) {
        super(context);
    }

    public void setiOnClickItem(IOnClickItem iOnClickItem) {
        mIOnClickItem = iOnClickItem;
    }

    /** Shows the members of the answer; null or an empty answer empties the list. */
    public void setData(ShareGetListEntity entity) {
        // The members sit two levels deep, in entity.data.data.
        setList(entity != null && entity.data != null ? entity.data.data : null);
    }

    /** The name shown: a friend robot's remark or name; a family member's relation, nickname or account. */
    private static String nameOf(ShareUserEntity user) {
        // A friend robot shows its remark, else its nickname. A family member shows its relation,
        // else its nickname, else its account name. For example, a family member with no relation
        // and no nickname shows userName.
        if ("3".equals(user.role)) {
            return TextUtils.isEmpty(user.remarkName) ? user.nickName : user.remarkName;
        }
        String name = TextUtils.isEmpty(user.getRelation()) ? user.nickName : user.getRelation();
        return TextUtils.isEmpty(name) ? user.userName : name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.family_invited_adapter_item, parent, false);
        }
        final ShareUserEntity user = mList.get(position);
        // The avatar loads from imgUrl and is cached on disk; a failed load shows the empty
        // avatar.
        Glide.with(mContext).load(user.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.icon_avator_empty)
                .into((ImageView) convertView.findViewById(R.id.family_invited_avatar));
        ((TextView) convertView.findViewById(R.id.family_invited_name)).setText(nameOf(user));
        ((TextView) convertView.findViewById(R.id.family_invited_phone)).setText(user.phone);
        TextView edit = (TextView) convertView.findViewById(R.id.family_invited_edit);
        // The same button reads "remark" for friend robots and "edit" for family members.
        edit.setText("3".equals(user.role) ? R.string.family_member_remark : R.string.family_member_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a qid the member can't be edited, so only a toast is shown.
                if (TextUtils.isEmpty(user.qid)) {
                    CameraToast.show(R.string.tips_61, 0);
                } else if ("3".equals(user.role)) {
                    showRemarkDialog(user);
                } else if (mIOnClickItem != null) {
                    mIOnClickItem.onEditRoleItem(user.sn, user.qid);
                }
            }
        });
        convertView.findViewById(R.id.family_invited_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(user);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMember(user);
            }
        });
        // A long press goes through onItemLongClick with the row's position, so both paths delete
        // the same way; the parent argument is not read there.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(null, v, position, position);
            }
        });
        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the list returns false and leaves the press unhandled.
        if (position < 0 || position >= mList.size()) {
            return false;
        }
        delete(mList.get(position));
        return true;
    }

    private void delete(ShareUserEntity user) {
        if (mIOnClickItem != null) {
            // An empty role is passed as 0; otherwise the role string is read as a number, e.g.
            // "3" gives 3.
            mIOnClickItem.onDeleteItem(user.sn, user.qid, TextUtils.isEmpty(user.role) ? 0 : Integer.parseInt(user.role));
        }
    }

    /** The member's own page: its rights, relation or remark, and removing it. */
    private void openMember(ShareUserEntity user) {
        Intent intent = new Intent(mContext, SettingDetialActivity.class);
        intent.putExtra("key", SettingDetialActivity.PAD_FAMILY_EDIT_ITEM);
        // The member goes to the next screen as a JSON string.
        intent.putExtra(SettingDetialActivity.EXTRA_SHARE_USER, new Gson().toJson(user));
        // The device is passed on only when the list sits in a SettingDetialActivity, which can
        // supply it.
        if (mContext instanceof SettingDetialActivity) {
            DeviceInfo deviceInfo = ((SettingDetialActivity) mContext).getDeviceInfo();
            intent.putExtra(SettingDetialActivity.EXTRA_DEVICE, deviceInfo);
        }
        mContext.startActivity(intent);
    }

    private void showRemarkDialog(final ShareUserEntity user) {
        final CamAlertDialog dialog = new CamAlertDialog(mContext, R.style.NewDialog, false);
        dialog.setContentView(R.layout.temp_name_dialog);
        final EditText remarkEt = (EditText) dialog.findViewById(R.id.et_temp_name_delete);
        // The starting text is the shown name, so leaving it unchanged sends nothing.
        final String oldRemark = nameOf(user);
        remarkEt.setText(oldRemark);
        // Puts the cursor after the text.
        remarkEt.setSelection(remarkEt.getText().length());
        dialog.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEt.setText("");
            }
        });
        // As in PadFamilyEditFragment's dialog: remove_device_dialog_cancel confirms,
        // remove_device_dialog_ok cancels.
        dialog.findViewById(R.id.remove_device_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkEt.getText().toString();
                // Only a changed text is reported, with the old name alongside it.
                if (!remark.equals(oldRemark) && mIOnClickItem != null) {
                    mIOnClickItem.onEditRemarkItem(user.sn, user.qid, remark, oldRemark);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
