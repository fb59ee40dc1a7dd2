/*
 * Reads and writes CWMapLogic rows keyed by map_logic_id. selectAll's Query listens on the table
 * name, and insertOrReplace and deleteAll notify it after running.
 */
package tables.cityworks

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class CWMapLogicQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * map_logic_id, entity_type and rule are NOT NULL and read with !!, while message may be null.
   * Row order is unspecified.
   */
  public fun <T : Any> selectAll(mapper: (
    map_logic_id: Long,
    entity_type: String,
    rule: String,
    message: String?,
  ) -> T): Query<T> = Query(-245535775, arrayOf("CWMapLogic"), driver, "CWMapLogic.sq", "selectAll", """SELECT * FROM CWMapLogic""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  }

  public fun selectAll(): Query<CWMapLogic> = selectAll() { map_logic_id,
      entity_type,
      rule,
      message ->
    CWMapLogic(
      map_logic_id,
      entity_type,
      rule,
      message
    )
  }

  /**
   * map_logic_id is an INTEGER PRIMARY KEY, so inserting an existing id replaces that row's
   * entity_type, rule and message.
   */
  public fun insertOrReplace(CWMapLogic: CWMapLogic): QueryResult<Long> {
    val result = driver.execute(-62242700, """INSERT OR REPLACE INTO CWMapLogic VALUES (?, ?, ?, ?)""", 4) {
      bindLong(0, CWMapLogic.map_logic_id)
      bindString(1, CWMapLogic.entity_type)
      bindString(2, CWMapLogic.rule)
      bindString(3, CWMapLogic.message)
    }
    notifyQueries(-62242700) { emit ->
      emit("CWMapLogic")
    }
    return result
  }

  /**
   * Clears all rows. CWCaseMapLogic pairs naming these ids remain, since no foreign key joins the
   * tables.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1111730386, """DELETE FROM CWMapLogic""", 0)
    notifyQueries(1111730386) { emit ->
      emit("CWMapLogic")
    }
    return result
  }


  /** The CREATE statements of CWMapLogic.sq, run by the database's Schema. */
  public companion object : SqFile<CWMapLogicQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS CWMapLogic (
        map_logic_id INTEGER NOT NULL PRIMARY KEY,
        entity_type TEXT NOT NULL,
        rule TEXT NOT NULL,
        message TEXT
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new CWMapLogicQueries over the given driver on each call.
     */
    override fun queries(driver: SqlDriver): CWMapLogicQueries = CWMapLogicQueries(driver)
  }
}
