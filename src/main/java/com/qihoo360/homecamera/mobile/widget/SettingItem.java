/*
 * Builds one row of a settings list by inflating setting_item_layout into this RelativeLayout and
 * configuring it from SettingItem XML attributes. A position keyword picks which divider line
 * shows and how it is inset, a flag swaps the arrow area for a check box switch, and the label
 * text is set. After construction, setters change the right text, images, arrow, tip icon and
 * divider. Switch changes and clicks go to an optional ISwitchListener, and disabling the row
 * shows a cover view over it.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.Utils;

public class SettingItem extends RelativeLayout {
    private Context mContext;
    private View mShortLine;
    private View mTopLongLine;
    private TextViewWithFont mSettingLeftTv;
    private ImageView mCircleImageView;
    private TextViewWithFont mRightTv;
    private ImageView mImageArrow;
    private ImageView mRightImageTip;
    private View mCover;
    private CheckBox mMuteSettingCb;
    private LinearLayout mArrowLl;

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Inflated without a parent, then added at the end with MATCH_PARENT in both directions,
        // so those params replace the layout root's own size attributes.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_layout, null);
        mShortLine = rootView.findViewById(R.id.short_line);
        mTopLongLine = rootView.findViewById(R.id.top_long_line);
        mSettingLeftTv = (TextViewWithFont) rootView.findViewById(R.id.setting_left_text);
        mCircleImageView = (ImageView) rootView.findViewById(R.id.circle_image_view);
        mImageArrow = (ImageView) rootView.findViewById(R.id.imageView);
        mRightImageTip = (ImageView) rootView.findViewById(R.id.img_tip);
        mRightTv = (TextViewWithFont) rootView.findViewById(R.id.textView3);
        mCover = rootView.findViewById(R.id.cover);
        mMuteSettingCb = (CheckBox) rootView.findViewById(R.id.cb_mute_setting);
        mArrowLl = (LinearLayout) rootView.findViewById(R.id.arrow_layout);

        // Attributes are read by index, following their order in the SettingItem styleable: 0
        // position, 1 text, 2 left margin, 3 show switch, 4 show divider.
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem, defStyle, 0);
        final String position = attributeArray.getString(0);
        final int marginLeft = (int) attributeArray.getDimension(2, 0);
        boolean showSwitch = attributeArray.getBoolean(3, false);
        boolean showDivider = attributeArray.getBoolean(4, true);
        // With the switch on, the check box replaces the whole arrow container. ShowArrow later
        // toggles only the arrow image inside that hidden container.
        if (showSwitch) {
            mMuteSettingCb.setVisibility(VISIBLE);
            mArrowLl.setVisibility(GONE);
        }
        // The cast assumes short_line is a direct child of a RelativeLayout in the inflated
        // layout.
        RelativeLayout.LayoutParams params = (LayoutParams) mShortLine.getLayoutParams();
        // A missing position behaves like "middle" and indents the short line by marginLeft. "end"
        // draws it edge to edge, and "start" shows the top long line and hides the short line.
        // "left_right" indents both sides. Any other value shows the top long line and keeps the
        // left indent.
        if (position == null) {
            params.setMargins(marginLeft, 0, 0, 0);
        } else if (position.equals("middle")) {
            params.setMargins(marginLeft, 0, 0, 0);
        } else if (position.equals("end")) {
            params.setMargins(0, 0, 0, 0);
        } else if (position.equals("start")) {
            mTopLongLine.setVisibility(View.VISIBLE);
            mShortLine.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        } else if (position.equals("left_right")) {
            params.setMargins(marginLeft, 0, marginLeft, 0);
        } else {
            mTopLongLine.setVisibility(View.VISIBLE);
            params.setMargins(marginLeft, 0, 0, 0);
        }
        mShortLine.setLayoutParams(params);
        // Runs after the position branch, so it is passed to Utils.ensureVisbility even when
        // "start" has just hidden the short line.
        if (showDivider) {
            Utils.ensureVisbility(mShortLine, View.VISIBLE);
        } else {
            Utils.ensureVisbility(mShortLine, View.GONE);
        }
        // Read before recycle, because the TypedArray may not be used after that call; a missing
        // text becomes an empty label.
        String textContent = attributeArray.getString(1);
        attributeArray.recycle();
        mSettingLeftTv.setText(textContent == null ? "" : textContent);
        // Fires both on user taps and on setChecked from code, whenever the state actually
        // changes.
        mMuteSettingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (iSwitchListener != null) {
                    iSwitchListener.onSwitchChange(SettingItem.this, b);
                }
            }
        });
        // Fires only for taps. The tap toggles the box first, so onSwitchChange runs before
        // onSwitchClick and both receive the new state.
        mMuteSettingCb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSwitchListener != null) {
                    iSwitchListener.onSwitchClick(SettingItem.this, mMuteSettingCb.isChecked());
                }
            }
        });

        addView(rootView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
    }

    // 设置圆形图片
    public void setRoundImage(String url) {
        // Made visible before the load starts. A failed load shows ic_launcher, and
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        mCircleImageView.setVisibility(View.VISIBLE);

        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_launcher)
                .into(mCircleImageView);
    }

    /**
     * 设置右侧文字内容
     * 
     * @param str
     */
    public void setmRightTv(String str) {
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(str);
    }

    /**
     * 设置左侧文字
     * 
     * @param str
     */
    public void setmLeftTv(String str) {
        mSettingLeftTv.setVisibility(View.VISIBLE);
        mSettingLeftTv.setText(str);
    }

    /**
     * 左侧文本颜色设置
     * 
     * @param color
     */
    public void setmLeftTvColor(int color) {
        mSettingLeftTv.setTextColor(color);
    }

    /**
     * 右侧文本颜色设置
     * 
     * @param color
     */
    public void setmRightTvColor(int color) {
        mRightTv.setTextColor(color);
    }

    public ImageView GetCirlImage() {
        return mCircleImageView;
    }

    /**
     * 是否显示右侧箭头
     * 
     * @param show
     */
    public void ShowArrow(boolean show) {
        // Hides or shows only the arrow image, not its container, which the switch flag may
        // already have set to GONE.
        if (!show) {
            mImageArrow.setVisibility(View.GONE);
        } else {
            mImageArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示右侧提示图标
     * 
     * @param resId
     */
    public void showRightImage(int resId) {
        mRightImageTip.setVisibility(View.VISIBLE);
        mRightImageTip.setImageResource(resId);
    }

    /**
     * 隐藏右侧提示图标
     */
    public void hideRightImage() {
        mRightImageTip.setVisibility(View.GONE);
    }

    public void showDivideLine() {
        Utils.ensureVisbility(mShortLine, View.VISIBLE);
    }

    public void hideDivideLine() {
        Utils.ensureVisbility(mShortLine, View.GONE);
    }

    // 禁用时显示遮罩
    @Override
    public void setEnabled(boolean enabled) {
        // The cover is shown while the row is disabled and hidden while it is enabled, and it is
        // updated before the superclass call.
        mCover.setVisibility((enabled) ? GONE : VISIBLE);
        super.setEnabled(enabled);
    }

    public void setSwitchChangeListener(ISwitchListener listener) {
        this.iSwitchListener = listener;
    }

    public boolean getChecked() {
        return mMuteSettingCb.isChecked();
    }

    public void setChecked(boolean checked) {
        // When the state changes, this reaches the listener through onSwitchChange but not through
        // onSwitchClick.
        mMuteSettingCb.setChecked(checked);
    }

    /**
     * Null until setSwitchChangeListener is called; both check box callbacks skip forwarding while
     * it is null.
     */
    private ISwitchListener iSwitchListener;

    /**
     * Each callback receives this row as the view and the check box state after the change.
     */
    public interface ISwitchListener {
        void onSwitchChange(View view, boolean isChecked);

        void onSwitchClick(View view, boolean isChecked);
    }
}
