package app.core

import kotlinx.coroutines.coroutineScope
import java.io.File
import java.security.MessageDigest

/** SHA-256 of a file's bytes, or of a directory's tree through [digestDirectory]; null on failure. */
object FileDigester {
    suspend fun digest(file: File): ByteArray? {
        if (file.isDirectory) return coroutineScope { digestDirectory(this, file) }
        return runCatching {
            val md = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var n: Int
                while (input.read(buffer).also { n = it } != -1) md.update(buffer, 0, n)
            }
            md.digest()
        }.getOrNull()
    }
}
