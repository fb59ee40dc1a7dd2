/*
 * Checks that a screen holding a WorkDatabase through injectDB follows the signed-in user. After
 * openSession for another user, the same Screen instance reads that user's database, and switching
 * back shows the first user's rows again. Rows are written through the delegate and counted
 * through koin.get, so both routes must reach the same session database.
 */
package com.welvavex.di

import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.work.WorkDatabase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import tables.DomainItem
import kotlin.test.assertEquals

class SessionTest {
    @get:Rule
    val folder = TemporaryFolder()

    private class Screen : DbClient {
        val workDatabase: WorkDatabase by injectDB()
    }

    @After
    fun tearDown() {
        // getOrNull lets tearDown run even when Koin was never started. Closing the databases
        // before stopKoin releases their files before the temporary folder is removed.
        org.koin.mp.KoinPlatformTools.defaultContext().getOrNull()?.get<DatabaseFactory>()?.closeAll()
        stopKoin()
        System.clearProperty(DATA_DIR_PROPERTY)
    }

    @Test
    fun screensReadTheDatabasesOfTheUserWhoSignedInLast() {
        System.setProperty(DATA_DIR_PROPERTY, folder.root.absolutePath)
        val koin = startKoin { modules(dataModule) }.koin
        val screen = Screen()

        koin.openSession("Org", "ann")
        screen.workDatabase.domainItemQueries.insertOrReplace(
            DomainItem(1, null, null, "app", "type", null, null, null, "Ann's", null, null, null, null, null, null, null, "ACTIVE", "UNSYNCED", false, 0, 0),
        )
        assertEquals(1, koin.get<WorkDatabase>().domainItemQueries.findBySyncStatus("UNSYNCED").executeAsList().size)

        koin.openSession("Org", "bob")
        // Bob's database is a separate file, so Ann's unsynced row is not visible here.
        assertEquals(0, screen.workDatabase.domainItemQueries.findBySyncStatus("UNSYNCED").executeAsList().size)

        koin.openSession("Org", "ann")
        assertEquals("Ann's", screen.workDatabase.domainItemQueries.findByInternalId(1).executeAsOne().displayname)
    }
}
