package com.welvavex.kmp.compose.ui.content.settings

import tables.apps.Application_WebMapConfig

/**
 * Loads the first stored application WebMap config, or null if there is none.
 */
internal class WebMapConfigLoader(private val viewModel: SettingsViewModel) {
    /**
     * Loads every row, then keeps the first in query order; returns null when none exist.
     */
    suspend fun load(): Application_WebMapConfig? =
        viewModel.configDatabase.application_WebMapConfigQueries
            .selectAll()
            .executeAsList()
            .firstOrNull()
}
