/*
 * Holds one row of the AttributeDisplayGroup table; displayAsTab defaults to false when the
 * constructor omits it.
 */
package tables.forms

public data class AttributeDisplayGroup(
  public val id: String,
  public val formdefinition_id: String,
  public val name: String,
  public val displayorder: Long,
  public val collapsible: Boolean,
  public val displayAsTab: Boolean = false,
)
