/*
 * Keeps the pairs of Action_DomainItemType, where one action_id may be paired with several
 * domainitemtype_id values and the reverse. Three lookups, one insert and a full delete share one
 * driver. Each lookup is an inner Query class that binds its argument at execute and listens on
 * the table name, and each write notifies that name afterwards. Columns are read at positions 0
 * and 1 and inserted in the same order.
 */
package tables.action

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class Action_DomainItemTypeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns at most one pair for the action because of LIMIT 1. With no ORDER BY, an action paired
   * with both T1 and T2 may yield either, whereas findAllByActionId returns all of them.
   */
  public fun <T : Any> findByActionId(action_id: String, mapper: (
    action_id: String,
    domainitemtype_id: String,
  ) -> T): Query<T> = FindByActionIdQuery(action_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Builds an Action_DomainItemType from the single-pair lookup, with action_id_ keeping the row
   * value apart from the argument.
   */
  public fun findByActionId(action_id: String): Query<Action_DomainItemType> = findByActionId(action_id) { action_id_,
      domainitemtype_id ->
    Action_DomainItemType(
      action_id_,
      domainitemtype_id
    )
  }

  /**
   * Returns every pair of the action, or no rows when it has none.
   */
  public fun <T : Any> findAllByActionId(action_id: String, mapper: (
    action_id: String,
    domainitemtype_id: String,
  ) -> T): Query<T> = FindAllByActionIdQuery(action_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun findAllByActionId(action_id: String): Query<Action_DomainItemType> = findAllByActionId(action_id) { action_id_,
      domainitemtype_id ->
    Action_DomainItemType(
      action_id_,
      domainitemtype_id
    )
  }

  /**
   * Performs the reverse lookup, returning every action paired with the given domainitemtype_id.
   */
  public fun <T : Any> findByDomainItemTypeId(domainitemtype_id: String, mapper: (
    action_id: String,
    domainitemtype_id: String,
  ) -> T): Query<T> = FindByDomainItemTypeIdQuery(domainitemtype_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun findByDomainItemTypeId(domainitemtype_id: String): Query<Action_DomainItemType> = findByDomainItemTypeId(domainitemtype_id) { action_id,
      domainitemtype_id_ ->
    Action_DomainItemType(
      action_id,
      domainitemtype_id_
    )
  }

  /**
   * The key is the whole pair, so inserting a pair already stored replaces that same row and
   * leaves one copy. A new pair adds a row.
   */
  public fun insertOrReplace(Action_DomainItemType: Action_DomainItemType): QueryResult<Long> {
    val result = driver.execute(-2082391312, """INSERT OR REPLACE INTO Action_DomainItemType VALUES (?, ?)""", 2) {
      bindString(0, Action_DomainItemType.action_id)
      bindString(1, Action_DomainItemType.domainitemtype_id)
    }
    notifyQueries(-2082391312) { emit ->
      emit("Action_DomainItemType")
    }
    return result
  }

  /**
   * Removes every pair, after which listeners are told the table changed.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(458698830, """DELETE FROM Action_DomainItemType""", 0)
    notifyQueries(458698830) { emit ->
      emit("Action_DomainItemType")
    }
    return result
  }

  /**
   * Listens on the table name, so a write to any pair notifies it, whatever action_id was changed.
   */
  private inner class FindByActionIdQuery<out T : Any>(
    public val action_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action_DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action_DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-544073559, """SELECT * FROM Action_DomainItemType WHERE action_id = ? LIMIT 1""", mapper, 1) {
      bindString(0, action_id)
    }

    override fun toString(): String = "Action_DomainItemType.sq:findByActionId"
  }

  /**
   * Works like FindByActionIdQuery but without the LIMIT, so every matching pair is read.
   */
  private inner class FindAllByActionIdQuery<out T : Any>(
    public val action_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action_DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action_DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1741632760, """SELECT * FROM Action_DomainItemType WHERE action_id = ?""", mapper, 1) {
      bindString(0, action_id)
    }

    override fun toString(): String = "Action_DomainItemType.sq:findAllByActionId"
  }

  /**
   * Follows the same pattern, bound to domainitemtype_id instead of action_id.
   */
  private inner class FindByDomainItemTypeIdQuery<out T : Any>(
    public val domainitemtype_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Action_DomainItemType", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Action_DomainItemType", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-517154428, """SELECT * FROM Action_DomainItemType WHERE domainitemtype_id = ?""", mapper, 1) {
      bindString(0, domainitemtype_id)
    }

    override fun toString(): String = "Action_DomainItemType.sq:findByDomainItemTypeId"
  }

  /** The CREATE statements of Action_DomainItemType.sq, run by the database's Schema. */
  public companion object : SqFile<Action_DomainItemTypeQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Action_DomainItemType (
        action_id TEXT NOT NULL,
        domainitemtype_id TEXT NOT NULL,
        PRIMARY KEY (action_id, domainitemtype_id)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds the query class on the driver it is given.
     */
    override fun queries(driver: SqlDriver): Action_DomainItemTypeQueries = Action_DomainItemTypeQueries(driver)
  }
}
