/*
 * Holds one row of the AttributeDefinition table as an immutable value; its nullable properties
 * match the columns that are declared without NOT NULL.
 */
package tables.forms

public data class AttributeDefinition(
  public val id: String,
  public val formdefinition_id: String,
  public val displaygroup_id: String?,
  public val columnname: String,
  public val displayname: String?,
  public val fieldtype: String,
  public val domainname: String?,
  public val required: Boolean,
  public val readonly: Boolean,
  public val hidden: Boolean,
  public val defaultvalue: String?,
  public val displayorder: Long,
  public val config_json: String?,
  public val parent_id: String?,
)
