/*
 * Builds a MaxRewardedAdListener that relays AppLovin MAX rewarded-ad callbacks to the listeners
 * gathered in BaseBuilder, starting from the listener passed in, which may be null.
 * proxyFirebaseEvent and proxyYifanEvent each register one more event-reporting listener and
 * return the builder, so the calls chain before create. create returns an anonymous listener whose
 * callbacks each hand notifyListeners a block that repeats the same callback with unchanged
 * arguments.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ixtafen.proxy.imp.MaxRewardedAdListenerYifanEventImp
import com.ixtafen.proxy.imp.MaxVideoFirebaseEventImp

class MaxRewardedAdListenerProxyBuilder(listener: MaxRewardedAdListener?) :
    BaseBuilder<MaxRewardedAdListener>(listener) {

    /**
     * The Context is needed only to construct the Firebase reporter.
     */
    fun proxyFirebaseEvent(
        context: Context
    ): MaxRewardedAdListenerProxyBuilder {
        addListener(MaxVideoFirebaseEventImp(context))
        return this
    }

    fun proxyYifanEvent(
        context: Context
    ): MaxRewardedAdListenerProxyBuilder {
        addListener(MaxRewardedAdListenerYifanEventImp(context))
        return this
    }

    /**
     * No callback is forwarded directly here; notifyListeners decides which listeners receive it
     * and in what order.
     */
    override fun create(): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                notifyListeners {
                    onAdLoaded(ad)
                }
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                notifyListeners {
                    onAdDisplayed(ad)
                }
            }

            override fun onAdHidden(ad: MaxAd?) {
                notifyListeners {
                    onAdHidden(ad)
                }
            }

            override fun onAdClicked(ad: MaxAd?) {
                notifyListeners {
                    onAdClicked(ad)
                }
            }

            /**
             * This is the only callback keyed by an ad unit id instead of a MaxAd, and both the id
             * and the error pass through as given, even when null.
             */
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                notifyListeners {
                    onAdLoadFailed(adUnitId, error)
                }
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                notifyListeners {
                    onAdDisplayFailed(ad, error)
                }
            }

            override fun onRewardedVideoStarted(ad: MaxAd?) {
                notifyListeners {
                    onRewardedVideoStarted(ad)
                }
            }

            override fun onRewardedVideoCompleted(ad: MaxAd?) {
                notifyListeners {
                    onRewardedVideoCompleted(ad)
                }
            }

            override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                notifyListeners {
                    onUserRewarded(ad, reward)
                }
            }
        }
    }


}
