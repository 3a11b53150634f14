package com.qihoo360.homecamera.mobile.core.manager.util;

import android.os.Handler;
import android.os.Looper;

import com.qihoo360.homecamera.mobile.utils.CLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the managers: named jobs run on named thread pools, and their results reach the
 * registered ActionListeners as actions on the main thread.
 */
public abstract class ActionPublisherWithThreadPoolBase {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<ActionListener> mListeners = new CopyOnWriteArrayList<>();

    protected final ThreadPool mThreadPool = new ThreadPool();

    public void registerActionListener(ActionListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Hands the action to every registered listener on the main thread.
     */
    public void publishAction(final int actionId, final Object... args) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (ActionListener listener : mListeners) {
                    listener.actionPerformed(actionId, args);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            sMainHandler.post(deliver);
        }
    }

    /** Forgets the listeners and stops the pools. */
    public void destroy() {
        mListeners.clear();
        mThreadPool.shutdown();
    }

    protected abstract void asyncDoNamedJob(String jobName, Object... args);

    /**
     * A job that runs asyncDoNamedJob(name, args) on a pool thread.
     */
    public class NamedAsyncJob implements Runnable {
        private final String mName;
        private final Object[] mArgs;

        public NamedAsyncJob(String name, Object... args) {
            mName = name;
            mArgs = args;
        }

        @Override
        public void run() {
            try {
                asyncDoNamedJob(mName, mArgs);
            } catch (Exception e) {
                CLog.e(e);
            }
        }
    }

    public static class ThreadPool {
        private final Map<String, ExecutorService> mPools = new HashMap<>();

        public synchronized void initPool(String name, ExecutorService executor) {
            mPools.put(name, executor);
        }

        /**
         * Runs the job on the named pool; a name never initialised gets a single-thread pool.
         */
        public synchronized void submit(String name, Runnable job) {
            ExecutorService executor = mPools.get(name);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new com.qihoo360.homecamera.mobile.core.manager.workpool.PoolThreadFactory(name));
                mPools.put(name, executor);
            }
            executor.submit(job);
        }

        public synchronized void shutdown() {
            for (ExecutorService executor : mPools.values()) {
                executor.shutdownNow();
            }
            mPools.clear();
        }
    }
}
