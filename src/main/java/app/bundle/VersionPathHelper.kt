package app.bundle

import withdraw.sdk.VersionComparator
import java.io.File

/** Version directories of a bundle: `<sdkName>/<x.y.z>`. */
object VersionPathHelper {
    private val versionPattern = Regex("\\d+(\\.\\d+)*")

    fun isValidVersionPath(sdkName: String, path: String): Boolean {
        val file = File(path)
        return file.parentFile?.name == sdkName && versionPattern.matches(file.name)
    }

    fun extractVersion(path: String): String = File(path).name

    /** Compares part by part as numbers, so 1.10.0 is newer than 1.2.0. */
    fun compareVersions(a: String, b: String): Int = VersionComparator.compareVersions(a, b)
}
