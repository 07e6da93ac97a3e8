// Stand-in for Chartboost Helium mediation SDK: the impression-level revenue observer.
package com.chartboost.heliumsdk;

public interface HeliumIlrdObserver {
    void onImpression(HeliumImpressionData impData);
}
