/*
 * Pairs a download URL with a local path and a temporary path.
 */
package app.bundle2

data class DownloadData(
    val downloadUrl : String,
    val localPath : String,
    val tempPath : String

)
