/*
 * Reads and writes the FormDefinition table through a SqlDriver. A form is fetched by _id through
 * a private inner query class. All forms are fetched at once through the library's Query factory,
 * which takes the table list, file name and label directly. Both read thirteen columns by position
 * into either a caller's mapper or FormDefinition values. Writes run one statement and then notify
 * listeners on the FormDefinition table, which both finders listen on.
 */
package tables.forms

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

public class FormDefinitionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Indexes 0 to 12 follow the CREATE TABLE order, and only _id, name and version use !!.
   * disable_digitization at index 12 is read with getLong without !!, so a NULL stays null instead
   * of becoming 0. _id is the primary key, so at most one row comes back.
   */
  public fun <T : Any> getById(_id: String, mapper: (
    _id: String,
    name: String,
    description: String?,
    geometryType: String?,
    maplayer_id: String?,
    version: Long,
    onattributechanged: String?,
    postload: String?,
    presave: String?,
    card_config: String?,
    tilt_tolerance: String?,
    accuracy_tolerance: String?,
    disable_digitization: Long?,
  ) -> T): Query<T> = GetByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)
    )
  }

  /**
   * The lambda parameter is named _id_ so it does not shadow the argument.
   */
  public fun getById(_id: String): Query<FormDefinition> = getById(_id) { _id_,
      name,
      description,
      geometryType,
      maplayer_id,
      version,
      onattributechanged,
      postload,
      presave,
      card_config,
      tilt_tolerance,
      accuracy_tolerance,
      disable_digitization ->
    FormDefinition(
      _id_,
      name,
      description,
      geometryType,
      maplayer_id,
      version,
      onattributechanged,
      postload,
      presave,
      card_config,
      tilt_tolerance,
      accuracy_tolerance,
      disable_digitization
    )
  }

  /**
   * Has no WHERE or ORDER BY clause, so rows come back in whatever order SQLite reads the table;
   * callers who need a fixed order must sort the rows themselves. The array names FormDefinition
   * as the table to listen on, so writes from this class refresh this query too.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: String,
    name: String,
    description: String?,
    geometryType: String?,
    maplayer_id: String?,
    version: Long,
    onattributechanged: String?,
    postload: String?,
    presave: String?,
    card_config: String?,
    tilt_tolerance: String?,
    accuracy_tolerance: String?,
    disable_digitization: Long?,
  ) -> T): Query<T> = Query(-2117945312, arrayOf("FormDefinition"), driver, "FormDefinition.sq", "selectAll", """SELECT * FROM FormDefinition""") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)
    )
  }

  public fun selectAll(): Query<FormDefinition> = selectAll() { _id,
      name,
      description,
      geometryType,
      maplayer_id,
      version,
      onattributechanged,
      postload,
      presave,
      card_config,
      tilt_tolerance,
      accuracy_tolerance,
      disable_digitization ->
    FormDefinition(
      _id,
      name,
      description,
      geometryType,
      maplayer_id,
      version,
      onattributechanged,
      postload,
      presave,
      card_config,
      tilt_tolerance,
      accuracy_tolerance,
      disable_digitization
    )
  }

  /**
   * Binds thirteen values by position. disable_digitization passes a nullable Long to bindLong, so
   * null is stored as SQL NULL. A row with the same _id is replaced as a whole.
   */
  public fun insertOrReplace(FormDefinition: FormDefinition): QueryResult<Long> {
    val result = driver.execute(1261379955, """INSERT OR REPLACE INTO FormDefinition VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 13) {
      bindString(0, FormDefinition._id)
      bindString(1, FormDefinition.name)
      bindString(2, FormDefinition.description)
      bindString(3, FormDefinition.geometryType)
      bindString(4, FormDefinition.maplayer_id)
      bindLong(5, FormDefinition.version)
      bindString(6, FormDefinition.onattributechanged)
      bindString(7, FormDefinition.postload)
      bindString(8, FormDefinition.presave)
      bindString(9, FormDefinition.card_config)
      bindString(10, FormDefinition.tilt_tolerance)
      bindString(11, FormDefinition.accuracy_tolerance)
      bindLong(12, FormDefinition.disable_digitization)
    }
    notifyQueries(1261379955) { emit ->
      emit("FormDefinition")
    }
    return result
  }

  /**
   * Removes every form definition. AttributeDefinition and AttributeDisplayGroup rows that refer
   * to a form by formdefinition_id are left in place, because those tables declare no foreign key
   * or cascade.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-760679151, """DELETE FROM FormDefinition""", 0)
    notifyQueries(-760679151) { emit ->
      emit("FormDefinition")
    }
    return result
  }

  private inner class GetByIdQuery<out T : Any>(
    public val _id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FormDefinition", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FormDefinition", listener = listener)
    }

    /**
     * Binds _id at index 0 on each execution, so running it again after a notification reads
     * current data.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1086116829, """SELECT * FROM FormDefinition WHERE _id = ?""", mapper, 1) {
      bindString(0, _id)
    }

    override fun toString(): String = "FormDefinition.sq:getById"
  }

  /** The CREATE statements of FormDefinition.sq, run by the database's Schema. */
  public companion object : SqFile<FormDefinitionQueries>(
    listOf(
    """
    CREATE TABLE IF NOT EXISTS FormDefinition (
        _id TEXT NOT NULL PRIMARY KEY,
        name TEXT NOT NULL,
        description TEXT,
        geometryType TEXT,
        maplayer_id TEXT,
        version INTEGER NOT NULL DEFAULT 0,
        onattributechanged TEXT,
        postload TEXT,
        presave TEXT,
        card_config TEXT,
        tilt_tolerance TEXT,
        accuracy_tolerance TEXT,
        disable_digitization INTEGER
    )
    """.trimIndent(),
    ),
  ) {
    /**
     * Returns a new FormDefinitionQueries for the driver.
     */
    override fun queries(driver: SqlDriver): FormDefinitionQueries = FormDefinitionQueries(driver)
  }
}
