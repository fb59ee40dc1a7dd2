/*
 * One Application table row as an immutable value, read and written by ApplicationQueries.
 */
package tables.apps

/**
 * Only id, appId and title are non-null, matching the table's NOT NULL columns.
 */
public data class Application(
  public val id: String,
  public val appId: String,
  public val title: String,
  public val description: String?,
  public val projectId: String?,
  public val documentRootId: String?,
  public val rootDocumentId: String?,
  public val formDefinitionId: String?,
  public val iconPath: String?,
  public val statusName: String?,
  public val startDate: String?,
  public val targetDate: String?,
  public val location: String?,
  public val syncStatus: String?,
  public val lastOpened: Long?,
  public val parentAppId: String?,
  public val applicationPicturePath: String?,
  public val lastCustomFieldsSync: String?,
)
