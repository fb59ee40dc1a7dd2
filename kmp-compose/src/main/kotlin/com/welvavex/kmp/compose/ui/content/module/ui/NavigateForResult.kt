/*
 * Passes the argument to the suspending callback and returns its result unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

internal suspend fun navigateForResult(
    argument: String,
    onNavigateForResult: suspend (String) -> Any?,
): Any? {
    return onNavigateForResult(argument)
}
