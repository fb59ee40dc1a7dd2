/*
 * Stores saved queries per classification and tracks each one's download status. Reads go through
 * a live findByClassification query registered on the SavedQuery table, and each write method
 * calls notifyQueries on that table so the list refreshes. A row is keyed by the (query_id,
 * classification_id) pair, so one query_id can appear under several classifications.
 */
package tables.records

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class SavedQueryQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads SELECT * by position 0 to 6; is_gis is stored as INTEGER and read back with getBoolean.
   */
  public fun <T : Any> findByClassification(classification_id: String, mapper: (
    query_id: Long,
    classification_id: String,
    app_id: String?,
    name: String,
    layer_id: String?,
    is_gis: Boolean,
    download_status: String,
  ) -> T): Query<T> = FindByClassificationQuery(classification_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun findByClassification(classification_id: String): Query<SavedQuery> = findByClassification(classification_id) { query_id,
      classification_id_,
      app_id,
      name,
      layer_id,
      is_gis,
      download_status ->
    SavedQuery(
      query_id,
      classification_id_,
      app_id,
      name,
      layer_id,
      is_gis,
      download_status
    )
  }

  /**
   * Binds all seven columns by position, so the column DEFAULTs for is_gis and download_status
   * never apply through this path; the caller's values are stored. A row with the same query_id
   * and classification_id is replaced as a whole.
   */
  public fun insertOrReplace(SavedQuery: SavedQuery): QueryResult<Long> {
    val result = driver.execute(-234935319, """INSERT OR REPLACE INTO SavedQuery VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindLong(0, SavedQuery.query_id)
      bindString(1, SavedQuery.classification_id)
      bindString(2, SavedQuery.app_id)
      bindString(3, SavedQuery.name)
      bindString(4, SavedQuery.layer_id)
      bindBoolean(5, SavedQuery.is_gis)
      bindString(6, SavedQuery.download_status)
    }
    notifyQueries(-234935319) { emit ->
      emit("SavedQuery")
    }
    return result
  }

  /**
   * Matches on query_id alone, so every row with that query_id is updated, whatever its
   * classification. For example, query 7 saved under two classifications has both rows changed and
   * returns 2.
   */
  public fun updateDownloadStatus(download_status: String, query_id: Long): QueryResult<Long> {
    val result = driver.execute(1936323346, """UPDATE SavedQuery SET download_status = ? WHERE query_id = ?""", 2) {
      bindString(0, download_status)
      bindLong(1, query_id)
    }
    notifyQueries(1936323346) { emit ->
      emit("SavedQuery")
    }
    return result
  }

  /**
   * Clears SavedQuery only; link rows in SavedQueryDomainItem are removed by that class's own
   * deleteAll.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1357410297, """DELETE FROM SavedQuery""", 0)
    notifyQueries(-1357410297) { emit ->
      emit("SavedQuery")
    }
    return result
  }

  private inner class FindByClassificationQuery<out T : Any>(
    public val classification_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SavedQuery", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SavedQuery", listener = listener)
    }

    /**
     * Returns only rows of the bound classification_id, ordered by name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-939502779, """SELECT * FROM SavedQuery WHERE classification_id = ? ORDER BY name""", mapper, 1) {
      bindString(0, classification_id)
    }

    override fun toString(): String = "SavedQuery.sq:findByClassification"
  }

  /** The CREATE statements of SavedQuery.sq, run by the database's Schema. */
  public companion object : SqFile<SavedQueryQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS SavedQuery (
        query_id INTEGER NOT NULL,
        classification_id TEXT NOT NULL,
        app_id TEXT,
        name TEXT NOT NULL,
        layer_id TEXT,
        is_gis INTEGER NOT NULL DEFAULT 0,
        download_status TEXT NOT NULL DEFAULT 'DOWNLOAD',
        PRIMARY KEY (query_id, classification_id)
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): SavedQueryQueries = SavedQueryQueries(driver)
  }
}
