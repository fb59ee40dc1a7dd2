/*
 * One Config_Sync row; all six fields are required, as in the table.
 */
package tables.bootstrap

public data class Config_Sync(
  public val server_url: String,
  public val config_type: String,
  public val app_id: String,
  public val last_sync_time: Long,
  public val etag: String,
  public val user_id: String,
)
