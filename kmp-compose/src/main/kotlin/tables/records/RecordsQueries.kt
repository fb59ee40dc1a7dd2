/*
 * Reads and updates DomainItem rows for the records screens through two list queries and one
 * update. Each list query has a generic form that takes a mapper over all 21 columns, plus an
 * overload that builds tables.DomainItem from them. Rows are read by column position, so
 * DomainItem's column order must match the mapper's parameter order. The lists are live Query
 * objects registered on the DomainItem table, and updateForSave calls notifyQueries on that table,
 * so anyone observing either list re-runs it after a save.
 */
package tables.records

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class RecordsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists every DomainItem whose status is not 'DELETED', with the most recently modified first.
   * SELECT * is read by index 0 to 20. The columns read with !! (internalid, domainitemtype_id,
   * status, sync_status, bursted, created, modified) throw if the database returns NULL for them;
   * the other columns pass null through to the mapper.
   */
  public fun <T : Any> selectActive(mapper: (
    internalid: Long,
    id: String?,
    externalid: String?,
    app_id: String?,
    domainitemtype_id: String,
    domainitemstatus_id: String?,
    classification_id: String?,
    assignedtouser_id: String?,
    displayname: String?,
    values_json: String?,
    geometry: String?,
    relateditemid1: String?,
    relateditemtype: String?,
    feature_id: String?,
    commit_id: String?,
    form_version: Long?,
    status: String,
    sync_status: String,
    bursted: Boolean,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = Query(-1132579086, arrayOf("DomainItem"), driver, "Records.sq", "selectActive", """SELECT * FROM DomainItem WHERE status != 'DELETED' ORDER BY modified DESC""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getBoolean(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!
    )
  }

  /**
   * Returns the same rows as the generic selectActive, each passed straight into the
   * tables.DomainItem constructor in column order.
   */
  public fun selectActive(): Query<tables.DomainItem> = selectActive() { internalid,
      id,
      externalid,
      app_id,
      domainitemtype_id,
      domainitemstatus_id,
      classification_id,
      assignedtouser_id,
      displayname,
      values_json,
      geometry,
      relateditemid1,
      relateditemtype,
      feature_id,
      commit_id,
      form_version,
      status,
      sync_status,
      bursted,
      created,
      modified ->
    tables.DomainItem(
      internalid,
      id,
      externalid,
      app_id,
      domainitemtype_id,
      domainitemstatus_id,
      classification_id,
      assignedtouser_id,
      displayname,
      values_json,
      geometry,
      relateditemid1,
      relateditemtype,
      feature_id,
      commit_id,
      form_version,
      status,
      sync_status,
      bursted,
      created,
      modified
    )
  }

  /**
   * Works like selectActive but is limited to one classification_id. FindByClassificationQuery
   * keeps the argument and binds it on each execution, so the query re-runs with the same value
   * whenever DomainItem changes.
   */
  public fun <T : Any> findByClassification(classification_id: String, mapper: (
    internalid: Long,
    id: String?,
    externalid: String?,
    app_id: String?,
    domainitemtype_id: String,
    domainitemstatus_id: String?,
    classification_id: String?,
    assignedtouser_id: String?,
    displayname: String?,
    values_json: String?,
    geometry: String?,
    relateditemid1: String?,
    relateditemtype: String?,
    feature_id: String?,
    commit_id: String?,
    form_version: Long?,
    status: String,
    sync_status: String,
    bursted: Boolean,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = FindByClassificationQuery(classification_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getBoolean(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!
    )
  }

  /**
   * The row's classification column is named classification_id_ so it does not shadow the method's
   * argument. For every returned row both hold the same value, because the SQL matches on
   * equality.
   */
  public fun findByClassification(classification_id: String): Query<tables.DomainItem> = findByClassification(classification_id) { internalid,
      id,
      externalid,
      app_id,
      domainitemtype_id,
      domainitemstatus_id,
      classification_id_,
      assignedtouser_id,
      displayname,
      values_json,
      geometry,
      relateditemid1,
      relateditemtype,
      feature_id,
      commit_id,
      form_version,
      status,
      sync_status,
      bursted,
      created,
      modified ->
    tables.DomainItem(
      internalid,
      id,
      externalid,
      app_id,
      domainitemtype_id,
      domainitemstatus_id,
      classification_id_,
      assignedtouser_id,
      displayname,
      values_json,
      geometry,
      relateditemid1,
      relateditemtype,
      feature_id,
      commit_id,
      form_version,
      status,
      sync_status,
      bursted,
      created,
      modified
    )
  }

  /**
   * Overwrites the editable fields and status of the one item found by internalid; id, type,
   * created and the other columns are left untouched. The eight arguments bind to the placeholders
   * in SQL order, not by parameter name, so any reordering of the SET list must be matched in the
   * binds. The result is the driver's affected-row count: 1 for a matching row, 0 when no row has
   * that internalid.
   */
  public fun updateForSave(values_json: String?, geometry: String?, displayname: String?, domainitemstatus_id: String?, status: String, sync_status: String, modified: Long, internalid: Long): QueryResult<Long> {
    val result = driver.execute(1808926477, """UPDATE DomainItem SET values_json = ?, geometry = ?, displayname = ?, domainitemstatus_id = ?, status = ?, sync_status = ?, modified = ? WHERE internalid = ?""", 8) {
      bindString(0, values_json)
      bindString(1, geometry)
      bindString(2, displayname)
      bindString(3, domainitemstatus_id)
      bindString(4, status)
      bindString(5, sync_status)
      bindLong(6, modified)
      bindLong(7, internalid)
    }
    // This runs even when no row changed, so DomainItem listeners re-run after every call. Inside
    // a transaction the notification is held until commit.
    notifyQueries(1808926477) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Live query behind findByClassification. Listeners attach to the DomainItem table key, so a
   * change to any DomainItem row, not only rows of this classification, triggers a re-run.
   */
  private inner class FindByClassificationQuery<out T : Any>(
    public val classification_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-303086650, """SELECT * FROM DomainItem WHERE classification_id = ? AND status != 'DELETED' ORDER BY modified DESC""", mapper, 1) {
      bindString(0, classification_id)
    }

    override fun toString(): String = "Records.sq:findByClassification"
  }

  /** The CREATE statements of Records.sq, run by the database's Schema. */
  public companion object : SqFile<RecordsQueries>(
    listOf(
    
    ),
  ) {
    override fun queries(driver: SqlDriver): RecordsQueries = RecordsQueries(driver)
  }
}
