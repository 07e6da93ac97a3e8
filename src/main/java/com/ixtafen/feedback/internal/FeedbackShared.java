package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.LruCache;
import android.widget.Button;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * State one feedback dialog shares with its pages and sub-dialogs: the content being written,
 * the listener and settings, the snapshot cache, the http client and the worker scheduler.
 */
final class FeedbackShared {

    /**
     * Static, so every feedback dialog shares one client and one thread pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Scheduler SCHEDULER = new Scheduler();

    final Feedback.Listener listener;
    final Feedback.Settings settings;
    final String appId;
    final FeedbackContent feedbackContent;
    final OkHttpClient client = CLIENT;
    final Scheduler scheduler = SCHEDULER;
    /** Snapshot bitmaps by file name, at most 4 of them (one per card). */
    final LruCache<String, Bitmap> cache = new LruCache<>(4);
    /**
     * volatile because the future is stored and cleared on the main thread, and the field may be
     * read from other threads.
     */
    volatile Future<?> requestSubmit;
    private boolean submitted;
    private boolean destroyed;

    FeedbackShared(Feedback.Listener listener, Feedback.Settings settings, String appId, FeedbackContent feedbackContent) {
        this.listener = listener;
        this.settings = settings;
        this.appId = appId;
        this.feedbackContent = feedbackContent;
    }

    void destroyRequestSubmit() {
        // The field is read into a local and cleared first, so a second call finds null and
        // cancels nothing.
        Future<?> request = requestSubmit;
        requestSubmit = null;
        if (request != null) {
            // Interrupts a running send. A result already posted is still dropped by the destroyed
            // check in submit.
            request.cancel(true);
        }
    }

    /**
     * Ends the main feedback flow unless another dialog takes it over (clean false). A sent
     * feedback is forgotten; an unsent one stays in FeedbackInstance so the next show offers to
     * import it. The listener hears once whether feedback was submitted.
     */
    void destroyForMain(boolean clean) {
        // destroyed makes this run only once, together with destroyForTips, since they share the
        // flag.
        if (!clean || destroyed) return;
        destroyed = true;
        destroyRequestSubmit();
        FeedbackInstance instance = FeedbackInstance.getInst();
        instance.setCurrentController(null);
        if (submitted) {
            instance.cleanContent();
        }
        notifyListener();
    }

    void destroyForTips(boolean clean) {
        if (!clean || destroyed) return;
        destroyed = true;
        destroyRequestSubmit();
        FeedbackInstance.getInst().setCurrentTipsController(null);
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.feedback(submitted ? Feedback.STATE_SUBMITTED : Feedback.STATE_NOT_SUBMITTED);
        }
    }

    /**
     * Sends the content on the worker; the button is disabled and the animation runs meanwhile.
     * On success onSuccess runs on the main thread; on failure the button comes back and a toast
     * tells the user.
     */
    @SuppressLint("HardwareIds")
    void submit(Button button, FeedbackAnimView animView, Runnable onSuccess, boolean fullMode) {
        button.setEnabled(false);
        animView.start();
        // ANDROID_ID can be null; it is then sent as "".
        String identification = Settings.Secure.getString(button.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The params are set on the calling thread, before the body is built on the worker.
        feedbackContent.params(settings.getParams());
        requestSubmit = scheduler.submit(() -> {
            boolean ok;
            try {
                HttpUtils.submit(client, feedbackContent.createBody(fullMode, identification == null ? "" : identification));
                ok = true;
            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
            final boolean success = ok;
            scheduler.postMainThread(() -> {
                // Once the dialog is destroyed, the result touches no views and submitted stays
                // unchanged.
                if (destroyed) return;
                animView.stop();
                if (success) {
                    // Set on the main thread, which is where notifyListener reads it.
                    submitted = true;
                    Toast.makeText(button.getContext(), R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
                    onSuccess.run();
                } else {
                    button.setEnabled(true);
                    Toast.makeText(button.getContext(), R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /** Worker threads for network and disk work, and a way back to the main thread. */
    static final class Scheduler {
        /**
         * A cached pool creates threads on demand and reclaims those idle for 60 seconds.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        void execute(Runnable runnable) {
            executor.execute(runnable);
        }

        Future<?> submit(Runnable runnable) {
            return executor.submit(runnable);
        }

        void postMainThread(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }
}
