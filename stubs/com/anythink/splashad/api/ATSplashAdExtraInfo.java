// Stand-in for TopOn (AnyThink) ad SDK: extra info given when a splash ad is dismissed.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
