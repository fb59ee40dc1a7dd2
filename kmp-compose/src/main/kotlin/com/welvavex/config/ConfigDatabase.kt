/*
 * Gives typed access to each query set of the configuration database through one generic lookup.
 * Every property calls queries() with the companion object of its queries class; that companion
 * serves as the SqFile<Q> key, and the result has the matching type. ConfigDatabaseImpl adds no
 * members: the property getters are interface defaults, and queries() and the Transacter
 * operations come from SqDatabase over the given driver. Callers get an instance through
 * `ConfigDatabase(driver)` and create tables through Schema.
 */
package com.welvavex.config

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.welvavex.db.SqDatabase
import com.welvavex.db.SqFile
import com.welvavex.db.SqSchema
import tables.action.ActionQueries
import tables.action.Action_DomainItemTypeQueries
import tables.apps.ApplicationQueries
import tables.apps.Application_WebMapConfigQueries
import tables.bootstrap.Config_SyncQueries
import tables.cityworks.CWEntityQueries
import tables.cityworks.MaterialQueries
import tables.cityworks.StoreroomStockQueries
import tables.classification.CategoryValueQueries
import tables.domain.DomainItemClassificationQueries
import tables.domain.DomainItemTypeMapLayerQueries
import tables.domain.RelationshipQueries
import tables.forms.AttributeDefinitionQueries
import tables.forms.AttributeDisplayGroupQueries
import tables.forms.DomainValueQueries
import tables.forms.FormDefinitionQueries
import tables.map.MapLayerQueries
import tables.map.OnlineBaseMapDefinitionQueries
import tables.workflow.DomainItemTypeQueries

/**
 * The configuration database (`config.db`): what config sync downloads for the signed-in user (apps, forms,
 * domain item types, domain values, actions, map layers). In SQLDelight's generated shape; the schema is
 * `src/main/sqldelight/config`. A new `.sq` file adds one line here: `val xxxQueries: XxxQueries get() = queries(XxxQueries)`.
 */
interface ConfigDatabase : Transacter {
    /**
     * For example, the companion ActionQueries is the SqFile<ActionQueries> key, so the getter
     * returns an ActionQueries object.
     */
    val actionQueries: ActionQueries get() = queries(ActionQueries)
    val action_DomainItemTypeQueries: Action_DomainItemTypeQueries get() = queries(Action_DomainItemTypeQueries)
    val applicationQueries: ApplicationQueries get() = queries(ApplicationQueries)
    val application_WebMapConfigQueries: Application_WebMapConfigQueries get() = queries(Application_WebMapConfigQueries)
    val attributeDefinitionQueries: AttributeDefinitionQueries get() = queries(AttributeDefinitionQueries)
    val attributeDisplayGroupQueries: AttributeDisplayGroupQueries get() = queries(AttributeDisplayGroupQueries)
    val categoryValueQueries: CategoryValueQueries get() = queries(CategoryValueQueries)
    val config_SyncQueries: Config_SyncQueries get() = queries(Config_SyncQueries)
    val cWEntityQueries: CWEntityQueries get() = queries(CWEntityQueries)
    /**
     * A second name for the same query set, which simply reads cWEntityQueries.
     */
    val cwEntityQueries: CWEntityQueries get() = cWEntityQueries
    val domainItemClassificationQueries: DomainItemClassificationQueries get() = queries(DomainItemClassificationQueries)
    val domainItemTypeQueries: DomainItemTypeQueries get() = queries(DomainItemTypeQueries)
    /**
     * These two classes are not imported, so they are named by their full package,
     * tables.workflow.
     */
    val domainItemStatusQueries: tables.workflow.DomainItemStatusQueries get() = queries(tables.workflow.DomainItemStatusQueries)
    val savedQueryDefinitionQueries: tables.workflow.SavedQueryDefinitionQueries get() = queries(tables.workflow.SavedQueryDefinitionQueries)
    val domainItemTypeMapLayerQueries: DomainItemTypeMapLayerQueries get() = queries(DomainItemTypeMapLayerQueries)
    val domainValueQueries: DomainValueQueries get() = queries(DomainValueQueries)
    val formDefinitionQueries: FormDefinitionQueries get() = queries(FormDefinitionQueries)
    val mapLayerQueries: MapLayerQueries get() = queries(MapLayerQueries)
    val materialQueries: MaterialQueries get() = queries(MaterialQueries)
    val onlineBaseMapDefinitionQueries: OnlineBaseMapDefinitionQueries get() = queries(OnlineBaseMapDefinitionQueries)
    val relationshipQueries: RelationshipQueries get() = queries(RelationshipQueries)
    val storeroomStockQueries: StoreroomStockQueries get() = queries(StoreroomStockQueries)

    /** The queries object of one `.sq` file, made once per database. */
    fun <Q : Any> queries(file: SqFile<Q>): Q

    /**
     * The companion holds the schema and the factory, so callers never see the implementing class.
     */
    companion object {
        /**
         * The schema is typed with QueryResult.Value, so its operations complete synchronously; it
         * is given 1 and this interface's Java class.
         */
        val Schema: SqlSchema<QueryResult.Value<Unit>> = SqSchema(1, ConfigDatabase::class.java)

        /**
         * Lets callers write `ConfigDatabase(driver)` as if calling a constructor, and returns the
         * private implementation.
         */
        operator fun invoke(driver: SqlDriver): ConfigDatabase = ConfigDatabaseImpl(driver)
    }
}

/**
 * Compiles with no body only because SqDatabase provides queries() and the Transacter members that
 * ConfigDatabase requires.
 */
private class ConfigDatabaseImpl(driver: SqlDriver) : SqDatabase(driver), ConfigDatabase
