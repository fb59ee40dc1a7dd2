package tables.domain

public data class DomainItemTypeMapLayer(
  public val domainItemTypeId: String,
  public val mapLayerId: String,
  public val compatibleDomainItemTypeId: String?,
)
