/*
 * Backs a chat ListView: it holds ImMsgBean messages, maps each message type code to a row kind,
 * and inflates rows from either a normal or a video layout family depending on the chat mode.
 * Messages enter through setData or addData, which classify untyped entries as text or image
 * before storing them. getView then picks the layout family and binds text, avatar, attached image
 * and send state. A long press on a text bubble records the message and opens a copy popup placed
 * above or below the bubble; releasing a touch on that popup copies the message text to the
 * clipboard. Failed sends can be retried through a SendAgain listener.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.pushsdk.utils.TextUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.ui.chat.SimpleCommonUtils;
import com.qihoo360.homecamera.mobile.ui.chat.data.ImMsgBean;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.imageloader.ImageBase;

public class ChattingListAdapter extends BaseAdapter {

    /**
     * Values accepted by setChatMode; each one selects its own family of row layouts.
     */
    public static final int CHAT_MODE_NORMAL = 1;

    public static final int CHAT_MODE_VIDEO = 2;

    private final int VIEW_TYPE_COUNT = 8;

    /**
     * Row kinds returned by getItemViewType; ListView only hands back a convertView that was
     * created for the same kind.
     */
    private final int VIEW_TYPE_LEFT_TEXT = 0;

    private final int VIEW_TYPE_LEFT_IMAGE = 1;

    private final int VIEW_TYPE_RIGHT_TEXT = 2;

    private final int VIEW_TYPE_TIME_LINE = 3;

    /**
     * Position of the last long-pressed row, set when the copy popup opens; -1 until then.
     */
    public int longClickItemIndex = -1;

    /**
     * Bubble whose background cancleSelected restores, with its row kind kept in mSelectedViewTyp;
     * null and -1 mean nothing is selected.
     */
    private View mSelectedView = null;

    private int mSelectedViewTyp = -1;

    private LayoutInflater mInflater;

    private List<ImMsgBean> mData;

    /**
     * Current copy popup; showPop creates a new one each time, and hideCopyPop nulls it.
     */
    public PopupWindow popupWindow;

    private LinearLayout mPopwinContainer;

    /**
     * Popup content inflated once in the constructor and shared by every popup instance.
     */
    private final View popView;

    private MainActivity mActivity;

    private int maxWidth = 200;

    /**
     * View whose on-screen top edge limits the room below a bubble when the popup position is
     * chosen.
     */
    private View bottom;

    /**
     * Height and screen position of the list, refreshed on each getView call.
     */
    private int listViewHeight = 0;

    private int nListViewPosX = -1;

    private int nListViewPosY = -1;

    /**
     * Message whose content the popup's touch handler copies; it is replaced on each long press.
     */
    private ImMsgBean currentTxt;

    private int mChatMode = CHAT_MODE_NORMAL;

    private ClipboardManager myClipboard;

    private SendAgain mSendAgain;

    public ChattingListAdapter(MainActivity activity, View bottom) {
        this.mActivity = activity;
        this.bottom = bottom;
        mInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params are not applied; the popup sizes
        // it with the WRAP_CONTENT values passed in showPop.
        popView = mInflater.inflate(R.layout.pop_item_layout, null);
        myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the list with the given messages, runs each through addData without notifying per
     * item, then notifies once. Returns the new size. A null list returns -1 and leaves the
     * current data as it is; an empty list clears the data and returns 0.
     */
    public int setData(List<ImMsgBean> data) {
        if (data != null) {
            if (mData == null) {
                mData = new ArrayList<ImMsgBean>();
            } else {
                mData.clear();
            }
            for (ImMsgBean temp : data) {
                addData(temp, false, false);
            }
            notifyDataSetChanged();
            return mData.size();
        }
        return -1;
    }

    /**
     * Stores one message at the end, or at index 0 when isFromHead is true, and notifies only when
     * asked. The bean passed in is itself modified when its type is not yet positive.
     */
    public void addData(ImMsgBean history, boolean isNotifyDataSetChanged,
            boolean isFromHead) {
        if (mData == null) {
            mData = new ArrayList<ImMsgBean>();
        }
        // An untyped message is classified from its content. Any "[img]" marker makes it an image
        // message (12) whose image is the content with every marker removed, so "[img]pic.png"
        // gives "pic.png". Otherwise it becomes text (11). Null content leaves the type unchanged.
        if (history.getMsgType() <= 0) {
            String msg = history.getContent();
            if (msg != null) {
                if (msg.indexOf("[img]") >= 0) {
                    msg = msg.replace("[img]", "");
                    history.setImage(msg);
                    history.setMsgType(12);
                } else {
                    history.setMsgType(11);
                }
            }
        }
        if (isFromHead) {
            mData.add(0, history);
        } else {
            mData.add(history);
        }

        if (isNotifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Zero before any data is set, so ListView does not call getItem or getView while the list
        // is null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ImMsgBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted at the head.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Restores the resting bubble background of the selected row for the current mode and clears
     * the selection. A selected row of any other kind is only deselected. Nothing happens when no
     * bubble is selected.
     */
    public void cancleSelected() {
        if (mSelectedView != null) {
            if (VIEW_TYPE_RIGHT_TEXT == mSelectedViewTyp) {
                if (mChatMode == CHAT_MODE_NORMAL) {
                    mSelectedView.setBackgroundResource(R.drawable.message_cloud_blue);
                } else if (mChatMode == CHAT_MODE_VIDEO) {
                    mSelectedView.setBackgroundResource(R.drawable.message_cloud_video_bg_normal);
                }
            } else if (mSelectedViewTyp == VIEW_TYPE_LEFT_TEXT) {
                if (mChatMode == CHAT_MODE_NORMAL) {
                    mSelectedView.setBackgroundResource(R.drawable.message_cloud_white);
                } else if (mChatMode == CHAT_MODE_VIDEO) {
                    mSelectedView.setBackgroundResource(R.drawable.message_cloud_video_bg_normal);
                }
            }
            mSelectedView = null;
            mSelectedViewTyp = -1;
        }
    }

    /**
     * 获取不同类型的view的方法
     */
    @Override
    public int getItemViewType(int position) {
        // Maps message type codes: 15 to time line, 11 to left text, 13 to right text. Every other
        // code, including image type 12, maps to left image, which both convert-view methods
        // render as a blank View. A null entry yields -1.
        int nTyp = -1;
        if (mData.get(position) != null) {
            if (mData.get(position).getMsgType() == 15) {
                nTyp = VIEW_TYPE_TIME_LINE;
            } else if (mData.get(position).getMsgType() == 11) {
                nTyp = VIEW_TYPE_LEFT_TEXT;
            } else if (mData.get(position).getMsgType() == 13) {
                nTyp = VIEW_TYPE_RIGHT_TEXT;
            } else {
                nTyp = VIEW_TYPE_LEFT_IMAGE;
            }
        }
        return nTyp;
    }

    /**
     * Dismisses the popup and drops it, so a later showPop builds a fresh one; has no effect when
     * none exists.
     */
    public void hideCopyPop() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds a new popup around the shared popView and records the pressed bubble as selected. It
     * places the popup horizontally centred on the bubble, either above it with the default
     * background or below it with the arrow-under background.
     */
    public void showPop(final View view, int messageType) {

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopwinContainer = (LinearLayout) popView.findViewById(R.id.popwin_container);

        mSelectedView = view;
        mSelectedViewTyp = messageType;

        // Not focusable, so the list keeps input focus; with outside touch enabled and a
        // background drawable set, touches outside the window dismiss it.
        popupWindow.setFocusable(false);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        /* 显示popwindow的代码 */
        int location[] = new int[2];
        int locationHead[] = new int[2];
        view.getLocationOnScreen(location);
        mActivity.appbar.getLocationOnScreen(locationHead);
        // Estimated top edge for a popup placed above; it is compared below against a band 55dp
        // under the app bar's top.
        int y = location[1] - popupWindow.getHeight();
        // Centres a 45dp-wide popup over the bubble. For a bubble at x 100 that is 400px wide,
        // with 45dp at 135px: x = 100 + 200 - 67 = 233.
        int newLocationX = location[0] + (view.getWidth() / 2) - (Utils.convertDpToPixel(45.0F) / 2);

        int bottomArray[] = new int[2];
        bottom.getLocationOnScreen(bottomArray);
        // Room below is the gap between the bubble's bottom and the bottom view's top. Example
        // with 55dp at 165px, 50dp at 150px and the app bar at 0: a bubble at y 300, 200px tall,
        // with the bottom view at 1500 has 1000px below. y is not above 165, so this branch is
        // skipped. The top gap of about 135px is under 150, so the popup opens below, at 500.
        if ((y < locationHead[1] + Utils.convertDpToPixel(55.0F)) && (bottomArray[1] - (location[1] + view.getHeight())) > 100) {
            // 如果气泡的顶部不足以显示气泡，则下压
            mPopwinContainer.setBackgroundResource(R.drawable.copy_arrow_under);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, newLocationX, location[1] + view.getHeight());
        } else {
            // Less than 100px of room below forces the popup above, 40dp over the bubble's top,
            // even when space at the top is tight.
            if ((bottomArray[1] - (location[1] + view.getHeight())) < 100) {
                mPopwinContainer.setBackgroundResource(R.drawable.chat_popwin_copy);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, newLocationX, location[1] - Utils.convertDpToPixel(40.0F));
            } else {
                // When there is room below, a top gap under 50dp still sends the popup below;
                // otherwise it goes above.
                if ((y - (locationHead[1] + Utils.convertDpToPixel(55.0F))) < Utils.convertDpToPixel(50.0F)) {
                    mPopwinContainer.setBackgroundResource(R.drawable.copy_arrow_under);
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, newLocationX, location[1] + view.getHeight());
                } else {
                    mPopwinContainer.setBackgroundResource(R.drawable.chat_popwin_copy);
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, newLocationX, location[1] - Utils.convertDpToPixel(40.0F));
                }
            }
        }
    }

    /**
     * Touch handler set on the popup container. On release it copies the long-pressed message's
     * content to the clipboard as plain text, shows a toast and dismisses the popup. Returning
     * true consumes every event on the container.
     */
    class tvOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.popwin_container) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ClipData myClip;
                    String text;
                    text = currentTxt.getContent();
                    myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);
                    CameraToast.show(R.string.copy_succ, Toast.LENGTH_SHORT);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
            return true;
        }

    }

    /**
     * Installs a long-click listener on a bubble and ignores a null view. Each bind replaces the
     * listener, so the captured message and position follow the row's current item.
     */
    private void setBubbleLongSelectedListener(View view, final int type, final ImMsgBean text, final int clickItem) {
        if (view != null) {
        	//long click to show the popupWindow
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    /* 弹出popwindow的代码 */
                    CLog.e("copy", text);
                    // showPop has to run before the touch listener is attached, because it looks
                    // up mPopwinContainer from the popup content.
                    showPop(v, type);
                    longClickItemIndex = clickItem;
                    currentTxt = text;
                    mPopwinContainer.setOnTouchListener(new tvOnTouch());
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImMsgBean listItem = mData.get(position);
        int type = getItemViewType(position);
        // Captures the list's size and on-screen position before the row is built.
        if (parent != null) {
            listViewHeight = parent.getHeight();
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            nListViewPosX = location[0];
            nListViewPosY = location[1];
        }

        View view = null;
        // Video mode uses its own layouts; any other mode value uses the normal ones.
        if (mChatMode == CHAT_MODE_VIDEO) {
            view = getVideoConvertView(type, convertView, listItem, position);
        } else {
            view = getNormalConvertView(type, convertView, listItem, position);
        }
        return view;
    }

    /**
     * Ignores unknown modes and redraws only on an actual change, so rows are rebuilt from the
     * other layout family.
     */
    public void setChatMode(int nMode) {
        if (nMode == CHAT_MODE_NORMAL || nMode == CHAT_MODE_VIDEO) {
            if (mChatMode != nMode) {
                mChatMode = nMode;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取正常模式下的convert view
     * @param type
     * @param convertView
     * @param listItem
     * @param position
     * @return
     */
    @SuppressLint("InflateParams")
    private View getNormalConvertView(int type, View convertView, final ImMsgBean listItem, final int position) {
        // Times each row build; the elapsed value is logged just before returning.
        CLog.startTimer("getNormalConvertView");
        View view = null;
        boolean isNeedInflate;
        switch (type) {
        case VIEW_TYPE_LEFT_TEXT:
            // A recycled view is reused only when its holder's mMode equals the normal mode;
            // otherwise a new row is inflated. The tag cast matches because ListView passes a
            // convertView of the same row kind.
            isNeedInflate = convertView != null ? ((ViewHolderLeftText) convertView.getTag()).mMode != CHAT_MODE_NORMAL : true;
            ViewHolderLeftText holderLeftText;
            if (isNeedInflate) {
                holderLeftText = new ViewHolderLeftText();
                view = mInflater.inflate(R.layout.listitem_cha_left_text, null);
                view.setFocusable(true);
                holderLeftText.portratiImage = (CircleImageView) view.findViewById(R.id.robot_potrait);
                holderLeftText.messageContent = (TextView) view.findViewById(R.id.message_content);
                holderLeftText.bubble = (RelativeLayout) view.findViewById(R.id.message_layout);
                view.setTag(holderLeftText);
            } else {
                view = convertView;
                holderLeftText = (ViewHolderLeftText) convertView.getTag();
            }

            holderLeftText.messageContent.setText(listItem.getContent());
            // The background is set on every bind, so a recycled bubble always starts from the
            // resting white cloud.
            holderLeftText.bubble.setBackgroundResource(R.drawable.message_cloud_white);
            setBubbleLongSelectedListener(holderLeftText.bubble, type, listItem, position);
            break;
        case VIEW_TYPE_TIME_LINE:
            isNeedInflate = convertView != null ? ((ViewHolderCenterText) convertView.getTag()).mMode != CHAT_MODE_NORMAL : true;
            ViewHolderCenterText holderCenterText;
            if (isNeedInflate) {
                holderCenterText = new ViewHolderCenterText();
                view = mInflater.inflate(R.layout.listitem_cha_center_text, null);
                view.setFocusable(true);
                holderCenterText.content = (TextView) view.findViewById(R.id.msg_content);
                view.setTag(holderCenterText);
            } else {
                view = convertView;
                holderCenterText = (ViewHolderCenterText) convertView.getTag();
            }
            holderCenterText.content.setText(listItem.getContent());
            break;
        case VIEW_TYPE_RIGHT_TEXT:
            isNeedInflate = convertView != null ? ((ViewHolderRightText) convertView.getTag()).mMode != CHAT_MODE_NORMAL : true;
            ViewHolderRightText holderRightText;
            if (isNeedInflate) {
                holderRightText = new ViewHolderRightText();
                view = mInflater.inflate(R.layout.listitem_cha_right_text, null);
                view.setFocusable(true);
                holderRightText.messageContent = (TextView) view.findViewById(R.id.message_content);
                holderRightText.iv_image = (ImageView) view.findViewById(R.id.image_emoji);
                holderRightText.progress = (ProgressBar) view.findViewById(R.id.progress);
                holderRightText.sendAgain = (ImageView) view.findViewById(R.id.send_again);
                holderRightText.portraitImage = (CircleImageView) view.findViewById(R.id.user_portrait);
                holderRightText.bubble = (RelativeLayout) view.findViewById(R.id.message_layout);
                view.setTag(holderRightText);
            } else {
                view = convertView;
                holderRightText = (ViewHolderRightText) convertView.getTag();
            }

            // The avatar comes from the URL supplied by AccUtil and is reloaded on every bind.
            setPortraitImage(AccUtil.getInstance().getAvatorUrl(), holderRightText.portraitImage);
            // Text goes through the emoticon filter rather than plain setText.
            disPlayLeftTextView(holderRightText.messageContent, listItem);
            boolean bShowImage = false;
            // The attached image is shown only when its path, with the file scheme stripped,
            // exists locally; an empty path or a missing file hides the image view.
            if (!TextUtils.isEmpty(listItem.getImage())) {
                if (FileUtil.exists(ImageBase.Scheme.FILE.crop(listItem.getImage()))) {
                    bShowImage = true;
                }
            }

            if (bShowImage) {
                holderRightText.iv_image.setVisibility(View.VISIBLE);
                disPlayLeftImageView(position, view, holderRightText.iv_image, listItem);
            } else {
                holderRightText.iv_image.setVisibility(View.GONE);
            }
            // Send state 1 shows the retry icon and stops the spinner animation, 0 shows the
            // spinner, and any other value hides both.
            holderRightText.progress.setAnimation(AnimationUtils.loadAnimation(
                    mActivity, R.anim.pull_pro_anim));
            holderRightText.progress.setVisibility(View.GONE);
            holderRightText.sendAgain.setVisibility(View.GONE);
            if (listItem.getSendState() == 1) {
                holderRightText.sendAgain.setVisibility(View.VISIBLE);
                holderRightText.progress.clearAnimation();
            } else if (listItem.getSendState() == 0) {
                holderRightText.progress.setVisibility(View.VISIBLE);
            }
            // Retry passes the message's task id, as a string, to the registered listener; without
            // a listener the click does nothing.
            holderRightText.sendAgain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mSendAgain != null) {
                        mSendAgain.send(listItem.getTaskId().toString());
                    }
                }

            });
            holderRightText.bubble.setBackgroundResource(R.drawable.message_cloud_blue);
            setBubbleLongSelectedListener(holderRightText.bubble, type,listItem, position);
            break;
        // Left image rows and any unexpected kind get a blank view.
        default:
            view = new View(mActivity);
            break;
        }
        CLog.i("test1", Long.valueOf(CLog.endTimer("getNormalConvertView")));
        return view;
    }



    /**
     * 视频模式下获取convert view
     * @param type
     * @param convertView
     * @param listItem
     * @param position
     * @return
     */
    private View getVideoConvertView(int type, View convertView,
            final ImMsgBean listItem, final int position) {
        CLog.startTimer("getVideoConvertView");
        View view = null;
        boolean isNeedInflate;
        switch (type) {
        case VIEW_TYPE_LEFT_TEXT:
            // Same reuse rule as in normal mode, but checked against the video mode.
            isNeedInflate = convertView != null ? ((ViewHolderLeftText) convertView.getTag()).mMode != CHAT_MODE_VIDEO : true;
            ViewHolderLeftText holderLeftText;
            if (isNeedInflate) {
                holderLeftText = new ViewHolderLeftText();
                view = mInflater.inflate(R.layout.listitem_cha_video_left_text, null);
                view.setFocusable(true);
                holderLeftText.portratiImage = (CircleImageView) view.findViewById(R.id.robot_potrait);
                holderLeftText.messageContent = (TextView) view.findViewById(R.id.message_content);
                holderLeftText.bubble = (RelativeLayout) view.findViewById(R.id.message_layout);
                view.setTag(holderLeftText);
            } else {
                view = convertView;
                holderLeftText = (ViewHolderLeftText) convertView.getTag();
            }

            // Unlike normal mode, no bubble background is set here, so the row keeps the
            // background from its layout.
            holderLeftText.messageContent.setText(listItem.getContent());
            setBubbleLongSelectedListener(holderLeftText.bubble, type, listItem, position);
            break;
        case VIEW_TYPE_TIME_LINE:
            isNeedInflate = convertView != null ? ((ViewHolderCenterText) convertView.getTag()).mMode != CHAT_MODE_VIDEO : true;
            ViewHolderCenterText holderCenterText;
            if (isNeedInflate) {
                holderCenterText = new ViewHolderCenterText();
                view = mInflater.inflate(R.layout.listitem_cha_video_center_text, null);
                view.setFocusable(true);
                holderCenterText.content = (TextView) view.findViewById(R.id.msg_content);
                view.setTag(holderCenterText);
            } else {
                view = convertView;
                holderCenterText = (ViewHolderCenterText) convertView.getTag();
            }
            holderCenterText.content.setText(listItem.getContent());
            break;
        case VIEW_TYPE_RIGHT_TEXT:
            isNeedInflate = convertView != null ? ((ViewHolderRightText) convertView.getTag()).mMode != CHAT_MODE_VIDEO : true;
            ViewHolderRightText holderRightText;
            if (isNeedInflate) {
                holderRightText = new ViewHolderRightText();
                view = mInflater.inflate(R.layout.listitem_cha_video_right_text, null);
                view.setFocusable(true);
                holderRightText.messageContent = (TextView) view.findViewById(R.id.message_content);
                holderRightText.iv_image = (ImageView) view.findViewById(R.id.image_emoji);
                holderRightText.progress = (ProgressBar) view.findViewById(R.id.progress);
                holderRightText.sendAgain = (ImageView) view.findViewById(R.id.send_again);
                holderRightText.portraitImage = (CircleImageView) view.findViewById(R.id.user_portrait);
                holderRightText.bubble = (RelativeLayout) view.findViewById(R.id.message_layout);
                view.setTag(holderRightText);
            } else {
                view = convertView;
                holderRightText = (ViewHolderRightText) convertView.getTag();
            }

            // Video rows skip the avatar load; text, image and send state are bound as in normal
            // mode.
            disPlayLeftTextView(holderRightText.messageContent, listItem);
            boolean bShowImage = false;
            if (!TextUtils.isEmpty(listItem.getImage())) {
                if (FileUtil.exists(ImageBase.Scheme.FILE.crop(
                        listItem.getImage()))) {
                    bShowImage = true;
                }
            }

            if (bShowImage) {
                holderRightText.iv_image.setVisibility(View.VISIBLE);
                disPlayLeftImageView(position, view, holderRightText.iv_image,
                        listItem);
            } else {
                holderRightText.iv_image.setVisibility(View.GONE);
            }
            holderRightText.progress.setAnimation(AnimationUtils.loadAnimation(
                    mActivity, R.anim.pull_pro_anim));
            holderRightText.progress.setVisibility(View.GONE);
            holderRightText.sendAgain.setVisibility(View.GONE);
            if (listItem.getSendState() == 1) {
                holderRightText.sendAgain.setVisibility(View.VISIBLE);
                holderRightText.progress.clearAnimation();
            } else if (listItem.getSendState() == 0) {
                holderRightText.progress.setVisibility(View.VISIBLE);
            }
            holderRightText.sendAgain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mSendAgain != null) {
                        // Retry hands the task id straight to the listener.
                        mSendAgain.send(listItem.getTaskId());
                    }
                }

            });
            setBubbleLongSelectedListener(holderRightText.bubble, type,
                    listItem, position);
            break;
        // Left image rows and any unexpected kind get a blank view, as in normal mode.
        default:
            view = new View(mActivity);
            break;
        }
        CLog.i("test1", Long.valueOf(CLog.endTimer("getVideoConvertView")));
        return view;
    }

    /**
     * Holders are cached in each row's tag; mMode is compared with the current chat mode before a
     * holder's row is reused.
     */
    public final class ViewHolderCenterText {
        public TextView content;

        public int mMode;
    }

    public final class ViewHolderLeftText {
        public TextView messageContent;

        public RelativeLayout bubble;

        public CircleImageView portratiImage;

        public int mMode;
    }

    public final class ViewHolderRightText {
        public TextView messageContent;

        public ImageView iv_image;

        public ProgressBar progress;

        public ImageView sendAgain;

        public CircleImageView portraitImage;

        public RelativeLayout bubble;

        public int mMode;
    }

    /**
     * Delegates to setContent so message text renders emoticons.
     */
    public void disPlayLeftTextView(TextView textView, ImMsgBean im) {
        setContent(textView, im.getContent());
    }

    public void setContent(final TextView tv_content, final String content) {
        SimpleCommonUtils.spannableEmoticonFilter(tv_content, content);
    }

    /**
     * Registers the retry callback; with null, retry clicks do nothing.
     */
    public void setmSendAgainListener(SendAgain listener) {
        mSendAgain = listener;
    }

    /**
     * Loads the avatar through the application context at high priority, without animation. The
     * default profile picture shows while loading and on error, and the transformed result is
     * cached on disk.
     */
    private void setPortraitImage(String portraitUri,
            final ImageView portraitImageView) {
        Glide.with(Utils.context).load(portraitUri).
                diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate().placeholder(R.drawable.default_profile).
                priority(Priority.HIGH).error(R.drawable.default_profile).
                into(portraitImageView);
    }

    /**
     * Receives the task id of a message the user asked to resend.
     */
    public interface SendAgain {
        public void send(String id);
    }

    /**
     * Loads the message's image path into the image view without a fade, caching the transformed
     * result on disk.
     */
    public void disPlayLeftImageView(final int position, final View view,
            final ImageView holder, ImMsgBean im) {
        Glide.with(holder.getContext())
                .load(im.getImage())
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder);
    }
}
