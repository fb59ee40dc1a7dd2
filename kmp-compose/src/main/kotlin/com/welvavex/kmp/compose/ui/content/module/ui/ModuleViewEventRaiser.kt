/*
 * Adapts the view model to a plain (ModuleViewEvents) -> Unit function, so each invoked event is
 * forwarded to raiseEvent.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal class ModuleViewEventRaiser(
    private val viewModel: ModuleViewModel
) : (ModuleViewEvents) -> Unit {
    override fun invoke(event: ModuleViewEvents) {
        viewModel.raiseEvent(event)
    }
}
