// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), an ad network, which is not rebuilt
// here: a bid.
package com.amazon.device.ads;

public class DTBAdResponse {
}
