package tables.map

public data class OnlineBaseMapDefinition(
  public val basemapurl: String,
  public val wkid: Long,
  public val units: String?,
  public val originx: Double,
  public val originy: Double,
  public val xmin: Double,
  public val ymin: Double,
  public val xmax: Double,
  public val ymax: Double,
  public val name: String?,
  public val owner: String?,
  public val copyright: String?,
  public val isdefault: Long?,
  public val maplayer_id: String?,
  public val singlefusedmapcache: Long?,
)
