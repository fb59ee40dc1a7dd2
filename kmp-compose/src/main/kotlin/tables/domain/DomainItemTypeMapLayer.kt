package tables.domain

public data class DomainItemTypeMapLayer(
  public val domainItemTypeId: String,
  public val mapLayerId: String,
  public val compatibleDomainItemTypeId: String?,
  /** The field (attribute definition id) of the type's form whose records this layer's type makes. */
  public val attributeDefinition: String? = null,
)
