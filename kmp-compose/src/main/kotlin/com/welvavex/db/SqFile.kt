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
        createStatements.forEach { driver.execute(null, it, 0) }
    }
}

/** The open database: the queries object of each `.sq` file, made once, on first use. */
abstract class SqDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    private val open = ConcurrentHashMap<SqFile<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <Q : Any> queries(file: SqFile<Q>): Q = open.getOrPut(file) { file.queries(driver) } as Q
}

/**
 * The schema of a database interface: the tables of every `xxxQueries` property the interface declares
 * (each `XxxQueries` class's companion [SqFile]). Every statement is `IF NOT EXISTS`, so creating again
 * on an older file adds the tables that are new and leaves the rest.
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
