/*
 * Computes one SHA-256 over a directory's direct entries. Regular files are streamed into the
 * digest in name-sorted order. Each subdirectory is handed to digestFile in its own async job, and
 * those results are folded in after all files.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

suspend fun digestDirectory(scope: CoroutineScope, root: File?): ByteArray? {
    try {
        var instance = MessageDigest.getInstance("SHA-256")
        val files = root!!.listFiles() ?: return null
        var deferredDirListHashes = mutableListOf<Deferred<ByteArray?>>()

        for (f in files.sortedWith(FileNameComparator())) {
            if (f.isDirectory) {
                val deferredJob = scope.async { digestFile(f) }
                deferredDirListHashes.add(deferredJob)
            }
            else {
                // Unreadable files are skipped without error and leave the digest unchanged.
                if (!f.canRead()) continue

                BufferedInputStream(FileInputStream(f), 8192).use {
                    val buffer = ByteArray(8192)
                    var count: Int
                    while ((it.read(buffer).also { bytesRead -> count = bytesRead }) != -1) {
                        instance.update(buffer, 0, count)
                    }
                }
            }
        }

        // Awaiting in list order, which follows the sorted names, keeps the subdirectory part
        // independent of which job finishes first; null results are skipped.
        deferredDirListHashes.forEach {
            val result = it.await()
            if (result != null) {
                instance.update(result)
            }
        }

        return instance.digest()
    }
    catch (Ex: Throwable) {
        return null
    }
}
