// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
    /**
     * This creates dedicated daemon threads, while IntelliJ runs the tasks on its shared
     * application pool.
     */
    @JvmStatic
    fun createBoundedApplicationPoolExecutor(name: String, maxThreads: Int): ExecutorService =
        Executors.newFixedThreadPool(maxThreads) { Thread(it, name).apply { isDaemon = true } }
}

/** There is no read/write lock here: every thread may read. */
object ThreadingAssertions {
    @JvmStatic
    fun assertReadAccess() = Unit
}
