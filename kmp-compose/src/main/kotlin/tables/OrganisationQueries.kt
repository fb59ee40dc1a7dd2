/*
 * Reads and writes the Organisation table over a SqlDriver, turning each row into an Organisation
 * or into whatever a caller's mapper builds. Every read takes columns 0 to 6 by position from
 * SELECT *, and the insert binds values by position, so both depend on the column order in the
 * companion's CREATE statement. Each write runs its statement, then calls notifyQueries with the
 * table name. Reads register listeners on that same name, so they are told when the table changes.
 * The companion holds the CREATE text and builds this class from a driver.
 */
package tables

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class OrganisationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Looks up by primary key, so the result has zero or one row. The !! on columns 0, 3, 4 and 6
   * matches their NOT NULL constraints, while columns 1, 2 and 5 may be null and pass through
   * unchanged.
   */
  public fun <T : Any> findByName(name: String, mapper: (
    name: String,
    description: String?,
    organisationId: String?,
    backend_type: String,
    url: String,
    sso: String?,
    last_used: Long,
  ) -> T): Query<T> = FindByNameQuery(name) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!
    )
  }

  /**
   * Builds an Organisation from the generic lookup. The trailing underscore on name_ keeps the row
   * value apart from the name argument.
   */
  public fun findByName(name: String): Query<Organisation> = findByName(name) { name_,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used ->
    Organisation(
      name_,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used
    )
  }

  /**
   * Returns at most the one row with the largest last_used. An empty table gives no row, and in a
   * tie, such as two rows at 250, either one may come back, since nothing else orders them.
   */
  public fun <T : Any> selectLastUsed(mapper: (
    name: String,
    description: String?,
    organisationId: String?,
    backend_type: String,
    url: String,
    sso: String?,
    last_used: Long,
  ) -> T): Query<T> = Query(-696664777, arrayOf("Organisation"), driver, "Organisation.sq", "selectLastUsed", """SELECT * FROM Organisation ORDER BY last_used DESC LIMIT 1""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!
    )
  }

  public fun selectLastUsed(): Query<Organisation> = selectLastUsed() { name,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used ->
    Organisation(
      name,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used
    )
  }

  /**
   * Reads the same columns as selectLastUsed but without the limit, newest last_used first.
   */
  public fun <T : Any> selectAll(mapper: (
    name: String,
    description: String?,
    organisationId: String?,
    backend_type: String,
    url: String,
    sso: String?,
    last_used: Long,
  ) -> T): Query<T> = Query(822602077, arrayOf("Organisation"), driver, "Organisation.sq", "selectAll", """SELECT * FROM Organisation ORDER BY last_used DESC""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!
    )
  }

  public fun selectAll(): Query<Organisation> = selectAll() { name,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used ->
    Organisation(
      name,
      description,
      organisationId,
      backend_type,
      url,
      sso,
      last_used
    )
  }

  /**
   * Binds last_used first and name second to match the placeholder order. A name with no row
   * changes nothing and adds no row, and the result is the driver's count of changed rows.
   */
  public fun updateLastUsed(last_used: Long, name: String): QueryResult<Long> {
    val result = driver.execute(-778787836, """UPDATE Organisation SET last_used = ? WHERE name = ?""", 2) {
      bindLong(0, last_used)
      bindString(1, name)
    }
    notifyQueries(-778787836) { emit ->
      emit("Organisation")
    }
    return result
  }

  /**
   * INSERT OR REPLACE keys on name. A row with the same name is replaced as a whole, so every
   * field, including a null description or sso, overwrites the old value.
   */
  public fun insertOrReplace(Organisation: Organisation): QueryResult<Long> {
    val result = driver.execute(1592242416, """INSERT OR REPLACE INTO Organisation VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
      bindString(0, Organisation.name)
      bindString(1, Organisation.description)
      bindString(2, Organisation.organisationId)
      bindString(3, Organisation.backend_type)
      bindString(4, Organisation.url)
      bindString(5, Organisation.sso)
      bindLong(6, Organisation.last_used)
    }
    notifyQueries(1592242416) { emit ->
      emit("Organisation")
    }
    return result
  }

  public fun deleteByName(name: String): QueryResult<Long> {
    val result = driver.execute(589000629, """DELETE FROM Organisation WHERE name = ?""", 1) {
      bindString(0, name)
    }
    notifyQueries(589000629) { emit ->
      emit("Organisation")
    }
    return result
  }

  /**
   * Empties the table without parameters, and listeners are still notified.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-2115099058, """DELETE FROM Organisation""", 0)
    notifyQueries(-2115099058) { emit ->
      emit("Organisation")
    }
    return result
  }

  /**
   * Keeps the name so each execute binds it afresh. It listens on the Organisation table of the
   * shared driver, which is the name the write methods pass to notifyQueries.
   */
  private inner class FindByNameQuery<out T : Any>(
    public val name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Organisation", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Organisation", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1009035075, """SELECT * FROM Organisation WHERE name = ?""", mapper, 1) {
      bindString(0, name)
    }

    override fun toString(): String = "Organisation.sq:findByName"
  }

  /** The CREATE statements of Organisation.sq, run by the database's Schema. */
  public companion object : SqFile<OrganisationQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Organisation (
        name TEXT NOT NULL PRIMARY KEY,
        description TEXT,
        organisationId TEXT,
        backend_type TEXT NOT NULL,
        url TEXT NOT NULL,
        sso TEXT,
        last_used INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): OrganisationQueries = OrganisationQueries(driver)
  }
}
