/*
 * Reads and writes CWCaseMapLogic, a table of (bus_case_id, map_logic_id) pairs keyed by both
 * columns, so one bus_case_id can pair with many map_logic_ids. Writes notify the table name that
 * selectAll listens on.
 */
package tables.cityworks

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class CWCaseMapLogicQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Both columns are NOT NULL integers, read with getLong and !!. There is no ORDER BY, so order
   * is unspecified.
   */
  public fun <T : Any> selectAll(mapper: (
    bus_case_id: Long,
    map_logic_id: Long,
  ) -> T): Query<T> = Query(-330807151, arrayOf("CWCaseMapLogic"), driver, "CWCaseMapLogic.sq", "selectAll", """SELECT * FROM CWCaseMapLogic""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  public fun selectAll(): Query<CWCaseMapLogic> = selectAll() { bus_case_id,
      map_logic_id ->
    CWCaseMapLogic(
      bus_case_id,
      map_logic_id
    )
  }

  /**
   * Inserting an existing pair rewrites an identical row, so repeats never create duplicates.
   */
  public fun insertOrReplace(CWCaseMapLogic: CWCaseMapLogic): QueryResult<Long> {
    val result = driver.execute(-655828700, """INSERT OR REPLACE INTO CWCaseMapLogic VALUES (?, ?)""", 2) {
      bindLong(0, CWCaseMapLogic.bus_case_id)
      bindLong(1, CWCaseMapLogic.map_logic_id)
    }
    notifyQueries(-655828700) { emit ->
      emit("CWCaseMapLogic")
    }
    return result
  }

  /**
   * Removes all pairs. No foreign key links them to CWMapLogic, so that table keeps its rows.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1026459010, """DELETE FROM CWCaseMapLogic""", 0)
    notifyQueries(1026459010) { emit ->
      emit("CWCaseMapLogic")
    }
    return result
  }


  /** The CREATE statements of CWCaseMapLogic.sq, run by the database's Schema. */
  public companion object : SqFile<CWCaseMapLogicQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS CWCaseMapLogic (
        bus_case_id INTEGER NOT NULL,
        map_logic_id INTEGER NOT NULL,
        PRIMARY KEY (bus_case_id, map_logic_id)
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new CWCaseMapLogicQueries over the given driver on each call.
     */
    override fun queries(driver: SqlDriver): CWCaseMapLogicQueries = CWCaseMapLogicQueries(driver)
  }
}
