/*
 * Reads and writes WorkflowInstance rows through a SQLDelight SqlDriver, mapping each result row
 * to WorkflowInstance or to any type a caller's mapper builds. Each write runs its SQL with
 * driver.execute and then calls notifyQueries for the WorkflowInstance table. The find queries
 * register their listeners under that same table name, so any live query re-runs after any write.
 * Find methods only build a Query; the SQL runs when the caller executes it.
 */
package tables.records

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class WorkflowInstanceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Omits _id, so SQLite assigns the next AUTOINCREMENT value. The returned QueryResult holds the
   * number of rows affected (1 on success), not the new _id. sync_status is always bound here, so
   * the column's 'UNSYNCED' default never applies to rows inserted this way.
   */
  public fun insert(domainitem_id: Long, action_id: String, fromstatus_id: String?, tostatus_id: String?, user_id: String?, created: Long, sync_status: String): QueryResult<Long> {
    // Bind indexes are zero-based and follow the INSERT's own column list, not the table order.
    // The three nullable ids may be passed as null and are stored as NULL.
    val result = driver.execute(-1138414725, """INSERT INTO WorkflowInstance(domainitem_id, action_id, fromstatus_id, tostatus_id, user_id, created, sync_status) VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindLong(0, domainitem_id)
      bindString(1, action_id)
      bindString(2, fromstatus_id)
      bindString(3, tostatus_id)
      bindString(4, user_id)
      bindLong(5, created)
      bindString(6, sync_status)
    }
    // Uses the same integer key as the execute call above. After the write, listeners on
    // WorkflowInstance are told to re-run.
    notifyQueries(-1138414725) { emit ->
      emit("WorkflowInstance")
    }
    return result
  }

  /**
   * The !! asserts match the NOT NULL columns. A null in _id, domainitem_id, action_id, created or
   * sync_status would throw instead of reaching the mapper.
   */
  public fun <T : Any> findByDomainItem(domainitem_id: Long, mapper: (
    _id: Long,
    domainitem_id: Long,
    action_id: String,
    fromstatus_id: String?,
    tostatus_id: String?,
    user_id: String?,
    created: Long,
    sync_status: String,
  ) -> T): Query<T> = FindByDomainItemQuery(domainitem_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * The trailing underscore on domainitem_id_ keeps the row's value apart from the method's
   * parameter, although the WHERE clause makes the two equal.
   */
  public fun findByDomainItem(domainitem_id: Long): Query<WorkflowInstance> = findByDomainItem(domainitem_id) { _id,
      domainitem_id_,
      action_id,
      fromstatus_id,
      tostatus_id,
      user_id,
      created,
      sync_status ->
    WorkflowInstance(
      _id,
      domainitem_id_,
      action_id,
      fromstatus_id,
      tostatus_id,
      user_id,
      created,
      sync_status
    )
  }

  /**
   * Uses the same column mapping as findByDomainItem but filters on the status text. For example,
   * 'UNSYNCED' matches every row still holding that value.
   */
  public fun <T : Any> findBySyncStatus(sync_status: String, mapper: (
    _id: Long,
    domainitem_id: Long,
    action_id: String,
    fromstatus_id: String?,
    tostatus_id: String?,
    user_id: String?,
    created: Long,
    sync_status: String,
  ) -> T): Query<T> = FindBySyncStatusQuery(sync_status) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  public fun findBySyncStatus(sync_status: String): Query<WorkflowInstance> = findBySyncStatus(sync_status) { _id,
      domainitem_id,
      action_id,
      fromstatus_id,
      tostatus_id,
      user_id,
      created,
      sync_status_ ->
    WorkflowInstance(
      _id,
      domainitem_id,
      action_id,
      fromstatus_id,
      tostatus_id,
      user_id,
      created,
      sync_status_
    )
  }

  /**
   * The placeholders take the status first and then _id. Because _id is the primary key, the
   * result is 1 when that row exists and 0 otherwise.
   */
  public fun updateSyncStatus(sync_status: String, _id: Long): QueryResult<Long> {
    val result = driver.execute(544309848, """UPDATE WorkflowInstance SET sync_status = ? WHERE _id = ?""", 2) {
      bindString(0, sync_status)
      bindLong(1, _id)
    }
    notifyQueries(544309848) { emit ->
      emit("WorkflowInstance")
    }
    return result
  }

  /**
   * Returns how many rows were removed, for example 3 when findByDomainItem would have listed
   * three rows.
   */
  public fun deleteByDomainItem(domainitem_id: Long): QueryResult<Long> {
    val result = driver.execute(-1031966533, """DELETE FROM WorkflowInstance WHERE domainitem_id = ?""", 1) {
      bindLong(0, domainitem_id)
    }
    notifyQueries(-1031966533) { emit ->
      emit("WorkflowInstance")
    }
    return result
  }

  /**
   * DELETE does not reset SQLite's AUTOINCREMENT counter, so rows inserted afterwards still get
   * higher _id values than any that were removed.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1425481740, """DELETE FROM WorkflowInstance""", 0)
    notifyQueries(-1425481740) { emit ->
      emit("WorkflowInstance")
    }
    return result
  }

  /**
   * Listens on the whole table, so a write for any domain item, not only this one, makes the query
   * re-run.
   */
  private inner class FindByDomainItemQuery<out T : Any>(
    public val domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("WorkflowInstance", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("WorkflowInstance", listener = listener)
    }

    /**
     * Ids assigned by insert only grow, so ORDER BY _id gives insertion order: rows with _id 4, 9
     * and 12 come back as 4, 9, 12.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1808254025, """SELECT * FROM WorkflowInstance WHERE domainitem_id = ? ORDER BY _id""", mapper, 1) {
      bindLong(0, domainitem_id)
    }

    override fun toString(): String = "WorkflowInstance.sq:findByDomainItem"
  }

  private inner class FindBySyncStatusQuery<out T : Any>(
    public val sync_status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("WorkflowInstance", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("WorkflowInstance", listener = listener)
    }

    /**
     * Also sorted by _id, so the oldest inserted rows with this status come first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(860108991, """SELECT * FROM WorkflowInstance WHERE sync_status = ? ORDER BY _id""", mapper, 1) {
      bindString(0, sync_status)
    }

    override fun toString(): String = "WorkflowInstance.sq:findBySyncStatus"
  }

  /** The CREATE statements of WorkflowInstance.sq, run by the database's Schema. */
  public companion object : SqFile<WorkflowInstanceQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS WorkflowInstance (
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        domainitem_id INTEGER NOT NULL,
        action_id TEXT NOT NULL,
        fromstatus_id TEXT,
        tostatus_id TEXT,
        user_id TEXT,
        created INTEGER NOT NULL,
        sync_status TEXT NOT NULL DEFAULT 'UNSYNCED'
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): WorkflowInstanceQueries = WorkflowInstanceQueries(driver)
  }
}
