/*
 * Shows and hides a touch keyboard on Windows and publishes whether it is up as a shared state
 * flow that composables collect. On other systems show and hide return at once and leave the state
 * untouched. Showing starts an external process and cancels any pending delayed hide. Hiding runs
 * at once or after a one-second delay in a global coroutine, so a show within that second keeps
 * the keyboard open. The closing itself is handed to KeyboardDelegateHolder.delegate.
 */
package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

actual class OnScreenKeyboard {

    actual companion object {
        var _keyboardState = MutableStateFlow(false)
        actual val keyboardState: StateFlow<Boolean> = _keyboardState.asStateFlow()

        private var hideJob: Job? = null
        internal var cancelHideJob = false

        actual fun show() {
            if (!isWindows()) return

            // Cancelling the pending hide first stops a hide scheduled by an earlier focus loss
            // from closing the keyboard that is about to open.
            cancelHideJob = true
            hideJob?.cancel()

            try {
                openKeyboard()
                // The state becomes true only after the process starts; if start throws, the error
                // is logged and the state keeps its previous value.
                _keyboardState.value = true
                info("keyboard process - open")
            } catch (ex: Exception) {
                errorLog("Failed to show on-screen keyboard", ex)
            }
        }

        private fun openKeyboard(){
            // Opens TabTip.exe through rundll32's file protocol handler; start returns without
            // waiting for that process.
            ProcessBuilder(
                "rundll32",
                "url.dll,FileProtocolHandler",
                "C:/Program Files/Common Files/microsoft shared/ink/TabTip.exe"
            ).start()
        }

        actual fun hide(hideImmediately: Boolean) {
            if (!isWindows()) return
            // Dropping any earlier timer keeps at most one delayed hide pending.
            hideJob?.cancel()
            cancelHideJob = false
            if (hideImmediately) {
                hideNow()
            } else {
                // The job is kept so that a show or another hide arriving within the 1000 ms delay
                // can cancel it.
                hideJob = GlobalScope.launch {
                    delay(HIDE_ON_SCREEN_KEYBOARD_DELAY)
                    hideNow()
                }
            }
        }

        internal fun hideNow() {
            with(KeyboardDelegateHolder.delegate) { hide() }
            _keyboardState.value = false
            info("keyboard process - close")
        }

        @Composable
        actual fun isKeyboardVisible(): Boolean {
            // Callers recompose whenever keyboardState changes.
            return keyboardState.collectAsState().value
        }

        private const val HIDE_ON_SCREEN_KEYBOARD_DELAY = 1000L
    }
}
