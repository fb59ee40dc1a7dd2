/*
 * Stores settings per user in User_Preference, keyed by the pair of user_id and key, so the same
 * key can hold a different value for each user. Lookups return lazy queries that listen on the
 * User_Preference table. Every write calls notifyQueries on that table so those queries re-run.
 * Reads are always scoped to one user. Deletes range from one key, to one user, to the whole
 * table.
 */
package tables.user

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class User_PreferenceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Matches on the full primary key, so at most one row returns. A stored NULL value yields value_
   * = null.
   */
  public fun <T : Any> findByKey(user_id: String, key: String, mapper: (
    user_id: String,
    key: String,
    value_: String?,
  ) -> T): Query<T> = FindByKeyQuery(user_id, key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)
    )
  }

  public fun findByKey(user_id: String, key: String): Query<User_Preference> = findByKey(user_id, key) { user_id_,
      key_,
      value_ ->
    User_Preference(
      user_id_,
      key_,
      value_
    )
  }

  /**
   * Returns all keys of one user. There is no ORDER BY, so their order is not fixed.
   */
  public fun <T : Any> findByUser(user_id: String, mapper: (
    user_id: String,
    key: String,
    value_: String?,
  ) -> T): Query<T> = FindByUserQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)
    )
  }

  public fun findByUser(user_id: String): Query<User_Preference> = findByUser(user_id) { user_id_,
      key,
      value_ ->
    User_Preference(
      user_id_,
      key,
      value_
    )
  }

  /**
   * The positional VALUES must follow the CREATE TABLE order: user_id, key, value. Only the row
   * with the same user and key is replaced: writing ("u1","lang","de") leaves ("u2","lang","en")
   * untouched.
   */
  public fun insertOrReplace(User_Preference: User_Preference): QueryResult<Long> {
    val result = driver.execute(134637051, """INSERT OR REPLACE INTO User_Preference VALUES (?, ?, ?)""", 3) {
      bindString(0, User_Preference.user_id)
      bindString(1, User_Preference.key)
      bindString(2, User_Preference.value_)
    }
    notifyQueries(134637051) { emit ->
      emit("User_Preference")
    }
    return result
  }

  /**
   * Deletes at most one row, the one matching both the user and the key.
   */
  public fun deleteByKey(user_id: String, key: String): QueryResult<Long> {
    val result = driver.execute(-1370337664, """DELETE FROM User_Preference WHERE user_id = ? AND key = ?""", 2) {
      bindString(0, user_id)
      bindString(1, key)
    }
    notifyQueries(-1370337664) { emit ->
      emit("User_Preference")
    }
    return result
  }

  /**
   * Removes every setting of one user and returns how many rows went.
   */
  public fun deleteByUser(user_id: String): QueryResult<Long> {
    val result = driver.execute(469516234, """DELETE FROM User_Preference WHERE user_id = ?""", 1) {
      bindString(0, user_id)
    }
    notifyQueries(469516234) { emit ->
      emit("User_Preference")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1051705447, """DELETE FROM User_Preference""", 0)
    notifyQueries(-1051705447) { emit ->
      emit("User_Preference")
    }
    return result
  }

  /**
   * Binds user_id and then key, the order of the WHERE clause placeholders.
   */
  private inner class FindByKeyQuery<out T : Any>(
    public val user_id: String,
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the same name that every write in this class emits. That match is what makes
     * an open query re-run.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("User_Preference", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("User_Preference", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-289532942, """SELECT * FROM User_Preference WHERE user_id = ? AND key = ?""", mapper, 2) {
      bindString(0, user_id)
      bindString(1, key)
    }

    override fun toString(): String = "User_Preference.sq:findByKey"
  }

  private inner class FindByUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("User_Preference", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("User_Preference", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-385275752, """SELECT * FROM User_Preference WHERE user_id = ?""", mapper, 1) {
      bindString(0, user_id)
    }

    override fun toString(): String = "User_Preference.sq:findByUser"
  }

  /** The CREATE statements of User_Preference.sq, run by the database's Schema. */
  public companion object : SqFile<User_PreferenceQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS User_Preference (
        user_id TEXT NOT NULL,
        key TEXT NOT NULL,
        value TEXT,
        PRIMARY KEY (user_id, key)
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): User_PreferenceQueries = User_PreferenceQueries(driver)
  }
}
