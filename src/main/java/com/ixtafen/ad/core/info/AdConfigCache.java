package com.ixtafen.ad.core.info;

/** The config url of one name and when it was fetched, for the live and the test config. */
public class AdConfigCache {
    public final String name;
    public String url;
    public String urlTest;
    /**
     * time goes with url, and timeTest with urlTest.
     */
    public long time;
    public long timeTest;

    public AdConfigCache(String name) {
        this.name = name;
    }
}
