// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), an ad network, which is not rebuilt
// here: the MRAID policy.
package com.amazon.device.ads;

public enum MRAIDPolicy { AUTO_DETECT, MOPUB, DFP, CUSTOM, NONE }
