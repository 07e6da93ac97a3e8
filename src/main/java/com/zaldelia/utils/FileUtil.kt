/*
 * Reads files and assets into bytes or lines, copies raw resources and streams to disk, and
 * unpacks zip archives. copyFile writes into a sibling temp file with the ".cp" suffix, resumes
 * from that temp file's length by skipping as many source bytes through skipFully, and then
 * renames it to drop the suffix. unZip checks each entry name with isRelativeEntryName before
 * asking the caller's getPath for an output location, and copies the entry through write.
 */
package com.zaldelia.utils

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.zip.ZipException
import java.util.zip.ZipFile

object FileUtil {
    private const val FILE_FLAG = ".cp"

    /**
     * The buffer length comes from available() before any read, and one read() call fills it.
     */
    fun readAllByte(path: String): ByteArray {
        val fis = FileInputStream(File(path))
        val bytes = ByteArray(fis.available())
        fis.read(bytes)
        fis.close()
        return bytes
    }


    /**
     * Same as readAllByte, but the stream comes from the app's assets.
     */
    fun readAssetAllByte(context: Context, path: String): ByteArray {
        val fis = context.assets.open(path)
        val bytes = ByteArray(fis.available())
        fis.read(bytes)
        fis.close()
        return bytes
    }


    /**
     * 从raw中复制文件
     */
    fun copyRaw(context: Context, raw: Int, outPutPath: String, deleteExists: Boolean) {
        val outFile = File(outPutPath)
        // An existing output is kept as it is unless deleteExists is true; its size is not
        // compared.
        if (outFile.exists() && !deleteExists) {
            return
        }
        // deleteOnExit only schedules removal at JVM exit; the non-append FileOutputStream below
        // truncates any old content.
        outFile.deleteOnExit()
        val ip = context.resources.openRawResource(raw)
        //输出文件
        val fop = FileOutputStream(outFile)
        var len: Int
        val bytes = ByteArray(4096)
        // apply stores the read count in len and hands it to the -1 end-of-stream test; the copy
        // goes in 4096-byte chunks.
        while (ip.read(bytes).apply { len = this } != -1) {
            fop.write(bytes, 0, len)
        }
        ip.close()
        fop.close()
    }


    /**
     * 从流里复制文件
     *
     * @return true 表示文件复制完成， false表示文件未复制完成
     */
    fun copyFile(isp: InputStream, outPath: String, deleteExits: Boolean): Boolean {
        // Number of bytes already in the temp file, which is also the count skipped in the source.
        var cpLen: Long = 0
        var fop: BufferedOutputStream? = null
        var ip: BufferedInputStream? = null
        var flag = false
        try {
            //如果停止复制,会出现文件存在,但是大小不对的情况,那么删除已存在文件
            val outFile = File(outPath)
            // A directory at the output path is removed first; File.delete() fails on a non-empty
            // directory, which makes the method return false.
            if (outFile.exists() && outFile.isDirectory) {
                if (!outFile.delete()) {
                    return false //删除失败
                }
            }
            // available() is taken as the full expected size: an existing 100-byte file with 150
            // available is deleted and copied again.
            val availableSize = isp.available().toLong()
            //如果停止复制,那么大小不对,先删除
            if (outFile.exists() && outFile.length() != availableSize) {
                if (!outFile.delete()) {
                    //删除失败
                    return false
                }
            }
            //判断文件是否存在,大小是否正确
            if (outFile.exists() && !deleteExits) {
                return true
            }
            if (outFile.exists() && !outFile.delete()) {
                return false
            }
            //临时文件
            val copyFile = File("$outPath$FILE_FLAG")
            if (!copyFile.exists()) {
                //建立文件夹
                val folderFile = File(copyFile.parent)
                // The parent folder is made when it is missing, or when a non-directory there
                // could be deleted.
                if (!folderFile.exists() || !folderFile.isDirectory && folderFile.delete()) {
                    folderFile.mkdirs()
                }
                cpLen = 0L
                copyFile.createNewFile()
            } else {
                // An existing temp file holds a partial copy, and its length is the resume point.
                cpLen = copyFile.length()
            }

            //输出文件
            fop = BufferedOutputStream(FileOutputStream(copyFile, true))
            var len: Int
            val bytes = ByteArray(512)
            ip = BufferedInputStream(isp)
            // skip() may skip fewer bytes than asked, so it is repeated until cpLen bytes are
            // passed; a source shorter than the temp file drops the temp file and stops the copy,
            // so the next call starts afresh.
            val skipCpLen = skipFully(ip, cpLen)
            if (skipCpLen < cpLen) {
                //这种情况不应该出现
                copyFile.delete()
                throw IOException("Source is shorter than the partial copy")
            } else if (skipCpLen == cpLen) {//正好
            } else {
                //这种情况时...出现???
            }
            while (ip.read(bytes).apply { len = this } != -1) {
                fop.write(bytes, 0, len)
            }
            fop!!.flush()
            // Dropping the last 3 characters removes ".cp", so "/x/a.bin.cp" becomes "/x/a.bin";
            // flag is true only when this rename succeeds. An IOException leaves flag false and
            // keeps the temp file, except in the short-source case.
            val absolutePath = copyFile.absolutePath
            // 去FILE_FLAG
            flag = copyFile.renameTo(File(absolutePath.substring(0, absolutePath.length - 3)))
        } catch (e: IOException) {
            // 复制失败, 返回 false
        } finally {
            // ip is set after fop, so whenever ip is non-null fop is too.
            if (ip != null) {
                try {
                    ip!!.close()
                    fop!!.close()
                } catch (ignored: IOException) {
                }

            }
        }
        return flag
    }

