package com.welvavex.db

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import java.util.concurrent.ConcurrentHashMap

/**
 * One `.sq` file of `src/main/sqldelight`: its CREATE statements (the same text, `CREATE ... IF NOT EXISTS`)
 * and the queries class written from it. Each `XxxQueries` class has one as its companion object.
 */
abstract class SqFile<Q : Any>(val createStatements: List<String>) {
    abstract fun queries(driver: SqlDriver): Q

    fun create(driver: SqlDriver) {
        createStatements.forEach { driver.execute(null, it, 0); addMissingColumns(driver, it) }
    }

    /** A file made before a column was added to [statement]'s table gains the column, as the statement defines it. */
    private fun addMissingColumns(driver: SqlDriver, statement: String) {
        val table = CREATE_TABLE.find(statement)?.groupValues?.get(1) ?: return
        val present = driver.executeQuery(null, "PRAGMA table_info(\"$table\")", { cursor ->
            QueryResult.Value(buildSet { while (cursor.next().value) add(cursor.getString(1)!!.lowercase()) })
        }, 0).value
        val definitions = statement.replace(LINE_COMMENT, "").let { it.substring(it.indexOf('(') + 1, it.lastIndexOf(')')) }
        definitions.split(TOP_LEVEL_COMMA).map { it.trim() }
            .filter { !CONSTRAINT.containsMatchIn(it) && it.substringBefore(' ').trim('"', '`').lowercase() !in present }
            .forEach { driver.execute(null, "ALTER TABLE \"$table\" ADD COLUMN $it", 0) }
    }
}

private val CREATE_TABLE = Regex("""^\s*CREATE\s+TABLE\s+(?:IF\s+NOT\s+EXISTS\s+)?["`]?(\w+)""", RegexOption.IGNORE_CASE)
private val CONSTRAINT = Regex("""^(PRIMARY|FOREIGN|UNIQUE|CHECK|CONSTRAINT)\b""", RegexOption.IGNORE_CASE)
/** A comma between two column definitions (not one inside parentheses, as in `PRIMARY KEY (a, b)`). */
private val TOP_LEVEL_COMMA = Regex(""",(?![^(]*\))""")
private val LINE_COMMENT = Regex("--[^\n]*")

/** The open database: the queries object of each `.sq` file, made once, on first use. */
abstract class SqDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    private val open = ConcurrentHashMap<SqFile<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <Q : Any> queries(file: SqFile<Q>): Q = open.getOrPut(file) { file.queries(driver) } as Q
}

/**
 * The schema of a database interface: the tables of every `xxxQueries` property the interface declares
 * (each `XxxQueries` class's companion [SqFile]). Every statement is `IF NOT EXISTS`, so creating again
 * on an older file adds the tables that are new, and the columns that are new to a table, and leaves the rest.
 */
class SqSchema(override val version: Long, private val database: Class<*>) : SqlSchema<QueryResult.Value<Unit>> {
    val files: List<SqFile<*>>
        get() = database.methods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.name.endsWith("Queries") }
            .sortedBy { it.name }
            .mapNotNull { method ->
                runCatching { method.returnType.getField("Companion").get(null) }.getOrNull() as? SqFile<*>
            }
            .distinct()

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
        files.forEach { it.create(driver) }
        return QueryResult.Unit
    }

    override fun migrate(
        driver: SqlDriver,
        oldVersion: Long,
        newVersion: Long,
        vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = create(driver)
}
