/*
 * Shows the chosen robot's title and cover, or an add-a-device area when there is no device. The
 * device comes from the arguments' sn and title, or else from MainActivity.deviceInfo. Tapping the
 * cover or the play icon streams the guide video over the cover; the end of the video, or an
 * error, brings the cover back and resets the position. While its views exist, the fragment
 * listens to the camera manager, and the three device actions re-run showDevice. The call button
 * moves the parent KibotMainFragment to its chat tab and starts the remote view; the add button
 * hands over to MainActivity.handleAdd.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * Tab 0 of the robot home ("视频通话"): the selected robot with its cover and the video call
 * guide video, and the way to the call; without a device, the way to add one.
 */
public class NewDeviceFragment extends Fragment implements ActionListener, View.OnClickListener {

    /**
     * Argument keys; an empty sn makes device() fall back to the hosting MainActivity.
     */
    private static final String ARG_SN = "sn";
    private static final String ARG_TITLE = "title";

    public VideoView videoPlay;
    public ImageView videoCoverImageIv;
    /** The user started the video (so coming back to this tab resumes it). */
    public boolean isClickPlay;
    /** Where the video was paused, in ms. */
    public int videoPos;

    private ImageView mPlayIv;
    private TextView mTitleTv;
    private View mDeviceArea;
    private View mEmptyArea;

    /**
     * sn and title name the device to show; null for the main screen's selected device.
     */
    public static NewDeviceFragment newInstance(String sn, String title) {
        NewDeviceFragment fragment = new NewDeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SN, sn);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoPlay = (VideoView) view.findViewById(R.id.new_device_video);
        videoCoverImageIv = (ImageView) view.findViewById(R.id.new_device_cover);
        mPlayIv = (ImageView) view.findViewById(R.id.new_device_play);
        mTitleTv = (TextView) view.findViewById(R.id.new_device_title);
        mDeviceArea = view.findViewById(R.id.new_device_area);
        mEmptyArea = view.findViewById(R.id.new_device_empty);
        // The cover and the play icon both start the video; call and add are told apart in
        // onClick.
        Utils.ensuerSetOnclick(this, videoCoverImageIv, mPlayIv, view.findViewById(R.id.new_device_call),
                view.findViewById(R.id.new_device_add));
        videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the video ends, the cover and the play icon return.
                stopVideo();
            }
        });
        videoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideo();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // Registered here and removed in onDestroyView, so device actions reach this fragment only
        // while its views exist.
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        showDevice();
    }

    @Override
    public void onDestroyView() {
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        super.onDestroyView();
    }

    private DeviceInfo device() {
        Bundle args = getArguments();
        // Arguments with a non-empty sn give a DeviceInfo holding just sn and title. Otherwise the
        // main activity's current device is used, which is null once the fragment is detached.
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_SN))) {
            DeviceInfo info = new DeviceInfo();
            info.sn = args.getString(ARG_SN);
            info.title = args.getString(ARG_TITLE);
            return info;
        }
        MainActivity activity = (MainActivity) getActivity();
        return activity == null ? null : activity.deviceInfo;
    }

    /** Shows the device's cover and name, or the add-a-device page when there is none. */
    private void showDevice() {
        // Guards calls that come before onViewCreated has bound the views.
        if (videoPlay == null) {
            return;
        }
        DeviceInfo info = device();
        // A device without an sn counts as none.
        boolean hasDevice = info != null && !TextUtils.isEmpty(info.sn);
        Utils.ensureVisbility(mDeviceArea, hasDevice ? View.VISIBLE : View.GONE);
        Utils.ensureVisbility(mEmptyArea, hasDevice ? View.GONE : View.VISIBLE);
        if (hasDevice) {
            mTitleTv.setText(info.getTitle());
            if (!TextUtils.isEmpty(info.getCoverUrl())) {
                // The default icon shows while the cover loads and when loading fails.
                Glide.with(Utils.context).load(info.getCoverUrl()).placeholder(R.drawable.device_moren_icon)
                        .error(R.drawable.device_moren_icon).into(videoCoverImageIv);
            } else {
                videoCoverImageIv.setImageResource(R.drawable.device_moren_icon);
            }
        } else {
            // Without a device, any playing video is stopped and its position reset.
            stopVideo();
        }
    }

    private void playVideo() {
        isClickPlay = true;
        Utils.ensureVisbility(View.GONE, videoCoverImageIv, mPlayIv);
        videoPlay.setVisibility(View.VISIBLE);
        // The guide video is streamed from the server address joined with the path held in a
        // string resource.
        videoPlay.setVideoURI(Uri.parse(SysConfig.getServerUrl() + getString(R.string.video_call_guide_path)));
        // Starts at videoPos; stopVideo sets it to 0, so after a stop the video begins from the
        // start.
        videoPlay.seekTo(videoPos);
        videoPlay.start();
    }

    /**
     * Resets the play flag and the position even when the views are not bound; the player and the
     * cover are touched only when the player exists.
     */
    private void stopVideo() {
        isClickPlay = false;
        videoPos = 0;
        if (videoPlay != null) {
            videoPlay.stopPlayback();
            videoPlay.setVisibility(View.GONE);
            Utils.ensureVisbility(View.VISIBLE, videoCoverImageIv, mPlayIv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_device_cover:
            case R.id.new_device_play:
                playVideo();
                break;
            case R.id.new_device_call:
                // The live video of the robot, on the chat tab, as its panel's 远程查看 starts it.
                if (getParentFragment() instanceof KibotMainFragment) {
                    ((KibotMainFragment) getParentFragment()).switchTabIndex(KibotMainFragment.COAX_BABY_INDEX);
                    ((KibotMainFragment) getParentFragment()).chatFragment.doRemoteView();
                }
                break;
            case R.id.new_device_add:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).handleAdd();
                }
                break;
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /** 65929228 device list refreshed, 65929235 no device, 65929242 another device selected. */
    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        // Each of these device changes redraws the area and returns TRUE; any other code returns
        // null.
        switch (actionCode) {
            case 65929228:
            case 65929235:
            case 65929242:
                showDevice();
                return Boolean.TRUE;
        }
        return null;
    }
}
