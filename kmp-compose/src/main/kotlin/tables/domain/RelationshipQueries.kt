/*
 * Reads and writes the Relationship table, where each row pairs a parent attribute and value with
 * a child attribute and value. Lookups narrow by parent attribute alone or by attribute and value
 * together, and selectAll returns the whole table. All three listen on the "Relationship" key that
 * insertOrReplace and deleteAll notify, so observed results re-run after writes. Every column is
 * NOT NULL, so each mapper asserts non-null on all six positions. Those positions follow the
 * CREATE column order, which the INSERT binds also use.
 */
package tables.domain

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class RelationshipQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Both bound values must match. For example, parentattribute "a" with parentvalue "x" skips rows
   * that have "a" with "y". Several matching children come back in no set order.
   */
  public fun <T : Any> findByParent(parentattribute: String, parentvalue: String, mapper: (
    id: String,
    parentattribute: String,
    parentvalue: String,
    childattribute: String,
    childvalue: String,
    defaultvalue: Boolean,
  ) -> T): Query<T> = FindByParentQuery(parentattribute, parentvalue) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!
    )
  }

  public fun findByParent(parentattribute: String, parentvalue: String): Query<Relationship> = findByParent(parentattribute, parentvalue) { id,
      parentattribute_,
      parentvalue_,
      childattribute,
      childvalue,
      defaultvalue ->
    Relationship(
      id,
      parentattribute_,
      parentvalue_,
      childattribute,
      childvalue,
      defaultvalue
    )
  }

  /**
   * A wider lookup than findByParent: it returns every row for the attribute, across all its
   * parent values.
   */
  public fun <T : Any> findByParentAttribute(parentattribute: String, mapper: (
    id: String,
    parentattribute: String,
    parentvalue: String,
    childattribute: String,
    childvalue: String,
    defaultvalue: Boolean,
  ) -> T): Query<T> = FindByParentAttributeQuery(parentattribute) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!
    )
  }

  public fun findByParentAttribute(parentattribute: String): Query<Relationship> = findByParentAttribute(parentattribute) { id,
      parentattribute_,
      parentvalue,
      childattribute,
      childvalue,
      defaultvalue ->
    Relationship(
      id,
      parentattribute_,
      parentvalue,
      childattribute,
      childvalue,
      defaultvalue
    )
  }

  /**
   * Built by the library's Query factory with no bound parameters; it listens on the same
   * "Relationship" key.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    parentattribute: String,
    parentvalue: String,
    childattribute: String,
    childvalue: String,
    defaultvalue: Boolean,
  ) -> T): Query<T> = Query(-349397825, arrayOf("Relationship"), driver, "Relationship.sq", "selectAll", """SELECT * FROM Relationship""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!
    )
  }

  public fun selectAll(): Query<Relationship> = selectAll() { id,
      parentattribute,
      parentvalue,
      childattribute,
      childvalue,
      defaultvalue ->
    Relationship(
      id,
      parentattribute,
      parentvalue,
      childattribute,
      childvalue,
      defaultvalue
    )
  }

  /**
   * Replaces any row with the same id whole. Only id is unique, so two ids can hold the same
   * parent and child pair.
   */
  public fun insertOrReplace(Relationship: Relationship): QueryResult<Long> {
    val result = driver.execute(698143442, """INSERT OR REPLACE INTO Relationship VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, Relationship.id)
      bindString(1, Relationship.parentattribute)
      bindString(2, Relationship.parentvalue)
      bindString(3, Relationship.childattribute)
      bindString(4, Relationship.childvalue)
      // bindBoolean stores defaultvalue in the INTEGER column that getBoolean reads back at
      // position 5.
      bindBoolean(5, Relationship.defaultvalue)
    }
    notifyQueries(698143442) { emit ->
      emit("Relationship")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    // Deletes every row, and listening queries re-run afterwards.
    val result = driver.execute(1007868336, """DELETE FROM Relationship""", 0)
    notifyQueries(1007868336) { emit ->
      emit("Relationship")
    }
    return result
  }

  /**
   * Keeps both parent values, so a re-run after a change repeats the same two-column filter.
   */
  private inner class FindByParentQuery<out T : Any>(
    public val parentattribute: String,
    public val parentvalue: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Relationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Relationship", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2112544960, """SELECT * FROM Relationship WHERE parentattribute = ? AND parentvalue = ?""", mapper, 2) {
      // Placeholder order matters: index 0 is parentattribute, index 1 is parentvalue, and the
      // count of 2 passed above must match the placeholders.
      bindString(0, parentattribute)
      bindString(1, parentvalue)
    }

    override fun toString(): String = "Relationship.sq:findByParent"
  }

  private inner class FindByParentAttributeQuery<out T : Any>(
    public val parentattribute: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the same key the writes emit, which is what makes this query refresh.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Relationship", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Relationship", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2074067388, """SELECT * FROM Relationship WHERE parentattribute = ?""", mapper, 1) {
      bindString(0, parentattribute)
    }

    override fun toString(): String = "Relationship.sq:findByParentAttribute"
  }

  /** The CREATE statements of Relationship.sq, run by the database's Schema. */
  public companion object : SqFile<RelationshipQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Relationship (
        id TEXT NOT NULL PRIMARY KEY,
        parentattribute TEXT NOT NULL,
        parentvalue TEXT NOT NULL,
        childattribute TEXT NOT NULL,
        childvalue TEXT NOT NULL,
        defaultvalue INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a RelationshipQueries over the given driver; CREATE TABLE IF NOT EXISTS leaves an
     * existing table's columns as they are.
     */
    override fun queries(driver: SqlDriver): RelationshipQueries = RelationshipQueries(driver)
  }
}
