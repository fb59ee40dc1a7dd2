package com.welvavex.kmp.compose.ui.content.module

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * A helper class that implements a function checking if the current coroutine scope is active.
 *
 * @param scope The coroutine scope to check for active status
 */
internal class ActiveScopeCheck(
    private val scope: CoroutineScope,
) : suspend (String) -> Boolean {
    /**
     * Invokes the function to check if the scope is active.
     * The [value] parameter is not used but is required by the function signature.
     *
     * @param value A string parameter (unused)
     * @return True if the coroutine scope is active, false otherwise
     */
    override suspend operator fun invoke(value: String) = scope.isActive
}
