/*
 * Covers an owner sharing a robot with family and friends: inviting by phone number or from
 * contacts, accepting a code and choosing a relation, listing, editing and removing members,
 * cancelling invitations, toggling a member's rights, QR and WeChat invites, and naming a friend
 * robot. Devices go online with the ROBOT support value. owner returns a main screen already
 * showing the device, and withMember adds an accepted member before switching back to the owner.
 * familyScreen walks from the avatar through the personal centre and device settings to the family
 * page. Results are checked on screen and in the test server's share lists.
 */
package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.ChooseContactActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PersonCenterActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.ShareQRActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadRelaxActivity;
import com.qihoo360.homecamera.mobile.utils.AccUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FamilySharingTest extends SharingTestBase {

    /**
     * Passed as the support value each time this class puts a device online.
     */
    private static final String ROBOT = "{\"setting_v1\":1}";

    /** The main screen of a new user who has bound the device sn. */
    private static MainActivity owner(String phone, String sn) {
        online(sn, "1", "support", ROBOT);
        signIn(phone);
        bindDevice(sn, "1");
        MainActivity main = home();
        // The home screen must show this device before callers start navigating from it.
        waitFor("the device", () -> sn.equals(main.deviceInfo.sn));
        return main;
    }

    /** The device's family page: the avatar, the device in the personal centre, its family row. */
    private static SettingDetialActivity familyScreen(MainActivity main, String sn) {
        // Each step takes the activity the previous one started. The device row is awaited before
        // it is clicked, since it may not be listed yet.
        main.findViewById(R.id.main_avatar_area).performClick();
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        waitFor("the device row", () -> find(center, "设备" + sn) != null);
        click(center.getWindow().getDecorView(), "设备" + sn);
        CameraSettingActivity settings = next(center, CameraSettingActivity.class);
        settings.findViewById(R.id.item_device_family).performClick();
        SettingDetialActivity family = next(settings, SettingDetialActivity.class);
        // Idles once so work posted by the new page runs before the caller inspects it.
        idle();
        return family;
    }

    /** Chooses the relation at index (8: the custom one, named name in its dialog). */
    private static void relation(PadRelaxActivity relax, int index, String name) {
        // Clears earlier toasts so nextToast reads the one this choice raises. A null name skips
        // the custom-name dialog, while an empty string still types it and confirms.
        ShadowToast.reset();
        ((GridView) relax.findViewById(R.id.gv_relax)).performItemClick(null, index, index);
        if (name != null) {
            View dialog = dialog().findViewById(R.id.et_remark_name).getRootView();
            ((EditText) dialog.findViewById(R.id.et_remark_name)).setText(name);
            dialog.findViewById(R.id.tv_ok).performClick();
        }
    }

    /** Presses the relation page's finish button. */
    private static void finish(PadRelaxActivity relax) {
        ShadowToast.reset();
        relax.findViewById(R.id.bt_bind_finish).performClick();
    }

    @Test
    public void inviteByPhone() throws Exception {
        // Registered under the contacts authority, this provider returns one row shaped by
        // whatever projection the app asks for. Subclassing SyncProvider only supplies a
        // ContentProvider whose query can be overridden.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new SyncProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                // The number has spaces; the invite screen is expected to show it as digits only.
                c.addRow(new Object[]{"外婆", "139 8920 0002"});
                return c;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = owner("13989200001", "n398920001");
        BindDeviceFrameActivity invite = addMenu(main, "手机号添加", BindDeviceFrameActivity.class);
        // The confirm button is enabled only once the device's rights have loaded, so it is
        // awaited before a press with an empty number.
        waitFor("the device's rights", () -> invite.findViewById(R.id.bind_device_phone_input_ok).isEnabled());
        ShadowToast.reset();
        invite.findViewById(R.id.bind_device_phone_input_ok).performClick();
        assertEquals("请输入正确的手机号码", nextToast());

        invite.findViewById(R.id.tv_import_phone_list).performClick();
        // The contact chooser is built from the intent the invite screen started for result, and
        // its result is delivered back by hand.
        Intent pick = startedForResult(invite);
        ChooseContactActivity contacts = Robolectric.buildActivity(ChooseContactActivity.class, pick).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.choose_contact_list);
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(invite).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("13989200002", text(invite, R.id.bind_device_phone_input_number));
        invite.findViewById(R.id.small_video).findViewById(R.id.cb_mute_setting).performClick();   // no small videos

        invite.findViewById(R.id.bind_device_phone_input_ok).performClick();
        PadRelaxActivity relax = next(invite, PadRelaxActivity.class);
        finish(relax);
        // Finishing without a choice, an empty custom name and a custom name equal to the other
        // entry's label are each refused with their own toast.
        assertEquals("请选择你和宝贝的关系", nextToast());
        relation(relax, 8, "");
        assertEquals("请输入关系名称", nextToast());
        relation(relax, 8, "其他");
        assertEquals("关系名称不能是“其他”，请换一个", nextToast());
        relation(relax, 8, "外婆");
        finish(relax);
        assertEquals("邀请已发送", nextToast());
        assertTrue(relax.isFinishing());

        SettingDetialActivity family = familyScreen(main, "n398920001");
        ((ViewPager) family.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor("the invitation listed", () -> find(family, "13989200002") != null);
        assertNotNull(find(family, "外婆"));
        String pending = post("/app/share/sharingList", "sn", "n398920001");
        // The stored rights are an escaped JSON string inside the list, so the match includes
        // backslashes. Remote view is 1 and capture video 0 after the small-video switch was
        // turned off.
        assertTrue(pending, pending.contains("13989200002") && pending.contains("外婆")
                && pending.contains("\\\"remote_view\\\": \\\"1\\\",\\\"capture_video\\\": \\\"0\\\""));
    }

    private static String rel(int tag, String title) {
        // Builds the relation JSON used in share codes, e.g. rel(2, "爷爷") gives {"relation_tag":
        // "2","relation_title": "爷爷"}.
        return "{\"relation_tag\": \"" + tag + "\",\"relation_title\": \"" + title + "\"}";
    }

    /** The owner's device sn with a member (phone member, relation 爷爷, both rights); the member's qid. */
    private static String withMember(String owner, String sn, String member) {
        // The order matters. The owner binds and creates a type-3 code for the member's phone,
        // with both rights 1. The member signs in and accepts it on the server. The owner then
        // logs in again, so the caller continues as the owner.
        online(sn, "1", "support", ROBOT);
        signIn(owner);
        bindDevice(sn, "1");
        String code = shareCode(sn, "3", member, rel(2, "爷爷"), "{\"remote_view\": \"1\",\"capture_video\": \"1\"}");
        signIn(member);
        post("/app/share/accept", "shareCode", code);
        // The qid is read while the member is signed in; after logIn it would be the owner's.
        String qid = AccUtil.getInstance().getQID();
        logIn(owner);
        return qid;
    }

    /** The member's page, opened from the family page's list. */
    private static SettingDetialActivity memberPage(SettingDetialActivity family, String name) {
        waitFor("the member listed", () -> find(family, name) != null);
        click(family.getWindow().getDecorView(), name);
        return next(family, SettingDetialActivity.class);
    }

    @Test
    public void inviteeAcceptsAndSetsRelation() throws Exception {
        owner("13989200003", "n398920003");
        // The code offers relation 妈妈 (tag 1) with capture video 0; the invitee picks 奶奶 instead
        // on the relation page.
        String code = shareCode("n398920003", "3", "13989200004", rel(1, "妈妈"), "{\"remote_view\": \"1\",\"capture_video\": \"0\"}");
        MainActivity main = mainScreen("13989200004", true);
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        typeCode(bind, true, code);
        waitFor("添加摄像机成功", () -> ShadowToast.showedToast("添加摄像机成功"));   // the main screen's 已添加 may follow
        PadRelaxActivity relax = next(bind, PadRelaxActivity.class);
        relation(relax, 3, null);                // 奶奶
        finish(relax);
        waitFor("保存成功", () -> ShadowToast.showedToast("保存成功"));
        assertTrue(relax.isFinishing());

        // mainScreen switches back to the owner's account before the family page is opened.
        SettingDetialActivity family = familyScreen(mainScreen("13989200003", false), "n398920003");
        waitFor("the member listed", () -> find(family, "奶奶") != null);
        assertNotNull(find(family, "13989200004"));
        String members = post("/app/share/list", "sn", "n398920003");
        // The rights from the code are kept: capture video is still 0.
        assertTrue(members, members.contains("\\\"capture_video\\\":\\\"0\\\""));
    }

    @Test
    public void editMemberAndCancelInvitation() throws Exception {
        withMember("13989200005", "n398920005", "13989200006");
        // A second, unaccepted code for another phone gives the invitation tab one entry to
        // cancel.
        shareCode("n398920005", "3", "13989200007", rel(0, "爸爸"), null);
        SettingDetialActivity family = familyScreen(home(), "n398920005");
        ((ViewPager) family.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor("the invitation listed", () -> find(family, "13989200007") != null);
        ((ListView) family.findViewById(R.id.lv_inviting_family)).getChildAt(0).findViewById(R.id.family_inviting_cancel).performClick();
        waitFor("the invitation gone", () -> find(family, "13989200007") == null);
        assertFalse(post("/app/share/sharingList", "sn", "n398920005").contains("13989200007"));

        ((ViewPager) family.findViewById(R.id.viewpager)).setCurrentItem(0);
        SettingDetialActivity member = memberPage(family, "爷爷");
        member.findViewById(R.id.nick_zone).performClick();
        Intent edit = startedForResult(member);
        // The relation editor is built from the intent the member page started for result, and its
        // result is returned by hand after saving.
        PadRelaxActivity relax = Robolectric.buildActivity(PadRelaxActivity.class, edit).setup().get();
        relation(relax, 8, "干爹");
        finish(relax);
        assertEquals("保存成功", nextToast());
        shadowOf(member).receiveResult(edit, shadowOf(relax).getResultCode(), shadowOf(relax).getResultIntent());
        assertEquals("干爹", text(member, R.id.tv_nickname));
        assertTrue(post("/app/share/list", "sn", "n398920005").contains("干爹"));

        member.findViewById(R.id.del_family).performClick();
        // The confirm dialog must be accepted before the member is removed on the server.
        click(dialog().getWindow().getDecorView(), "确定取消");
        assertEquals("删除成员成功", nextToast());
        assertTrue(member.isFinishing());
        assertFalse(post("/app/share/list", "sn", "n398920005").contains("13989200006"));
    }

    @Test
    public void failedRightChangeRevertsToSaved() throws Exception {
        String qid = withMember("13989200008", "n398920008", "13989200009");
        SettingDetialActivity family = familyScreen(home(), "n398920008");
        // A one-element array, so the listener, made before the member page exists, can read the
        // checkbox assigned later.
        CheckBox[] remoteView = {null};
        // heard before the member page: remote view is tapped before small video's answer reaches the page
        GlobalManager.getInstance().getPadSettingManager().registerActionListener(new ActionListener() {
            @Override
            public int getProperty() {
                return 0;
            }

            @Override
            public Object actionPerformed(int actionId, Object... args) {
                // The listener ignores every other action id. For this one, while remote view is
                // still on, it removes the member on the server and taps remote view as well,
                // before the page handles the small-video answer.
                if (actionId == 66781189 && remoteView[0].isChecked()) {
                    post("/app/share/cancel", "sn", "n398920008", "qid", qid);     // removed meanwhile
                    remoteView[0].performClick();
                }
                return null;
            }
        });
        SettingDetialActivity member = memberPage(family, "爷爷");
        // Assigned before the small-video click, so the listener has the checkbox when its action
        // arrives.
        remoteView[0] = right(member, R.id.remote_view);
        CheckBox smallVideo = right(member, R.id.small_video);
        ShadowToast.reset();
        smallVideo.performClick();
        assertEquals("权限设置失败", nextToast());
        assertTrue(remoteView[0].isChecked());
        assertFalse(smallVideo.isChecked());
    }

    /** The switch of a rights row. */
    private static CheckBox right(Activity screen, int row) {
        return (CheckBox) screen.findViewById(row).findViewById(R.id.cb_mute_setting);
    }

    /** Both rights rows show their label and a switch, on; the user turns each off. */
    private static void turnOffRights(Activity screen, String remoteView) {
        // The remote-view label differs between the invite screen and the member page, while the
        // small-video label is shared. Each switch must be shown and on before its click turns it
        // off.
        assertEquals(remoteView, label(screen, R.id.remote_view));
        assertEquals("拍摄小视频", label(screen, R.id.small_video));
        for (int row : new int[]{R.id.remote_view, R.id.small_video}) {
            CheckBox box = right(screen, row);
            assertTrue(box.isShown() && box.isChecked());
            box.performClick();
            assertFalse(box.isChecked());
        }
    }

    private static String label(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.setting_left_text)).getText().toString();
    }

    @Test
    public void rightsShowLabelsAndSwitches() throws Exception {
        withMember("13989200013", "n398920013", "13989200014");
        MainActivity main = home();
        waitFor("the device", () -> "n398920013".equals(main.deviceInfo.sn));
        BindDeviceFrameActivity invite = addMenu(main, "手机号添加", BindDeviceFrameActivity.class);
        waitFor("the device's rights", () -> invite.findViewById(R.id.bind_device_phone_input_ok).isEnabled());
        turnOffRights(invite, "允许远程查看机器人");

        SettingDetialActivity member = memberPage(familyScreen(main, "n398920013"), "爷爷");
        turnOffRights(member, "允许远程查看");
        // Both rights must read 0 in the member's stored entry; the wait repeats the requests
        // until they do.
        waitFor("both rights saved", () -> post("/app/share/list", "sn", "n398920013").contains("\\\"remote_view\\\":\\\"0\\\"")
                && post("/app/share/list", "sn", "n398920013").contains("\\\"capture_video\\\":\\\"0\\\""));
    }

    @Test
    public void emptyFamilyInvites() throws Exception {
        MainActivity main = owner("13989200015", "n398920015");
        SettingDetialActivity family = familyScreen(main, "n398920015");
        // The empty-family section is awaited before its entries are clicked.
        waitFor("the empty family", () -> family.findViewById(R.id.ll_invite_family).isShown());
        click(family.getWindow().getDecorView(), "邀请家人");
        BindDeviceFrameActivity invite = next(family, BindDeviceFrameActivity.class);
        assertEquals("n398920015", invite.getIntent().getStringExtra("sn"));
        assertTrue(invite.findViewById(R.id.bind_device_phone_input_number).isShown());
        // Both entries pass the serial to a new BindDeviceFrameActivity; the friend one opens with
        // the friend-robot title.
        click(family.getWindow().getDecorView(), "邀请好友");
        BindDeviceFrameActivity friend = next(family, BindDeviceFrameActivity.class);
        assertEquals("n398920015", friend.getIntent().getStringExtra("sn"));
        assertEquals("添加好友的机器人", text(friend, R.id.bind_device_me2_title));
    }

    @Test
    public void inviteByQrAndWeChat() throws Exception {
        MainActivity main = owner("13989200010", "n398920010");
        ShareQRActivity qr = addMenu(main, "面对面扫码添加", ShareQRActivity.class);
        waitFor("the code", () -> text(qr, R.id.share_qr_code).startsWith("邀请码：s"));
        // The text is awaited until it carries the prefix and an s code. The prefix is then cut
        // off, leaving the code that getInfo must map to the device.
        String code = text(qr, R.id.share_qr_code).substring("邀请码：".length());
        assertTrue(((ImageView) qr.findViewById(R.id.share_qr_image)).getDrawable() != null);
        assertTrue(post("/app/share/getInfo", "shareCode", code).contains("n398920010"));

        // the invite grid's WeChat item (the app builds the grid but never shows it)
        ((KibotMainFragment) homeOf(main)).sendtoWChat();
        // The send is seen only in logs under the WXAPI tag, matched by their ending with the
        // invite text and serial.
        waitFor("the WeChat message", () -> ShadowLog.getLogsForTag("WXAPI").stream()
                .anyMatch(item -> item.msg.endsWith("邀请你一起看设备n398920010")));
    }

    @Test
    public void remarkFriendRobot() throws Exception {
        signIn("13989200011");
        bindDevice("n398920011", "1");
        String friend = shareCode("n398920011", "1", null, null, null);
        MainActivity main = owner("13989200012", "n398920012");
        // The friend link is made directly on the server with the other user's code, so the family
        // page lists that robot by its serial.
        post("/app/share/friendDevice", "sn", "n398920012", "shareCode", friend);
        SettingDetialActivity family = familyScreen(main, "n398920012");
        waitFor("the friend robot", () -> find(family, "设备n398920011") != null);
        ((ListView) family.findViewById(R.id.lv_invited_family)).getChildAt(0).findViewById(R.id.family_invited_edit).performClick();
        View dialog = dialog().findViewById(R.id.et_temp_name_delete).getRootView();
        ((EditText) dialog.findViewById(R.id.et_temp_name_delete)).setText("小胖");
        // Pressing remove_device_dialog_cancel after typing is what saves the remark. It must then
        // show on the page and be stored as remarkName.
        dialog.findViewById(R.id.remove_device_dialog_cancel).performClick();
        waitFor("the remark shown", () -> find(family, "小胖") != null);
        assertTrue(post("/app/share/list", "sn", "n398920012").contains("\"remarkName\":\"小胖\""));
    }
}
