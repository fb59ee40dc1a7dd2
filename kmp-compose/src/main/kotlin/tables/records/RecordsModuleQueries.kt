package tables.records

import app.cash.sqldelight.db.SqlDriver
import com.welvavex.db.SqFile

/**
 * The work-database queries of the records module (written by hand; the classes beside it are
 * generated from `src/main/sqldelight/work/tables/records`): the extra DomainItem queries of
 * Records.sq and the tables of SavedQuery.sq, SavedQueryDomainItem.sq, WorkflowInstance.sq and
 * DomainItemAttachment.sq, whose CREATE statements the work database's Schema runs through this.
 */
public class RecordsModuleQueries(driver: SqlDriver) {
  public val recordsQueries: RecordsQueries = RecordsQueries(driver)
  public val savedQueryQueries: SavedQueryQueries = SavedQueryQueries(driver)
  public val savedQueryDomainItemQueries: SavedQueryDomainItemQueries = SavedQueryDomainItemQueries(driver)
  public val workflowInstanceQueries: WorkflowInstanceQueries = WorkflowInstanceQueries(driver)
  public val domainItemAttachmentQueries: DomainItemAttachmentQueries = DomainItemAttachmentQueries(driver)

  public companion object : SqFile<RecordsModuleQueries>(
    RecordsQueries.createStatements + SavedQueryQueries.createStatements +
      SavedQueryDomainItemQueries.createStatements + WorkflowInstanceQueries.createStatements +
      DomainItemAttachmentQueries.createStatements,
  ) {
    override fun queries(driver: SqlDriver): RecordsModuleQueries = RecordsModuleQueries(driver)
  }
}
