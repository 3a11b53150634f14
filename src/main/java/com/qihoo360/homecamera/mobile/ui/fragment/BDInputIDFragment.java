/*
 * A fragment where the user types a code to bind or join a device. It sends that code to the
 * camera manager or the share manager and handles their asynchronous results. The fragment listens
 * on both managers from onAttach until onDestroy, so results reach actionPerformed only within
 * that window. Pressing OK picks a request using the static BDEntryFragment.sConnType and, outside
 * mode 3, the code's first letter; it then shows a loading dialog and hides the keyboard. Each
 * handled result closes that dialog and then either shows a message, opens a follow-up activity
 * and finishes the host, or passes share info to the host through setMode.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.ShareGetInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AndroidUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.MagicTextLengthWatcher;
import com.qihoo360.homecamera.mobile.utils.ToastUtil;
import com.qihoo360.homecamera.mobile.widget.BtnWithFont;
import com.qihoo360.homecamera.mobile.widget.EditTextWithFont;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

public class BDInputIDFragment extends Fragment implements View.OnClickListener, ActionListener {

    private TextViewWithFont mTitle;
    private ImageView mBack;
    private EditTextWithFont mNumber;
    private ImageView mDelete;
	private BtnWithFont mOK;
    /**
     * Holds the code from the last OK press, so that the share-info result handler can pass it to
     * the host's setMode.
     */
    private String mCodeNumber;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is registered on both managers because OK can start a request on either
		// one, and every result arrives through actionPerformed.
		GlobalManager.getInstance().getCameraManager().registerActionListener(this);
		GlobalManager.getInstance().getShareManager().registerActionListener(this);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_device_me2, null);
        mTitle = (TextViewWithFont) view.findViewById(R.id.bind_device_me2_title);
        mBack = (ImageView) view.findViewById(R.id.bind_device_me2_back);
        mNumber = (EditTextWithFont) view.findViewById(R.id.bind_device_me2_input_number);
        mNumber.requestFocus();
        mDelete = (ImageView)view.findViewById(R.id.username_delete_btn);
        mOK = (BtnWithFont) view.findViewById(R.id.bind_device_me2_input_ok);
        
        // After the superclass handling, OK is enabled only while the text is non-empty; clearing
        // the text with the delete button disables it again.
        mNumber.addTextChangedListener(new MagicTextLengthWatcher(16,mNumber) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if(TextUtils.isEmpty(s)){
                    mOK.setEnabled(false);
                }else{
                    mOK.setEnabled(true);
                }
            }
        });

        mBack.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mOK.setOnClickListener(this);
        
        // The title depends on the static mode set by BDEntryFragment. Any value other than 1 to 3
        // keeps the title and OK label from the layout.
        if(BDEntryFragment.sConnType == 1){
        	mTitle.setText(R.string.bind_device_title2);
        }else if(BDEntryFragment.sConnType == 2){
            mTitle.setText(R.string.bind_device_family);
        }else if(BDEntryFragment.sConnType == 3){
            mTitle.setText(R.string.bind_device_friend);
            view.findViewById(R.id.tv_robot_add_robot).setVisibility(View.VISIBLE);
            mOK.setText(R.string.bind_device_next_step);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.bind_device_me2_back:
        	BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();
        	// The host handles the back navigation, and then the keyboard opened by the focused
        	// input is dismissed.
        	act.goBack();
            AndroidUtil.hideSoftInput(getActivity(), mNumber.getWindowToken());
        	break;
        case R.id.username_delete_btn:
            mNumber.setText("");
            mNumber.requestFocus();
            break;
        case R.id.bind_device_me2_input_ok:
            // The fragment may already be detached; every later step casts or uses the activity.
            if(getActivity() == null){
                return;
            }
            mCodeNumber = mNumber.getText().toString();
            // The empty check also guarantees at least one character for the substring(0, 1) call
            // below.
            if(TextUtils.isEmpty(mCodeNumber)){
                CameraToast.show(getActivity(), R.string.bind_device_me_input_hint, 1);
                break;
            }
            // Mode 3 sends every code to the share-info lookup, whatever its first letter.
            if(BDEntryFragment.sConnType == 3){
                ((BindDeviceFrameActivity)getActivity()).showTipsDialog("正在查找，请稍候...", R.drawable.icon_loading, 10000, true);
                GlobalManager.getInstance().getShareManager().asyncShareGetInfo(mCodeNumber);
            }else{
                // The first character picks the request, ignoring case: "F12" goes to
                // asyncShareAccept, "n34" to asyncLoadBindDevice and "S56" to asyncShareGetInfo.
                // Any other letter shows a toast and breaks before the loading dialog and the
                // keyboard step.
                String type = mCodeNumber.substring(0, 1);
                if (type.equalsIgnoreCase("f")){
                    if(!TextUtils.isEmpty(mCodeNumber)){
                        GlobalManager.getInstance().getShareManager().asyncShareAccept("", mCodeNumber, "1","2", "1");
                    }
                } else if (type.equalsIgnoreCase("n")){
                    GlobalManager.getInstance().getCameraManager().asyncLoadBindDevice(mCodeNumber, "1");
                } else if (type.equalsIgnoreCase("s")){
                    GlobalManager.getInstance().getShareManager().asyncShareGetInfo(mCodeNumber);
                } else {
                    CameraToast.show(getString(R.string.tips_32), 0);
                    break;
                }
                
                ((BindDeviceFrameActivity)getActivity()).showTipsDialog(getString(R.string.wait_process), R.drawable.icon_loading, 10000, true);
            }
            
            // The keyboard is hidden on both request paths, after the loading dialog has been
            // shown.
            if(mNumber != null){
                 ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mNumber.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onAttach, so the managers stop calling back into a
		// destroyed fragment.
		GlobalManager.getInstance().getCameraManager().removeActionListener(this);
		GlobalManager.getInstance().getShareManager().removeActionListener(this);
	}

	@Override
	public Object actionPerformed(int actionCode, Object... args)
	{
		// Each handled action code first hides the loading dialog opened in onClick and returns
		// true. Any other code returns Actions.ACTION_NOT_PROCESSED.
		switch (actionCode)
		{
			case 65929220:
				((BindDeviceFrameActivity)getActivity()).hideTipsDialog();
				CameraToast.showToast(getActivity(), "已经成功绑定");
				// args[0] carries the device sn. It is handed to SettingDetialActivity together
				// with an entry key and a bind_succeed flag.
				String sn = (String)args[0];
				//进入详情
				Intent intent = new Intent(getActivity(), SettingDetialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sn", sn);
                intent.putExtras(bundle);
                intent.putExtra("key", "PAD_HEAD_BIND_ITEM");//进入页面key
                intent.putExtra("bind_succeed", true);
                startActivity(intent);
                // The host activity is finished after the detail screen starts, ending the bind
                // flow.
                getActivity().finish();
				
				return true;
			case 65929227:
                ((BindDeviceFrameActivity)getActivity()).hideTipsDialog();
                CameraToast.showToast(getActivity(), "设备已经被绑定");
				return true;
			case 65929221:
			    ((BindDeviceFrameActivity)getActivity()).hideTipsDialog();
				CameraToast.showErrorToast(getString(R.string.tips_32));
				return true;
			case 66256899:
			    ((BindDeviceFrameActivity)getActivity()).hideTipsDialog();
			    CameraToast.showToast(getActivity(), "添加摄像机成功");
				// When args[0] is "1", PadRelaxActivity opens for the sn in args[1] as a
				// non-master; the host is finished in both cases.
				if (((String)args[0]).equals("1")) {
                    Intent relaxIntent = new Intent(getActivity(), PadRelaxActivity.class);
                    relaxIntent.putExtra("sn", (String)args[1]);
                    relaxIntent.putExtra("is_master", false);
                    startActivity(relaxIntent);
                }
				getActivity().finish();
                return true;
            case 66256900:
                ((BindDeviceFrameActivity)getActivity()).hideTipsDialog();
                // args[0] holds an error code. 26 shows tips_31, 61 shows the message text from
                // args[1], and any other value shows tips_30.
                if((Integer)args[0] == 26)
                {
                    CameraToast.showErrorToast(getActivity(),R.string.tips_31);
                }
                else if ((Integer)args[0] == 61) {
                    CameraToast.showErrorToast(getActivity(),(String)args[1]);
                }
                else{
                    CameraToast.showErrorToast(getActivity(),R.string.tips_30);
                }
                return true;
			case 66256903:
                BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();
                act.hideTipsDialog();
                ShareGetInfoEntity entity = (ShareGetInfoEntity)args[0];
                // If the looked-up sn matches the host's own getmSn, a hint toast is shown.
                // Otherwise the host switches to mode 6 with the submitted code and the entity.
                if(entity.data.sn.equalsIgnoreCase(act.getmSn())){
                    ToastUtil.showToast(act, R.string.bind_device_friend_self_hint, 1);
                }else{
                    act.setMode(6, mCodeNumber, entity);
                }
                return true;
			case 66256904:
			    // This reuses the act variable declared in the previous case, since both cases
			    // share the switch's scope.
			    act = (BindDeviceFrameActivity) getActivity();
			    act.hideTipsDialog();
                CameraToast.showToast(getActivity(), getString(R.string.tips_32));
                return true;
		}
		return Actions.ACTION_NOT_PROCESSED;
	}

    @Override
    public int getProperty() {
        // The listener reports a fixed property of 0 to the managers.
        return 0;
    }
    
    @Override
    public void onResume() {
        // The page-start statistic is paired with the page-end in onPause under the same page
        // name, and both are also logged.
        QHStatAgent.onPageStart(getActivity(), "BDInputIDFragment");
        CLog.i("tester","BDInputIDFragment onPageStart");
        super.onResume();
    }
	
    @Override
    public void onPause() {
    	QHStatAgent.onPageEnd(getActivity(), "BDInputIDFragment");
        CLog.i("tester","BDInputIDFragment onPageEnd");
        super.onPause();
    }  
}
