/*
 * Runs one non-blocking socket connection to the push server as a selector loop, submitted to a
 * thread pool by start. Other threads never touch the selector: send and initiateConnection post
 * ChangeRequests to pendingChanges and messages to pendingData, and the loop thread applies them
 * at the top of each pass. Each pass finishes a pending connect, reads into one shared buffer for
 * the parser, or drains queued messages, reporting to the ConnectionObserver. The same pass fires
 * expired response-timeout events. Any exit from the loop drops the timeouts, closes channel and
 * selector and reports a disconnect.
 */
package com.qihoo.pushsdk.net;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetConnection implements Runnable, ResponseTimeOutEventManager {

    private static final String TAG = "NetConnection";

    /**
     * In milliseconds; it also bounds how late a timeout event fires, since expiry is only checked
     * once per select pass.
     */
    private static final long DEFAULT_SELECT_TIMEOUT = 1000;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed object.
     */
    private static volatile NetConnection mNetConnection = null;

    private Selector selector;
    private SocketChannel socketChannel;
    private final ExecutorService mExecuteorService = Executors.newCachedThreadPool();
    private Future<?> mFuture;

    /**
     * Reused for every read. One readable event takes at most 1048576 bytes; the rest arrives on
     * later events.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1048576);

    /**
     * Raw list of ChangeRequest objects, guarded by its own monitor and emptied by the loop after
     * each pass.
     */
    private final List pendingChanges = new LinkedList();
    /**
     * Per-channel FIFO of messages waiting for write readiness, guarded by its own monitor.
     */
    private Map<SocketChannel, List<Message>> pendingData = new HashMap<SocketChannel, List<Message>>();

    private final ConnectionObserver mConnectionObserver;
    private PushStackParser<Message> mResponseParser;

    /**
     * Orders events by timeoutStamp, earliest first.
     */
    private static Comparator<ResponseTimeOutEvent> responseTimeQueueComparator = new Comparator<ResponseTimeOutEvent>() {
        @Override
        public int compare(ResponseTimeOutEvent lhs, ResponseTimeOutEvent rhs) {
            return Long.compare(lhs.timeoutStamp, rhs.timeoutStamp);
        }
    };

    /**
     * proccessTimeEvent scans every entry, so expiry does not depend on iteration order.
     */
    private final PriorityQueue<ResponseTimeOutEvent> mResponseTimeOutEventPriorityQueue = new PriorityQueue<ResponseTimeOutEvent>() {
        @Override
        public Comparator comparator() {
            return responseTimeQueueComparator;
        }
    };

    /**
     * Only the first call's observer and parser are used; arguments of later calls are ignored.
     */
    public static NetConnection getInstance(ConnectionObserver connectionObserver,
                                            PushStackParser stackParser) {
        if (mNetConnection == null) {
            synchronized (NetConnection.class) {
                if (mNetConnection == null) {
                    mNetConnection = new NetConnection(connectionObserver, stackParser);
                }
            }
        }
        return mNetConnection;
    }

    private NetConnection(ConnectionObserver connectionObserver, PushStackParser responseParser) {
        this.mConnectionObserver = connectionObserver;
        this.mResponseParser = responseParser;
    }

    public synchronized void start(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "startNetworkLoop");
        // connectionClosed sets the selector to null, so it is reopened on each start after a
        // shutdown.
        if (this.selector == null) {
            LogUtils.d(TAG, "Selector.open");
            this.selector = Selector.open();
        }
        // A running loop already owns the pending connect, so no second loop is submitted.
        if (mFuture != null && this.socketChannel != null && this.socketChannel.isConnectionPending()) {
            LogUtils.d(TAG, "start ignored, connection pending");
            return;
        }
        try {
            initiateConnection(address);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            connectionClosed();
            mConnectionObserver.onDisconnected();
            return;
        }

        // The loop runs on a pool thread; stop cancels it through this future.
        mFuture = mExecuteorService.submit(this);
        if (mFuture == null) {
            LogUtils.d(TAG, "start but mFuture == null!!! ");
        }
        return;
    }

    /**
     * cancel(true) interrupts the loop thread. A blocked select then returns, and the loop exits
     * at its interrupt check, and its finally block closes everything.
     */
    public synchronized void stop() {
        LogUtils.d(TAG, "stopNetworkLoop");
        if (mFuture != null) {
            LogUtils.d(TAG, "mFuture!=null");
            mFuture.cancel(true);
            LogUtils.d(TAG, "mFuture.cancel(true)");
            mFuture = null;
        }
    }

    /**
     * A pending connect is left alone. Otherwise any open channel is closed and replaced by a new
     * non-blocking one. Registration is queued rather than done here because only the loop thread
     * touches the selector.
     */
    private void initiateConnection(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "initiateConnection");
        if (this.socketChannel != null && this.socketChannel.isConnectionPending()) {
            LogUtils.d(TAG, "socketChannel.isConnectionPending,ignore try to connection RemoteServer");
            return;
        }

        if (this.socketChannel != null && this.socketChannel.isOpen()) {
            this.socketChannel.close();
        }

        this.socketChannel = SocketChannel.open();
        this.socketChannel.configureBlocking(false);
        // Non-blocking connect usually returns before the handshake ends; finishConnection
        // completes it on OP_CONNECT.
        this.socketChannel.connect(address);
        synchronized (this.pendingChanges) {
            // type 1: register the channel with the selector
            this.pendingChanges.add(new ChangeRequest(this.socketChannel, 1,
                    SelectionKey.OP_CONNECT));
        }
    }

    private void finishConnection(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "finishConnection");
        // The return from finishConnect decides which observer callback runs; an IOException
        // cancels the key, reports a disconnect and skips the switch to OP_WRITE.
        SocketChannel socketChannel = (SocketChannel) key.channel();
        try {
            boolean isConnnected = socketChannel.finishConnect();
            if (isConnnected) {
                this.mConnectionObserver.onConnected(socketChannel);
            } else {
                this.mConnectionObserver.onDisconnected();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            key.cancel();
            this.mConnectionObserver.onDisconnected();
            return;
        }
        // Flushes anything queued before the connect finished; with an empty queue the first write
        // event switches the key to OP_READ.
        key.interestOps(SelectionKey.OP_WRITE);
    }

    public void send(SocketChannel socket, Message message) {
        LogUtils.d(TAG, "send : message = " + message.toString());
        // Lock order here is pendingChanges then pendingData. The loop takes them one at a time,
        // never nested the other way round.
        synchronized (this.pendingChanges) {
            // type 2: change the interest ops of the channel
            this.pendingChanges.add(new ChangeRequest(socket, 2, SelectionKey.OP_WRITE));
            synchronized (this.pendingData) {
                List<Message> queue = this.pendingData.get(socket);
                if (queue == null) {
                    queue = new ArrayList();
                    this.pendingData.put(socket, queue);
                }
                queue.add(message);
            }
        }
        // Copied to a local because connectionClosed may set the field to null on another thread.
        Selector selector = this.selector;
        if (selector != null) {
            // Makes a blocked select return at once, so the queued change is applied without
            // waiting for the timeout.
            selector.wakeup();
        }
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "begin select run  loop");
        try {
            while (true) {
                LogUtils.d(TAG, "NetConnection loop once go " + Thread.currentThread().toString());
                synchronized (this.pendingChanges) {
                    Iterator changes = this.pendingChanges.iterator();
                    while (true) {
                        if (!changes.hasNext()) {
                            break;
                        }
                        ChangeRequest change = (ChangeRequest) changes.next();
                        switch (change.type) {
                            // There is no break, so a type 2 request also runs register with the
                            // same ops. For a channel already registered with this selector, that
                            // call updates its interest set.
                            case 2:
                                SelectionKey key = change.socket.keyFor(this.selector);
                                if (key != null) {
                                    key.interestOps(change.ops);
                                }
                            case 1:
                                change.socket.register(this.selector, change.ops);
                        }
                    }
                    this.pendingChanges.clear();
                }

                // Checked once per pass, after pending changes are applied and before blocking in
                // select.
                if (Thread.currentThread().isInterrupted() || this.selector == null) {
                    LogUtils.d(TAG, "Thread.currentThread().isInterrupted()");
                    return;
                }
                // Returns after at most one second, or sooner on readiness or wakeup. Timeouts are
                // processed whether or not any key is ready.
                int selected = this.selector.select(DEFAULT_SELECT_TIMEOUT);
                proccessTimeEvent();
                if (selected != 0) {
                    Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
                    while (selectedKeys.hasNext()) {
                        SelectionKey key = selectedKeys.next();
                        // Removed by hand, because the selector never clears its selected set
                        // itself.
                        selectedKeys.remove();

                        // Keys cancelled earlier in this pass, for example by a failed connect,
                        // are skipped.
                        if (!key.isValid()) {
                            LogUtils.d(TAG, "key is not valid");
                            continue;
                        }
                        // Only one operation runs per key per pass, with priority connect, then
                        // read, then write.
                        if (key.isConnectable()) {
                            finishConnection(key);
                        } else if (key.isReadable()) {
                            read(key);
                        } else if (key.isWritable()) {
                            write(key);
                        }
                    }
                }
            }
        } catch (ClosedChannelException e) {
            // read throws this on end of stream, so a server close ends the loop here.
            LogUtils.e(TAG, e.getMessage(), e);
            return;
        } catch (InterruptedIOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            // Restores the interrupt status, which an InterruptedIOException implies, before the
            // loop ends.
            Thread.currentThread().interrupt();
            return;
        } catch (IOException e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
            return;
        } finally {
            LogUtils.d(TAG, "run finally before connectionClosed");
            // Pending timeouts are dropped without their callbacks running.
            removeAllTimeEvent();
            connectionClosed();
            this.mConnectionObserver.onDisconnected();
        }
    }

    private void removeAllTimeEvent() {
        LogUtils.d(TAG, "removeAllTimeEvent");
        synchronized (this.mResponseTimeOutEventPriorityQueue) {
            this.mResponseTimeOutEventPriorityQueue.clear();
        }
    }

    /**
     * Reads until read returns 0 (nothing more available, or the buffer is full) or -1. For
     * example, reads of 100 and 50 followed by 0 give numReadAll 150. The buffer then reaches the
     * parser with its position at 150.
     */
    private void read(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "receive data " + this.toString() + " " + Thread.currentThread().toString());
        SocketChannel socketChannel = (SocketChannel) key.channel();
        ((Buffer) this.readBuffer).clear();
        int numRead;
        int numReadAll = 0;
        try {
            while (true) {
                numRead = socketChannel.read(this.readBuffer);
                if (numRead == 0) {
                    break;
                }
                if (numRead == -1) {
                    break;
                }
                numReadAll += numRead;
            }
        } catch (IOException e) {
            // The channel is closed and the error rethrown, which ends the loop and triggers its
            // cleanup.
            key.cancel();
            socketChannel.close();
            throw e;
        }
        // On end of stream the data already read is parsed, then the channel is closed, the key
        // cancelled and the loop ended, so the observer hears of the disconnect.
        if (numReadAll > 0) {
            handleResponse(this.readBuffer, numReadAll);

        }
        if (numRead == -1) {
            key.channel().close();
            key.cancel();
            throw new ClosedChannelException();
        }
    }

    private void handleResponse(ByteBuffer data, int numRead)
            throws IOException {
        LogUtils.d(TAG, String.format("handleResponse read num:%d", numRead));
        // The parser receives the shared buffer still in write mode, together with the byte count;
        // connectionClosed resets its buffered state.
        List<Message> messageList = mResponseParser.parserMessage(data, numRead);
        this.mConnectionObserver.onMessageRawRecv(messageList);
    }

    /**
     * A message is reported sent only once its buffer is fully written; a failed write reports it
     * unsent, drops it and ends the loop. A
     * partial write leaves the key on OP_WRITE for another try. An empty queue switches to OP_READ
     * so writable events stop firing.
     */
    private void write(SelectionKey key)
            throws IOException {
        LogUtils.d(TAG, "write");
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Held for the whole drain, so send on other threads waits until this pass of writes
        // finishes.
        synchronized (this.pendingData) {
            List<Message> queue = this.pendingData.get(socketChannel);
            while (queue != null && !queue.isEmpty()) {
                Message message = queue.get(0);
                // The head message is re-encoded on every attempt and stays at the head until a
                // write finishes or fails.
                ByteBuffer buffer = message.toByteBuffer();
                try {
                    socketChannel.write(buffer);
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage(), e);
                    key.cancel();
                    if (socketChannel != null) {
                        socketChannel.close();
                    }
                    this.mConnectionObserver.onMessageSendFinished(message, false);
                    queue.remove(0);
                    throw e;
                }
                if (buffer.remaining() > 0) {
                    LogUtils.d(TAG, "write buffer.remaining() > 0");
                    break;
                }
                this.mConnectionObserver.onMessageSendFinished(message, true);
                queue.remove(0);
            }
            if (queue == null || queue.isEmpty()) {
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    /**
     * Synchronized on this, like start and stop. Setting channel and selector to null makes the
     * next start open fresh ones. Any exception is only logged, so cleanup never throws to the
     * caller.
     */
    private synchronized void connectionClosed() {
        LogUtils.d(TAG, "connectionClosed");
        try {
            if (this.socketChannel != null) {
                LogUtils.d(TAG, "connectionClosed socketChannel close");
                this.socketChannel.close();
                this.socketChannel = null;
            }

            if (this.selector != null && this.selector.isOpen()) {
                this.selector.close();
                this.selector = null;
                LogUtils.d(TAG, "selector close()");
            }

            synchronized (this.pendingChanges) {
                if (!this.pendingChanges.isEmpty()) {
                    LogUtils.d(TAG, "connectionClosed pendingChanges.clear");
                    this.pendingChanges.clear();
                }
            }
            // Clears parser state, so bytes from a dead connection cannot join the next
            // connection's data.
            this.mResponseParser.clearBuffer();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs on the loop thread once per pass, with the queue locked while callbacks run. Each event
     * whose timeoutStamp has passed is reported with (eventId, true) at most once, then removed.
     * An event with a null callback is removed silently. For example, delay 5000 added at t=10000
     * gives stamp 15000; it fires on the first pass after 15000, up to about a second late.
     */
    private void proccessTimeEvent() {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            long currentTime = System.currentTimeMillis();
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            while (iterator.hasNext()) {
                ResponseTimeOutEvent timeOutEvent = iterator.next();
                if (timeOutEvent.timeoutStamp < currentTime) {
                    LogUtils.d(TAG,
                            String.format("proccessTimeEvent eventId:%s,timeOutEvent.callback timeoutStamp:%s", timeOutEvent.eventId, timeOutEvent.timeoutStamp));
                    if (timeOutEvent.callback != null && !timeOutEvent.isCalled) {
                        timeOutEvent.callback.onEvent(timeOutEvent.eventId, true);
                        timeOutEvent.isCalled = true;
                    }
                    //超时回调完成，应该移除
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void addResponseTimeOutEvent(ResponseTimeOutEvent responseTimeOutEvent) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, String.format("addTimeEvent TimeEvent eventId:%s,delayTime:%d", responseTimeOutEvent.eventId, responseTimeOutEvent.delayTime));
            // The deadline is fixed when the event is added; the caller's delayTime is in
            // milliseconds.
            responseTimeOutEvent.timeoutStamp = System.currentTimeMillis() + responseTimeOutEvent.delayTime;
            // Events are not deduplicated, so adding the same id twice queues two entries.
            mResponseTimeOutEventPriorityQueue.add(responseTimeOutEvent);
        }
    }

    @Override
    public void removeResponseTimeOutEvent(String eventId) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeResponseTimeOutEvent: eventId:" + eventId);
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            while (iterator.hasNext()) {
                ResponseTimeOutEvent responseTimeOutEvent = iterator.next();
                // Every entry with this id is removed, including duplicates.
                if (responseTimeOutEvent.eventId.equals(eventId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void removeResponseTimeOutEvent(Message message) {
        // The event id is derived from the response message, so a reply cancels the timeout
        // registered for its request.
        removeResponseTimeOutEvent(ResponseTimeOutEvent.getEventIdByResponse(message));
    }

    @Override
    public void removeAllTimeOutEvent() {
        // The public counterpart of removeAllTimeEvent; it clears the queue without running any
        // callback.
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeAllTimeOutEvent");
            mResponseTimeOutEventPriorityQueue.clear();
        }
    }
}
