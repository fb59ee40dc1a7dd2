/*
 * Reads and writes Config_Sync rows, whose key spans four columns: server_url, config_type, app_id
 * and user_id. findByApp filters on three of them, so it can yield one row per config_type, while
 * deleteByApp filters on app_id alone and so crosses servers and users. Reads return Query objects
 * that listen on the table name, and each write notifies that name after running.
 */
package tables.bootstrap

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class Config_SyncQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * All six columns are NOT NULL, so each is read with !!, and last_sync_time at index 3 is the
   * only Long. Example: rows (s, "a", x, u) and (s, "b", x, u) both come back for findByApp(s, x,
   * u), in no set order.
   */
  public fun <T : Any> findByApp(server_url: String, app_id: String, user_id: String, mapper: (
    server_url: String,
    config_type: String,
    app_id: String,
    last_sync_time: Long,
    etag: String,
    user_id: String,
  ) -> T): Query<T> = FindByAppQuery(server_url, app_id, user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * The underscored names keep the three arguments unshadowed; for returned rows they equal the
   * arguments.
   */
  public fun findByApp(server_url: String, app_id: String, user_id: String): Query<Config_Sync> = findByApp(server_url, app_id, user_id) { server_url_,
      config_type,
      app_id_,
      last_sync_time,
      etag,
      user_id_ ->
    Config_Sync(
      server_url_,
      config_type,
      app_id_,
      last_sync_time,
      etag,
      user_id_
    )
  }

  /**
   * Returns every row, unordered, with the same positional reading as findByApp.
   */
  public fun <T : Any> selectAll(mapper: (
    server_url: String,
    config_type: String,
    app_id: String,
    last_sync_time: Long,
    etag: String,
    user_id: String,
  ) -> T): Query<T> = Query(1528518047, arrayOf("Config_Sync"), driver, "Config_Sync.sq", "selectAll", """SELECT * FROM Config_Sync""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  public fun selectAll(): Query<Config_Sync> = selectAll() { server_url,
      config_type,
      app_id,
      last_sync_time,
      etag,
      user_id ->
    Config_Sync(
      server_url,
      config_type,
      app_id,
      last_sync_time,
      etag,
      user_id
    )
  }

  /**
   * A row whose four key columns all match an existing one replaces it, overwriting last_sync_time
   * and etag. Any other combination adds a row.
   */
  public fun insertOrReplace(Config_Sync: Config_Sync): QueryResult<Long> {
    val result = driver.execute(857039794, """INSERT OR REPLACE INTO Config_Sync VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, Config_Sync.server_url)
      bindString(1, Config_Sync.config_type)
      bindString(2, Config_Sync.app_id)
      // last_sync_time is bound as INTEGER at index 3; the other five values are text in column
      // order.
      bindLong(3, Config_Sync.last_sync_time)
      bindString(4, Config_Sync.etag)
      bindString(5, Config_Sync.user_id)
    }
    notifyQueries(857039794) { emit ->
      emit("Config_Sync")
    }
    return result
  }

  /**
   * Deletes every row with this app_id whatever its server_url, config_type or user_id, so rows of
   * other users for the same app go too.
   */
  public fun deleteByApp(app_id: String): QueryResult<Long> {
    val result = driver.execute(-1308976263, """DELETE FROM Config_Sync WHERE app_id = ?""", 1) {
      bindString(0, app_id)
    }
    notifyQueries(-1308976263) { emit ->
      emit("Config_Sync")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1409183088, """DELETE FROM Config_Sync""", 0)
    notifyQueries(-1409183088) { emit ->
      emit("Config_Sync")
    }
    return result
  }

  /**
   * Holds the three filter values and binds them in placeholder order each time the query
   * executes.
   */
  private inner class FindByAppQuery<out T : Any>(
    public val server_url: String,
    public val app_id: String,
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Config_Sync", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Config_Sync", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-647019861, """SELECT * FROM Config_Sync WHERE server_url = ? AND app_id = ? AND user_id = ?""", mapper, 3) {
      bindString(0, server_url)
      bindString(1, app_id)
      bindString(2, user_id)
    }

    override fun toString(): String = "Config_Sync.sq:findByApp"
  }

  /** The CREATE statements of Config_Sync.sq, run by the database's Schema. */
  public companion object : SqFile<Config_SyncQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Config_Sync (
        server_url TEXT NOT NULL,
        config_type TEXT NOT NULL,
        app_id TEXT NOT NULL,
        last_sync_time INTEGER NOT NULL,
        etag TEXT NOT NULL,
        user_id TEXT NOT NULL,
        PRIMARY KEY (server_url, config_type, app_id, user_id)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new Config_SyncQueries over the given driver on each call.
     */
    override fun queries(driver: SqlDriver): Config_SyncQueries = Config_SyncQueries(driver)
  }
}
