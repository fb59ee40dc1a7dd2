/*
 * Reads and writes file attachments in the DomainItemAttachment table through a SQLDelight
 * SqlDriver. Each attachment is tied to a record by the pair related_id and related_type, and
 * carries a lifecycle status and a sync_status. Every find method has two forms: one takes a
 * mapper over the 20 columns, the other builds DomainItemAttachment. Both forms wrap a private
 * inner Query class that binds the arguments and runs the SELECT. Those Query objects listen on
 * the table name, and every write ends with notifyQueries for that name, so observed results
 * re-run after each write.
 */
package tables.records

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * Extending TransacterImpl lets callers group these statements with transaction { }. It also
 * supplies the notifyQueries that every write below calls.
 */
public class DomainItemAttachmentQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns a Query of one related record's ACTIVE attachments that match is_signature, in _id
   * order. Nothing runs until the Query is executed. For example, (42, "DomainItem", false) yields
   * the active non-signature files of record 42. The lambda reads columns by position 0..19 in
   * CREATE TABLE order, because SELECT * returns them in that order. It applies !! only to NOT
   * NULL columns, so adding or reordering a table column shifts every index here.
   */
  public fun <T : Any> findActiveByRelated(related_id: Long, related_type: String, is_signature: Boolean, mapper: (
    _id: Long,
    related_id: Long,
    related_type: String,
    attributedefinition_id: String?,
    server_id: String?,
    file_global_id: String?,
    folder_id: String?,
    name: String?,
    filename: String,
    extension: String?,
    file_path: String?,
    content_type: String?,
    size: Long?,
    description: String?,
    type: String,
    is_signature: Boolean,
    status: String,
    sync_status: String,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = FindActiveByRelatedQuery(related_id, related_type, is_signature) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getBoolean(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!
    )
  }

  /**
   * Same query, with each row turned into a DomainItemAttachment. The trailing-underscore names
   * only avoid shadowing this function's parameters; their values come from the row, not from the
   * arguments.
   */
  public fun findActiveByRelated(related_id: Long, related_type: String, is_signature: Boolean): Query<DomainItemAttachment> = findActiveByRelated(related_id, related_type, is_signature) { _id,
      related_id_,
      related_type_,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature_,
      status,
      sync_status,
      created,
      modified ->
    DomainItemAttachment(
      _id,
      related_id_,
      related_type_,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature_,
      status,
      sync_status,
      created,
      modified
    )
  }

  /**
   * Like findActiveByRelated, but filtered by attributedefinition_id instead of is_signature, so
   * signature and non-signature rows both come back. Rows whose attributedefinition_id is NULL
   * never match, because SQL's NULL = ? is never true, even though that column is nullable.
   */
  public fun <T : Any> findActiveByRelatedAndAttribute(related_id: Long, related_type: String, attributedefinition_id: String, mapper: (
    _id: Long,
    related_id: Long,
    related_type: String,
    attributedefinition_id: String?,
    server_id: String?,
    file_global_id: String?,
    folder_id: String?,
    name: String?,
    filename: String,
    extension: String?,
    file_path: String?,
    content_type: String?,
    size: Long?,
    description: String?,
    type: String,
    is_signature: Boolean,
    status: String,
    sync_status: String,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = FindActiveByRelatedAndAttributeQuery(related_id, related_type, attributedefinition_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getBoolean(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!
    )
  }

  /**
   * DomainItemAttachment form of findActiveByRelatedAndAttribute. It maps the same column
   * positions as the generic overload.
   */
  public fun findActiveByRelatedAndAttribute(related_id: Long, related_type: String, attributedefinition_id: String): Query<DomainItemAttachment> = findActiveByRelatedAndAttribute(related_id, related_type, attributedefinition_id) { _id,
      related_id_,
      related_type_,
      attributedefinition_id_,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status,
      created,
      modified ->
    DomainItemAttachment(
      _id,
      related_id_,
      related_type_,
      attributedefinition_id_,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status,
      created,
      modified
    )
  }

  /**
   * Looks up one row by primary key with no status filter, so inactive rows are returned too. The
   * Query yields zero or one row, and an unknown id gives an empty result rather than an error.
   */
  public fun <T : Any> findById(_id: Long, mapper: (
    _id: Long,
    related_id: Long,
    related_type: String,
    attributedefinition_id: String?,
    server_id: String?,
    file_global_id: String?,
    folder_id: String?,
    name: String?,
    filename: String,
    extension: String?,
    file_path: String?,
    content_type: String?,
    size: Long?,
    description: String?,
    type: String,
    is_signature: Boolean,
    status: String,
    sync_status: String,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = FindByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getBoolean(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!
    )
  }

  /**
   * DomainItemAttachment form of findById. Here _id_ is the row's id, which on a match equals the
   * argument.
   */
  public fun findById(_id: Long): Query<DomainItemAttachment> = findById(_id) { _id_,
      related_id,
      related_type,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status,
      created,
      modified ->
    DomainItemAttachment(
      _id_,
      related_id,
      related_type,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status,
      created,
      modified
    )
  }

  /**
   * Returns every row with the given sync_status, across all related records and all statuses
   * (inactive rows included), in _id order. For example, "UNSYNCED", the column's default value.
   */
  public fun <T : Any> findBySyncStatus(sync_status: String, mapper: (
    _id: Long,
    related_id: Long,
    related_type: String,
    attributedefinition_id: String?,
    server_id: String?,
    file_global_id: String?,
    folder_id: String?,
    name: String?,
    filename: String,
    extension: String?,
    file_path: String?,
    content_type: String?,
    size: Long?,
    description: String?,
    type: String,
    is_signature: Boolean,
    status: String,
    sync_status: String,
    created: Long,
    modified: Long,
  ) -> T): Query<T> = FindBySyncStatusQuery(sync_status) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getBoolean(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!
    )
  }

  /**
   * DomainItemAttachment form of findBySyncStatus.
   */
  public fun findBySyncStatus(sync_status: String): Query<DomainItemAttachment> = findBySyncStatus(sync_status) { _id,
      related_id,
      related_type,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status_,
      created,
      modified ->
    DomainItemAttachment(
      _id,
      related_id,
      related_type,
      attributedefinition_id,
      server_id,
      file_global_id,
      folder_id,
      name,
      filename,
      extension,
      file_path,
      content_type,
      size,
      description,
      type,
      is_signature,
      status,
      sync_status_,
      created,
      modified
    )
  }

  /**
   * Adds one row and returns the driver's count of changed rows, not the new id; read the id with
   * lastInsertedId. _id is omitted so AUTOINCREMENT assigns it. Every other column is bound, so
   * the table defaults never apply here: related_type 'DomainItem', status 'ACTIVE', sync_status
   * 'UNSYNCED' and is_signature 0. Callers must pass those values themselves.
   */
  public fun insert(related_id: Long, related_type: String, attributedefinition_id: String?, server_id: String?, file_global_id: String?, folder_id: String?, name: String?, filename: String, extension: String?, file_path: String?, content_type: String?, size: Long?, description: String?, type: String, is_signature: Boolean, status: String, sync_status: String, created: Long, modified: Long): QueryResult<Long> {
    // Bind indexes are zero-based and follow the column list, and the count 19 equals the number
    // of placeholders. A null argument binds as SQL NULL.
    val result = driver.execute(1296079105, """INSERT INTO DomainItemAttachment(related_id, related_type, attributedefinition_id, server_id, file_global_id, folder_id, name, filename, extension, file_path, content_type, size, description, type, is_signature, status, sync_status, created, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 19) {
      bindLong(0, related_id)
      bindString(1, related_type)
      bindString(2, attributedefinition_id)
      bindString(3, server_id)
      bindString(4, file_global_id)
      bindString(5, folder_id)
      bindString(6, name)
      bindString(7, filename)
      bindString(8, extension)
      bindString(9, file_path)
      bindString(10, content_type)
      bindLong(11, size)
      bindString(12, description)
      bindString(13, type)
      bindBoolean(14, is_signature)
      bindString(15, status)
      bindString(16, sync_status)
      bindLong(17, created)
      bindLong(18, modified)
    }
    // Runs after the statement has executed and tells every Query listening on the
    // DomainItemAttachment table to re-query. The same number given to execute above is passed
    // here.
    notifyQueries(1296079105) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Runs SQLite's last_insert_rowid(), which reports the rowid of the latest insert on the same
   * connection. Call it right after insert, inside the same transaction, to get that row's _id. It
   * has no listener, so it is not observed and does not re-run on writes.
   */
  public fun lastInsertedId(): ExecutableQuery<Long> = Query(-2098339375, driver, "DomainItemAttachment.sq", "lastInsertedId", """SELECT last_insert_rowid()""") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Replaces one row's file fields and sync data by _id. related_id, related_type, folder_id,
   * name, is_signature, status and created stay as they are. Every nullable argument is written,
   * so passing null clears that column instead of keeping its old value. The result is the
   * changed-row count, which is 0 for an unknown _id.
   */
  public fun updateFile(filename: String, extension: String?, file_path: String?, content_type: String?, size: Long?, type: String, attributedefinition_id: String?, server_id: String?, file_global_id: String?, description: String?, sync_status: String, modified: Long, _id: Long): QueryResult<Long> {
    val result = driver.execute(-834566099, """UPDATE DomainItemAttachment SET filename = ?, extension = ?, file_path = ?, content_type = ?, size = ?, type = ?, attributedefinition_id = ?, server_id = ?, file_global_id = ?, description = ?, sync_status = ?, modified = ? WHERE _id = ?""", 13) {
      bindString(0, filename)
      bindString(1, extension)
      bindString(2, file_path)
      bindString(3, content_type)
      bindLong(4, size)
      bindString(5, type)
      bindString(6, attributedefinition_id)
      bindString(7, server_id)
      bindString(8, file_global_id)
      bindString(9, description)
      bindString(10, sync_status)
      bindLong(11, modified)
      bindLong(12, _id)
    }
    notifyQueries(-834566099) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Sets the description together with sync_status and modified in one statement, so the new sync
   * state and time land with the change. A null description clears the column.
   */
  public fun updateDescription(description: String?, sync_status: String, modified: Long, _id: Long): QueryResult<Long> {
    val result = driver.execute(1145813035, """UPDATE DomainItemAttachment SET description = ?, sync_status = ?, modified = ? WHERE _id = ?""", 4) {
      bindString(0, description)
      bindString(1, sync_status)
      bindLong(2, modified)
      bindLong(3, _id)
    }
    notifyQueries(1145813035) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Changes one row's lifecycle status without deleting it. Any value other than 'ACTIVE' removes
   * the row from both findActive queries, but findById and findBySyncStatus still return it.
   */
  public fun updateStatus(status: String, sync_status: String, modified: Long, _id: Long): QueryResult<Long> {
    val result = driver.execute(1522891363, """UPDATE DomainItemAttachment SET status = ?, sync_status = ?, modified = ? WHERE _id = ?""", 4) {
      bindString(0, status)
      bindString(1, sync_status)
      bindLong(2, modified)
      bindLong(3, _id)
    }
    notifyQueries(1522891363) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Sets only sync_status. Unlike the other updates, it leaves modified unchanged.
   */
  public fun updateSyncStatus(sync_status: String, _id: Long): QueryResult<Long> {
    val result = driver.execute(-1684127650, """UPDATE DomainItemAttachment SET sync_status = ? WHERE _id = ?""", 2) {
      bindString(0, sync_status)
      bindLong(1, _id)
    }
    notifyQueries(-1684127650) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Matches on server_id, so every row sharing that server_id changes, and a row whose server_id
   * is NULL never does. The returned count tells how many rows matched.
   */
  public fun updateSyncStatusByServerId(sync_status: String, server_id: String): QueryResult<Long> {
    val result = driver.execute(1813863475, """UPDATE DomainItemAttachment SET sync_status = ? WHERE server_id = ?""", 2) {
      bindString(0, sync_status)
      bindString(1, server_id)
    }
    notifyQueries(1813863475) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Same as updateSyncStatusByServerId, but keyed on file_global_id, with the same NULL and
   * multiple-row behaviour.
   */
  public fun updateSyncStatusByFileGlobalId(sync_status: String, file_global_id: String): QueryResult<Long> {
    val result = driver.execute(1565029295, """UPDATE DomainItemAttachment SET sync_status = ? WHERE file_global_id = ?""", 2) {
      bindString(0, sync_status)
      bindString(1, file_global_id)
    }
    notifyQueries(1565029295) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Removes one row by _id. The count is 0 when no row has that id, and listeners are notified
   * even then.
   */
  public fun deleteById(_id: Long): QueryResult<Long> {
    val result = driver.execute(1225849445, """DELETE FROM DomainItemAttachment WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(1225849445) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Removes every attachment of one related record whatever its status or sync_status, so rows not
   * yet synced are removed too.
   */
  public fun deleteByRelated(related_id: Long, related_type: String): QueryResult<Long> {
    val result = driver.execute(214002977, """DELETE FROM DomainItemAttachment WHERE related_id = ? AND related_type = ?""", 2) {
      bindLong(0, related_id)
      bindString(1, related_type)
    }
    notifyQueries(214002977) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Empties the table. Because the column uses AUTOINCREMENT, SQLite will not hand out earlier _id
   * values again afterwards.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-237552466, """DELETE FROM DomainItemAttachment""", 0)
    notifyQueries(-237552466) { emit ->
      emit("DomainItemAttachment")
    }
    return result
  }

  /**
   * Query behind findActiveByRelated. It is an inner class so it can use the outer driver, and it
   * keeps the arguments it binds each time it runs.
   */
  private inner class FindActiveByRelatedQuery<out T : Any>(
    public val related_id: Long,
    public val related_type: String,
    public val is_signature: Boolean,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the whole table, so a write to any attachment row re-runs this query, not only
     * writes to the matching related record.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemAttachment", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemAttachment", listener = listener)
    }

    /**
     * status is fixed to the literal 'ACTIVE' in the SQL. The three binds follow placeholder
     * order, and is_signature binds as a boolean against the INTEGER column.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-141351123, """SELECT * FROM DomainItemAttachment WHERE related_id = ? AND related_type = ? AND status = 'ACTIVE' AND is_signature = ? ORDER BY _id""", mapper, 3) {
      bindLong(0, related_id)
      bindString(1, related_type)
      bindBoolean(2, is_signature)
    }

    override fun toString(): String = "DomainItemAttachment.sq:findActiveByRelated"
  }

  /**
   * Query behind findActiveByRelatedAndAttribute. Its attributedefinition_id is non-null, so it
   * always binds a value and can never select rows where that column is NULL.
   */
  private inner class FindActiveByRelatedAndAttributeQuery<out T : Any>(
    public val related_id: Long,
    public val related_type: String,
    public val attributedefinition_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemAttachment", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemAttachment", listener = listener)
    }

    /**
     * Same filter as FindActiveByRelatedQuery except that the attribute replaces is_signature.
     * 'ACTIVE' is again a literal, so only the three arguments are bound.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-379415982, """SELECT * FROM DomainItemAttachment WHERE related_id = ? AND related_type = ? AND attributedefinition_id = ? AND status = 'ACTIVE' ORDER BY _id""", mapper, 3) {
      bindLong(0, related_id)
      bindString(1, related_type)
      bindString(2, attributedefinition_id)
    }

    override fun toString(): String = "DomainItemAttachment.sq:findActiveByRelatedAndAttribute"
  }

  /**
   * Query behind findById. Its only argument is the primary key.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemAttachment", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemAttachment", listener = listener)
    }

    /**
     * No ORDER BY is needed, because _id is the primary key and at most one row can come back.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1230002829, """SELECT * FROM DomainItemAttachment WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "DomainItemAttachment.sq:findById"
  }

  /**
   * Query behind findBySyncStatus. Like the others, it listens on the whole table.
   */
  private inner class FindBySyncStatusQuery<out T : Any>(
    public val sync_status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemAttachment", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemAttachment", listener = listener)
    }

    /**
     * ORDER BY _id gives insertion order, since AUTOINCREMENT ids only grow.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1368328507, """SELECT * FROM DomainItemAttachment WHERE sync_status = ? ORDER BY _id""", mapper, 1) {
      bindString(0, sync_status)
    }

    override fun toString(): String = "DomainItemAttachment.sq:findBySyncStatus"
  }

  /** The CREATE statements of DomainItemAttachment.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemAttachmentQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemAttachment (
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        related_id INTEGER NOT NULL,
        related_type TEXT NOT NULL DEFAULT 'DomainItem',
        attributedefinition_id TEXT,
        server_id TEXT,
        file_global_id TEXT,
        folder_id TEXT,
        name TEXT,
        filename TEXT NOT NULL,
        extension TEXT,
        file_path TEXT,
        content_type TEXT,
        size INTEGER,
        description TEXT,
        type TEXT NOT NULL,
        is_signature INTEGER NOT NULL DEFAULT 0,
        status TEXT NOT NULL DEFAULT 'ACTIVE',
        sync_status TEXT NOT NULL DEFAULT 'UNSYNCED',
        created INTEGER NOT NULL,
        modified INTEGER NOT NULL
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds the queries over whatever driver the Schema passes. The CREATE statement uses IF NOT
     * EXISTS, so running it on an existing database leaves the table and its rows untouched.
     */
    override fun queries(driver: SqlDriver): DomainItemAttachmentQueries = DomainItemAttachmentQueries(driver)
  }
}
