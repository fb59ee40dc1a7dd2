/*
 * One CWMapLogic row: an id, a required entity_type and rule, and an optional message.
 */
package tables.cityworks

public data class CWMapLogic(
  public val map_logic_id: Long,
  public val entity_type: String,
  public val rule: String,
  public val message: String?,
)
