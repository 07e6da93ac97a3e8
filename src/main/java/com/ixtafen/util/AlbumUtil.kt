/*
 * Saves a file or a bitmap into the shared gallery and returns its Uri, or null when the
 * MediaStore path fails. Below Android Q, each saveToAlbum overload writes straight into a folder
 * under external storage and broadcasts a media-scan request; on Q and later it hands off to the
 * matching insertMedia. insertMedia inserts a MediaStore row marked pending, writes the bytes
 * through that row's output stream, then clears the pending flag, deleting the row if an exception
 * is thrown. putImageContentValues supplies the shared columns, and the mime type picks both the
 * collection and the top-level folder.
 */
package com.ixtafen.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

object AlbumUtil {
    const val MIME_PNG: String = "image/png"
    const val MIME_MP4: String = "video/mp4"

    @JvmStatic
    fun saveToAlbum(
        context: Context,
        sourcePath: String,
        dir: String,
        name: String,
        mimeType: String
    ): Uri? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Creates dir and any missing parent folders before the copy.
            val folder = File(Environment.getExternalStorageDirectory(), dir)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file = File(folder, name)
            FileUtil.copyFile(sourcePath, file.absolutePath)

            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            intent.data = uri
            context.sendBroadcast(intent)
            uri
        } else {
            insertMedia(context.contentResolver, sourcePath, dir, name, mimeType)
        }

    /**
     * Same flow as the path overload, except the pre-Q branch writes the bitmap through
     * FileUtil.saveBitmapToFile.
     */
    @JvmStatic
    fun saveToAlbum(
        context: Context,
        bitmap: Bitmap,
        dir: String,
        name: String,
        mimeType: String
    ): Uri? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val folder = File(Environment.getExternalStorageDirectory(), dir)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file = File(folder, name)
            FileUtil.saveBitmapToFile(bitmap, file)

            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            intent.data = uri
            context.sendBroadcast(intent)
            uri
        } else {
            insertMedia(context.contentResolver, bitmap, dir, name, mimeType)
        }

    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmStatic
    fun insertMedia(
        resolver: ContentResolver,
        sourceFilePath: String,
        dir: String,
        name: String,
        mimeType: String
    ): Uri? {
        val values = putImageContentValues(dir, name, mimeType)
        // IS_PENDING = 1 hides the item from other apps until its content is complete.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        // The collection follows mimeType: MIME_MP4 goes to Video, MIME_PNG and every other type
        // to Images; if insert returns null the method returns null with nothing written.
        val insertUri: Uri = resolver.insert(
            when (mimeType) {
                MIME_PNG -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                MIME_MP4 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }, values
        ) ?: return null
        var fos: OutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            fos = resolver.openOutputStream(insertUri) ?: return null
            inputStream = FileInputStream(sourceFilePath)
            val buffer = ByteArray(1024)
            var len: Int
            // Copies in 1024-byte chunks; also() stores each read count in len, and -1 marks end
            // of file.
            while (inputStream.read(buffer).also { len = it } != -1) {
                fos.write(buffer, 0, len)
                fos.flush()
            }
            // Only IS_PENDING is sent in the update, so the columns set at insert stay unchanged.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(insertUri, values, null, null)
            return insertUri
        } catch (e: Exception) {
            // A failure while opening or copying removes the inserted row, then control falls
            // through to return null.
            resolver.delete(insertUri, null, null)
        } finally {
            // Both streams are closed on every path, including the early returns; close errors are
            // ignored.
            try {
                fos?.close()
            } catch (e: IOException) {
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }

    // android10存储用户照片
    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmStatic
    fun insertMedia(
        resolver: ContentResolver,
        source: Bitmap,
        dir: String,
        name: String,
        mimeType: String
    ): Uri? {
        val values = putImageContentValues(dir, name, mimeType)
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        val insertUri: Uri = resolver.insert(
            when (mimeType) {
                MIME_PNG -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                MIME_MP4 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }, values
        ) ?: return null
        var fos: OutputStream? = null
        try {
            fos = resolver.openOutputStream(insertUri) ?: return null
            // Always encodes as PNG; PNG is lossless, so the quality value of 100 is ignored.
            source.compress(Bitmap.CompressFormat.PNG, 100, fos)
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(insertUri, values, null, null)
            return insertUri
        } catch (e: java.lang.Exception) {
            // Deleting the row on failure leaves no pending entry behind in the gallery.
            resolver.delete(insertUri, null, null)
        } finally {
            try {
                fos?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        return null
    }

    /**
     * Builds the columns shared by both insertMedia overloads; callers add IS_PENDING themselves.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun putImageContentValues(
        dir: String,
        name: String,
        mimeType: String
    ): ContentValues {
        val time = System.currentTimeMillis()
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // MediaStore dates are in seconds, so 1,700,000,000,123 ms is stored as 1,700,000,000.
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000)
        // Places the item under a standard folder plus dir: dir "Shots" gives "Pictures/Shots" for
        // MIME_PNG, "Movies/Shots" for MIME_MP4 and "DCIM/Shots" for any other type.
        values.put(
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            "${
                when (mimeType) {
                    MIME_PNG -> Environment.DIRECTORY_PICTURES
                    MIME_MP4 -> Environment.DIRECTORY_MOVIES
                    else -> Environment.DIRECTORY_DCIM
                }
            }${File.separator}${dir}"
        )
        return values
    }
}
