/*
 * Reads and writes the DomainItemTypeMapLayer table, which links domain item types to map layers
 * under a composite key of both ids. Lookups start from either side of the link, by
 * domainItemTypeId or by mapLayerId. Each lookup is a private inner query class that binds one
 * value and listens on the "DomainItemTypeMapLayer" key. insertOrReplace and deleteAll notify that
 * key after they run, so any observed lookup re-runs. Mappers read the four columns by position in
 * CREATE order, and the INSERT binds use the same order.
 */
package tables.domain

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class DomainItemTypeMapLayerQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only half of the composite key is bound, so every layer linked to the type comes back, in no
   * set order.
   */
  public fun <T : Any> findByDomainItemTypeId(domainItemTypeId: String, mapper: (
    domainItemTypeId: String,
    mapLayerId: String,
    compatibleDomainItemTypeId: String?,
    attributeDefinition: String?,
  ) -> T): Query<T> = FindByDomainItemTypeIdQuery(domainItemTypeId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun findByDomainItemTypeId(domainItemTypeId: String): Query<DomainItemTypeMapLayer> = findByDomainItemTypeId(domainItemTypeId) { domainItemTypeId_,
      mapLayerId,
      compatibleDomainItemTypeId,
      attributeDefinition ->
    DomainItemTypeMapLayer(
      domainItemTypeId_,
      mapLayerId,
      compatibleDomainItemTypeId,
      attributeDefinition
    )
  }

  /**
   * The reverse lookup returns every type linked to one layer, which may be several rows.
   */
  public fun <T : Any> findByMapLayerId(mapLayerId: String, mapper: (
    domainItemTypeId: String,
    mapLayerId: String,
    compatibleDomainItemTypeId: String?,
    attributeDefinition: String?,
  ) -> T): Query<T> = FindByMapLayerIdQuery(mapLayerId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun findByMapLayerId(mapLayerId: String): Query<DomainItemTypeMapLayer> = findByMapLayerId(mapLayerId) { domainItemTypeId,
      mapLayerId_,
      compatibleDomainItemTypeId,
      attributeDefinition ->
    DomainItemTypeMapLayer(
      domainItemTypeId,
      mapLayerId_,
      compatibleDomainItemTypeId,
      attributeDefinition
    )
  }

  /**
   * A second insert with the same domainItemTypeId and mapLayerId replaces the first row, so at
   * most one link exists per pair. A null compatibleDomainItemTypeId or attributeDefinition is
   * written as NULL over any earlier value.
   */
  public fun insertOrReplace(DomainItemTypeMapLayer: DomainItemTypeMapLayer): QueryResult<Long> {
    val result = driver.execute(-1583055868, """INSERT OR REPLACE INTO DomainItemTypeMapLayer VALUES (?, ?, ?, ?)""", 4) {
      bindString(0, DomainItemTypeMapLayer.domainItemTypeId)
      bindString(1, DomainItemTypeMapLayer.mapLayerId)
      bindString(2, DomainItemTypeMapLayer.compatibleDomainItemTypeId)
      // attributeDefinition is bound even when it holds the data class's default of null.
      bindString(3, DomainItemTypeMapLayer.attributeDefinition)
    }
    notifyQueries(-1583055868) { emit ->
      emit("DomainItemTypeMapLayer")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    // Clears all links and notifies lookups on both sides, since they share one key.
    val result = driver.execute(-1735012254, """DELETE FROM DomainItemTypeMapLayer""", 0)
    notifyQueries(-1735012254) { emit ->
      emit("DomainItemTypeMapLayer")
    }
    return result
  }

  private inner class FindByDomainItemTypeIdQuery<out T : Any>(
    public val domainItemTypeId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Both inner query classes register on the same table key, so a write refreshes lookups from
     * either side.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemTypeMapLayer", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemTypeMapLayer", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1677329936, """SELECT * FROM DomainItemTypeMapLayer WHERE domainItemTypeId = ?""", mapper, 1) {
      bindString(0, domainItemTypeId)
    }

    override fun toString(): String = "DomainItemTypeMapLayer.sq:findByDomainItemTypeId"
  }

  private inner class FindByMapLayerIdQuery<out T : Any>(
    public val mapLayerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemTypeMapLayer", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemTypeMapLayer", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1948687220, """SELECT * FROM DomainItemTypeMapLayer WHERE mapLayerId = ?""", mapper, 1) {
      bindString(0, mapLayerId)
    }

    override fun toString(): String = "DomainItemTypeMapLayer.sq:findByMapLayerId"
  }

  /** The CREATE statements of DomainItemTypeMapLayer.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemTypeMapLayerQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemTypeMapLayer (
        domainItemTypeId TEXT NOT NULL,
        mapLayerId TEXT NOT NULL,
        compatibleDomainItemTypeId TEXT,
        attributeDefinition TEXT,
        PRIMARY KEY (domainItemTypeId, mapLayerId)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new DomainItemTypeMapLayerQueries for the driver passed in.
     */
    override fun queries(driver: SqlDriver): DomainItemTypeMapLayerQueries = DomainItemTypeMapLayerQueries(driver)
  }
}
