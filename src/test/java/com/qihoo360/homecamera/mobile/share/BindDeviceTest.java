package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.ShareWordActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.ui.fragment.PadRelaxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindDeviceTest extends SharingTestBase {

    @Test
    public void bindById() throws Exception {
        online("n398910001", "1", null);
        MainActivity main = mainScreen("13989100001", true);
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        typeCode(bind, false, "n398910001");
        assertEquals("已经成功绑定", nextToast());
        assertTrue(bind.isFinishing());
        SettingDetialActivity head = next(bind, SettingDetialActivity.class);
        assertEquals(View.VISIBLE, head.findViewById(R.id.tv_bind_succeed).getVisibility());

        head.findViewById(R.id.tv_device_title_done).performClick();    // no name typed
        waitFor("the name saved", head::isFinishing);
        MainActivity home = next(head, MainActivity.class);
        waitFor("the device in the list", () -> PadInfoWrapper.getInstance().getPadBySn("n398910001") != null
                && "我的智能摄像机".equals(text(home, R.id.main_title)));
        assertTrue(call("/app/device/list").contains("我的智能摄像机"));
    }
}
