/*
 * One link row pairing a saved query id with a domainitem id.
 */
package tables.records

public data class SavedQueryDomainItem(
  public val query_id: Long,
  public val domainitem_id: Long,
)
