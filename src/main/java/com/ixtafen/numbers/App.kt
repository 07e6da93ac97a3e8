/*
 * Starts the application: it keeps the running instance in a static field, runs the platform and
 * SDK setup chain, opens the local database, and then runs the notifier list setup. The order
 * matters because `instance` is set before anything else runs. `mDaoSession` is only usable after
 * `setDatabase` has finished inside `onCreate`.
 */
package com.ixtafen.numbers

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.multidex.MultiDex

import com.google.firebase.FirebaseApp
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.numbers.database.HMROpenHelper
import com.ixtafen.numbers.database.dao.DaoMaster
import com.ixtafen.numbers.database.dao.DaoSession
import com.ixtafen.numbers.notifier.initList
import com.ixtafen.poly.PolyApplication
import com.ixtafen.proxy.base.AppOnCreateProxyBuilder
import com.ixtafen.util.VersionInfo

class App : Application(){
    /**
     * Set at the end of `setDatabase`; reading it before `onCreate` has reached that point throws
     * because the property is `lateinit`.
     */
    lateinit var mDaoSession: DaoSession
    companion object {
        lateinit var instance: App
    }
    override fun onCreate() {
        super.onCreate()
        instance=this
        PolyApplication(this)
        // Firebase's init provider does this at process start; where providers are not started
        // (a test runtime) the remote config below still needs the default app. A no-op otherwise.
        FirebaseApp.initializeApp(this)
        AppOnCreateProxyBuilder(this)
            .enableDebugger()
            .usedSdkX()
            .proxyEwEvent(EwEventSDK.YIFAN)
            .proxyEwConfig(EwConfigSDK.FIREBASE)
            .proxyVersionInfo { debug, channel ->
                VersionInfo.initialize(this, debug, channel, false)
            }
            .initialize()
        setDatabase()
        initList()
    }

    /**
     * Called before `onCreate`, so MultiDex is installed before any code outside the main dex is
     * loaded.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
    /**
     * Opens the writable `numbers` database through `HMROpenHelper` and builds one DAO session on
     * it, which the rest of the process shares through `App.instance`.
     */
    private fun setDatabase() {
        val helper = HMROpenHelper(this, "numbers")
        val db: SQLiteDatabase = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        mDaoSession = daoMaster.newSession()
    }
}
