/*
 * Hosts a CustomTimerPicker for choosing a start and end time and hands the chosen values back to
 * the caller as an array. getInstance stores the given DeviceInfo in the arguments under its
 * class's simple name, onCreateView inflates the layout and keeps the picker, and getTime reads
 * the picker's current values.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.widget.CustomTimerPicker;

public class MuteModeFragment extends Fragment {

    private CustomTimerPicker mCustomTimerPicker;

    public MuteModeFragment() {

    }

    /**
     * Each call creates a new fragment.
     */
    public static MuteModeFragment getInstance(DeviceInfo device) {
        MuteModeFragment fragment = new MuteModeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mute_mode, null);
        mCustomTimerPicker = (CustomTimerPicker) view.findViewById(R.id.custom_timer_picker);
        return view;
    }

    /**
     * The order is start hour, start minute, end hour, end minute, for example {22, 0, 7, 30}.
     * Call this only after onCreateView, since the picker field is null before then.
     */
    public int[] getTime() {
        int[] time = new int[]{mCustomTimerPicker.getStartHour(), mCustomTimerPicker.getStartMinute(), mCustomTimerPicker.getEndHour(), mCustomTimerPicker.getEndMinute()};
        return time;
    }

}
