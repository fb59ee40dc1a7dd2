package com.welvavex.data.repository

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.util.Properties

/** The setting that names the program's data folder (databases, backups); tests point it at a temp folder. */
const val DATA_DIR_PROPERTY = "kmpcompose.dataDir"

/** The program's data folder: the setting [DATA_DIR_PROPERTY], else a folder under the user's home. */
fun dataDirectory(): String =
    System.getProperty(DATA_DIR_PROPERTY)?.takeIf { it.isNotBlank() }
        ?: File(System.getProperty("user.home"), ".welvavex-unity-field").absolutePath

/**
 * Opens SQLite files through SQLDelight's JDBC driver. The device-wide files lie in [databaseRootDirectory],
 * each user's files in a folder of their own under it.
 */
open class DriverFactory(val databaseRootDirectory: String = dataDirectory()) {

    /** The file [fileName] in [directory] (relative to the root; empty for the root itself). */
    fun databaseFile(fileName: String, directory: String = ""): File =
        (if (directory.isEmpty()) File(databaseRootDirectory) else File(databaseRootDirectory, directory))
            .resolve(fileName)

    /** Opens (creating when new) the file and brings its tables up to [schema]. */
    open fun createDriver(fileName: String, directory: String = "", schema: SqlSchema<QueryResult.Value<Unit>>): SqlDriver {
        val file = databaseFile(fileName, directory)
        file.parentFile.mkdirs()
        val driver = JdbcSqliteDriver("jdbc:sqlite:${file.absolutePath}", Properties())
        schema.create(driver)
        return driver
    }
}
