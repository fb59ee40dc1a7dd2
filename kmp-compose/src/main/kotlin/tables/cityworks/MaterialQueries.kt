/*
 * Reads and writes the Material table through a SqlDriver and keeps observed queries in step with
 * writes. Reads come back as Query objects whose mapper turns cursor columns, by position, into a
 * caller's type or a Material. findByMaterialSid binds its key in a private inner query class,
 * while selectAll uses the library's Query factory. Both writes run their SQL and then notify the
 * "Material" key that every read listens on, so observed queries re-run. The mapper positions and
 * the INSERT binds both follow the CREATE column order in the companion, so all three must change
 * together.
 */
package tables.cityworks

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class MaterialQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * materialSid is the primary key, so at most one row comes back. Positions 0 and 5 use !!
   * because those columns are NOT NULL; a NULL there would throw before reaching the mapper.
   */
  public fun <T : Any> findByMaterialSid(materialSid: String, mapper: (
    materialSid: String,
    materialName: String?,
    description: String?,
    unitOfMeasure: String?,
    unitCost: Double?,
    splittable: Boolean,
  ) -> T): Query<T> = FindByMaterialSidQuery(materialSid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getDouble(4),
      cursor.getBoolean(5)!!
    )
  }

  /**
   * The lambda names its parameter materialSid_ so it does not shadow the method's own
   * materialSid.
   */
  public fun findByMaterialSid(materialSid: String): Query<Material> = findByMaterialSid(materialSid) { materialSid_,
      materialName,
      description,
      unitOfMeasure,
      unitCost,
      splittable ->
    Material(
      materialSid_,
      materialName,
      description,
      unitOfMeasure,
      unitCost,
      splittable
    )
  }

  /**
   * There is no ORDER BY, so rows come back in no set order.
   */
  public fun <T : Any> selectAll(mapper: (
    materialSid: String,
    materialName: String?,
    description: String?,
    unitOfMeasure: String?,
    unitCost: Double?,
    splittable: Boolean,
  ) -> T): Query<T> = Query(250255920, arrayOf("Material"), driver, "Material.sq", "selectAll", """SELECT * FROM Material""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getDouble(4),
      cursor.getBoolean(5)!!
    )
  }

  public fun selectAll(): Query<Material> = selectAll() { materialSid,
      materialName,
      description,
      unitOfMeasure,
      unitCost,
      splittable ->
    Material(
      materialSid,
      materialName,
      description,
      unitOfMeasure,
      unitCost,
      splittable
    )
  }

  /**
   * A row with the same materialSid is replaced whole, so a null property overwrites a stored
   * value instead of keeping it.
   */
  public fun insertOrReplace(Material: Material): QueryResult<Long> {
    val result = driver.execute(-1379321981, """INSERT OR REPLACE INTO Material VALUES (?, ?, ?, ?, ?, ?)""", 6) {
      bindString(0, Material.materialSid)
      bindString(1, Material.materialName)
      bindString(2, Material.description)
      bindString(3, Material.unitOfMeasure)
      bindDouble(4, Material.unitCost)
      bindBoolean(5, Material.splittable)
    }
    // Notifying after the write lets re-run queries see the new row.
    notifyQueries(-1379321981) { emit ->
      emit("Material")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    // With no WHERE clause, every row is removed; listeners are then told, as after an insert.
    val result = driver.execute(1607522081, """DELETE FROM Material""", 0)
    notifyQueries(1607522081) { emit ->
      emit("Material")
    }
    return result
  }

  /**
   * Keeps the bound key so each re-execution repeats the same lookup; it is inner so it can reach
   * the enclosing driver.
   */
  private inner class FindByMaterialSidQuery<out T : Any>(
    public val materialSid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * This key string must match the one the writes emit exactly, or writes will not refresh the
     * query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Material", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Material", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2074002366, """SELECT * FROM Material WHERE materialSid = ?""", mapper, 1) {
      bindString(0, materialSid)
    }

    override fun toString(): String = "Material.sq:findByMaterialSid"
  }

  /** The CREATE statements of Material.sq, run by the database's Schema. */
  public companion object : SqFile<MaterialQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS Material (
        materialSid TEXT NOT NULL PRIMARY KEY,
        materialName TEXT,
        description TEXT,
        unitOfMeasure TEXT,
        unitCost REAL,
        splittable INTEGER NOT NULL DEFAULT 0
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Builds a new MaterialQueries over the given driver on each call; IF NOT EXISTS leaves an
     * existing table's columns unchanged.
     */
    override fun queries(driver: SqlDriver): MaterialQueries = MaterialQueries(driver)
  }
}
