/*
 * Holds one per-user setting: the owner's user_id, a key and an optional value.
 */
package tables.user

public data class User_Preference(
  public val user_id: String,
  public val key: String,
  public val value_: String?,
)
