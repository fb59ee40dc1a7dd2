/*
 * Logs any uncaught throwable through errorLog, then ends the whole JVM process with exit status
 * 10.
 */
package unnamed

import com.welvavex.kmp.util.errorLog

class WelvavexExceptionHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        errorLog("Uncaught Exception: ${ex.message}", ex)
        System.exit(10)
    }
}
