package app.core

import kotlinx.coroutines.coroutineScope
import java.io.File
import java.security.MessageDigest

/** SHA-256 of a file's bytes, or of a directory's tree through [digestDirectory]; null on failure. */
object FileDigester {
    suspend fun digest(file: File): ByteArray? {
        if (file.isDirectory) return coroutineScope { digestDirectory(this, file) }
        return runCatching { digest(file, "SHA-256") }.getOrNull()
    }

    /** The [algorithm] digest of a file's bytes; throws when the file can't be read. */
    fun digest(file: File, algorithm: String): ByteArray {
        val md = MessageDigest.getInstance(algorithm)
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var n: Int
            while (input.read(buffer).also { n = it } != -1) md.update(buffer, 0, n)
        }
        return md.digest()
    }
}
