/*
 * Wraps the lookup in a no-argument function, so the database is resolved on each call, not at
 * construction.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.config.ConfigDatabase
import com.welvavex.di.DbClient
import org.koin.core.qualifier.named

// Resolves the ConfigDatabase from the Koin session scope
class ConfigDatabaseInjector(
    private val dbClient: DbClient,
    private val qualifier: String?,
) : () -> ConfigDatabase {

    override fun invoke(): ConfigDatabase {
        // A null qualifier selects the unnamed binding.
        return dbClient.koin.getScope("SESSION_SCOPE")
            .get<ConfigDatabase>(qualifier = qualifier?.let { named(it) })
    }
}
