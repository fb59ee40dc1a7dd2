/*
 * Stores and reads Organisation_SSOConfig rows, several per organisation and one for each idp_id.
 * Reads go through FindByOrganisationQuery, which binds the organisation name at each execute and
 * listens on the table name. Writes run a statement and then call notifyQueries with that same
 * name. Columns are read and bound by position, following the CREATE statement's column order.
 */
package tables

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class Organisation_SSOConfigQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every row of the organisation, sorted by idp_id ascending, so ids stored as 3, 1, 2
   * come back as 1, 2, 3. An unknown name gives no rows, and only columns 0 and 1 are asserted
   * non-null, matching their NOT NULL constraints.
   */
  public fun <T : Any> findByOrganisation(organisation_name: String, mapper: (
    organisation_name: String,
    idp_id: Long,
    provider_name: String?,
    authorize_url: String?,
    client_id: String?,
  ) -> T): Query<T> = FindByOrganisationQuery(organisation_name) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public fun findByOrganisation(organisation_name: String): Query<Organisation_SSOConfig> = findByOrganisation(organisation_name) { organisation_name_,
      idp_id,
      provider_name,
      authorize_url,
      client_id ->
    Organisation_SSOConfig(
      organisation_name_,
      idp_id,
      provider_name,
      authorize_url,
      client_id
    )
  }

  /**
   * The key is the pair (organisation_name, idp_id). Writing an existing pair replaces that row,
   * while a new idp_id for the same organisation adds another row.
   */
  public fun insertOrReplace(Organisation_SSOConfig: Organisation_SSOConfig): QueryResult<Long> {
    val result = driver.execute(-1552124002, """INSERT OR REPLACE INTO Organisation_SSOConfig VALUES (?, ?, ?, ?, ?)""", 5) {
      bindString(0, Organisation_SSOConfig.organisation_name)
      bindLong(1, Organisation_SSOConfig.idp_id)
      bindString(2, Organisation_SSOConfig.provider_name)
      bindString(3, Organisation_SSOConfig.authorize_url)
      bindString(4, Organisation_SSOConfig.client_id)
    }
    notifyQueries(-1552124002) { emit ->
      emit("Organisation_SSOConfig")
    }
    return result
  }

  /**
   * Removes every row of that organisation, however many there are. The schema declares no foreign
   * key, so rows in Organisation are left untouched.
   */
  public fun deleteByOrganisation(organisation_name: String): QueryResult<Long> {
    val result = driver.execute(-669883882, """DELETE FROM Organisation_SSOConfig WHERE organisation_name = ?""", 1) {
      bindString(0, organisation_name)
    }
    notifyQueries(-669883882) { emit ->
      emit("Organisation_SSOConfig")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-326039684, """DELETE FROM Organisation_SSOConfig""", 0)
    notifyQueries(-326039684) { emit ->
      emit("Organisation_SSOConfig")
    }
    return result
  }

  /**
   * Declared as an inner class so that execute and the listener methods reach the outer driver.
   */
  private inner class FindByOrganisationQuery<out T : Any>(
    public val organisation_name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Organisation_SSOConfig", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Organisation_SSOConfig", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(650414116, """SELECT * FROM Organisation_SSOConfig WHERE organisation_name = ? ORDER BY idp_id""", mapper, 1) {
      bindString(0, organisation_name)
    }

    override fun toString(): String = "Organisation_SSOConfig.sq:findByOrganisation"
  }

  /** The CREATE statements of Organisation_SSOConfig.sq, run by the database's Schema. */
  public companion object : SqFile<Organisation_SSOConfigQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Organisation_SSOConfig (
        organisation_name TEXT NOT NULL,
        idp_id INTEGER NOT NULL,
        provider_name TEXT,
        authorize_url TEXT,
        client_id TEXT,
        PRIMARY KEY (organisation_name, idp_id)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds the query class on whatever driver is passed in.
     */
    override fun queries(driver: SqlDriver): Organisation_SSOConfigQueries = Organisation_SSOConfigQueries(driver)
  }
}
