/*
 * Builds the chat keyboard's page sets and handles emoji display in text. The emoji page set turns
 * the EMOJIS table into grids that end in a delete cell. The robot panel page set turns command
 * entries, which carry a message type and a lock time, plus phrases from resources into grids.
 * Clicks go to the caller's EmoticonClickListener. The same EMOJIS table drives markEmojis, which
 * enlarges emoji in fields and views, and delClick, which removes a whole emoji at the cursor.
 * Adding an entry to the table therefore changes the keyboard, the enlarging and the deleting
 * together.
 */
package com.qihoo360.homecamera.mobile.ui.chat;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.ui.chat.adapter.emoticonadapter.BigEmoticonsAdapter;
import com.qihoo360.homecamera.mobile.ui.chat.adapter.emoticonadapter.BigEmoticonsAndTitleAdapter;
import com.sj.emoji.EmojiBean;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * The chat keyboard's pages (emoji, robot panel) and the emoji display in text.
 */
public class SimpleCommonUtils {

    /** Command message types of the robot panel (CommandMessage.messageType). */
    public static final int MESSAGE_TYPE_LOCK_SCREEN = 8;
    public static final int MESSAGE_TYPE_UNLOCK_SCREEN = 9;
    public static final int MESSAGE_TYPE_REMOTE_VIEW = 10;

    /** Lock-screen choices of the panel, in minutes. */
    private static final int[] LOCK_MINUTES = {10, 30, 60};

