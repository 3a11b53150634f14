/*
 * Runs a chat screen for the selected device. It has a message list fed by CommandMessageProxy, an
 * emoticon keyboard bar for sending text and commands, and a video view driven by JustalkMsgProxy.
 * Outgoing text and commands go through commandMessageProxy.sendCmd. Updates come back through
 * mCmdMsgInterface, which rebuilds the ImMsgBean list shown by ChattingListAdapter. Starting or
 * stopping video flips mIsPlayingVideo and mInVideoStateByUser, resizes the list and swaps chat
 * modes on both the adapter and the proxy. The video proxy reports playing, elapsed time, stop and
 * disconnect text through mMsgListener. mIsInitView keeps the stop and clear paths inert until
 * onViewCreated has finished wiring everything.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.entity.CommandMessage;
import com.qihoo360.homecamera.mobile.entity.CommandReceipt;
import com.qihoo360.homecamera.mobile.entity.DeviceCloudSettingSupport;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.interfaces.CommandMessageInterface;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.model.CommandMessageProxy;
import com.qihoo360.homecamera.mobile.model.justalk.JustalkMsgListener;
import com.qihoo360.homecamera.mobile.model.justalk.JustalkMsgProxy;
import com.qihoo360.homecamera.mobile.ui.chat.Constants;
import com.qihoo360.homecamera.mobile.ui.chat.SimpleCommonUtils;
import com.qihoo360.homecamera.mobile.ui.chat.adapter.ChattingListAdapter;
import com.qihoo360.homecamera.mobile.ui.chat.data.ImMsgBean;
import com.qihoo360.homecamera.mobile.ui.chat.utils.ChatReportUtil;
import com.qihoo360.homecamera.mobile.ui.storyui.VerticalSwipeRefreshLayout;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.PhoneUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.AngleView;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.ChatGestureView;
import com.qihoo360.homecamera.mobile.widget.ChatScrollView;
import com.qihoo360.homecamera.mobile.widget.HYListView;
import com.sj.emoji.EmojiBean;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.FuncLayout;

/**
 * Implements the keyboard, list-refresh, resend, click and emoticon callbacks itself. One instance
 * is therefore the listener for ekBar, the adapter's resend action, and the close, retry and guide
 * views.
 */
