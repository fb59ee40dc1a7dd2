/*
 * Reads and writes the StoreroomStock table, which holds one row per storeroom and material pair.
 * findByStoreroom returns a live Query over one storeroom's rows. Both writes notify the
 * "StoreroomStock" key that this query listens on, so an observed query re-runs after each write.
 * The mapper positions and the INSERT binds follow the CREATE column order.
 */
package tables.cityworks

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class StoreroomStockQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * storeRoom is only the first part of the composite key, so this can return many rows, one per
   * material, in no set order.
   */
  public fun <T : Any> findByStoreroom(storeRoom: String, mapper: (
    storeRoom: String,
    materialSid: String,
    stockOnHand: Double,
  ) -> T): Query<T> = FindByStoreroomQuery(storeRoom) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!
    )
  }

  public fun findByStoreroom(storeRoom: String): Query<StoreroomStock> = findByStoreroom(storeRoom) { storeRoom_,
      materialSid,
      stockOnHand ->
    StoreroomStock(
      storeRoom_,
      materialSid,
      stockOnHand
    )
  }

  /**
   * Replaces the row for the same storeRoom and materialSid pair, so a new stockOnHand overwrites
   * the old figure instead of adding to it.
   */
  public fun insertOrReplace(StoreroomStock: StoreroomStock): QueryResult<Long> {
    val result = driver.execute(1716785808, """INSERT OR REPLACE INTO StoreroomStock VALUES (?, ?, ?)""", 3) {
      bindString(0, StoreroomStock.storeRoom)
      bindString(1, StoreroomStock.materialSid)
      bindDouble(2, StoreroomStock.stockOnHand)
    }
    notifyQueries(1716785808) { emit ->
      emit("StoreroomStock")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(606879726, """DELETE FROM StoreroomStock""", 0)
    notifyQueries(606879726) { emit ->
      emit("StoreroomStock")
    }
    return result
  }

  private inner class FindByStoreroomQuery<out T : Any>(
    public val storeRoom: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens under the same key the writes emit; if the two strings differ, observed results go
     * stale.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StoreroomStock", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StoreroomStock", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1312393508, """SELECT * FROM StoreroomStock WHERE storeRoom = ?""", mapper, 1) {
      bindString(0, storeRoom)
    }

    override fun toString(): String = "StoreroomStock.sq:findByStoreroom"
  }

  /** The CREATE statements of StoreroomStock.sq, run by the database's Schema. */
  public companion object : SqFile<StoreroomStockQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS StoreroomStock (
        storeRoom TEXT NOT NULL,
        materialSid TEXT NOT NULL,
        stockOnHand REAL NOT NULL DEFAULT 0,
        PRIMARY KEY (storeRoom, materialSid)
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): StoreroomStockQueries = StoreroomStockQueries(driver)
  }
}
