/*
 * Holds one GlobalPreference row: a unique key and an optional value.
 */
package tables.user

public data class GlobalPreference(
  public val key: String,
  public val value_: String?,
)
