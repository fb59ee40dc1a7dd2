package com.welvavex.di

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.work.WorkDatabase
import org.koin.core.Koin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Makes the session scope for a signed-in user: their ConfigDatabase and WorkDatabase, which `injectDB()`
 * and `getScope("SESSION_SCOPE")` read. A scope left from an earlier user is closed first, and the cached
 * configuration of that user is dropped.
 */
fun Koin.openSession(organisationName: String, userName: String): Scope {
    closeSession()
    ClearableCache.clearCaches()
    val factory = get<DatabaseFactory>()
    val scope = createScope(SESSION_SCOPE, named(SESSION_SCOPE))
    scope.declare<ConfigDatabase>(factory.configDatabase(organisationName, userName))
    scope.declare<WorkDatabase>(factory.workDatabase(organisationName, userName))
    return scope
}

/** Ends the session scope (log out); the databases stay open in the DatabaseFactory until closed there. */
fun Koin.closeSession() {
    getScopeOrNull(SESSION_SCOPE)?.close()
}
