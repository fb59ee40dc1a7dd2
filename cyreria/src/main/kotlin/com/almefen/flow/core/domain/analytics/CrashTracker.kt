package com.almefen.flow.core.domain.analytics

/**
 * Reports errors the program did not expect to an error-reporting service.
 */
interface CrashTracker {
    fun captureException(throwable: Throwable)

    fun setUserId(userId: String?)
}
