/*
 * Holds one row of the FormDefinition table as an immutable value; only _id, name and version are
 * non-null, matching the NOT NULL columns.
 */
package tables.forms

public data class FormDefinition(
  public val _id: String,
  public val name: String,
  public val description: String?,
  public val geometryType: String?,
  public val maplayer_id: String?,
  public val version: Long,
  public val onattributechanged: String?,
  public val postload: String?,
  public val presave: String?,
  public val card_config: String?,
  public val tilt_tolerance: String?,
  public val accuracy_tolerance: String?,
  public val disable_digitization: Long?,
)
