// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), an ad network, which is not rebuilt
// here: the mediation network APS bids into.
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX, ADMOB, OTHER }
