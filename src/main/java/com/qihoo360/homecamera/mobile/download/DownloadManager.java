/*
 * Runs file downloads on a three-thread pool, keyed by caller-chosen tags, and keeps the running
 * task per tag in mTasks. Each Task builds the URL and resumes from the bytes already on disk with
 * a Range header. It streams the body into the file and posts every callback through a main-looper
 * Handler. pauseAll and cancelAll only raise flags, which the worker reads between chunks. When
 * the worker ends, finished() drops it from the map, unless a newer task has taken its tag.
 */
package com.qihoo360.homecamera.mobile.download;

import android.os.Handler;
import android.os.Looper;

import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files in the background, one task per tag. A paused download keeps its partial file
 * and goes on from there the next time the same file is requested (HTTP Range); callbacks arrive
 * on the main thread.
 */
public class DownloadManager {

    private static DownloadManager sInstance;

    /**
     * Every callback goes through post() on this handler, so listeners run on the main thread
     * whatever thread the download uses.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and changed only inside methods synchronized on this manager.
     */
    private final Map<String, Task> mTasks = new HashMap<>();
    /**
     * At most three downloads transfer at once; later tasks wait in the pool's queue. Daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "download");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Starts the download unless one with this tag is still running.
     */
    public synchronized void download(DownloadRequest request, String tag, CallBack callBack) {
        Task running = mTasks.get(tag);
        // A second request for a tag that is still running is ignored, and its callBack gets no
        // events.
        if (running != null && !running.mStop) {
            CLog.d("download " + tag + " is already running");
            return;
        }
        Task task = new Task(request, tag, callBack);
        // A new task replaces any stopped task still held under the same tag.
        mTasks.put(tag, task);
        mExecutor.execute(task);
    }

    /** Stops every download; the partial files stay for a later resume. */
    public synchronized void pauseAll() {
        stopAll(false);
    }

    /** Stops every download. */
    public synchronized void cancelAll() {
        stopAll(true);
    }

    private void stopAll(boolean cancel) {
        for (Task task : new ArrayList<>(mTasks.values())) {
            // mCancel is written before the volatile mStop. So once the worker sees mStop,
            // stopped() reads the right cancel flag when it picks paused or canceled.
            task.mCancel = cancel;
            task.mStop = true;
        }
        // The map is emptied at once, so the same tags can be requested again while the old
        // workers wind down.
        mTasks.clear();
    }

    private synchronized void finished(Task task) {
        // Removal happens only when the map still holds this very task, so an older task that ends
        // late cannot drop a newer one under the same tag.
        if (mTasks.get(task.mTag) == task) {
            mTasks.remove(task.mTag);
        }
    }

    private class Task implements Runnable {
        final DownloadRequest mRequest;
        final String mTag;
        final CallBack mCallBack;
        /**
         * Volatile because stopAll sets these on the caller's thread while the worker thread reads
         * them.
         */
        volatile boolean mStop;
        volatile boolean mCancel;

        Task(DownloadRequest request, String tag, CallBack callBack) {
            mRequest = request;
            mTag = tag;
            mCallBack = callBack;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onStarted();
                    mCallBack.onConnecting();
                }
            });
            try {
                download();
            } catch (final IOException e) {
                CLog.e(e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onFailed(new DownloadException(String.valueOf(e.getMessage()), e));
                    }
                });
            } finally {
                finished(this);
            }
        }

        private void download() throws IOException {
            String url = mRequest.getUri();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // A relative uri is put after the server URL, adding a slash when it has none,
                // e.g. "api/a.mp4" becomes the server URL + "/api/a.mp4".
                url = SysConfig.getServerUrl() + (url.startsWith("/") ? "" : "/") + url;
            }
            File file = mRequest.getFile();
            file.getParentFile().mkdirs();
            // The partial file's length is the resume offset, e.g. 1000 bytes already on disk
            // sends "Range: bytes=1000-".
            long have = file.exists() ? file.length() : 0;
            Request.Builder rb = new Request.Builder().url(url);
            if (have > 0) {
                rb.header("Range", "bytes=" + have + "-");
            }
            Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(rb.build()).execute();
            RandomAccessFile out = null;
            try {
                // A 416 reply to a Range request means nothing is left past the local bytes. The
                // download reports those bytes as the full size at 100% and completes without
                // writing.
                if (response.code() == 416 && have > 0) {
                    // The partial file is already whole.
                    connected(have, true);
                    progress(have, have);
                    completed();
                    return;
                }
                if (!response.isSuccessful()) {
                    // Any other non-2xx code is reported through onFailed by run().
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                ResponseBody body = response.body();
                boolean resumed = response.code() == 206;
                if (!resumed) {
                    // A 200 reply sends the whole file despite the Range header, so writing starts
                    // over at 0.
                    have = 0;
                }
                long length = body.contentLength();
                // The total adds what is on disk to what is still coming, e.g. 1000 + 4000 = 5000.
                // An unknown body length keeps the total at -1.
                final long total = length < 0 ? -1 : have + length;
                connected(total, resumed || "bytes".equals(response.header("Accept-Ranges")));
                out = new RandomAccessFile(file, "rw");
                // Truncating to the offset drops stale bytes beyond it, or the whole old file when
                // starting over, before writing resumes there.
                out.setLength(have);
                out.seek(have);
                InputStream in = body.byteStream();
                byte[] buffer = new byte[16 * 1024];
                long finished = have;
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // The flag is checked after each read, and that chunk is not written. The file
                    // keeps what was written, for both pause and cancel.
                    if (mStop) {
                        stopped();
                        return;
                    }
                    out.write(buffer, 0, n);
                    finished += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most once per 200 ms. lastPost starts at 0, so the
                    // first chunk always reports.
                    if (now - lastPost >= 200) {
                        lastPost = now;
                        progress(finished, total);
                    }
                }
                // A stop raised after the last read still ends as paused or canceled, not
                // completed.
                if (mStop) {
                    stopped();
                    return;
                }
                // With an unknown total, the bytes received stand in for it, so the last event
                // shows 100%.
                progress(finished, total < 0 ? finished : total);
                completed();
            } finally {
                if (out != null) {
                    out.close();
                }
                // The file and the response are closed on every path, including the early returns
                // for 416 and stop.
                response.close();
            }
        }

        private void connected(final long total, final boolean range) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onConnected(total, range);
                }
            });
        }

        private void progress(final long finished, final long total) {
            // Integer percent, e.g. 2500 of 5000 gives 50. A total of 0 or less gives 0.
            final int percent = total > 0 ? (int) (finished * 100 / total) : 0;
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onProgress(finished, total, percent);
                }
            });
        }

        private void completed() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onCompleted();
                }
            });
        }

        private void stopped() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The cancel flag is read when the event runs on the main thread, after
                    // stopAll has already set it.
                    if (mCancel) {
                        mCallBack.onDownloadCanceled();
                    } else {
                        mCallBack.onDownloadPaused();
                    }
                }
            });
        }
    }

    private void post(Runnable event) {
        mMainHandler.post(event);
    }
}
