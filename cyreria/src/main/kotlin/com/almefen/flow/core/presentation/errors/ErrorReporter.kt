package com.almefen.flow.core.presentation.errors

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.AppError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.koin.core.annotation.Single

/**
 * One channel for the errors that ViewModels and coordinators hand on; the main screen and the
 * message coordinator collect [errors].
 */
interface ErrorReporter {
    val errors: SharedFlow<AppError>

    fun report(error: AppError)
}

@Single(binds = [ErrorReporter::class, Loggeable::class])
class DefaultErrorReporter : ErrorReporter, Loggeable {
    private val _errors = MutableSharedFlow<AppError>(extraBufferCapacity = 64)
    override val errors: SharedFlow<AppError> = _errors.asSharedFlow()

    override fun report(error: AppError) {
        warn { "Error reported: $error" }
        _errors.tryEmit(error)
    }
}
