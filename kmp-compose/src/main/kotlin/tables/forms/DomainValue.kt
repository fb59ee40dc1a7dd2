/*
 * Holds one row of the DomainValue table: a code within a named domain, with optional text fields.
 */
package tables.forms

public data class DomainValue(
  public val id: String,
  public val domainname: String,
  public val code: String,
  public val description: String?,
  public val categoryvalue: String?,
  public val displayorder: Long,
  public val values_json: String?,
)
