/*
 * Answers camera questions: how many degrees an image's EXIF orientation asks for, and whether the
 * device has a back or front camera. The camera checks use the old Camera API below SDK 21 and
 * camera2 from 21 on, and both are keyed by the private CAMERA_BACK and CAMERA_FONT codes.
 * ORIENTATIONS maps the indices 0 to 3 to degree values for callers to look up.
 */
package com.zaldelia.utils

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.os.Build
import android.util.SparseIntArray
import java.io.IOException

object CameraUtil {
    private const val CAMERA_BACK = -1 //后置摄像头
    private const val CAMERA_FONT = 1 //前置摄像头
    /**
     * Only the three plain rotations give a degree. Mirrored or missing orientation tags and
     * unreadable files give 0, and read errors are printed rather than thrown.
     */
    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> {}
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }

    @Throws(CameraAccessException::class)
    fun isSupporCamera(context: Context): Boolean {
        // Short-circuits, so the front check runs only when no back camera is found.
        return isSupportBackCamera(context) || isSupportFontCamera(context)
    }

    @Throws(CameraAccessException::class)
    fun isSupportBackCamera(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < 21) {
            isSupportCamera1Id(CAMERA_BACK)
        } else {
            isSupportCamera2Id(context, CAMERA_BACK)
        }
    }

    @Throws(CameraAccessException::class)
    fun isSupportFontCamera(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < 21) {
            isSupportCamera1Id(CAMERA_FONT)
        } else {
            isSupportCamera2Id(context, CAMERA_FONT)
        }
    }
    @Suppress("DEPRECATION")
    private fun isSupportCamera1Id(camizeraId: Int): Boolean {
        val cameraCount: Int
        // Any code other than CAMERA_BACK is treated as front.
        val examineId: Int = if (camizeraId == CAMERA_BACK) {
            Camera.CameraInfo.CAMERA_FACING_BACK
        } else {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        }
        val cameraInfo = Camera.CameraInfo()
        cameraCount = Camera.getNumberOfCameras()
        // Returns true on the first camera facing the wanted way; zero cameras give false.
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == examineId) {
                return true
            }
        }
        return false
    }

    @Throws(CameraAccessException::class)
    private fun isSupportCamera2Id(context: Context, cameraIdType: Int): Boolean {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList = manager.cameraIdList
        if (cameraIdList.isEmpty()) {
            return false
        }
        // An id whose LENS_FACING is null or external never matches, and a cameraIdType other than
        // the two codes falls through to false. getCameraCharacteristics may throw
        // CameraAccessException, which reaches the caller.
        for (id in cameraIdList) {
            val cameraCharacteristics = manager.getCameraCharacteristics(id)
            val facing = cameraCharacteristics[CameraCharacteristics.LENS_FACING]
            if (cameraIdType == CAMERA_BACK && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return true
            }
            if (cameraIdType == CAMERA_FONT && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return true
            }
        }
        return false
    }

    /**
     * Declared before the init block so it exists when init fills it, once, on the object's first
     * use.
     */
    val ORIENTATIONS = SparseIntArray()

    init {
        ORIENTATIONS.append(0, 90) //竖屏 旋转了90度
        ORIENTATIONS.append(1, 0) //横屏 没有旋转
        ORIENTATIONS.append(2, 270) //反向竖屏 反向旋转了90度
        ORIENTATIONS.append(3, 180) //反向横屏 反向旋转180度
    }
}
