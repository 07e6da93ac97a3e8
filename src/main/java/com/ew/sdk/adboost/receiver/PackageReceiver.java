/*
 * Keeps a cached list of installed packages current. register() subscribes this receiver on the
 * given context to package-added and package-removed broadcasts. Each broadcast then refreshes
 * Constant.INSTALL_PACKAGE_NAMES on a new background thread and calls TaskUtils.checkEvent.
 * unregister() is meant to follow register() on the same context, and failures in either are
 * logged, not thrown.
 */
package com.ew.sdk.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ew.sdk.adboost.utils.TaskUtils;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.Constant;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.DLog;

public class PackageReceiver extends BroadcastReceiver {
    /**
     * When null, register and unregister both do nothing.
     */
    private final Context context;

    public PackageReceiver(Context context) {
        this.context = context;
    }

    // 注册广播
    public void register() {
        try {
            IntentFilter filter = new IntentFilter();
            // 监听应用安装
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // 监听应用卸载
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // 必须指定数据 scheme 为 "package"
            filter.addDataScheme("package");
            if (context != null) {
                context.registerReceiver(this, filter);
            }
        } catch (Exception e) {
            DLog.e("register error ", e);
        }
    }

    // 注销广播
    public void unregister() {
        try {
            if (context != null) {
                // Unregistering a receiver that was never registered makes Android throw
                // IllegalArgumentException, which the catch logs.
                context.unregisterReceiver(this);
            }
        } catch (Exception e) {
            DLog.e("unregister error ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DLog.d("update package list");
        // A fresh thread runs for each broadcast, keeping the package scan off the main thread
        // that onReceive runs on. Two broadcasts close together start two threads that both write
        // the shared field, and the last write wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads through AppStart.mApp, not through the context passed to onReceive.
                Constant.INSTALL_PACKAGE_NAMES = AppUtils.getInstalledPackages(AppStart.mApp);
                TaskUtils.checkEvent();

            }
        }).start();
    }
}
