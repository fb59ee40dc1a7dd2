/*
 * Holds one Organisation row, with its fields in the table's column order.
 */
package tables

public data class Organisation(
  public val name: String,
  public val description: String?,
  public val organisationId: String?,
  public val backend_type: String,
  public val url: String,
  public val sso: String?,
  public val last_used: Long,
)
