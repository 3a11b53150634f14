/*
 * Edits a screen-protect setting made of a time range from a CustomTimerPicker and two check boxes
 * that behave as one choice. The host reads the range with getTime and can set the choice with
 * setSelect, which the box clicks also call so that one box is checked and the other cleared. Both
 * methods use views made in onCreateView, so they work only after it has run.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.widget.CustomTimerPicker;

public class SetScreenProtectFragment extends BaseFragment implements View.OnClickListener {

    private DeviceInfo devInfo;
    private CustomTimerPicker mCustomTimerPicker;
    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;

    public static SetScreenProtectFragment getInstance(DeviceInfo deviceInfo) {
        SetScreenProtectFragment fragment = new SetScreenProtectFragment();
        Bundle bundle = new Bundle();//创建Bundle对象
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);//装入数据
        fragment.setArguments(bundle);//Fragment设置Bundle数据
        return fragment;
    }

    public SetScreenProtectFragment() {
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_screen_protect, null);
        mCustomTimerPicker = (CustomTimerPicker)view.findViewById(R.id.custom_timer_picker);
        mCheckBox1 = (CheckBox) view.findViewById(R.id.cb_item_1);
        mCheckBox1.setOnClickListener(this);
        mCheckBox2 = (CheckBox)view.findViewById(R.id.cb_item_2);
        mCheckBox2.setOnClickListener(this);
        return view;
    }

    /**
     * Packs the picker into a four-element array of start hour, start minute, end hour and end
     * minute; for 22:30 to 07:00 the result is {22, 30, 7, 0}.
     */
    public int[] getTime(){

        int[] result = new int[4];
        result[0] = mCustomTimerPicker.getStartHour();
        result[1] = mCustomTimerPicker.getStartMinute();
        result[2] = mCustomTimerPicker.getEndHour();
        result[3] = mCustomTimerPicker.getEndMinute();

        return result;
    }

    /**
     * 0 checks the first box and 1 the second, always clearing the other; any other value changes
     * nothing.
     */
    public void setSelect(int select){

        switch (select){

            case 0:
                mCheckBox1.setChecked(true);
                mCheckBox2.setChecked(false);
                break;
            case 1:
                mCheckBox1.setChecked(false);
                mCheckBox2.setChecked(true);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // A click has already toggled the tapped box, so calling setSelect checks it again even
        // when it was on, which keeps one of the two selected.
        switch (v.getId()) {
            case R.id.cb_item_1:
                setSelect(0);
                break;
            case R.id.cb_item_2:
                setSelect(1);
                break;
            default:
                break;
        }
    }
}
