/*
 * One classification row; only id and shortCode are required, and the rest may be null.
 */
package tables.domain

public data class DomainItemClassification(
  public val id: String,
  public val shortCode: String,
  public val alias: String?,
  public val displayCode: String?,
  public val app_id: String?,
  public val quickActionConfig: String?,
  public val name: String?,
)
