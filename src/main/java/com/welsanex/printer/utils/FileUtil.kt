/*
 * Resolves directories for app files, cache and external storage, and copies asset files out to
 * disk. The storage root is chosen once, when the object is first used. The external-directory
 * helpers fall back to folders under that root when the Context reports no external directory.
 * Each directory getter creates the folder if it is absent before returning it, so callers get an
 * existing path unless mkdirs failed.
 */
package com.welsanex.printer.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * 文件处理
 *
 */

object FileUtil {

    /**
     * Absolute path of external storage when it is a readable, writable directory, otherwise
     * "/sdcard"; set by init.
     */
    var ext_storage_root = ""

    init {
        val root = Environment.getExternalStorageDirectory()
        ext_storage_root = if (root.exists()) {
            if (root.isDirectory && root.canRead() && root.canWrite()) {
                root.absolutePath
            } else {
                "/sdcard"
            }
        } else {
            "/sdcard"
        }
    }

    /**
     * 获取内部存储的文件夹
     */
    @JvmOverloads
    fun getFilesDirInt(context: Context, tempPath: String? = null): File {
        var file = context.filesDir
        if (tempPath != null) file = File(file, tempPath)
        if (!file.exists()) file.mkdirs()
        return file
    }

    /**
     * 获取外部存储的文件夹
     */
    fun getFilesDirExt(context: Context, tempPath: String?): File {
        var path = context.getExternalFilesDir(null)
            ?: File("$ext_storage_root/LepuPrinter/files")
        // A non-null tempPath names a child folder, e.g. "logs" gives <external files dir>/logs.
        if (tempPath != null) path = File(path, tempPath)
        if (!path.exists()) path.mkdirs()
        return path
    }

    /**
     * 获取外部缓存文件夹
     */
    fun getTempDir(context: Context): File {
        val path = context.externalCacheDir
            ?: File("$ext_storage_root/LepuPrinter/cache")
        if (!path.exists()) path.mkdirs()
        return path
    }

    /**
     * 从assets目录中复制单个文件到指定路径下
     * @param context  上下文
     * @param srcPath  目标文件路径 如：db/test 目前只支持放在assets根目录或者根目录的子目录下
     * @param destPath 保存路径 绝对路径
     */

    fun copyAssetsToDest(context: Context, srcPath: String, destPath: String): Boolean {
        return try {
            if ("" == srcPath || "" == destPath) {
                // 参数是空的
                return false
            }
            val inStream = try {
                context.assets.open(srcPath)
            } catch (e: FileNotFoundException) {
                // If the exact asset is not found, the name is retried without its extension, e.g.
                // "db/test.db" becomes "db/test"; a name with no dot makes substring throw, which
                // the outer catch turns into false.
                context.assets.open(srcPath.substring(0, srcPath.lastIndexOf(".")))
            }
            val file = File(destPath)
            // Any existing file is removed first so createNewFile can succeed and the copy
            // replaces the old content.
            if (file.exists()) file.delete()
            if (file.parentFile != null && !file.parentFile!!.exists()) {
                file.parentFile?.mkdirs()
            }
            if (!file.createNewFile()) return false
            val outStream = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var hasRead = 0
            while (inStream.read(buffer).also { hasRead = it } != -1) {
                outStream.write(buffer, 0, hasRead)
            }
            outStream.flush()
            inStream.close()
            outStream.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
