/*
 * On the first activity creation, reads the Play install referrer and passes it to Adjust. The
 * inited flag limits the work to one call per observer instance. The checkedInstallReferrer
 * preference skips the work on later launches once the referrer has been sent. Connecting and the
 * Adjust call each run on a new background thread.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Bundle
import android.os.RemoteException
import com.adjust.sdk.Adjust
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.concurrent.thread

class SdkLifecycleObserver : ActivityLifecycleCallbacksAdapter() {
    private var inited = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (inited) return
        inited = true

        // The flag is written only after sendReferrer runs, so a failed connection or a
        // RemoteException leaves it false and the lookup repeats on the next launch.
        if (!prefs(activity).getBoolean("checkedInstallReferrer", false)) {
            thread {
                val client = InstallReferrerClient.newBuilder(activity).build()
                client.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        // Response codes other than OK are ignored, which leaves the flag unset.
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                val response = try {
                                    client.installReferrer
                                } catch (e: RemoteException) {
                                    e.printStackTrace()
                                    return
                                }
                                val referrerUrl = response.installReferrer
                                // sendReferrer and the preference write happen on another thread,
                                // while the connection is ended right away on this one.
                                thread {
                                    Adjust.getDefaultInstance().sendReferrer(referrerUrl, activity)
                                    val editor = prefs(activity).edit()
                                    editor.putBoolean("checkedInstallReferrer", true)
                                    editor.apply()
                                }
                                client.endConnection()
                            }
                        }
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                    }
                })
            }
        }
    }
}
