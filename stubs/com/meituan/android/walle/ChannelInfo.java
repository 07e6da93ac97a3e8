// Stand-in for Meituan Walle's channel info (com.meituan.android:walle library, not served): the channel and extra key/values of an APK's channel block.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() { return channel; }

    public Map<String, String> getExtraInfo() { return extraInfo; }
}
