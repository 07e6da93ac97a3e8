package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Adjust is started by the sdkX launch flow; a class of its own, as Adjust and the milestones are process-wide. */
public class AdjustLaunchTest extends ProgramTest {

    @Test
    public void firstLaunchMilestoneReachesAdjust() throws InterruptedException {
        BlockingQueue<ActivityPackage> sent = new LinkedBlockingQueue<>();
        // Every call on the handler goes through this proxy, which records the package of each
        // addPackage and otherwise returns null; no package is handled further.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(
                IPackageHandler.class.getClassLoader(), new Class<?>[]{IPackageHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addPackage")) sent.add((ActivityPackage) args[0]);
                    return null;
                }));
        // The handler is in place before launch(), so the first packages Adjust builds are caught.
        launch();
        // Adjust works on threads of its own: its packages are waited for (the session, then the event).
        for (ActivityPackage p; (p = sent.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (p.getActivityKind() == ActivityKind.EVENT) {
                assertEquals("4mbkhd", p.getParameters().get("event_token"));
                return;
            }
        }
        // poll() gives null after 20 s with nothing queued, so this is reached only when no event
        // package arrived in time.
        throw new AssertionError("no event reached Adjust");
    }
}
