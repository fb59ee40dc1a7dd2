/*
 * One SavedQueryDefinition table row; only app_id may be null.
 */
package tables.workflow

public data class SavedQueryDefinition(
  public val query_id: Long,
  public val classification_id: String,
  public val app_id: String?,
  public val name: String,
  public val search_json: String,
)
