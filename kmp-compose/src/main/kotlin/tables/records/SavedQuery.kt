/*
 * Holds one SavedQuery row in column order; query_id together with classification_id is its key.
 */
package tables.records

public data class SavedQuery(
  public val query_id: Long,
  public val classification_id: String,
  public val app_id: String?,
  public val name: String,
  public val layer_id: String?,
  public val is_gis: Boolean,
  public val download_status: String,
)
