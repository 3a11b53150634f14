package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.ChooseContactActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PersonCenterActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.PadRelaxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FamilySharingTest extends SharingTestBase {

    private static final String ROBOT = "{\"setting_v1\":1}";

    /** The main screen of a new user who has bound the device sn. */
    private static MainActivity owner(String phone, String sn, String support) throws Exception {
        online(sn, "1", support);
        signIn(phone);
        bindDevice(sn, "1");
        MainActivity main = home();
        waitFor("the device", () -> sn.equals(main.deviceInfo.sn));
        return main;
    }

    /** The device's family page: the avatar, the device in the personal centre, its family row. */
    private static SettingDetialActivity familyScreen(MainActivity main, String sn) {
        main.findViewById(R.id.main_avatar_area).performClick();
        PersonCenterActivity center = next(main, PersonCenterActivity.class);
        waitFor("the device row", () -> find(center.getWindow().getDecorView(), "设备" + sn) != null);
        click(center.getWindow().getDecorView(), "设备" + sn);
        CameraSettingActivity settings = next(center, CameraSettingActivity.class);
        settings.findViewById(R.id.item_device_family).performClick();
        SettingDetialActivity family = next(settings, SettingDetialActivity.class);
        idle();
        return family;
    }

    /** Chooses the relation at index (8: the custom one, named name in its dialog). */
    private static void relation(PadRelaxActivity relax, int index, String name) {
        ShadowToast.reset();
        ((GridView) relax.findViewById(R.id.gv_relax)).performItemClick(null, index, index);
        if (name != null) {
            View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_remark_name).getRootView();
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
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{"外婆", "139 8920 0002"});
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = owner("13989200001", "n398920001", ROBOT);
        BindDeviceFrameActivity invite = addMenu(main, "手机号添加", BindDeviceFrameActivity.class);
        waitFor("the device's rights", () -> invite.findViewById(R.id.bind_device_phone_input_ok).isEnabled());
        ShadowToast.reset();
        invite.findViewById(R.id.bind_device_phone_input_ok).performClick();
        assertEquals("请输入正确的手机号码", nextToast());

        invite.findViewById(R.id.tv_import_phone_list).performClick();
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
        waitFor("the invitation listed", () -> find(family.getWindow().getDecorView(), "13989200002") != null);
        assertTrue(find(family.getWindow().getDecorView(), "外婆") != null);
        String pending = call("/app/share/sharingList", "sn", "n398920001");
        assertTrue(pending, pending.contains("13989200002") && pending.contains("外婆"));
    }
}
