/*
 * Builds two in-memory SQLite databases through SQLDelight's JDBC driver, creates their schemas
 * and seeds the config database with one record type, its form, four attribute definitions, two
 * coded priority values and one action. Tests pass `databases` and `now` to the repositories they
 * construct. The init block also sets GlobalState's application and classification ids, so every
 * new fixture overwrites that shared state, and the seeded rows use the same ids. `type` reads the
 * seeded type back from the database each time it is used.
 */
package com.welvavex.data.repository

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.GlobalState
import com.welvavex.work.WorkDatabase
import tables.action.Action
import tables.forms.AttributeDefinition
import tables.forms.DomainValue
import tables.forms.FormDefinition
import tables.workflow.DomainItemType
import java.util.Properties

/**
 * Temp databases with one configured record type: a work order ("wo", classification "cls") in
 * status "open", with a form of a text, a number, a coded priority and a date, and an action
 * "close" from "open" to "closed".
 */
class RecordsFixture {
    /**
     * Each JdbcSqliteDriver on IN_MEMORY opens its own empty database, so work and config data
     * never share storage. The schema must be created on the driver before the database wrapper
     * runs its first query.
     */
    val work: WorkDatabase = WorkDatabase(JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, Properties()).also { WorkDatabase.Schema.create(it) })
    val config: ConfigDatabase = ConfigDatabase(JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, Properties()).also { ConfigDatabase.Schema.create(it) })
    val databases = SessionDatabases.of(work, config)
    /**
     * Starts at 1000 and is private, so only `now` moves it.
     */
    private var clock = 1_000L
    /**
     * Each call returns the clock and then increments it: 1000, 1001, 1002 and so on. Successive
     * saves therefore get strictly increasing times, which is what the newest-first ordering
     * asserted in the list test depends on.
     */
    val now: () -> Long = { clock++ }

    init {
        GlobalState.currentApplicationId = "app"
        GlobalState.currentClassificationId = "cls"
        config.domainItemTypeQueries.insertOrReplace(DomainItemType("wo", "Work order", null, "form", "open", "cls", "app", null, "title", null))
        config.formDefinitionQueries.insertOrReplace(FormDefinition("form", "Work order form", null, null, null, 1, null, null, null, null, null, null, null))
        // The column names title, quantity, priority and due are the keys the tests use to read
        // form field maps. Only quantity has a default, "1", which the tests expect the form
        // helper to type as 1L. Priority points at the domain "priorities" seeded below.
        listOf(
            AttributeDefinition("a1", "form", null, "title", "Title", "FieldTypeString", null, true, false, false, null, 1, null, null),
            AttributeDefinition("a2", "form", null, "quantity", "Quantity", "FieldTypeInteger", null, false, false, false, "1", 2, null, null),
            AttributeDefinition("a3", "form", null, "priority", "Priority", "CODED_VALUE", "priorities", false, false, false, null, 3, null, null),
            AttributeDefinition("a4", "form", null, "due", "Due", "FieldTypeDate", null, false, false, false, null, 4, null, null),
        ).forEach { config.attributeDefinitionQueries.insertOrReplace(it) }
        // forEachIndexed gives ids p0 and p1 and passes i as the numeric field, so HIGH gets 0 and
        // LOW gets 1 under domain "priorities".
        listOf("HIGH" to "High", "LOW" to "Low").forEachIndexed { i, (code, name) ->
            config.domainValueQueries.insertOrReplace(DomainValue("p$i", "priorities", code, name, null, i.toLong(), null))
        }
        config.actionQueries.insertOrReplace(Action("close", "Close", null, "open", "closed", null, false, null))
    }

    /**
     * This is a getter, not a stored value, so each access runs the query. executeAsOne throws if
     * row "wo" is missing.
     */
    val type: DomainItemType get() = config.domainItemTypeQueries.findById("wo").executeAsOne()
}