    /**
     * Table order is keyboard order; entries differ in char length, so every match compares whole
     * strings by length rather than single code points. It holds 20 entries.
     */
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C",
            "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F", "\uD83C\uDF39",
            "\uD83C\uDF82", "\uD83C\uDF89",
    };
    private static final int EMOJI_ROWS = 3;
    private static final int EMOJI_COLUMNS = 7;
    private static final float EMOJI_SCALE = 1.2f;

    /** Emoji pages: EMOJI_ROWS x EMOJI_COLUMNS cells, the last one deletes. */
    public static PageSetAdapter getCommonAdapter(Context context, final EmoticonClickListener listener) {
        PageSetAdapter adapter = new PageSetAdapter();
        // 3 x 7 = 21 cells, one kept for delete, gives 20 emoji per page; with the 20 entries the
        // loop makes exactly one full page (start 0, then 20 stops it).
        int perPage = EMOJI_ROWS * EMOJI_COLUMNS - 1;
        for (int start = 0; start < EMOJIS.length; start += perPage) {
            List<EmojiBean> page = new ArrayList<EmojiBean>();
            // The last page may be short; with 25 entries the pages would hold 20 and 5, each
            // still followed by the delete cell.
            for (int i = start; i < Math.min(EMOJIS.length, start + perPage); i++) {
                page.add(new EmojiBean(EMOJIS[i]));
            }
            adapter.add(new EmoticonPageEntity<EmojiBean>(page, EMOJI_ROWS, EMOJI_COLUMNS,
                    new EmoticonPageEntity.PageViewInstantiateListener() {
                        @Override
                        public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                            // The page entity's getLine() value is used as the grid's column
                            // count.
                            return grid(container.getContext(), pageEntity.getLine(), new EmojiAdapter(pageEntity, listener));
                        }
                    }));
        }
        return adapter;
    }

    /**
     * Robot panel: remote view, unlock and lock-screen commands on the first page, ready-made
     * phrases on the second.
     */
    public static PageSetAdapter getExtraAdapter(Context context, final EmoticonClickListener listener) {
        List<EmoticonEntity> commands = new ArrayList<EmoticonEntity>();
        commands.add(panelAction(context, MESSAGE_TYPE_REMOTE_VIEW, "icon_video",
                R.string.chat_panel_remote_view, R.string.chat_panel_remote_view_desc));
        commands.add(panelAction(context, MESSAGE_TYPE_UNLOCK_SCREEN, "icon_start",
                R.string.chat_panel_unlock, R.string.chat_panel_unlock_desc));
        // Each lock choice becomes its own entry with a formatted label and the lock length set.
        for (int minutes : LOCK_MINUTES) {
            String text = context.getString(R.string.chat_panel_lock, minutes);
            EmoticonEntity lock = new EmoticonEntity(2L, BigEmoticonsAdapter.DRAWABLE_SCHEME + "icon_end", text);
            lock.setmMessageType(MESSAGE_TYPE_LOCK_SCREEN);
            lock.setShowText(text);
            // Seconds: 10, 30 and 60 minutes give 600, 1800 and 3600.
            lock.setmLockTime(minutes * 60L);
            lock.setmDesc(context.getString(R.string.chat_panel_lock_desc));
            commands.add(lock);
        }
        List<EmoticonEntity> phrases = new ArrayList<EmoticonEntity>();
        // Phrases carry no icon, only their text.
        for (String phrase : context.getResources().getStringArray(R.array.chat_panel_phrases)) {
            phrases.add(new EmoticonEntity(4L, null, phrase));
        }
        // One page builder serves both panel pages.
        EmoticonPageEntity.PageViewInstantiateListener pageView = new EmoticonPageEntity.PageViewInstantiateListener() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                return grid(container.getContext(), pageEntity.getLine(),
                        new BigEmoticonsAndTitleAdapter(container.getContext(), pageEntity, listener));
            }
        };
        PageSetAdapter adapter = new PageSetAdapter();
        // The first page holds five entries: remote view, unlock and three lock choices.
        adapter.add(new EmoticonPageEntity<EmoticonEntity>(commands, 2, 4, pageView));
        adapter.add(new EmoticonPageEntity<EmoticonEntity>(phrases, 2, 4, pageView));
        return adapter;
    }

    private static EmoticonEntity panelAction(Context context, int messageType, String icon, int text, int desc) {
        // The same string is both the entity's content and its shown text.
        EmoticonEntity entity = new EmoticonEntity(3L, BigEmoticonsAdapter.DRAWABLE_SCHEME + icon, context.getString(text));
        entity.setmMessageType(messageType);
        entity.setShowText(context.getString(text));
        entity.setmDesc(context.getString(desc));
        return entity;
    }

    private static GridView grid(Context context, int columns, BaseAdapter adapter) {
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setGravity(Gravity.CENTER);
        // A transparent selector hides the grid's default press highlight.
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(adapter);
        return grid;
    }

    /** Emoji typed into the field are shown a little larger, as in the chat bubbles. */
    public static void initEmoticonsEditText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every RelativeSizeSpan, including ones set elsewhere, is removed first. This
                // keeps repeated edits from stacking spans and drops sizes left on text that is no
                // longer an emoji.
                for (RelativeSizeSpan span : s.getSpans(0, s.length(), RelativeSizeSpan.class)) {
                    s.removeSpan(span);
                }
                markEmojis(s);
            }
        });
    }

    /** Deletes the selection, or the character (whole emoji) before the cursor. */
    public static void delClick(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection means the field has no cursor.
        if (start < 0 || end < 0) {
            return;
        }
        if (start != end) {
            // min/max handle a selection made backwards, where start is after end.
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        // By default exactly one code point is removed, so a surrogate pair goes as a unit
        // (charCount 2, from = start - 2).
        int from = start - Character.charCount(Character.codePointBefore(text, start));
        // The range widens to the longest listed emoji that ends at the cursor. If a two-char
        // entry ends there but the last code point is one char, from moves from start - 1 to start
        // - 2.
        for (String emoji : EMOJIS) {
            // The length check keeps subSequence from getting a negative start near the beginning.
            if (start >= emoji.length() && text.subSequence(start - emoji.length(), start).toString().equals(emoji)) {
                from = Math.min(from, start - emoji.length());
            }
        }
        text.delete(from, start);
    }

    /** Shows content in the view with its emoji a little larger. */
    public static void spannableEmoticonFilter(TextView textView, String content) {
        // Null clears the view instead of failing in SpannableString.
        if (content == null) {
            textView.setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(content);
        markEmojis(spannable);
        textView.setText(spannable);
    }

    private static void markEmojis(Spannable text) {
        String s = text.toString();
        for (String emoji : EMOJIS) {
            // The search resumes after each match, so matches never overlap; a two-char emoji at 0
            // and again at 2 gets two spans.
            for (int at = s.indexOf(emoji); at >= 0; at = s.indexOf(emoji, at + emoji.length())) {
                // Exclusive bounds keep text typed right beside an emoji from taking its larger
                // size.
                text.setSpan(new RelativeSizeSpan(EMOJI_SCALE), at, at + emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Emoji cells of one page plus the delete cell at the end. */
    private static class EmojiAdapter extends BaseAdapter {

        private final List<EmojiBean> mEmojis;
        private final EmoticonClickListener mListener;

        @SuppressWarnings("unchecked")
        EmojiAdapter(EmoticonPageEntity pageEntity, EmoticonClickListener listener) {
            // The unchecked cast holds because getCommonAdapter fills these pages only with
            // EmojiBean.
            mEmojis = (List<EmojiBean>) pageEntity.getEmoticonList();
            mListener = listener;
        }

        @Override
        public int getCount() {
            // The extra position is the delete cell.
            return mEmojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Null marks the delete cell; getView and the click both rely on it.
            return position < mEmojis.size() ? mEmojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new cell.
            final EmojiBean bean = (EmojiBean) getItem(position);
            final boolean isDelBtn = bean == null;
            View view;
            if (isDelBtn) {
                ImageView del = new ImageView(parent.getContext());
                del.setImageResource(R.drawable.icon_del);
                del.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view = del;
            } else {
                TextView cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(24);
                cell.setText(bean.emoji);
                view = cell;
            }
            view.setBackgroundResource(R.drawable.bg_emoticon);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (44 * parent.getResources().getDisplayMetrics().density)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // A delete click passes a null bean with isDelBtn true; the listener must
                        // tell the two cases apart by that flag.
                        mListener.onEmoticonClick(bean, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
                    }
                }
            });
            return view;
        }
    }
}
