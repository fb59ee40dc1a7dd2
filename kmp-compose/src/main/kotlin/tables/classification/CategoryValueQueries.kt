/*
 * Reads and writes the CategoryValue table. It offers lookups by id or by category_id, a whole-row
 * upsert and a full delete. Each lookup is a private inner query class that binds its key and
 * listens on "CategoryValue", the key both writes notify, so an observed lookup re-runs after any
 * write to the table. Rows map by column position into a caller's type or a CategoryValue. Those
 * positions, like the INSERT binds, follow the CREATE column order.
 */
package tables.classification

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class CategoryValueQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * id is the primary key, so at most one row comes back. The !! assertions on columns 0, 1, 2 and
   * 5 rely on those columns being NOT NULL.
   */
  public fun <T : Any> findById(id: String, mapper: (
    id: String,
    category_id: String,
    name: String,
    description: String?,
    colour: String?,
    precedence: Long,
  ) -> T): Query<T> = FindByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  public fun findById(id: String): Query<CategoryValue> = findById(id) { id_,
      category_id,
      name,
      description,
      colour,
      precedence ->
    CategoryValue(
      id_,
      category_id,
      name,
      description,
      colour,
      precedence
    )
  }

  /**
   * This can return many rows, sorted by ascending precedence: rows with precedence 2, 0 and 1
   * come back as 0, 1, 2. Rows with equal precedence come back in no set order.
   */
  public fun <T : Any> findByCategoryId(category_id: String, mapper: (
    id: String,
    category_id: String,
    name: String,
    description: String?,
    colour: String?,
    precedence: Long,
  ) -> T): Query<T> = FindByCategoryIdQuery(category_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  /**
   * The lambda's category_id_ avoids shadowing the method's category_id parameter.
   */
  public fun findByCategoryId(category_id: String): Query<CategoryValue> = findByCategoryId(category_id) { id,
      category_id_,
      name,
      description,
      colour,
      precedence ->
    CategoryValue(
      id,
      category_id_,
      name,
      description,
      colour,
      precedence
    )
  }

  /**
   * A row with the same id is replaced whole, which can move the value to a different category_id.
   * A null description or colour is stored as NULL.
   */
  public fun insertOrReplace(CategoryValue: CategoryValue): QueryResult<Long> {
    val result = driver.execute(-1756109225, """INSERT OR REPLACE INTO CategoryValue VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, CategoryValue.id)
      bindString(1, CategoryValue.category_id)
      bindString(2, CategoryValue.name)
      bindString(3, CategoryValue.description)
      bindString(4, CategoryValue.colour)
      bindLong(5, CategoryValue.precedence)
    }
    notifyQueries(-1756109225) { emit ->
      emit("CategoryValue")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(929838325, """DELETE FROM CategoryValue""", 0)
    notifyQueries(929838325) { emit ->
      emit("CategoryValue")
    }
    return result
  }

  private inner class FindByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CategoryValue", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CategoryValue", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(470222924, """SELECT * FROM CategoryValue WHERE id = ?""", mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "CategoryValue.sq:findById"
  }

  private inner class FindByCategoryIdQuery<out T : Any>(
    public val category_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CategoryValue", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CategoryValue", listener = listener)
    }

    /**
     * The sorting happens here in SQL, so callers get ordered rows without sorting them again.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2101131498, """SELECT * FROM CategoryValue WHERE category_id = ? ORDER BY precedence""", mapper, 1) {
      bindString(0, category_id)
    }

    override fun toString(): String = "CategoryValue.sq:findByCategoryId"
  }

  /** The CREATE statements of CategoryValue.sq, run by the database's Schema. */
  public companion object : SqFile<CategoryValueQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS CategoryValue (
        id TEXT NOT NULL PRIMARY KEY,
        category_id TEXT NOT NULL,
        name TEXT NOT NULL,
        description TEXT,
        colour TEXT,
        precedence INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Creates a new CategoryValueQueries on each call, over the driver it is given.
     */
    override fun queries(driver: SqlDriver): CategoryValueQueries = CategoryValueQueries(driver)
  }
}
