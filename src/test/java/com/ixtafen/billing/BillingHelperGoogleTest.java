/*
 * Drives the Google Play billing helper under Robolectric against a BillingClient whose owned
 * products each test sets, and checks what the helper reports back. Each test builds the helper
 * singleton through build, which idles the main looper so connection and product queries finish.
 * It then inspects the static subscription flags, the helper's SKU sets, the tracked event names
 * and the calls gathered by one Listener. These outlive a single test, so init resets them and
 * done detaches them.
 */
package com.ixtafen.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.debugger.DebuggerDataManager;
import com.ixtafen.debugger.item.Group;
import com.ixtafen.debugger.item.Item;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.notifier.OnValueChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperGoogleTest {
    /** The subscriptions the app sells, as com.ixtafen.numbers.enums.Commodity lists them. */
    private final BillingItem weekly = new BillingItem("weekly", 0.0, true);
    private final BillingItem[] commodities = {weekly, new BillingItem("monthly", 0.0, false), new BillingItem("yearly", 0.0, false)};

    private Application app;
    private Activity activity;
    private final Listener listener = new Listener();
    private final List<Boolean> subscribing = new ArrayList<>();
    /**
     * Records every value the subscribing notifier reports, in order, so a test can assert
     * sequences such as true then false.
     */
    private final OnValueChangeListener<Boolean> subscribingListener = (value, tag, extras) -> subscribing.add(value);

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before the event SDK is initialized so that events() lists only what this test
        // tracks.
        YFDataAgent.trackedEvents.clear();
        EwEventSDK.initialize(app, new EwEventSDK.EventPlatform[]{EwEventSDK.YIFAN}, true);
        // With no product IDs, the client reports no owned subscriptions; tests that need an owned
        // item call this again before build.
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS);
        // Reset to false before the listener is attached, so the reset itself does not land in
        // subscribing.
        BillingHelperGoogle.getSubscribingNotifier().setValue(false);
        BillingHelperGoogle.getSubscribingNotifier().addListener(subscribingListener);
        BillingHelperGoogle.getSingleBillListener().setListener(listener);
    }

    @After
    public void done() {
        // The notifier and single listener outlive this instance, so detaching here keeps one
        // test's callbacks out of the next test's lists.
        BillingHelperGoogle.getSubscribingNotifier().removeListener(subscribingListener);
        BillingHelperGoogle.getSingleBillListener().clearListener(listener);
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS);
    }

    private BillingHelperGoogle build(BillingItem... items) {
        BillingHelperGoogle.build(app, items, true, listener);
        // Connection and product queries complete on the main looper; idling here lets build
        // return a helper that is already connected and priced.
        shadowOf(Looper.getMainLooper()).idle();
        return BillingHelperGoogle.Companion.getInstance();
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : YFDataAgent.trackedEvents) names.add(e.getKey());
        return names;
    }

    @Test
    public void buildConnectsFetchesPricesAndLeavesTheUserUnsubscribed() {
        BillingHelperGoogle helper = build(commodities);

        assertFalse(BillingHelperGoogle.isSubscribeUser());
        assertFalse(BillingHelperGoogle.isSubscribed());
        assertTrue(helper.getPurchasedHistorySet().isEmpty());
        ProducePriceInfo price = helper.getBillingItem("yearly").getPriceInfo();
        assertEquals(BillingClient.ProductType.SUBS, price.getSkuType());
        // 1,990,000 micros is 1.99 in the product's currency, taken from the client's SUBS details
        // rather than the 0.0 given in commodities.
        assertEquals(1_990_000L, price.getPriceAmountMicros());
        assertTrue(subscribing.isEmpty());
    }

    @Test
    public void purchaseFlowEndsUnpaidAndTheListenerHearsIt() {
        BillingHelperGoogle helper = build(commodities);

        // True only says the flow was launched; the client then ends it unpaid, which arrives
        // after idling as the buy-fail message and a pay_cancel event.
        assertTrue(helper.launchBillingFlow(activity, weekly, null, listener));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(R.string.billing_msg_error_buy_fail), listener.messages);
        assertTrue(listener.subscribed.isEmpty());
        assertFalse(BillingHelperGoogle.isSubscribeUser());
        assertEquals(List.of("pay_start", "pay_cancel"), events());
    }

    @Test
    public void ownedSubscriptionIsAcknowledgedSubscribesTheUserAndIsNotVerifiedByItself() {
        // Making weekly owned before build means the initial purchase query finds it, so
        // acknowledgement and subscription happen during build.
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS, "weekly");
        BillingHelperGoogle helper = build(commodities);

        assertTrue(BillingHelperGoogle.isSubscribeUser());
        assertEquals(List.of(true), subscribing);
        assertEquals(List.of(weekly), listener.subscribed);
        assertTrue(helper.getOwnedSubSku().contains(weekly));
        assertTrue(helper.getPurchasedHistorySet().contains(weekly));
        assertTrue(BillingHelperGoogle.isTrialed());
        assertTrue(listener.verified.isEmpty());

        // Buying it again is refused as owned: the subscription is confirmed, not announced twice.
        assertTrue(helper.launchBillingFlow(activity, weekly, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.subscribed.size());
        assertTrue(events().contains("pay_ok"));
    }

    @Test
    public void debugPanelShowsEachSkuStateAndItsSwitchExplainsItself() {
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS, "weekly");
        // The billing panel is filled during build, so the debugger is enabled around that call;
        // finally disables it even if build throws.
        DebuggerDataManager.INSTANCE.setEnable$numbers(true);
        try {
            build(commodities);
        } finally {
            DebuggerDataManager.INSTANCE.setEnable$numbers(false);
        }

        Group panel = DebuggerDataManager.get("GP_billing");
        // Rows 3 and 4 are the groups for weekly and monthly, each titled with the SKU id, two
        // dashes and its state.
        assertEquals("weekly--已订阅", ((Group) panel.get(3)).getTitle());
        assertEquals("monthly--未拥有", ((Group) panel.get(4)).getTitle());

        Item subSwitch = panel.get(1);
        // The item builds its own view from a parent; the activity is wrapped in R.style.AppTheme
        // so that view inflates with the app's theme.
        View view = subSwitch.onCreateRecycledView(new FrameLayout(new ContextThemeWrapper(activity, R.style.AppTheme)));
        subSwitch.onBindRecycledView(view);
        // A long click on the switch opens a dialog, read back through ShadowDialog, whose message
        // describes what the switch does.
        assertTrue(view.performLongClick());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("使用户处于订阅"));
    }

    @Test
    public void lapsedSubscriptionUnsubscribesOnTheNextUpdate() {
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS, "monthly");
        build(commodities);
        assertTrue(BillingHelperGoogle.isSubscribeUser());

        // Emptying the owned list and calling updateSku makes the next query find no subscription,
        // which flips the user back to unsubscribed.
        BillingClient.setOwnedForTest(BillingClient.ProductType.SUBS);
        BillingHelperGoogle.updateSku();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(BillingHelperGoogle.isSubscribeUser());
        assertEquals(List.of(true, false), subscribing);
        assertEquals(1, listener.unsubscribed);
    }

    @Test
    public void ownedCoinPackIsConsumedWhenBoughtAgain() {
        // Its type is set as INAPP below; a repeated purchase of an owned one is consumed rather
        // than refused.
        BillingItem coins = new BillingItem("coins_100", 0.99, false, false, true);
        BillingClient.setOwnedForTest(BillingClient.ProductType.INAPP, "coins_100");
        BillingHelperGoogle helper = build(coins);

        // The owned pack goes through onConsume, which Listener answers with true, and then
        // onConsumeConfirm, recorded in consumed.
        assertTrue(helper.launchBillingFlow(activity, coins, null, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(coins), listener.consumed);

        // Consumed: the next attempt is a fresh purchase flow, which the user cancels.
        assertTrue(helper.launchBillingFlow(activity, coins, null, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.consumed.size());
        assertEquals(List.of(R.string.billing_msg_error_buy_fail), listener.messages);
    }

    @Test
    public void flowRefusedWhileConnectingAndForAnUnknownSku() {
        // Built with false, no listener and no idle, so the helper is still connecting when
        // launchBillingFlow is first called.
        BillingHelperGoogle.build(app, commodities, false, null);
        BillingHelperGoogle helper = BillingHelperGoogle.Companion.getInstance();
        assertNotNull(helper);

        assertFalse(helper.launchBillingFlow(activity, weekly, null, listener));
        shadowOf(Looper.getMainLooper()).idle();
        // lifetime is not among the items given to build, so the helper refuses it with the
        // init-buy failure message.
        assertFalse(helper.launchBillingFlow(activity, new BillingItem("lifetime", 9.99, false, true, false), null, listener));

        assertEquals(List.of(R.string.billing_msg_error_try_soon, R.string.billing_msg_error_fail_init_buy), listener.messages);
        assertEquals(List.of("pay_start", "pay_error", "pay_start", "pay_error"), events());
    }

    /**
     * Records each billing callback so tests can assert what arrived and how often; onPurchased
     * and onPurchase record nothing.
     */
    private static class Listener implements OnBillingListener, VerifyCallback {
        final List<Integer> messages = new ArrayList<>();
        final List<BillingItem> subscribed = new ArrayList<>();
        final List<BillingItem> consumed = new ArrayList<>();
        final List<BillingItem> verified = new ArrayList<>();
        int unsubscribed;

        @Override
        public void onBillingMessage(int msgId) {
            messages.add(msgId);
        }

        @Override
        public boolean onConsume(BillingItem sku) {
            return true;
        }

        @Override
        public void onConsumeConfirm(BillingItem sku) {
            consumed.add(sku);
        }

        @Override
        public void onPurchased(BillingItem sku) {
        }

        @Override
        public void onPurchase(BillingItem sku) {
        }

        @Override
        public void onSubscribe(BillingItem sku) {
            subscribed.add(sku);
        }

        @Override
        public void onUnSubscribe() {
            unsubscribed++;
        }

        @Override
        public void onVerified(BillingItem product) {
            verified.add(product);
        }
    }
}
