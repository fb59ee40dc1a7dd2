/*
 * One value of a category; precedence sets its order within that category.
 */
package tables.classification

public data class CategoryValue(
  public val id: String,
  public val category_id: String,
  public val name: String,
  public val description: String?,
  public val colour: String?,
  public val precedence: Long,
)
