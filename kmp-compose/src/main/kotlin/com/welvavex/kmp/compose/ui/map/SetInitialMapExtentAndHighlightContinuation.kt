package com.welvavex.kmp.compose.ui.map

/** Re-enters [com.welvavex.kmp.compose.ui.map.DesktopMapViewModel.setInitialMapExtentAndHighlight] when its suspended call resumes. */
internal class SetInitialMapExtentAndHighlightContinuation(
    private val model: DesktopMapViewModel
) {
    suspend fun invokeSuspend() {
        // The resumed call always receives null, whatever the suspended call produced.
        model.setInitialMapExtentAndHighlight(null)
    }
}
