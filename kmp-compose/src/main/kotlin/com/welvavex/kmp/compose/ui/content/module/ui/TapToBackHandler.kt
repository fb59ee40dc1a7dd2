/*
 * Turns every tap inside a pointer input region into a back action run on the given scope.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.tapToBackHandler(
    scope: CoroutineScope,
    onBack: () -> Unit
) {
    // onTap is not a suspend lambda, so invokeBack is launched on scope; detectTapGestures keeps
    // suspending until pointer input is cancelled.
    detectTapGestures(onTap = { scope.launch { invokeBack(onBack) } })
}