public class ChatFragment extends Fragment implements FuncLayout.OnFuncKeyBoardListener,
        XhsEmoticonsKeyBoard.keyBoardChangeListener, ChattingListAdapter.SendAgain,
        HYListView.OnRefreshListener, View.OnClickListener, EmoticonClickListener {

    private static final String TAG = "ChatFragment";
    /**
     * Static, so it is shared by every instance. keepScreenOn(true) stores a newly acquired lock
     * here, and keepScreenOn(false) releases whatever lock is stored and clears the field.
     */
    private static PowerManager.WakeLock wakeLock;

    private MainActivity mainActivity;
    /**
     * Static and set only by newInstance, so every instance shares the last value passed in.
     * initView and OnKeyBoardChange dereference its bottom bar, so an instance created without
     * newInstance reaches those paths with this still null.
     */
    private static TwoBaseFragment twoBaseFragment;
    /**
     * The arguments bundle stays empty. The only thing newInstance hands over is the static
     * twoBaseFragment.
     */
    public static ChatFragment newInstance(TwoBaseFragment twoBaseFragmentN) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        twoBaseFragment = twoBaseFragmentN;
        fragment.setArguments(args);
        return fragment;
    }
    @Bind(R.id.lv_chat)
    public ListView lvChat;
    @Bind(R.id.ek_bar)
    public XhsEmoticonsKeyBoard ekBar;
    @Bind(R.id.swipe_refresh)
    public VerticalSwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.front_container)
    public RelativeLayout mFrontContainer;

    @Bind(R.id.cover_container)
    public ChatGestureView mCoverContainer;

    @Bind(R.id.video_waiting_close)
    public ImageView mIvWaitingClose;

    @Bind(R.id.ll_loading_area)
    public LinearLayout mLlLoadingArea;

    @Bind(R.id.ll_retry)
    public LinearLayout mLlRetryArea;

    @Bind(R.id.iv_inner_loading)
    public ImageView mIvInnerLoading;

    @Bind(R.id.video_close)
    public ImageView mIvVideoClose;

    @Bind(R.id.video_show_control)
    public RelativeLayout mVideoShowContainer;

    @Bind(R.id.common_video_call_inner_time)
    public TextView mCommonTime;

    @Bind(R.id.video_control_tool_bar)
    public RelativeLayout mRlControlToolbar;

    @Bind(R.id.video_cover_tool_bar)
    public RelativeLayout mRlCoverToolbar;

    @Bind(R.id.video_scroll_container)
    public ChatScrollView mHSVideoContainer;

    @Bind(R.id.angle_view)
    public AngleView mAngleView;

    @Bind(R.id.cover_img_bg)
    public ImageView mCoverImgBg;

    @Bind(R.id.tv_disable_tips)
    public TextView mTvDisableTips;

    @Bind(R.id.guide_container)
    public RelativeLayout mGuideContainer;

    @Bind(R.id.guide_unlock)
    public ImageView mIvGuideUnlock;

    @Bind(R.id.guide_remote_view_1)
    public ImageView mIvGuideRemoteView1;

    @Bind(R.id.guide_remote_view_2)
    public ImageView mIvGuideRemoteView2;

    @Bind(R.id.video_container)
    public ViewGroup mViewMain;

    /**
     * Emoticon page sets for the keyboard bar, built in initEmoticonsKeyBoardBar with this
     * fragment as the click listener.
     */
    public PageSetAdapter commonAdapter, extraAdapter;

    private ChattingListAdapter chattingListAdapter;

    public CommandMessageProxy commandMessageProxy;

    private JustalkMsgProxy mJustalkMsgProxy;

    /**
     * Holds the result of the last commandMessageProxy.init call. checkInit updates it only when
     * the device has a non-empty sn.
     */
    private boolean mInitProxy = false;
    /**
     * Mirrors the last systemKeyboard flag from OnKeyBoardChange, and is updated only for devices
     * that are not story machines.
     */
    private boolean mIsKeyboardShow = true;

    /**
     * Item count after the last list rebuild. After a pull-to-refresh, the difference from the new
     * count tells how many older messages were added at the top.
     */
    private int lastCount = 0;
    /**
     * The device sn taken when the views were set up or the video device info was refreshed. A
     * -100 message compares against it to stop video when the selected device has changed.
     */
    private String mCurrentSn = "";
    /**
     * True from startVideo until the user closes the video. While it is true, a stop that did not
     * come from the user shows the retry cover instead of returning to the plain chat list.
     */
    private boolean mInVideoStateByUser = false;

    /**
     * Modes for showVideoLoading: a spinner area or a retry area on the cover.
     */
    private static final int COVER_SHOW_LOADING = 1;
    private static final int COVER_SHOW_RETRY = 2;

    /**
     * States for showGuideView. Each state other than GUIDE_NONE shows exactly one guide image and
     * hides the other two.
     */
    private static final int GUIDE_NONE = 0;
    private static final int GUIDE_UNLOCK = 1;
    private static final int GUIDE_REMOTE_VIEW_1 = 2;
    private static final int GUIDE_REMOTE_VIEW_2 = 3;

    private Animation mLoadAnimation;

    /**
     * Preferred chat list height in dp during video. startVideo caps it at 30% of the screen
     * height.
     */
    private static final int CHAT_HEIGHT = 200;
    private Handler mWorkerHandler;
    /**
     * Set one second after a pull-to-refresh starts. The next 66846721 update reads it to keep the
     * reading position instead of jumping to the bottom, then clears it.
     */
    private boolean bRefresh = false;
    /**
     * Set when the user touches the list or sends something. OnFuncPop auto-scrolls only after
     * this has become true.
     */
    private boolean bUserDoSomething = false;
    private DeviceInfo mDeviceInfo;
    private CamAlertDialog delDialog;

    private Handler mHandler;

    private View.OnTouchListener mToolbarTouchListener;
    private ChatScrollView.OnScrollListener mOnScrollListener;
    private ChatGestureView.GestureMsgListener mGestureMsgListener;
    private XhsEmoticonsKeyBoard.MsgListener mEmoticonsMsgListener;
    private ChatScrollView.ScrollMsgListener mScrollMsgListener;
    /**
     * True between startVideo and a stop. It makes repeated start or stop calls no-ops and gates
     * the scroll-view messages.
     */
    private boolean mIsPlayingVideo = false;
    /**
     * Set at the end of onViewCreated. stopVideoType, clearChatList and onDestroyRes do nothing
     * while it is false.
     */
    private boolean mIsInitView = false;

    /**
     * Receives list and status events from CommandMessageProxy. It reaches mainActivity and the
     * list views directly, so it assumes the fragment is attached.
     */
    private CommandMessageInterface mCmdMsgInterface = new CommandMessageInterface() {

        public void onMessage(final int msg, Object... args) {
            // Rebuilds the whole list from the proxy's current messages on each 66846721 event,
            // rather than appending.
            if (msg == 66846721) {
                ArrayList<CommandMessage> commandList = commandMessageProxy
                        .getCurrentMessageList();
                List<ImMsgBean> beanList = new ArrayList<ImMsgBean>();
                // With no device sn, the adapter gets an empty list and no scrolling is done.
                if(TextUtils.isEmpty(mainActivity.deviceInfo.sn)) {
                    chattingListAdapter.setData(beanList);
                    return;
                }

                for (int i = 0; i < commandList.size(); i++) {
                    ImMsgBean bean = new ImMsgBean();
                    // sendOrReceive 1 maps to type 13 and carries the image URL, and 2 maps to
                    // type 11. A messageType of -1 then overrides either one with 15, so such
                    // entries always render as type 15.
                    if (commandList.get(i).sendOrReceive == 1) {
                        bean.setMsgType(13);
                        // An empty URL string becomes a null image. A null URL is passed through
                        // to setImage unchanged.
                        if (commandList.get(i).imagUrl != null
                                && commandList.get(i).imagUrl.isEmpty() == true) {
                            bean.setImage(null);
                        } else {
                            bean.setImage(commandList.get(i).imagUrl);
                        }

                    } else if (commandList.get(i).sendOrReceive == 2) {
                        bean.setMsgType(11);
                    }

                    if (commandList.get(i).messageType == -1) {
                        bean.setMsgType(15);
                    }

                    bean.setContent(commandList.get(i).content);
                    bean.setSendState(commandList.get(i).sendState);
                    bean.setSenderType(commandList.get(i).messageType);
                    bean.setTaskId(commandList.get(i).taskId);
                    beanList.add(bean);
                }
                // The returned bottomItem is only logged. Positioning below uses the adapter count
                // instead.
                int bottomItem = chattingListAdapter.setData(beanList);
                CLog.e("cmd", "bottomItem:" + bottomItem + ",beanList:" + beanList.size());
                if (lvChat != null && chattingListAdapter != null) {
                    int count = chattingListAdapter.getCount();
                    // After a refresh, older messages are prepended, so d counts the new items.
                    // For example, with lastCount 20 and count 35, d is 15 and the selection moves
                    // to 16, which keeps the previously first message near the top, then nudges 30
                    // px.
                    if (bRefresh) {
                        int d = count - lastCount;
                        lvChat.setSelection(d + 1);
                        lvChat.scrollBy(0, 30);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // A normal update (not a refresh) jumps to the newest message at the end
                        // of the list.
                        lvChat.setSelection(count - 1);
                    }
                    // Records the count for the next refresh, then clears the refresh flag and
                    // stops the spinner in both branches.
                    lastCount = count;
                    bRefresh = false;
                    swipeRefreshLayout.setRefreshing(bRefresh);
                }
            } else if (-99 == msg) {
                // -99 repeats proxy initialisation with the current device.
                checkInit();
            } else if (-100 == msg) {
                // -100 stops video as a user stop only when a non-empty new sn differs from
                // mCurrentSn, ignoring case. An empty sn leaves the video running.
                if( mainActivity.deviceInfo != null ) {
                    String readSn = mainActivity.deviceInfo.sn ;

                    if(!TextUtils.isEmpty(readSn)) {
                        if(!readSn.equalsIgnoreCase(mCurrentSn)) {
                            stopVideoType(true);
                        }
                    }
                }
            }

            // Checked separately from the chain above. args[0] must be an Integer. Status 1 shows
            // a toast only while the network is available, and the text depends on whether the
            // user started video. Status 2 always shows the network toast.
            if (msg == 66846727) {
                int re = (Integer) args[0];
                if (mainActivity != null
                        && Utils.isNetworkAvailable(mainActivity)) {
                    if (re == 1) {
                        if (mInVideoStateByUser) {
                            CameraToast.show("网络不给力，请稍后再试", 0);
                        } else {
                            CameraToast.show("机器人已离线或关机，请稍后再试", 0);
                        }
                    }
                }

                if (re == 2) {
                    CameraToast.show("网络不给力，请稍后再试", 0);
                }
            }

        }
    };

    /**
     * Receives video session events from JustalkMsgProxy. Event 1 means video is showing, so the
     * cover is swapped for the player and the view is centred. Event 2 only clears the playing
     * flag and leaves the UI unchanged.
     */
    private JustalkMsgListener mMsgListener = new JustalkMsgListener() {

        @Override
        public void onDealMsg(int nMsg) {

            switch (nMsg) {
                case 1:
                    showVideoPlaying();
                    videoScrollToCenter();
                    break;
                case 2:
                    mIsPlayingVideo = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDealMsgObj(int nMsg, Object obj) {
            // 101 carries an Integer for the call timer. 102 carries a Boolean telling whether the
            // stop came from the user and chooses the UI reset. 103 carries disconnect text, and
            // 104 carries a toast message.
            switch (nMsg) {
                case 101: {
                    int nTime = (Integer) obj;
                    updateTime(nTime);
                }
                break;
                case 102: {
                    mIsPlayingVideo = false;
                    boolean isFromUser = (Boolean) obj;
                    updateUiByOperate(isFromUser);
                }
                break;
                case 103: {
                    setDisconnectInfo((String) obj);
                }
                break;
                case 104: {
                    CameraToast.show((String) obj, 0);
                }
                break;
            }
        }
    };

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, otherwise this cast throws. Later code reads
        // mainActivity.deviceInfo from this reference.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Fills the @Bind fields through the view binder. They stay valid until ButterKnife.unbind
        // in onDestroyView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both handlers are created on the thread running onViewCreated, so posted work runs on
        // that thread's looper.
        mWorkerHandler = new Handler();
        mHandler = new Handler();
        // initListener must come before initViewExtra, which attaches the listener objects it
        // builds. initJustalkMsgProxy needs mHandler and the bound mViewMain. mIsInitView is set
        // last so stop and clear paths stay inert until everything is wired.
        initListener();
        initView();
        initViewExtra();
        initJustalkMsgProxy();
        mIsInitView = true;
    }

    /**
     * Moves the list so position ends up visible. For long lists it jumps three rows above and
     * smooth-scrolls, then retries the smooth scroll once scrolling settles. It replaces the
     * list's current scroll listener with a one-shot listener.
     */
    public void smoothScrollToPositionFromTop(final AbsListView view, final int position, final int total) {
        if (view != null) {
            View child = getChildAtPosition(view, position);
            // There's no need to scroll if child is already at top or view is already scrolled to its end
            if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
                return;
            }

            // When scrolling becomes idle, the listener removes itself and posts one more
            // smoothScrollToPosition to correct where the fling landed.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    CLog.i("onScrollStateChanged", "scrollState = " + scrollState);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.smoothScrollToPosition(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only lists with more than three items scroll here. For total 10 and
                        // position 9, it jumps to 6 and smooth-scrolls to 9. Shorter lists do not
                        // move, and the one-shot listener waits for the next idle scroll.
                        if (total > 3) {
                            view.setSelection(position - 3);
                            view.smoothScrollToPosition(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position. With
     * first visible 5 and position 7, it returns child 2. Rows that are off screen give null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        View childView = null;
        if (view != null) {
            final int index = position - view.getFirstVisiblePosition();
            if ((index >= 0) && (index < view.getChildCount())) {
                childView = view.getChildAt(index);
            }
        }
        return childView;
    }


    /**
     * Always takes the proxy singleton, so commandMessageProxy is assigned even when no device is
     * selected. init runs only with a non-empty sn. Otherwise the list is cleared, which does
     * nothing while mIsInitView is still false.
     */
    public void checkInit() {
        commandMessageProxy = CommandMessageProxy.getInstance();

        if(mainActivity != null &&  mainActivity.deviceInfo != null &&
                !TextUtils.isEmpty(mainActivity.deviceInfo.sn)) {
            mInitProxy = commandMessageProxy.init(mainActivity.deviceInfo.sn,
                    AccUtil.getInstance().getQID(), mCmdMsgInterface);
            CLog.e("initProxy", "attempt to initialize CommandMessageProxy, result:" + mInitProxy);
        }
        else {
            clearChatList();
        }

        // Only logs which value was missing. Proxy setup was already decided above.
        if(mainActivity == null || (mainActivity !=null && mainActivity.deviceInfo == null)) {
            CLog.justalkFile("in chat fragment caused null object : mainActivity or device info.");
        }
        else if(TextUtils.isEmpty(mainActivity.deviceInfo.sn)) {
            CLog.justalkFile("in chat fragment caused null object : device sn");
        }

    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                commandMessageProxy.refresh();
                bRefresh = true;
            }
        }, 1000);
    }

    @Override
    public void onListViewTouch(MotionEvent event) {
        bUserDoSomething = true;
        resetEkbar();
    }

    @Override
    public void onListViewScroll(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                resetEkbar();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * Wires the keyboard bar and the list. The adapter must exist before checkInit, because proxy
     * callbacks write straight into chattingListAdapter.
     */
    private void initView() {

        initEmoticonsKeyBoardBar();
        // The adapter receives the shared fragment's bottom bar, which needs the static
        // twoBaseFragment to be set.
        chattingListAdapter = new ChattingListAdapter(mainActivity, twoBaseFragment.bottom);

        lvChat.setAdapter(chattingListAdapter);
        // On this first call mIsInitView is still false, so a missing device leaves the list as is
        // instead of clearing it.
        checkInit();

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_red_light);

        ekBar.setKeyboardChangeListener(this);
        chattingListAdapter.setmSendAgainListener(this);
        lvChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resetEkbar();
                }
            }
        });
        // 设置下拉监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same one-second delayed refresh as onRefresh, so both refresh sources set
                // bRefresh the same way.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        commandMessageProxy.refresh();
                        bRefresh = true;
                    }
                }, 1000);

            }
        });

        // Registered with an empty body, so height changes of the keyboard's parent are ignored.
        ekBar.setOnMaxParentHeightChangeListener(new AutoHeightLayout.OnMaxParentHeightChangeListener() {
            @Override
            public void onMaxParentHeightChange(int height) {
            }
        });

        // 拖动列表时隐藏复制弹窗
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (chattingListAdapter != null) {
                        chattingListAdapter.hideCopyPop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 默认控件都是隐藏
        hideAllVideoControl();

    }

    /**
     * Builds the common and extra emoticon pages with this fragment as click listener, prepares
     * the chat EditText for emoticons, and hooks the send button.
     */
    private void initEmoticonsKeyBoardBar() {

        commonAdapter = SimpleCommonUtils.getCommonAdapter(getActivity(), this);
        extraAdapter = SimpleCommonUtils.getExtraAdapter(getActivity(), this);
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.setAdapterData(commonAdapter, extraAdapter);
        ekBar.addOnFuncKeyBoardListener(this);
        // Sends the current text and then clears the field, whether or not the send succeeded.
        ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSendBtnClick(ekBar.getEtChat().getText().toString());
                ekBar.getEtChat().setText("");
            }
        });

        // set funLayout height
        ekBar.setFuncViewHeight(300);
    }

    // 发送消息
    private void OnSendBtnClick(String msg) {
        // Without a device sn it shows the bind dialog. If lock-screen support is missing,
        // QdasProcess(1, false, 5) is called and nothing is sent. Empty text is ignored.
        bUserDoSomething = true;
        if (!TextUtils.isEmpty(mainActivity.deviceInfo.getSn())) {

            if( checkRobotVersionSupport(CHECK_VERSION_LOCK_SCREEN) == false ) {
                commandMessageProxy.QdasProcess(1, false, 5);
            }
            else {
                if (!TextUtils.isEmpty(msg)) {
                    ImMsgBean bean = new ImMsgBean();
                    bean.setContent(msg);
                    bean.setMsgType(13);
                    // The bubble is added locally before sendCmd. A failed send shows a toast but
                    // leaves the bubble in the list.
                    chattingListAdapter.addData(bean, true, false);
                    if (lvChat.getVisibility() != View.VISIBLE) {
                        showChatList();
                    }
                    boolean re = commandMessageProxy.sendCmd(1, msg, null, 0L);
                    if (!re) {
                        CameraToast.show(getResources().getString(R.string.none_device), 0);
                    }
                }
            }
        } else {
            // 绑定弹窗
            showBindRobot();
        }

    }

    /**
     * Dialog with a dismiss button and a button that opens an info page in the browser. The shown
     * dialog is kept in delDialog.
     */
    public void showBindRobot() {

        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.bind_device_window_title);
        builder.setMessage(R.string.bind_device_window_msg);
        builder.setPositiveButton(R.string.i_know,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.about_device,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Intent().setAction("android.intent.action.VIEW");
                        Uri content_url = Uri
                                .parse("http://robot.example/wap_index.html");
                        // Opens the page through an ACTION_VIEW intent, so some app on the device
                        // has to handle web URLs.
                        Intent viewIntent = new Intent("android.intent.action.VIEW", content_url);
                        startActivity(viewIntent);
                    }
                });
        delDialog = builder.show();
    }


    /**
     * Routes a big-emoticon tap by event type. Type 3 is a panel action: message type 10 starts
     * remote video and 9 sends unlock. Type 4 sends the entity's text as a chat message. Type 2
     * sends a command carrying the icon and lock time. Other types are ignored.
     */
    private void OnSendImage(EmoticonEntity image) {

        if (image == null) {
            return;
        }

        bUserDoSomething = true;
        if (!TextUtils.isEmpty(mainActivity.deviceInfo.getSn())) {
            if (image.getEventType() == 3L) {
                if (image.getmMessageType() == 10) {
                    // 监控
                    if (!Preferences.getChatShowGuideRemoteView()) {
                        showGuideView(GUIDE_REMOTE_VIEW_1);
                    }
                    doRemoteView();
                    ChatReportUtil.callRobotPanelEvent("monitor");
                }
                else if(image.getmMessageType() == 9) {
                    // Unlock is gated by the unlock-screen support flag. Without it, QdasProcess
                    // records the attempt instead of sending.
                    if( checkRobotVersionSupport(CHECK_VERSION_UNLOCK_SCREEN) == false ) {
                        commandMessageProxy.QdasProcess(image.getmMessageType(), false, 5);
                    }
                    else {
                        dealUnlockCommand();
                    }
                }
            } else if (image.getEventType() == 4L) {
                OnSendBtnClick(image.getContent());
            } else if (image.getEventType() == 2L) {

                // Type-2 commands need lock-screen support. Unlike text, no local bubble is added,
                // and the list is shown again only after a successful send.
                if( checkRobotVersionSupport(CHECK_VERSION_LOCK_SCREEN) == false ) {
                    commandMessageProxy.QdasProcess(image.getmMessageType(), false, 5);
                }
                else {
                    boolean re = commandMessageProxy.sendCmd(image.getmMessageType(), image.getShowText(), image.getIconUri(),
                            image.getmLockTime());
                    if (!re) {
                        CameraToast.show(getString(R.string.none_device), 0);
                    } else if (lvChat != null && lvChat.getVisibility() != View.VISIBLE) {
                        showChatList();
                    }
                }
            }
        } else {
            showBindRobot();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (ekBar != null) {
            ekBar.removeGlobalListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void OnFuncPop(int height) {
        if (mainActivity != null && mainActivity.deviceInfo != null
                && !mainActivity.deviceInfo.isStoryMachine()
                && bUserDoSomething && lvChat != null) {
            lvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.requestLayout();
                    GlobalManager.getInstance().getCommonManager()
                            .publishAction(65994763);
                    // Passes the last index and the count, so lists of four or more items are
                    // scrolled to their newest message.
                    smoothScrollToPositionFromTop(lvChat, chattingListAdapter.getCount() - 1, chattingListAdapter.getCount());
                }
            }, 0);
        }
    }

    @Override
    public void OnFuncClose() {
    }


    @Override
    public void OnKeyBoardChange(boolean systemKeyboard) {
        if (mainActivity != null && mainActivity.deviceInfo != null
                && !mainActivity.deviceInfo.isStoryMachine()) {
            mIsKeyboardShow = systemKeyboard;
            if (systemKeyboard) {
                if (twoBaseFragment.bottom.getVisibility() == View.VISIBLE) {
                    twoBaseFragment.bottom.setVisibility(View.GONE);
                }
            } else {
                // 软键盘收回后再显示底部栏
                if (twoBaseFragment.bottom.getVisibility() == View.GONE && ekBar != null) {
                    ekBar.getEtChat().clearFocus();
                    lvChat.requestLayout();
                    if (chattingListAdapter != null) {
                        chattingListAdapter.hideCopyPop();
                    }
                    lvChat.requestLayout();
                    Message message = new Message();
                    message.what = 1;
                    // Handler bound to the calling thread's looper. Returning false after showing
                    // the bar leaves the message unconsumed.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 1) {
                                twoBaseFragment.bottom
                                        .setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    });
                    handler.sendMessage(message);
                }
            }

        }
    }

    /**
     * Passes a push receipt to the proxy. If the proxy is still null, checkInit creates it first
     * and the receipt is forwarded again. A null receipt is dropped.
     */
    public void processPushMessage(CommandReceipt receipt) {
        CLog.justalkFile("processPushMessage receipt = " + receipt + ", command proxy = " + commandMessageProxy);
        if (commandMessageProxy != null && receipt != null) {
            commandMessageProxy.processPushMessage(receipt);
        }

        if (commandMessageProxy == null && receipt != null) {
            CLog.justalkFile("commandMessageProxy is Null, create it -----in process push message, chat fragment");
            checkInit();
            if (commandMessageProxy != null && receipt != null) {
                commandMessageProxy.processPushMessage(receipt);
            }
        }
    }


    @Override
    public void send(String task) {
        commandMessageProxy.sendAgain(task);
    }

    /**
     * Feature ids for checkRobotVersionSupport. Each one picks one flag from the device's support
     * JSON.
     */
    public static final int CHECK_VERSION_LOCK_SCREEN 	 = 1;
    public static final int CHECK_VERSION_CHANGE_PWD 	 = 2;
    public static final int CHECK_VERSION_UNLOCK_SCREEN = 3;

    /**
     * Parses deviceInfo.support with Gson on every call. The feature counts as supported only when
     * its flag equals 1, otherwise a toast asks for an update. Support JSON that parses to null
     * triggers a camera list reload and returns false. Unknown ids, or a missing activity or
     * device, return false without a toast.
     */
    private boolean checkRobotVersionSupport(int nCheckType) {
        boolean bSupport = true;
        if(mainActivity != null && mainActivity.deviceInfo != null) {
            String supportStr = mainActivity.deviceInfo.support;

            Gson gson = new Gson();
            DeviceCloudSettingSupport ds = gson.fromJson(supportStr, DeviceCloudSettingSupport.class);
            if(ds != null) {
                switch (nCheckType) {
                    case CHECK_VERSION_LOCK_SCREEN : {
                        if(ds.getLock_screen() != 1) {
                            CameraToast.show(getString(R.string.updateForUse), 0);
                            bSupport = false;
                        }
                    }
                    break;
                    case CHECK_VERSION_CHANGE_PWD: {
                        if(ds.getChange_pwd() != 1) {
                            CameraToast.show(getString(R.string.updateForUse), 0);
                            bSupport = false;
                        }
                    }
                    break;
                    case CHECK_VERSION_UNLOCK_SCREEN : {
                        if(ds.getUnlock_screen() != 1) {
                            CameraToast.show(getString(R.string.updateForUse), 0);
                            bSupport = false;
                        }
                    }
                    break;
                    default:
                        bSupport = false;
                        break;
                }
            }
            else {
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                CameraToast.show(getString(R.string.updateForUse), 0);
                bSupport = false;
            }
        }
        else {
            bSupport = false;
        }

        return bSupport;
    }

    /**
     * Adds a fixed unlock text as a local sent bubble and sends it as command 9. On a failed send
     * the bubble stays and a toast appears.
     */
    private void dealUnlockCommand() {
        String msg = "我要解锁";
        ImMsgBean bean = new ImMsgBean();
        bean.setContent(msg);
        bean.setMsgType(13);
        chattingListAdapter.addData(bean, true, false);
        boolean re = commandMessageProxy.sendCmd(9, msg, null, 0L);
        if (!re) {
            CameraToast.show(getString(R.string.none_device), 0);
        } else if (lvChat != null && lvChat.getVisibility() != View.VISIBLE) {
            showChatList();
        }
    }

    @Override
    public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
        /**
         * 判断是否是"删除键"
         */
        if (isDelBtn) {
            SimpleCommonUtils.delClick(ekBar.getEtChat());
        } else {
            if (o == null) {
                return;
            }
            if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                if (o instanceof EmoticonEntity) {
                    OnSendImage((EmoticonEntity) o);
                }
            } else {
                String content = null;
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                }

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Inserts at the selection start, so the emoticon lands where the cursor is rather
                // than at the end.
                int index = ekBar.getEtChat().getSelectionStart();
                Editable editable = ekBar.getEtChat().getText();
                editable.insert(index, content);
            }
        }

    }

    /**
     * Attaches the listener objects built by initListener, so it must run after it. The same touch
     * listener goes on the list and both video toolbars, so pressing any of them collapses the
     * keyboard panel.
     */
    private void initViewExtra() {

        mLoadAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_icon);

        // 父布局获得焦点时收起键盘
        mFrontContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resetEkbar();
                }
            }

        });

        lvChat.setOnTouchListener(mToolbarTouchListener);
        mRlControlToolbar.setOnTouchListener(mToolbarTouchListener);
        mRlCoverToolbar.setOnTouchListener(mToolbarTouchListener);
        mCoverContainer.setGestureMsgListener(mGestureMsgListener);
        mHSVideoContainer.setScrollListener(mOnScrollListener);
        mHSVideoContainer.setScrollMsgListener(mScrollMsgListener);

        ekBar.setMsgListener(mEmoticonsMsgListener);

        // Makes this fragment the click handler for the close, retry and guide views that onClick
        // switches on.
        Utils.ensuerSetOnclick(this, mIvWaitingClose, mIvVideoClose, mLlRetryArea);
        Utils.ensuerSetOnclick(this, mIvGuideUnlock, mIvGuideRemoteView1, mIvGuideRemoteView2);

        // Takes the current device info and sn. mCurrentSn is what later -100 events compare
        // against.
        mDeviceInfo = mainActivity.deviceInfo;
        if (mDeviceInfo != null) {
            mCurrentSn = mDeviceInfo.sn;
        }

    }

    /**
     * Touch listener: a press collapses the keyboard panel. It returns false so the view still
     * handles the event normally.
     */
    private void initListener() {
        mToolbarTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetEkbar();
                }
                return false;
            }
        };

        mOnScrollListener = new ChatScrollView.OnScrollListener() {
            @Override
            public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Passes the horizontal scroll position, clamped at zero, together with the video
                // and viewport widths to the angle indicator. It waits until the video container
                // has a width.
                if (mViewMain.getWidth() > 0) {
                    float offset = scrollX;

                    if (offset < 0) {
                        offset = 0;
                    }

                    float size = mViewMain.getWidth();
                    float displaySize = mHSVideoContainer.getWidth();
                    mAngleView.setData(offset, size, displaySize);
                }
            }
        };

        // Scroll messages 1 and 2 show or hide the chat list, and 3 collapses the keyboard. All of
        // them act only while video is playing.
        mScrollMsgListener = new ChatScrollView.ScrollMsgListener() {
            @Override
            public void sendMsg(int nMsgId) {
                if (nMsgId == 1) {
                    if (mIsPlayingVideo) {
                        showChatList();
                    }
                } else if (nMsgId == 2) {
                    if (mIsPlayingVideo) {
                        hideChatList();
                    }
                } else if (nMsgId == 3) {
                    if (mIsPlayingVideo) {
                        resetEkbar();
                    }
                }

            }

            @Override
            public void sendMsgObj(int nMsgId, Object obj) {

            }
        };

        // Same mapping as the scroll messages, but gated by mInVideoStateByUser, so cover gestures
        // still work while the retry cover is showing after an interruption.
        mGestureMsgListener = new ChatGestureView.GestureMsgListener() {
            @Override
            public void sendMsg(int nMsgId) {
                if (nMsgId == 1) {
                    if (mInVideoStateByUser) {
                        showChatList();
                    }
                } else if (nMsgId == 2) {
                    if (mInVideoStateByUser) {
                        hideChatList();
                    }
                } else if (nMsgId == 3) {
                    if (mInVideoStateByUser) {
                        resetEkbar();
                    }
                }

            }
        };

        // Only message 1 is handled, and it records a statistics event when the robot panel is
        // entered.
        mEmoticonsMsgListener = new XhsEmoticonsKeyBoard.MsgListener() {
            @Override
            public void sendMsgObj(int nMsgId, Object obj) {
                if (nMsgId == 1) {
                    QHStatAgentHelper.commitCommonEvent("enterRobotPanel");
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInVideoStateByUser) {
            ekBar.getEtChat().setFocusable(false);
            ekBar.getEtChat().setFocusableInTouchMode(false);
            resetEkbar();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopVideoType(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                stopVideoType(true);
                break;
            case R.id.video_waiting_close:
                stopVideoType(true);
                break;
            case R.id.ll_retry:
                startVideo();
                resetEkbar();
                break;
            case R.id.guide_unlock:
                Preferences.setChatShowGuideUnLock(true);
                showGuideView(GUIDE_NONE);
                break;
            case R.id.guide_remote_view_1:
                Preferences.setChatShowGuideRemoteView(true);
                showGuideView(GUIDE_REMOTE_VIEW_2);
                break;
            case R.id.guide_remote_view_2:
                Preferences.setChatShowGuideRemoteView(true);
                showGuideView(GUIDE_NONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cover over the video area and picks the spinner or retry area. The spinner
     * animation starts in both modes, and the device cover image is loaded behind it.
     */
    private void showVideoLoading(int nMode) {

        mCoverContainer.setVisibility(View.VISIBLE);
        mVideoShowContainer.setVisibility(View.GONE);

        if (nMode == COVER_SHOW_LOADING) {
            mLlLoadingArea.setVisibility(View.VISIBLE);
            mLlRetryArea.setVisibility(View.GONE);

        } else if (nMode == COVER_SHOW_RETRY) {
            mLlLoadingArea.setVisibility(View.GONE);
            mLlRetryArea.setVisibility(View.VISIBLE);
        }

        mIvInnerLoading.startAnimation(mLoadAnimation);
        showCoverImgBg(true);
    }

    /**
     * Removes the cover, its background image and the spinner animation. The player container is
     * left unchanged.
     */
    private void hideVideoLoading() {
        mCoverContainer.setVisibility(View.GONE);
        showCoverImgBg(false);
        mIvInnerLoading.clearAnimation();
    }

    /**
     * Swaps the cover for the player once video is running.
     */
    private void showVideoPlaying() {
        mVideoShowContainer.setVisibility(View.VISIBLE);
        mCoverContainer.setVisibility(View.GONE);
        showCoverImgBg(false);
    }

    private void hideVideoPlaying() {
        mVideoShowContainer.setVisibility(View.GONE);
    }

    /**
     * Returns to plain chat. Both video layers are hidden and the list is shown again. The list
     * height goes back to MATCH_PARENT, undoing the cap set in startVideo.
     */
    private void hideAllVideoControl() {
        mVideoShowContainer.setVisibility(View.GONE);
        mCoverContainer.setVisibility(View.GONE);
        showChatList();
        showCoverImgBg(false);
        swipeRefreshLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * The list's visibility and the barrage flag in ChatReportUtil are switched together.
     */
    private void showChatList() {
        lvChat.setVisibility(View.VISIBLE);
        ChatReportUtil.showBarrage(true);
    }

    private void hideChatList() {
        lvChat.setVisibility(View.GONE);
        ChatReportUtil.showBarrage(false);
    }

    /**
     * Needs device info. A device without a cover URL shows the default device icon, which also
     * serves as the loading placeholder.
     */
    private void showCoverImgBg(boolean bShow) {

        if (null == mDeviceInfo || mCoverImgBg == null) {
            return;
        }

        mCoverImgBg.setVisibility(bShow ? View.VISIBLE : View.GONE);

        if (bShow) {
            Glide.with(this)
                    .load(TextUtils.isEmpty(mDeviceInfo.getCoverUrl()) ? R.drawable.device_moren_icon
                            : mDeviceInfo.getCoverUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.device_moren_icon)
                    .dontAnimate().priority(Priority.HIGH)
                    .into(mCoverImgBg);

        }
    }

    /**
     * Unknown guide types fall through the switch and leave the guide views unchanged.
     */
    private void showGuideView(int nGuideType) {
        switch (nGuideType) {
            case GUIDE_NONE: {
                Utils.ensureVisbility(View.GONE, mIvGuideUnlock, mIvGuideRemoteView1, mIvGuideRemoteView2);
            }
            break;
            case GUIDE_UNLOCK: {
                Utils.ensureVisbility(View.VISIBLE, mIvGuideUnlock);
                Utils.ensureVisbility(View.GONE, mIvGuideRemoteView1, mIvGuideRemoteView2);
            }
            break;
            case GUIDE_REMOTE_VIEW_1: {
                Utils.ensureVisbility(View.VISIBLE, mIvGuideRemoteView1);
                Utils.ensureVisbility(View.GONE, mIvGuideUnlock, mIvGuideRemoteView2);
            }
            break;
            case GUIDE_REMOTE_VIEW_2: {
                Utils.ensureVisbility(View.VISIBLE, mIvGuideRemoteView2);
                Utils.ensureVisbility(View.GONE, mIvGuideUnlock, mIvGuideRemoteView1);
            }
            break;
        }
    }

    /**
     * Waits 200 ms so the widths are measured, then centres the wide video. With a 1600 px video
     * in a 1080 px viewport it scrolls 260 px. The indicator is updated even when no scroll is
     * needed.
     */
    private void videoScrollToCenter() {
        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler();
        }
        mWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = mViewMain.getWidth();
                int displaySize = mHSVideoContainer.getWidth();
                int nScrollDistance = (size - displaySize) / 2;
                if (nScrollDistance > 0) {
                    mHSVideoContainer.scrollTo(nScrollDistance, 0);
                }
                mAngleView.setData(nScrollDistance, size, displaySize);
                mAngleView.invalidate();
            }
        }, 200);
    }

    /**
     * Posted, so the stop runs after the current message. It stops as a non-user stop.
     */
    public void leaveChatFragment() {
        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler();
        }
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                stopVideoType(false);
            }
        });
    }

    /**
     * The proxy draws into mViewMain and reports back through mMsgListener on mHandler. Both must
     * exist before this runs.
     */
    private void initJustalkMsgProxy() {
        CLog.e(TAG, "----initJustalkMsgProxy----");
        mJustalkMsgProxy = new JustalkMsgProxy(mainActivity, mHandler);
        mJustalkMsgProxy.setContainerView(mViewMain);
        mJustalkMsgProxy.setListener(mMsgListener);
        mJustalkMsgProxy.setDeviceInfo(mainActivity.deviceInfo);
    }

    /**
     * mDeviceInfo is refreshed only once the video proxy exists. mCurrentSn then follows whichever
     * device info is held.
     */
    private void refreshDeviceInfo() {
        if (mJustalkMsgProxy != null) {
            mDeviceInfo = mainActivity.deviceInfo;
            mJustalkMsgProxy.setDeviceInfo(mDeviceInfo);
        }

        if (mDeviceInfo != null) {
            mCurrentSn = mDeviceInfo.sn;
        }
    }

    /**
     * Starts video only when none is playing, and collapses the keyboard panel.
     */
    void doRemoteView() {
        if (!mIsPlayingVideo) {
            startVideo();
            resetEkbar();
        }
    }

    /**
     * Collapses the emoticon or function panel and hides any copy popup. It does nothing after
     * unbind.
     */
    private void resetEkbar() {
        if (ekBar != null) {
            ekBar.reset();
            if (chattingListAdapter != null) {
                chattingListAdapter.hideCopyPop();
            }

        }
    }

    /**
     * Only when no video is playing, it marks the session as user-started, swaps chat modes
     * (adapter 2, proxy 1) and sizes the video and list. It then shows the loading cover, resets
     * the timer and keeps the screen on.
     */
    private void startVideo() {
        if (!mIsPlayingVideo) {

            mViewMain.setVisibility(View.VISIBLE);
            hideChatList();
            mIsPlayingVideo = true;
            mInVideoStateByUser = true;
            chattingListAdapter.setChatMode(2);
            commandMessageProxy.setChatMode(1);

            refreshDeviceInfo();

            int nHeight = 0;

            WindowManager wm = mainActivity.getWindowManager();
            // Video height starts from the keyboard bar's height, or 70% of the screen when the
            // bar is not yet measured. It then loses 46 dp, with the 70% value as fallback if the
            // result goes negative. On a 1920 px screen with height 0 and 46 dp equal to 138 px,
            // that gives 1344 - 138 = 1206.
            nHeight = ekBar.getHeight();

            int height = wm.getDefaultDisplay().getHeight();
            int nCalcHeight = (int) (height * 0.7);

            if (nHeight == 0) {
                nHeight = nCalcHeight;
            }

            nHeight -= Utils.convertDpToPixel(46.0F);

            if (nHeight < 0) {
                nHeight = nCalcHeight;
            }

            mJustalkMsgProxy.setHeight(nHeight);
            mCoverImgBg.getLayoutParams().height = nHeight;

            // The list gets 200 dp, capped at 30% of the screen. If 200 dp is 600 px on a 1920 px
            // screen, the cap of 576 applies.
            int nChatHeight = Utils.convertDpToPixel(CHAT_HEIGHT);
            int nChatCalcDisplayHeight = (int) (height * 0.3);

            if (nChatHeight > nChatCalcDisplayHeight) {
                nChatHeight = nChatCalcDisplayHeight;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout
                    .getLayoutParams();
            layoutParams.height = nChatHeight;
            // Pull-to-refresh is disabled while the list is shrunk. stopVideo turns it back on.
            swipeRefreshLayout.setEnabled(false); // 视频时禁止下拉刷新列表

            showVideoLoading(COVER_SHOW_LOADING);
            updateTime(0);
            mJustalkMsgProxy.startVideo();
            keepScreenOn(mainActivity, true);
        }

    }

    /**
     * Runs only while video is playing. It hides the container, tells the proxy who stopped it,
     * releases the wake lock and turns refresh back on. mInVideoStateByUser is not changed here.
     */
    private void stopVideo(boolean isFromUser) {
        if (mIsPlayingVideo) {
            mViewMain.setVisibility(View.GONE);
            mIsPlayingVideo = false;
            mJustalkMsgProxy.stopVideo(isFromUser);
            keepScreenOn(mainActivity, false);
            swipeRefreshLayout.setEnabled(true);
        }

    }

    /**
     * Does nothing before the views are initialised. A user stop ends the user session and swaps
     * the chat modes back (adapter 1, proxy 2) before the video stops and the UI is reset.
     */
    private void stopVideoType(boolean isFromUser) {
        if(mIsInitView) {
            if (isFromUser) {
                mInVideoStateByUser = false;
                chattingListAdapter.setChatMode(1);
                commandMessageProxy.setChatMode(2);
            }

            stopVideo(isFromUser);
            updateUiByOperate(isFromUser);
        }
    }

    /**
     * Each true call creates and acquires a new bright screen lock and stores it in the static
     * field. A false call releases the stored lock, if any, and clears the field.
     */
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    "--ChatFragment KeepScreenOn--");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Negative times are shown as the formatted value for zero.
     */
    private void updateTime(int nTime) {
        if (nTime >= 0) {
            mCommonTime.setText(PhoneUtil.formatTime(nTime));
        } else {
            mCommonTime.setText(PhoneUtil.formatTime(0));
        }

    }

    /**
     * A user stop, or any stop outside a user session, returns to plain chat. An interruption
     * during a user session shows the retry cover.
     */
    private void updateUiByOperate(boolean isFromUser) {
        if (isFromUser) {
            hideAllVideoControl();
        } else {
            if (mInVideoStateByUser) {
                showVideoLoading(COVER_SHOW_RETRY);
            } else {
                hideAllVideoControl();
            }
        }
    }

    /**
     * Falls back to the default disconnect tip when the proxy sends empty text.
     */
    private void setDisconnectInfo(String info) {
        String showText = getString(R.string.tips_51);
        if (!TextUtils.isEmpty(info)) {
            showText = info;
        }

        mTvDisableTips.setText(showText);
    }

    /**
     * Passes keyboard state 2 outside a user video session and 5 inside one. The unlock guide
     * shows until its flag has been saved.
     */
    public void checkStatus() {
        if (!mInVideoStateByUser) {
            ekBar.dealKeyboardState(2);
        } else {
            ekBar.dealKeyboardState(5);
        }

        if (!Preferences.getChatShowGuideUnLock()) {
            showGuideView(GUIDE_UNLOCK);
        }
    }

    /**
     * Empties the list through setData. This happens only after views are initialised and the
     * adapter exists.
     */
    private void clearChatList() {
        if(mIsInitView && chattingListAdapter != null) {
            List<ImMsgBean> beanList = new ArrayList<ImMsgBean>();
            chattingListAdapter.setData(beanList);
        }

    }

    /**
     * Ends the video session through the proxy only if the views are initialised and video is
     * still playing.
     */
    public void onDestroyRes() {
        if(mIsInitView) {
            if (mIsPlayingVideo) {
                if (mJustalkMsgProxy != null) {
                    mJustalkMsgProxy.finish("", false);
                }
            }
        }
    }

}
