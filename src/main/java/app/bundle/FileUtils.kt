package app.bundle

import android.content.Context
import app.core.FileDigester
import app.core.HexFormatter
import java.io.File
import java.security.MessageDigest

/** Where bundles live on disk, and the file helpers of the download steps. */
object FileUtils {
    fun getBundleDir(context: Context, sdkName: String): File = File(File(context.filesDir, "hotupdate"), sdkName)

    fun getTempDir(context: Context, sdkName: String): File = File(File(context.filesDir, "hotupdate_tmp"), sdkName)

    fun deleteRecursively(file: File): Boolean = !file.exists() || file.deleteRecursively()

    fun getFileSize(file: File): Long = if (file.isFile) file.length() else 0L

    fun fileMd5(file: File): String = FileDigester.digest(file, "MD5").joinToString("", transform = HexFormatter)

    fun md5String(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        .joinToString("", transform = HexFormatter)

    /** Moves [srcDir] into [destParent] under its own name, replacing what stood there. */
    fun moveOrCopy(srcDir: File, destParent: File) {
        val dest = File(destParent, srcDir.name)
        deleteRecursively(dest)
        if (!srcDir.renameTo(dest)) {
            srcDir.copyRecursively(dest, overwrite = true)
            deleteRecursively(srcDir)
        }
    }
}
