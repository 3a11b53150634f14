/*
 * Shows a live video call with the device selected in MainActivity. The view starts idle, showing
 * the cover and start button. VideoPlay.play gives a JustalkMsgProxy (created once and reused) the
 * container, device and height, then starts video; VideoPlay.pause stops it and returns to idle.
 * The proxy reports back through mMsgListener: 1 shows the video, 2 and 102 clear the running
 * flag, 101 updates the timer, 103 shows an end reason and 104 shows a toast. onDestroyView nulls
 * the view fields, so later callbacks and calls do nothing to the UI.
 */
package com.qihoo360.homecamera.machine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.model.justalk.JustalkMsgListener;
import com.qihoo360.homecamera.mobile.model.justalk.JustalkMsgProxy;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.PhoneUtil;

/**
 * Video call tab of the story machine: live view of the selected device through
 * JustalkMsgProxy, started by the call button, ended by close, by leaving the tab (videoPlay.pause)
 * or by the call ending.
 */
public class NewMachineCallFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /** The live view of this tab; pause() ends it, safe before the view exists. */
    public final VideoPlay videoPlay = new VideoPlay();

    /**
     * Stays null until the first successful play and is reused for every call after that.
     * onDestroyView checks it before finishing a call.
     */
    private JustalkMsgProxy mJustalkMsgProxy;
    /**
     * Created with the view on the main thread and handed to the proxy when the proxy is built.
     */
    private Handler mHandler;
    private ImageView mCover;
    private ViewGroup mVideoContainer;
    private ImageView mClose;
    private TextView mTime;
    private TextView mTips;
    private Button mStart;
    /** The last call was ended by the user (close or leaving the tab): no end reason is shown. */
    private boolean mEndedByUser;

    private final JustalkMsgListener mMsgListener = new JustalkMsgListener() {
        @Override
        public void onDealMsg(int nMsg) {
            // Message 1 means video has arrived, so the cover and tips give way to the video
            // container. Message 2 only clears the running flag and leaves the view as it is.
            if (nMsg == 1) {
                showPlaying();
            } else if (nMsg == 2) {
                videoPlay.mPlaying = false;
            }
        }

        @Override
        public void onDealMsgObj(int nMsg, Object obj) {
            switch (nMsg) {
                case 101:
                    // mTime is null after onDestroyView, so a timer tick that arrives late is
                    // dropped.
                    if (mTime != null) {
                        // obj is the elapsed time as an Integer. A negative value such as -3 is
                        // clamped and shown as formatTime(0).
                        mTime.setText(PhoneUtil.formatTime(Math.max(0, (Integer) obj)));
                    }
                    break;
                case 102:
                    videoPlay.mPlaying = false;
                    // obj is a Boolean that is true when the user ended the call. It is stored
                    // before showIdle so that a 103 arriving afterwards knows whether to stay
                    // quiet.
                    mEndedByUser = (Boolean) obj;
                    showIdle();
                    break;
                case 103:
                    if (mTips != null && !mEndedByUser) {
                        // A null or empty reason falls back to the tips_51 string.
                        mTips.setText(TextUtils.isEmpty((String) obj) ? getString(R.string.tips_51) : (String) obj);
                        mTips.setVisibility(View.VISIBLE);
                    }
                    break;
                case 104:
                    CameraToast.show((String) obj, 0);
                    break;
            }
        }
    };

    public static NewMachineCallFragment newInstance(String param1, String param2) {
        NewMachineCallFragment fragment = new NewMachineCallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_machine_call, container, false);
        mCover = (ImageView) view.findViewById(R.id.machine_call_cover);
        mVideoContainer = (ViewGroup) view.findViewById(R.id.machine_call_video_container);
        mClose = (ImageView) view.findViewById(R.id.machine_call_close);
        mTime = (TextView) view.findViewById(R.id.machine_call_time);
        mTips = (TextView) view.findViewById(R.id.machine_call_tips);
        mStart = (Button) view.findViewById(R.id.machine_call_start);
        mStart.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mHandler = new Handler();
        // Starting idle shows the start button and loads the device cover.
        showIdle();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.machine_call_start) {
            videoPlay.play();
        } else if (v.getId() == R.id.machine_call_close) {
            videoPlay.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the tab ends any running call. pause returns at once when nothing is playing.
        videoPlay.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishes the call only when one is running, and only if a proxy exists. The flag is
        // cleared afterwards so a later pause returns early.
        if (mJustalkMsgProxy != null && videoPlay.mPlaying) {
            mJustalkMsgProxy.finish("", false);
        }
        videoPlay.mPlaying = false;
        // With the container null, play, showIdle and showPlaying all return without touching
        // views.
        mVideoContainer = null;
        mTime = null;
        mTips = null;
    }

    private DeviceInfo selectedDevice() {
        // Returns null when the fragment is detached or hosted by another activity. play then
        // shows the no-device toast.
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).deviceInfo : null;
    }

    private void showIdle() {
        if (mVideoContainer == null) {
            return;
        }
        mVideoContainer.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);
        mStart.setVisibility(View.VISIBLE);
        mCover.setVisibility(View.VISIBLE);
        DeviceInfo device = selectedDevice();
        // Loads the cover only when a URL exists; otherwise mCover keeps the image it already has.
        if (device != null && !TextUtils.isEmpty(device.getCoverUrl())) {
            Glide.with(this).load(device.getCoverUrl()).placeholder(R.drawable.device_moren_icon)
                    .dontAnimate().into(mCover);
        }
        if (getActivity() != null) {
            // getActivity is null once the fragment is detached, so the flag is cleared only while
            // an activity exists.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showPlaying() {
        if (mVideoContainer == null) {
            return;
        }
        mCover.setVisibility(View.GONE);
        mTips.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.VISIBLE);
    }

    public class VideoPlay {

        private boolean mPlaying;

        /** Calls the selected device; a toast when none is selected. */
        public void play() {
            // Ignores repeated taps during a call and any tap before the view exists or after it
            // is destroyed.
            if (mPlaying || mVideoContainer == null) {
                return;
            }
            DeviceInfo device = selectedDevice();
            if (device == null || TextUtils.isEmpty(device.getSn())) {
                CameraToast.show(R.string.machine_call_no_device, 0);
                return;
            }
            if (mJustalkMsgProxy == null) {
                mJustalkMsgProxy = new JustalkMsgProxy(getActivity(), mHandler);
                mJustalkMsgProxy.setListener(mMsgListener);
            }
            mJustalkMsgProxy.setContainerView(mVideoContainer);
            mJustalkMsgProxy.setDeviceInfo(device);
            // Uses the fragment's own height when it has been laid out. If the height is still 0,
            // it falls back to 70% of the screen height; a 1920 px screen gives 1344.
            int height = getView() == null ? 0 : getView().getHeight();
            mJustalkMsgProxy.setHeight(height > 0 ? height
                    : (int) (getResources().getDisplayMetrics().heightPixels * 0.7));
            // The flag is set before startVideo, so close or leaving the tab can stop a call that
            // is still connecting.
            mPlaying = true;
            mStart.setVisibility(View.GONE);
            mTips.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
            mTime.setText(PhoneUtil.formatTime(0));
            mTime.setVisibility(View.VISIBLE);
            // Keeps the screen on for the whole call. showIdle clears this flag again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mJustalkMsgProxy.startVideo();
        }

        /** Ends the live view if one is running. */
        public void pause() {
            if (!mPlaying) {
                return;
            }
            // Cleared first so that any further pause returns early. showIdle then restores the
            // cover and start button.
            mPlaying = false;
            mJustalkMsgProxy.stopVideo(true);
            showIdle();
        }
    }
}
