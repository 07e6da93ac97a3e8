/*
 * Turns an encrypted level file into a square preview: getImage reads the bytes, jiemi decrypts
 * them to JSON, Gson maps that to GameResInfo, and drawInfo paints each dot of each layer as a
 * white circle with a black outline on a white background.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.ixtafen.color.crystal.tinting.info.GameResCircleInfo
import com.ixtafen.color.crystal.tinting.info.GameResInfo
import com.ixtafen.color.crystal.tinting.info.GameResLayerInfo
import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import me.limeice.common.function.algorithm.security.AES128

object PreImageUtil {


    /**
     * width sets both sides of the bitmap in pixels; null comes back only when jiemi returns null.
     */
    fun getImage(path: String, width: Int): Bitmap? {
        val data = jiemi(FileUtil.Reader.readToBytes(path))
        return if (data != null) {
            val info = Gson().fromJson(data, GameResInfo::class.java)
            drawInfo(info, width)
        } else {
            null
        }
    }


    private fun drawInfo(info: GameResInfo, width: Int): Bitmap {

        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // Pixels per grid unit: with width 600 and info.width 30, rw is 20, so a dot at x 3 with r
        // 1 lands at pixel 60 with radius 20.
        val rw = width / info.width
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        val paintC = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }

        info.values().forEach { layer ->
            layer.values().forEach { dot ->
                val x = dot.x * rw
                val y = dot.y * rw
                val r = dot.r * rw
                // Fill before stroke, so each white disc hides earlier circles beneath it and its
                // own outline stays visible.
                canvas.drawCircle(x, y, r, paintC)
                canvas.drawCircle(x, y, r, paint)
            }
        }


        return bitmap
    }


    private fun jiemi(data: ByteArray?): String? {
        data ?: return null

        val aes = AES128(50)
        try {
            // Key bytes are AppConstantUtil.KEY in UTF-8; each caught error prints its stack trace
            // and falls through to return null.
            val key = AppConstantUtil.KEY.toByteArray(charset("UTF-8"))
            val b = aes.decrypt(data, key)
            return String(b, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {

            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }

        return null
    }


}
