/*
 * Reads and writes the DomainItemClassification table. Rows can be read by id, shortCode or
 * app_id, or all at once, and there is a whole-row upsert and a full delete. The keyed lookups are
 * private inner query classes that bind one value each, and selectAll comes from the library's
 * Query factory. All four listen on the "DomainItemClassification" key that both writes notify, so
 * observed queries re-run after each write. Every mapper reads the seven columns by position, in
 * CREATE order, and asserts non-null only on id and shortCode, the two NOT NULL columns. Adding a
 * column means changing the schema, the four mappers, the data class and the binds together.
 */
package tables.domain

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class DomainItemClassificationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * id is the primary key, so this yields zero or one row.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    shortCode: String,
    alias: String?,
    displayCode: String?,
    app_id: String?,
    quickActionConfig: String?,
    name: String?,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun findById(id: String): Query<DomainItemClassification> = findById(id) { id_,
      shortCode,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name ->
    DomainItemClassification(
      id_,
      shortCode,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name
    )
  }

  /**
   * The schema puts no UNIQUE constraint on shortCode, so several rows can match and the query may
   * return more than one.
   */
  public fun <T : Any> findByShortCode(shortCode: String, mapper: (
    id: String,
    shortCode: String,
    alias: String?,
    displayCode: String?,
    app_id: String?,
    quickActionConfig: String?,
    name: String?,
  ) -> T): Query<T> = FindByShortCodeQuery(shortCode) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun findByShortCode(shortCode: String): Query<DomainItemClassification> = findByShortCode(shortCode) { id,
      shortCode_,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name ->
    DomainItemClassification(
      id,
      shortCode_,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name
    )
  }

  /**
   * Rows whose app_id is NULL never match, because the bound value is a non-null String and SQL's
   * = comparison is never true against NULL.
   */
  public fun <T : Any> findByAppId(app_id: String, mapper: (
    id: String,
    shortCode: String,
    alias: String?,
    displayCode: String?,
    app_id: String?,
    quickActionConfig: String?,
    name: String?,
  ) -> T): Query<T> = FindByAppIdQuery(app_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  /**
   * The lambda's app_id_ keeps clear of the method's app_id parameter.
   */
  public fun findByAppId(app_id: String): Query<DomainItemClassification> = findByAppId(app_id) { id,
      shortCode,
      alias,
      displayCode,
      app_id_,
      quickActionConfig,
      name ->
    DomainItemClassification(
      id,
      shortCode,
      alias,
      displayCode,
      app_id_,
      quickActionConfig,
      name
    )
  }

  /**
   * There is no ORDER BY, so rows come back in no set order.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    shortCode: String,
    alias: String?,
    displayCode: String?,
    app_id: String?,
    quickActionConfig: String?,
    name: String?,
  ) -> T): Query<T> = Query(2132073818, arrayOf("DomainItemClassification"), driver, "DomainItemClassification.sq", "selectAll", """SELECT * FROM DomainItemClassification""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectAll(): Query<DomainItemClassification> = selectAll() { id,
      shortCode,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name ->
    DomainItemClassification(
      id,
      shortCode,
      alias,
      displayCode,
      app_id,
      quickActionConfig,
      name
    )
  }

  /**
   * Replaces any row with the same id whole; passing null for quickActionConfig or name clears the
   * stored value instead of keeping it.
   */
  public fun insertOrReplace(DomainItemClassification: DomainItemClassification): QueryResult<Long> {
    val result = driver.execute(-977603795, """INSERT OR REPLACE INTO DomainItemClassification VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindString(0, DomainItemClassification.id)
      bindString(1, DomainItemClassification.shortCode)
      bindString(2, DomainItemClassification.alias)
      bindString(3, DomainItemClassification.displayCode)
      bindString(4, DomainItemClassification.app_id)
      bindString(5, DomainItemClassification.quickActionConfig)
      bindString(6, DomainItemClassification.name)
    }
    // The key is emitted after the write, so listening queries re-read current data.
    notifyQueries(-977603795) { emit ->
      emit("DomainItemClassification")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    // With no WHERE clause, every classification row is removed; listeners are told the same way
    // as after an insert.
    val result = driver.execute(-805627317, """DELETE FROM DomainItemClassification""", 0)
    notifyQueries(-805627317) { emit ->
      emit("DomainItemClassification")
    }
    return result
  }

  /**
   * Each instance keeps its id, so a re-run after a change repeats the same lookup.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * This listener key must match the writes' emit string exactly, or the query will not refresh.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemClassification", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemClassification", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1106976822, """SELECT * FROM DomainItemClassification WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "DomainItemClassification.sq:findById"
  }

  private inner class FindByShortCodeQuery<out T : Any>(
    public val shortCode: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemClassification", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemClassification", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-808431346, """SELECT * FROM DomainItemClassification WHERE shortCode = ?""", mapper, 1) {
      bindString(0, shortCode)
    }

    override fun toString(): String = "DomainItemClassification.sq:findByShortCode"
  }

  private inner class FindByAppIdQuery<out T : Any>(
    public val app_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemClassification", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemClassification", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1180684833, """SELECT * FROM DomainItemClassification WHERE app_id = ?""", mapper, 1) {
      // app_id fills the only placeholder, which matches the parameter count of 1 passed to
      // executeQuery.
      bindString(0, app_id)
    }

    override fun toString(): String = "DomainItemClassification.sq:findByAppId"
  }

  /** The CREATE statements of DomainItemClassification.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemClassificationQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemClassification (
        id TEXT NOT NULL PRIMARY KEY,
        shortCode TEXT NOT NULL,
        alias TEXT,
        displayCode TEXT,
        app_id TEXT,
        quickActionConfig TEXT,
        name TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new queries object on each call, over the driver passed in; IF NOT EXISTS means an
     * existing table keeps its old shape.
     */
    override fun queries(driver: SqlDriver): DomainItemClassificationQueries = DomainItemClassificationQueries(driver)
  }
}
