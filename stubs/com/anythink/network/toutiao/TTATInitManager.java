// Stand-in for TopOn's toutiao (Pangle CN) adapter: its init manager's direct-download switch.
package com.anythink.network.toutiao;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();
    private boolean openDirectDownload = true;

    public static TTATInitManager getInstance() { return INSTANCE; }

    public void setIsOpenDirectDownload(boolean open) { openDirectDownload = open; }
}
