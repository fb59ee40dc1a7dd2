/*
 * Holds one UserAccount row. The three Boolean fields are stored as INTEGER columns that default
 * to 0.
 */
package tables.user

public data class UserAccount(
  public val _id: String,
  public val username: String,
  public val organisation_name: String,
  public val full_name: String?,
  public val email: String?,
  public val backend_user_id: String?,
  public val hasPendingAgreements: Boolean,
  public val last_login: Long,
  public val mfaRequired: Boolean,
  public val mfaSetupRequired: Boolean,
)
