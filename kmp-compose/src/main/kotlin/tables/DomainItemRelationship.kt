/*
 * One DomainItemRelationship row, with its fields in the table's column order.
 */
package tables

public data class DomainItemRelationship(
  public val _id: Long,
  public val parent_domainitem_id: Long,
  public val child_domainitem_id: Long,
  public val linkType: String?,
  public val status: String,
  public val sync_status: String,
)
