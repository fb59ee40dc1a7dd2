/*
 * One Application_WebMapConfig row; appId and webmapid are required and together identify it.
 */
package tables.apps

public data class Application_WebMapConfig(
  public val appId: String,
  public val webmapid: String,
  public val name: String?,
  public val title: String?,
  public val portalurl: String?,
  public val clientId: String?,
)
