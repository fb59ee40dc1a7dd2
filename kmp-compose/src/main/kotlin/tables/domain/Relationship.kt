/*
 * Links a parent attribute and value to a child attribute and value, with a boolean defaultvalue.
 */
package tables.domain

public data class Relationship(
  public val id: String,
  public val parentattribute: String,
  public val parentvalue: String,
  public val childattribute: String,
  public val childvalue: String,
  public val defaultvalue: Boolean,
)
