/*
 * Reads the stored web map configuration, loading every row and returning the first, or null when
 * the table holds none.
 */
package com.welvavex.kmp.compose.ui.content.settings

import tables.apps.Application_WebMapConfig

internal class SettingsViewModelWebMapConfigQuery(
    private val viewModel: SettingsViewModel
) {
    operator fun invoke(): Application_WebMapConfig? {
        return viewModel.configDatabase.application_WebMapConfigQueries.selectAll()
            .executeAsList().firstOrNull()
    }
}
