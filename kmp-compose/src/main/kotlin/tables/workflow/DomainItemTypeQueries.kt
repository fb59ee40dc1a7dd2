/*
 * Stores DomainItemType rows in a thirteen-column table. Rows can be looked up by _id, form
 * definition, classification id or app id, or all listed together. Each lookup has a generic
 * overload that hands the columns in table order to a caller's mapper, and another overload that
 * builds DomainItemType from them. Reads use SELECT * by position and the insert uses VALUES
 * without column names. So the CREATE TABLE order, the mapper index order and the bind order must
 * stay in step.
 */
package tables.workflow

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * Inherits TransacterImpl, so several writes through this object can run inside one transaction
 * call.
 */
public class DomainItemTypeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only columns 0 and 1 (_id and name) are NOT NULL and carry !!. The other eleven may be null
   * and pass through as null. Because _id is the primary key, at most one row matches.
   */
  public fun <T : Any> findById(_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    formdefinition: String?,
    initialstatus_id: String?,
    domain_item_classification_id: String?,
    app_id: String?,
    geometry_type: String?,
    display_field: String?,
    source: String?,
    preSave: String?,
    postLoad: String?,
    onAttributeChanged: String?,
  ) -> T): Query<T> = FindByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * The trailing underscore on _id_ keeps the row's id apart from the method's _id argument.
   */
  public fun findById(_id: String): Query<DomainItemType> = findById(_id) { _id_,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged ->
    DomainItemType(
      _id_,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged
    )
  }

  /**
   * formdefinition has no unique constraint, so several types can share one and each of them is
   * returned. Rows whose formdefinition is NULL never match, since NULL = ? is not true in SQL.
   */
  public fun <T : Any> getDomainItemTypeByFormDefinitionId(formdefinition: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    formdefinition: String?,
    initialstatus_id: String?,
    domain_item_classification_id: String?,
    app_id: String?,
    geometry_type: String?,
    display_field: String?,
    source: String?,
    preSave: String?,
    postLoad: String?,
    onAttributeChanged: String?,
  ) -> T): Query<T> = GetDomainItemTypeByFormDefinitionIdQuery(formdefinition) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Uses the same builder as findById; here formdefinition_ is the renamed row value.
   */
  public fun getDomainItemTypeByFormDefinitionId(formdefinition: String): Query<DomainItemType> = getDomainItemTypeByFormDefinitionId(formdefinition) { _id,
      name,
      description,
      formdefinition_,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged ->
    DomainItemType(
      _id,
      name,
      description,
      formdefinition_,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged
    )
  }

  /**
   * Returns every type in one classification. There is no ORDER BY, so the order is not fixed.
   * Rows with a NULL classification never match.
   */
  public fun <T : Any> findByClassificationId(domain_item_classification_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    formdefinition: String?,
    initialstatus_id: String?,
    domain_item_classification_id: String?,
    app_id: String?,
    geometry_type: String?,
    display_field: String?,
    source: String?,
    preSave: String?,
    postLoad: String?,
    onAttributeChanged: String?,
  ) -> T): Query<T> = FindByClassificationIdQuery(domain_item_classification_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  public fun findByClassificationId(domain_item_classification_id: String): Query<DomainItemType> = findByClassificationId(domain_item_classification_id) { _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id_,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged ->
    DomainItemType(
      _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id_,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged
    )
  }

  /**
   * Returns every type with this app_id; for example, three types sharing app "a" give three rows.
   * Rows with a NULL app_id are left out.
   */
  public fun <T : Any> findByAppId(app_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    formdefinition: String?,
    initialstatus_id: String?,
    domain_item_classification_id: String?,
    app_id: String?,
    geometry_type: String?,
    display_field: String?,
    source: String?,
    preSave: String?,
    postLoad: String?,
    onAttributeChanged: String?,
  ) -> T): Query<T> = FindByAppIdQuery(app_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  public fun findByAppId(app_id: String): Query<DomainItemType> = findByAppId(app_id) { _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id_,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged ->
    DomainItemType(
      _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id_,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged
    )
  }

  /**
   * Uses the library's Query factory with the table-name array, so it listens on DomainItemType
   * like the lookups do. It has no WHERE or ORDER BY.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: String,
    name: String,
    description: String?,
    formdefinition: String?,
    initialstatus_id: String?,
    domain_item_classification_id: String?,
    app_id: String?,
    geometry_type: String?,
    display_field: String?,
    source: String?,
    preSave: String?,
    postLoad: String?,
    onAttributeChanged: String?,
  ) -> T): Query<T> = Query(-388560442, arrayOf("DomainItemType"), driver, "DomainItemType.sq", "selectAll", """SELECT * FROM DomainItemType""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Builds DomainItemType from each row, passing all thirteen columns, including the three that
   * default to null.
   */
  public fun selectAll(): Query<DomainItemType> = selectAll() { _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged ->
    DomainItemType(
      _id,
      name,
      description,
      formdefinition,
      initialstatus_id,
      domain_item_classification_id,
      app_id,
      geometry_type,
      display_field,
      source,
      preSave,
      postLoad,
      onAttributeChanged
    )
  }

  /**
   * The thirteen binds follow the table's column order. Changing that order in the CREATE TABLE
   * without renumbering these binds would shift values into the wrong columns. A row with the same
   * _id is replaced whole, so preSave, postLoad and onAttributeChanged left at their null defaults
   * overwrite any stored values with NULL.
   */
  public fun insertOrReplace(DomainItemType: DomainItemType): QueryResult<Long> {
    val result = driver.execute(961355417, """INSERT OR REPLACE INTO DomainItemType VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 13) {
      bindString(0, DomainItemType._id)
      bindString(1, DomainItemType.name)
      bindString(2, DomainItemType.description)
      bindString(3, DomainItemType.formdefinition)
      bindString(4, DomainItemType.initialstatus_id)
      bindString(5, DomainItemType.domain_item_classification_id)
      bindString(6, DomainItemType.app_id)
      bindString(7, DomainItemType.geometry_type)
      bindString(8, DomainItemType.display_field)
      bindString(9, DomainItemType.source)
      bindString(10, DomainItemType.preSave)
      bindString(11, DomainItemType.postLoad)
      bindString(12, DomainItemType.onAttributeChanged)
    }
    notifyQueries(961355417) { emit ->
      emit("DomainItemType")
    }
    return result
  }

  /**
   * Removes every type and notifies all open queries on the table, which then return empty
   * results.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(968705719, """DELETE FROM DomainItemType""", 0)
    notifyQueries(968705719) { emit ->
      emit("DomainItemType")
    }
    return result
  }

  /**
   * Rebinds the stored _id on each execute, so one Query object always asks for the same type.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val _id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Must match the string that notifyQueries emits in this class exactly. Otherwise this query
     * would never be told to refresh after a write.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-498354614, """SELECT * FROM DomainItemType WHERE _id = ?""", mapper, 1) {
      bindString(0, _id)
    }

    override fun toString(): String = "DomainItemType.sq:findById"
  }

  /**
   * Holds the formdefinition value that is bound on each run.
   */
  private inner class GetDomainItemTypeByFormDefinitionIdQuery<out T : Any>(
    public val formdefinition: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemType", listener = listener)
    }

    /**
     * Uses plain equality under SQLite's default text comparison, so case and whitespace must
     * agree with the stored text.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(523934161, """SELECT * FROM DomainItemType WHERE formdefinition = ?""", mapper, 1) {
      bindString(0, formdefinition)
    }

    /**
     * The label joins the .sq file name and the query name, and is what the query returns when
     * turned into text.
     */
    override fun toString(): String = "DomainItemType.sq:getDomainItemTypeByFormDefinitionId"
  }

  /**
   * Query class for findByClassificationId; it binds the stored id on each run.
   */
  private inner class FindByClassificationIdQuery<out T : Any>(
    public val domain_item_classification_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1753564816, """SELECT * FROM DomainItemType WHERE domain_item_classification_id = ?""", mapper, 1) {
      bindString(0, domain_item_classification_id)
    }

    override fun toString(): String = "DomainItemType.sq:findByClassificationId"
  }

  /**
   * Query class for findByAppId. Like the others, any write to DomainItemType re-runs it,
   * whichever app_id changed.
   */
  private inner class FindByAppIdQuery<out T : Any>(
    public val app_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1212715917, """SELECT * FROM DomainItemType WHERE app_id = ?""", mapper, 1) {
      bindString(0, app_id)
    }

    override fun toString(): String = "DomainItemType.sq:findByAppId"
  }

  /** The CREATE statements of DomainItemType.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemTypeQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemType (
        _id TEXT NOT NULL PRIMARY KEY,
        name TEXT NOT NULL,
        description TEXT,
        formdefinition TEXT,
        initialstatus_id TEXT,
        domain_item_classification_id TEXT,
        app_id TEXT,
        geometry_type TEXT,
        display_field TEXT,
        source TEXT,
        preSave TEXT,
        postLoad TEXT,
        onAttributeChanged TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Creates a new DomainItemTypeQueries bound to the given driver.
     */
    override fun queries(driver: SqlDriver): DomainItemTypeQueries = DomainItemTypeQueries(driver)
  }
}
