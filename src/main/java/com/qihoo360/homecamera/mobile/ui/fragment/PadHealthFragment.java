/*
 * Builds the pad health settings screen from three rows in one layout: eye protection,
 * anti-addiction and close-range reminder. Each row reuses the same child ids, so every lookup is
 * scoped to that row's container, and each title is set in code. The eye-protection checkbox shows
 * or hides the shared child area. The anti-addiction checkbox shows or hides its own time area,
 * where three labels behave as a single choice through setSelect. The device info reaches the
 * fragment only through the arguments set by getInstance.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

public class PadHealthFragment extends BaseFragment implements View.OnClickListener {
    private DeviceInfo devInfo;
    private View mProtectEyeArea, mRestArea, mCloseRangeTipArea;
    private TextViewWithFont mMinTimeTv, mMiddleTimeTv, mMaxTimeTv;
    private CheckBox mCbProtectEyeSetting, mProtectLongTimeSetting;
    private LinearLayout mLlChildArea;
    private LinearLayout mProtectLongTimeAreaLl;

    /**
     * Each call builds a new fragment. The device info is passed in the arguments, keyed by the
     * DeviceInfo simple class name.
     */
    public static PadHealthFragment getInstance(DeviceInfo deviceInfo) {
        PadHealthFragment fragment = new PadHealthFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pad_health, null);

        mProtectEyeArea = rootView.findViewById(R.id.protect_eye_area);
        // Because this lookup is scoped to the eye-protection row, cb_setting finds that row's
        // checkbox; the anti-addiction row below uses the same id and gets its own.
        mCbProtectEyeSetting = (CheckBox) mProtectEyeArea.findViewById(R.id.cb_setting);
        mCbProtectEyeSetting.setOnClickListener(this);
        mCbProtectEyeSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mLlChildArea is assigned only near the end of onCreateView. This listener
                // therefore relies on the checkbox not changing state before that assignment, and
                // nothing in this method changes it.
                mLlChildArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        TextViewWithFont tv = (TextViewWithFont) mProtectEyeArea.findViewById(R.id.tv_setting_title);
        // The row layout is shared by all three settings, so each row's title is written here, not
        // in XML.
        tv.setText("护眼模式");
        //防沉迷设置
        mRestArea = rootView.findViewById(R.id.rest_area);
        mProtectLongTimeSetting = (CheckBox) mRestArea.findViewById(R.id.cb_setting);
        mProtectLongTimeSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mProtectLongTimeAreaLl is assigned a few lines further down. As with the
                // eye-protection row, the listener relies on no state change happening before
                // that.
                mProtectLongTimeAreaLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        TextViewWithFont tvRest = (TextViewWithFont) mRestArea.findViewById(R.id.tv_setting_title);
        tvRest.setText("防沉迷设置");
        mProtectLongTimeAreaLl = (LinearLayout) mRestArea.findViewById(R.id.ll_item_child_area);
        // The time area starts visible and is hidden only once the checkbox reports an unchecked
        // change.
        mProtectLongTimeAreaLl.setVisibility(View.VISIBLE);
        mMinTimeTv = (TextViewWithFont) mRestArea.findViewById(R.id.tv_min_time);
        mMinTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(0);
            }
        });
        mMiddleTimeTv = (TextViewWithFont) mRestArea.findViewById(R.id.tv_middle_time);
        mMiddleTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(1);

            }
        });
        mMaxTimeTv = (TextViewWithFont) mRestArea.findViewById(R.id.tv_max_time);
        mMaxTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(2);
            }
        });
        //近距离提醒
        mCloseRangeTipArea = rootView.findViewById(R.id.close_range_tip_area);
        TextViewWithFont tvCloseRang = (TextViewWithFont) mCloseRangeTipArea.findViewById(R.id.tv_setting_title);
        tvCloseRang.setText("近距离提醒");

        mLlChildArea = (LinearLayout) rootView.findViewById(R.id.ll_child_area);
        // setSelect reads all three time labels, so it must come after they are assigned. The
        // minimum time is selected by default.
        setSelect(0);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Marks exactly one time label as selected with white text and greys out the other two. For
     * example, setSelect(1) selects the middle label and sets the minimum and maximum labels to
     * 0xFFB3B3B3. An index outside 0 to 2 changes nothing.
     */
    private void setSelect(int index) {
        switch (index) {
            case 0:
                mMinTimeTv.setSelected(true);
                mMinTimeTv.setTextColor(0xFFFFFFFF);
                mMiddleTimeTv.setSelected(false);
                mMiddleTimeTv.setTextColor(0xFFB3B3B3);
                mMaxTimeTv.setSelected(false);
                mMaxTimeTv.setTextColor(0xFFB3B3B3);
                break;
            case 1:
                mMinTimeTv.setSelected(false);
                mMinTimeTv.setTextColor(0xFFB3B3B3);
                mMiddleTimeTv.setSelected(true);
                mMiddleTimeTv.setTextColor(0xFFFFFFFF);
                mMaxTimeTv.setSelected(false);
                mMaxTimeTv.setTextColor(0xFFB3B3B3);
                break;
            case 2:
                mMinTimeTv.setSelected(false);
                mMinTimeTv.setTextColor(0xFFB3B3B3);
                mMiddleTimeTv.setSelected(false);
                mMiddleTimeTv.setTextColor(0xFFB3B3B3);
                mMaxTimeTv.setSelected(true);
                mMaxTimeTv.setTextColor(0xFFFFFFFF);
                break;
            default:
                break;
        }
    }
}
