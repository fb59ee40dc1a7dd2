package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.util.errorLog

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

import moe.tlaster.precompose.navigation.Navigator

/**
 * Creates a suspending navigate-for-result function that waits until [Navigator.canNavigate]
 * reports true before navigating to the given route.
 */
internal fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? = { route ->
    try {
        // Wait until the navigator is ready to accept a navigation
        navigator.canNavigate.first { it }
    } catch (e: Exception) {
        // Cancellation is rethrown, so a cancelled caller does not navigate. Any other failure
        // while waiting is only logged, and navigation below still goes ahead.
        if (e is CancellationException) throw e
        errorLog(e.message.toString())
    }
    navigator.navigateForResult(route)
}
