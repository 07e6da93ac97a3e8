/*
 * Downloads URLs into files under an app-private folder and reports progress and results to a
 * per-call callback and to an optional listener given to the constructor. Requests go onto a
 * static stack shared by every instance. refQueuePool pops pending entries onto a cached thread
 * pool while the static list of running URLs is shorter than threadMaxSize. Each finished run
 * removes its URL from that list and calls refQueuePool again, so the stack drains as slots free
 * up. init should run first, because HOME_PATH starts empty and every file path is built from it.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {

    /**
     * Pending requests for all instances, guarded by locking on the stack itself; the newest entry
     * at the top is started first.
     */
    private static final Stack<Queue> queuePoolStack = new Stack<>();
    /**
     * The cached pool creates threads as needed, so concurrency is bounded only by the
     * threadMaxSize check in refQueuePool.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool(new InnerThreadFactory());
    /**
     * Until init sets it, paths built from it are relative to the process working directory.
     */
    private static String HOME_PATH = "";

    private CacheFactory mCacheFactory;
    private int threadMaxSize = 3;
    private final OnDownloadListener mOnDownloadListener = new InnerOnDownloadListener();
    /**
     * URLs being downloaded by any instance; an entry is added when a queue entry starts and
     * removed when its runnable ends.
     */
    private final static List<String> downloadList = Collections.synchronizedList(new ArrayList<>());
    private final OnDownloadListener uOnDownloadListener;
    /**
     * While true, refQueuePool starts nothing, and a runnable that has not yet reached the network
     * call drops its entry without calling back; download resets it.
     */
    private boolean isStop = false;

    /**
     * Takes effect only while HOME_PATH is empty, so later calls keep the first folder,
     * "<filesDir>/ixtafenAd/".
     */
    public static void init(Context context) {
        if (HOME_PATH.isEmpty()) {
            HOME_PATH = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileUtil.createFolder(HOME_PATH);
            IxtafenLog.i(HOME_PATH);
        }
    }

    public static String getHomePath() {
        return HOME_PATH;
    }

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(OnDownloadListener onDownloadListener) {
        uOnDownloadListener = onDownloadListener;
    }

    public void setThreadMaxSize(int threadMaxSize) {
        this.threadMaxSize = threadMaxSize;
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        mCacheFactory = cacheFactory;
    }

    public void download(String url) {
        download(url, null);
    }

    /**
     * Null, empty or non-"http" URLs (an "https" URL passes) fail at once; otherwise getPath may
     * first delete a stale cached file, then the file is either queued or reported complete
     * synchronously on the caller's thread.
     */
    public void download(String url, final OnDownloadCallback callback) {
        isStop = false;
        if (url == null || url.isEmpty() || !url.startsWith("http")) {
            onError(url, "非法url:" + url, callback);
            return;
        }

        final File file = getPath(url);
        if (!file.exists()) {
            startDownloadThread(url, file.getAbsolutePath(), callback);
        } else {
            onComplete(url, file.getAbsolutePath(), callback);
        }
    }

    public static boolean exists(String url) {
        return getFile(url).exists();
    }

    public static File getFile(String url) {
        String md5 = getUrlMd5(url);
        String prefix = getPrefix(url);
        String path = HOME_PATH + md5 + "." + prefix;
        return new File(path);
    }

    /**
     * The prefix is appended as given, so it must carry its own dot, e.g. ".png".
     */
    public static File getFileByHash(String hash, String prefix) {
        String path = HOME_PATH + hash + prefix;
        return new File(path);
    }

    public void stop() {
        isStop = true;
    }

    /**
     * Earlier pending entries for the same URL are dropped, so only the latest path and callback
     * survive and the older callback is never called. Iterating backwards keeps indices of
     * unvisited entries valid after a removal.
     */
    public synchronized void startDownloadThread(String url, String path, OnDownloadCallback callback) {
        synchronized (queuePoolStack) {
            for (int i = queuePoolStack.size() - 1; i >= 0; i--) {
                Queue queue = queuePoolStack.get(i);
                if (queue.url.equals(url)) {
                    queuePoolStack.remove(queue);
                }
            }
            Queue queue = new Queue(url, path, callback);
            queuePoolStack.push(queue);
            refQueuePool();
        }
    }

    /**
     * Starts at most one entry per call and recurses to fill the remaining slots. Example:
     * threadMaxSize 3, one URL running, pending [a, b, c]: c starts, then b, then the limit is
     * reached and a waits.
     */
    private synchronized void refQueuePool() {
        if (isStop) return;
        synchronized (queuePoolStack) {
            if (!queuePoolStack.isEmpty() && downloadList.size() < threadMaxSize) {
                int i = queuePoolStack.size() - 1;
                while (i >= 0 && downloadList.contains(queuePoolStack.get(i).url)) i--;
                if (i < 0) return;
                final Queue queue = queuePoolStack.remove(i);
                String url = queue.url;
                // A URL that is already downloading stays pending until that download ends; the
                // next pending URL that is not running is started instead.
                downloadList.add(url);

                executorService.execute(new DownloadRunnable(queue));

                refQueuePool();
            }
        }
    }

    /**
     * Notifies the listener and then the callback on the caller's thread, with a null path.
     */
    private void onError(String url, String msg, OnDownloadCallback callback) {
        FileInfo fileInfo = getFileInfo(url, null);
        Result result = new Result(State.ERROR, new Error(msg));
        mOnDownloadListener.onComplete(getFileInfo(url, null), result);
        if (callback != null) {
            callback.onDownload(fileInfo, result);
        }
    }

    private void onComplete(String url, String path, OnDownloadCallback callback) {
        FileInfo fileInfo = getFileInfo(url, path);
        Result result = new Result(State.COMPLETE);
        mOnDownloadListener.onComplete(fileInfo, result);
        if (callback != null) {
            callback.onDownload(fileInfo, result);
        }
    }

    private static String getUrlMd5(String url) {
        try {
            int index = url.lastIndexOf("/");
            int indexLink = url.indexOf("?");
            int index_2 = url.indexOf("\\");
            int index_3 = url.lastIndexOf(".");

            if (index_3 > 0) {
                if(index > 0) {
                    return url.substring(index + 1, index_3);
                } else if (index_2 > 0) {
                    return url.substring(index_2 + 1, index_3);
                }
            } else if (indexLink > 0) {
                if(index > 0) {
                    return url.substring(index + 1, indexLink);
                } else if(index_2 > 0) {
                    return url.substring(index_2 + 1, indexLink);
                }
            } else {
                if(index > 0) {
                    return url.substring(index + 1);
                } else if(index_2 > 0) {
                    return url.substring(index_2 + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Md5Util.toMd5(url);
    }

    /**
     * A CacheFactory returning true for an existing file deletes it, so download sees no file and
     * fetches again.
     */
    private File getPath(String url) {
        final File file = getFile(url);
        if (mCacheFactory != null && file.exists() && mCacheFactory.onInvalid(url, file)) {
            file.delete();
            IxtafenLog.i("删除超时缓存文件:" + file.getName());
        }
        return file;
    }

    public static String getPrefix(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        final int index = url.lastIndexOf(".");
        if (index == -1 || url.length() <= index + 1) {
            return null;
        }

        String prefix = url.substring(index + 1);
        if (!prefix.contains("/")) {
            if(prefix.contains("?")) {
                int indexPrefix = prefix.indexOf("?");
                return prefix.substring(0, indexPrefix);
            }
            return prefix;
        }

        return null;
    }

    private FileInfo getFileInfo(String url, String path) {
        final FileInfo fileInfo = new FileInfo();
        fileInfo.url = url;
        fileInfo.path = path;
        return fileInfo;
    }

    /**
     * Source-only annotation marking int fields that hold one of these constants, as Result.state
     * does.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int ERROR = -1;
        int WAITING = 0;
        int DOWNLOADING = 1;
        int COMPLETE = 2;
    }

    private static class InnerThreadFactory implements ThreadFactory {
        AtomicInteger atomicInteger = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Threads are named "IxtafenAd-01", "IxtafenAd-02" and so on, from a counter shared by
            // every thread this factory creates.
            thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", atomicInteger.getAndIncrement()));
            return thread;
        }
    }

    public interface OnDownloadListener {
        void onDownloading(FileInfo fileInfo, float progress);
        void onComplete(FileInfo fileInfo, FileDownloader.Result result);
    }

    public abstract static class OnDownloadCallback {
        public abstract void onDownload(FileInfo fileInfo, Result result);
    }

    /**
     * Returning true marks the cached file as invalid, which causes it to be deleted and
     * downloaded again.
     */
    public interface CacheFactory {
        boolean onInvalid(String url, File file);
    }

    public static class Error {
        public String msg;
        public Exception exception;
        public Error(String s) {
            msg = s;
        }
        public Error(String s, Exception e) {
            msg = s;
            exception = e;
        }
    }

    public static class Result {
        @State
        public int state;
        public float progress;
        public Error error;
        public Result(int state) {
            this.state = state;
        }
        public Result(int state, float progress) {
            this.state = state;
            this.progress = progress;
        }
        public Result(int state, Error error) {
            this.state = state;
            this.error = error;
        }
    }

    public static class FileInfo {
        public String url;
        public String path;
    }

    public static class Queue {
        public String url;
        public String path;
        public OnDownloadCallback callback;
        public Queue(String url, String path, OnDownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    /**
     * Runs on a pool thread, so every callback and listener call it makes happens on that thread.
     */
    private class DownloadRunnable implements Runnable {
        private final Queue queue;
        DownloadRunnable(Queue queue) {
            this.queue = queue;
        }
        @Override
        public void run() {
            final OnDownloadCallback callback = queue.callback;
            final String url = queue.url;
            final FileInfo fileInfo = getFileInfo(queue.url, queue.path);
            // A file already present completes without download.
            if(new File(fileInfo.path).exists()) {
                // The URL is removed before refQueuePool so this slot counts as free.
                downloadList.remove(url);
                mOnDownloadListener.onComplete(fileInfo, new Result(State.COMPLETE));
                if (callback != null) {
                    callback.onDownload(fileInfo, new Result(State.COMPLETE));
                }
                refQueuePool();
                return;
            }
            final OnProgressListener progressListener = new OnProgressListener() {
                @Override
                public void onProgress(float progress, boolean completion) {
                    // Progress goes to neither the callback nor the listener when there is no
                    // callback, and the final completion tick is skipped because a COMPLETE result
                    // follows.
                    if (callback == null || completion) {
                        return;
                    }
                    final FileInfo fileInfo = getFileInfo(queue.url, queue.path);
                    final FileDownloader.Result result = new FileDownloader.Result(State.DOWNLOADING, progress);
                    callback.onDownload(fileInfo, result);
                    mOnDownloadListener.onDownloading(fileInfo, progress);
                }
            };
            if (isStop) {
                downloadList.remove(url);
                return;
            }
            FileDownloader.Result result;
            // Blocks until the transfer ends and reports only success or failure.
            boolean success = NetworkHelper.download(url, queue.path, progressListener);
            if (success) {
                result = new FileDownloader.Result(State.COMPLETE);
                IxtafenLog.i("下载文件成功:" + queue.url);
            } else {
                result = new FileDownloader.Result(State.ERROR, new Error("下载失败:" + queue.url));
                IxtafenLog.i("下载文件失败:" + queue.url);
            }
            if (callback != null) {
                callback.onDownload(fileInfo, result);
            }

            mOnDownloadListener.onComplete(fileInfo, result);
            // Removing before refQueuePool frees the slot for the next pending entry.
            downloadList.remove(url);
            refQueuePool();
        }
    }

    /**
     * Forwards each event to the constructor's listener when one was given.
     */
    private class InnerOnDownloadListener implements OnDownloadListener {
        @Override
        public void onDownloading(FileInfo fileInfo, float progress) {
            if (uOnDownloadListener != null) {
                uOnDownloadListener.onDownloading(fileInfo, progress);
            }
        }

        @Override
        public void onComplete(FileInfo fileInfo, FileDownloader.Result result) {
            if (uOnDownloadListener != null) {
                uOnDownloadListener.onComplete(fileInfo, result);
            }
        }
    }
}
