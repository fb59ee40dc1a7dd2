package tables.map

public data class MapLayer(
  public val id: String,
  public val app_id: String,
  public val layerDisplayName: String,
  public val url: String?,
  public val entitytype: String?,
  public val layerType: String?,
  public val isBasemap: Boolean,
  public val isVisible: Boolean,
  public val isSearchable: Boolean,
  public val displayorder: Long,
)
