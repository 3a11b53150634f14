package com.qihoo360.homecamera.mobile.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.qihoo360.homecamera.machine.business.JsonManager;
import com.qihoo360.homecamera.machine.business.SettingTask;
import com.qihoo360.homecamera.machine.business.TaskExecutor;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.UpdateInfo;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

/**
 * A story machine's firmware upgrade: the prompt for a newer version, the upgrade command, the
 * waiting dialog and its end. The machine's receipt reaches the asker (590151693 with this
 * from tag), who then calls setUpdateSuccess or closeFmLoadingDialog/showFailedDialog; a
 * command that gets no answer reaches handler.
 */
public class VersionManager {

    public interface SuccessCallBackInterface {
        void updateSuccessCallBack();
    }

    private final Context mContext;
    private final String mSn;
    private final int mSystemCode;
    private final String mFrom;
    private final Handler mHandler;
    private CamAlertDialog mLoadingDialog;

    /** systemCode: the firmware the machine runs; from: tag of the asker in the answers. */
    public VersionManager(Context context, String sn, int systemCode, String from, Handler handler) {
        mContext = context;
        mSn = sn;
        mSystemCode = systemCode;
        mFrom = from;
        mHandler = handler;
    }

    /** Offers the newer firmware; agreeing sends the upgrade command and waits. */
    public void handlerFMUpdate(UpdateInfo info) {
        if (info == null || info.getHasNew() != 1) {
            return;
        }
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.firmware_upgrade_title));
        builder.setTipMessage(mContext.getString(R.string.firmware_upgrade_msg));
        builder.setTipMessageColor(0xFF666666);
        builder.setPositiveButton(mContext.getString(R.string.firmware_upgrade_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpgrade();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.tips_58), null);
        builder.show();
    }

    private void startUpgrade() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.firmware_upgrading));
        builder.setCancelable(false);
        mLoadingDialog = builder.show();
        TaskExecutor.Execute(new SettingTask(mContext, mSn, SettingTask.FM_UPGRADE,
                JsonManager.getFMUpgradeContent(mSystemCode), mHandler, mFrom));
    }

    public void closeFmLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    public void showFailedDialog() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.firmware_upgrade_failed));
        builder.setPositiveButton(R.string.already_know, null);
        builder.show();
    }

    /** The machine reported the new firmware installed. */
    public void setUpdateSuccess(SuccessCallBackInterface callBack) {
        closeFmLoadingDialog();
        if (callBack != null) {
            callBack.updateSuccessCallBack();
        }
    }
}
