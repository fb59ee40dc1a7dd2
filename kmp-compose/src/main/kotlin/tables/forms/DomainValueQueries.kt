/*
 * Reads and writes the DomainValue table through a SqlDriver. Rows can be looked up by id, by
 * domain name, or by domain name and code together. Each lookup has one overload that takes a
 * caller's mapper over seven positional columns and one that returns DomainValue values. Each
 * private inner query class binds its parameters when executed and listens on the DomainValue
 * table name. Every write, including the per-domain delete, notifies all of those listeners, so
 * any observed DomainValue query runs again after a change to any domain.
 */
package tables.forms

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class DomainValueQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists one domain's values sorted by displayorder, with description breaking ties. SQLite sorts
   * NULL first when ascending, so rows (1, "B"), (1, null) and (0, "C") come back as (0, "C"), (1,
   * null), (1, "B"). Indexes 0 to 6 follow the CREATE TABLE order, and only NOT NULL columns use
   * !!.
   */
  public fun <T : Any> getDomainValuesByDomainName(domainname: String, mapper: (
    id: String,
    domainname: String,
    code: String,
    description: String?,
    categoryvalue: String?,
    displayorder: Long,
    values_json: String?,
  ) -> T): Query<T> = GetDomainValuesByDomainNameQuery(domainname) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  /**
   * The lambda parameter is named domainname_ so it does not shadow the argument; the values go to
   * DomainValue in column order.
   */
  public fun getDomainValuesByDomainName(domainname: String): Query<DomainValue> = getDomainValuesByDomainName(domainname) { id,
      domainname_,
      code,
      description,
      categoryvalue,
      displayorder,
      values_json ->
    DomainValue(
      id,
      domainname_,
      code,
      description,
      categoryvalue,
      displayorder,
      values_json
    )
  }

  /**
   * id is the primary key, so this query returns zero or one row.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    domainname: String,
    code: String,
    description: String?,
    categoryvalue: String?,
    displayorder: Long,
    values_json: String?,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  public fun findById(id: String): Query<DomainValue> = findById(id) { id_,
      domainname,
      code,
      description,
      categoryvalue,
      displayorder,
      values_json ->
    DomainValue(
      id_,
      domainname,
      code,
      description,
      categoryvalue,
      displayorder,
      values_json
    )
  }

  /**
   * No UNIQUE constraint covers domainname and code together, so several rows can match. Matching
   * uses exact TEXT equality.
   */
  public fun <T : Any> findByDomainNameAndCode(domainname: String, code: String, mapper: (
    id: String,
    domainname: String,
    code: String,
    description: String?,
    categoryvalue: String?,
    displayorder: Long,
    values_json: String?,
  ) -> T): Query<T> = FindByDomainNameAndCodeQuery(domainname, code) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  public fun findByDomainNameAndCode(domainname: String, code: String): Query<DomainValue> = findByDomainNameAndCode(domainname, code) { id,
      domainname_,
      code_,
      description,
      categoryvalue,
      displayorder,
      values_json ->
    DomainValue(
      id,
      domainname_,
      code_,
      description,
      categoryvalue,
      displayorder,
      values_json
    )
  }

  /**
   * VALUES has no column list, so the bindings from 0 to 6 must stay in CREATE TABLE order. A row
   * with the same id is replaced as a whole. A new id with an existing domainname and code adds a
   * second row instead of replacing the first.
   */
  public fun insertOrReplace(DomainValue: DomainValue): QueryResult<Long> {
    val result = driver.execute(1191056413, """INSERT OR REPLACE INTO DomainValue VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindString(0, DomainValue.id)
      bindString(1, DomainValue.domainname)
      bindString(2, DomainValue.code)
      bindString(3, DomainValue.description)
      bindString(4, DomainValue.categoryvalue)
      bindLong(5, DomainValue.displayorder)
      bindString(6, DomainValue.values_json)
    }
    notifyQueries(1191056413) { emit ->
      emit("DomainValue")
    }
    return result
  }

  /**
   * Deletes only the given domain's rows, but the notification covers the whole table, so queries
   * on other domains run again too. A domain with no rows deletes nothing and still sends the
   * notification.
   */
  public fun deleteByDomainName(domainname: String): QueryResult<Long> {
    val result = driver.execute(423223500, """DELETE FROM DomainValue WHERE domainname = ?""", 1) {
      bindString(0, domainname)
    }
    notifyQueries(423223500) { emit ->
      emit("DomainValue")
    }
    return result
  }

  /**
   * Clears every domain in one statement and then notifies listeners.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-962220229, """DELETE FROM DomainValue""", 0)
    notifyQueries(-962220229) { emit ->
      emit("DomainValue")
    }
    return result
  }

  /**
   * Backs getDomainValuesByDomainName. It registers on the DomainValue table, not on a single
   * domain, so any write to DomainValue reaches it.
   */
  private inner class GetDomainValuesByDomainNameQuery<out T : Any>(
    public val domainname: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainValue", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainValue", listener = listener)
    }

    /**
     * The second sort key, description, gives a fixed order among rows that share a displayorder,
     * as long as their descriptions differ.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1319035079, """SELECT * FROM DomainValue WHERE domainname = ? ORDER BY displayorder, description""", mapper, 1) {
      bindString(0, domainname)
    }

    override fun toString(): String = "DomainValue.sq:getDomainValuesByDomainName"
  }

  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainValue", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainValue", listener = listener)
    }

    /**
     * Binds id at index 0 on each execution.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1379020102, """SELECT * FROM DomainValue WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "DomainValue.sq:findById"
  }

  private inner class FindByDomainNameAndCodeQuery<out T : Any>(
    public val domainname: String,
    public val code: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainValue", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainValue", listener = listener)
    }

    /**
     * domainname binds to index 0 and code to index 1, the same order as the placeholders.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1731471466, """SELECT * FROM DomainValue WHERE domainname = ? AND code = ?""", mapper, 2) {
      bindString(0, domainname)
      bindString(1, code)
    }

    override fun toString(): String = "DomainValue.sq:findByDomainNameAndCode"
  }

  /** The CREATE statements of DomainValue.sq, run by the database's Schema. */
  public companion object : SqFile<DomainValueQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainValue (
        id TEXT NOT NULL PRIMARY KEY,
        domainname TEXT NOT NULL,
        code TEXT NOT NULL,
        description TEXT,
        categoryvalue TEXT,
        displayorder INTEGER NOT NULL DEFAULT 0,
        values_json TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new DomainValueQueries for the driver.
     */
    override fun queries(driver: SqlDriver): DomainValueQueries = DomainValueQueries(driver)
  }
}
