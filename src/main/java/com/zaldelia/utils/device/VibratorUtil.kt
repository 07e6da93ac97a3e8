/*
 * Vibrates the device once, for 100 ms by default or for a given length, and reports whether it
 * has vibration hardware. Every path first checks the VIBRATE permission and uses the vibrator
 * service only when that permission is granted.
 */
package com.zaldelia.utils.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.core.app.ActivityCompat

object VibratorUtil {

    /**
     * 设备震动
     *
     * @param context
     */
    fun vibrator(context: Context) {
        vibrator(context, 100)
    }

    /**
     * 设备震动
     *
     * @param context
     * @param milliseconds 震动时长（毫秒）
     */
    fun vibrator(context: Context, milliseconds: Long) {
        val permission = ActivityCompat.checkSelfPermission(context.applicationContext, Manifest.permission.VIBRATE)
        if (permission == PackageManager.PERMISSION_GRANTED) {
            val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                //以下是区分版本进行震动
                val pattern = longArrayOf(0, milliseconds) // 停止 开启
                // The pattern {0, milliseconds} waits 0 ms and then vibrates for the full length,
                // and repeat index -1 plays it only once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    vibrator.vibrate(pattern, -1)
                } else {
                    try {
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
                    } catch (e: Exception) {
                        // If building or playing the waveform effect throws, the same pattern is
                        // sent again through the older array-based call.
                        vibrator.vibrate(pattern, -1)
                    }
                }
            }
        }
    }

    /**
     * 判断设备是否有震动功能
     *
     * @param context 上下文
     * @return true 支持
     */
    fun hasVibrator(context: Context): Boolean {
        val permission = ActivityCompat.checkSelfPermission(context.applicationContext, Manifest.permission.VIBRATE)
        return if (permission == PackageManager.PERMISSION_GRANTED) {
            val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.hasVibrator()
        } else {
            // Without the permission the service is never queried, so true is returned whatever
            // the hardware.
            true
        }
    }
}
