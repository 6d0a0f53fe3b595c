package app.bundle

import android.content.Context
import java.io.File
import java.security.MessageDigest

/** Where bundles live on disk, and the file helpers of the download steps. */
object FileUtils {
    fun getBundleDir(context: Context, sdkName: String): File = File(File(context.filesDir, "hotupdate"), sdkName)

    fun getTempDir(context: Context, sdkName: String): File = File(File(context.filesDir, "hotupdate_tmp"), sdkName)

    fun deleteRecursively(file: File): Boolean = !file.exists() || file.deleteRecursively()

    fun getFileSize(file: File): Long = if (file.isFile) file.length() else 0L

    fun fileMd5(file: File): String {
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var n: Int
            while (input.read(buffer).also { n = it } != -1) md.update(buffer, 0, n)
        }
        return md.digest().toHex()
    }

    fun md5String(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray()).toHex()

    /** Moves [srcDir] into [destParent] under its own name, replacing what stood there. */
    fun moveOrCopy(srcDir: File, destParent: File) {
        val dest = File(destParent, srcDir.name)
        deleteRecursively(dest)
        if (!srcDir.renameTo(dest)) {
            srcDir.copyRecursively(dest, overwrite = true)
            deleteRecursively(srcDir)
        }
    }

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
