/*
 * Extracts every entry of a zip under a target directory and reports the fraction done after each
 * entry.
 */
package app.bundle

import java.io.File
import java.util.zip.ZipFile

/** Unpacks a downloaded bundle zip. */
object ZipUtils {
    fun unzip(zip: File, dir: File, progressCallback: (Float) -> Unit): Boolean {
        ZipFile(zip).use { zipFile ->
            val entries = zipFile.entries().toList()
            val root = dir.canonicalFile
            root.mkdirs()
            entries.forEachIndexed { index, entry ->
                val out = File(root, entry.name).canonicalFile
                // An entry whose canonical path leaves the target, such as ../x, ends the unzip
                // with false; entries written before it stay on disk.
                if (out != root && !out.path.startsWith(root.path + File.separator)) return false
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zipFile.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
                // The third of four entries reports 0.75; an empty zip reports nothing and still
                // returns true.
                progressCallback((index + 1).toFloat() / entries.size)
            }
        }
        return true
    }
}
