package com.welvavex.kmp.compose.ui.screens

/**
 * Adapts a plain `(String) -> Unit` callback so it can be passed where a suspending
 * `(String) -> Unit` is expected.
 */
internal class RaiseEventSuspendConversion(
    private val receiver: (String) -> Unit,
) : suspend (String) -> Unit {
    /**
     * Calls `receiver` directly without suspending, on the calling coroutine's thread.
     */
    override suspend fun invoke(p1: String) =
        receiver(p1)
}
