/*
 * Feeds the digests of the existing directories among paths into the caller's MessageDigest, in
 * path order, and skips null results. The caller finishes the digest afterwards.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.io.File
import java.security.MessageDigest

suspend fun multiDirectoryDigest(scope: CoroutineScope, paths: Array<String>, instance: MessageDigest) {
    val deferredList = mutableListOf<Deferred<ByteArray?>>()
    paths.asList().forEach {
        val file = File(it)
        // Missing paths and plain files add nothing.
        if (file.exists() && file.isDirectory) {
            val deferredJob = scope.async { digestDirectory(scope, file) }
            deferredList.add(deferredJob)
        }
    }
    deferredList.forEach {
        val result = it.await()
        if (result != null) {
            instance.update(result)
        }
    }
}
