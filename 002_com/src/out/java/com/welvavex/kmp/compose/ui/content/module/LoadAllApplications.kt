/*
 * Returns every row from the config database's application table as a list, using the selectAll
 * query.
 */
package com.welvavex.kmp.compose.ui.content.module

import tables.apps.Application

private suspend fun ModuleViewModel.loadAllApplications(): List<Application> {
        return configDatabase.applicationQueries.selectAll().executeAsList()
    }
