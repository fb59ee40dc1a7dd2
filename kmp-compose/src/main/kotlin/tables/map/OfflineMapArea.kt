package tables.map

public data class OfflineMapArea(
  public val portalItemId: String,
  public val app_id: String,
  public val webmapid: String,
  public val displayName: String,
  public val description: String?,
  public val path: String?,
  public val size: Long,
  public val downloaded: Boolean,
  public val last_sync: Long,
)
