package com.welvavex.data.repository

import com.welvavex.config.ConfigDatabase
import com.welvavex.di.SESSION_SCOPE
import com.welvavex.work.WorkDatabase
import org.koin.mp.KoinPlatformTools

/**
 * The signed-in user's databases as the record repositories read them: by default from the
 * session scope on every use, so they follow the user across logins.
 */
class SessionDatabases(
    private val workDatabase: () -> WorkDatabase = { sessionScope().get() },
    private val configDatabase: () -> ConfigDatabase = { sessionScope().get() },
) {
    val work: WorkDatabase get() = workDatabase()
    val config: ConfigDatabase get() = configDatabase()

    companion object {
        private fun sessionScope() = KoinPlatformTools.defaultContext().get().getScope(SESSION_SCOPE)

        /** Fixed databases (a tool, a test). */
        fun of(work: WorkDatabase, config: ConfigDatabase) = SessionDatabases({ work }, { config })
    }
}
