/*
 * Lets the view model's quick action lookup be passed around as a (String?) -> QuickActionConfig
 * function. A null key is forwarded to getQuickActionConfig as it is.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal class ModuleViewQuickActionConfigGetter(
    private val viewModel: ModuleViewModel
) : (String?) -> QuickActionConfig {
    override fun invoke(key: String?): QuickActionConfig =
        viewModel.getQuickActionConfig(key)
}
