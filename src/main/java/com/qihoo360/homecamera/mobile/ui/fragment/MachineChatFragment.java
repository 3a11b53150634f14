/*
 * Runs a family group chat screen for the currently selected device sn. It loads stored messages
 * page by page from a local database, lets the user send text, built-in expression sounds and
 * hold-to-record voice clips, and plays voice and expression messages. Each outgoing message is
 * first inserted into the database on an io thread with state 2. It is then appended to chatData
 * on the main thread and sent through MachineApi, and the result sets state 0 or 1 in both the
 * database and the in-memory entity, followed by an adapter refresh. Voice clips are uploaded
 * first, and the returned URL is stored as the message content before the message is sent.
 * Keyboard, expression panel and host bottom bar visibility are coordinated through layout-change
 * callbacks on the host fragment's root view, and Rx work is bound to the fragment lifecycle.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.qihoo360.homecamera.machine.adapter.ExpressionAdapter;
import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.machine.manager.AudioHandlerManager;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.machine.play.Faad2;
import com.qihoo360.homecamera.machine.ui.adapter.FamilyGroupListAdapter;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.core.net.MachineApi;
import com.qihoo360.homecamera.mobile.db.FamilyGroupWrapper;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.PostFile2OOSBuilder;
import com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the adapter callbacks for taps on voice, retry and expression rows, the expression
 * panel's send callback, and ActionListener to receive pushed messages from the managers
 * registered in onCreateView.
 */
