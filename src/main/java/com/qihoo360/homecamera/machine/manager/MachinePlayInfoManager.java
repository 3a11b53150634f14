package com.qihoo360.homecamera.machine.manager;

import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;

/**
 * Tells the story machine screens what the push channel brings: family group messages, online
 * state, and the reports a story machine sends (see BusinessManager).
 */
public class MachinePlayInfoManager extends ActionPublisherWithThreadPoolBase {

    /** args: MachineDeviceInfo, sn, the page that asked ("from"). */
    public static final int ACTION_DEVICE_INFO = 590151691;
    /** args: UpgradeReceipt, sn, the page that asked ("from"). */
    public static final int ACTION_UPGRADE_RECEIPT = 590151693;
    /** args: the state (1 online, 0 offline), sn. */
    public static final int ACTION_ONLINE_STATE = 590151694;
    /** args: the FamilyMessageEntity of a text message. */
    public static final int ACTION_CHAT_TEXT_REACHED = 590151695;
    /** args: the FamilyMessageEntity of a voice or emoji message. */
    public static final int ACTION_CHAT_SOUND_REACHED = 590151696;

    private static MachinePlayInfoManager sInstance;

    public static synchronized MachinePlayInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MachinePlayInfoManager();
        }
        return sInstance;
    }

    private MachinePlayInfoManager() {
    }

    /**
     * A pushed family group message has been stored.
     */
    public void notifyChatMessageReached(FamilyMessageEntity messageEntity) {
        publishAction(messageEntity != null && messageEntity.getMsgType() == 0
                ? ACTION_CHAT_TEXT_REACHED : ACTION_CHAT_SOUND_REACHED, messageEntity);
    }

    public void notifyOnlineStateChange(int state, String sn) {
        publishAction(ACTION_ONLINE_STATE, state, sn);
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        // No background jobs: everything this manager publishes arrives by push.
    }
}