    /**
     * skip() may return 0 before the end, so one byte is read to tell a stall from the end and is
     * counted as skipped. For count 10 with skips of 4 and then 0, a successful read brings the
     * total to 5 and the loop goes on. The result is below count only at end of stream.
     */
    fun skipFully(ip: InputStream, count: Long): Long {
        var skipped = 0L
        while (skipped < count) {
            val n = ip.skip(count - skipped)
            if (n > 0) {
                skipped += n
            } else if (ip.read() != -1) {
                skipped++
            } else {
                break
            }
        }
        return skipped
    }

    /**
     * Any exception ends the read quietly and returns the lines collected so far, which may be
     * none.
     */
    fun readLine(path: String): List<String> {
        val list = ArrayList<String>()
        try {
            BufferedReader(FileReader(path)).use { bfr ->
                bfr.lineSequence().forEach { list.add(it) }
            }
        } catch (e: Exception) {
        }

        return list
    }

    /**
     * Same as readLine, but from assets; a missing asset gives an empty list.
     */
    fun readAssetLine(context: Context, path: String): List<String> {
        val list = ArrayList<String>()
        try {
            BufferedReader(InputStreamReader(context.assets.open(path))).use { bfr ->
                bfr.lineSequence().forEach { list.add(it) }
            }
        } catch (e: Exception) {

        }

        return list
    }

    fun unZip(srcZipPath: String, getPath: (name: String) -> String) {
        val zipFile = ZipFile(srcZipPath)
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val name = entry.name
            // A rejected name closes the archive and throws, and entries written before it stay on
            // disk.
            if (!isRelativeEntryName(name)) {
                zipFile.close()
                throw ZipException("Invalid zip entry name: $name")
            }
            // getPath maps each entry name to its output file; directory entries are created as
            // folders, and parent folders are created before a file is written.
            val outFile = File(getPath(name))
            if (entry.isDirectory) {
                outFile.mkdirs()
                continue
            }
            outFile.parentFile?.mkdirs()
            val dest = BufferedOutputStream(FileOutputStream(outFile))
            // write closes the entry stream, while dest is closed here.
            write(zipFile.getInputStream(entry), dest)
            dest.close()
        }
        zipFile.close()
    }

    /**
     * Backslashes count as separators. Names with a leading "/", absolute names and any ".."
     * segment are rejected: "a/../b" fails, while "a/..b" passes because its segment is "..b".
     */
    private fun isRelativeEntryName(name: String): Boolean {
        val normalized = name.replace('\\', '/')
        if (normalized.startsWith("/") || File(name).isAbsolute) {
            return false
        }
        return normalized.split('/').none { it == ".." }
    }

    /**
     * Copies one byte per call, then flushes the output and closes the input, leaving the output
     * for the caller to close.
     */
    private fun write(inputStream: InputStream, outputStream: OutputStream) {
        while (true) {
            val b = inputStream.read()
            if (b == -1) {
                break
            }
            outputStream.write(b)
        }
        outputStream.flush()
        inputStream.close()
    }
}
