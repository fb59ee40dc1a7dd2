package tables.map

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class OfflineMapAreaQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> findByAppId(app_id: String, mapper: (
    portalItemId: String,
    app_id: String,
    webmapid: String,
    displayName: String,
    description: String?,
    path: String?,
    size: Long,
    downloaded: Boolean,
    last_sync: Long,
  ) -> T): Query<T> = FindByAppIdQuery(app_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun findByAppId(app_id: String): Query<OfflineMapArea> = findByAppId(app_id) { portalItemId,
      app_id_,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync ->
    OfflineMapArea(
      portalItemId,
      app_id_,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync
    )
  }

  public fun <T : Any> findById(portalItemId: String, mapper: (
    portalItemId: String,
    app_id: String,
    webmapid: String,
    displayName: String,
    description: String?,
    path: String?,
    size: Long,
    downloaded: Boolean,
    last_sync: Long,
  ) -> T): Query<T> = FindByIdQuery(portalItemId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun findById(portalItemId: String): Query<OfflineMapArea> = findById(portalItemId) { portalItemId_,
      app_id,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync ->
    OfflineMapArea(
      portalItemId_,
      app_id,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync
    )
  }

  public fun <T : Any> selectAll(mapper: (
    portalItemId: String,
    app_id: String,
    webmapid: String,
    displayName: String,
    description: String?,
    path: String?,
    size: Long,
    downloaded: Boolean,
    last_sync: Long,
  ) -> T): Query<T> = Query(672132369, arrayOf("OfflineMapArea"), driver, "OfflineMapArea.sq", "selectAll", """SELECT * FROM OfflineMapArea""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun selectAll(): Query<OfflineMapArea> = selectAll() { portalItemId,
      app_id,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync ->
    OfflineMapArea(
      portalItemId,
      app_id,
      webmapid,
      displayName,
      description,
      path,
      size,
      downloaded,
      last_sync
    )
  }

  public fun updateDownloaded(downloaded: Boolean, path: String, size: Long, last_sync: Long, portalItemId: String): QueryResult<Long> {
    val result = driver.execute(-10155708, """UPDATE OfflineMapArea SET downloaded = ?, path = ?, size = ?, last_sync = ? WHERE portalItemId = ?""", 5) {
      bindBoolean(0, downloaded)
      bindString(1, path)
      bindLong(2, size)
      bindLong(3, last_sync)
      bindString(4, portalItemId)
    }
    notifyQueries(-10155708) { emit ->
      emit("OfflineMapArea")
    }
    return result
  }

  public fun clearDownloads(): QueryResult<Long> {
    val result = driver.execute(1854656146, """UPDATE OfflineMapArea SET downloaded = 0, path = NULL, size = 0""", 0)
    notifyQueries(1854656146) { emit ->
      emit("OfflineMapArea")
    }
    return result
  }

  public fun insertOrReplace(OfflineMapArea: OfflineMapArea): QueryResult<Long> {
    val result = driver.execute(-729604700, """INSERT OR REPLACE INTO OfflineMapArea VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""", 9) {
      bindString(0, OfflineMapArea.portalItemId)
      bindString(1, OfflineMapArea.app_id)
      bindString(2, OfflineMapArea.webmapid)
      bindString(3, OfflineMapArea.displayName)
      bindString(4, OfflineMapArea.description)
      bindString(5, OfflineMapArea.path)
      bindLong(6, OfflineMapArea.size)
      bindBoolean(7, OfflineMapArea.downloaded)
      bindLong(8, OfflineMapArea.last_sync)
    }
    notifyQueries(-729604700) { emit ->
      emit("OfflineMapArea")
    }
    return result
  }

  public fun deleteById(portalItemId: String): QueryResult<Long> {
    val result = driver.execute(-1513113711, """DELETE FROM OfflineMapArea WHERE portalItemId = ?""", 1) {
      bindString(0, portalItemId)
    }
    notifyQueries(-1513113711) { emit ->
      emit("OfflineMapArea")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(2029398530, """DELETE FROM OfflineMapArea""", 0)
    notifyQueries(2029398530) { emit ->
      emit("OfflineMapArea")
    }
    return result
  }

  private inner class FindByAppIdQuery<out T : Any>(
    public val app_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OfflineMapArea", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OfflineMapArea", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1663709160, """SELECT * FROM OfflineMapArea WHERE app_id = ?""", mapper, 1) {
      bindString(0, app_id)
    }

    override fun toString(): String = "OfflineMapArea.sq:findByAppId"
  }

  private inner class FindByIdQuery<out T : Any>(
    public val portalItemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OfflineMapArea", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OfflineMapArea", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-602686049, """SELECT * FROM OfflineMapArea WHERE portalItemId = ?""", mapper, 1) {
      bindString(0, portalItemId)
    }

    override fun toString(): String = "OfflineMapArea.sq:findById"
  }

  /** The CREATE statements of OfflineMapArea.sq, run by the database's Schema. */
  public companion object : SqFile<OfflineMapAreaQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS OfflineMapArea (
        portalItemId TEXT NOT NULL PRIMARY KEY,
        app_id TEXT NOT NULL,
        webmapid TEXT NOT NULL,
        displayName TEXT NOT NULL,
        description TEXT,
        path TEXT,
        size INTEGER NOT NULL DEFAULT 0,
        downloaded INTEGER NOT NULL DEFAULT 0,
        last_sync INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): OfflineMapAreaQueries = OfflineMapAreaQueries(driver)
  }
}
