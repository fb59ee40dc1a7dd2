/*
 * Holds one Material table row; its nullable properties mirror the columns the schema leaves
 * nullable.
 */
package tables.cityworks

public data class Material(
  public val materialSid: String,
  public val materialName: String?,
  public val description: String?,
  public val unitOfMeasure: String?,
  public val unitCost: Double?,
  public val splittable: Boolean,
)
