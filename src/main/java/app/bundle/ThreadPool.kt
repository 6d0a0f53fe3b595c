package app.bundle

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The worker threads of the bundle downloads (DownloadManager runs at most three at once). */
object ThreadPool {
    val executor: ExecutorService = Executors.newFixedThreadPool(3)
}
