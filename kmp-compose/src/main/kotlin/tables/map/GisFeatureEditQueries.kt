/*
 * Stores one record for each pair of featureId and layerName, holding an unsynced flag and an
 * updated number. One finder fetches the record for a pair, and another lists the rows flagged
 * unsynced. Writes replace or clear rows and then notify listeners on the table. The unsynced list
 * uses the library's Query factory and the pair lookup uses a private inner class; both listen on
 * the same table name, so every write refreshes both.
 */
package tables.map

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class GisFeatureEditQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The composite primary key means this returns zero or one row. The same featureId under a
   * different layerName is a separate row.
   */
  public fun <T : Any> findByFeature(featureId: String, layerName: String, mapper: (
    featureId: String,
    layerName: String,
    unsynced: Boolean,
    updated: Long,
  ) -> T): Query<T> = FindByFeatureQuery(featureId, layerName) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun findByFeature(featureId: String, layerName: String): Query<GisFeatureEdit> = findByFeature(featureId, layerName) { featureId_,
      layerName_,
      unsynced,
      updated ->
    GisFeatureEdit(
      featureId_,
      layerName_,
      unsynced,
      updated
    )
  }

  /**
   * Matches only rows whose unsynced column is exactly 1. There is no ORDER BY clause, so row
   * order is up to SQLite.
   */
  public fun <T : Any> selectUnsynced(mapper: (
    featureId: String,
    layerName: String,
    unsynced: Boolean,
    updated: Long,
  ) -> T): Query<T> = Query(2146904972, arrayOf("GisFeatureEdit"), driver, "GisFeatureEdit.sq", "selectUnsynced", """SELECT * FROM GisFeatureEdit WHERE unsynced = 1""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun selectUnsynced(): Query<GisFeatureEdit> = selectUnsynced() { featureId,
      layerName,
      unsynced,
      updated ->
    GisFeatureEdit(
      featureId,
      layerName,
      unsynced,
      updated
    )
  }

  /**
   * Writing the same featureId and layerName again replaces that row. Writing it with unsynced set
   * to false therefore removes it from selectUnsynced's result, and listeners are notified.
   */
  public fun insertOrReplace(GisFeatureEdit: GisFeatureEdit): QueryResult<Long> {
    val result = driver.execute(1583324699, """INSERT OR REPLACE INTO GisFeatureEdit VALUES (?, ?, ?, ?)""", 4) {
      bindString(0, GisFeatureEdit.featureId)
      bindString(1, GisFeatureEdit.layerName)
      bindBoolean(2, GisFeatureEdit.unsynced)
      bindLong(3, GisFeatureEdit.updated)
    }
    notifyQueries(1583324699) { emit ->
      emit("GisFeatureEdit")
    }
    return result
  }

  /**
   * Clears all records, whether or not they are flagged unsynced.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1082003385, """DELETE FROM GisFeatureEdit""", 0)
    notifyQueries(1082003385) { emit ->
      emit("GisFeatureEdit")
    }
    return result
  }

  private inner class FindByFeatureQuery<out T : Any>(
    public val featureId: String,
    public val layerName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("GisFeatureEdit", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("GisFeatureEdit", listener = listener)
    }

    /**
     * featureId binds to index 0 and layerName to index 1, the same order as the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(79474473, """SELECT * FROM GisFeatureEdit WHERE featureId = ? AND layerName = ?""", mapper, 2) {
      bindString(0, featureId)
      bindString(1, layerName)
    }

    override fun toString(): String = "GisFeatureEdit.sq:findByFeature"
  }

  /** The CREATE statements of GisFeatureEdit.sq, run by the database's Schema. */
  public companion object : SqFile<GisFeatureEditQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS GisFeatureEdit (
        featureId TEXT NOT NULL,
        layerName TEXT NOT NULL,
        unsynced INTEGER NOT NULL DEFAULT 0,
        updated INTEGER NOT NULL DEFAULT 0,
        PRIMARY KEY (featureId, layerName)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new GisFeatureEditQueries for the driver.
     */
    override fun queries(driver: SqlDriver): GisFeatureEditQueries = GisFeatureEditQueries(driver)
  }
}
