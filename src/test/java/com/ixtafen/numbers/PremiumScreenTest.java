package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtafen.billing.BillingHelperGoogle;
import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.activity.PremiumActivity;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The premium screen over the Play Billing stand-in (a store with no purchases, where a purchase ends cancelled). */
public class PremiumScreenTest extends ProgramTest {

    /** Opens the premium screen as a user who is not subscribed does: turning the watermark off on the Settings tab. */
    private static PremiumActivity premium(MainActivity main) {
        // The watermark switch sits on the Settings tab, so that tab must be opened first.
        main.findViewById(R.id.advanced).performClick();
        idle();
        main.findViewById(R.id.watermark_switch).performClick();
        idle();
        // The tap only records the intent for the premium screen. next() creates the screen from
        // that intent, and without it no premium screen exists.
        return ProgramTest.<PremiumActivity>next(main).get();
    }

    @Test
    public void plansShowTheStorePrices() {
        PremiumActivity premium = premium(ProgramTest.<MainActivity>launch().get());
        assertEquals("$1.99", ((TextView) premium.findViewById(R.id.monthly_sub_price)).getText().toString());
        assertEquals("$1.99", ((TextView) premium.findViewById(R.id.yearly_sub_price)).getText().toString());
    }

    @Test
    public void purchaseEndingUnpaidUnlocksNothing() {
        MainActivity main = ProgramTest.<MainActivity>launch().get();
        PremiumActivity premium = premium(main);
        premium.findViewById(R.id.yearly_sub).performClick();
        // A plan is picked before Subscribe, as a user does.
        premium.findViewById(R.id.subscribe).performClick();
        idle();

        // The store's flow started and ended cancelled: the screen says so and stays.
        assertEquals(premium.getString(com.ixtafen.billing.R.string.billing_msg_error_buy_fail),
                ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        assertFalse(BillingHelperGoogle.isSubscribeUser());
        // After a cancelled flow, neither the helper's flag nor the stored preference may record a
        // subscription.
        assertFalse(SpfHelper.getSpf().getBoolean("isSubscribeUser", false));

        premium.findViewById(R.id.close).performClick();
        assertTrue(premium.isFinishing());
        // The watermark still can't be turned off; the home screen lets a second screen start
        // after a second of real time.
        long t0 = System.currentTimeMillis();
        // This waits on real time, not the looper's clock, because the home screen's one-second
        // gate counts real time.
        waitFor(() -> System.currentTimeMillis() > t0 + 1100);
        CompoundButton watermark = main.findViewById(R.id.watermark_switch);
        watermark.performClick();
        idle();
        assertTrue(watermark.isChecked());
        assertTrue(Setting.INSTANCE.getWATERMARK().getValue());
        // Premium opens again, so the cancelled purchase left the user unsubscribed.
        assertTrue(next(main).get() instanceof PremiumActivity);
    }
}
