/*
 * Stores DomainItemStatus rows and offers one lookup by id, plus a whole-row upsert and a
 * clear-all. findById yields a lazy query that listens on the DomainItemStatus table. Both writes
 * call notifyQueries on that table, so the query re-runs after either one. Rows are mapped by
 * column position, and enableRequiredValidation is read and bound as a Boolean over an INTEGER
 * column.
 */
package tables.workflow

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class DomainItemStatusQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * id is the primary key, so at most one row returns. description may be null; the other three
   * columns are NOT NULL and carry !!.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    code: String,
    description: String?,
    enableRequiredValidation: Boolean,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getBoolean(3)!!
    )
  }

  public fun findById(id: String): Query<DomainItemStatus> = findById(id) { id_,
      code,
      description,
      enableRequiredValidation ->
    DomainItemStatus(
      id_,
      code,
      description,
      enableRequiredValidation
    )
  }

  /**
   * Binds the four columns by table position. A row with the same id is replaced entirely, so
   * passing a null description clears any stored one.
   */
  public fun insertOrReplace(DomainItemStatus: DomainItemStatus): QueryResult<Long> {
    val result = driver.execute(-823419743, """INSERT OR REPLACE INTO DomainItemStatus VALUES (?, ?, ?, ?)""", 4) {
      bindString(0, DomainItemStatus.id)
      bindString(1, DomainItemStatus.code)
      bindString(2, DomainItemStatus.description)
      bindBoolean(3, DomainItemStatus.enableRequiredValidation)
    }
    notifyQueries(-823419743) { emit ->
      emit("DomainItemStatus")
    }
    return result
  }

  /**
   * Empties the table. Open findById queries are notified and then return no row.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(259320511, """DELETE FROM DomainItemStatus""", 0)
    notifyQueries(259320511) { emit ->
      emit("DomainItemStatus")
    }
    return result
  }

  /**
   * Each execute rebinds the stored id, so one Query object always asks for the same status.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DomainItemStatus", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DomainItemStatus", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1418424642, """SELECT * FROM DomainItemStatus WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "DomainItemStatus.sq:findById"
  }

  /** The CREATE statements of DomainItemStatus.sq, run by the database's Schema. */
  public companion object : SqFile<DomainItemStatusQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS DomainItemStatus (
        id TEXT NOT NULL PRIMARY KEY,
        code TEXT NOT NULL,
        description TEXT,
        enableRequiredValidation INTEGER NOT NULL DEFAULT 1
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): DomainItemStatusQueries = DomainItemStatusQueries(driver)
  }
}
