/*
 * Holds one DomainItemStatus row. enableRequiredValidation is stored as an INTEGER that defaults
 * to 1.
 */
package tables.workflow

public data class DomainItemStatus(
  public val id: String,
  public val code: String,
  public val description: String?,
  public val enableRequiredValidation: Boolean,
)
