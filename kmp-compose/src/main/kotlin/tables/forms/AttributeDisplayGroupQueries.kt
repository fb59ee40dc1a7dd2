/*
 * Reads and writes the AttributeDisplayGroup table through a SqlDriver. Its single finder lists a
 * form's groups by displayorder, reading six columns by position into either a caller's mapper or
 * AttributeDisplayGroup values. Writes notify listeners on the table name, and the finder's query
 * registers on that name, so observed lists refresh after each change.
 */
package tables.forms

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class AttributeDisplayGroupQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Indexes 0 to 5 follow the CREATE TABLE order because the query selects *. All six columns are
   * NOT NULL, so every read uses !!. For example, of two groups with displayorder 3 and 1, the
   * group with 1 comes first.
   */
  public fun <T : Any> findByFormDefinitionId(formdefinition_id: String, mapper: (
    id: String,
    formdefinition_id: String,
    name: String,
    displayorder: Long,
    collapsible: Boolean,
    displayAsTab: Boolean,
  ) -> T): Query<T> = FindByFormDefinitionIdQuery(formdefinition_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getBoolean(4)!!,
      cursor.getBoolean(5)!!
    )
  }

  /**
   * displayAsTab is passed explicitly, so the data class default never applies to rows read here.
   */
  public fun findByFormDefinitionId(formdefinition_id: String): Query<AttributeDisplayGroup> = findByFormDefinitionId(formdefinition_id) { id,
      formdefinition_id_,
      name,
      displayorder,
      collapsible,
      displayAsTab ->
    AttributeDisplayGroup(
      id,
      formdefinition_id_,
      name,
      displayorder,
      collapsible,
      displayAsTab
    )
  }

  /**
   * Binds all six fields by position. A row with the same id is deleted and replaced as a whole,
   * and the table's listeners are notified afterwards.
   */
  public fun insertOrReplace(AttributeDisplayGroup: AttributeDisplayGroup): QueryResult<Long> {
    val result = driver.execute(-161201135, """INSERT OR REPLACE INTO AttributeDisplayGroup VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, AttributeDisplayGroup.id)
      bindString(1, AttributeDisplayGroup.formdefinition_id)
      bindString(2, AttributeDisplayGroup.name)
      bindLong(3, AttributeDisplayGroup.displayorder)
      bindBoolean(4, AttributeDisplayGroup.collapsible)
      bindBoolean(5, AttributeDisplayGroup.displayAsTab)
    }
    notifyQueries(-161201135) { emit ->
      emit("AttributeDisplayGroup")
    }
    return result
  }

  /**
   * Removes every group of every form, not just one form's groups, and then notifies listeners.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-895752657, """DELETE FROM AttributeDisplayGroup""", 0)
    notifyQueries(-895752657) { emit ->
      emit("AttributeDisplayGroup")
    }
    return result
  }

  private inner class FindByFormDefinitionIdQuery<out T : Any>(
    public val formdefinition_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeDisplayGroup", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeDisplayGroup", listener = listener)
    }

    /**
     * Binds formdefinition_id on each execution, so running it again after a notification reads
     * fresh rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-868860119, """SELECT * FROM AttributeDisplayGroup WHERE formdefinition_id = ? ORDER BY displayorder""", mapper, 1) {
      bindString(0, formdefinition_id)
    }

    override fun toString(): String = "AttributeDisplayGroup.sq:findByFormDefinitionId"
  }

  /** The CREATE statements of AttributeDisplayGroup.sq, run by the database's Schema. */
  public companion object : SqFile<AttributeDisplayGroupQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS AttributeDisplayGroup (
        id TEXT NOT NULL PRIMARY KEY,
        formdefinition_id TEXT NOT NULL,
        name TEXT NOT NULL,
        displayorder INTEGER NOT NULL DEFAULT 0,
        collapsible INTEGER NOT NULL DEFAULT 0,
        displayAsTab INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new AttributeDisplayGroupQueries for the driver; its CREATE statement must keep
     * the column order that the indexes above rely on.
     */
    override fun queries(driver: SqlDriver): AttributeDisplayGroupQueries = AttributeDisplayGroupQueries(driver)
  }
}
