/*
 * Reads and writes the AttributeDefinition table through a SqlDriver. Each finder comes in two
 * overloads. One passes the fourteen columns of every row, read by position, to a mapper the
 * caller supplies. The other builds AttributeDefinition values through that first overload.
 * Finders return Query objects backed by private inner classes, which bind parameters only when
 * the query is executed and listen on the table name. Writes run one statement and then notify
 * those listeners, and the column order set by the CREATE statement governs both reads and writes.
 */
package tables.forms

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * Extends TransacterImpl so callers can group several writes in one transaction; the write methods
 * use the inherited notifyQueries to alert listeners.
 */
public class AttributeDefinitionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps each row by position. Indexes 0 to 13 follow the CREATE TABLE column order because the
   * query is SELECT *, so any added or reordered column means changing these indexes and the
   * insert bindings together. Only NOT NULL columns use !!. Since id is the primary key, the
   * result has zero or one row: for an unknown id, executeAsOneOrNull returns null and
   * executeAsOne throws.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    formdefinition_id: String,
    displaygroup_id: String?,
    columnname: String,
    displayname: String?,
    fieldtype: String,
    domainname: String?,
    required: Boolean,
    readonly: Boolean,
    hidden: Boolean,
    defaultvalue: String?,
    displayorder: Long,
    config_json: String?,
    parent_id: String?,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the outer id argument; the fourteen
   * values go to AttributeDefinition in column order.
   */
  public fun findById(id: String): Query<AttributeDefinition> = findById(id) { id_,
      formdefinition_id,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id ->
    AttributeDefinition(
      id_,
      formdefinition_id,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id
    )
  }

  /**
   * Returns every attribute of one form sorted ascending by displayorder. For example, rows with
   * displayorder 2, 0 and 1 come back as 0, 1, 2, and rows with equal displayorder have no defined
   * relative order. An unknown formdefinition_id gives an empty list, not an error.
   */
  public fun <T : Any> findByFormDefinitionId(formdefinition_id: String, mapper: (
    id: String,
    formdefinition_id: String,
    displaygroup_id: String?,
    columnname: String,
    displayname: String?,
    fieldtype: String,
    domainname: String?,
    required: Boolean,
    readonly: Boolean,
    hidden: Boolean,
    defaultvalue: String?,
    displayorder: Long,
    config_json: String?,
    parent_id: String?,
  ) -> T): Query<T> = FindByFormDefinitionIdQuery(formdefinition_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  public fun findByFormDefinitionId(formdefinition_id: String): Query<AttributeDefinition> = findByFormDefinitionId(formdefinition_id) { id,
      formdefinition_id_,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id ->
    AttributeDefinition(
      id,
      formdefinition_id_,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id
    )
  }

  /**
   * Filters on formdefinition_id and columnname together. The table has no UNIQUE constraint on
   * that pair, so more than one row can match, and executeAsOne would then throw. The comparison
   * is exact TEXT equality, so case and spacing must match.
   */
  public fun <T : Any> findByColumnName(formdefinition_id: String, columnname: String, mapper: (
    id: String,
    formdefinition_id: String,
    displaygroup_id: String?,
    columnname: String,
    displayname: String?,
    fieldtype: String,
    domainname: String?,
    required: Boolean,
    readonly: Boolean,
    hidden: Boolean,
    defaultvalue: String?,
    displayorder: Long,
    config_json: String?,
    parent_id: String?,
  ) -> T): Query<T> = FindByColumnNameQuery(formdefinition_id, columnname) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  public fun findByColumnName(formdefinition_id: String, columnname: String): Query<AttributeDefinition> = findByColumnName(formdefinition_id, columnname) { id,
      formdefinition_id_,
      displaygroup_id,
      columnname_,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id ->
    AttributeDefinition(
      id,
      formdefinition_id_,
      displaygroup_id,
      columnname_,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id
    )
  }

  /**
   * Returns the rows whose parent_id equals the argument, ordered by displayorder. Because SQL =
   * never matches NULL, this query never returns rows whose parent_id is null.
   */
  public fun <T : Any> findByParentId(parent_id: String, mapper: (
    id: String,
    formdefinition_id: String,
    displaygroup_id: String?,
    columnname: String,
    displayname: String?,
    fieldtype: String,
    domainname: String?,
    required: Boolean,
    readonly: Boolean,
    hidden: Boolean,
    defaultvalue: String?,
    displayorder: Long,
    config_json: String?,
    parent_id: String?,
  ) -> T): Query<T> = FindByParentIdQuery(parent_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getBoolean(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  public fun findByParentId(parent_id: String): Query<AttributeDefinition> = findByParentId(parent_id) { id,
      formdefinition_id,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id_ ->
    AttributeDefinition(
      id,
      formdefinition_id,
      displaygroup_id,
      columnname,
      displayname,
      fieldtype,
      domainname,
      required,
      readonly,
      hidden,
      defaultvalue,
      displayorder,
      config_json,
      parent_id_
    )
  }

  /**
   * VALUES has no column list, so the bindings from 0 to 13 must stay in CREATE TABLE order. When
   * the primary key collides, SQLite deletes the old row and inserts this one. Every column is
   * overwritten, including nullable ones that are now null.
   */
  public fun insertOrReplace(AttributeDefinition: AttributeDefinition): QueryResult<Long> {
    // This integer is the statement's identifier, which the notifyQueries call below shares; the
    // driver can use it to cache the prepared statement.
    val result = driver.execute(-1920114981, """INSERT OR REPLACE INTO AttributeDefinition VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 14) {
      bindString(0, AttributeDefinition.id)
      bindString(1, AttributeDefinition.formdefinition_id)
      bindString(2, AttributeDefinition.displaygroup_id)
      bindString(3, AttributeDefinition.columnname)
      bindString(4, AttributeDefinition.displayname)
      bindString(5, AttributeDefinition.fieldtype)
      bindString(6, AttributeDefinition.domainname)
      bindBoolean(7, AttributeDefinition.required)
      bindBoolean(8, AttributeDefinition.readonly)
      bindBoolean(9, AttributeDefinition.hidden)
      bindString(10, AttributeDefinition.defaultvalue)
      bindLong(11, AttributeDefinition.displayorder)
      bindString(12, AttributeDefinition.config_json)
      bindString(13, AttributeDefinition.parent_id)
    }
    // Runs only after the statement succeeds, so the finder queries listening on
    // AttributeDefinition are told to re-query; if execute throws, no notification is sent.
    notifyQueries(-1920114981) { emit ->
      emit("AttributeDefinition")
    }
    return result
  }

  /**
   * Empties the whole table with no WHERE clause, then notifies the same listeners, so observers
   * see empty results.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-767860615, """DELETE FROM AttributeDefinition""", 0)
    notifyQueries(-767860615) { emit ->
      emit("AttributeDefinition")
    }
    return result
  }

  /**
   * Backs findById; as an inner class it uses the outer driver. The constructor's mapper turns a
   * cursor row into T, while execute receives the library's cursor-walking mapper.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, not by id, so a write to any AttributeDefinition row also
     * notifies this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeDefinition", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeDefinition", listener = listener)
    }

    /**
     * Binds id at index 0 on every execution, so the same Query object can run again after a
     * notification and read current data.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1801298872, """SELECT * FROM AttributeDefinition WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    /**
     * Gives the file and query label, which is what appears when the query is printed or logged.
     */
    override fun toString(): String = "AttributeDefinition.sq:findById"
  }

  private inner class FindByFormDefinitionIdQuery<out T : Any>(
    public val formdefinition_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeDefinition", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeDefinition", listener = listener)
    }

    /**
     * Sorts ascending by displayorder, a NOT NULL column that defaults to 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1529433375, """SELECT * FROM AttributeDefinition WHERE formdefinition_id = ? ORDER BY displayorder""", mapper, 1) {
      bindString(0, formdefinition_id)
    }

    override fun toString(): String = "AttributeDefinition.sq:findByFormDefinitionId"
  }

  private inner class FindByColumnNameQuery<out T : Any>(
    public val formdefinition_id: String,
    public val columnname: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeDefinition", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeDefinition", listener = listener)
    }

    /**
     * formdefinition_id binds to index 0 and columnname to index 1, the same order as the
     * placeholders in the WHERE clause. Swapping them would match the wrong rows or none.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2090272466, """SELECT * FROM AttributeDefinition WHERE formdefinition_id = ? AND columnname = ?""", mapper, 2) {
      bindString(0, formdefinition_id)
      bindString(1, columnname)
    }

    override fun toString(): String = "AttributeDefinition.sq:findByColumnName"
  }

  private inner class FindByParentIdQuery<out T : Any>(
    public val parent_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeDefinition", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeDefinition", listener = listener)
    }

    /**
     * Uses the same displayorder ordering as the per-form query, so child rows come back in
     * display order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1309734702, """SELECT * FROM AttributeDefinition WHERE parent_id = ? ORDER BY displayorder""", mapper, 1) {
      bindString(0, parent_id)
    }

    override fun toString(): String = "AttributeDefinition.sq:findByParentId"
  }

  /** The CREATE statements of AttributeDefinition.sq, run by the database's Schema. */
  public companion object : SqFile<AttributeDefinitionQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS AttributeDefinition (
        id TEXT NOT NULL PRIMARY KEY,
        formdefinition_id TEXT NOT NULL,
        displaygroup_id TEXT,
        columnname TEXT NOT NULL,
        displayname TEXT,
        fieldtype TEXT NOT NULL,
        domainname TEXT,
        required INTEGER NOT NULL DEFAULT 0,
        readonly INTEGER NOT NULL DEFAULT 0,
        hidden INTEGER NOT NULL DEFAULT 0,
        defaultvalue TEXT,
        displayorder INTEGER NOT NULL DEFAULT 0,
        config_json TEXT,
        parent_id TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Creates a new AttributeDefinitionQueries on the given driver on each call. CREATE TABLE IF
     * NOT EXISTS does nothing when the table already exists, so an existing table keeps its own
     * column layout, and the positional reads and writes assume it matches this one.
     */
    override fun queries(driver: SqlDriver): AttributeDefinitionQueries = AttributeDefinitionQueries(driver)
  }
}
