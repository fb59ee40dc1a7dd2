package com.welvavex.data

import app.cash.sqldelight.ExecutableQuery
import com.welvavex.kmp.util.errorLog

/** Query helpers that log a failing read and give null instead of throwing. */
object DatabaseUtil {
    /** The single row of [query], or null when there is none, several, or the read fails. */
    fun <T : Any> safeExecuteAsOneOrNull(query: ExecutableQuery<T>): T? = try {
        query.executeAsOneOrNull()
    } catch (e: Exception) {
        errorLog("Query $query failed: ${e.message}")
        null
    }

    @JvmName("safeExecuteAsOneOrNullOf")
    fun <T : Any> ExecutableQuery<T>.safeExecuteAsOneOrNull(): T? = safeExecuteAsOneOrNull(this)

    /** All rows of [query], or an empty list when the read fails. */
    fun <T : Any> ExecutableQuery<T>.safeExecuteAsList(): List<T> = try {
        executeAsList()
    } catch (e: Exception) {
        errorLog("Query $this failed: ${e.message}")
        emptyList()
    }
}