public class MachineChatFragment extends RxDialogFragment implements FamilyGroupListAdapter.MessageInterface, ActionListener,
    ExpressionAdapter.ExpressInterface, MediaRecorder.OnInfoListener {

  private static final String TAG = "MachineChatFragment";

  /**
   * Set in onAttach; view inflation, window mode changes and system-service lookups in this class
   * go through it.
   */
  private MainActivity mainActivity;

  @Bind(R.id.chat_list)
  RecyclerView chatList;
  @Bind(R.id.empty_view)
  FrameLayout emptyView;
  @Bind(R.id.btn_voice)
  ImageView btnVoice;
  @Bind(R.id.btn_keyboard_left)
  ImageView btnKeyBoardLeft;
  @Bind(R.id.btn_open_expression)
  ImageView btnOpenExpression;
  @Bind(R.id.btn_keyboard_right)
  ImageView btnKeyBoardRight;
  @Bind(R.id.btn_press_voice)
  Button btnPressVoice;
  @Bind(R.id.editText)
  EditText editText;
  @Bind(R.id.btn_submit_text)
  Button btnSubmit;
  @Bind(R.id.indicate_img)
  ImageView indiceteImg;
  @Bind(R.id.expression_pager)
  ViewPager expressionPager;
  @Bind(R.id.expression_zone)
  LinearLayout expressionZone;
  @Bind(R.id.bottom_zone)
  LinearLayout inputZone;

  private LinearLayoutManager mListLayoutManager;
  // Copy-on-write: the io threads walk it while the main thread adds messages.
  private CopyOnWriteArrayList<FamilyMessageEntity> chatData;
  private FamilyGroupListAdapter chatAdapter;

  /**
   * Upper bound on typed characters; afterTextChanged trims anything past it.
   */
  private final int MAXCHARNUM = 500;
  /**
   * One third of the display height, set in initView. A change in the host root's bottom edge
   * larger than this is taken as the soft keyboard opening or closing, so for a 1920 px tall
   * display the threshold is 640 px.
   */
  private int keyHeight = 0;
  /**
   * Keyboard height measured on the first keyboard pop, as oldBottom minus bottom.
   */
  private int keyboardHeight = 0;
  /**
   * Guards the one-time keyboard measurement in handlerKeyBoardPop; cleared once the height has
   * been saved to Preferences.
   */
  private boolean isFirst = true;
  /**
   * Set once a page query returns no rows; the scroll listener stops requesting older pages while
   * it is true.
   */
  private boolean isOver = false; //是否加载完毕
  /**
   * Tracks the soft keyboard: set by openKeyBoard and handlerKeyBoardPop, cleared by closeKeyBoard
   * and by the layout listener on hide.
   */
  private boolean keyboardShow = false;
  /**
   * True from a successful long press on the voice button until recording ends; touch moves,
   * releases and dialog dismissal only act on the recording while it is set.
   */
  private boolean longClicked = false;
  /**
   * Set when the finger slides more than 300 px above where it went down; on release the recording
   * is then deleted instead of sent.
   */
  private boolean needCancle = false;

  private MyLayoutChangeListener myLayoutChangeListener;

  private List<View> viewList;

  private ExpressionAdapter expressionAdapter;

  /**
   * Kept so anonymous and inner classes can call bindUntilEvent on the fragment itself.
   */
  private MachineChatFragment thisInstance;

  /**
   * Server message types passed to chatSendMsg: text 1, expression 2, voice 3. The stored msgType
   * differs: text is TEXT_TYPE - 1 = 0, voice 1 and expression 2, which is what clickRetry and
   * clearExpressPlayAnimation test.
   */
  private static final int TEXT_TYPE = 1;
  private static final int EXPRESSION_TYPE = 2;
  private static final int VOICE_TYPE = 3;

  private AudioHandlerManager audioManager;

  private final int SPACE = 250;

  /**
   * Path of the clip being recorded, returned by startRedord; both recording end paths read it.
   */
  private String savePath;
  /**
   * Host fragment whose rootView, fragmentRootView and bottom bar this class reads and toggles;
   * being static, it holds whichever host newInstance last received.
   */
  private static TwoBaseFragment twoBaseFragment;

  /**
   * Shared Handler for the mic-level and countdown runnables and for deferred UI work such as
   * closing the keyboard or dismissing the dialog.
   */
  private static Handler myHandler = new Handler() {

  };
  private InputMethodManager imm;

  private Dialog recordDialog;
  private ImageView imgTip;
  private TextView textTip;

  /**
   * Raw Y of the initial touch and of the latest move on the voice button, in screen pixels.
   */
  private float yMove, yPos;

  /**
   * Countdown tick, in milliseconds.
   */
  private final int RECORDINTERVAL = 1000;
  /**
   * Seconds left in the current recording; reset to 30 at each long press and decremented once per
   * tick.
   */
  private int recordTime = 30;
  /**
   * True while the dialog shows the recording prompt rather than the cancel or too-short prompt,
   * so the countdown only rewrites the text then.
   */
  private boolean isRecordDialog = false;

  private PowerManager pm;
  /**
   * Keeps the screen on while recording; it is not reference counted, so one release undoes any
   * number of acquires.
   */
  private PowerManager.WakeLock mWakeLock = null;

  /**
   * Holds the auto-play chain subscriptions; cleared in onDestroyView.
   */
  private CompositeSubscription mLoadDataSubscription;

  /**
   * The pending lookup for the next unread recording; stopNextUnreadPlay unsubscribes it.
   */
  private Subscription scription;

  public MachineChatFragment() {
  }

  /**
   * The arguments bundle stays empty; the host is stored in the static field before the fragment
   * is returned.
   */
  public static MachineChatFragment newInstance(TwoBaseFragment twoBaseFragmentN) {
    MachineChatFragment fragment = new MachineChatFragment();
    Bundle args = new Bundle();
    twoBaseFragment = twoBaseFragmentN;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Requires the host activity to be a MainActivity; any other activity throws
    // ClassCastException here.
    mainActivity = (MainActivity) getActivity();
    thisInstance = this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_machine_chat, container, false);
    ButterKnife.bind(this, view);
    // initView needs the bound views and mainActivity, so it must follow ButterKnife.bind.
    initView();

    // Registers for pushed events handled in actionPerformed; onDestroyView removes both
    // registrations.
    MachinePlayInfoManager.getInstance().registerActionListener(this);
    GlobalManager.getInstance().getCameraManager().registerActionListener(this);
    mLoadDataSubscription = new CompositeSubscription();
    return view;
  }

  private void initView() {

    // Display height in pixels divided by three, used as the keyboard detection threshold.
    keyHeight = mainActivity.getWindowManager().getDefaultDisplay().getHeight() / 3;
    initEditText();
    myLayoutChangeListener = new MyLayoutChangeListener();
    // The listener watches the host's root view, which changes size as the keyboard appears;
    // onDetach removes it.
    twoBaseFragment.rootView.addOnLayoutChangeListener(myLayoutChangeListener);
    initVoiceBtn();
    initExpressionView();
    initChatView();
    initDialog();
    initWakeLock();
  }

  /**
   * Called when the root view grows back by more than keyHeight: restores the host bottom bar and
   * scrolls the chat to its end.
   */
  private void handlerKeyBoardHide() {
    if (twoBaseFragment.bottom.getVisibility() == View.GONE) {
      Utils.ensureVisbility(twoBaseFragment.bottom, View.VISIBLE);
    }
    if (chatList != null) {
      scrollToBottom();
    }
  }

  /**
   * Called when the root view shrinks by more than keyHeight. It hides the host bottom bar and the
   * expression panel so the input row sits right on the keyboard, then re-lays out the host after
   * 100 ms so the visibility change is measured.
   */
  private void handlerKeyBoardPop(final int oldBottom, final int bottom) {
    keyboardShow = true;
    if (twoBaseFragment.bottom.getVisibility() == View.VISIBLE) {
      Utils.ensureVisbility(twoBaseFragment.bottom, View.GONE);
      if (expressionZone != null) {
        showExpressionZone(false);
        showEditText(true);
        showSubmitBtn(true);
        showExpressionBtn(true);
      }
      Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
          new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              twoBaseFragment.fragmentRootView.requestLayout();
            }
          });
    }
    if (chatList != null) {
      scrollToBottom();
    }
    // Measured only once, when nothing has been saved yet and isFirst is true. Example: oldBottom
    // 1800 and bottom 1000 give keyboardHeight 800; with a 150 px host bottom bar the expression
    // panel becomes 650 px tall and 650 is saved for later sessions.
    Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
        new Action1<Long>() {
          @Override
          public void call(Long aLong) {
            if (Preferences.getKeyBoardHeight() == 0 && isFirst) {
              if (expressionZone != null) {
                keyboardHeight = oldBottom - bottom;
                expressionZone.getLayoutParams().height = keyboardHeight - twoBaseFragment.bottom.getHeight();
                expressionZone.setLayoutParams(expressionZone.getLayoutParams());

                Preferences.setKeyboradHeight(keyboardHeight - twoBaseFragment.bottom.getHeight());

                isFirst = false;
              }
            }
          }
        });
  }

  /**
   * SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright
   * while held; acquired in btnInputVoice.
   */
  private void initWakeLock() {
    pm = (PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE);
    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "chat");
    mWakeLock.setReferenceCounted(false);
  }

  private void initVoiceBtn() {
    // Returns false for every event so the button's own long-click detection still receives them;
    // this listener only tracks the finger while recording.
    btnPressVoice.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A release while recording ends the recording; releases without a prior long press are
        // ignored here.
        if (event.getAction() == MotionEvent.ACTION_UP && longClicked) {
          CLog.e("test", "松开长按");
          doOpenLongClick();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
          yPos = event.getRawY();
          needCancle = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && longClicked) {
          yMove = event.getRawY();
          CLog.e("pos", "yPos:" + yPos + "---yMove:" + yMove + "---yPos - yMove" + (yPos - yMove));
          // An upward slide beyond 300 px switches to the cancel prompt and stops the mic
          // animation; sliding back below that restores the recording prompt and restarts it.
          // Example: down at 1500 and a move to 1150 gives 350, so the clip will be cancelled.
          if ((yPos - yMove) > 300) {
            needCancle = true;
            myHandler.removeCallbacks(mUpdateMicStatusTimer);
            showCancleRecordDialog();
          } else {
            showRecordDialog(recordTime);
            myHandler.post(mUpdateMicStatusTimer);
            needCancle = false;
          }
        }
        return false;
      }
    });
  }

  /**
   * Ends a recording on finger release or dialog dismissal: stops both timers, releases the wake
   * lock, then discards, cancels or sends the clip.
   */
  private void doOpenLongClick() {
    // 停止录音
    myHandler.removeCallbacks(mUpdateMicStatusTimer);
    myHandler.removeCallbacks(mUpdateRecordTimer);
    if (mWakeLock != null) {
      mWakeLock.release();
    }
    // Cleared before any dialog is closed so the dismiss listener does not re-enter this method.
    longClicked = false;
    btnPressVoice.setText(getString(R.string.voice_input_tip));
    // completeRecord must run before getAudioDuration reads the finished file.
    boolean success = audioManager.completeRecord();
    CLog.e("pos", "录制时间:" + AudioHandlerManager.getAudioDuration(savePath) / 1000);
    // A failed stop or a clip shorter than 500, in the unit the /1000 conversion treats as
    // milliseconds, shows the too-short prompt and deletes the file. The dialog then closes after
    // 1 s so the prompt stays readable.
    if ((success && AudioHandlerManager.getAudioDuration(savePath) < 500) || !success) {
      showTooSmallDialog();
      // 删除此次录音的文件
      deleteRecordFile(savePath);
      Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
          new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              closeRecordDialog();
            }
          });
    } else {
      closeRecordDialog();
      if (needCancle) {
        // 删除此次录音的文件
        deleteRecordFile(savePath);
      } else {
        // Duration is whole seconds, floored, with a minimum of 1: 1800 gives 1, 700 gives 0 and
        // is raised to 1, 12400 gives 12.
        Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
          @Override
          public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
            FamilyMessageEntity entity = insertMyVoiceMsg(savePath, AudioHandlerManager.getAudioDuration(savePath) / 1000 >= 1 ? AudioHandlerManager.getAudioDuration(savePath) / 1000 : 1);
            subscriber.onNext(entity);
            subscriber.onCompleted();
          }
        } ).subscribeOn(Schedulers.io()).compose(thisInstance.<FamilyMessageEntity>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
            AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMessageEntity>() {
          @Override
          public void call(FamilyMessageEntity messageEntity) {
            hideEmpty();
            // Messages are appended, so the new one is last and delayScrollToBottom brings it into
            // view.
            chatData.add(messageEntity);
            chatAdapter.setData(chatData);
            delayScrollToBottom();

            uploadVoiceFile(messageEntity);
          }
        } );
      }
    }
  }

  private void initEditText() {
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (mainActivity != null && editText != null) {
          if (hasFocus) {
            // setCompoundDrawables draws nothing sensible unless bounds are set, hence setBounds
            // to the drawable's minimum size; focus shows the red underline, loss of focus the
            // gray one.
            Drawable bottomDrawable = mainActivity.getResources().getDrawable(R.drawable.line_red);
            bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, null, bottomDrawable);
          } else {
            Drawable bottomDrawable = mainActivity.getResources().getDrawable(R.drawable.line_gray);
            bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, null, bottomDrawable);
          }
        }
      }
    } );
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Typing or pasting past 500 characters shows a toast and cuts the text back to 500, with
        // the cursor placed at position 500, the new end.
        if (s.length() > MAXCHARNUM) {
          CameraToast.show("最多允许输入"+MAXCHARNUM+"个字符!", Toast.LENGTH_SHORT);
          s.delete(MAXCHARNUM, s.length());
          editText.setSelection(MAXCHARNUM);
        }
      }
    } );
  }

  /**
   * Builds a single expression page, so the page indicator is hidden and the page listener does
   * nothing. This fragment is passed as the adapter's ExpressInterface, whose sendExpress is
   * implemented below.
   */
  private void initExpressionView() {

    viewList = new ArrayList<>();
    Utils.ensureVisbility(indiceteImg, View.GONE);

    View pageView = LayoutInflater.from(mainActivity).inflate(R.layout.expression_one_pager_layout, null);
    viewList.add(pageView);
    expressionAdapter = new ExpressionAdapter(viewList, this);
    expressionPager.setAdapter(expressionAdapter);

    expressionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }


    } );

    // A height saved by an earlier keyboard measurement sizes the panel like the keyboard, so
    // swapping one for the other keeps the chat list at the same height.
    if (Preferences.getKeyBoardHeight() > 0) {
      CLog.e("zt", "软键盘的高:" + Preferences.getKeyBoardHeight());
      expressionZone.getLayoutParams().height = Preferences.getKeyBoardHeight();
      expressionZone.setLayoutParams(expressionZone.getLayoutParams());
    }

  }

  private void initChatView() {
    mListLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
    mListLayoutManager.setReverseLayout(false);
    chatList.setLayoutManager(mListLayoutManager);

    chatAdapter = new FamilyGroupListAdapter(mainActivity, this);
    chatList.setAdapter(chatAdapter);

    chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // newState: Constant SCROLL_STATE_DRAGGING(手指拖动列表滚动) SCROLL_STATE_IDLE(停止滚动)
        // SCROLL_STATE_SETTLING (惯性效果滚动)
        if (RecyclerView.SCROLL_STATE_IDLE == newState && !chatList.canScrollVertically(-1) && !isOver) {
          getData(chatData.size(), false);
        }
      }

    } );

    chatList.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // While the keyboard or the expression panel is open, a tap on the list only closes it:
        // returning true keeps the list from handling that touch. The work is posted to the
        // handler so it runs after the current touch dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          CLog.e("zt", "列表的ACTION_DOWN事件触发了");
          if (keyboardShow) {
            myHandler.post(new Runnable() {
              @Override
              public void run() {
                closeKeyBoard();
                showExpressionBtn(true);
                showSubmitBtn(true);
              }
            });

            return true;
          } else if (expressionZone.getVisibility() == View.VISIBLE) {
            myHandler.post(new Runnable() {
              @Override
              public void run() {
                showExpressionZone(false);
                twoBaseFragment.fragmentRootView.requestLayout();
                showExpressionBtn(true);
                showSubmitBtn(true);

                // The 10 ms wait lets the requestLayout pass finish before the list is scrolled.
                Observable.timer(10L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<Long>() {
                      @Override
                      public void call(Long aLong) {
                        scrollToBottom();
                      }
                    });
              }
            });
            return true;
          }
        }
        return false;
      }
    } );
  }

  /**
   * One dialog serves the recording, cancel and too-short prompts; the show methods swap imgTip
   * and textTip.
   */
  private void initDialog() {
    recordDialog = new Dialog(mainActivity, R.style.Dialog_General);
    View contentView = LayoutInflater.from(mainActivity).inflate(R.layout.recorder_info_tip, null);
    recordDialog.setContentView(contentView);
    recordDialog.setCancelable(true);
    recordDialog.setCanceledOnTouchOutside(true);
    imgTip = (ImageView) contentView.findViewById(R.id.pic_tip);
    textTip = (TextView) contentView.findViewById(R.id.text_tip);

    // The dialog is cancelable, so back or a tap outside can dismiss it mid-recording; this ends
    // the recording the same way as lifting the finger.
    recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (longClicked) {
          doOpenLongClick();
        }
      }
    } );
  }

  /**
   * Swaps the dialog content in place; show is only called when the dialog is hidden, so repeated
   * calls do not stack windows.
   */
  private void showTooSmallDialog() {
    if (imgTip != null && textTip != null) {
      imgTip.setBackgroundResource(R.drawable.audio_too_small);
      textTip.setText(getString(R.string.audio_too_small));
    }
    if (recordDialog != null && !recordDialog.isShowing()) {
      recordDialog.show();
    }
  }

  /**
   * Also starts the mic level refresh, which reschedules itself every 250 ms until its callbacks
   * are removed.
   */
  private void showRecordDialog(int time) {
    isRecordDialog = true;
    if (imgTip != null && textTip != null) {
      imgTip.setBackgroundResource(R.drawable.microphone1);
      textTip.setText(String.format(getString(R.string.up_cancle_send), time));
    }
    if (recordDialog != null && !recordDialog.isShowing()) {
      recordDialog.show();
    }
    updateMicSatus();
  }

  private void showCancleRecordDialog() {
    isRecordDialog = false;
    if (imgTip != null && textTip != null) {
      imgTip.setBackgroundResource(R.drawable.cancel_recorder);
      textTip.setText(getString(R.string.cancle_send_tip));
    }
    if (recordDialog != null && !recordDialog.isShowing()) {
      recordDialog.show();
    }
  }

  /**
   * Dismissal is posted so it runs after the current event; clearing isRecordDialog first stops
   * the countdown from rewriting the text.
   */
  private void closeRecordDialog() {
    isRecordDialog = false;
    myHandler.post(new Runnable() {
      @Override
      public void run() {
        if (recordDialog != null && recordDialog.isShowing()) {
          recordDialog.dismiss();
        }
      }
    });
  }

  private Runnable mUpdateRecordTimer = new Runnable() {
    public void run() {
      updateRecordDialogTime();
    }
  };

  /**
   * Runs once per second from the long press. At 0 the recording is stopped and sent with a fixed
   * duration of 30, matching the send path of doOpenLongClick; otherwise the countdown text is
   * refreshed and the next tick scheduled. Starting at 30, the 30th tick reaches 0.
   */
  private void updateRecordDialogTime() {

    recordTime--;
    if (recordTime == 0) {
      audioManager.completeRecord();
      // 停止录音
      myHandler.removeCallbacks(mUpdateMicStatusTimer);
      myHandler.removeCallbacks(mUpdateRecordTimer);
      if (mWakeLock != null) {
        mWakeLock.release();
      }
      // Cleared before the dialog closes so the dismiss listener does not call doOpenLongClick
      // again.
      longClicked = false;
      btnPressVoice.setText(getString(R.string.voice_input_tip));
      closeRecordDialog();
      Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
        @Override
        public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
          FamilyMessageEntity entity = insertMyVoiceMsg(savePath, 30);
          subscriber.onNext(entity);
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(thisInstance.<FamilyMessageEntity>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMessageEntity>() {
        @Override
        public void call(FamilyMessageEntity messageEntity) {
          hideEmpty();
          chatData.add(messageEntity);
          chatAdapter.setData(chatData);
          delayScrollToBottom();

          uploadVoiceFile(messageEntity);
        }
      } );

    } else {
      if (isRecordDialog) {
        textTip.setText(String.format(getString(R.string.up_cancle_send), recordTime));
      }

      myHandler.postDelayed(mUpdateRecordTimer, RECORDINTERVAL);
    }
  }

  /**
   * observeOn moves the file work to an io thread; a missing path or a directory is left alone.
   */
  private void deleteRecordFile(String path) {
    Observable.just(path).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
      @Override
      public void call(String s) {
        File file = new File(s);
        if (file.exists() && file.isFile()) {
          file.delete();
        }
      }
    } );
  }

  /**
   * Maps the recorder's level ratio to decibels as 20·log10(ratio), zero for ratios of 1 or less,
   * and picks one image per 2 dB. Examples: ratio 3 gives 9 dB, case 4, microphone5; ratio 10
   * gives 20 dB, case 10, microphone11; ratio 1000 gives 60 dB, which falls to the default
   * microphone13.
   */
  private void updateMicSatus() {
    int db = 0;// 分贝
    int ratio = audioManager.getRatio();
    if (ratio > 1) {
      db = (int) (20 * Math.log10(ratio));
    }
    CLog.e("zt", "分贝值：" + db);
    // In cancel mode the cancel image stays, but the refresh is still rescheduled.
    if (!needCancle) {
      switch ((db / 2)) {
        case 0:
          imgTip.setBackgroundResource(R.drawable.microphone1);
          break;
        case 1:
          imgTip.setBackgroundResource(R.drawable.microphone2);
          break;
        case 2:
          imgTip.setBackgroundResource(R.drawable.microphone3);
          break;
        case 3:
          imgTip.setBackgroundResource(R.drawable.microphone4);
          break;
        case 4:
          imgTip.setBackgroundResource(R.drawable.microphone5);
          break;
        case 5:
          imgTip.setBackgroundResource(R.drawable.microphone6);
          break;
        case 6:
          imgTip.setBackgroundResource(R.drawable.microphone7);
          break;
        case 7:
          imgTip.setBackgroundResource(R.drawable.microphone8);
          break;
        case 8:
          imgTip.setBackgroundResource(R.drawable.microphone9);
          break;
        case 9:
          imgTip.setBackgroundResource(R.drawable.microphone10);
          break;
        case 10:
          imgTip.setBackgroundResource(R.drawable.microphone11);
          break;
        case 11:
          imgTip.setBackgroundResource(R.drawable.microphone12);
          break;
        case 12:
          imgTip.setBackgroundResource(R.drawable.microphone13);
          break;
        default:
          imgTip.setBackgroundResource(R.drawable.microphone13);
          break;
      }
    }

    // Self-rescheduling; only removeCallbacks on mUpdateMicStatusTimer stops it.
    myHandler.postDelayed(mUpdateMicStatusTimer, 250);
  }

  private Runnable mUpdateMicStatusTimer = new Runnable() {
    public void run() {
      updateMicSatus();
    }
  };

  /**
   * Switches the input row to hold-to-talk: the press-voice button replaces the text field and the
   * keyboard button replaces the voice button. Any open keyboard or expression panel is closed
   * first.
   */
  @OnClick(R.id.btn_voice)
  public void btnVoiceClick() {

    if (expressionZone.getVisibility() == View.VISIBLE) {
      showExpressionZone(false);
    } else if (keyboardShow) {
      closeKeyBoard();
    }
    showVoiceBtn(false);
    showEditText(false);
    showExpressionBtn(true);
    showSubmitBtn(false);
    delayScrollToBottom();
  }

  /**
   * Moves from hold-to-talk or the expression panel toward text. With the panel open it only
   * closes the panel and leaves the press-voice button showing; otherwise it restores the text
   * field and opens the keyboard.
   */
  @OnClick(R.id.btn_keyboard_left)
  public void openKeyBoardLeft() {

    if (expressionZone.getVisibility() == View.VISIBLE) {
      showExpressionZone(false);
      showEditText(false);
      showExpressionBtn(true);
    } else {
      showVoiceBtn(true);
      showEditText(true);
      showSubmitBtn(true);

      if (!keyboardShow) {
        openKeyBoard();
      }
    }
  }

  /**
   * Starts a recording on long press, unless getRecordState returns -2, which the code answers
   * with the audio permission toast. Playback is paused and play marks cleared first so nothing
   * plays while recording. Returning true consumes the long press so no click follows.
   */
  @OnLongClick(R.id.btn_press_voice)
  public boolean btnInputVoice() {
    audioManager.pauseMediaPlayer();
    clearExpressPlayAnimation("");
    if (AudioHandlerManager.getRecordState() == -2) {
      CameraToast.show(getString(R.string.audio_permission), Toast.LENGTH_SHORT);
    } else {
      CLog.e("test", "触发长按");
      btnVibrator();
      longClicked = true;
      // savePath must be set here, because both recording end paths read it.
      savePath = audioManager.startRedord(this);
      btnPressVoice.setText(getString(R.string.voice_input_tip2));
      recordTime = 30;
      showRecordDialog(recordTime);
      myHandler.postDelayed(mUpdateRecordTimer, RECORDINTERVAL);
      if (mWakeLock != null) {
        mWakeLock.acquire();
      }
    }
    return true;
  }

  @OnClick(R.id.btn_open_expression)
  public void btnOpenExpression() {
    openExpress();
  }

  /**
   * Closes the expression panel in favour of the keyboard. ADJUST_PAN is set while the keyboard
   * comes up so the window does not resize under the still-visible panel. After 100 ms the host
   * bottom bar is hidden, the mode returns to ADJUST_RESIZE and the panel is hidden, then the host
   * re-lays out 50 ms later.
   */
  @OnClick(R.id.btn_keyboard_right)
  public void openKeyBoardRight() {
    mainActivity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    if (!keyboardShow) {
      openKeyBoard();
    }

    myHandler.postDelayed(new Runnable() {
      @Override
      public void run() {

        if (twoBaseFragment.bottom.getVisibility() == View.VISIBLE) {
          Utils.ensureVisbility(twoBaseFragment.bottom, View.GONE);
          if (expressionZone != null) {
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showExpressionZone(false);
          }
          Observable.timer(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
              new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                  twoBaseFragment.fragmentRootView.requestLayout();
                }
              });
        }
        showEditText(true);
        showSubmitBtn(true);
        showExpressionBtn(true);
      }
    }, 100L);

  }

  /**
   * Whitespace-only input shows a toast and sends nothing; otherwise the untrimmed text is stored
   * and sent. The field is cleared only in the main-thread callback, after the insert has finished
   * on io.
   */
  @OnClick(R.id.btn_submit_text)
  public void btnSubmitText() {
    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
      Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
        @Override
        public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
          FamilyMessageEntity entity = insertMyTextMsg(editText.getText().toString());
          subscriber.onNext(entity);
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(this.<FamilyMessageEntity>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMessageEntity>() {
        @Override
        public void call(FamilyMessageEntity messageEntity) {
          hideEmpty();
          editText.setText("");
          chatData.add(messageEntity);
          chatAdapter.setData(chatData);
          delayScrollToBottom();
          sendTextMsg(messageEntity.getContent(), messageEntity.getUniqueId());
        }
      } );
    } else {
      CameraToast.show(mainActivity, "请输入要发送的内容", Toast.LENGTH_SHORT);
    }
  }

  /**
   * Tapping the text field restores the expression and send buttons in case the panel had replaced
   * them.
   */
  @OnClick(R.id.editText)
  public void btnEditText() {
    showExpressionBtn(true);
    showSubmitBtn(true);
  }

  /**
   * The voice button and the left keyboard button are exclusive: one is shown while the other is
   * hidden.
   */
  private void showVoiceBtn(boolean show) {

    Utils.ensureVisbility(btnVoice, show ? View.VISIBLE : View.GONE);
    Utils.ensureVisbility(btnKeyBoardLeft, !show ? View.VISIBLE : View.GONE);
  }

  /**
   * The text field and the press-voice button share a slot; focusing the field when it is shown
   * lets openKeyBoard target it.
   */
  private void showEditText(boolean show) {
    Utils.ensureVisbility(editText, show ? View.VISIBLE : View.GONE);
    Utils.ensureVisbility(btnPressVoice, !show ? View.VISIBLE : View.GONE);
    if (editText.getVisibility() == View.VISIBLE) {
      editText.requestFocus();
    }
  }

  /**
   * The expression button and the right keyboard button share a slot in the same way.
   */
  private void showExpressionBtn(boolean show) {
    Utils.ensureVisbility(btnOpenExpression, show ? View.VISIBLE : View.GONE);
    Utils.ensureVisbility(btnKeyBoardRight, !show ? View.VISIBLE : View.GONE);
  }

  private void showSubmitBtn(boolean show) {
    Utils.ensureVisbility(btnSubmit, show ? View.VISIBLE : View.GONE);
  }

  private void showExpressionZone(boolean show) {
    Utils.ensureVisbility(expressionZone, show ? View.VISIBLE : View.GONE);
  }

  /**
   * With the keyboard up, the window switches to ADJUST_PAN before the keyboard is hidden so the
   * layout does not jump while the panel takes the keyboard's space. ADJUST_RESIZE is restored
   * after 100 ms and the list scrolls after 50 ms. Without the keyboard, the panel is simply shown
   * and the list scrolled after the usual 100 ms.
   */
  private void openExpress() {
    if (keyboardShow) {
      mainActivity.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      showExpressionZone(true);
      closeKeyBoard();
      showSubmitBtn(false);
      showEditText(true);
      showExpressionBtn(false);
      showVoiceBtn(true);
      if (expressionZone.getVisibility() == View.VISIBLE) {
        myHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollToBottom();
          }
        }, 50L);
      }
      myHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
      }, 100L);
    } else {
      showExpressionZone(true);
      showSubmitBtn(false);
      showEditText(true);
      showExpressionBtn(false);
      showVoiceBtn(true);

      if (expressionZone.getVisibility() == View.VISIBLE) {
        delayScrollToBottom();
      }
    }
  }

  /**
   * Puts the input row into expression mode without touching the keyboard or scrolling; used once
   * when the view is created.
   */
  private void firstOpenExpress() {

    showExpressionZone(true);
    showSubmitBtn(false);
    showEditText(true);
    showExpressionBtn(false);
    showVoiceBtn(true);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // audioManager is created here rather than in initView; recording and playback handlers all go
    // through it.
    audioManager = new AudioHandlerManager(mainActivity);

    firstOpenExpress();

    initChatData();
  }

  /**
   * chatData is created before the first query because getData's callback prepends into it.
   */
  private void initChatData() {
    chatData = new CopyOnWriteArrayList<>();
    getData(0, true);
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public void onPause() {
    super.onPause();

  }

  /**
   * Removes the layout listener that initView added to the host root.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if (myLayoutChangeListener != null) {
      twoBaseFragment.rootView.removeOnLayoutChangeListener(myLayoutChangeListener);
    }
  }

  /**
   * Leaving the screen cancels a pending unread auto-play and pauses playback.
   */
  @Override
  public void onStop() {
    super.onStop();
    stopNextUnreadPlay();
    if (audioManager != null) {
      audioManager.pauseMediaPlayer();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Timers are removed before ButterKnife.unbind so no runnable touches unbound views. The
    // player and recorder are then closed, auto-play subscriptions cleared and a held wake lock
    // released.
    myHandler.removeCallbacks(mUpdateMicStatusTimer);
    myHandler.removeCallbacks(mUpdateRecordTimer);
    ButterKnife.unbind(this);

    MachinePlayInfoManager.getInstance().removeActionListener(this);
    GlobalManager.getInstance().getCameraManager().removeActionListener(this);

    if (audioManager != null) {
      audioManager.closeMediaPlayer();
    }
    if (audioManager != null) {
      audioManager.closeMediaRecord();
    }

    mLoadDataSubscription.clear();
    if (mWakeLock != null && mWakeLock.isHeld()) {
      mWakeLock.release();
    }
  }

  /**
   * Focuses the field, forces the keyboard up and sets keyboardShow at once, without waiting for
   * the layout listener to confirm it.
   */
  private void openKeyBoard() {
    editText.requestFocus();
    if (imm == null) {
      imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    } else {
      imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
    keyboardShow = true;
  }

  /**
   * Hides the keyboard through the field's window token and clears keyboardShow immediately; the
   * InputMethodManager is looked up lazily on first use.
   */
  private void closeKeyBoard() {

    if (imm == null) {
      imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    } else {
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    keyboardShow = false;
  }

  /**
   * Toggles playback of the voice message at pos in chatData. A playing one is paused and its mark
   * cleared in memory and the database. Otherwise the user's own clip (owner 0) is converted from
   * AAC to WAV and played without chaining, while other people's clips go through playOtherAudio.
   */
  @Override
  public void clickPlayAudio(int pos) {
    stopNextUnreadPlay();
    final FamilyMessageEntity entity = chatData.get(pos);
    if (entity.getIsPlaying() == 1) { //暂停播放
      audioManager.pauseMediaPlayer();
      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
          updatePlayState(entity.getUniqueId(), 0);

          updateDbPlayState(entity.getUniqueId(), 0);

          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(
          new Action1<Object>() {
            @Override
            public void call(Object o) {
              chatAdapter.notifyDataSetChanged();
            }
          });
    } else {
      // Clears any other item's playing mark before starting, so only the tapped row shows as
      // playing.
      clearExpressPlayAnimation(entity.getUniqueId());

      if (entity.getOwner() == 0) { //我的录音

        updateVoiceAnimation(entity);

        // Own clips are converted on every play, whereas playOtherAudio converts only when the WAV
        // file is missing.
        convertAacToWav(entity.getCachePath());
        audioManager.startPlayAudio(getWavFilePath(entity.getCachePath()), new UnreadAudioCompleted(false, pos, entity));
      } else //其他的录音
      {
        playOtherAudio(entity, pos);
      }
    }
  }

  /**
   * Marks the message as playing in memory and in the database on io, then refreshes so the row
   * shows its playing state.
   */
  private void updateVoiceAnimation(final FamilyMessageEntity entity) {
    Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(Subscriber<? super Object> subscriber) {
        updatePlayState(entity.getUniqueId(), 1);

        updateDbPlayState(entity.getUniqueId(), 1);
        subscriber.onNext(new Object());
        subscriber.onCompleted();
      }
    } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
      @Override
      public void call(Object o) {
        chatAdapter.notifyDataSetChanged();
      }
    } );
  }

  /**
   * Plays someone else's clip. preUnread records whether it was unread (hadRead 1) before being
   * marked read, and is handed to the completion listener so only an unread clip starts the
   * auto-play chain.
   */
  private void playOtherAudio(final FamilyMessageEntity entity, final int pos) {
    final boolean preUnread;

    if (entity.getHadRead() == 1) {
      preUnread = true;
    } else {
      preUnread = false;
    }

    // Marking the message read runs in parallel with starting playback; preUnread was captured
    // beforehand, so the chain decision is unaffected.
    if (entity.getHadRead() == 1) { //未读状态
      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
          updateHadRead(entity.getUniqueId(), 0);

          updateDbHadRead(entity.getUniqueId(), 0);
          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(this.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
        @Override
        public void call(Object o) {
          chatAdapter.notifyDataSetChanged();
        }
      } );
    }

    // With a cached file the WAV is produced once and reused on later plays.
    if (!TextUtils.isEmpty(entity.getCachePath())) {

      updateVoiceAnimation(entity);

      if (!isConvertedWavFileExisted(getWavFilePath(entity.getCachePath()))) {
        convertAacToWav(entity.getCachePath());
      }
      audioManager.startPlayAudio(getWavFilePath(entity.getCachePath()), new UnreadAudioCompleted(preUnread, pos, entity));
    } else {
      // Without a cache path, content holds a URL whose JSON response carries the real
      // downloadUrl. A JSON parse failure emits nothing, so nothing plays; an empty response emits
      // an empty string, which is passed on as is.
      Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(Subscriber<? super String> subscriber) {
          String downloadJson = OkHttpUtils.get().isStatic(true).url(entity.getContent()).build().execute();
          CLog.e("zt", "downloadJson:" + downloadJson);
          if (!TextUtils.isEmpty(downloadJson)) {
            try {
              JSONObject object = new JSONObject(downloadJson);
              String realUrl = object.getString("downloadUrl");
              subscriber.onNext(realUrl);
              subscriber.onCompleted();
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            subscriber.onNext("");
            subscriber.onCompleted();
          }
        }
      } ).subscribeOn(Schedulers.io()).compose(this.<String>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
        @Override
        public void call(String s) {
          updateVoiceAnimation(entity);
          // Playback starts from the remote URL while the same file is downloaded. On success the
          // local path is saved to the database and the entity, so later plays take the cached
          // branch.
          audioManager.startPlayAudio(s, new UnreadAudioCompleted(preUnread, pos, entity));

          audioManager.downVoiceFromCloud2(s, new AudioHandlerManager.DownloadInterface() {
            @Override
            public void loadSucc(final String localpath) {
              Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                  updateDbLocalPath(entity.getUniqueId(), localpath);
                  updateLocalPath(entity.getUniqueId(), localpath);
                  subscriber.onNext(new Object());
                  subscriber.onCompleted();
                }
              } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
                  AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
              } );
            }

            @Override
            public void loadFailed() {
            }
          } );
        }
      } );
    }
  }

  /**
   * Resends a failed message: its state returns to 2 in memory and the database, then the type
   * picks the route. A voice message whose content is still empty never got an upload URL, so it
   * is uploaded again; one with a URL skips the upload and only resends.
   */
  @Override
  public void clickRetry(int pos) {
    final FamilyMessageEntity entity = chatData.get(pos);
    Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(Subscriber<? super Object> subscriber) {
        updateMsgState(entity.getUniqueId(), 2);

        updateDbMsgState(entity.getUniqueId(), 2);
        subscriber.onNext(new Object());
        subscriber.onCompleted();
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
      @Override
      public void call(Object o) {
        chatAdapter.notifyDataSetChanged();
        if (entity.getMsgType() == 0) { //文字消息
          sendTextMsg(entity.getContent(), entity.getUniqueId());
        } else if (entity.getMsgType() == 1) { //语音消息
          if (TextUtils.isEmpty(entity.getContent())) {
            uploadVoiceFile(entity);
          } else {
            sendVoiceMsg(entity.getContent(), entity.getMsgSize(), entity.getUniqueId());
          }
        } else if (entity.getMsgType() == 2) { //表情消息
          // Expression content holds the emoji id as text, so parseInt recovers it for the
          // request.
          sendExpressionMsg(entity.getPackageId(), Integer.parseInt(entity.getContent()), entity.getUniqueId());
        }
      }
    } );
  }

  /**
   * Same toggle as clickPlayAudio, for expression messages, which play a bundled raw sound chosen
   * by getFileIdByEmoId. AudioPlayCompleted clears the playing mark when it ends, and no auto-play
   * chain follows.
   */
  @Override
  public void clickExpreesion(int pos) {
    stopNextUnreadPlay();

    final FamilyMessageEntity messageEntity = chatData.get(pos);

    if (messageEntity.getIsPlaying() == 1) //停止播放
    {
      audioManager.pauseMediaPlayer();

      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
          updatePlayState(messageEntity.getUniqueId(), 0);

          updateDbPlayState(messageEntity.getUniqueId(), 0);
          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(
          new Action1<Object>() {
            @Override
            public void call(Object o) {
              chatAdapter.notifyDataSetChanged();
            }
          });
    } else {
      clearExpressPlayAnimation(messageEntity.getUniqueId());

      int emoId = Integer.parseInt(messageEntity.getContent());

      audioManager.startPlayExpress(getFileIdByEmoId(emoId), new AudioPlayCompleted(messageEntity.getUniqueId()));

      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
          updatePlayState(messageEntity.getUniqueId(), 1);

          updateDbPlayState(messageEntity.getUniqueId(), 1);

          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(this.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
        @Override
        public void call(Object o) {
          chatAdapter.notifyDataSetChanged();
        }
      } );
    }
  }

  /**
   * Called from the expression panel: stores an expression message under package id "1" with the
   * emoji id as content, appends it, and sends it once the row exists.
   */
  @Override
  public void sendExpress(final int emojiId) {
    Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
      @Override
      public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
        FamilyMessageEntity entity = insertExpresssMsg("1", emojiId);
        subscriber.onNext(entity);
        subscriber.onCompleted();
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<FamilyMessageEntity>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMessageEntity>() {
      @Override
      public void call(FamilyMessageEntity messageEntity) {
        hideEmpty();
        chatData.add(messageEntity);
        chatAdapter.setData(chatData);
        delayScrollToBottom();
        sendExpressionMsg(messageEntity.getPackageId(), Integer.parseInt(messageEntity.getContent()), messageEntity.getUniqueId());
      }
    } );
  }

  /**
   * Uploads the recorded file for the selected device. Success hands the returned URL to
   * sendVoiceMsg; failure marks the message 1, and content stays empty so clickRetry uploads
   * again.
   */
  private void uploadVoiceFile(final FamilyMessageEntity entity) {
    UploadToken uploadToken = new UploadToken();
    uploadToken.sn = Preferences.getSelectedPad();
    uploadToken.file = new File(entity.getCachePath());
    PostFile2OOSBuilder.getInstance().doVioceUpload(uploadToken, new UploadSuccCallBack() {

      @Override
      public void succ(String string, UploadToken uploadToken) {
        CLog.e("zt", "上传成功，下载地址为:" + string);
        sendVoiceMsg(string, entity.getMsgSize(), entity.getUniqueId());
      }

      @Override
      public void fail(String rs, int step, UploadToken uploadToken) {
        CLog.e("zt", "上传失败，失败步骤：" + step);

        Observable.create(new Observable.OnSubscribe<Object>() {
          @Override
          public void call(Subscriber<? super Object> subscriber) {
            updateDbMsgState(entity.getUniqueId(), 1);
            updateMsgState(entity.getUniqueId(), 1);
            subscriber.onNext(new Object());
            subscriber.onCompleted();
          }
        } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
            AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
          @Override
          public void call(Object o) {
            chatAdapter.notifyDataSetChanged();
          }
        } );
      }

      @Override
      public void progress(int step, int progress) {
      }
    } );
  }

  /**
   * Sends text as type 1 with the body {"message": text}. The network call runs on io and its Head
   * comes back to main. A second io step stores state 0 on errorCode 0, or 1 otherwise (including
   * a null Head), before a main-thread refresh. A JSONException emits nothing, so the message
   * keeps state 2.
   */
  private void sendTextMsg(final String textContent, final String uniqueId) {
    Observable.create(new Observable.OnSubscribe<Head>() {
      @Override
      public void call(Subscriber<? super Head> subscriber) {
        try {
          JSONObject jo = new JSONObject();
          jo.put("message", textContent);
          Head head = MachineApi.chatSendMsg(Preferences.getSelectedPad(), String.valueOf(1), jo.toString());
          subscriber.onNext(head);
          subscriber.onCompleted();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<Head>bindUntilEvent(FragmentEvent.DETACH)).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Head>() {
          @Override
          public void call(final Head head) {
            Observable.create(new Observable.OnSubscribe<Object>() {
              @Override
              public void call(Subscriber<? super Object> subscriber) {
                if (head != null && head.errorCode == 0) {
                  CLog.e("errcode", "成功  错误码:" + head.getErrorCode());

                  updateDbMsgState(uniqueId, 0);
                  updateMsgState(uniqueId, 0);
                  // Statistics get the text length; on failure they are only recorded when a Head
                  // came back.
                  QHStatAgentHelper.doFamilyGroupStick("text", 0, textContent.length());
                } else {
                  CLog.e("errcode", "失败  错误码:" + (head != null ? head.getErrorCode() : "") + "---错误消息:"
                      + (head != null ? head.getErrorMsg() : ""));

                  updateDbMsgState(uniqueId, 1);
                  updateMsgState(uniqueId, 1);
                  if (head != null) {
                    QHStatAgentHelper.doFamilyGroupStick("text", head.getErrorCode(), textContent.length());
                  }
                }
                subscriber.onNext(new Object());
                subscriber.onCompleted();
              }
            } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
              @Override
              public void call(Object o) {
                chatAdapter.notifyDataSetChanged();
              }
            } );
          }
        } );
  }

  /**
   * The URL is saved as the message content before the request, so a failed send can be retried by
   * clickRetry without uploading again. The body carries the duration in seconds and downUrl, with
   * server type 3.
   */
  private void sendVoiceMsg(final String downloadUrl, final int duration, final String uniqueId) {
    Observable.create(new Observable.OnSubscribe<Head>() {
      @Override
      public void call(Subscriber<? super Head> subscriber) {
        updateDbDownloadUrl(uniqueId, downloadUrl);

        updateDownloadUrl(uniqueId, downloadUrl);
        try {
          JSONObject jo = new JSONObject();
          jo.put("duration", duration);
          jo.put("downUrl", downloadUrl);
          Head head = MachineApi.chatSendMsg(Preferences.getSelectedPad(), String.valueOf(3), jo.toString());
          subscriber.onNext(head);
          subscriber.onCompleted();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<Head>bindUntilEvent(FragmentEvent.DETACH)).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Head>() {
          @Override
          public void call(final Head head) {
            Observable.create(new Observable.OnSubscribe<Object>() {
              @Override
              public void call(Subscriber<? super Object> subscriber) {
                if (head != null && head.errorCode == 0) {
                  CLog.e("zt", "发送语音成功");
                  updateDbMsgState(uniqueId, 0);
                  updateMsgState(uniqueId, 0);
                  // For audio, statistics record the duration in place of a length.
                  QHStatAgentHelper.doFamilyGroupStick("audio", 0, duration);
                } else {
                  CLog.e("zt", "发送语音失败");
                  updateDbMsgState(uniqueId, 1);
                  updateMsgState(uniqueId, 1);
                  if (head != null) {
                    QHStatAgentHelper.doFamilyGroupStick("audio", head.getErrorCode(), duration);
                  }
                }
                subscriber.onNext(new Object());
                subscriber.onCompleted();
              }
            } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
              @Override
              public void call(Object o) {
                chatAdapter.notifyDataSetChanged();
              }
            } );
          }
        } );
  }

  /**
   * The body carries pkId and the emoji id as a string, with server type 2; result handling
   * matches sendTextMsg, with zero as the statistics size.
   */
  private void sendExpressionMsg(final String packageType, final int emojiId, final String uniqueId) {

    Observable.create(new Observable.OnSubscribe<Head>() {
      @Override
      public void call(Subscriber<? super Head> subscriber) {
        try {

          JSONObject jo = new JSONObject();
          jo.put("pkId", packageType);
          jo.put("emojiId", String.valueOf(emojiId));
          Head head = MachineApi.chatSendMsg(Preferences.getSelectedPad(), String.valueOf(2), jo.toString());
          subscriber.onNext(head);
          subscriber.onCompleted();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<Head>bindUntilEvent(FragmentEvent.DETACH)).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Head>() {
          @Override
          public void call(final Head head) {
            Observable.create(new Observable.OnSubscribe<Object>() {
              @Override
              public void call(Subscriber<? super Object> subscriber) {
                if (head != null && head.errorCode == 0) {
                  CLog.e("zt", "发送表情成功");
                  updateDbMsgState(uniqueId, 0);
                  updateMsgState(uniqueId, 0);
                  QHStatAgentHelper.doFamilyGroupStick("effect", 0, 0);
                } else {
                  CLog.e("zt", "发送表情失败");
                  updateDbMsgState(uniqueId, 1);
                  updateMsgState(uniqueId, 1);
                  if (head != null) {
                    QHStatAgentHelper.doFamilyGroupStick("effect", head.getErrorCode(), 0);
                  }
                }
                subscriber.onNext(new Object());
                subscriber.onCompleted();
              }
            } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
              @Override
              public void call(Object o) {
                chatAdapter.notifyDataSetChanged();
              }
            } );
          }
        } );
  }

  /**
   * Builds the outgoing row for the selected device: owner 0, a random UUID that every later
   * update uses to find it, hadRead 0, and state 2 until the send completes. Runs on io because it
   * writes to the database.
   */
  private FamilyMessageEntity insertMyTextMsg(String textConetnt) {
    FamilyMessageEntity entity = new FamilyMessageEntity();
    entity.setSn(Preferences.getSelectedPad());
    entity.setOwner(0);
    entity.setMsgType(TEXT_TYPE - 1);
    entity.setAvatarUrl(AccUtil.getInstance().getAvatorUrl());
    entity.setSendTime(System.currentTimeMillis());
    entity.setUniqueId(UUID.randomUUID().toString());
    entity.setHadRead(0);
    entity.setMsgState(2);
    entity.setContent(textConetnt);
    FamilyGroupWrapper.getInstance().insertChatMsg(entity);
    return entity;
  }

  /**
   * Voice rows keep the local file in cachePath and the duration in seconds in msgSize; content
   * stays empty until an upload URL is known.
   */
  private FamilyMessageEntity insertMyVoiceMsg(String localPath, int duration) {
    FamilyMessageEntity entity = new FamilyMessageEntity();
    entity.setSn(Preferences.getSelectedPad());
    entity.setOwner(0);
    entity.setMsgType(1);
    entity.setCachePath(localPath);
    entity.setMsgSize(duration);
    entity.setAvatarUrl(AccUtil.getInstance().getAvatorUrl());
    entity.setSendTime(System.currentTimeMillis());
    entity.setUniqueId(UUID.randomUUID().toString());
    entity.setHadRead(0);
    entity.setMsgState(2);
    FamilyGroupWrapper.getInstance().insertChatMsg(entity);
    return entity;
  }

  /**
   * The emoji id is stored as text in content and read back with parseInt when sent or played.
   */
  private FamilyMessageEntity insertExpresssMsg(String packageId, int emojiId) {
    FamilyMessageEntity entity = new FamilyMessageEntity();
    entity.setSn(Preferences.getSelectedPad());
    entity.setOwner(0);
    entity.setMsgType(2);
    entity.setAvatarUrl(AccUtil.getInstance().getAvatorUrl());
    entity.setSendTime(System.currentTimeMillis());
    entity.setUniqueId(UUID.randomUUID().toString());
    entity.setHadRead(0);
    entity.setMsgState(2);
    entity.setPackageId(packageId);
    entity.setContent(String.valueOf(emojiId));
    FamilyGroupWrapper.getInstance().insertChatMsg(entity);
    return entity;
  }

  /**
   * Loads the page of stored messages for the selected device starting at offset start, and
   * prepends it. A non-empty page clears isOver. An empty page sets isOver and shows the empty
   * view if nothing is loaded, and a null result changes nothing.
   */
  private void getData(final int start, final boolean needSroll) {
    Observable.create(new Observable.OnSubscribe<ArrayList<FamilyMessageEntity>>() {
      @Override
      public void call(Subscriber<? super ArrayList<FamilyMessageEntity>> subscriber) {
        ArrayList<FamilyMessageEntity> msgList = FamilyGroupWrapper.getInstance().getChatListBySn(Preferences.getSelectedPad(), start);

        subscriber.onNext(msgList);
        subscriber.onCompleted();
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<ArrayList<FamilyMessageEntity>>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<FamilyMessageEntity>>() {
      @Override
      public void call(ArrayList<FamilyMessageEntity> familyMessageEntities) {
        if (familyMessageEntities != null && familyMessageEntities.size() > 0) {
          hideEmpty();
          // A new list is built with the page first and the current messages after, then swapped
          // in, so older history appears above what is already shown.
          CopyOnWriteArrayList<FamilyMessageEntity> tmp = new CopyOnWriteArrayList<FamilyMessageEntity>();
          tmp.addAll(familyMessageEntities);
          tmp.addAll(chatData);
          // The old list is emptied before the swap; io tasks already iterating it keep their own
          // copy-on-write snapshot.
          chatData.clear();
          chatData = tmp;
          chatAdapter.setData(chatData);
          // Only the initial load and reloads pass true; paging from the scroll listener passes
          // false.
          if (needSroll) {
            delayScrollToBottom();
          }

          isOver = false;
        } else if (familyMessageEntities != null && familyMessageEntities.size() == 0) {
          if (chatData != null && chatData.size() == 0) {
            showEmpty();
          }

          isOver = true;
        }
      }
    } );
  }

  /**
   * Updates the in-memory entity with this uniqueId, stopping at the first match; an unknown id
   * changes nothing. Each Db counterpart below writes the same field by column name, scoped to the
   * selected device.
   */
  private void updateMsgState(String uniqueId, int state) {
    for (FamilyMessageEntity entity : chatData) {
      if (TextUtils.equals(uniqueId, entity.getUniqueId())) {
        entity.setMsgState(state);
        break;
      }
    }
  }

  /**
   * msgState values written in this class: 2 while sending, 0 after the server accepts, 1 after a
   * failure.
   */
  private void updateDbMsgState(String uniqueId, int state) {
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("msgState", state);
    FamilyGroupWrapper.getInstance().updateChatInfo(Preferences.getSelectedPad(), uniqueId, param);
  }

  private void updateDownloadUrl(String uniqueId, String downloadUrl) {
    for (FamilyMessageEntity entity : chatData) {
      if (TextUtils.equals(uniqueId, entity.getUniqueId())) {
        entity.setContent(downloadUrl);
        break;
      }
    }
  }

  private void updateDbDownloadUrl(String uniqueId, String downloadUrl) {
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("content", downloadUrl);
    FamilyGroupWrapper.getInstance().updateChatInfo(Preferences.getSelectedPad(), uniqueId, param);
  }

  private void updateLocalPath(String uniqueId, String localPath) {
    for (FamilyMessageEntity entity : chatData) {
      if (TextUtils.equals(uniqueId, entity.getUniqueId())) {
        entity.setCachePath(localPath);
        break;
      }
    }
  }

  private void updateDbLocalPath(String uniqueId, String localPath) {
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("cachePath", localPath);
    FamilyGroupWrapper.getInstance().updateChatInfo(Preferences.getSelectedPad(), uniqueId, param);
  }

  private void updateHadRead(String uniqueId, int hadRead) {
    for (FamilyMessageEntity entity : chatData) {
      if (TextUtils.equals(uniqueId, entity.getUniqueId())) {
        entity.setHadRead(hadRead);
        break;
      }
    }
  }

  private void updateDbHadRead(String uniqueId, int hadRead) {
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("hadRead", hadRead);
    FamilyGroupWrapper.getInstance().updateChatInfo(Preferences.getSelectedPad(), uniqueId, param);
  }

  private void updatePlayState(String uniqueId, int playing) {
    for (FamilyMessageEntity entity : chatData) {
      if (TextUtils.equals(uniqueId, entity.getUniqueId())) {
        entity.setIsPlaying(playing);
        break;
      }
    }
  }

  private void updateDbPlayState(String uniqueId, int playing) {
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("isPlaying", playing);
    FamilyGroupWrapper.getInstance().updateChatInfo(Preferences.getSelectedPad(), uniqueId, param);
  }

  @Override
  public Object actionPerformed(int actionCode, Object... args) {
    switch (actionCode) {
      case 65929240:
        // Clearing and resetting the adapter first drops the old rows before the reload arrives.
        chatData.clear();
        chatAdapter.setData(chatData);
        getData(0, true);
        break;
      case 590151695:
      case 590151696:
        final FamilyMessageEntity messageEntity = (FamilyMessageEntity) args[0];
        if (messageEntity != null && (TextUtils.equals(messageEntity.getSn(), Preferences.getSelectedPad()))) {
          hideEmpty();
          chatData.add(messageEntity);
          chatAdapter.setData(chatData);
          delayScrollToBottom();
        }
        break;
      default:
        break;
    }
    return null;
  }

  @Override
  public int getProperty() {
    return 0;
  }

  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {

  }

  /**
   * Infers keyboard show and hide from the host root's bottom edge. A shrink of more than
   * keyHeight is a pop and a growth of more than keyHeight a hide; zero bottoms, as on a first
   * layout, are ignored. With keyHeight 640: 1800 to 1000 is a pop, 1000 to 1800 a hide, and 1800
   * to 1500 neither.
   */
  private class MyLayoutChangeListener implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      //只在家庭群聊界面被选中时处理键盘弹出和收起
      if (mainActivity.selectFamilyGroup()) {
        if ((oldBottom != 0 && bottom != 0) &&
            (oldBottom - bottom > keyHeight)) {
          // Below KitKat the handling is posted so it runs after the current layout pass rather
          // than inside it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handlerKeyBoardPop(oldBottom, bottom);
          } else {
            myHandler.post(new Runnable() {
              @Override
              public void run() {
                handlerKeyBoardPop(oldBottom, bottom);
              }
            });
          }
        } else if ((oldBottom != 0 && bottom != 0) &&
            (bottom - oldBottom > keyHeight)) {
          keyboardShow = false;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handlerKeyBoardHide();
          } else {
            myHandler.post(new Runnable() {
              @Override
              public void run() {
                handlerKeyBoardHide();
              }
            });
          }
        }
      }
    }
  }

  /**
   * Maps emoji ids 1 to 8 to the raw sounds emo1 to emo8; any other id, such as 0 or 9, falls back
   * to emo1.
   */
  private int getFileIdByEmoId(int emoId) {
    int fileId = R.raw.emo1;
    switch (emoId) {
      case 1:
        fileId = R.raw.emo1;
        break;
      case 2:
        fileId = R.raw.emo2;
        break;
      case 3:
        fileId = R.raw.emo3;
        break;
      case 4:
        fileId = R.raw.emo4;
        break;
      case 5:
        fileId = R.raw.emo5;
        break;
      case 6:
        fileId = R.raw.emo6;
        break;
      case 7:
        fileId = R.raw.emo7;
        break;
      case 8:
        fileId = R.raw.emo8;
        break;
    }
    return fileId;
  }

  /**
   * On io, clears the playing mark of the first voice or expression message that is marked playing
   * and whose id differs from expressUniqueId, in memory and in the database, then refreshes. The
   * break means at most one mark is cleared per call.
   */
  private void clearExpressPlayAnimation(final String expressUniqueId) {
    Observable.create(new Observable.OnSubscribe<Object>() {
      @Override
      public void call(Subscriber<? super Object> subscriber) {
        for (FamilyMessageEntity entity : chatData) {
          if ((entity.getMsgType() == 1 || entity.getMsgType() == 2) && entity.getIsPlaying() == 1) //正在播放的语音或者表情
          {
            if (!TextUtils.equals(expressUniqueId, entity.getUniqueId())) //不是当前点击的表情
            {
              updatePlayState(entity.getUniqueId(), 0);

              updateDbPlayState(entity.getUniqueId(), 0);
              break;
            }
          }
        }
        subscriber.onNext(new Object());
        subscriber.onCompleted();
      }
    } ).subscribeOn(Schedulers.io()).compose(this.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
      @Override
      public void call(Object o) {
        chatAdapter.notifyDataSetChanged();
      }
    } );
  }

  /**
   * Completion listener for voice clips. If the clip had been unread, it goes on to the next
   * unread recording from someone else further down the list.
   */
  private class UnreadAudioCompleted implements MediaPlayer.OnCompletionListener {

    private boolean unRead;
    private int pos;
    private FamilyMessageEntity playEntity;

    public UnreadAudioCompleted(boolean unRead, int p, FamilyMessageEntity entity) {
      this.unRead = unRead;
      this.pos = p;
      this.playEntity = entity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

      // pos is looked up again from the message captured when playback started, as the list may
      // have changed since.
      final FamilyMessageEntity messageEntity = playEntity;
      for (int i = 0; i < chatData.size(); i++) {
        if (TextUtils.equals(messageEntity.getUniqueId(), chatData.get(i).getUniqueId())) {
          pos = i;
          break;
        }
      }

      // The finished clip's playing mark is cleared whether or not a next clip follows.
      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {

          updateDbPlayState(messageEntity.getUniqueId(), 0);

          updatePlayState(messageEntity.getUniqueId(), 0);

          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
        @Override
        public void call(Object o) {
          chatAdapter.notifyDataSetChanged();
        }
      } );

      // Scans forward from pos + 1 for the first owner 1 voice message with hadRead 1 and records
      // its index in pos. If none is found, a freshly constructed entity is emitted, and only an
      // entity with a non-empty sn is played. playOtherAudio gives the found clip another listener
      // with unRead true, so consecutive unread recordings play in turn.
      if (unRead) {
        scription =
            Observable.create(new Observable.OnSubscribe<FamilyMessageEntity>() {
          @Override
          public void call(Subscriber<? super FamilyMessageEntity> subscriber) {
            FamilyMessageEntity en = new FamilyMessageEntity();
            for (int i = pos + 1; i < chatData.size(); i++) {
              FamilyMessageEntity entity = chatData.get(i);
              if (entity.getOwner() == 1 && entity.getMsgType() == 1) //别人的录音
              {
                if (entity.getHadRead() == 1) //未读的
                {
                  pos = i;
                  en = entity;
                  break;
                }
              }
            }
            subscriber.onNext(en);
            subscriber.onCompleted();
          }
        } ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(
            thisInstance.<FamilyMessageEntity>bindUntilEvent(FragmentEvent.DETACH)).subscribe(new Action1<FamilyMessageEntity>() {
          @Override
          public void call(FamilyMessageEntity entity) {
            if (!TextUtils.isEmpty(entity.getSn())) {
              playOtherAudio(entity, pos);
            }
          }
        } );
        // Kept in scription and in the composite so a manual play, onStop or onDestroyView can
        // stop the chain.
        mLoadDataSubscription.add(scription);
      }
    }
  }

  /**
   * Clears the playing mark of one expression message, in memory and the database, when its sound
   * ends.
   */
  private class AudioPlayCompleted implements MediaPlayer.OnCompletionListener {

    private String uniqueId;

    public AudioPlayCompleted(String uniqueId) {
      this.uniqueId = uniqueId;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

      Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
          updatePlayState(uniqueId, 0);

          updateDbPlayState(uniqueId, 0);
          subscriber.onNext(new Object());
          subscriber.onCompleted();
        }
      } ).subscribeOn(Schedulers.io()).compose(thisInstance.<Object>bindUntilEvent(FragmentEvent.DETACH)).observeOn(
          AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
        @Override
        public void call(Object o) {
          chatAdapter.notifyDataSetChanged();
        }
      } );
    }
  }

  /**
   * Called before any manual play and in onStop, so a tapped item is never overtaken by a pending
   * auto-play.
   */
  private void stopNextUnreadPlay() {
    if (scription != null && !scription.isUnsubscribed()) {
      scription.unsubscribe();
    }
  }

  private void btnVibrator() {
    Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
    // Pattern {0, 100}: no delay, then 100 ms of vibration; repeat index -1 plays it once.
    long[] pattern = { 0, 100 };
    vibrator.vibrate(pattern, -1);
  }

  /**
   * Public hook for the host to silence playback; play marks are cleared only when audio is
   * actually playing.
   */
  public void stopVoice() {

    if (audioManager != null) {
      if (audioManager.isPlayAudio()) {
        clearExpressPlayAnimation("");
      }

      audioManager.pauseMediaPlayer();
    }
  }

  /**
   * Moves to the end by installing a fresh LinearLayoutManager whose stackFromEnd is chosen from
   * what is visible. If layout has not placed anything yet, the old setting is kept. If all items
   * fit on screen they stack from the top, so a short chat is not pushed to the bottom. Otherwise
   * they stack from the end, which shows the newest message, and an empty list stacks from the
   * top.
   */
  private void scrollToBottom() {
    if (chatList != null) {
      if (mListLayoutManager.getItemCount() > 0) {
        if (mListLayoutManager.findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION &&
            mListLayoutManager.findLastCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION)//布局未完成找不到位置
        {
          boolean tmp = mListLayoutManager.getStackFromEnd();
          mListLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
          chatList.setLayoutManager(mListLayoutManager);
          mListLayoutManager.setStackFromEnd(tmp);

          CLog.e("familygroup", "scrollToBottom  没有找到位置");
        } else if (mListLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0 &&
            mListLayoutManager.findLastCompletelyVisibleItemPosition() >= (mListLayoutManager.getItemCount() - 1))//第一个或最后一个都在内部
        {
          mListLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
          chatList.setLayoutManager(mListLayoutManager);
          mListLayoutManager.setStackFromEnd(false);

          CLog.e("familygroup", "scrollToBottom 在屏幕里面");
        } else {
          mListLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
          chatList.setLayoutManager(mListLayoutManager);
          mListLayoutManager.setStackFromEnd(true);

          CLog.e("familygroup", "scrollToBottom 第一个或最后一个在屏幕外面");
        }
      } else//无数据
      {
        mListLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        chatList.setLayoutManager(mListLayoutManager);
        mListLayoutManager.setStackFromEnd(false);

        CLog.e("familygroup", "scrollToBottom  无数据");
      }
    }
  }

  /**
   * The 100 ms delay lets the adapter lay out newly added rows before visible positions are
   * checked.
   */
  private void delayScrollToBottom() {
    if (chatList != null) {
      Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
          new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              scrollToBottom();
            }
          });
    }
  }

  /**
   * Null checks cover calls arriving after ButterKnife.unbind in onDestroyView.
   */
  private void showEmpty() {
    if (emptyView != null && emptyView.getVisibility() == View.GONE) {
      Utils.ensureVisbility(emptyView, View.VISIBLE);
    }
  }

  private void hideEmpty() {
    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
      Utils.ensureVisbility(emptyView, View.GONE);
    }
  }

  /**
   * Removes every ".aac" in the path and appends ".wav": "/a/voice.aac" becomes "/a/voice.wav",
   * and a path without that extension just gains ".wav".
   */
  private String getWavFilePath(String aacFilePath) {
    String wavFilePath;
    wavFilePath = aacFilePath.replace(".aac", "") + ".wav";

    return wavFilePath;
  }

  /**
   * Writes the WAV next to the source, at the path getWavFilePath gives, which is where the play
   * calls look for it.
   */
  private void convertAacToWav(String path) {
    Faad2 faad = new Faad2();
    faad.convertToWav(path, getWavFilePath(path));
  }

  private boolean isConvertedWavFileExisted(String convertedWavFilepath) {
    boolean isExisted;
    File convertWavFile = new File(convertedWavFilepath);
    isExisted = convertWavFile.exists();
    return isExisted;
  }
}
