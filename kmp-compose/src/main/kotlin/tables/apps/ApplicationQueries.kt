/*
 * Reads and writes the Application table through a SqlDelight driver. Each of the four reads comes
 * in two forms: a generic one that hands the 18 columns of each row to a caller's lambda, and a
 * plain one whose lambda builds an Application. Reads return lazy Query objects that listen on the
 * "Application" table. Every write runs its statement and then notifies that table, so live
 * queries re-run after any insert, update or delete.
 */
package tables.apps

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * Has no fields of its own; every method goes straight to the given driver, so instances on one
 * driver share its data and listeners.
 */
public class ApplicationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The SQL is SELECT *, so cursor index i is the i-th column of the CREATE TABLE, and indexes 0
   * to 17 must keep that order. Only id, appId and title get !!, matching the NOT NULL columns,
   * and lastOpened is read with getLong at index 14. Rows come back sorted by title.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    appId: String,
    title: String,
    description: String?,
    projectId: String?,
    documentRootId: String?,
    rootDocumentId: String?,
    formDefinitionId: String?,
    iconPath: String?,
    statusName: String?,
    startDate: String?,
    targetDate: String?,
    location: String?,
    syncStatus: String?,
    lastOpened: Long?,
    parentAppId: String?,
    applicationPicturePath: String?,
    lastCustomFieldsSync: String?,
  ) -> T): Query<T> = Query(-1282402073, arrayOf("Application"), driver, "Application.sq", "selectAll", """SELECT * FROM Application ORDER BY title""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * The lambda parameters are purely positional, so reordering them would silently swap String
   * fields.
   */
  public fun selectAll(): Query<Application> = selectAll() { id,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync ->
    Application(
      id,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync
    )
  }

  /**
   * Uses the same column mapping as selectAll, with the SQL and binding in FindByIdQuery. id is
   * the primary key, so the query yields at most one row, and an unknown id yields none rather
   * than an error.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    appId: String,
    title: String,
    description: String?,
    projectId: String?,
    documentRootId: String?,
    rootDocumentId: String?,
    formDefinitionId: String?,
    iconPath: String?,
    statusName: String?,
    startDate: String?,
    targetDate: String?,
    location: String?,
    syncStatus: String?,
    lastOpened: Long?,
    parentAppId: String?,
    applicationPicturePath: String?,
    lastCustomFieldsSync: String?,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * The row's id is named id_ so it does not shadow the argument; for every returned row the two
   * are equal.
   */
  public fun findById(id: String): Query<Application> = findById(id) { id_,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync ->
    Application(
      id_,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync
    )
  }

  /**
   * appId has no UNIQUE constraint, so several rows may share it and come back in no set order.
   */
  public fun <T : Any> findByAppId(appId: String, mapper: (
    id: String,
    appId: String,
    title: String,
    description: String?,
    projectId: String?,
    documentRootId: String?,
    rootDocumentId: String?,
    formDefinitionId: String?,
    iconPath: String?,
    statusName: String?,
    startDate: String?,
    targetDate: String?,
    location: String?,
    syncStatus: String?,
    lastOpened: Long?,
    parentAppId: String?,
    applicationPicturePath: String?,
    lastCustomFieldsSync: String?,
  ) -> T): Query<T> = FindByAppIdQuery(appId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * appId_ keeps the argument unshadowed; a caller expecting one row must handle duplicates.
   */
  public fun findByAppId(appId: String): Query<Application> = findByAppId(appId) { id,
      appId_,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync ->
    Application(
      id,
      appId_,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId,
      applicationPicturePath,
      lastCustomFieldsSync
    )
  }

  /**
   * The SQL tests equality, so rows whose parentAppId is NULL never match; they are reachable only
   * through selectAll or the other finders. Results are sorted by title.
   */
  public fun <T : Any> findChildren(parentAppId: String, mapper: (
    id: String,
    appId: String,
    title: String,
    description: String?,
    projectId: String?,
    documentRootId: String?,
    rootDocumentId: String?,
    formDefinitionId: String?,
    iconPath: String?,
    statusName: String?,
    startDate: String?,
    targetDate: String?,
    location: String?,
    syncStatus: String?,
    lastOpened: Long?,
    parentAppId: String?,
    applicationPicturePath: String?,
    lastCustomFieldsSync: String?,
  ) -> T): Query<T> = FindChildrenQuery(parentAppId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * parentAppId_ is the row's own value, equal to the argument for each returned row.
   */
  public fun findChildren(parentAppId: String): Query<Application> = findChildren(parentAppId) { id,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId_,
      applicationPicturePath,
      lastCustomFieldsSync ->
    Application(
      id,
      appId,
      title,
      description,
      projectId,
      documentRootId,
      rootDocumentId,
      formDefinitionId,
      iconPath,
      statusName,
      startDate,
      targetDate,
      location,
      syncStatus,
      lastOpened,
      parentAppId_,
      applicationPicturePath,
      lastCustomFieldsSync
    )
  }

  /**
   * Sets lastOpened on every row with this appId, since appId is not unique, and a null value
   * clears the column. The result is the driver's count of updated rows, for example 0 for an
   * unknown appId.
   */
  public fun updateLastOpened(lastOpened: Long?, appId: String): QueryResult<Long> {
    val result = driver.execute(531344422, """UPDATE Application SET lastOpened = ? WHERE appId = ?""", 2) {
      bindLong(0, lastOpened)
      bindString(1, appId)
    }
    // Notifying after the statement, under the table name the reads listen on, makes live
    // Application queries re-run and see the new value.
    notifyQueries(531344422) { emit ->
      emit("Application")
    }
    return result
  }

  /**
   * Follows the same pattern as updateLastOpened: every matching row gets the new syncStatus, null
   * clears it, and listeners are notified afterwards.
   */
  public fun updateSyncStatus(syncStatus: String?, appId: String): QueryResult<Long> {
    val result = driver.execute(812803060, """UPDATE Application SET syncStatus = ? WHERE appId = ?""", 2) {
      bindString(0, syncStatus)
      bindString(1, appId)
    }
    notifyQueries(812803060) { emit ->
      emit("Application")
    }
    return result
  }

  /**
   * The primary key id is the only uniqueness rule, so an existing id makes the whole row be
   * rewritten from the argument. For example, re-inserting with lastOpened null erases that id's
   * stored lastOpened. A new id with an existing appId adds a second row instead.
   */
  public fun insertOrReplace(Application: Application): QueryResult<Long> {
    // VALUES names no columns, so indexes 0 to 17 must follow the CREATE TABLE order.
    val result = driver.execute(-1536388870, """INSERT OR REPLACE INTO Application VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 18) {
      bindString(0, Application.id)
      bindString(1, Application.appId)
      bindString(2, Application.title)
      bindString(3, Application.description)
      bindString(4, Application.projectId)
      bindString(5, Application.documentRootId)
      bindString(6, Application.rootDocumentId)
      bindString(7, Application.formDefinitionId)
      bindString(8, Application.iconPath)
      bindString(9, Application.statusName)
      bindString(10, Application.startDate)
      bindString(11, Application.targetDate)
      bindString(12, Application.location)
      bindString(13, Application.syncStatus)
      bindLong(14, Application.lastOpened)
      bindString(15, Application.parentAppId)
      bindString(16, Application.applicationPicturePath)
      bindString(17, Application.lastCustomFieldsSync)
    }
    notifyQueries(-1536388870) { emit ->
      emit("Application")
    }
    return result
  }

  /**
   * Deletes all rows sharing this appId. Application_WebMapConfig rows with that appId stay,
   * because no foreign key links the tables.
   */
  public fun deleteByAppId(appId: String): QueryResult<Long> {
    val result = driver.execute(-602699332, """DELETE FROM Application WHERE appId = ?""", 1) {
      bindString(0, appId)
    }
    notifyQueries(-602699332) { emit ->
      emit("Application")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(74864088, """DELETE FROM Application""", 0)
    notifyQueries(74864088) { emit ->
      emit("Application")
    }
    return result
  }

  /**
   * Binds id each time the query executes, so results reflect current rows. Listeners are keyed by
   * the same table name the writes notify.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Application", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Application", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-527188215, """SELECT * FROM Application WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "Application.sq:findById"
  }

  private inner class FindByAppIdQuery<out T : Any>(
    public val appId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Application", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Application", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1224367726, """SELECT * FROM Application WHERE appId = ?""", mapper, 1) {
      bindString(0, appId)
    }

    override fun toString(): String = "Application.sq:findByAppId"
  }

  private inner class FindChildrenQuery<out T : Any>(
    public val parentAppId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Application", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Application", listener = listener)
    }

    /**
     * Among rows with equal titles, the order is undefined.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-18002506, """SELECT * FROM Application WHERE parentAppId = ? ORDER BY title""", mapper, 1) {
      bindString(0, parentAppId)
    }

    override fun toString(): String = "Application.sq:findChildren"
  }

  /** The CREATE statements of Application.sq, run by the database's Schema. */
  public companion object : SqFile<ApplicationQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Application (
        id TEXT NOT NULL PRIMARY KEY,
        appId TEXT NOT NULL,
        title TEXT NOT NULL,
        description TEXT,
        projectId TEXT,
        documentRootId TEXT,
        rootDocumentId TEXT,
        formDefinitionId TEXT,
        iconPath TEXT,
        statusName TEXT,
        startDate TEXT,
        targetDate TEXT,
        location TEXT,
        syncStatus TEXT,
        lastOpened INTEGER,
        parentAppId TEXT,
        applicationPicturePath TEXT,
        lastCustomFieldsSync TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Each call builds a new ApplicationQueries over the given driver. CREATE TABLE IF NOT EXISTS
     * leaves an existing table unchanged, so edits to that text do not reach existing databases.
     */
    override fun queries(driver: SqlDriver): ApplicationQueries = ApplicationQueries(driver)
  }
}
