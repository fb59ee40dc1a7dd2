/*
 * Turns the AWT focus manager's activeWindow changes into a shared flow of Unit signals that
 * collectors can watch for the app regaining focus; notifyForeground emits the same signal
 * directly.
 */
package com.almefen.flow.core.presentation.platform.observer

import java.awt.KeyboardFocusManager
import java.beans.PropertyChangeListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Emits each time one of the app's windows becomes the active window again. */
interface AppForegroundObserver {
    val onForeground: SharedFlow<Unit>
}

class DefaultAppForegroundObserver : AppForegroundObserver {
    private val _onForeground = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val onForeground: SharedFlow<Unit> = _onForeground.asSharedFlow()

    /**
     * Counts only a change from no active window to a window; a switch between two of the app's
     * windows, with both values set, is ignored.
     */
    private val listener = PropertyChangeListener { event ->
        if (event.oldValue == null && event.newValue != null) notifyForeground()
    }

    init {
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addPropertyChangeListener("activeWindow", listener)
        }
    }

    fun notifyForeground() {
        _onForeground.tryEmit(Unit)
    }
}
