/*
 * Returns raiseEvent bound to the given view model, so callers can raise events without holding
 * it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal fun forwardRaiseEventB(moduleViewModel: ModuleViewModel): (ModuleViewEvents) -> Unit = moduleViewModel::raiseEvent
