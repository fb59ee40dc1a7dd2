/*
 * Reads and writes the SavedQueryDefinition table through a SqlDriver. The generic selectAll maps
 * each cursor row by column position. The plain selectAll wraps it to build data-class rows. Both
 * writers run their statement and then notify listeners under the table name, so any live
 * selectAll query re-runs. The companion holds the table's CREATE statement and builds an instance
 * for a given driver.
 */
package tables.workflow

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class SavedQueryDefinitionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by index in table order, so the mapper parameters must follow the CREATE
   * statement. The non-null assertions throw if a NOT NULL column comes back null.
   */
  public fun <T : Any> selectAll(mapper: (
    query_id: Long,
    classification_id: String,
    app_id: String?,
    name: String,
    search_json: String,
  ) -> T): Query<T> = Query(1765343683, arrayOf("SavedQueryDefinition"), driver, "SavedQueryDefinition.sq", "selectAll", """SELECT * FROM SavedQueryDefinition ORDER BY query_id""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun selectAll(): Query<SavedQueryDefinition> = selectAll() { query_id,
      classification_id,
      app_id,
      name,
      search_json ->
    SavedQueryDefinition(
      query_id,
      classification_id,
      app_id,
      name,
      search_json
    )
  }

  public fun insertOrReplace(SavedQueryDefinition: SavedQueryDefinition): QueryResult<Long> {
    // Rows are keyed on query_id, so a row with the same id is replaced rather than duplicated.
    // Binding indexes here start at zero.
    val result = driver.execute(-1750965034, """INSERT OR REPLACE INTO SavedQueryDefinition VALUES (?, ?, ?, ?, ?)""", 5) {
      bindLong(0, SavedQueryDefinition.query_id)
      bindString(1, SavedQueryDefinition.classification_id)
      bindString(2, SavedQueryDefinition.app_id)
      bindString(3, SavedQueryDefinition.name)
      bindString(4, SavedQueryDefinition.search_json)
    }
    // Notification comes after execute, so listeners re-query only once the write is done.
    notifyQueries(-1750965034) { emit ->
      emit("SavedQueryDefinition")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    // Removes every row but leaves the table in place.
    val result = driver.execute(-1172357452, """DELETE FROM SavedQueryDefinition""", 0)
    notifyQueries(-1172357452) { emit ->
      emit("SavedQueryDefinition")
    }
    return result
  }


  /** The CREATE statements of SavedQueryDefinition.sq, run by the database's Schema. */
  public companion object : SqFile<SavedQueryDefinitionQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS SavedQueryDefinition (
        query_id INTEGER NOT NULL PRIMARY KEY,
        classification_id TEXT NOT NULL,
        app_id TEXT,
        name TEXT NOT NULL,
        search_json TEXT NOT NULL
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): SavedQueryDefinitionQueries = SavedQueryDefinitionQueries(driver)
  }
}
