package com.ixtafen.ad.res;

public final class R {
    private R(){}
}
