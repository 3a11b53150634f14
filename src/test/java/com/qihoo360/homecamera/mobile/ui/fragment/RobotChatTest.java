package com.qihoo360.homecamera.mobile.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class RobotChatTest extends AppTestBase {

    private static final String FULL_SUPPORT = "{\"lock_screen\":1,\"unlock_screen\":1}";
    private static int sUsers;

    private MainActivity main;

    /** A new user with robot sn (support JSON; null: none bound) opens the app on the robot's chat tab. */
    private ChatFragment openChat(String sn, String support) throws Exception {
        signIn("+86139000" + String.format("%05d", ++sUsers));
        if (sn != null) {
            bindDevice(sn, "1");
            device(sn, support, true);
        }
        Preferences.setUserDeclarationDisplayed(true);
        main = launch(MainActivity.class);
        if (sn != null) {
            waitFor("the robot", () -> sn.equals(main.deviceInfo.sn));
        }
        KibotMainFragment home = (KibotMainFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        home.bottom.getChildAt(KibotMainFragment.COAX_BABY_INDEX).performClick();
        idle();
        for (android.support.v4.app.Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
        }
        throw new AssertionError("no chat page");
    }

    /** The robot as the stand-in cloud knows it: its support JSON, online or not. */
    private static void device(String sn, String support, boolean online) throws Exception {
        OkHttpUtils.post().url(server.url() + "/standin/device").addParams("sn", sn).addParams("deviceType", "1")
                .addParams("support", support).addParams("online", online ? "1" : "0").build().execute();
    }

    /** The commands the stand-in holds for sn, as JSON text. */
    private static String stored(String sn) {
        return OkHttpUtils.get().url("/app/command/list").addParams("sn", sn).build().execute();
    }

    /** Row i of the chat list as drawn. */
    private static View row(ChatFragment chat, int i) {
        return chat.lvChat.getAdapter().getView(i, null, chat.lvChat);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.message_content)).getText().toString();
    }

    private static void send(ChatFragment chat, String text) {
        chat.ekBar.getEtChat().setText(text);
        chat.ekBar.getBtnSend().performClick();
    }

    @Test
    public void sendText() throws Exception {
        ChatFragment chat = openChat("RC1", FULL_SUPPORT);
        PushTap tap = new PushTap(AccUtil.getInstance().getQID());

        send(chat, "");
        assertEquals(0, chat.lvChat.getAdapter().getCount());

        send(chat, "你好");
        View bubble = row(chat, chat.lvChat.getAdapter().getCount() - 1);
        assertEquals("你好", text(bubble));
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.progress).getVisibility());
        assertEquals("", chat.ekBar.getEtChat().getText().toString());

        for (int i = 0; i < chat.lvChat.getAdapter().getCount(); i++) System.out.println("ROW " + chat.lvChat.getAdapter().getItem(i));
        deliver(tap.next());
        for (int i = 0; i < chat.lvChat.getAdapter().getCount(); i++) System.out.println("ROW2 " + chat.lvChat.getAdapter().getItem(i));
        waitFor("the receipt", () -> row(chat, chat.lvChat.getAdapter().getCount() - 1)
                .findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(stored("RC1"), stored("RC1").contains("\"content\":\"你好\""));
        tap.close();
    }

    /** Hands a pushed payload to MessageService as the push channel does. */
    private static void deliver(String payload) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageService.class);
        intent.putExtra("payload", payload);
        intent.putExtra("messageId", 1L);
        Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** A connection to the stand-in push server bound for qid, as the push channel binds (frames of PushServer). */
    private static final class PushTap {
        private final Socket mSocket;
        private final DataInputStream mIn;

        PushTap(String qid) throws Exception {
            mSocket = new Socket("127.0.0.1", server.pushPort());
            mSocket.setSoTimeout(10000);
            mIn = new DataInputStream(mSocket.getInputStream());
            byte[] props = ("u:" + qid + "@60004").getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
            out.writeShort(5);
            out.writeShort(2);
            out.writeShort(props.length);
            out.write(props);
            out.writeInt(0);
            out.flush();
            mIn.readShort();
            mIn.readShort();
            mIn.skipBytes(mIn.readUnsignedShort());
        }

        /** The body of the next push. */
        String next() throws Exception {
            mIn.readShort();
            mIn.readShort();
            mIn.skipBytes(mIn.readUnsignedShort());
            mIn.readInt();
            mIn.readLong();
            mIn.readInt();
            byte[] body = new byte[mIn.readInt()];
            mIn.readFully(body);
            return new String(body, StandardCharsets.US_ASCII);
        }

        void close() throws Exception {
            mSocket.close();
        }
    }
}
