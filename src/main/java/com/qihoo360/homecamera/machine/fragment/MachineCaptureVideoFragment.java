package com.qihoo360.homecamera.machine.fragment;

import android.os.Bundle;

import com.qihoo360.homecamera.mobile.ui.fragment.HomePhotoShowAllDayDetailFragment;

/**
 * The story machine's small-video tab: the album list of the selected device (a story machine's
 * album is listed as "story").
 */
public class MachineCaptureVideoFragment extends HomePhotoShowAllDayDetailFragment {

    public static MachineCaptureVideoFragment newInstance() {
        MachineCaptureVideoFragment fragment = new MachineCaptureVideoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
