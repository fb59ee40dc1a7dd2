/*
 * One Action_DomainItemType row: an action_id paired with one domainitemtype_id.
 */
package tables.action

public data class Action_DomainItemType(
  public val action_id: String,
  public val domainitemtype_id: String,
)
