/*
 * Sets up the shared Firebase Remote Config: fetched values are cached for at least an hour, and
 * the bundled XML gives defaults until a fetch succeeds. fetchAndActivate applies new values, with
 * its listener tied to the activity.
 */
package com.ixtafen.numbers.helper

import android.app.Activity
import com.ixtafen.numbers.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfig(activity: Activity) {
    init {
        Firebase.remoteConfig.let { config->
            config.setConfigSettingsAsync(remoteConfigSettings {
                minimumFetchIntervalInSeconds = 3600
            })
            config.setDefaultsAsync(R.xml.remote_config_defaults)
            config.fetchAndActivate().addOnCompleteListener(activity){task->
                if(task.isSuccessful){
                    val updated = task.result
                }
            }
        }
    }
}
