/*
 * Reads and writes the Application_WebMapConfig table, keyed by the pair (appId, webmapid), so one
 * appId can own several configs. Reads return Query objects that listen on the table name, and
 * each write notifies that name afterwards so live reads re-run. Every query has a generic form
 * taking a six-column mapper and a plain form that builds Application_WebMapConfig.
 */
package tables.apps

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class Application_WebMapConfigQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position from SELECT *, with !! only on the two key columns. There is no
   * ORDER BY, so row order is whatever SQLite returns.
   */
  public fun <T : Any> selectAll(mapper: (
    appId: String,
    webmapid: String,
    name: String?,
    title: String?,
    portalurl: String?,
    clientId: String?,
  ) -> T): Query<T> = Query(1926137630, arrayOf("Application_WebMapConfig"), driver, "Application_WebMapConfig.sq", "selectAll", """SELECT * FROM Application_WebMapConfig""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  public fun selectAll(): Query<Application_WebMapConfig> = selectAll() { appId,
      webmapid,
      name,
      title,
      portalurl,
      clientId ->
    Application_WebMapConfig(
      appId,
      webmapid,
      name,
      title,
      portalurl,
      clientId
    )
  }

  /**
   * Returns every config of that appId, one per webmapid, or none if the app has no configs.
   */
  public fun <T : Any> findByAppId(appId: String, mapper: (
    appId: String,
    webmapid: String,
    name: String?,
    title: String?,
    portalurl: String?,
    clientId: String?,
  ) -> T): Query<T> = FindByAppIdQuery(appId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  /**
   * appId_ avoids shadowing the argument and equals it for each returned row.
   */
  public fun findByAppId(appId: String): Query<Application_WebMapConfig> = findByAppId(appId) { appId_,
      webmapid,
      name,
      title,
      portalurl,
      clientId ->
    Application_WebMapConfig(
      appId_,
      webmapid,
      name,
      title,
      portalurl,
      clientId
    )
  }

  /**
   * A row is replaced only when both appId and webmapid match. For example, ("a","m1") then
   * ("a","m2") leaves two rows, while a second ("a","m1") overwrites all six columns of the first.
   */
  public fun insertOrReplace(Application_WebMapConfig: Application_WebMapConfig): QueryResult<Long> {
    val result = driver.execute(-938001935, """INSERT OR REPLACE INTO Application_WebMapConfig VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, Application_WebMapConfig.appId)
      bindString(1, Application_WebMapConfig.webmapid)
      bindString(2, Application_WebMapConfig.name)
      bindString(3, Application_WebMapConfig.title)
      bindString(4, Application_WebMapConfig.portalurl)
      bindString(5, Application_WebMapConfig.clientId)
    }
    notifyQueries(-938001935) { emit ->
      emit("Application_WebMapConfig")
    }
    return result
  }

  /**
   * Deletes all of the app's configs, across every webmapid, and returns how many rows were
   * removed.
   */
  public fun deleteByAppId(appId: String): QueryResult<Long> {
    val result = driver.execute(-579730317, """DELETE FROM Application_WebMapConfig WHERE appId = ?""", 1) {
      bindString(0, appId)
    }
    notifyQueries(-579730317) { emit ->
      emit("Application_WebMapConfig")
    }
    return result
  }

  /**
   * Empties the table; listeners are notified even if it was already empty.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1011563505, """DELETE FROM Application_WebMapConfig""", 0)
    notifyQueries(-1011563505) { emit ->
      emit("Application_WebMapConfig")
    }
    return result
  }

  /**
   * Registers listeners under the table name and binds appId only when executed, so each run
   * reflects current rows.
   */
  private inner class FindByAppIdQuery<out T : Any>(
    public val appId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Application_WebMapConfig", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Application_WebMapConfig", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(844503781, """SELECT * FROM Application_WebMapConfig WHERE appId = ?""", mapper, 1) {
      bindString(0, appId)
    }

    override fun toString(): String = "Application_WebMapConfig.sq:findByAppId"
  }

  /** The CREATE statements of Application_WebMapConfig.sq, run by the database's Schema. */
  public companion object : SqFile<Application_WebMapConfigQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Application_WebMapConfig (
        appId TEXT NOT NULL,
        webmapid TEXT NOT NULL,
        name TEXT,
        title TEXT,
        portalurl TEXT,
        clientId TEXT,
        PRIMARY KEY (appId, webmapid)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new Application_WebMapConfigQueries over the given driver on each call.
     */
    override fun queries(driver: SqlDriver): Application_WebMapConfigQueries = Application_WebMapConfigQueries(driver)
  }
}
