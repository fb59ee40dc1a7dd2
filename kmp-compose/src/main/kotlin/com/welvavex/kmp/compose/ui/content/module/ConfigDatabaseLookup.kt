/*
 * Supplies a ConfigDatabase from the Koin scope with id SESSION_SCOPE, using the qualifier as a
 * named qualifier, or no qualifier when it is null.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.config.ConfigDatabase
import com.welvavex.di.DbClient
import org.koin.core.qualifier.named

internal class ConfigDatabaseLookup(
    private val dbClient: DbClient,
    private val qualifier: String?,
) : Function0<ConfigDatabase> {
    override fun invoke(): ConfigDatabase =
        dbClient.getKoin().getScope("SESSION_SCOPE")
            .get(if(qualifier != null) named(qualifier) else null)
}
