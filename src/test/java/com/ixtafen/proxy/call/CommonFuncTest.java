/*
 * Checks that the daily reset of the rate-dialog flags, combined as bits with OR, clears only the
 * daily bit and only on a new day.
 */
package com.ixtafen.proxy.call;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixtafen.pool.StatePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonFuncTest {

    /** Only a new day clears the daily rate-dialog bit; the lasting bits stay. */
    @Test
    public void newDayClearsOnlyTheDailyRateDialogState() {
        StatePool.bindApplication((Application) RuntimeEnvironment.getApplication());
        long lasting = CommonFunc.SHOWED_RATE_DIALOG | CommonFunc.FEEDBACKED;
        // Starting from no bits keeps any state from before the test out of the expected sums.
        CommonFunc.getState().restState();
        CommonFunc.getState().addState(lasting | CommonFunc.DAILY_SHOWED_RATE_DIALOG);

        // false is not a new day, so all three bits remain.
        CommonFunc.resetState(false);
        assertEquals(lasting | CommonFunc.DAILY_SHOWED_RATE_DIALOG, (long) CommonFunc.getState().value());
        // true clears DAILY_SHOWED_RATE_DIALOG and leaves the lasting bits.
        CommonFunc.resetState(true);
        assertEquals(lasting, (long) CommonFunc.getState().value());
    }
}
