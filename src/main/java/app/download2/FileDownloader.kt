/*
 * Downloads data.downloadUrl into data.tempPath with OkHttp, then renames that file to
 * data.localPath. When the temp file already has bytes, it asks for the rest with a Range header
 * and appends to the file. If the server answers with anything other than 206, it deletes the temp
 * file, turns resuming off and downloads again from zero. copyStream writes the body and reports
 * progress. Cancellation is checked before the request, after each buffer read and after copying,
 * and any failure, including exceptions, returns false.
 */
package app.download2

import app.bundle.FileUtils
import app.bundle2.DownloadData
import config.ConfigLoader
import log.Logger
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 文件下载器
 * 处理文件下载和断点续传逻辑
 */
class FileDownloader {
    private val client = ConfigLoader.createClient()
    /**
     * Once set to false it stays false for this instance, so later downloads never send Range;
     * this also stops the recursive call from resuming again.
     */
    private var resumeSupported = true
    /**
     * 下载文件
     * @param data 下载数据
     * @param onProgress 下载进度回调
     * @param cancelled 是否已取消
     * @return 下载是否成功
     */
    fun download(
        data: DownloadData,
        onProgress: ((Float, Long, Long) -> Unit)? = null,
        cancelled: (() -> Boolean)? = null,
    ): Boolean {
        try {
            val etagFile = File(data.tempPath)
            val targetFile = File(data.localPath)
            etagFile.parentFile?.mkdirs()
            targetFile.parentFile?.mkdirs()
            if (cancelled?.invoke() == true) return false
            // 已下载的临时文件长度，用于断点续传
            val existingEtag = if (resumeSupported && etagFile.exists()) etagFile.length() else 0L
            // 构建请求
            val requestBuilder = Request.Builder()
                .url(data.downloadUrl)

            if (existingEtag > 0) {
                requestBuilder.header("Range", "bytes=$existingEtag-")
            }
            val request = requestBuilder.build()
            val response = this.client.newCall(request).execute()
            // A non-2xx reply deletes the temp file so the next attempt starts fresh; the
            // IOException is caught below and turns into false.
            if (!response.isSuccessful) {
                FileUtils.deleteRecursively(etagFile)
                response.close()
                throw IOException("下载失败: HTTP ${response.code}")
            }
            // 获取响应体信息
            val body = response.body
            // contentLength is -1 when the size is unknown, and then no progress is reported.
            var totalBytes = body?.contentLength() ?: -1
            if (response.code == 206 && totalBytes >= 0) {
                // A 206 length covers only the remaining part: 4000 bytes on disk plus 6000
                // remaining gives a total of 10000.
                totalBytes += existingEtag
            }
            // 检查是否支持断点续传
            if (existingEtag > 0 && response.code != 206) {
                // The server ignored the Range and sent the whole file, so the partial file cannot
                // be appended to.
                etagFile.delete()
                resumeSupported = false
                response.close()
                return download(data, onProgress, cancelled)
            }
            // 写入文件
            body?.byteStream()?.let { input ->
                val startBytes = if (response.code == 206) {
                    existingEtag
                } else {
                    0
                }
                // Only a partial response appends; a full response overwrites the temp file.
                val append = response.code == 206
                input.use { stream ->
                    FileOutputStream(etagFile, append).use { output ->
                        copyStream(stream, output, totalBytes, startBytes, onProgress,cancelled)
                    }
                }
            }
            // A cancel during the copy leaves the partial temp file in place, so a later call can
            // resume from its length.
            if (cancelled?.invoke() == true) return false
            // 下载成功后重命名文件
            if (etagFile.exists() && etagFile.length() > 0) {
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                // The rename result is the method's result.
                return etagFile.renameTo(targetFile)
            }
            return false

        } catch (e: Exception) {
            Logger.error("FileDownloader", "下载失败", e)

            e.printStackTrace()
            return false
        }
    }

    /**
     * 流复制
     */
    private fun copyStream(
        input: InputStream,
        output: FileOutputStream,
        totalBytes: Long,
        startBytes: Long,
        onProgress: ((Float, Long, Long) -> Unit)?,
        cancelled: (() -> Boolean)?,
    ) {
        val buffer = ByteArray(8192)
        var downloadedBytes = startBytes
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            // The check comes after a read, so the chunk just read is discarded when cancelled.
            if (cancelled?.invoke() == true) break
            output.write(buffer, 0, bytesRead)
            downloadedBytes += bytesRead
            if (totalBytes > 0) {
                // The fraction counts the resumed bytes; for example, starting at 4000 of 20000,
                // the first 8192-byte chunk gives 12192 / 20000 ≈ 0.61.
                val progress = downloadedBytes.toFloat() / totalBytes
                onProgress?.invoke(progress, downloadedBytes, totalBytes)
            }
        }
        output.flush()
    }
}
