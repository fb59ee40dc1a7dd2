/*
 * Reads and writes CWEntity rows keyed by code. findByCodes builds its IN list from the
 * collection's size at execution time, so its SQL text varies per call, while the other methods
 * use fixed statements. Reads listen on the table name and writes notify it.
 */
package tables.cityworks

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class CWEntityQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only code is read with !!. Codes missing from the table simply yield no row, and rows come
   * back in no guaranteed order, not necessarily that of the collection.
   */
  public fun <T : Any> findByCodes(code: Collection<String>, mapper: (
    code: String,
    description: String?,
    entityUidField: String?,
    layerName: String?,
    layerUrl: String?,
    geometryType: String?,
  ) -> T): Query<T> = FindByCodesQuery(code) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  public fun findByCodes(code: Collection<String>): Query<CWEntity> = findByCodes(code) { code_,
      description,
      entityUidField,
      layerName,
      layerUrl,
      geometryType ->
    CWEntity(
      code_,
      description,
      entityUidField,
      layerName,
      layerUrl,
      geometryType
    )
  }

  /**
   * Uses the same positional column reading as findByCodes, over every row.
   */
  public fun <T : Any> selectAll(mapper: (
    code: String,
    description: String?,
    entityUidField: String?,
    layerName: String?,
    layerUrl: String?,
    geometryType: String?,
  ) -> T): Query<T> = Query(1884782592, arrayOf("CWEntity"), driver, "CWEntity.sq", "selectAll", """SELECT * FROM CWEntity""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  public fun selectAll(): Query<CWEntity> = selectAll() { code,
      description,
      entityUidField,
      layerName,
      layerUrl,
      geometryType ->
    CWEntity(
      code,
      description,
      entityUidField,
      layerName,
      layerUrl,
      geometryType
    )
  }

  /**
   * A row with an existing code replaces the old one, overwriting all six columns.
   */
  public fun insertOrReplace(CWEntity: CWEntity): QueryResult<Long> {
    val result = driver.execute(1011253587, """INSERT OR REPLACE INTO CWEntity VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, CWEntity.code)
      bindString(1, CWEntity.description)
      bindString(2, CWEntity.entityUidField)
      bindString(3, CWEntity.layerName)
      bindString(4, CWEntity.layerUrl)
      bindString(5, CWEntity.geometryType)
    }
    notifyQueries(1011253587) { emit ->
      emit("CWEntity")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1052918543, """DELETE FROM CWEntity""", 0)
    notifyQueries(-1052918543) { emit ->
      emit("CWEntity")
    }
    return result
  }

  /**
   * Keeps a reference to the collection and reads it at each execute, so mutating it after the
   * call changes later results.
   */
  private inner class FindByCodesQuery<out T : Any>(
    public val code: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CWEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CWEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments builds one placeholder per element; for example, size 3 gives (?, ?, ?),
      // matching the three bindings below.
      val codeIndexes = createArguments(count = code.size)
      // The identifier is null because the SQL text depends on the collection size, so no single
      // prepared statement fits every call. The element count is bounded by SQLite's limit on host
      // parameters.
      return driver.executeQuery(null, """SELECT * FROM CWEntity WHERE code IN $codeIndexes""", mapper, code.size) {
        // Indexes run from 0 to size-1 in iteration order. A duplicate code binds twice but still
        // matches its row only once.
        var parameterIndex = 0
        code.forEach {
          bindString(parameterIndex++, it)
        }
      }
    }

    override fun toString(): String = "CWEntity.sq:findByCodes"
  }

  /** The CREATE statements of CWEntity.sq, run by the database's Schema. */
  public companion object : SqFile<CWEntityQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS CWEntity (
        code TEXT NOT NULL PRIMARY KEY,
        description TEXT,
        entityUidField TEXT,
        layerName TEXT,
        layerUrl TEXT,
        geometryType TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new CWEntityQueries over the given driver on each call.
     */
    override fun queries(driver: SqlDriver): CWEntityQueries = CWEntityQueries(driver)
  }
}
