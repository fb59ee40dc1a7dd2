package com.almefen.flow.core.presentation.errors

import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.UnknownError
import kotlinx.coroutines.CoroutineExceptionHandler
import org.koin.core.annotation.Factory

/**
 * Builds the coroutine exception handlers that ViewModels and coordinators launch with: an
 * uncaught throwable becomes an [AppError] and goes to the [ErrorReporter].
 */
@Factory
class ErrorHandlingFactory(
    private val reporter: ErrorReporter,
) {
    fun handler(): CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable -> reporter.report(throwable.toAppError()) }
}

fun Throwable.toAppError(): AppError = UnknownError(this)
