package com.welvavex.data.repository

import app.cash.sqldelight.db.SqlDriver
import com.welvavex.config.ConfigDatabase
import com.welvavex.db.SqSchema
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.util.info
import com.welvavex.work.WorkDatabase
import unnamed.getCleanedString
import java.io.File

/**
 * Opens the three databases: `global.db` in the data folder, and each user's `config.db` and `work.db` in
 * the user's folder (`<organisation>_<user>`, cleaned). A file is opened once and shared.
 */
class DatabaseFactory(private val driverFactory: DriverFactory) {
    private val drivers = mutableMapOf<String, SqlDriver>()
    private val databases = mutableMapOf<String, Any>()

    val globalDatabase: GlobalDatabase
        get() = open(GLOBAL_DB, "", GlobalDatabase.Schema) { GlobalDatabase(it) }

    /** The folder (relative to the data folder) that holds this user's databases. */
    fun getUserDirectory(organisationName: String, userName: String): String =
        "${organisationName.getCleanedString()}_${userName.getCleanedString()}"

    fun configDatabase(organisationName: String, userName: String): ConfigDatabase =
        open(CONFIG_DB, getUserDirectory(organisationName, userName), ConfigDatabase.Schema) { ConfigDatabase(it) }

    fun workDatabase(organisationName: String, userName: String): WorkDatabase =
        open(WORK_DB, getUserDirectory(organisationName, userName), WorkDatabase.Schema) { WorkDatabase(it) }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <D : Any> open(fileName: String, directory: String, schema: app.cash.sqldelight.db.SqlSchema<*>, create: (SqlDriver) -> D): D {
        val key = driverFactory.databaseFile(fileName, directory).absolutePath
        return databases.getOrPut(key) {
            val driver = driverFactory.createDriver(fileName, directory, schema as SqSchema)
            drivers[key] = driver
            create(driver)
        } as D
    }

    /**
     * Deletes every row of the open databases whose file name starts with [dbNamePrefix] ("" for all),
     * in the folder of [tenantId]/[userId] when both are given, else in every folder.
     */
    @Synchronized
    fun clearTables(dbNamePrefix: String, tenantId: String, userId: String) {
        val folder = if (tenantId.isNotEmpty() && userId.isNotEmpty()) {
            File(driverFactory.databaseRootDirectory, getUserDirectory(tenantId, userId)).absolutePath
        } else null
        databases.keys.filter { path ->
            val file = File(path)
            file.name.startsWith(dbNamePrefix) && (folder == null || file.parent == folder)
        }.forEach { path ->
            val driver = drivers.getValue(path)
            val tables = driver.executeQuery(null, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", { cursor ->
                val names = mutableListOf<String>()
                while (cursor.next().value) names += cursor.getString(0)!!
                app.cash.sqldelight.db.QueryResult.Value(names)
            }, 0).value
            tables.forEach { driver.execute(null, "DELETE FROM \"$it\"", 0) }
            driver.notifyListeners(*tables.toTypedArray())
            info("Cleared ${tables.size} tables of $path")
        }
    }

    /** Closes this user's databases (log out, or before their files are deleted). */
    @Synchronized
    fun closeUserDatabases(organisationName: String, userName: String) {
        val folder = File(driverFactory.databaseRootDirectory, getUserDirectory(organisationName, userName)).absolutePath
        drivers.keys.filter { File(it).parent == folder }.forEach { path ->
            drivers.remove(path)?.close()
            databases.remove(path)
        }
    }

    @Synchronized
    fun closeAll() {
        drivers.values.forEach { it.close() }
        drivers.clear()
        databases.clear()
    }

    companion object {
        const val GLOBAL_DB = "global.db"
        const val CONFIG_DB = "config.db"
        const val WORK_DB = "work.db"
    }
}
