/*
 * One CWCaseMapLogic row: a pair of ids that together form the table's key.
 */
package tables.cityworks

public data class CWCaseMapLogic(
  public val bus_case_id: Long,
  public val map_logic_id: Long,
)
