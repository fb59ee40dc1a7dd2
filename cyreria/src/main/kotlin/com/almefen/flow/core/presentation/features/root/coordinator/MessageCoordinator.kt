/*
 * Collects every error from the error reporter and re-emits it as a ShowNotification effect,
 * except ProcessingError.MonthlyQuotaExceeded. Initialize starts the collection in its own io
 * scope with a SupervisorJob. cleanup cancels the collection while keeping the scope usable.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

sealed interface MessageEvent {
    data object Initialize : MessageEvent
}

sealed interface MessageEffect {
    data class ShowNotification(val error: AppError) : MessageEffect
}

/**
 * Turns reported errors into user notifications. The monthly quota has its own dialog on the main
 * screen, so it is not shown twice here.
 */
class MessageCoordinator(
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    coroutineContextProvider: CoroutineContextProvider,
) {
    private val scope = CoroutineScope(coroutineContextProvider.io + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * There is no replay, so notifications emitted while nobody collects are lost. Up to sixteen
     * wait for a slow collector before emit suspends.
     */
    private val _effect = MutableSharedFlow<MessageEffect>(extraBufferCapacity = 16)
    val effect: SharedFlow<MessageEffect> = _effect.asSharedFlow()

    fun onEvent(event: MessageEvent) {
        when (event) {
            MessageEvent.Initialize -> initialize()
        }
    }

    private fun initialize() {
        scope.launch(errorHandler) {
            // The quota check is an equality test, so it skips only that exact error value. Every
            // other error becomes a notification.
            errorReporter.errors.collect { error ->
                if (error != ProcessingError.MonthlyQuotaExceeded) {
                    _effect.emit(MessageEffect.ShowNotification(error))
                }
            }
        }
    }

    fun cleanup() {
        scope.coroutineContext.cancelChildren()
    }
}
