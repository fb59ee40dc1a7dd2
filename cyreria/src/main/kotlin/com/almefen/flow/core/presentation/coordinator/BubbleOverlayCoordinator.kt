package com.almefen.flow.core.presentation.coordinator

import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import kotlinx.coroutines.flow.Flow

/** The floating bubble that shows recording state over other applications. */
interface BubbleOverlayCoordinator {
    val events: Flow<BubbleOverlayEvent>

    fun initialize()

    fun showState(state: BubbleOverlayState)

    fun setVisible(visible: Boolean)

    fun onDisplayChanged()

    fun cleanup()
}

/** Installs the app's handler for exceptions no coroutine or thread caught. */
interface UncaughtExceptionHandler {
    fun setUncaughtExceptionHandler(handler: (Throwable) -> Unit)
}
