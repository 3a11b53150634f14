/*
 * loadLrc parses an .lrc file into two parallel lists sorted by time: mTimes holds milliseconds
 * and mLines the text. onDraw draws the lines centred, one line height apart, around the current
 * line. updateTime picks the last line whose time has been reached and redraws only when that
 * index changes, while setEnd drops the highlight. loadLrc reads the file on the calling thread
 * and calls invalidate, while updateTime and setEnd use postInvalidate.
 */
package com.qihoo360.homecamera.mobile.widget.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qihoo360.homecamera.mobile.utils.CLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the lines of an .lrc lyrics file ("[mm:ss.xx]text"), the line being sung in the middle
 * and highlighted, the others scrolling by as updateTime moves on.
 */
public class LrcViewNew extends View {

    /**
     * Matches one tag [minutes:seconds] with an optional fraction after '.' or ':', e.g.
     * [01:23.45].
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final List<Long> mTimes = new ArrayList<>();
    private final List<String> mLines = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Line spacing is twice the 16 sp text size.
     */
    private final float mLineHeight;
    /**
     * -1 until the first timed line is reached.
     */
    private int mCurrent = -1;
    private boolean mEnd;

    public LrcViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        float text = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mPaint.setTextSize(text);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.set(mPaint);
        mCurrentPaint.setColor(Color.parseColor("#ff8a00"));
        mLineHeight = text * 2;
    }

    /**
     * Reads the lyrics file; lines without a time tag are left out.
     */
    public void loadLrc(String path) {
        mTimes.clear();
        mLines.clear();
        mCurrent = -1;
        // Pairs of {time in ms, index into texts}, sorted afterwards so that lines with several
        // tags land in time order.
        List<long[]> order = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                int end = 0;
                List<Long> stamps = new ArrayList<>();
                // Only a tag at the start of the line, or directly after the previous tag, counts;
                // a tag later in the text ends the loop and stays part of the text.
                while (m.find() && m.start() == end) {
                    // For example, [01:23.45] gives 1*60000 + 23*1000 = 83000 ms before the
                    // fraction is added.
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        // The fraction is padded or cut to three digits and read as milliseconds:
                        // '45' gives 450, '5' gives 500, and '123' gives 123.
                        String f = (m.group(3) + "00").substring(0, 3);
                        ms += Long.parseLong(f);
                    }
                    stamps.add(ms);
                    end = m.end();
                }
                // A line with several tags, e.g. [00:10][00:50]Hi, adds the same text once per
                // tag; a line without a leading tag adds nothing.
                for (Long ms : stamps) {
                    order.add(new long[]{ms, texts.size()});
                    texts.add(line.substring(end).trim());
                }
            }
        } catch (IOException e) {
            // Lines read before the error are kept and are still sorted below.
            CLog.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(order, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : a[0] == b[0] ? 0 : 1;
            }
        });
        for (long[] o : order) {
            mTimes.add(o[0]);
            mLines.add(texts.get((int) o[1]));
        }
        invalidate();
    }

    /**
     * Moves the lyrics to the playback position ms.
     */
    public void updateTime(long ms) {
        int current = -1;
        // A linear scan that stops at the first time past ms, since the times are sorted. For
        // example, times 0, 5000, 9000 and ms 6000 give index 1.
        for (int i = 0; i < mTimes.size() && mTimes.get(i) <= ms; i++) {
            current = i;
        }
        if (current != mCurrent) {
            mCurrent = current;
            postInvalidate();
        }
    }

    /**
     * true once the recording is over: no line is highlighted any more.
     */
    public void setEnd(boolean end) {
        mEnd = end;
        postInvalidate();
    }

    /** Lets the lyrics go when the page closes. */
    public void destroyView() {
        mTimes.clear();
        mLines.clear();
        mCurrent = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float centre = getHeight() / 2f;
        int focus = Math.max(mCurrent, 0);
        for (int i = 0; i < mLines.size(); i++) {
            // y is the text baseline; lines more than one line height outside the view are
            // skipped.
            float y = centre + (i - focus) * mLineHeight;
            if (y < -mLineHeight || y > getHeight() + mLineHeight) {
                continue;
            }
            canvas.drawText(mLines.get(i), x, y, i == mCurrent && !mEnd ? mCurrentPaint : mPaint);
        }
    }
}
