/*
 * Checks that DatabaseFactory, built over a DriverFactory rooted at a temporary folder, keeps each
 * organisation and user pair's work and config databases in files of their own. It also checks
 * that an older config file gains a newer column when opened, and that the config schema lists
 * each queries file once. The first test writes through one factory, calls closeAll, and then
 * reads back through a fresh factory over the same root. So its assertions can only pass from what
 * is in the files.
 */
package com.welvavex.db

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tables.DomainItem
import tables.cityworks.CWEntity
import tables.forms.DomainValue
import java.util.Properties
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DatabasesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every column other than the id, the type and the related type gets a fixed value, so the
     * rows differ only where a test needs them to.
     */
    private fun item(id: Long, type: String, relatedType: String? = null) = DomainItem(
        id, "S$id", null, "app1", type, "open", "cls1", null, "Item $id", "{}", null, null, relatedType,
        null, null, null, "ACTIVE", "SYNCED", false, 0, 0,
    )

    @Test
    fun recordsAndConfigurationAreKeptInTheUsersFiles() {
        val root = folder.root.absolutePath
        DatabaseFactory(DriverFactory(root)).run {
            val work = workDatabase("Org One", "Ann")
            work.domainItemQueries.insertOrReplace(item(1, "wo"))
            // Items 2 and 3 are both assets and both become children of work order 1 below, so the
            // relationship queries have two links to tell apart.
            work.domainItemQueries.insertOrReplace(item(2, "asset", "GeoServices"))
            work.domainItemQueries.insertOrReplace(item(3, "asset", "GeoServices"))
            work.domainItemRelationshipQueries.insert(1, 2, "child", "ACTIVE", "SYNCED")
            work.domainItemRelationshipQueries.insert(1, 3, "child", "ACTIVE", "SYNCED")
            // Only the link from 1 to 3 is marked deleted. After reopening, item 2 is the only
            // child of 1, and item 3 has no parent.
            work.domainItemRelationshipQueries.updateRelationshipStatusToDeletedByChildAndParentDomainItem(
                childDomainItemId = 3, parentDomainItemId = 1,
            )
            work.domainItemQueries.updateDomainItemStatus("closed", 1)

            val config = configDatabase("Org One", "Ann")
            // The status values are inserted out of order, with the numeric field 2 before 1. The
            // read-back expects First before Second, which is the order of that field and not the
            // order of insertion.
            config.domainValueQueries.insertOrReplace(DomainValue("b", "status", "B", "Second", null, 2, null))
            config.domainValueQueries.insertOrReplace(DomainValue("a", "status", "A", "First", null, 1, null))
            // This value belongs to another domain, so the lookup of "status" must leave it out.
            config.domainValueQueries.insertOrReplace(DomainValue("x", "other", "X", "Other", null, 0, null))
            listOf("WO", "INSP", "SR").forEach { config.cWEntityQueries.insertOrReplace(CWEntity(it, it, null, null, null, null)) }
            // The files are closed here so the second factory opens them afresh.
            closeAll()
        }

        // a new factory over the same folder: what was written is read back from the files
        DatabaseFactory(DriverFactory(root)).run {
            val work = workDatabase("Org One", "Ann")
            assertEquals(listOf(2L), work.domainItemQueries.findChildrenByDomainItemId(1).executeAsList().map { it.internalid })
            assertEquals(1L, work.domainItemRelationshipQueries.findParentDomainItemByChild(2).executeAsOneOrNull())
            assertNull(work.domainItemRelationshipQueries.findParentDomainItemByChild(3).executeAsOneOrNull())
            assertEquals("closed", work.domainItemQueries.findByInternalId(1).executeAsOne().domainitemstatus_id)

            val config = configDatabase("Org One", "Ann")
            assertEquals(listOf("First", "Second"),
                config.domainValueQueries.getDomainValuesByDomainName("status").executeAsList().map { it.description })
            // A code with no row, such as "NONE", is simply absent from the result. INSP is stored
            // but not asked for, so it must not appear either.
            assertEquals(setOf("WO", "SR"), config.cWEntityQueries.findByCodes(listOf("WO", "SR", "NONE")).executeAsList().map { it.code }.toSet())

            // another user's databases are files of their own
            assertTrue(configDatabase("Org One", "Bob").domainValueQueries.getDomainValuesByDomainName("status").executeAsList().isEmpty())

            // Only Ann's work database is cleared. Her config database keeps its two status
            // values, as the next assertions show.
            clearTables(DatabaseFactory.WORK_DB, "Org One", "Ann")
            assertNull(work.domainItemQueries.findByInternalId(1).executeAsOneOrNull())
            assertEquals(2, config.domainValueQueries.getDomainValuesByDomainName("status").executeAsList().size)
            closeAll()
        }
    }

    @Test
    fun aConfigFileMadeBeforeAColumnWasAddedGainsTheColumnWhenOpened() {
        val factory = DatabaseFactory(DriverFactory(folder.root.absolutePath))
        // This resolves the same config file path that configDatabase opens for Ann. The folder is
        // created first because nothing has made it yet.
        val file = DriverFactory(folder.root.absolutePath).databaseFile(DatabaseFactory.CONFIG_DB, factory.getUserDirectory("Org One", "Ann"))
        file.parentFile.mkdirs()
        // the Action table as an older program made it: no requiresSignature yet
        JdbcSqliteDriver("jdbc:sqlite:${file.absolutePath}", Properties()).use { old ->
            old.execute(null, "CREATE TABLE Action (_id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, description TEXT, fromstatus_id TEXT, tostatus_id TEXT, filter TEXT, requiresInternet INTEGER NOT NULL DEFAULT 0, script TEXT)", 0)
            old.execute(null, "INSERT INTO Action(_id, name) VALUES ('ACT-1', 'Submit')", 0)
        }
        val actions = factory.configDatabase("Org One", "Ann").actionQueries
        // The row written before the column existed reads back with the column's default, false.
        assertEquals(false, actions.getById("ACT-1").executeAsOne().requiresSignature)
        // Writing the value back through insertOrReplace shows that the added column is stored as
        // well as read.
        actions.insertOrReplace(actions.getById("ACT-1").executeAsOne().copy(requiresSignature = true))
        assertEquals(true, actions.getById("ACT-1").executeAsOne().requiresSignature)
        factory.closeAll()
    }

    @Test
    fun schemaCreatesTheTablesOfEveryQueriesProperty() {
        // The cast to SqSchema exposes the list of queries files that the schema creates tables
        // for.
        val files = (ConfigDatabase.Schema as SqSchema).files
        assertTrue(files.contains(tables.forms.DomainValueQueries))
        // A queries file listed twice would make the list longer than its distinct entries.
        assertEquals(files.size, files.distinct().size)
    }
}
