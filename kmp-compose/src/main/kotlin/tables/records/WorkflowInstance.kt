/*
 * Holds one WorkflowInstance table row, with fields in the table's column order and nullable where
 * the columns are.
 */
package tables.records

/**
 * The field order matches the SELECT * column positions that the queries class reads by index.
 */
public data class WorkflowInstance(
  public val _id: Long,
  public val domainitem_id: Long,
  public val action_id: String,
  public val fromstatus_id: String?,
  public val tostatus_id: String?,
  public val user_id: String?,
  public val created: Long,
  public val sync_status: String,
)
