/*
 * Stores key–value settings in the GlobalPreference table, one row per key, and exposes them as
 * lazy SQLDelight queries. Each write goes through driver.execute and then notifyQueries on the
 * GlobalPreference table. Live findByKey and selectAll queries listen on that same table name, so
 * they re-run after any write. Rows are mapped by column position, which is how the table's value
 * column arrives as value_.
 */
package tables.user

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class GlobalPreferenceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * At most one row comes back because key is the primary key. Column 1 is nullable, so a stored
   * NULL value yields value_ = null rather than a missing row.
   */
  public fun <T : Any> findByKey(key: String, mapper: (
    key: String,
    value_: String?,
  ) -> T): Query<T> = FindByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)
    )
  }

  public fun findByKey(key: String): Query<GlobalPreference> = findByKey(key) { key_,
      value_ ->
    GlobalPreference(
      key_,
      value_
    )
  }

  /**
   * Built with the library's Query factory, which listens on the tables named in the array. There
   * is no ORDER BY, so row order is whatever SQLite returns.
   */
  public fun <T : Any> selectAll(mapper: (
    key: String,
    value_: String?,
  ) -> T): Query<T> = Query(-1570180135, arrayOf("GlobalPreference"), driver, "GlobalPreference.sq", "selectAll", """SELECT * FROM GlobalPreference""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)
    )
  }

  public fun selectAll(): Query<GlobalPreference> = selectAll() { key,
      value_ ->
    GlobalPreference(
      key,
      value_
    )
  }

  /**
   * VALUES without a column list binds by table position, key then value, so these binds must
   * track the CREATE TABLE order. An existing key is replaced: writing ("theme","dark") over
   * ("theme","light") leaves one row holding "dark".
   */
  public fun insertOrReplace(GlobalPreference: GlobalPreference): QueryResult<Long> {
    val result = driver.execute(559804012, """INSERT OR REPLACE INTO GlobalPreference VALUES (?, ?)""", 2) {
      bindString(0, GlobalPreference.key)
      bindString(1, GlobalPreference.value_)
    }
    notifyQueries(559804012) { emit ->
      emit("GlobalPreference")
    }
    return result
  }

  /**
   * Returns 0 when the key is absent. Listeners are notified even then.
   */
  public fun deleteByKey(key: String): QueryResult<Long> {
    val result = driver.execute(1549383537, """DELETE FROM GlobalPreference WHERE key = ?""", 1) {
      bindString(0, key)
    }
    notifyQueries(1549383537) { emit ->
      emit("GlobalPreference")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-212913974, """DELETE FROM GlobalPreference""", 0)
    notifyQueries(-212913974) { emit ->
      emit("GlobalPreference")
    }
    return result
  }

  private inner class FindByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the exact name that notifyQueries emits in this class. A different string
     * would leave this query stale after writes.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("GlobalPreference", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("GlobalPreference", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(549258531, """SELECT * FROM GlobalPreference WHERE key = ?""", mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "GlobalPreference.sq:findByKey"
  }

  /** The CREATE statements of GlobalPreference.sq, run by the database's Schema. */
  public companion object : SqFile<GlobalPreferenceQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS GlobalPreference (
        key TEXT NOT NULL PRIMARY KEY,
        value TEXT
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): GlobalPreferenceQueries = GlobalPreferenceQueries(driver)
  }
}
