// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), an ad network, which is not rebuilt
// here: the bid callback.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
