/*
 * One CWEntity row; code is its required key, and every other field is optional.
 */
package tables.cityworks

public data class CWEntity(
  public val code: String,
  public val description: String?,
  public val entityUidField: String?,
  public val layerName: String?,
  public val layerUrl: String?,
  public val geometryType: String?,
)
