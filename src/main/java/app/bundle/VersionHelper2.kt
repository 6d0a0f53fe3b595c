package app.bundle

import java.io.File

/** Version directories of a bundle: `<sdkName>/<x.y.z>`. */
object VersionHelper2 {
    private val versionPattern = Regex("\\d+(\\.\\d+)*")

    fun isValidVersionPath(sdkName: String, path: String): Boolean {
        val file = File(path)
        return file.parentFile?.name == sdkName && versionPattern.matches(file.name)
    }

    fun extractVersion(path: String): String = File(path).name

    /** Compares part by part as numbers, so 1.10.0 is newer than 1.2.0. */
    fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.')
        val pb = b.split('.')
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
