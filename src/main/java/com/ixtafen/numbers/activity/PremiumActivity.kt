/*
 * selected holds the chosen plan and starts on WEEKLY. Each click goes through onClick, which
 * changes the selection, closes the screen, or hands the selected plan to BillingHelperGoogle with
 * this activity as its billing listener. The store's answers come back through onBillingMessage
 * and onSubscribe, and onDestroy takes the listener off again.
 */
package com.ixtafen.numbers.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.billing.BillingHelperGoogle
import com.ixtafen.billing.BillingItem
import com.ixtafen.billing.OnBillingListener
import com.ixtafen.numbers.databinding.ActivityPremiumBinding
import com.ixtafen.numbers.enums.Commodity

/**
 * The subscription screen: weekly (with trial), monthly and yearly plans with their store prices.
 * Subscribe starts the store's flow for the chosen plan; the screen closes only once the store
 * confirms the subscription.
 */
class PremiumActivity : AppCompatActivity(), View.OnClickListener, OnBillingListener {

    private lateinit var mBinding: ActivityPremiumBinding
    private var selected = Commodity.WEEKLY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.close.setOnClickListener(this)
        mBinding.subscribe.setOnClickListener(this)
        mBinding.weeklySub.setOnClickListener(this)
        mBinding.monthlySub.setOnClickListener(this)
        mBinding.yearlySub.setOnClickListener(this)
        val helper = BillingHelperGoogle.getInstance()
        // Store prices are shown once the store has answered; otherwise the layout's text stays.
        helper?.getBillingItem(Commodity.MONTHLY.sku)?.priceInfo?.let { mBinding.monthlySubPrice.text = it.price }
        helper?.getBillingItem(Commodity.YEARLY.sku)?.priceInfo?.let { mBinding.yearlySubPrice.text = it.price }
        // Highlights the weekly plan at start so the views agree with selected's initial value.
        select(Commodity.WEEKLY)
    }

    private fun select(commodity: Commodity) {
        selected = commodity
        // Exactly one of the three plan views ends up selected, since commodity equals only one of
        // the plans.
        mBinding.weeklySub.isSelected = commodity == Commodity.WEEKLY
        mBinding.monthlySub.isSelected = commodity == Commodity.MONTHLY
        mBinding.yearlySub.isSelected = commodity == Commodity.YEARLY
    }

    override fun onClick(v: View) {
        when (v) {
            mBinding.close -> finish()
            mBinding.weeklySub -> select(Commodity.WEEKLY)
            mBinding.monthlySub -> select(Commodity.MONTHLY)
            mBinding.yearlySub -> select(Commodity.YEARLY)
            mBinding.subscribe -> {
                // Without a billing helper, Subscribe does nothing.
                val helper = BillingHelperGoogle.getInstance() ?: return
                // Falls back to the plan's own commodityInfo when the store has not returned an
                // item for its sku, so the flow can still start.
                val item = helper.getBillingItem(selected.sku) ?: selected.commodityInfo
                helper.launchBillingFlow(this, item, null, this)
            }
        }
    }

    /**
     * msgId is a string resource id, shown as a short toast.
     */
    override fun onBillingMessage(msgId: Int) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show()
    }

    override fun onConsume(sku: BillingItem) = false

    override fun onSubscribe(sku: BillingItem) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Takes this activity off the helper's billing listeners, where launchBillingFlow put it.
        BillingHelperGoogle.getInstance()?.removeBillingListener(this)
    }
}
