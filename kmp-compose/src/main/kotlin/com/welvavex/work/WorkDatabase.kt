package com.welvavex.work

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.welvavex.db.SqDatabase
import com.welvavex.db.SqFile
import com.welvavex.db.SqSchema
import tables.DomainItemQueries
import tables.DomainItemRelationshipQueries
import tables.cityworks.CWCaseMapLogicQueries
import tables.cityworks.CWMapLogicQueries
import tables.map.OfflineMapAreaQueries

/**
 * The work database (`work.db`): the user's records (domain items and their relationships) and downloaded
 * map areas. In SQLDelight's generated shape; the schema is `src/main/sqldelight/work`.
 * A new `.sq` file adds one line here: `val xxxQueries: XxxQueries get() = queries(XxxQueries)`.
 */
interface WorkDatabase : Transacter {
    val domainItemQueries: DomainItemQueries get() = queries(DomainItemQueries)
    val domainItemRelationshipQueries: DomainItemRelationshipQueries get() = queries(DomainItemRelationshipQueries)
    val offlineMapAreaQueries: OfflineMapAreaQueries get() = queries(OfflineMapAreaQueries)
    val cWMapLogicQueries: CWMapLogicQueries get() = queries(CWMapLogicQueries)
    val cWCaseMapLogicQueries: CWCaseMapLogicQueries get() = queries(CWCaseMapLogicQueries)
    val recordsQueries: tables.records.RecordsModuleQueries get() = queries(tables.records.RecordsModuleQueries)
    val gisFeatureEditQueries: tables.map.GisFeatureEditQueries get() = queries(tables.map.GisFeatureEditQueries)

    /** The queries object of one `.sq` file, made once per database. */
    fun <Q : Any> queries(file: SqFile<Q>): Q

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>> = SqSchema(1, WorkDatabase::class.java)

        operator fun invoke(driver: SqlDriver): WorkDatabase = WorkDatabaseImpl(driver)
    }
}

private class WorkDatabaseImpl(driver: SqlDriver) : SqDatabase(driver), WorkDatabase
