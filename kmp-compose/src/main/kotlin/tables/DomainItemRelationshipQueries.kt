/*
 * Reads and writes DomainItemRelationship rows, each linking a parent id to a child DomainItem's
 * internalid. The read methods return Query objects that listen only on DomainItemRelationship,
 * and all of them except findBySyncStatus leave out links whose status is 'DELETED'. Every write
 * runs one statement and then notifies listeners on DomainItemRelationship, which also reaches
 * findChildrenByDomainItemId in DomainItemQueries, since that query listens on this table. Soft
 * deletion is done with status values; rows disappear only through the delete methods.
 */
package tables

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class DomainItemRelationshipQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps the one selected column straight to a Long. The Query yields one parent_domainitem_id for
   * an active link of the child, or no row when the child has no such link, because LIMIT 1 caps
   * the result.
   */
  public fun findParentDomainItemByChild(child_domainitem_id: Long): Query<Long> = FindParentDomainItemByChildQuery(child_domainitem_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the active links whose parent is parent_domainitem_id. The lambda reads the six
   * columns by position in CREATE TABLE order, with !! on every column except linkType, the only
   * nullable one.
   */
  public fun <T : Any> findByParent(parent_domainitem_id: Long, mapper: (
    _id: Long,
    parent_domainitem_id: Long,
    child_domainitem_id: Long,
    linkType: String?,
    status: String,
    sync_status: String,
  ) -> T): Query<T> = FindByParentQuery(parent_domainitem_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * parent_domainitem_id_ avoids shadowing the method's parameter of the same name.
   */
  public fun findByParent(parent_domainitem_id: Long): Query<DomainItemRelationship> = findByParent(parent_domainitem_id) { _id,
      parent_domainitem_id_,
      child_domainitem_id,
      linkType,
      status,
      sync_status ->
    DomainItemRelationship(
      _id,
      parent_domainitem_id_,
      child_domainitem_id,
      linkType,
      status,
      sync_status
    )
  }

  /**
   * Mirrors findByParent, keyed on the child column, with the same 'DELETED' filter.
   */
  public fun <T : Any> findByChild(child_domainitem_id: Long, mapper: (
    _id: Long,
    parent_domainitem_id: Long,
    child_domainitem_id: Long,
    linkType: String?,
    status: String,
    sync_status: String,
  ) -> T): Query<T> = FindByChildQuery(child_domainitem_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  public fun findByChild(child_domainitem_id: Long): Query<DomainItemRelationship> = findByChild(child_domainitem_id) { _id,
      parent_domainitem_id,
      child_domainitem_id_,
      linkType,
      status,
      sync_status ->
    DomainItemRelationship(
      _id,
      parent_domainitem_id,
      child_domainitem_id_,
      linkType,
      status,
      sync_status
    )
  }

  /**
   * Adds a link and leaves _id to AUTOINCREMENT. The table has no unique constraint on the parent
   * and child pair, so calling this twice with the same pair makes two rows. status and
   * sync_status must be supplied even though the table has defaults for them.
   */
  public fun insert(parent_domainitem_id: Long, child_domainitem_id: Long, linkType: String?, status: String, sync_status: String): QueryResult<Long> {
    val result = driver.execute(79351318, """INSERT INTO DomainItemRelationship(parent_domainitem_id, child_domainitem_id, linkType, status, sync_status) VALUES (?, ?, ?, ?, ?)""", 5) {
      bindLong(0, parent_domainitem_id)
      bindLong(1, child_domainitem_id)
      bindString(2, linkType)
      bindString(3, status)
      bindString(4, sync_status)
    }
    notifyQueries(79351318) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Soft-deletes every link between the given child and parent, duplicates included, and sets
   * sync_status to 'UNSYNCED' in the same statement, so findBySyncStatus("UNSYNCED") returns these
   * links. The child id is bound first, matching the order in the WHERE clause.
   */
  public fun updateRelationshipStatusToDeletedByChildAndParentDomainItem(childDomainItemId: Long, parentDomainItemId: Long): QueryResult<Long> {
    val result = driver.execute(1132161409, """UPDATE DomainItemRelationship SET status = 'DELETED', sync_status = 'UNSYNCED' WHERE child_domainitem_id = ? AND parent_domainitem_id = ?""", 2) {
      bindLong(0, childDomainItemId)
      bindLong(1, parentDomainItemId)
    }
    notifyQueries(1132161409) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Unlike the other reads, it keeps links whose status is 'DELETED', so links soft-deleted by
   * updateRelationshipStatusToDeletedByChildAndParentDomainItem show up here under 'UNSYNCED'.
   */
  public fun <T : Any> findBySyncStatus(sync_status: String, mapper: (
    _id: Long,
    parent_domainitem_id: Long,
    child_domainitem_id: Long,
    linkType: String?,
    status: String,
    sync_status: String,
  ) -> T): Query<T> = FindBySyncStatusQuery(sync_status) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  public fun findBySyncStatus(sync_status: String): Query<DomainItemRelationship> = findBySyncStatus(sync_status) { _id,
      parent_domainitem_id,
      child_domainitem_id,
      linkType,
      status,
      sync_status_ ->
    DomainItemRelationship(
      _id,
      parent_domainitem_id,
      child_domainitem_id,
      linkType,
      status,
      sync_status_
    )
  }

  /**
   * Removes one link by _id whatever its status, unlike the status-based soft delete.
   */
  public fun deleteById(_id: Long): QueryResult<Long> {
    val result = driver.execute(-1617912582, """DELETE FROM DomainItemRelationship WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-1617912582) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Sets sync_status on one link by _id; status is left unchanged, so a 'DELETED' link stays
   * soft-deleted.
   */
  public fun updateSyncStatus(sync_status: String, _id: Long): QueryResult<Long> {
    val result = driver.execute(1381818163, """UPDATE DomainItemRelationship SET sync_status = ? WHERE _id = ?""", 2) {
      bindString(0, sync_status)
      bindLong(1, _id)
    }
    notifyQueries(1381818163) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Removes every link where domainItemId is either the parent or the child, binding the same
   * value to both placeholders. Example: with links 5→7 and 7→9, deleteByDomainItem(7) removes
   * both of them.
   */
  public fun deleteByDomainItem(domainItemId: Long): QueryResult<Long> {
    val result = driver.execute(654639830, """DELETE FROM DomainItemRelationship WHERE parent_domainitem_id = ? OR child_domainitem_id = ?""", 2) {
      bindLong(0, domainItemId)
      bindLong(1, domainItemId)
    }
    notifyQueries(654639830) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Empties the table. AUTOINCREMENT keeps its counter, so later _id values are not reused.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1748923257, """DELETE FROM DomainItemRelationship""", 0)
    notifyQueries(1748923257) { emit ->
      emit("DomainItemRelationship")
    }
    return result
  }

  /**
   * Its mapper reads column 0, the single column its SELECT returns.
   */
  private inner class FindParentDomainItemByChildQuery<out T : Any>(
    public val child_domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemRelationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemRelationship", listener = listener)
    }

    /**
     * Filters on status as well as the child, so a child whose only links are 'DELETED' yields no
     * row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(499817550, """SELECT parent_domainitem_id FROM DomainItemRelationship WHERE child_domainitem_id = ? AND status != 'DELETED' LIMIT 1""", mapper, 1) {
      bindLong(0, child_domainitem_id)
    }

    override fun toString(): String = "DomainItemRelationship.sq:findParentDomainItemByChild"
  }

  private inner class FindByParentQuery<out T : Any>(
    public val parent_domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemRelationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemRelationship", listener = listener)
    }

    /**
     * Binds the parent id at index 0; the 'DELETED' test is a literal in the SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1547172265, """SELECT * FROM DomainItemRelationship WHERE parent_domainitem_id = ? AND status != 'DELETED'""", mapper, 1) {
      bindLong(0, parent_domainitem_id)
    }

    override fun toString(): String = "DomainItemRelationship.sq:findByParent"
  }

  private inner class FindByChildQuery<out T : Any>(
    public val child_domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemRelationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemRelationship", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-615903793, """SELECT * FROM DomainItemRelationship WHERE child_domainitem_id = ? AND status != 'DELETED'""", mapper, 1) {
      bindLong(0, child_domainitem_id)
    }

    override fun toString(): String = "DomainItemRelationship.sq:findByChild"
  }

  private inner class FindBySyncStatusQuery<out T : Any>(
    public val sync_status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemRelationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemRelationship", listener = listener)
    }

    /**
     * ORDER BY _id returns links in insertion order, since AUTOINCREMENT gives each new row a
     * larger _id than any earlier one.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1697617306, """SELECT * FROM DomainItemRelationship WHERE sync_status = ? ORDER BY _id""", mapper, 1) {
      bindString(0, sync_status)
    }

    override fun toString(): String = "DomainItemRelationship.sq:findBySyncStatus"
  }

  /** The CREATE statements of DomainItemRelationship.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemRelationshipQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemRelationship (
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        parent_domainitem_id INTEGER NOT NULL,
        child_domainitem_id INTEGER NOT NULL,
        linkType TEXT,
        status TEXT NOT NULL DEFAULT 'ACTIVE',
        sync_status TEXT NOT NULL DEFAULT 'SYNCED'
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new DomainItemRelationshipQueries bound to the given driver.
     */
    override fun queries(driver: SqlDriver): DomainItemRelationshipQueries = DomainItemRelationshipQueries(driver)
  }
}
