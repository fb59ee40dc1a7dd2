/*
 * One Organisation_SSOConfig row; organisation_name together with idp_id forms its key.
 */
package tables

public data class Organisation_SSOConfig(
  public val organisation_name: String,
  public val idp_id: Long,
  public val provider_name: String?,
  public val authorize_url: String?,
  public val client_id: String?,
)
