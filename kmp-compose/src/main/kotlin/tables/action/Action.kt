package tables.action

public data class Action(
  public val _id: String,
  public val name: String,
  public val description: String?,
  public val fromstatus_id: String?,
  public val tostatus_id: String?,
  public val filter: String?,
  public val requiresInternet: Boolean,
  public val script: String?,
  /** The action is taken once the record's documents are signed (e-Builder tells, the work sync keeps it). */
  public val requiresSignature: Boolean = false,
  /** The record types the action is taken on, comma-separated (null: any type). */
  public val domainitemtype_ids: String? = null,
)
