/*
 * Supplies a ConfigDatabase on demand by resolving it from the Koin session scope, optionally
 * under a named qualifier.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.config.ConfigDatabase
import com.welvavex.di.DbClient
import org.koin.core.qualifier.named

class DomainItemViewModelInjectDb(
    val dbClient: DbClient,
    private val qualifier: String?,
) : () -> ConfigDatabase {

    override fun invoke(): ConfigDatabase =
        dbClient.koin.getScope("SESSION_SCOPE")
            .get(
                qualifier = qualifier?.let { name -> named(name) }
            )
}
