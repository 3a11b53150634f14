/*
 * Keeps a single non-blocking TCP connection alive and moves push messages across it through one
 * selector loop. start() opens the selector, opens a channel and submits run() to a thread pool.
 * Other threads never touch the selector directly: initiateConnection() and send() queue
 * ChangeRequest objects in pendingChanges, and the loop applies them before each select. The loop
 * finishes the connect, reads bytes into the parser, writes queued messages, and fires expired
 * response-timeout events on roughly one-second ticks. When the loop ends for any reason, its
 * finally block closes the channel and selector and reports the disconnect to the observer.
 */
package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.net.ChangeRequest;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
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

/**
 * 长链接相关,每次只维护一个Connection
 */
public class SocketConnection implements Runnable, ResponseTimeOutEventManager {

    private static final String TAG = "SocketConnection";
    //超时时间
    private final static long DEFAULT_SELECT_TIMEOUT = 1000;
    /**
     * Handle to the running select loop; start() submits a new loop only when this is null or
     * done, so only one loop runs at a time.
     */
    private Future<?> mFuture;
    private final ExecutorService mExecuteorService = Executors.newCachedThreadPool();
    /**
     * Created lazily by start() and set back to null by connectionClosed(); a null selector makes
     * send() drop its message and makes run() return.
     */
    private Selector selector;
    private SocketChannel socketChannel;
    /**
     * One 1 MiB buffer shared by every read; read() clears it first, so the parser must use the
     * bytes before the next read event.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024);
    /**
     * Holds ChangeRequest items: type 1 registers a channel, type 2 changes its interest set.
     * Guarded by its own monitor because send() and initiateConnection() run on caller threads.
     */
    private final List pendingChanges = new LinkedList();
    //等待发送的数据
    private Map<SocketChannel, List<Message>> pendingData = new HashMap<SocketChannel, List<Message>>();

    /**
     * Orders timeout events by absolute expiry time, earliest first.
     */
    private static Comparator<ResponseTimeOutEvent> responseTimeQueueComparator = new Comparator<ResponseTimeOutEvent>() {
        @Override
        public int compare(ResponseTimeOutEvent lhs, ResponseTimeOutEvent rhs) {
            return Long.compare(lhs.timeoutStamp, rhs.timeoutStamp);
        }
    };

    //记录responseTimeOut回调事件
    private final PriorityQueue<ResponseTimeOutEvent> mResponseTimeOutEventPriorityQueue = new PriorityQueue<ResponseTimeOutEvent>() {
        @Override
        public Comparator comparator() {
            return responseTimeQueueComparator;
        }
    };

    //状态回调
    private final ConnectionObserver mConnectionObserver;
    //响应解析器
    private PushStackParser<Message> mResponseParser;

    /*
     * 长连接处理
     */
    public SocketConnection(ConnectionObserver connectionObserver, PushStackParser responseParser) {
        // The parser is raw-typed here but is used as PushStackParser<Message>, so it must return
        // Message lists.
        mConnectionObserver = connectionObserver;
        mResponseParser = responseParser;
    }

