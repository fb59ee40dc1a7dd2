/*
 * Supplies a ConfigDatabase on demand, fetching it from the SESSION_SCOPE Koin scope on each call.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.config.ConfigDatabase
import com.welvavex.di.DbClient
import org.koin.core.qualifier.named

class ConfigDatabaseLookup(
    private val dbClient: DbClient,
    private val qualifier: String?,
) : () -> ConfigDatabase {
    /**
     * A null qualifier resolves the unqualified binding; otherwise the string becomes a named
     * qualifier.
     */
    override fun invoke(): ConfigDatabase =
        dbClient.koin.getScope("SESSION_SCOPE").get(qualifier = qualifier?.let { named(it) })
}
