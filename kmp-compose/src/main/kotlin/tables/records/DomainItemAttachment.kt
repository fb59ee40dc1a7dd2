/*
 * One row of the DomainItemAttachment table, with its fields in the same order as the table's
 * columns. A field is nullable exactly where its column lacks NOT NULL.
 * DomainItemAttachmentQueries builds these rows from a cursor.
 */
package tables.records

public data class DomainItemAttachment(
  public val _id: Long,
  public val related_id: Long,
  public val related_type: String,
  public val attributedefinition_id: String?,
  public val server_id: String?,
  public val file_global_id: String?,
  public val folder_id: String?,
  public val name: String?,
  public val filename: String,
  public val extension: String?,
  public val file_path: String?,
  public val content_type: String?,
  public val size: Long?,
  public val description: String?,
  public val type: String,
  public val is_signature: Boolean,
  public val status: String,
  public val sync_status: String,
  public val created: Long,
  public val modified: Long,
)
