/*
 * Holds one DomainItemType row. Only _id and name are required; preSave, postLoad and
 * onAttributeChanged default to null when omitted.
 */
package tables.workflow

public data class DomainItemType(
  public val _id: String,
  public val name: String,
  public val description: String?,
  public val formdefinition: String?,
  public val initialstatus_id: String?,
  public val domain_item_classification_id: String?,
  public val app_id: String?,
  public val geometry_type: String?,
  public val display_field: String?,
  public val source: String?,
  public val preSave: String? = null,
  public val postLoad: String? = null,
  public val onAttributeChanged: String? = null,
)
