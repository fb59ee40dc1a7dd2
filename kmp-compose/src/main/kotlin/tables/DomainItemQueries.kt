/*
 * Reads and writes rows of the DomainItem table through an SqlDriver. Each read method builds an
 * inner Query subclass that holds its bound arguments, registers listeners on the tables its
 * SELECT reads, and runs the SQL only when executed, turning each cursor row into a caller-chosen
 * type or into a DomainItem. Each write method runs one statement with driver.execute and then
 * calls notifyQueries for "DomainItem", so every live read Query from this class is told to
 * re-run. findChildrenByDomainItemId also listens on DomainItemRelationship, so writes made
 * through DomainItemRelationshipQueries refresh it as well. The companion holds the table and
 * index definitions and creates instances of this class for a driver.
 */
package tables

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * Gets driver and notifyQueries from TransacterImpl, whose transaction blocks can wrap several of
 * these calls; inside such a block, the notifyQueries calls made here are held until the
 * transaction commits instead of reaching listeners at once.
 */
public class DomainItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the row whose primary key is domainItemInternalId, so at most one row comes back, and it
   * applies no status filter, so a row marked 'DELETED' is still returned. The cursor lambda reads
   * columns by position, which matches SELECT * only while the table keeps its CREATE TABLE order:
   * internalid at 0, domainitemtype_id at 4, form_version at 15, modified at 20. The !! calls sit
   * on exactly the primary key and the NOT NULL columns (0, 4 and 16 to 20), and form_version is
   * the one nullable Long.
   */
  public fun <T : Any> findByInternalId(domainItemInternalId: Long, mapper: (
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
  ) -> T): Query<T> = FindByInternalIdQuery(domainItemInternalId) { cursor ->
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
   * Passes the 21 values to DomainItem by position, so they must stay in the order of its
   * constructor; the five other DomainItem overloads in this class rely on the same order.
   */
  public fun findByInternalId(domainItemInternalId: Long): Query<DomainItem> = findByInternalId(domainItemInternalId) { internalid,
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
    DomainItem(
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
   * Matches on the id text column, which has the DomainItem_id index but no UNIQUE constraint, so
   * several rows can come back. Like findByInternalId, it keeps rows whose status is 'DELETED'.
   * Rows whose id is NULL are never found, because id = ? is not true for NULL in SQL.
   */
  public fun <T : Any> findById(id: String, mapper: (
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
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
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
   * The second lambda value is named id_ because the method's own parameter is already called id,
   * and reusing the name would shadow it.
   */
  public fun findById(id: String): Query<DomainItem> = findById(id) { internalid,
      id_,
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
    DomainItem(
      internalid,
      id_,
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
   * Returns the rows for one app_id whose status is anything but 'DELETED'. Rows with a NULL
   * app_id never match. The DomainItem_app index starts with app_id, so this query can use it as
   * well as the two-column query below.
   */
  public fun <T : Any> findByAppId(app_id: String, mapper: (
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
  ) -> T): Query<T> = FindByAppIdQuery(app_id) { cursor ->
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
   * app_id_ is the row's value; the bare app_id remains the method's filter argument.
   */
  public fun findByAppId(app_id: String): Query<DomainItem> = findByAppId(app_id) { internalid,
      id,
      externalid,
      app_id_,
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
    DomainItem(
      internalid,
      id,
      externalid,
      app_id_,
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
   * Requires both app_id and classification_id to match and status not to be 'DELETED'; a row with
   * a NULL classification_id is never returned, since NULL = ? is not true. The two equality tests
   * line up with the two columns of the DomainItem_app index.
   */
  public fun <T : Any> findByAppIdAndClassification(app_id: String, classification_id: String, mapper: (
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
  ) -> T): Query<T> = FindByAppIdAndClassificationQuery(app_id, classification_id) { cursor ->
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
   * app_id_ and classification_id_ keep the row's values apart from the two parameters of the same
   * names.
   */
  public fun findByAppIdAndClassification(app_id: String, classification_id: String): Query<DomainItem> = findByAppIdAndClassification(app_id, classification_id) { internalid,
      id,
      externalid,
      app_id_,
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
    DomainItem(
      internalid,
      id,
      externalid,
      app_id_,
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
   * Unlike the app_id queries, this one keeps rows whose status is 'DELETED'. For example, a row
   * with status 'DELETED' and sync_status 'UNSYNCED' is returned by findBySyncStatus("UNSYNCED")
   * together with the active rows. There is no ORDER BY, so the row order is whatever SQLite
   * yields.
   */
  public fun <T : Any> findBySyncStatus(sync_status: String, mapper: (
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
  ) -> T): Query<T> = FindBySyncStatusQuery(sync_status) { cursor ->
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
   * sync_status_ is the row's value; sync_status stays the filter argument.
   */
  public fun findBySyncStatus(sync_status: String): Query<DomainItem> = findBySyncStatus(sync_status) { internalid,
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
      sync_status_,
      bursted,
      created,
      modified ->
    DomainItem(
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
      sync_status_,
      bursted,
      created,
      modified
    )
  }

  /**
   * Returns the DomainItem rows linked as children of parent_domainitem_id through
   * DomainItemRelationship, skipping links whose status is 'DELETED'; the child item's own status
   * is not checked. Children are matched by internalid, since the join compares
   * DomainItem.internalid with child_domainitem_id. Two active link rows for the same parent and
   * child return the same child twice.
   */
  public fun <T : Any> findChildrenByDomainItemId(parent_domainitem_id: Long, mapper: (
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
  ) -> T): Query<T> = FindChildrenByDomainItemIdQuery(parent_domainitem_id) { cursor ->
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
   * Builds DomainItem values from the joined rows exactly as the other overloads do, because the
   * SELECT keeps the DomainItem columns at the same 21 positions.
   */
  public fun findChildrenByDomainItemId(parent_domainitem_id: Long): Query<DomainItem> = findChildrenByDomainItemId(parent_domainitem_id) { internalid,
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
    DomainItem(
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
   * Adds a row and leaves internalid out of the column list, so AUTOINCREMENT assigns it; read the
   * new key with lastInsertedId. status and sync_status have table defaults but must still be
   * passed, since all 20 other columns are listed. The returned QueryResult carries the row count
   * the driver reports for the INSERT.
   */
  public fun insert(id: String?, externalid: String?, app_id: String?, domainitemtype_id: String, domainitemstatus_id: String?, classification_id: String?, assignedtouser_id: String?, displayname: String?, values_json: String?, geometry: String?, relateditemid1: String?, relateditemtype: String?, feature_id: String?, commit_id: String?, form_version: Long?, status: String, sync_status: String, bursted: Boolean, created: Long, modified: Long): QueryResult<Long> {
    // The number is this statement's identifier, passed to driver.execute here and reused in
    // notifyQueries below. Bind indexes start at 0 and follow the column list in order, so
    // reordering that list means renumbering every bind call after it.
    val result = driver.execute(292969534, """INSERT INTO DomainItem(id, externalid, app_id, domainitemtype_id, domainitemstatus_id, classification_id, assignedtouser_id, displayname, values_json, geometry, relateditemid1, relateditemtype, feature_id, commit_id, form_version, status, sync_status, bursted, created, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 20) {
      bindString(0, id)
      bindString(1, externalid)
      bindString(2, app_id)
      bindString(3, domainitemtype_id)
      bindString(4, domainitemstatus_id)
      bindString(5, classification_id)
      bindString(6, assignedtouser_id)
      bindString(7, displayname)
      bindString(8, values_json)
      bindString(9, geometry)
      bindString(10, relateditemid1)
      bindString(11, relateditemtype)
      bindString(12, feature_id)
      bindString(13, commit_id)
      // form_version is the one nullable Long here; binding null stores SQL NULL.
      bindLong(14, form_version)
      bindString(15, status)
      bindString(16, sync_status)
      // bursted is stored in an INTEGER column, and the read queries turn it back into a Boolean
      // with getBoolean.
      bindBoolean(17, bursted)
      bindLong(18, created)
      bindLong(19, modified)
    }
    // Runs after the write so that the listeners every read query in this class registers on
    // "DomainItem" re-run and see the new row.
    notifyQueries(292969534) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Returns SQLite's last_insert_rowid(), which for this table is the internalid given by the most
   * recent successful insert on the same connection. Any later insert on that connection,
   * insertOrReplace included, changes it, so call it right after insert, for example inside the
   * same transaction. As an ExecutableQuery with no listeners, it is run once rather than
   * observed.
   */
  public fun lastInsertedId(): ExecutableQuery<Long> = Query(-1224796146, driver, "DomainItem.sq", "lastInsertedId", """SELECT last_insert_rowid()""") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Writes a whole DomainItem, internalid included. The only unique key is the primary key
   * internalid, since both indexes are non-unique, so REPLACE comes into play only when a row with
   * that internalid exists: SQLite deletes that row and inserts the new one, so every column takes
   * the passed value. With an internalid not yet in the table, the row is inserted under that key.
   */
  public fun insertOrReplace(DomainItem: DomainItem): QueryResult<Long> {
    // VALUES has no column list, so the 21 binds must follow the CREATE TABLE column order
    // exactly; adding or reordering a table column changes what each index here means.
    val result = driver.execute(1771311283, """INSERT OR REPLACE INTO DomainItem VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 21) {
      bindLong(0, DomainItem.internalid)
      bindString(1, DomainItem.id)
      bindString(2, DomainItem.externalid)
      bindString(3, DomainItem.app_id)
      bindString(4, DomainItem.domainitemtype_id)
      bindString(5, DomainItem.domainitemstatus_id)
      bindString(6, DomainItem.classification_id)
      bindString(7, DomainItem.assignedtouser_id)
      bindString(8, DomainItem.displayname)
      bindString(9, DomainItem.values_json)
      bindString(10, DomainItem.geometry)
      bindString(11, DomainItem.relateditemid1)
      bindString(12, DomainItem.relateditemtype)
      bindString(13, DomainItem.feature_id)
      bindString(14, DomainItem.commit_id)
      bindLong(15, DomainItem.form_version)
      bindString(16, DomainItem.status)
      bindString(17, DomainItem.sync_status)
      bindBoolean(18, DomainItem.bursted)
      bindLong(19, DomainItem.created)
      bindLong(20, DomainItem.modified)
    }
    notifyQueries(1771311283) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Sets domainitemstatus_id, which may be null, on the single row with this primary key; modified
   * and sync_status are left unchanged.
   */
  public fun updateDomainItemStatus(domainitemstatus_id: String?, internalid: Long): QueryResult<Long> {
    val result = driver.execute(-469785801, """UPDATE DomainItem SET domainitemstatus_id = ? WHERE internalid = ?""", 2) {
      bindString(0, domainitemstatus_id)
      bindLong(1, internalid)
    }
    notifyQueries(-469785801) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Replaces values_json, geometry and displayname together, and passing null clears a column.
   * modified takes exactly the value passed in. sync_status is not touched;
   * setSyncStatusToUnsynced is the separate call that marks a row 'UNSYNCED'.
   */
  public fun updateValues(values_json: String?, geometry: String?, displayname: String?, modified: Long, internalid: Long): QueryResult<Long> {
    val result = driver.execute(1632692496, """UPDATE DomainItem SET values_json = ?, geometry = ?, displayname = ?, modified = ? WHERE internalid = ?""", 5) {
      bindString(0, values_json)
      bindString(1, geometry)
      bindString(2, displayname)
      bindLong(3, modified)
      bindLong(4, internalid)
    }
    notifyQueries(1632692496) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Setting status to 'DELETED' here hides the row from findByAppId and
   * findByAppIdAndClassification, but not from findByInternalId, findById or findBySyncStatus.
   */
  public fun updateStatus(status: String, internalid: Long): QueryResult<Long> {
    val result = driver.execute(1564023776, """UPDATE DomainItem SET status = ? WHERE internalid = ?""", 2) {
      bindString(0, status)
      bindLong(1, internalid)
    }
    notifyQueries(1564023776) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Writes any sync_status string, whereas setSyncStatusToUnsynced and updateServerId write the
   * fixed values 'UNSYNCED' and 'SYNCED'.
   */
  public fun updateSyncStatus(sync_status: String, internalid: Long): QueryResult<Long> {
    val result = driver.execute(272292699, """UPDATE DomainItem SET sync_status = ? WHERE internalid = ?""", 2) {
      bindString(0, sync_status)
      bindLong(1, internalid)
    }
    notifyQueries(272292699) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Has the same effect as updateSyncStatus("UNSYNCED", internalid), but the value is fixed in the
   * SQL text, so only the key is bound.
   */
  public fun setSyncStatusToUnsynced(internalid: Long): QueryResult<Long> {
    val result = driver.execute(-723433768, """UPDATE DomainItem SET sync_status = 'UNSYNCED' WHERE internalid = ?""", 1) {
      bindLong(0, internalid)
    }
    notifyQueries(-723433768) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Changes only externalid; unlike updateServerId, it leaves id and sync_status as they were.
   */
  public fun updateExternalId(externalid: String?, internalid: Long): QueryResult<Long> {
    val result = driver.execute(-1273004652, """UPDATE DomainItem SET externalid = ? WHERE internalid = ?""", 2) {
      bindString(0, externalid)
      bindLong(1, internalid)
    }
    notifyQueries(-1273004652) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Stores one value in both id and externalid and sets sync_status to 'SYNCED' in the same
   * statement. The single argument is bound twice, at indexes 0 and 1. Example:
   * updateServerId("abc", 7) leaves row 7 with id and externalid both "abc" and sync_status
   * 'SYNCED'.
   */
  public fun updateServerId(id: String?, internalid: Long): QueryResult<Long> {
    val result = driver.execute(-151290836, """UPDATE DomainItem SET id = ?, externalid = ?, sync_status = 'SYNCED' WHERE internalid = ?""", 3) {
      bindString(0, id)
      bindString(1, id)
      bindLong(2, internalid)
    }
    notifyQueries(-151290836) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Removes the row whatever its status. DomainItemRelationship rows that name this internalid
   * remain until DomainItemRelationshipQueries.deleteByDomainItem removes them; while they remain,
   * the join in findChildrenByDomainItemId finds no DomainItem for them.
   */
  public fun deleteByInternalId(internalid: Long): QueryResult<Long> {
    val result = driver.execute(-794368065, """DELETE FROM DomainItem WHERE internalid = ?""", 1) {
      bindLong(0, internalid)
    }
    notifyQueries(-794368065) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Removes every row for app_id, including rows with status 'DELETED', which the app_id read
   * queries skip. Relationship rows are not touched.
   */
  public fun deleteByAppId(app_id: String): QueryResult<Long> {
    val result = driver.execute(442082229, """DELETE FROM DomainItem WHERE app_id = ?""", 1) {
      bindString(0, app_id)
    }
    notifyQueries(442082229) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Empties the table with no bound arguments, hence the parameter count of 0. AUTOINCREMENT keeps
   * its counter across the delete, so later inserts do not reuse earlier internalid values.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(507663441, """DELETE FROM DomainItem""", 0)
    notifyQueries(507663441) { emit ->
      emit("DomainItem")
    }
    return result
  }

  /**
   * Keeps the key for findByInternalId and hands the row mapper to Query, which applies it to each
   * row once execute runs. As an inner class, it uses the outer instance's driver.
   */
  private inner class FindByInternalIdQuery<out T : Any>(
    public val domainItemInternalId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers only on DomainItem, the one table its SELECT reads, so every notifyQueries call in
     * this class reaches it.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    /**
     * Names the same table as addListener, so a removed listener is taken off everywhere it was
     * added.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    /**
     * Runs the SELECT each time the Query executes, binding the key at index 0; the driver hands
     * the cursor to mapper, which walks the rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1189310477, """SELECT * FROM DomainItem WHERE internalid = ?""", mapper, 1) {
      bindLong(0, domainItemInternalId)
    }

    override fun toString(): String = "DomainItem.sq:findByInternalId"
  }

  /**
   * Same shape as FindByInternalIdQuery, keyed on the id text column instead.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1149341040, """SELECT * FROM DomainItem WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "DomainItem.sq:findById"
  }

  /**
   * Holds the app_id key; the 'DELETED' filter lives in its SQL, so it is not a bound argument.
   */
  private inner class FindByAppIdQuery<out T : Any>(
    public val app_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    /**
     * The status test is a literal in the SQL, so only app_id is bound and the parameter count is
     * 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(532718247, """SELECT * FROM DomainItem WHERE app_id = ? AND status != 'DELETED'""", mapper, 1) {
      bindString(0, app_id)
    }

    override fun toString(): String = "DomainItem.sq:findByAppId"
  }

  /**
   * Holds two keys, bound in the order their placeholders appear.
   */
  private inner class FindByAppIdAndClassificationQuery<out T : Any>(
    public val app_id: String,
    public val classification_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    /**
     * app_id goes to index 0 and classification_id to index 1, matching the WHERE clause from left
     * to right.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1092048310, """SELECT * FROM DomainItem WHERE app_id = ? AND classification_id = ? AND status != 'DELETED'""", mapper, 2) {
      bindString(0, app_id)
      bindString(1, classification_id)
    }

    override fun toString(): String = "DomainItem.sq:findByAppIdAndClassification"
  }

  /**
   * Keyed on sync_status alone; its SQL has no status filter.
   */
  private inner class FindBySyncStatusQuery<out T : Any>(
    public val sync_status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(588091842, """SELECT * FROM DomainItem WHERE sync_status = ?""", mapper, 1) {
      bindString(0, sync_status)
    }

    override fun toString(): String = "DomainItem.sq:findBySyncStatus"
  }

  /**
   * Reads two tables, and its key is compared with DomainItemRelationship.parent_domainitem_id.
   */
  private inner class FindChildrenByDomainItemIdQuery<out T : Any>(
    public val parent_domainitem_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both tables, so it re-runs after a DomainItem write here or after any write in
     * DomainItemRelationshipQueries, since those writes emit only "DomainItemRelationship".
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItem", "DomainItemRelationship", listener = listener)
    }

    /**
     * Removes the listener from the same two tables it was added to.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItem", "DomainItemRelationship", listener = listener)
    }

    /**
     * Selects DomainItem.* rather than *, so the relationship columns are not appended and the 21
     * column positions stay as the mapper reads them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1444496742, """SELECT DomainItem.* FROM DomainItem JOIN DomainItemRelationship ON DomainItem.internalid = DomainItemRelationship.child_domainitem_id WHERE DomainItemRelationship.parent_domainitem_id = ? AND DomainItemRelationship.status != 'DELETED'""", mapper, 1) {
      bindLong(0, parent_domainitem_id)
    }

    override fun toString(): String = "DomainItem.sq:findChildrenByDomainItemId"
  }

  /** The CREATE statements of DomainItem.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItem (
        internalid INTEGER PRIMARY KEY AUTOINCREMENT,
        id TEXT,
        externalid TEXT,
        app_id TEXT,
        domainitemtype_id TEXT NOT NULL,
        domainitemstatus_id TEXT,
        classification_id TEXT,
        assignedtouser_id TEXT,
        displayname TEXT,
        values_json TEXT,
        geometry TEXT,
        relateditemid1 TEXT,
        relateditemtype TEXT,
        feature_id TEXT,
        commit_id TEXT,
        form_version INTEGER,
        status TEXT NOT NULL DEFAULT 'ACTIVE',
        sync_status TEXT NOT NULL DEFAULT 'SYNCED',
        bursted INTEGER NOT NULL DEFAULT 0,
        created INTEGER NOT NULL DEFAULT 0,
        modified INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    """
    CREATE INDEX IF NOT EXISTS DomainItem_id ON DomainItem(id)
    """.trimIndent(),
    """
    CREATE INDEX IF NOT EXISTS DomainItem_app ON DomainItem(app_id, classification_id)
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new DomainItemQueries bound to the given driver.
     */
    override fun queries(driver: SqlDriver): DomainItemQueries = DomainItemQueries(driver)
  }
}
