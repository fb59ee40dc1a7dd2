/*
 * Reads and writes the Action table, mapping each row to an Action or through a caller's mapper.
 * The lookups by _id and by fromstatus_id are inner Query classes that keep their argument, bind
 * it on each execute and listen on the Action table name. selectAll is built from the library's
 * Query factory with the same table name. The writes call notifyQueries with that name after
 * executing, which is how those listeners learn of changes. Every read takes columns 0 to 9 by
 * position from SELECT *, and the insert binds by position, so all of them follow the CREATE
 * statement's column order.
 */
package tables.action

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class ActionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns the row whose _id matches, at most one since _id is the primary key. Columns 0, 1, 6
   * and 8 carry !! because the schema makes them NOT NULL. The two flag columns also default to 0,
   * so a row stored without them still reads back instead of failing.
   */
  public fun <T : Any> getById(_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    fromstatus_id: String?,
    tostatus_id: String?,
    filter: String?,
    requiresInternet: Boolean,
    script: String?,
    requiresSignature: Boolean,
    domainitemtype_ids: String?,
  ) -> T): Query<T> = GetByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8)!!,
      cursor.getString(9)
    )
  }

  /**
   * Builds an Action from the generic lookup. _id_ carries the row value so that it does not
   * shadow the _id argument.
   */
  public fun getById(_id: String): Query<Action> = getById(_id) { _id_,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids ->
    Action(
      _id_,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids
    )
  }

  /**
   * Runs the same SELECT as getById, differing only in the statement identifier and the toString
   * label, so both return the same row.
   */
  public fun <T : Any> findById(_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    fromstatus_id: String?,
    tostatus_id: String?,
    filter: String?,
    requiresInternet: Boolean,
    script: String?,
    requiresSignature: Boolean,
    domainitemtype_ids: String?,
  ) -> T): Query<T> = FindByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8)!!,
      cursor.getString(9)
    )
  }

  public fun findById(_id: String): Query<Action> = findById(_id) { _id_,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids ->
    Action(
      _id_,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids
    )
  }

  /**
   * Lists the actions whose fromstatus_id equals the argument. SQL equality never matches NULL, so
   * actions without a fromstatus_id are never returned, whatever string is passed.
   */
  public fun <T : Any> findByFromStatus(fromstatus_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    fromstatus_id: String?,
    tostatus_id: String?,
    filter: String?,
    requiresInternet: Boolean,
    script: String?,
    requiresSignature: Boolean,
    domainitemtype_ids: String?,
  ) -> T): Query<T> = FindByFromStatusQuery(fromstatus_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8)!!,
      cursor.getString(9)
    )
  }

  public fun findByFromStatus(fromstatus_id: String): Query<Action> = findByFromStatus(fromstatus_id) { _id,
      name,
      description,
      fromstatus_id_,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids ->
    Action(
      _id,
      name,
      description,
      fromstatus_id_,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids
    )
  }

  /**
   * Returns every action. Without an ORDER BY, the row order is whatever SQLite yields.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: String,
    name: String,
    description: String?,
    fromstatus_id: String?,
    tostatus_id: String?,
    filter: String?,
    requiresInternet: Boolean,
    script: String?,
    requiresSignature: Boolean,
    domainitemtype_ids: String?,
  ) -> T): Query<T> = Query(1301309825, arrayOf("Action"), driver, "Action.sq", "selectAll", """SELECT * FROM Action""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getBoolean(6)!!,
      cursor.getString(7),
      cursor.getBoolean(8)!!,
      cursor.getString(9)
    )
  }

  public fun selectAll(): Query<Action> = selectAll() { _id,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids ->
    Action(
      _id,
      name,
      description,
      fromstatus_id,
      tostatus_id,
      filter,
      requiresInternet,
      script,
      requiresSignature,
      domainitemtype_ids
    )
  }

  /**
   * Replaces any row with the same _id as a whole. The ten bindings follow the column order, the
   * two flags go through bindBoolean, and domainitemtype_ids is stored as one TEXT value without
   * being split. The Action defaults for requiresSignature and domainitemtype_ids apply only when
   * the object is built in Kotlin; the values the object holds are what get written.
   */
  public fun insertOrReplace(Action: Action): QueryResult<Long> {
    val result = driver.execute(-2089777644, """INSERT OR REPLACE INTO Action VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 10) {
      bindString(0, Action._id)
      bindString(1, Action.name)
      bindString(2, Action.description)
      bindString(3, Action.fromstatus_id)
      bindString(4, Action.tostatus_id)
      bindString(5, Action.filter)
      bindBoolean(6, Action.requiresInternet)
      bindString(7, Action.script)
      bindBoolean(8, Action.requiresSignature)
      bindString(9, Action.domainitemtype_ids)
    }
    notifyQueries(-2089777644) { emit ->
      emit("Action")
    }
    return result
  }

  /**
   * Clears every action, after which listeners on Action are notified.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-1636391310, """DELETE FROM Action""", 0)
    notifyQueries(-1636391310) { emit ->
      emit("Action")
    }
    return result
  }

  /**
   * Keeps _id so each execute binds the current argument. Listening is by table name, so a write
   * to any Action row, not only this _id, triggers a notice.
   */
  private inner class GetByIdQuery<out T : Any>(
    public val _id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1071628740, """SELECT * FROM Action WHERE _id = ?""", mapper, 1) {
      bindString(0, _id)
    }

    override fun toString(): String = "Action.sq:getById"
  }

  /**
   * Follows the same pattern as GetByIdQuery, bound to the same _id column.
   */
  private inner class FindByIdQuery<out T : Any>(
    public val _id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(525988655, """SELECT * FROM Action WHERE _id = ?""", mapper, 1) {
      bindString(0, _id)
    }

    override fun toString(): String = "Action.sq:findById"
  }

  /**
   * Follows the same pattern, bound to fromstatus_id.
   */
  private inner class FindByFromStatusQuery<out T : Any>(
    public val fromstatus_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1208319568, """SELECT * FROM Action WHERE fromstatus_id = ?""", mapper, 1) {
      bindString(0, fromstatus_id)
    }

    override fun toString(): String = "Action.sq:findByFromStatus"
  }

  /** The CREATE statements of Action.sq, run by the database's Schema. */
  public companion object : SqFile<ActionQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Action (
        _id TEXT NOT NULL PRIMARY KEY,
        name TEXT NOT NULL,
        description TEXT,
        fromstatus_id TEXT,
        tostatus_id TEXT,
        filter TEXT,
        requiresInternet INTEGER NOT NULL DEFAULT 0,
        script TEXT,
        requiresSignature INTEGER NOT NULL DEFAULT 0,
        domainitemtype_ids TEXT
    )
    """.trimIndent(),
    ),
  ) {
    override fun queries(driver: SqlDriver): ActionQueries = ActionQueries(driver)
  }
}
