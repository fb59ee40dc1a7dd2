/*
 * One stock figure for a material in a storeroom, keyed by both.
 */
package tables.cityworks

public data class StoreroomStock(
  public val storeRoom: String,
  public val materialSid: String,
  public val stockOnHand: Double,
)
