/*
 * Shows a text field for the device's name, prefilled with the title of the DeviceInfo passed in
 * the arguments. A line about the finished binding is shown when the arguments ask for it. The
 * done button hands over to the hosting SettingDetialActivity's rightButtonTvClick. getTitle gives
 * the trimmed name, or the default title when nothing was typed. getImageContentUri is a separate
 * static helper that finds a picture file in the media store, or adds it.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.MagicTextLengthWatcher;

/**
 * The device's head page (SettingDetialActivity key PAD_HEAD_BIND_ITEM): right after binding the
 * user names the device; "done" saves through the host.
 */
public class PadHeadFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_BIND_SUCCEED = "bind_succeed";

    private EditText mEtTitle;

    public static PadHeadFragment getInstance(DeviceInfo deviceInfo, boolean bindSucceed) {
        PadHeadFragment fragment = new PadHeadFragment();
        Bundle bundle = new Bundle();
        // The device is stored under its class's simple name, the same key onCreateView reads it
        // back with.
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);
        bundle.putBoolean(ARG_BIND_SUCCEED, bindSucceed);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The media store's content Uri of the picture file at filePath; a file the store does not
     * know yet is added to it first.
     */
    public static Uri getImageContentUri(Context context, String filePath) {
        // Asks only for the _ID of rows whose file path equals filePath.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // The first match's id is appended to the collection uri, so id 42 gives that uri
                // followed by /42.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } finally {
            // The cursor is closed on both the found and the not-found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        // insert returns the new row's uri, or null when the provider adds nothing.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_head, null);
        Bundle args = getArguments();
        DeviceInfo deviceInfo = args == null ? null : (DeviceInfo) args.getParcelable(DeviceInfo.class.getSimpleName());
        // Without arguments the binding line stays hidden.
        boolean bindSucceed = args != null && args.getBoolean(ARG_BIND_SUCCEED);
        view.findViewById(R.id.tv_bind_succeed).setVisibility(bindSucceed ? View.VISIBLE : View.GONE);
        mEtTitle = (EditText) view.findViewById(R.id.et_device_title);
        mEtTitle.addTextChangedListener(new MagicTextLengthWatcher(16, mEtTitle));
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getTitle())) {
            mEtTitle.setText(deviceInfo.getTitle());
            // Puts the cursor after the prefilled name.
            mEtTitle.setSelection(mEtTitle.length());
        }
        view.findViewById(R.id.tv_device_title_done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_device_title_done) {
            ((SettingDetialActivity) getActivity()).rightButtonTvClick();
        }
    }

    /** The typed name; an empty one means the default name. */
    public String getTitle() {
        // Trimming turns a name made only of spaces into an empty one, which falls back to the
        // default title.
        String title = mEtTitle.getText().toString().trim();
        return TextUtils.isEmpty(title) ? getString(R.string.default_device_title) : title;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }
}
