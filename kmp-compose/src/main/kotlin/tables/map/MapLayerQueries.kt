package tables.map

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class MapLayerQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    app_id: String,
    layerDisplayName: String,
    url: String?,
    entitytype: String?,
    layerType: String?,
    isBasemap: Boolean,
    isVisible: Boolean,
    isSearchable: Boolean,
    displayorder: Long,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!
    )
  }

  public fun findById(id: String): Query<MapLayer> = findById(id) { id_,
      app_id,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder ->
    MapLayer(
      id_,
      app_id,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder
    )
  }

  public fun <T : Any> findByAppId(app_id: String, mapper: (
    id: String,
    app_id: String,
    layerDisplayName: String,
    url: String?,
    entitytype: String?,
    layerType: String?,
    isBasemap: Boolean,
    isVisible: Boolean,
    isSearchable: Boolean,
    displayorder: Long,
  ) -> T): Query<T> = FindByAppIdQuery(app_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!
    )
  }

  public fun findByAppId(app_id: String): Query<MapLayer> = findByAppId(app_id) { id,
      app_id_,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder ->
    MapLayer(
      id,
      app_id_,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder
    )
  }

  public fun <T : Any> selectAll(mapper: (
    id: String,
    app_id: String,
    layerDisplayName: String,
    url: String?,
    entitytype: String?,
    layerType: String?,
    isBasemap: Boolean,
    isVisible: Boolean,
    isSearchable: Boolean,
    displayorder: Long,
  ) -> T): Query<T> = Query(376996034, arrayOf("MapLayer"), driver, "MapLayer.sq", "selectAll", """SELECT * FROM MapLayer ORDER BY displayorder""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getLong(9)!!
    )
  }

  public fun selectAll(): Query<MapLayer> = selectAll() { id,
      app_id,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder ->
    MapLayer(
      id,
      app_id,
      layerDisplayName,
      url,
      entitytype,
      layerType,
      isBasemap,
      isVisible,
      isSearchable,
      displayorder
    )
  }

  public fun insertOrReplace(MapLayer: MapLayer): QueryResult<Long> {
    val result = driver.execute(471885973, """INSERT OR REPLACE INTO MapLayer VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 10) {
      bindString(0, MapLayer.id)
      bindString(1, MapLayer.app_id)
      bindString(2, MapLayer.layerDisplayName)
      bindString(3, MapLayer.url)
      bindString(4, MapLayer.entitytype)
      bindString(5, MapLayer.layerType)
      bindBoolean(6, MapLayer.isBasemap)
      bindBoolean(7, MapLayer.isVisible)
      bindBoolean(8, MapLayer.isSearchable)
      bindLong(9, MapLayer.displayorder)
    }
    notifyQueries(471885973) { emit ->
      emit("MapLayer")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1734262195, """DELETE FROM MapLayer""", 0)
    notifyQueries(1734262195) { emit ->
      emit("MapLayer")
    }
    return result
  }

  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MapLayer", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MapLayer", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1466003406, """SELECT * FROM MapLayer WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "MapLayer.sq:findById"
  }

  private inner class FindByAppIdQuery<out T : Any>(
    public val app_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MapLayer", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MapLayer", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1821885559, """SELECT * FROM MapLayer WHERE app_id = ? ORDER BY displayorder""", mapper, 1) {
      bindString(0, app_id)
    }

    override fun toString(): String = "MapLayer.sq:findByAppId"
  }

  /** The CREATE statements of MapLayer.sq, run by the database's Schema. */
  public companion object : SqFile<MapLayerQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS MapLayer (
        id TEXT NOT NULL PRIMARY KEY,
        app_id TEXT NOT NULL,
        layerDisplayName TEXT NOT NULL,
        url TEXT,
        entitytype TEXT,
        layerType TEXT,
        isBasemap INTEGER NOT NULL DEFAULT 0,
        isVisible INTEGER NOT NULL DEFAULT 1,
        isSearchable INTEGER NOT NULL DEFAULT 0,
        displayorder INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): MapLayerQueries = MapLayerQueries(driver)
  }
}
