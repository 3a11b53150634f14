/*
 * Binds a list of FamilyMessageEntity to RecyclerView rows, picking the right or left layout by
 * owner and, inside a row, showing only the widget for the message type (0 text, 1 voice, 2
 * emoji). A time line appears above the first message and above any message sent more than five
 * minutes after the one before it. Holder looks up all views once; the ones a layout may lack come
 * back null and are checked before use. Taps are turned into the row's current adapter position
 * and handed to the MessageInterface.
 */
package com.qihoo360.homecamera.machine.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The family group's messages: the user's own on the right (with sending and retry marks), the
 * others' on the left (with the sender and an unread mark on voice). Taps on a voice, an emoji or
 * the retry mark go to the MessageInterface with the message's position.
 */
public class FamilyGroupListAdapter extends RecyclerView.Adapter<FamilyGroupListAdapter.Holder> {

    /**
     * Positions are indexes into the list given to setData.
     */
    public interface MessageInterface {
        void clickPlayAudio(int pos);

        void clickRetry(int pos);

        void clickExpreesion(int pos);
    }

    private static final int TYPE_MINE = 0;
    private static final int TYPE_OTHER = 1;
    /** A time line shows above a message sent this long after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final Context mContext;
    private final MessageInterface mMessageInterface;
    private final String[] mExpressionNames;
    /**
     * Held as given, not copied; changes show after notifyDataSetChanged.
     */
    private List<FamilyMessageEntity> mData = new ArrayList<>();

    public FamilyGroupListAdapter(Context context, MessageInterface messageInterface) {
        mContext = context;
        mMessageInterface = messageInterface;
        mExpressionNames = context.getResources().getStringArray(R.array.expression_names);
    }

    public void setData(List<FamilyMessageEntity> data) {
        // A null list becomes empty so getItemCount and the binds never touch null.
        mData = data != null ? data : new ArrayList<FamilyMessageEntity>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Owner 0 is the user; any other value is drawn on the left.
        return mData.get(position).getOwner() == 0 ? TYPE_MINE : TYPE_OTHER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType == TYPE_MINE
                ? R.layout.family_group_list_item_right : R.layout.family_group_list_item_left, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder h, int position) {
        FamilyMessageEntity e = mData.get(position);
        long previous = position > 0 ? mData.get(position - 1).getSendTime() : 0;
        // E.g. previous at 10:00:00, this at 10:05:01: the gap 301000 exceeds 300000, so the time
        // shows; exactly five minutes does not.
        boolean showTime = position == 0 || e.getSendTime() - previous > TIME_GAP;
        h.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // Cleared when hidden because holders are reused for other rows.
        h.time.setText(showTime ? formatTime(e.getSendTime()) : "");

        // An empty URL sets the default image directly; otherwise Glide shows it while loading and
        // on failure.
        if (TextUtils.isEmpty(e.getAvatarUrl())) {
            h.avatar.setImageResource(R.drawable.default_profile);
        } else {
            Glide.with(mContext).load(e.getAvatarUrl()).placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile).into(h.avatar);
        }
        if (h.name != null) {
            h.name.setText(e.getRelation());
        }

        // All three widgets get a visibility on every bind so a reused row loses the previous
        // message's widget.
        h.text.setVisibility(e.getMsgType() == 0 ? View.VISIBLE : View.GONE);
        h.voice.setVisibility(e.getMsgType() == 1 ? View.VISIBLE : View.GONE);
        h.expression.setVisibility(e.getMsgType() == 2 ? View.VISIBLE : View.GONE);
        switch (e.getMsgType()) {
            case 0:
                h.text.setText(e.getContent());
                break;
            case 1:
                h.voice.setText(mContext.getString(R.string.family_group_voice_length, e.getMsgSize()));
                // longer voices get a wider bubble: 60 dp, up to 200 dp at 30 s
                float density = mContext.getResources().getDisplayMetrics().density;
                // E.g. a 15 s voice: 60 + 15 * 140 / 30 = 130 dp, 260 px at density 2; anything
                // over 30 s stays at 200 dp.
                h.voice.setWidth((int) ((60 + Math.min(e.getMsgSize(), 30) * 140 / 30) * density));
                // The activated state and the spoken description follow isPlaying, and both are
                // reset when it is not 1.
                h.voice.setActivated(e.getIsPlaying() == 1);
                h.voice.setContentDescription(e.getIsPlaying() == 1 ? mContext.getString(R.string.family_group_playing) : null);
                break;
            case 2:
                h.expression.setText(expressionName(e.getContent()));
                h.expression.setActivated(e.getIsPlaying() == 1);
                h.expression.setContentDescription(e.getIsPlaying() == 1 ? mContext.getString(R.string.family_group_playing) : null);
                break;
            default:
                break;
        }
        if (h.unread != null) {
            // Only voice messages whose hadRead value is 1 show this mark.
            h.unread.setVisibility(e.getMsgType() == 1 && e.getHadRead() == 1 ? View.VISIBLE : View.GONE);
        }
        if (h.sending != null) {
            // State 2 shows the sending mark, state 1 the retry mark.
            h.sending.setVisibility(e.getMsgState() == 2 ? View.VISIBLE : View.GONE);
        }
        if (h.retry != null) {
            h.retry.setVisibility(e.getMsgState() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /** The emoji's name from its id ("1" to "8"); the id itself when unknown. */
    private String expressionName(String emojiId) {
        try {
            int id = Integer.parseInt(emojiId);
            // Ids are 1-based into the string array: "3" gives the third name; "0", ids past the
            // array and non-numbers return the text unchanged.
            if (id >= 1 && id <= mExpressionNames.length) {
                return mExpressionNames[id - 1];
            }
        } catch (NumberFormatException ignored) {
        }
        return emojiId;
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    private static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        // The year is compared first so the same day number in another year is not taken as today.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // Formatted in the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Inner, not static, so clicks can reach mMessageInterface.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView time;
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final TextView voice;
        final TextView expression;
        final View unread;
        final View sending;
        final View retry;

        Holder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.msg_time);
            avatar = (ImageView) v.findViewById(R.id.msg_avatar);
            name = (TextView) v.findViewById(R.id.msg_name);
            text = (TextView) v.findViewById(R.id.msg_text);
            voice = (TextView) v.findViewById(R.id.msg_voice);
            expression = (TextView) v.findViewById(R.id.msg_expression);
            unread = v.findViewById(R.id.msg_unread);
            sending = v.findViewById(R.id.msg_sending);
            retry = v.findViewById(R.id.msg_retry);
            // Voice and emoji views are expected in both layouts; only retry is optional.
            voice.setOnClickListener(this);
            expression.setOnClickListener(this);
            if (retry != null) {
                retry.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION when the row has been removed or the list is being refreshed, in which
            // case the tap is dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || mMessageInterface == null) {
                return;
            }
            // Views are matched by identity to tell which one was tapped.
            if (v == voice) {
                mMessageInterface.clickPlayAudio(pos);
            } else if (v == expression) {
                mMessageInterface.clickExpreesion(pos);
            } else if (v == retry) {
                mMessageInterface.clickRetry(pos);
            }
        }
    }
}
