/*
 * Builds and shows the app's general alert dialog. The Builder inflates the dialog_alert_general
 * layout when it is constructed and collects a title, message, tip text, a checkbox and up to
 * three buttons; create() then applies these either to that inflated layout or to a layout
 * supplied through replaceContentView. Layout tweaks such as setView, hideLine or setShowButtons
 * change the inflated view at once, while most other setters only store values that create() reads
 * later. Each button click calls its listener with the dialog and the matching DialogInterface
 * constant and then dismisses, except that the positive button can stay open. show() builds the
 * dialog but displays it only over a live Activity.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * Dialog subclass that is normally constructed by Builder.create(), which always passes the
 * Dialog_General style.
 */
public class CamAlertDialog extends Dialog {
	/**
	 * When isFullscreen is true the context is cast to Activity and set as the owner, so passing a
	 * non-Activity context with that flag throws ClassCastException.
	 */
	public CamAlertDialog(Context context, int theme, boolean isFullscreen) {
		super(context, theme);
		if (isFullscreen)
			setOwnerActivity((Activity) context);
	}
	
	public CamAlertDialog(Context context, int theme) {
		super(context, theme);
		
	}
	public CamAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Demo dialog: the positive button shows a toast but keeps the dialog open because positive
	 * dismissal is switched off, while the negative button shows a toast and then dismisses.
	 */
	public static void Test(final Context context) {
		Builder dialog = new Builder(context);
		dialog.setTitle("看我 看我");
		dialog.setMessage("我是 CamAlertDialog ！");
		dialog.setCancelable(true);
		dialog.setPositiveIsDismiss(false);
		dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CameraToast.show(context, "Click PB!", 1);
				
			}
		});
		dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CameraToast.show(context, "Click NB!", 1);
			}
		});
		dialog.show();
	}

	/**
	 * Fluent builder whose fields hold configuration until create() reads them; the view-tweaking
	 * methods are the exception and act on mContentView directly.
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		/**
		 * Defaults to true so the back key can cancel; touching outside never cancels, because
		 * create() always turns that off.
		 */
		private boolean mCancelable = true;
		private boolean mIsError = false;
		private boolean mIsCenter = false;
		private boolean mIsChange = false;
		private boolean mIsFullscreen = false;
		/**
		 * When true (the default), a positive click dismisses after its listener runs; when false
		 * the dialog stays open, so the listener must dismiss it itself.
		 */
		private boolean mPositiveIsDismiss = true;
		
		/**
		 * When non-null, create() configures this view instead of the inflated mContentView.
		 */
		private View mContentViewCustom = null;

		private String mPositiveBtnText;
		private String mNegativeBtnText;
		private String mNeutralBtnText;
		private String mCheckBoxText;

		private boolean mCheckable = false;

		/**
		 * Inflated once in the constructor; setView, setBackgroundNull, hideLine,
		 * setContentViewPadding and setShowButtons change it directly.
		 */
		private View mContentView;

		private TextView mesageView;
		private boolean msgLeft = false;
		private boolean titleLeft = false;
		private boolean showTitlDriver = false;
		private boolean titleRed = false;
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

		private DialogInterface.OnClickListener mPositiveBtnListener;
		private DialogInterface.OnClickListener mNegativeBtnListener;
		private DialogInterface.OnClickListener mNeutralBtnListener;
		/**
		 * When a checkbox is present in the default layout, true keeps the positive button
		 * disabled until the box is checked, and false leaves the button usable. The
		 * replaced-layout path does not read this flag.
		 */
		private boolean isCheckedNessesary = true;

		private TextView tipMessageView;
		private String tipMessage;
		/**
		 * Opaque ARGB colour applied to the tip text in create(); setTipMessageColor must be
		 * called before create() for a new colour to take effect.
		 */
		private int tipMessageColor = 0xFF718BCA;
		
		public void setPositiveIsDismiss(boolean isDismiss) {
			this.mPositiveIsDismiss = isDismiss;
		}
		public boolean isIsFullscreen() {
			return mIsFullscreen;
		}
		public void setIsFullscreen(boolean mIsFullscreen) {
			this.mIsFullscreen = mIsFullscreen;
		}
		public Builder setIsError(boolean isError) {
			mIsError = isError;
			return this;
		}
		public Builder setIsCenter(boolean isCenter) {
			mIsCenter = isCenter;
			return this;
		}
		public Builder setIsChangeColor(boolean isChange) {
			mIsChange = isChange;
			return this;
		}
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}
		public Builder setMessage(String msg) {
			mMessage = msg;
			return this;
		}
		/**
		 * Resolves the string immediately, through the context given to the constructor.
		 */
		public Builder setMessage(int resId) {
			mMessage = mContext.getString(resId);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}
		public Builder setTitle(int resId) {
			mTitle = mContext.getString(resId);
			return this;
		}
		public Builder setTipMessage(String string) {
			this.tipMessage = string;
			return this;
		}
		public Builder setTipMessage(int resId) {
			tipMessage = mContext.getString(resId);
			return this;
		}

		public Builder setTilteLeft(boolean leftTitle) {
			titleLeft = leftTitle;
			return this;
		}
		public Builder setTitleDriver(boolean showDriver) {
			showTitlDriver = showDriver;
			return this;
		}
		
		public Builder setMessageLeft(boolean mleft) {
			msgLeft = mleft;
			return this;
		}

		/**
		 * Non-null text makes create() show the positive button; with a null listener the click
		 * still dismisses, subject to mPositiveIsDismiss.
		 */
		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			mPositiveBtnText = mContext.getString(resId);
			mPositiveBtnListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveBtnText, DialogInterface.OnClickListener listener) {
			mPositiveBtnText = positiveBtnText;
			mPositiveBtnListener = listener;
			return this;
		}
		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			mNegativeBtnText = mContext.getString(resId);
			mNegativeBtnListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negtiveBtnText, DialogInterface.OnClickListener listener) {
			mNegativeBtnText = negtiveBtnText;
			mNegativeBtnListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
			mNeutralBtnText = mContext.getString(resId);
			mNeutralBtnListener = listener;
			return this;
		}
		public Builder setNeutralButton(String negtiveBtnText, DialogInterface.OnClickListener listener) {
			mNeutralBtnText = negtiveBtnText;
			mNeutralBtnListener = listener;
			return this;
		}

		/**
		 * Non-null text makes create() show the checkbox and gate the positive button on it. In
		 * the default layout, every check change reaches this listener after the gating has been
		 * updated.
		 */
		public Builder setCheckBox(String checkBox, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
			mCheckBoxText = checkBox;
			this.onCheckedChangeListener = checkedChangeListener;
			return this;
		}

		/**
		 * Inflates with a null parent, so the root's layout_ attributes from the XML are not
		 * applied at this point.
		 */
		public Builder(Context context) {
			mContext = context;
			mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_general, null);
		}

		/**
		 * Adds the view to the custom_view container of the inflated layout, and each call appends
		 * another child. It has no visible effect when replaceContentView is used, because the
		 * inflated layout is then not set on the dialog.
		 */
		public Builder setView(View view) {
			ViewGroup layout = (ViewGroup) mContentView.findViewById(R.id.custom_view);
			layout.addView(view);
			return this;
		}
		public Builder setIsCheckedNessesary(boolean isCheckedNessesary) {
			this.isCheckedNessesary = isCheckedNessesary;
			return this;
		}
		
		public void setBackgroundNull() {
			View layout = mContentView.findViewById(R.id.dialog_bg_ll);
			layout.setBackgroundResource(R.color.transparent);
		}
		
		public void hideLine() {
			mContentView.findViewById(R.id.having_line).setVisibility(View.GONE);
		}

		public void setContentViewPadding(int left, int top, int right, int bottom) {
			View layout = mContentView.findViewById(R.id.content_view_layout);
			layout.setPadding(left, top, right, bottom);
		}
		
		/**
		 * GONE rather than INVISIBLE, so a hidden button bar takes no space.
		 */
		public Builder setShowButtons(boolean show) {
			View v = mContentView.findViewById(R.id.button_bar);
			if(show){
				v.setVisibility(View.VISIBLE);	
			}else{
				v.setVisibility(View.GONE);	
			}
			return this;
		}

		/**
		 * create() looks up title_bar, title, message and the three button TextViews directly in
		 * this view, so the view needs those ids. The button wrappers, checkbox, title line and
		 * tip are found through findShownView, which falls back to the inflated layout.
		 */
		public Builder replaceContentView(View mContentView) {
			this.mContentViewCustom = mContentView;
			return this;
		}
		public Builder setTipMessageColor(int color) {
			this.tipMessageColor = color;
			return this;
		}

		@SuppressLint("ResourceAsColor")
		public CamAlertDialog create() {
			final CamAlertDialog dialog;

			if (mContentViewCustom == null) {
				dialog = new CamAlertDialog(mContext, R.style.Dialog_General, mIsFullscreen);
				dialog.setContentView(mContentView);
				dialog.setCancelable(mCancelable);
				dialog.setCanceledOnTouchOutside(false);
				
				/* title bar */
				View titleBar = mContentView.findViewById(R.id.title_bar);
				// In this path the title bar is always shown; a null or empty title falls back to
				// the tips_47 string resource.
				TextView titleText = (TextView) mContentView.findViewById(R.id.title);
				mContentView.findViewById(R.id.title_separator);
				
				titleText.setTextColor(mIsError ? 0xFF222222 : 0xFF222222);

				if(!TextUtils.isEmpty(mTitle)){
					titleBar.setVisibility(View.VISIBLE);
					titleText.setText(mTitle);
				}else{
					titleBar.setVisibility(View.VISIBLE);
					titleText.setText(mContext.getString(R.string.tips_47));
				}
				
				if(titleLeft){
					titleText.setGravity(Gravity.LEFT);
					// This padding is 30 raw pixels on the left and is not converted from dp.
					titleText.setPadding(30, 0, 0, 0);
				}else{
					titleText.setGravity(Gravity.CENTER);
				}

				if(showTitlDriver){
					mContentView.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
				}else{
					mContentView.findViewById(R.id.title_line).setVisibility(View.GONE);
				}
				/* title bar */

				/* message */
				if (mMessage != null) {
					// If both msgLeft and mIsCenter are set, centering wins because it is applied
					// second.
					mesageView = (TextView) mContentView.findViewById(R.id.message);
					mesageView.setVisibility(View.VISIBLE);

					if (msgLeft) mesageView.setGravity(Gravity.LEFT);
					if (mIsCenter) mesageView.setGravity(Gravity.CENTER);
					setTextMessage((TextView) mContentView.findViewById(R.id.message));
				} else {
					mContentView.findViewById(R.id.message).setVisibility(View.GONE);
				}
				
				if(!TextUtils.isEmpty(tipMessage)){
					// TextUtils.isEmpty treats null and "" alike, so either one hides the tip
					// view.
					tipMessageView = (TextView) mContentView.findViewById(R.id.message_tip);
					tipMessageView.setVisibility(View.VISIBLE);
					tipMessageView.setTextColor(tipMessageColor);
					((TextView) mContentView.findViewById(R.id.message_tip)).setText(tipMessage);
				}else{
					mContentView.findViewById(R.id.message_tip).setVisibility(View.GONE);
				}
				/* message */

				/* buttons */
				final TextView positiveBtn = (TextView) mContentView.findViewById(R.id.positive_btn);
				// In this path the click listeners go on the RelativeLayout wrappers, so the whole
				// cell responds to a tap, not only the text.
				final TextView Neutralbtn = (TextView) mContentView.findViewById(R.id.Neutral_btn);
				final TextView negativeBtn = (TextView) mContentView.findViewById(R.id.negative_btn);
				if(mIsChange) {
					positiveBtn.setTextColor(mContext.getResources().getColor(R.color.color_dia_btn_text));
					negativeBtn.setTextColor(mContext.getResources().getColor(R.color.color_dia_btn_text_right));
				}
				final RelativeLayout layout_positive_btn = (RelativeLayout) mContentView.findViewById(R.id.layout_dialog_positive_btn);
				final RelativeLayout layout_Neutral_btn = (RelativeLayout) mContentView.findViewById(R.id.layout_dialog_neutral_btn);
				final RelativeLayout layout_negative_btn = (RelativeLayout) mContentView.findViewById(R.id.layout_dialog_negative_btn);
				
				final CheckBox checkBox = (CheckBox) mContentView.findViewById(R.id.custom_checkbox);
				//重新設定CheckBox
				if (mCheckBoxText != null) {
					// With isCheckedNessesary, the positive cell starts disabled.
					// setOnClickListener later makes the cell clickable again, so it is
					// setEnabled(false) that blocks clicks until the box is checked.
					checkBox.setVisibility(View.VISIBLE);
					if(isCheckedNessesary){
						layout_positive_btn.setClickable(false);	
					}
				} else {
					checkBox.setVisibility(View.GONE);
					layout_positive_btn.setClickable(true);
				}
				
				
				if (mCheckBoxText != null) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setText(mCheckBoxText);
					if(isCheckedNessesary){
						layout_positive_btn.setEnabled(false);	
					}
					
					// Checking the box enables the positive cell and colours its text 0xFF708BC7;
					// unchecking restores the unable_dialog_button colour and disables the cell.
					// The caller's listener runs after either case.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							if(isCheckedNessesary){
								if (b) {
									layout_positive_btn.setEnabled(true);
									positiveBtn.setTextColor(0xFF708BC7);
								} else {
									positiveBtn.setTextColor(mContext.getResources().getColor(R.color.unable_dialog_button));
									layout_positive_btn.setEnabled(false);
								}
							}
							onCheckedChangeListener.onCheckedChanged(compoundButton, b);
						}
					});
				}
				
				if (mPositiveBtnText != null) {
					layout_positive_btn.setVisibility(View.VISIBLE);
					positiveBtn.setText(mPositiveBtnText);
					layout_positive_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveBtnListener != null) {
								mPositiveBtnListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							
							if(mPositiveIsDismiss) dialog.dismiss();
						}
					});
				} else {
					layout_positive_btn.setVisibility(View.GONE);
				}

				if (mNeutralBtnText != null) {
					layout_Neutral_btn.setVisibility(View.VISIBLE);
					Neutralbtn.setText(mNeutralBtnText);
					layout_Neutral_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The neutral and negative buttons always dismiss after their listener
							// runs; only the positive button honours mPositiveIsDismiss.
							if (mNeutralBtnListener != null) {
								mNeutralBtnListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							}
							dialog.dismiss();
						}
					});
				} else {
					layout_Neutral_btn.setVisibility(View.GONE);
				}

				if (mNegativeBtnText != null) {
					layout_negative_btn.setVisibility(View.VISIBLE);
					negativeBtn.setText(mNegativeBtnText);
					layout_negative_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeBtnListener != null) {
								mNegativeBtnListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
				} else {
					layout_negative_btn.setVisibility(View.GONE);
				}
				// Worked example: with only positive and negative buttons, the positive cell gets
				// 14 dp of right padding and the negative cell 14 dp of left padding (see below),
				// a 28 dp gap. The neutral cell is padded 14 dp on both sides only when all three
				// buttons exist.
				if (mPositiveBtnText != null && mNegativeBtnText != null) {
					layout_positive_btn.setPadding(0, 0, Utils.convertDpToPixel(mContext, 14), 0);
				}
				if (mPositiveBtnText != null && mNeutralBtnText != null && mNegativeBtnText != null) {
					layout_Neutral_btn.setPadding(Utils.convertDpToPixel(mContext, 14), 0, Utils.convertDpToPixel(mContext, 14), 0);
				}

				// Applies whenever a positive button exists, even if the negative cell is hidden.
				if (mPositiveBtnText != null) {
					layout_negative_btn.setPadding(Utils.convertDpToPixel(mContext, 14), 0, 0, 0);
				}

				// A lone positive button gets the pop_win_round_bg_left_right background instead
				// of the layout's own.
				if (mPositiveBtnText != null && mNeutralBtnText == null && mNegativeBtnText == null){
					layout_positive_btn.setBackgroundResource(R.drawable.pop_win_round_bg_left_right);
				}
				/* buttons */
				
			} else {
				// Same style and cancel behaviour as the default path, but the title rule differs:
				// a null title hides the title bar here, while an empty string still shows it.
				dialog = new CamAlertDialog(mContext, R.style.Dialog_General, mIsFullscreen);

				dialog.setContentView(mContentViewCustom);
				dialog.setCancelable(mCancelable);
				dialog.setCanceledOnTouchOutside(false);

				/* title bar */
				View titleBar = mContentViewCustom.findViewById(R.id.title_bar);
				TextView titleText = (TextView) mContentViewCustom.findViewById(R.id.title);
				mContentViewCustom.findViewById(R.id.title_separator);
				
				if (mTitle != null) {
					titleBar.setVisibility(View.VISIBLE);
					titleText.setText(mTitle);
				} else {
					titleBar.setVisibility(View.GONE);
				}
				if(titleLeft){
					titleText.setGravity(Gravity.LEFT);
				}
				if(showTitlDriver){
					// Looked up through findShownView, so the replacement view need not contain
					// title_line.
					findShownView(R.id.title_line).setVisibility(View.VISIBLE);
				}else{
					findShownView(R.id.title_line).setVisibility(View.GONE);
				}
				
				/* title bar */

				/* message */
				if (mMessage != null) {
					mesageView = (TextView) mContentViewCustom.findViewById(R.id.message);
					mesageView.setVisibility(View.VISIBLE);
					
					if (msgLeft) mesageView.setGravity(Gravity.LEFT);
					if (mIsCenter) mesageView.setGravity(Gravity.CENTER);
					setTextMessage(mesageView);
				} else {
					mContentViewCustom.findViewById(R.id.message).setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(tipMessage)){
					tipMessageView = (TextView) findShownView(R.id.message_tip);
					tipMessageView.setVisibility(View.VISIBLE);
					tipMessageView.setTextColor(tipMessageColor);
					((TextView) findShownView(R.id.message_tip)).setText(tipMessage);
				}else{
					findShownView(R.id.message_tip).setVisibility(View.GONE);
				}
				/* message */

				/* buttons */
				final TextView positiveBtn = (TextView) mContentViewCustom.findViewById(R.id.positive_btn);
				TextView Neutralbtn = (TextView) mContentViewCustom.findViewById(R.id.Neutral_btn);
				TextView negativeBtn = (TextView) mContentViewCustom.findViewById(R.id.negative_btn);
				
				final RelativeLayout layout_positive_btn = (RelativeLayout) findShownView(R.id.layout_dialog_positive_btn);
				final RelativeLayout layout_Neutral_btn = (RelativeLayout) findShownView(R.id.layout_dialog_neutral_btn);
				final RelativeLayout layout_negative_btn = (RelativeLayout) findShownView(R.id.layout_dialog_negative_btn);
				
				// Unlike the default path, the checkbox here always gates the positive button,
				// whatever isCheckedNessesary says, and the listener passed to setCheckBox is
				// never called.
				final CheckBox checkBox = (CheckBox) findShownView(R.id.custom_checkbox);
				//重新設定CheckBox
				if (mCheckBoxText != null) {
					checkBox.setVisibility(View.VISIBLE);
					layout_positive_btn.setClickable(false);
				} else {
					checkBox.setVisibility(View.GONE);
					layout_positive_btn.setClickable(true);
				}
				
				if (mPositiveBtnText != null) {
					positiveBtn.setVisibility(View.VISIBLE);
					positiveBtn.setText(mPositiveBtnText);
					// Here the visibility and the click listener are set on the button TextView
					// itself; only the hidden case acts on the wrapping layout.
					positiveBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveBtnListener != null) {
								mPositiveBtnListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							
							if(mPositiveIsDismiss) dialog.dismiss();
						}
					});
				} else {
					layout_positive_btn.setVisibility(View.GONE);
				}
				//CheckBox設定於Positive按鈕上
				if (mCheckBoxText != null) {
					// Both the wrapper and the TextView are disabled because the click listener
					// sits on the TextView. The text switches between the dialog_button_enable and
					// unable_dialog_button colours as the box is toggled.
					layout_positive_btn.setEnabled(false);
					positiveBtn.setEnabled(false);
					positiveBtn.setTextColor(mContext.getResources().getColor(R.color.unable_dialog_button));
					
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setText(mCheckBoxText);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							if (b) {
								positiveBtn.invalidate();
								positiveBtn.setTextColor(mContext.getResources().getColor(R.color.dialog_button_enable));
								layout_positive_btn.setEnabled(true);
								positiveBtn.setEnabled(true);
							} else {
								layout_positive_btn.setEnabled(false);
								positiveBtn.setEnabled(false);
								positiveBtn.invalidate();
								positiveBtn.setTextColor(mContext.getResources().getColor(R.color.unable_dialog_button));
							}
						}
					});
				}

				
				if (mNeutralBtnText != null) {
					Neutralbtn.setVisibility(View.VISIBLE);
					Neutralbtn.setText(mNeutralBtnText);
					Neutralbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNeutralBtnListener != null) {
								mNeutralBtnListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							}
							dialog.dismiss();
						}
					});
				} else {
					layout_Neutral_btn.setVisibility(View.GONE);
				}

				if (mNegativeBtnText != null) {
					negativeBtn.setVisibility(View.VISIBLE);
					negativeBtn.setText(mNegativeBtnText);
					negativeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeBtnListener != null) {
								mNegativeBtnListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
				} else {
					layout_negative_btn.setVisibility(View.GONE);
				}
				if (mPositiveBtnText != null && mNegativeBtnText != null) {
					layout_positive_btn.setPadding(0, 0, Utils.convertDpToPixel(mContext, 14), 0);
				}
				if (mPositiveBtnText != null && mNeutralBtnText != null && mNegativeBtnText != null) {
					layout_Neutral_btn.setPadding(Utils.convertDpToPixel(mContext, 14), 0, Utils.convertDpToPixel(mContext, 14), 0);
				}

				if (mPositiveBtnText != null) {
					layout_negative_btn.setPadding(Utils.convertDpToPixel(mContext, 14), 0, 0, 0);
				}
				if (mPositiveBtnText != null && mNeutralBtnText == null && mNegativeBtnText == null){
					// A lone positive button here uses the style_dialog_middle background, not the
					// default path's rounded one.
					layout_positive_btn.setBackgroundResource(R.drawable.style_dialog_middle);
				}
				/* buttons */
				
			}
			return dialog;
		}

		/**
		 * Returns the dialog even when it is not shown. A non-Activity context or a finishing
		 * Activity skips show(), because adding a window to a finishing Activity can fail.
		 */
		public CamAlertDialog show() {
			final CamAlertDialog dialog = create();
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				dialog.show();
			}
			return dialog;
		}
		
		/**
		 * Requires a non-null mMessage, which both callers check first. A message containing
		 * "</font>", e.g. "Pay <font color='#ff0000'>now</font>", is parsed as HTML so that span
		 * is coloured; any other text, including other tags, is shown literally.
		 */
		private void setTextMessage(TextView textView) {
			if(mMessage.contains("</font>")) {
				textView.setText(Html.fromHtml(mMessage));
			} else {
				textView.setText(mMessage);
			}
		}

		/**
		 * Looks up the id in the replacement view first and falls back to the inflated layout when
		 * the id is absent there or no replacement is set. The result is null only if neither view
		 * contains the id.
		 */
		private View findShownView(int id) {
			View v = mContentViewCustom != null ? mContentViewCustom.findViewById(id) : null;
			return v != null ? v : mContentView.findViewById(id);
		}

	}
}
