/*
 * Abstract fragment that keeps a playback state in PLAY_STATE beside the STOP, PAUSE and PLAY
 * constants, and declares a listener interface for play, pause, download and Uri callbacks.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public abstract class BasePlayerFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void play();
        void pause();
        void download();
    }

    //状态常量
    public final static int STOP = 0;
    public final static int PAUSE = 1;
    public final static int PLAY = 2;
    /**
     * Public and unconstrained; it starts at 0, which equals STOP.
     */
    public int PLAY_STATE;
}
