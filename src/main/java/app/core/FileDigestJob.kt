/*
 * Suspending wrapper that returns FileDigester's result for one file unchanged.
 */
package app.core

import java.io.File

suspend fun digestFile(file: File): ByteArray? {
    return FileDigester.digest(file)
}
