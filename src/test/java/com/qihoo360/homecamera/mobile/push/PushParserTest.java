/*
 * Feeds encoded push frames to PushStackParserImp in chunks, as socket reads arrive, and checks
 * which messages come out. Frames are built by serializing Message objects, so the bytes follow
 * the real encoding. The parser holds bytes between calls, and @Before empties them so no test
 * starts with another's leftovers.
 */
package com.qihoo360.homecamera.mobile.push;

import static org.junit.Assert.*;

import com.qihoo.pushsdk.imp.PushStackParserImp;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The client's reading of the push server's frames, as NetConnection hands it each read. */
@RunWith(RobolectricTestRunner.class)
public class PushParserTest {

    private final PushStackParserImp parser = new PushStackParserImp();

    @Before
    public void emptyStore() {
        // Empties whatever the parser holds from earlier reads before each test.
        parser.clearBuffer();
    }

    /**
     * Builds one encoded frame. version and op go into the header, ack becomes a property when
     * given, and body becomes one MessageData with the fixed ids that assertPush checks. Only the
     * bytes up to the buffer's limit are kept, since the backing array can be longer than the
     * written frame.
     */
    private static byte[] frame(int version, int op, String ack, String body) {
        Message message = new Message((short) version, op);
        if (ack != null) {
            message.addProperty("ack", ack);
        }
        if (body != null) {
            message.addMessageData(new MessageData(41L, 60004L, body.getBytes(StandardCharsets.UTF_8)));
        }
        ByteBuffer buffer = message.toByteBuffer();
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }

    /**
     * Version 5 is the version these tests treat as valid. Op 1 with nothing else is used as the
     * pong, and op 3 with an ack and a body is used as the push.
     */
    private static final byte[] PONG = frame(5, 1, null, null);
    private static final byte[] PUSH = frame(5, 3, "7", "cGF5bG9hZA==");

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /**
     * Hands the parser bytes from index from up to, but not including, to, as a fresh buffer with
     * its length, as one network read would.
     */
    private List<Message> read(byte[] bytes, int from, int to) {
        byte[] part = Arrays.copyOfRange(bytes, from, to);
        return parser.parserMessage(ByteBuffer.wrap(part), part.length);
    }

    private static void assertPush(Message message) {
        assertEquals(3, message.getOpCode());
        assertEquals("7", message.getPropery("ack"));
        assertEquals(1, message.getMessageDatas().size());
        assertEquals(41L, message.getMessageDatas().get(0).getMessageId());
        assertEquals("cGF5bG9hZA==", message.getMessageDatas().get(0).getBody());
    }

    @Test
    public void wrongVersionDropsTheWholeRead() {
        // A version-4 frame is followed by a valid PUSH, yet the read yields nothing: the bad
        // version discards the valid frame after it as well.
        byte[] bytes = join(frame(4, 3, "7", "x"), PUSH);
        assertTrue(read(bytes, 0, bytes.length).isEmpty());
        // nothing of it is kept: the next read starts afresh
        List<Message> next = read(PONG, 0, PONG.length);
        assertEquals(1, next.size());
        assertEquals(1, next.get(0).getOpCode());
    }

    @Test
    public void splitFrameWaitsForItsRest() {
        // Neither of the first two chunks completes the frame, so both return empty. The third
        // supplies the rest, and exactly one message comes out.
        assertTrue(read(PUSH, 0, 9).isEmpty());
        assertTrue(read(PUSH, 9, 20).isEmpty());
        List<Message> messages = read(PUSH, 20, PUSH.length);
        assertEquals(1, messages.size());
        assertPush(messages.get(0));
    }

    @Test
    public void framesTogetherInOneRead() {
        byte[] bytes = join(PONG, PUSH);
        List<Message> messages = read(bytes, 0, bytes.length);
        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).getOpCode());
        assertPush(messages.get(1));

        // a frame and the start of the next: the first is read once, the second when complete
        messages = read(bytes, 0, 12);
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).getOpCode());
        messages = read(bytes, 12, bytes.length);
        assertEquals(1, messages.size());
        assertPush(messages.get(0));
    }
}
