/*
 * Like the A variant, this returns getQuickActionConfig bound to the given view model as a plain
 * function.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal fun forwardQuickActionConfigB(moduleViewModel: ModuleViewModel): (String) -> QuickActionConfig = moduleViewModel::getQuickActionConfig
