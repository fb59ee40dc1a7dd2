/*
 * Runs the statements on the Device_Users table, which keeps one row per user and organisation.
 * Reads return SQLDelight Query objects that can be re-run and observed. Each write goes through
 * the driver and then notifies listeners on the Device_Users table, so those queries refresh. The
 * companion supplies the table's CREATE statement and builds the queries object for a driver.
 */
package tables

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class Device_UsersQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the one row flagged last_logged_in = 1 with the highest last_login, or no row when none
   * is flagged. The mapper reads columns by index in table order because the query selects *, and
   * each !! relies on a NOT NULL column.
   */
  public fun <T : Any> selectLastLoggedIn(mapper: (
    user_name: String,
    organisation_name: String,
    sso_provider_name: String?,
    last_login: Long,
    last_logged_in: Long,
  ) -> T): Query<T> = Query(-1426585882, arrayOf("Device_Users"), driver, "Device_Users.sq", "selectLastLoggedIn", """SELECT * FROM Device_Users WHERE last_logged_in = 1 ORDER BY last_login DESC LIMIT 1""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectLastLoggedIn(): Query<Device_Users> = selectLastLoggedIn() { user_name,
      organisation_name,
      sso_provider_name,
      last_login,
      last_logged_in ->
    Device_Users(
      user_name,
      organisation_name,
      sso_provider_name,
      last_login,
      last_logged_in
    )
  }

  /**
   * Clears the flag on every row, so selectLastLoggedIn yields nothing until a row is written with
   * the flag set again.
   */
  public fun clearLastLoggedIn(): QueryResult<Long> {
    val result = driver.execute(-1881577603, """UPDATE Device_Users SET last_logged_in = 0""", 0)
    // Tells observers of the Device_Users table to re-run their queries.
    notifyQueries(-1881577603) { emit ->
      emit("Device_Users")
    }
    return result
  }

  /**
   * Unlike the constant queries, this one needs a Query subclass that binds the organisation each
   * time it runs.
   */
  public fun <T : Any> findByOrganisation(organisation_name: String, mapper: (
    user_name: String,
    organisation_name: String,
    sso_provider_name: String?,
    last_login: Long,
    last_logged_in: Long,
  ) -> T): Query<T> = FindByOrganisationQuery(organisation_name) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * The lambda's parameter is named organisation_name_ so that it does not shadow the function's
   * own argument.
   */
  public fun findByOrganisation(organisation_name: String): Query<Device_Users> = findByOrganisation(organisation_name) { user_name,
      organisation_name_,
      sso_provider_name,
      last_login,
      last_logged_in ->
    Device_Users(
      user_name,
      organisation_name_,
      sso_provider_name,
      last_login,
      last_logged_in
    )
  }

  /**
   * Every user on the device, highest last_login first.
   */
  public fun <T : Any> selectAll(mapper: (
    user_name: String,
    organisation_name: String,
    sso_provider_name: String?,
    last_login: Long,
    last_logged_in: Long,
  ) -> T): Query<T> = Query(1923866520, arrayOf("Device_Users"), driver, "Device_Users.sq", "selectAll", """SELECT * FROM Device_Users ORDER BY last_login DESC""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun selectAll(): Query<Device_Users> = selectAll() { user_name,
      organisation_name,
      sso_provider_name,
      last_login,
      last_logged_in ->
    Device_Users(
      user_name,
      organisation_name,
      sso_provider_name,
      last_login,
      last_logged_in
    )
  }

  /**
   * The primary key is (user_name, organisation_name), so writing the same user and organisation
   * again replaces that row, while the same user in two organisations keeps two rows.
   */
  public fun insertOrReplace(Device_Users: Device_Users): QueryResult<Long> {
    // VALUES names no columns, so bind indices 0 to 4 must follow the table's column order; 5 is
    // the parameter count.
    val result = driver.execute(139120363, """INSERT OR REPLACE INTO Device_Users VALUES (?, ?, ?, ?, ?)""", 5) {
      bindString(0, Device_Users.user_name)
      bindString(1, Device_Users.organisation_name)
      bindString(2, Device_Users.sso_provider_name)
      bindLong(3, Device_Users.last_login)
      bindLong(4, Device_Users.last_logged_in)
    }
    notifyQueries(139120363) { emit ->
      emit("Device_Users")
    }
    return result
  }

  /**
   * Removes every user of one organisation whose text matches exactly.
   */
  public fun deleteByOrganisation(organisation_name: String): QueryResult<Long> {
    val result = driver.execute(1023906537, """DELETE FROM Device_Users WHERE organisation_name = ?""", 1) {
      bindString(0, organisation_name)
    }
    notifyQueries(1023906537) { emit ->
      emit("Device_Users")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1013834615, """DELETE FROM Device_Users""", 0)
    notifyQueries(-1013834615) { emit ->
      emit("Device_Users")
    }
    return result
  }

  /**
   * Listeners attach to the driver by table name, so any write that notifies Device_Users re-runs
   * this query.
   */
  private inner class FindByOrganisationQuery<out T : Any>(
    public val organisation_name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Device_Users", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Device_Users", listener = listener)
    }

    /**
     * Binds the organisation at execution time, so every re-run uses the stored value.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(249942455, """SELECT * FROM Device_Users WHERE organisation_name = ? ORDER BY last_login DESC""", mapper, 1) {
      bindString(0, organisation_name)
    }

    override fun toString(): String = "Device_Users.sq:findByOrganisation"
  }

  /** The CREATE statements of Device_Users.sq, run by the database's Schema. */
  public companion object : SqFile<Device_UsersQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Device_Users (
        user_name TEXT NOT NULL,
        organisation_name TEXT NOT NULL,
        sso_provider_name TEXT,
        last_login INTEGER NOT NULL,
        last_logged_in INTEGER NOT NULL DEFAULT 0,
        PRIMARY KEY (user_name, organisation_name)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds the queries object bound to the given driver.
     */
    override fun queries(driver: SqlDriver): Device_UsersQueries = Device_UsersQueries(driver)
  }
}
