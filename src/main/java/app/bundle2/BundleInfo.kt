/*
 * Records a bundle's parent path, bundle path and version, all nullable.
 */
package app.bundle2

data class BundleInfo(
    val parentPath: String?,
    val bundlePath: String?,
    val version: String?
)
