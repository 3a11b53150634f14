package com.qihoo360.homecamera.mobile.manager;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ShareGetInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareGetListEntity;
import com.qihoo360.homecamera.mobile.entity.ShareGetSharingListEntitiy;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * Sharing a device with family and friends: share codes and links, invitations by phone,
 * accepting a share, the member and invitation lists, remarks and removing members. Results
 * arrive as actions 66256897..66256920.
 */
public class ShareManager extends ActionPublisherWithThreadPoolBase {

    private static final String POOL = "share";

    /** Looks up who shares which device under the code: 66256903 (ShareGetInfoEntity) / 66256904 (code, msg). */
    public void asyncShareGetInfo(String shareCode) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_get_info", shareCode));
    }

    /**
     * Joins the device of the share code without a relation yet: 66256899 (needRelation, sn) /
     * 66256900 (code, msg).
     */
    public void asyncShareAccept(String sn, String shareCode, String needRelation, String acceptType, String version) {
        asyncShareAccept(sn, shareCode, needRelation, null, acceptType, version);
    }

    /** As above, with the relation JSON (relation_tag, relation_title) chosen by the user. */
    public void asyncShareAccept(String sn, String shareCode, String needRelation, String relation, String acceptType, String version) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_accept", sn, shareCode, needRelation, relation, acceptType, version));
    }

    /** Asks to make the robot sn a friend of the share code's robot: 66256913 / 66256914 (code, msg). */
    public void asyncShareFriendDevice(String sn, String shareCode) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_friend_device", sn, shareCode));
    }

    /**
     * Shares the device: type "1" a code (QR), "2" a link (WeChat), "3" an invitation to phone.
     * 66256897 (ShareShareEntity, type) / 66256898 (code, msg).
     */
    public void asyncShareShare(String sn, String type, String phone, String device) {
        asyncShareShare(sn, type, phone, null, null, device);
    }

    /** As above, with the invitee's relation JSON and rights (acl JSON: remote_view, capture_video). */
    public void asyncShareShare(String sn, String type, String phone, String relation, String acl, String device) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_share", sn, type, phone, relation, acl, device));
    }

    /** The members of the device: 66256910 (ShareGetListEntity) / 66256909 (msg). */
    public void asyncShareGetList(String sn, String start, String count) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_get_list", sn, start, count));
    }

    /** The invitations still pending: 66256901 (ShareGetSharingListEntitiy) / 66256902 (msg). */
    public void asyncShareGetSharingList(String sn, String start, String count) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_get_sharing_list", sn, start, count));
    }

    /** Removes the member qid: 66256906 (sn when the user left the device, else "") / 66256905 (msg). */
    public void asyncShareCancel(String sn, String qid) {
        asyncShareCancel(sn, qid, null);
    }

    /** As above; a member invited by phone who has not joined yet is removed by phone. */
    public void asyncShareCancel(String sn, String qid, String phone) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_cancel", sn, qid, phone));
    }

    /** Withdraws the pending invitation of account_id: 66256911 / 66256912 (msg). */
    public void asyncShareCancelSharing(String sn, String accountId) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_cancel_sharing", sn, accountId));
    }

    /** Ends the friendship with the robot of the user qid: 66256917 / 66256918 (msg). */
    public void asyncShareFriendCancel(String sn, String qid) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_friend_cancel", sn, qid));
    }

    /** Sets the remark name of the member or friend qid: 66256919 / 66256920 (msg). */
    public void asyncShareSetRemark(String sn, String qid, String remark, String oldRemark) {
        mThreadPool.submit(POOL, new NamedAsyncJob("share_set_remark", sn, qid, remark, oldRemark));
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        switch (jobName) {
            case "share_get_info": {
                ShareGetInfoEntity info = Api.request(false, "/app/share/getInfo", ShareGetInfoEntity.class, "shareCode", (String) args[0]);
                if (ok(info) && info.data != null) {
                    publishAction(66256903, info);
                } else {
                    publishAction(66256904, code(info), msg(info));
                }
                break;
            }
            case "share_accept": {
                ShareGetInfoEntity info = Api.request(true, "/app/share/accept", ShareGetInfoEntity.class, "sn", (String) args[0],
                        "shareCode", (String) args[1], "needRelation", (String) args[2], "relation", (String) args[3],
                        "acceptType", (String) args[4], "version", (String) args[5]);
                if (ok(info) && info.data != null) {
                    GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                    publishAction(66256899, TextUtils.isEmpty((String) args[2]) ? "0" : (String) args[2], info.data.sn);
                } else {
                    publishAction(66256900, code(info), msg(info));
                }
                break;
            }
            case "share_friend_device": {
                Head head = Api.request(true, "/app/share/friendDevice", Head.class, "sn", (String) args[0], "shareCode", (String) args[1]);
                if (ok(head)) {
                    publishAction(66256913);
                } else {
                    publishAction(66256914, code(head), msg(head));
                }
                break;
            }
            case "share_share": {
                ShareShareEntity share = Api.request(true, "/app/share/share", ShareShareEntity.class, "sn", (String) args[0],
                        "type", (String) args[1], "phone", (String) args[2], "relation", (String) args[3],
                        "acl", (String) args[4], "device", (String) args[5]);
                if (ok(share) && share.data != null) {
                    publishAction(66256897, share, args[1]);
                } else {
                    publishAction(66256898, code(share), msg(share));
                }
                break;
            }
            case "share_get_list": {
                ShareGetListEntity list = Api.request(false, "/app/share/list", ShareGetListEntity.class, "sn", (String) args[0],
                        "start", (String) args[1], "count", (String) args[2]);
                if (ok(list)) {
                    publishAction(66256910, list);
                } else {
                    publishAction(66256909, msg(list));
                }
                break;
            }
            case "share_get_sharing_list": {
                ShareGetSharingListEntitiy list = Api.request(false, "/app/share/sharingList", ShareGetSharingListEntitiy.class,
                        "sn", (String) args[0], "start", (String) args[1], "count", (String) args[2]);
                if (ok(list)) {
                    publishAction(66256901, list);
                } else {
                    publishAction(66256902, msg(list));
                }
                break;
            }
            case "share_cancel": {
                Head head = Api.request(true, "/app/share/cancel", Head.class, "sn", (String) args[0], "qid", (String) args[1],
                        "phone", (String) args[2]);
                if (ok(head)) {
                    boolean self = !TextUtils.isEmpty((String) args[1]) && args[1].equals(AccUtil.getInstance().getQID());
                    publishAction(66256906, self ? args[0] : "");
                } else {
                    publishAction(66256905, msg(head));
                }
                break;
            }
            case "share_cancel_sharing": {
                Head head = Api.request(true, "/app/share/cancelSharing", Head.class, "sn", (String) args[0], "account_id", (String) args[1]);
                if (ok(head)) {
                    publishAction(66256911);
                } else {
                    publishAction(66256912, msg(head));
                }
                break;
            }
            case "share_friend_cancel": {
                Head head = Api.request(true, "/app/share/friendCancel", Head.class, "sn", (String) args[0], "qid", (String) args[1]);
                if (ok(head)) {
                    publishAction(66256917);
                } else {
                    publishAction(66256918, msg(head));
                }
                break;
            }
            case "share_set_remark": {
                Head head = Api.request(true, "/app/share/setRemark", Head.class, "sn", (String) args[0], "qid", (String) args[1],
                        "remarkName", (String) args[2], "oldRemarkName", (String) args[3]);
                if (ok(head)) {
                    publishAction(66256919);
                } else {
                    publishAction(66256920, msg(head));
                }
                break;
            }
            default:
                break;
        }
    }

    static boolean ok(Head head) {
        return head != null && head.errorCode == 0;
    }

    static Integer code(Head head) {
        return head == null ? -1 : head.errorCode;
    }

    static String msg(Head head) {
        return head == null || TextUtils.isEmpty(head.errorMsg) ? Utils.getString(R.string.tips_30) : head.errorMsg;
    }
}
