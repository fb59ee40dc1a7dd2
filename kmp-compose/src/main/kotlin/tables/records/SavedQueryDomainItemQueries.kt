/*
 * Maintains the link table between saved queries and DomainItems: it inserts pairs, lists and
 * counts them per query or per item, and deletes them by query or all at once. The three reads are
 * live Query objects registered on the SavedQueryDomainItem table. Every write calls notifyQueries
 * on that same table, so any open read re-runs after any insert or delete. The table's primary key
 * is the (query_id, domainitem_id) pair, so each pair is stored at most once.
 */
package tables.records

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class SavedQueryDomainItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns the domainitem_id of every link for the query. There is no ORDER BY, so the order is
   * whatever SQLite yields; an unknown query_id gives an empty list.
   */
  public fun findDomainItemIdsByQuery(query_id: Long): Query<Long> = FindDomainItemIdsByQueryQuery(query_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * COUNT(*) always yields exactly one row, so executeAsOne can be used, and a query with no links
   * gives 0.
   */
  public fun countByQuery(query_id: Long): Query<Long> = CountByQueryQuery(query_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts the saved queries linked to one item; for example, an item linked under queries 4 and 9
   * gives 2.
   */
  public fun countByDomainItem(domainitem_id: Long): Query<Long> = CountByDomainItemQuery(domainitem_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Binds query_id then domainitem_id into VALUES by position, so the table's column order must
   * stay query_id, domainitem_id. Because the pair is the primary key, inserting a pair that
   * already exists replaces that row instead of adding a second one, and the counts stay the same.
   */
  public fun insertOrReplace(SavedQueryDomainItem: SavedQueryDomainItem): QueryResult<Long> {
    val result = driver.execute(-987845198, """INSERT OR REPLACE INTO SavedQueryDomainItem VALUES (?, ?)""", 2) {
      bindLong(0, SavedQueryDomainItem.query_id)
      bindLong(1, SavedQueryDomainItem.domainitem_id)
    }
    notifyQueries(-987845198) { emit ->
      emit("SavedQueryDomainItem")
    }
    return result
  }

  /**
   * Removes every link of one query and returns the number of rows deleted, which is 0 if the
   * query had none.
   */
  public fun deleteByQuery(query_id: Long): QueryResult<Long> {
    val result = driver.execute(1450774048, """DELETE FROM SavedQueryDomainItem WHERE query_id = ?""", 1) {
      bindLong(0, query_id)
    }
    notifyQueries(1450774048) { emit ->
      emit("SavedQueryDomainItem")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1454744432, """DELETE FROM SavedQueryDomainItem""", 0)
    notifyQueries(-1454744432) { emit ->
      emit("SavedQueryDomainItem")
    }
    return result
  }

  private inner class FindDomainItemIdsByQueryQuery<out T : Any>(
    public val query_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SavedQueryDomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SavedQueryDomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1250711983, """SELECT domainitem_id FROM SavedQueryDomainItem WHERE query_id = ?""", mapper, 1) {
      bindLong(0, query_id)
    }

    override fun toString(): String = "SavedQueryDomainItem.sq:findDomainItemIdsByQuery"
  }

  private inner class CountByQueryQuery<out T : Any>(
    public val query_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SavedQueryDomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SavedQueryDomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1029849032, """SELECT COUNT(*) FROM SavedQueryDomainItem WHERE query_id = ?""", mapper, 1) {
      bindLong(0, query_id)
    }

    override fun toString(): String = "SavedQueryDomainItem.sq:countByQuery"
  }

  private inner class CountByDomainItemQuery<out T : Any>(
    public val domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SavedQueryDomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SavedQueryDomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1808005879, """SELECT COUNT(*) FROM SavedQueryDomainItem WHERE domainitem_id = ?""", mapper, 1) {
      bindLong(0, domainitem_id)
    }

    override fun toString(): String = "SavedQueryDomainItem.sq:countByDomainItem"
  }

  /** The CREATE statements of SavedQueryDomainItem.sq, run by the database's Schema. */
  public companion object : SqFile<SavedQueryDomainItemQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS SavedQueryDomainItem (
        query_id INTEGER NOT NULL,
        domainitem_id INTEGER NOT NULL,
        PRIMARY KEY (query_id, domainitem_id)
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): SavedQueryDomainItemQueries = SavedQueryDomainItemQueries(driver)
  }
}
