/*
 * Holds one row of the GisFeatureEdit table, keyed by featureId and layerName together.
 */
package tables.map

public data class GisFeatureEdit(
  public val featureId: String,
  public val layerName: String,
  public val unsynced: Boolean,
  public val updated: Long,
)
