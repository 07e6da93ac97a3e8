/*
 * Checks the policy library on Robolectric: the policy dialog's web text and its tracked popup
 * event, policy or terms HTML built from an account, a server clock that follows the device until
 * an HTTP Date header corrects it, and a real-name check that stores an auth mode. Results are
 * read through static state: the events and user properties of YFDataAgent, and EwPolicySDK's
 * clock and auth mode.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.policy.builder.PolicyContentBuilder;
import com.ixtafen.policy.dialog.PrivatePolicyContentDialog;
import com.ixtafen.policy.dialog.RealNameAuthDialog;
import com.ixtafen.policy.exception.EwPolicyException;
import com.ixtafen.policy.util.PolicyHttpUtil;
import com.ixtafen.pool.StatePool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EwPolicySDKTest {
    /**
     * One day in milliseconds, the offset the loopback server adds to its Date header.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // Each test binds the Robolectric application to StatePool before any library call.
        StatePool.bindApplication(app);
    }

    @Test
    public void policyContentDialogShowsThePolicyText() {
        // The event list is static, so it is cleared first; index 0 below is then the event this
        // dialog tracked.
        YFDataAgent.trackedEvents.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        new PrivatePolicyContentDialog.Builder(activity)
                .setPolicyAccount(EwPolicySDK.PolicyAccount.GLOBAL)
                .show();
        // Idling the main looper runs posted work, so the dialog is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.ew_policy_content);
        // The policy page reaches the web view as HTML through loadDataWithBaseURL, and the shadow
        // keeps the last data passed.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Privacy Policy of Ixtafen"));
        assertEquals("popup_window", YFDataAgent.trackedEvents.get(0).getKey());
    }

    @Test
    public void policyContentPicksItsPageAndNeedsAnAccount() {
        String terms = EwPolicySDK.createPolicyContent(app)
                .setCustomPolicyAccount("Studio", "a@b.c", true)
                .setContentType(PolicyContentBuilder.TERMS_OF_SERVICE)
                .setTextColor(0x3D3D3D)
                .create();
        // The text color 0x3D3D3D shows up in the page's style as color:#3D3D3D.
        assertTrue(terms, terms.contains("Terms of Service of Studio") && terms.contains("color:#3D3D3D"));
        try {
            // Without a policy account, create throws EwPolicyException; fail catches the case
            // where it does not.
            EwPolicySDK.createPolicyContent(app).create();
            fail();
        } catch (EwPolicyException expected) {
        }
    }

    @Test
    public void serverTimeIsDeviceTimeUntilAServerCorrectsIt() throws Exception {
        // With no server answer yet, curServerTime matches the device clock within a second, both
        // before and after initialize.
        assertTrue(Math.abs(EwPolicySDK.curServerTime() - System.currentTimeMillis()) < 1000);
        new EwPolicySDK.Builder(app).initialize();
        assertTrue(Math.abs(EwPolicySDK.curServerTime() - System.currentTimeMillis()) < 1000);

        // The HTTP Date header format, in GMT with English day and month names.
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Port 0 lets the system pick a free loopback port; a backlog of one is enough for the
        // single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Reads the request once, then answers with an empty 200 whose Date is one DAY after
            // the device clock; errors are dropped so the thread always ends.
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: "
                            + http.format(new Date(System.currentTimeMillis() + DAY))
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                } catch (Exception ignored) {
                }
            });
            answer.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // The server check is what moves the clock; join waits for the answer thread before
            // the server socket closes.
            assertTrue(PolicyHttpUtil.INSTANCE.isServerEnable(url, 1, app));
            answer.join();
        }
        // Two seconds of slack cover the whole-second Date and the time between writing it and
        // reading the clock.
        assertTrue(Math.abs(EwPolicySDK.curServerTime() - System.currentTimeMillis() - DAY) < 2000);
    }

    @Test
    public void realNameAuthShowsForAnUnauthenticatedPlayerAndStoresTheMode() {
        // With the real-name plugin on, creating an activity and idling the looper brings up the
        // authentication dialog.
        new EwPolicySDK.Builder(app).willUseRealAuthPlugin().initialize();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ew_policy_name)).setText("Li Lei");
        ((EditText) dialog.findViewById(R.id.ew_policy_id_number)).setText("110105199001010029");
        // Submitting a valid adult number sets the auth mode, records it as the auth_mode user
        // property and closes the dialog.
        dialog.findViewById(R.id.ew_policy_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(EwPolicySDK.AuthMode.Adult, EwPolicySDK.getAuthMode());
        assertEquals("Adult", YFDataAgent.userProperties.get("auth_mode"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void realNameAuthTellsMinorsAdultsAndInvalidNumbers() {
        // The first number is a minor one millisecond before now and an adult at now, so the age
        // boundary is inclusive.
        long now = new GregorianCalendar(2026, 0, 1).getTimeInMillis();
        assertEquals(EwPolicySDK.AuthMode.Minor, RealNameAuthDialog.authModeOf("110105200801010014", now - 1));
        assertEquals(EwPolicySDK.AuthMode.Adult, RealNameAuthDialog.authModeOf("110105200801010014", now));
        assertEquals(EwPolicySDK.AuthMode.Adult, RealNameAuthDialog.authModeOf("110105199001010029", now));
        // A number differing from the adult one only in its last character, another number, and
        // one a character short are all rejected with null.
        assertNull(RealNameAuthDialog.authModeOf("110105199001010028", now));
        assertNull(RealNameAuthDialog.authModeOf("110105200802300013", now));
        assertNull(RealNameAuthDialog.authModeOf("11010519900101002", now));
    }
}
