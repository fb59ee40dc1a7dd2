/*
 * Finishes a caller-supplied Room builder with the bundled SQLite driver and runs queries on
 * Dispatchers.IO before building the database.
 */
@file:JvmName("AppDatabaseKt")

package com.almefen.flow.core.data.database

import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import kotlinx.coroutines.Dispatchers

fun getAppDatabase(
    builder: RoomDatabase.Builder<AppDatabase>
): AppDatabase {
    return builder
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.IO)
        .build()
}
