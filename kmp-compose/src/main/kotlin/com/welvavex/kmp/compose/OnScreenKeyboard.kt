/*
 * Shows and hides the Windows touch keyboard, does nothing on other platforms, and publishes
 * whether it is open as a state flow. hide() closes it through the held delegate, either at once
 * or after a one-second GlobalScope delay. show() cancels that pending close and launches the
 * keyboard process.
 */
package com.welvavex.kmp.compose

import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnScreenKeyboard {
  companion object {
    private const val HIDE_ON_SCREEN_KEYBOARD_DELAY = 1000L

    var _keyboardState = MutableStateFlow(false)
    val keyboardState: StateFlow<Boolean> = _keyboardState.asStateFlow()

    private var hideJob: Job? = null
    private var cancelHideJob = false

    fun show() {
      if (!isWindows()) {
        return
      }
      // The flag is also set because cancel() only takes effect at a suspension point, and a job
      // already past delay() checks the flag before hiding.
      cancelHideJob = true
      hideJob?.cancel()
      try {
        openKeyboard()
        // This is reached only if the process started, so a failure is logged and leaves the state
        // unchanged.
        _keyboardState.value = true
        info("keyboard process - open")
      } catch (ex: Exception) {
        errorLog("Failed to show on-screen keyboard", ex)
      }
    }

    // Launches the Windows touch keyboard (TabTip).
    private fun openKeyboard() {
      val processBuilder = ProcessBuilder(
        "rundll32",
        "url.dll,FileProtocolHandler",
        "C:/Program Files/Common Files/microsoft shared/ink/TabTip.exe"
      )
      processBuilder.start()
    }

    fun hide(hideImmediately: Boolean = true) {
      if (!isWindows()) {
        return
      }
      hideJob?.cancel()
      // The flag is cleared so the new delayed job hides unless a later show() sets it again.
      cancelHideJob = false
      if (hideImmediately) {
        hideNow()
      } else {
        // Delay hiding so a quick refocus via show() can cancel it.
        hideJob = GlobalScope.launch {
          delay(HIDE_ON_SCREEN_KEYBOARD_DELAY)
          if (!cancelHideJob) {
            hideNow()
          }
        }
      }
    }

    private fun hideNow() {
      KeyboardDelegateHolder.delegate.hide()
      _keyboardState.value = false
      info("keyboard process - close")
    }
  }
}
