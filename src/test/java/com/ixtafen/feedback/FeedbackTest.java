/*
 * Drives the feedback dialog end to end against a local HTTP server started on a free port for
 * each test. /reasons answers with one reason, and /feedback records each posted body and replies
 * with submitStatus. Before each test, HttpUtils.baseUrl is pointed at that server and
 * FeedbackInstance's reasons and draft are cleared, then a fresh activity is built.
 * writeFeedbackAndSubmit fills in the form and submits it. The first test checks the success path:
 * the form is posted, the state is SUBMITTED and the draft is gone. The second checks the failure
 * path: a toast, a re-enabled button, the state NOT_SUBMITTED and a kept draft offered through
 * FeedbackRecoveryDialog.
 */
package com.ixtafen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.feedback.internal.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The feedback dialog against a stand-in feedback server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * One reason with id "bug" and custom input allowed; the success test looks for that id in the
     * posted form.
     */
    private static final String REASONS = "{\"data\":[{\"id\":\"bug\",\"custom_input\":true,"
            + "\"descriptions\":{\"en\":\"Something is broken\"},\"scenes\":[]}]}";

    private HttpServer server;
    /**
     * posted is filled on the server's handler thread and read on the test thread, hence a
     * concurrent list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * volatile because the handler thread reads it; it stays 200 (success) unless a test changes
     * it before submitting.
     */
    private volatile int submitStatus = 200;
    private FragmentActivity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and the chosen one is read back for baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reasons", ex -> answer(ex, 200, REASONS));
        server.createContext("/feedback", ex -> {
            posted.add(read(ex.getRequestBody()));
            answer(ex, submitStatus, "{}");
        });
        server.start();
        HttpUtils.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Reasons and the draft live in the FeedbackInstance singleton and would otherwise carry
        // over from an earlier test.
        FeedbackInstance.getInst().getReasons().clear();
        FeedbackInstance.getInst().cleanContent();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void feedbackIsWrittenAndSubmitted() {
        Dialog dialog = writeFeedbackAndSubmit();
        waitFor(() -> !dialog.isShowing());

        assertEquals(1, posted.size());
        String form = posted.get(0);
        assertTrue(form.contains("app-1") && form.contains("1.2.3") && form.contains("bug"));
        assertTrue(form.contains("Colours vanish") && form.contains("me@example.com"));
        // The state listener must have fired exactly once, with SUBMITTED.
        assertEquals(java.util.Collections.singletonList(Feedback.STATE_SUBMITTED), states);
        assertFalse(FeedbackInstance.getInst().existContent());
    }

    /** A refused submission keeps the draft: the button comes back and the next show offers it. */
    @Test
    public void failedSubmissionKeepsTheDraftForNextTime() {
        // Set before submitting, so the /feedback handler answers 500.
        submitStatus = 500;
        Dialog dialog = writeFeedbackAndSubmit();
        // The test waits for the toast rather than for the dialog to close, since on failure the
        // dialog stays open.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.feedback_submit_failed), ShadowToast.getTextOfLatestToast());
        // After a failure the finish button is enabled again, so the user can retry.
        assertTrue(dialog.findViewById(R.id.feedback_finish_button).isEnabled());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The state is checked after dismissing and idling the looper, and must be a single
        // NOT_SUBMITTED.
        assertEquals(java.util.Collections.singletonList(Feedback.STATE_NOT_SUBMITTED), states);

        // Shown again with no listener: the kept draft must bring up the recovery dialog.
        Feedback.show(activity, "1.2.3", "app-1");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackRecoveryDialog);
    }

    private Dialog writeFeedbackAndSubmit() {
        Feedback.show(activity, "1.2.3", "app-1", null, states::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout reasons = dialog.findViewById(R.id.feedback_reason_layout);
        // Reasons are fetched from /reasons and posted back through the main looper, so the layout
        // stays empty until waitFor has idled it.
        waitFor(() -> reasons.getChildCount() > 0);
        reasons.getChildAt(0).performClick();

        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Colours vanish");
        ((EditText) dialog.findViewById(R.id.feedback_contact_input)).setText("me@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        View finish = dialog.findViewById(R.id.feedback_finish_button);
        // The dialog is returned right after the finish click while the request may still be
        // running; each caller waits for its own sign of the outcome.
        finish.performClick();
        return dialog;
    }

    /** Runs the main looper until the condition holds (the worker posts its results there). */
    private static void waitFor(BooleanSupplier condition) {
        // A five-second cap turns a condition that is never met into an AssertionError instead of
        // a hung test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs what has been posted to the main looper, and the 10 ms sleep gives the
            // server and worker threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte length goes into the headers before the body is written, and closing the
        // exchange ends the response.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Collects the whole request body as UTF-8 text, so the tests can search the form with
     * contains.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
