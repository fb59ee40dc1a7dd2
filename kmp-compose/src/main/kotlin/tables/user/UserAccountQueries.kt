/*
 * Keeps local user accounts in the UserAccount table. It offers lookups by _id and by username
 * within an organisation, plus a list ordered by most recent login. Every write ends with
 * notifyQueries on the UserAccount table, and each query here registers its listener under that
 * name, so live results re-run after any change. Rows are read by column position. The three flags
 * go through getBoolean and bindBoolean over INTEGER columns.
 */
package tables.user

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class UserAccountQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the ten columns in table order. The !! asserts mark NOT NULL columns, including the
   * three flags, so a null there would throw. Because _id is the primary key, at most one row
   * matches.
   */
  public fun <T : Any> findById(_id: String, mapper: (
    _id: String,
    username: String,
    organisation_name: String,
    full_name: String?,
    email: String?,
    backend_user_id: String?,
    hasPendingAgreements: Boolean,
    last_login: Long,
    mfaRequired: Boolean,
    mfaSetupRequired: Boolean,
  ) -> T): Query<T> = FindByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!
    )
  }

  /**
   * The trailing underscore on _id_ keeps the row's value apart from the method's _id parameter.
   */
  public fun findById(_id: String): Query<UserAccount> = findById(_id) { _id_,
      username,
      organisation_name,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired ->
    UserAccount(
      _id_,
      username,
      organisation_name,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired
    )
  }

  /**
   * Both username and organisation_name must match. The schema puts no unique constraint on that
   * pair, so more than one row can come back.
   */
  public fun <T : Any> findByUserName(username: String, organisation_name: String, mapper: (
    _id: String,
    username: String,
    organisation_name: String,
    full_name: String?,
    email: String?,
    backend_user_id: String?,
    hasPendingAgreements: Boolean,
    last_login: Long,
    mfaRequired: Boolean,
    mfaSetupRequired: Boolean,
  ) -> T): Query<T> = FindByUserNameQuery(username, organisation_name) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!
    )
  }

  public fun findByUserName(username: String, organisation_name: String): Query<UserAccount> = findByUserName(username, organisation_name) { _id,
      username_,
      organisation_name_,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired ->
    UserAccount(
      _id,
      username_,
      organisation_name_,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired
    )
  }

  /**
   * Sorted newest login first: accounts with last_login 300, 120 and 0 come back in that order.
   * The query listens on UserAccount through the library's Query factory.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: String,
    username: String,
    organisation_name: String,
    full_name: String?,
    email: String?,
    backend_user_id: String?,
    hasPendingAgreements: Boolean,
    last_login: Long,
    mfaRequired: Boolean,
    mfaSetupRequired: Boolean,
  ) -> T): Query<T> = Query(248606613, arrayOf("UserAccount"), driver, "UserAccount.sq", "selectAll", """SELECT * FROM UserAccount ORDER BY last_login DESC""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getBoolean(8)!!,
      cursor.getBoolean(9)!!
    )
  }

  public fun selectAll(): Query<UserAccount> = selectAll() { _id,
      username,
      organisation_name,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired ->
    UserAccount(
      _id,
      username,
      organisation_name,
      full_name,
      email,
      backend_user_id,
      hasPendingAgreements,
      last_login,
      mfaRequired,
      mfaSetupRequired
    )
  }

  /**
   * Binds all ten columns by table position, so the bind indexes must follow the CREATE TABLE
   * order. A row with the same _id is replaced whole, so every field, not just the changed ones,
   * is written from this object.
   */
  public fun insertOrReplace(UserAccount: UserAccount): QueryResult<Long> {
    val result = driver.execute(391228712, """INSERT OR REPLACE INTO UserAccount VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 10) {
      bindString(0, UserAccount._id)
      bindString(1, UserAccount.username)
      bindString(2, UserAccount.organisation_name)
      bindString(3, UserAccount.full_name)
      bindString(4, UserAccount.email)
      bindString(5, UserAccount.backend_user_id)
      bindBoolean(6, UserAccount.hasPendingAgreements)
      bindLong(7, UserAccount.last_login)
      bindBoolean(8, UserAccount.mfaRequired)
      bindBoolean(9, UserAccount.mfaSetupRequired)
    }
    notifyQueries(391228712) { emit ->
      emit("UserAccount")
    }
    return result
  }

  /**
   * Returns 1 if the account existed, otherwise 0.
   */
  public fun deleteById(_id: String): QueryResult<Long> {
    val result = driver.execute(-1757510259, """DELETE FROM UserAccount WHERE _id = ?""", 1) {
      bindString(0, _id)
    }
    notifyQueries(-1757510259) { emit ->
      emit("UserAccount")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1605872774, """DELETE FROM UserAccount""", 0)
    notifyQueries(1605872774) { emit ->
      emit("UserAccount")
    }
    return result
  }

  /**
   * Each execute call rebinds the stored _id, so one Query object always asks for the same
   * account.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val _id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The table name here must equal the one emitted by notifyQueries. Otherwise writes would not
     * make this query refresh.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserAccount", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserAccount", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(630577819, """SELECT * FROM UserAccount WHERE _id = ?""", mapper, 1) {
      bindString(0, _id)
    }

    override fun toString(): String = "UserAccount.sq:findById"
  }

  /**
   * Holds both filter values and binds them in the order of the WHERE placeholders, username
   * first.
   */
  private inner class FindByUserNameQuery<out T : Any>(
    public val username: String,
    public val organisation_name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserAccount", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserAccount", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1568626058, """SELECT * FROM UserAccount WHERE username = ? AND organisation_name = ?""", mapper, 2) {
      bindString(0, username)
      bindString(1, organisation_name)
    }

    override fun toString(): String = "UserAccount.sq:findByUserName"
  }

  /** The CREATE statements of UserAccount.sq, run by the database's Schema. */
  public companion object : SqFile<UserAccountQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS UserAccount (
        _id TEXT NOT NULL PRIMARY KEY,
        username TEXT NOT NULL,
        organisation_name TEXT NOT NULL,
        full_name TEXT,
        email TEXT,
        backend_user_id TEXT,
        hasPendingAgreements INTEGER NOT NULL DEFAULT 0,
        last_login INTEGER NOT NULL DEFAULT 0,
        mfaRequired INTEGER NOT NULL DEFAULT 0,
        mfaSetupRequired INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): UserAccountQueries = UserAccountQueries(driver)
  }
}
