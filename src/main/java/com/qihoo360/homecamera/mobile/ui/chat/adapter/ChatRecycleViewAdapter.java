/*
 * Feeds a RecyclerView chat list from a list of ImMsgBean messages, mapping each message type to
 * one of three item layouts: left text, right text with an optional image and a send state, or a
 * centered time line. getItemViewType picks a layout code, onCreateViewHolder inflates the
 * matching holder whose views ButterKnife binds, and onBindViewHolder fills that holder from the
 * message at the same position. A popup with a copy entry and the clipboard service are set up in
 * the constructor.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.pushsdk.utils.TextUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.ui.chat.SimpleCommonUtils;
import com.qihoo360.homecamera.mobile.ui.chat.data.ImMsgBean;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CircleImageView;

import java.util.List;

import sj.keyboard.utils.imageloader.ImageBase;

public class ChatRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_COUNT = 8;
    /**
     * Layout codes returned by getItemViewType and switched on in onCreateViewHolder; null entries
     * get -1 instead.
     */
    private final int VIEW_TYPE_LEFT_TEXT = 0;
    private final int VIEW_TYPE_LEFT_IMAGE = 1;
    private final int VIEW_TYPE_RIGHT_TEXT = 2;
    private final int VIEW_TYPE_TIME_LINE = 3;

    private Activity mActivity;
    private List<ImMsgBean> mData;
    private LayoutInflater mInflater;
    private ClipboardManager myClipboard;
    private PopupWindow popupWindow;
    private ChattingListAdapter.SendAgain mSendAgain;
    private LinearLayout mPopwinContainer;
    private int screenWidth = 0;
    /**
     * Width cap in pixels passed to setMaxWidth on the text of both left and right text rows.
     */
    private int bubbleMaxWidth = 200;
    private TextView copyTv;
    private String currentTxt;

    public ChatRecycleViewAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        myClipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The popup is built before any row is bound.
        initPopupWindow(mInflater);
    }

    /**
     * 初始化弹出框
     *
     * @param inflater
     */
    private void initPopupWindow(LayoutInflater inflater) {
        View popview = inflater.inflate(R.layout.pop_item_layout, null);
        popupWindow = new PopupWindow(popview);

        mPopwinContainer = (LinearLayout) popview.findViewById(R.id.popwin_container);
        copyTv = (TextView) popview.findViewById(R.id.copy_tv);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries give -1. Type 15 maps to the time line, 11 to left text, 13 to right text,
        // and any other value, for example 12, maps to VIEW_TYPE_LEFT_IMAGE, which has no case in
        // onCreateViewHolder and so also gets the empty placeholder view.
        return mData.get(position) == null ? -1 :
                mData.get(position).getMsgType() == 15 ? VIEW_TYPE_TIME_LINE
                        :  mData.get(position).getMsgType() == 11 ? VIEW_TYPE_LEFT_TEXT
                                 : mData.get(position).getMsgType() == 13 ? VIEW_TYPE_RIGHT_TEXT : VIEW_TYPE_LEFT_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_LEFT_TEXT:
                // Inflated without a parent, so no container applies layout params from the item's
                // root.
                view = mInflater.inflate(R.layout.listitem_cha_left_text, null);
                viewHolder = new ViewHolderItemLftxt(view);
                break;
            case VIEW_TYPE_RIGHT_TEXT:
                view = mInflater.inflate(R.layout.listitem_cha_right_text, null);
                viewHolder = new ViewHolderItemRTtxt(view);
                break;
            case VIEW_TYPE_TIME_LINE:
                view = mInflater.inflate(R.layout.listitem_cha_center_text, null);
                viewHolder = new ViewHolderCenterLine(view);
                break;
            default:
                // Empty view for null entries and image-type messages: the row renders nothing,
                // but a holder is still returned.
                view = new View(viewGroup.getContext());
                // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap the
                // plain view.
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
        }
        return viewHolder;
    }

    private void setPortraitImage(String url, CircleImageView mImage) {
        // Shows the default profile drawable while loading and on error; RESULT caches the
        // transformed image on disk, and dontAnimate skips the fade-in.
        Glide.with(Utils.context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().placeholder(R.drawable.default_profile).priority(Priority.HIGH).error(R.drawable.default_profile).into(mImage);
    }

    public void disPlayLeftTextView(TextView messageContentView, ImMsgBean data) {
        // Used by the right-text branch; text goes through the emoticon filter instead of plain
        // setText.
        setContent(messageContentView, data.getContent());
    }

    public void setContent(TextView tv_content, String content) {
        SimpleCommonUtils.spannableEmoticonFilter(tv_content, content);
    }

    public void disPlayLeftImageView(ImageView imageEmoji, ImMsgBean data) {
        // The stored image value is turned into the file path that Glide loads.
        String filePath = ImageBase.Scheme.FILE.crop(data.getImage());

        // Memory cache is skipped, so each bind decodes the file again, and dontTransform shows
        // the image without resizing transforms.
        Glide.with(imageEmoji.getContext())
                .load(filePath)
                .skipMemoryCache(true)
                .dontTransform()
                .priority(Priority.HIGH)
                .dontAnimate()
                .into(imageEmoji);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class, not the view type code, picks the branch, so the placeholder holder
        // gets no binding.
        ImMsgBean data = mData.get(i);
        if (viewHolder instanceof ViewHolderItemLftxt) {
            ViewHolderItemLftxt mDPLH_item1 = (ViewHolderItemLftxt) viewHolder;
            // Left rows use plain setText, so emoticons are not filtered here as they are on right
            // rows.
            mDPLH_item1.messageContent.setText(data.getContent());
            mDPLH_item1.messageContent.setMaxWidth(bubbleMaxWidth);
            mDPLH_item1.messageLayout.setBackgroundResource(R.drawable.message_cloud_white);
        } else if (viewHolder instanceof ViewHolderItemRTtxt) {
            ViewHolderItemRTtxt mDPLH_item4 = (ViewHolderItemRTtxt)viewHolder;
            mDPLH_item4.messageContent.setMaxWidth(bubbleMaxWidth);
            // The avatar comes from the account singleton rather than the message, so every right
            // row shows the current user's portrait.
            setPortraitImage(AccUtil.getInstance().getAvatorUrl(), mDPLH_item4.userPortrait);
            disPlayLeftTextView(mDPLH_item4.messageContent, data);
            boolean bShowImage = false;
            // The image shows only when the value is non-empty and its path exists; a value
            // pointing to a deleted file hides the view.
            if (!TextUtils.isEmpty(data.getImage())) {
                String filePath = ImageBase.Scheme.FILE.crop(data.getImage());
                if (FileUtil.exists(filePath)) {
                    bShowImage = true;
                }
            }
            if (bShowImage) {
                mDPLH_item4.imageEmoji.setVisibility(View.VISIBLE);
                disPlayLeftImageView(mDPLH_item4.imageEmoji, data);
            } else {
                // Hiding explicitly matters because a recycled holder may still show an earlier
                // message's image.
                mDPLH_item4.imageEmoji.setVisibility(View.GONE);
            }

            mDPLH_item4.progress.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pull_pro_anim));
            // Both indicators are reset first so a recycled holder doesn't keep an earlier row's
            // state.
            mDPLH_item4.progress.setVisibility(View.GONE);
            mDPLH_item4.sendAgain.setVisibility(View.GONE);
            // State 1 shows the resend icon and stops the spinner animation; 0 shows the spinner;
            // any other value leaves both hidden.
            if(data.getSendState() == 1) {
                mDPLH_item4.sendAgain.setVisibility(View.VISIBLE);
                mDPLH_item4.progress.clearAnimation();
            } else if(data.getSendState() == 0) {
                mDPLH_item4.progress.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof ViewHolderCenterLine) {
            ViewHolderCenterLine mDPLH_item3 = (ViewHolderCenterLine) viewHolder;
            // Time-line text is set as is, with no emoticon filtering.
            mDPLH_item3.msgContent.setText(data.getContent());
        }
    }

    //左侧机器人文本item
    public class ViewHolderItemLftxt extends RecyclerView.ViewHolder {
        @Bind(R.id.robot_potrait)
        public CircleImageView robotPotrait;
        @Bind(R.id.message_content)
        public TextView messageContent;
        @Bind(R.id.message_layout)
        public RelativeLayout messageLayout;
        /**
         * Row root view, kept for later access.
         */
        public View mView;
        public ViewHolderItemLftxt(View view) {
            super(view);
            // Fills the @Bind fields from the view; this must happen before onBindViewHolder reads
            // them.
            ButterKnife.bind(this, view);
            mView = view;
        }
    }

    //居中时间线item
    public class ViewHolderCenterLine extends RecyclerView.ViewHolder {
        @Bind(R.id.line1)
        public View line1;
        @Bind(R.id.msg_content)
        public TextView msgContent;
        @Bind(R.id.line2)
        public View line2;
        public ViewHolderCenterLine(View view) {
            super(view);
            // Fills the dividers and time text before the adapter sets the text.
            ButterKnife.bind(this, view);
        }
    }

    //我的文本item
    public class ViewHolderItemRTtxt extends RecyclerView.ViewHolder {
        @Bind(R.id.progress)
        public ProgressBar progress;
        @Bind(R.id.send_again)
        public ImageView sendAgain;
        @Bind(R.id.icon_layout)
        public LinearLayout iconLayout;
        @Bind(R.id.image_emoji)
        public ImageView imageEmoji;
        @Bind(R.id.message_content)
        public TextView messageContent;
        @Bind(R.id.message_layout)
        public RelativeLayout messageLayout;
        @Bind(R.id.user_portrait)
        public CircleImageView userPortrait;
        public View mView;
        public ViewHolderItemRTtxt(View view) {
            super(view);
            // Fills all seven @Bind fields that the right-text branch of onBindViewHolder reads.
            ButterKnife.bind(this, view);
            mView = view;
        }
    }
}