    /*
     * 开始服务
     */
    public synchronized void start(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "startNetworkLoop");
        //首次启动时打开selector
        if (selector == null) {
            LogUtils.d(TAG, "Selector.open");
            selector = Selector.open();
        }
        // On a failed connect the resources are released and the observer is told right away, and
        // no loop is started.
        try {
            //尝试链接
            initiateConnection(address);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            connectionClosed();
            mConnectionObserver.onDisconnected();
            return;
        }
        //每次链接新开一个服务来service
        if (mFuture == null || mFuture.isDone()) {
            // Runs on the cached pool; the same instance is the Runnable, so all loop state lives
            // in this object.
            mFuture = mExecuteorService.submit(this);
        }
        if (mFuture == null) {
            LogUtils.d(TAG, "start but mFuture == null!!! ");
        }
    }

    /*
     * 停止服务
     */
    public synchronized void stop() {
        LogUtils.d(TAG, "stopNetworkLoop");
        if (mFuture != null) {
            LogUtils.d(TAG, "mFuture!=null");
            // cancel(true) interrupts the loop thread; run() sees the flag after its next select
            // returns and exits through its finally block.
            mFuture.cancel(true);
            LogUtils.d(TAG, "mFuture.cancel(true)");
            mFuture = null;
        }
    }

    /*
     * 将未链接的连接加入到pending队列,每次维护一条链接
     */
    private void initiateConnection(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "initiateConnection");
        // Create a non-blocking socket channel
        if (socketChannel != null && socketChannel.isConnectionPending()) {
            LogUtils.d(TAG, "socketChannel.isConnectionPending,ignore try to connection RemoteServer");
        } else {
            // Called when no connect is in progress; any earlier open channel is closed before a
            // new one replaces it.
            if (socketChannel != null && socketChannel.isOpen()) {
                socketChannel.close();
            }
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);
            // Kick off connection
            socketChannel.connect(address);

            // Queue a channel registration since the caller is not the
            // selecting thread. As part of the registration we'll register
            // an interest in connection events. These are raised when a
            // channel
            // is ready to complete connection establishment.
            synchronized (pendingChanges) {
                // Type 1 makes the loop call register() with OP_CONNECT on its own thread. The
                // loop wakes for it within the one-second select timeout.
                pendingChanges.add(new ChangeRequest(socketChannel, 1, SelectionKey.OP_CONNECT));
            }
        }
    }

    /*
     * 完成网络连接
     */
    private void finishConnection(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "finishConnection");
        // This local hides the field; it is the channel tied to the ready key.
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Finish the connection. If the connection operation failed this will
        // raise
        // an IOException.
        try {
            // For a non-blocking channel, false means the connect is still in progress; the
            // observer is still told it is disconnected.
            boolean isConnnected = socketChannel.finishConnect();
            if (isConnnected) {
                mConnectionObserver.onConnected(socketChannel);
            } else {
                mConnectionObserver.onDisconnected();
            }
        } catch (IOException ioe) {
            // Cancel the channel's registration with our selector
            LogUtils.e(TAG, ioe.getMessage(), ioe);
            // A failed connect cancels the key and returns before the interest change below, so
            // the key is never switched to OP_WRITE.
            key.cancel();
            mConnectionObserver.onDisconnected();
            return;
        }
        // Register an interest in writing on this channel
        key.interestOps(SelectionKey.OP_WRITE);
    }

    /*
     * 发送请求
     */
    public void send(SocketChannel socket, Message message) {
        // The message is added as a type 2 change plus a pendingData entry, so the loop turns on
        // OP_WRITE and write() sends it.
        LogUtils.d(TAG, "send : message = " + message.toString());
        // And queue the data we want written
        Selector currentSelector = selector;
        // The selector is read into a local once; if no loop has started, the message is quietly
        // dropped.
        if (currentSelector != null) {
            synchronized (pendingChanges) {
                // 先直接将等待队列修改的请求加入，然后从数据Map中取该socket对应的数据。
                pendingChanges.add(new ChangeRequest(socket, 2, SelectionKey.OP_WRITE));
                // Lock order is pendingChanges then pendingData; write() only takes pendingData,
                // so the two paths cannot take the locks in opposite order.
                synchronized (pendingData) {
                    List<Message> queue = pendingData.get(socket);
                    // 没有数据要发送,从头开始
                    if (queue == null) {
                        // The first message for a channel creates its FIFO list; later sends
                        // append to it.
                        queue = new ArrayList<Message>();
                        pendingData.put(socket, queue);
                    }
                    // 将要发送的数据加入队列
                    queue.add(message);
                }
            }
            // 唤醒可能阻塞中的selector，新连接注册完成，添加消息发送任务
            currentSelector.wakeup();
        }
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "begin select run  loop");
        try {
            while (true) {
                LogUtils.d(TAG, "NetConnection loop once go " + Thread.currentThread().toString());
                // Process any pending changes
                synchronized (pendingChanges) {
                    // All queued changes are applied and the list is cleared while still holding
                    // the lock, so a request added during the pass is not lost.
                    Iterator changes = this.pendingChanges.iterator();
                    while (changes.hasNext()) {
                        ChangeRequest change = (ChangeRequest) changes.next();
                        switch (change.type) {
                            // Type 2 updates the existing key, then falls through to register().
                            // For a channel already registered, register() replaces the interest
                            // set; for a closed channel it throws ClosedChannelException and ends
                            // the loop.
                            case 2: {
                                SelectionKey key = change.socket.keyFor(this.selector);
                                if (key != null) {
                                    key.interestOps(change.ops);
                                }
                                // 修改后同样重新注册
                            }
                            case 1:
                                // Type 1 registration happens here because only the loop thread
                                // should register with the selector.
                                change.socket.register(this.selector, change.ops);
                                break;
                        }
                    }
                    // Every request is applied at most once.
                    this.pendingChanges.clear();
                }
                // 程序调用了shutdown, shutdownNow等方法, 这些方法会调用interrupt方法,程序调用了Thread.interrupt方法中断了当前线程
                if (Thread.currentThread().isInterrupted() || selector == null) {
                    // Reached after stop() interrupts the thread, or after connectionClosed() has
                    // set the selector to null.
                    LogUtils.d(TAG, "Thread.currentThread().isInterrupted()");
                    return;
                }
                // Wait for an event one of the registered channels
                int liveChannels = this.selector.select(DEFAULT_SELECT_TIMEOUT);
                //处理超时事件
                proccessTimeEvent();
                // 调用select的线程会在下面的3个条件之一满足的时候继续执行:
                // 至少有一个已注册的通道select会返回，
                // 其它线程调用了这个select对象的wakeup()方法，
                // 调用select的thread的interrupt方法被调用了。
                if (liveChannels != 0) {
                    // Iterate over the set of keys for which events are
                    // available
                    Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
                    while (selectedKeys.hasNext()) {
                        SelectionKey key = selectedKeys.next();
                        // Selected keys must be removed by hand; the selector never clears them,
                        // so a key left in the set would be handled again on the next pass.
                        selectedKeys.remove();
                        if (!key.isValid()) {
                            LogUtils.d(TAG, "key is not valid");
                            continue;
                        }

                        // Check what event is available and deal with it
                        if (key.isConnectable()) {
                            // Only one event type is handled per key per pass. Checking connect
                            // first makes sure finishConnect runs before any read or write.
                            finishConnection(key);
                        } else if (key.isReadable()) {
                            read(key);
                        } else if (key.isWritable()) {
                            write(key);
                        }

                    }
                }
            }
        } catch (ClosedChannelException ioe) {
            // Raised by read() when the peer closes the stream, or by register() on a closed
            // channel; every catch falls through to the finally cleanup.
            LogUtils.e(TAG, ioe.getMessage(), ioe);
        } catch (InterruptedIOException ioe) {
            LogUtils.e(TAG, ioe.getMessage(), ioe);
            // Puts the interrupt flag back so the pool thread keeps its interrupted state.
            Thread.currentThread().interrupt();
        } catch (IOException ioe) {
            LogUtils.e(TAG, ioe.getLocalizedMessage(), ioe);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        } finally {
            LogUtils.d(TAG, "run finally before connectionClosed");
            // Cleanup order: pending timeouts are dropped without running their callbacks, then
            // the channel and selector are closed, then the observer is told once.
            removeAllTimeEvent();
            connectionClosed();
            mConnectionObserver.onDisconnected();
        }
    }

    /**
     * Same effect as removeAllTimeOutEvent(), used by the loop's cleanup.
     */
    private void removeAllTimeEvent() {
        LogUtils.d(TAG, "removeAllTimeEvent");
        synchronized (mResponseTimeOutEventPriorityQueue) {
            mResponseTimeOutEventPriorityQueue.clear();
        }
    }

    private void read(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "receive data " + this.toString() + " " + Thread.currentThread().toString());
        SocketChannel socketChannel = (SocketChannel) key.channel();

        // Clear out our read buffer so it's ready for new data
        readBuffer.clear();

        // Attempt to read off the channel
        int numRead;
        // Total bytes over all reads in this event. For example, reads of 700, 300, then 0 stop
        // the loop with numReadAll = 1000.
        int numReadAll = 0;
        try {
            do {
                // The loop stops when the channel has no more data (0) or the stream has ended
                // (-1). Once the 1 MiB buffer is full, read also returns 0.
                numRead = socketChannel.read(readBuffer);
                numReadAll += numRead;
            } while (numRead != 0 && numRead != -1);
        } catch (IOException e) {
            // The remote forcibly closed the connection, cancel
            // the selection key and close the channel.
            key.cancel();
            socketChannel.close();
            throw e;
        }

        // The -1 check uses only the last read, so an end of stream also discards any bytes
        // gathered in this event.
        if (numRead == -1) {
            // Remote entity shut the socket down cleanly. Do the
            // same from our end and cancel the channel; the loop then ends and reports it.
            key.channel().close();
            key.cancel();
            // The exception ends run(), whose finally block closes resources and notifies
            // onDisconnected.
            throw new ClosedChannelException();
        } else if (numReadAll > 0) {
            // Handle the response
            this.handleResponse(this.readBuffer, numReadAll);
        }
    }

    /**
     * The buffer is passed as it was filled, position at the end, together with the byte count;
     * the parser decides how to read it. Decoded messages go to the observer as one list.
     */
    private void handleResponse(ByteBuffer data, int numRead) throws IOException {
        LogUtils.d(TAG, String.format("handleResponse read num:%d", numRead));
        // 解析收到的数据
        List<Message> messageList = mResponseParser.parserMessage(data, numRead);
        // Called on the loop thread, so a slow observer delays all further selects and timeout
        // checks.
        mConnectionObserver.onMessageRawRecv(messageList);
    }

    private void write(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "write");
        // 写数据，首先获取等待写数据列表
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Holds the same lock as send(), so no message can be added in the middle of the queue
        // walk.
        synchronized (pendingData) {
            List<Message> queue = pendingData.get(socketChannel);
            //发送等待队列中数据，每次发送队列头部的消息
            while (queue != null && queue.isEmpty() == false) {
                // Messages are sent strictly in order; a later message is never written before the
                // head is fully sent.
                Message testMessage = queue.get(0);

                // The message is turned into a ByteBuffer on each write attempt.
                ByteBuffer message = testMessage.toByteBuffer();

                try {
                    socketChannel.write(message);
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage(), e);
                    // After a write error the key is cancelled and the channel closed; the check
                    // below then decides whether the message counts as sent.
                    key.cancel();
                    if (socketChannel != null) {
                        socketChannel.close();
                    }
                }
                //数据没写完，在等待一次
                if (message.remaining() > 0) {
                    // A partial write leaves the message at the head and keeps OP_WRITE, so the
                    // next writable event resumes here.
                    LogUtils.d(TAG, "write buffer.remaining() > 0");
                    break;
                } else {
                    //删除发送成功数据
                    mConnectionObserver.onMessageSendFinished(testMessage, true);
                    // The head is removed only after the observer is told it finished.
                    queue.remove(0);
                }
            }

            // Interest goes back to OP_READ only once the queue is empty; otherwise the key stays
            // writable for the rest.
            if (queue == null || queue.isEmpty()) {
                // We wrote away all data, so we're no longer interested
                // in writing on this channel. Switch back to waiting for
                // data.
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    /*
     * 关闭链接,释放资源
     */
    private synchronized void connectionClosed() {
        // Synchronized with start() and stop(). Called from start() on a failed connect and from
        // run()'s finally block.
        LogUtils.d(TAG, "connectionClosed");
        try {
            if (socketChannel != null) {
                LogUtils.d(TAG, "connectionClosed socketChannel close");
                socketChannel.close();
                socketChannel = null;
            }
            // After the selector is set to null, a later start() opens a new one and send() drops
            // messages until then.
            if (selector != null && selector.isOpen()) {
                selector.close();
                selector = null;
                LogUtils.d(TAG, "selector close()");
            }

            synchronized (pendingChanges) {
                if (false == pendingChanges.isEmpty()) {
                    LogUtils.d(TAG, "connectionClosed pendingChanges.clear");
                    pendingChanges.clear();
                }
            }
            // Clears the parser's leftover bytes so partial data from the old connection is not
            // joined to the next one.
            mResponseParser.clearBuffer();
        } catch (Exception e2) {
            LogUtils.e(TAG, e2.getMessage(), e2);
        }
    }

    //保证同一时间只有一个线程去处理,需要加上锁
    private void proccessTimeEvent() {
        // Runs on the loop thread after every select, so events fire at most about
        // DEFAULT_SELECT_TIMEOUT (1000 ms) late.
        synchronized (mResponseTimeOutEventPriorityQueue) {
            // Events are compared with strict less-than. An event stamped 15000 fires on the first
            // check after 15000 ms.
            long currentTime = System.currentTimeMillis();
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            // Every event is visited whatever the queue order, so expired events further back are
            // found too.
            while (iterator.hasNext()) {
                ResponseTimeOutEvent timeOutEvent = iterator.next();
                //执行事件并移除
                if (timeOutEvent.timeoutStamp < currentTime) {
                    LogUtils.d(TAG, String.format("proccessTimeEvent eventId:%s,timeOutEvent.callback timeoutStamp:%s",
                                    timeOutEvent.eventId,
                                    timeOutEvent.timeoutStamp)
                    );
                    // The callback gets true to mean it timed out. isCalled keeps it from running
                    // a second time.
                    if (timeOutEvent.callback != null && !timeOutEvent.isCalled) {
                        timeOutEvent.callback.onEvent(timeOutEvent.eventId, true);
                        timeOutEvent.isCalled = true;
                    }
                    // Expired events are removed even when they have no callback.
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void addResponseTimeOutEvent(ResponseTimeOutEvent responseTimeOutEvent) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, String.format("addTimeEvent TimeEvent eventId:%s,delayTime:%d", responseTimeOutEvent.eventId, responseTimeOutEvent.delayTime));
            // Turns the relative delay into an absolute time: now 10000 with delayTime 5000 gives
            // 15000.
            responseTimeOutEvent.timeoutStamp = System.currentTimeMillis() + responseTimeOutEvent.delayTime;
            mResponseTimeOutEventPriorityQueue.add(responseTimeOutEvent);
        }
    }

    @Override
    public void removeResponseTimeOutEvent(String eventId) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeResponseTimeOutEvent: eventId:" + eventId);
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            // Every event with a matching id is removed, not only the first one.
            while (iterator.hasNext()) {
                ResponseTimeOutEvent responseTimeOutEvent = iterator.next();
                if (responseTimeOutEvent.eventId.equals(eventId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void removeResponseTimeOutEvent(Message message) {
        // Works out the id from the response message, so a reply cancels the timeout added for its
        // request.
        removeResponseTimeOutEvent(ResponseTimeOutEvent.getEventIdByResponse(message));
    }

    @Override
    public void removeAllTimeOutEvent() {
        // Removes every pending timeout without running its callback.
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeAllTimeOutEvent");
            mResponseTimeOutEventPriorityQueue.clear();
        }
    }

}
