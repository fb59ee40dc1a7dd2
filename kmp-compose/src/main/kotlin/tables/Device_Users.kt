/*
 * One row of Device_Users: a user's sign-in to an organisation.
 */
package tables

public data class Device_Users(
  public val user_name: String,
  public val organisation_name: String,
  public val sso_provider_name: String?,
  public val last_login: Long,
  public val last_logged_in: Long,
)
