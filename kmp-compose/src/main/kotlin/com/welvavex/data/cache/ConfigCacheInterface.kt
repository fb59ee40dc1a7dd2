/*
 * Declares keyed read-through caches over the configuration database and fills each with a loader
 * in ConfigCache. Several loaders build on other caches: a domain item type's fields go from the
 * type to its form definition to that form's top-level fields, and the card configuration and
 * Cityworks source are derived the same way. Every ConfigCacheMap registers itself with
 * ClearableCache when it is built, so one clear empties the caches of every instance together.
 * ConfigCacheStub runs the same loaders over a fresh in-memory database whose schema is created
 * first.
 */
package com.welvavex.data.cache

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.withDomain
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.MapLayerSelectionDomainModel
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource
import tables.cityworks.Material
import tables.classification.CategoryValue
import tables.domain.DomainItemClassification
import tables.domain.DomainItemTypeMapLayer
import tables.forms.AttributeDefinition
import tables.forms.AttributeDisplayGroup
import tables.forms.DomainValue
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/** The configuration (config database) as the screens read it, cached by key. */
abstract class ConfigCacheInterface {
    /**
     * Keyed by domain item type id; an id with no row gives null, which is not kept, so it is read
     * again on the next lookup.
     */
    abstract val domainItemTypeCache: ConfigCacheMap<String, DomainItemType>
    abstract val formDefinitionsCache: ConfigCacheMap<String, FormDefinition>
    abstract val domainItemClassificationCache: ConfigCacheMap<String, DomainItemClassification>
    /**
     * A domain with no values loads an empty list, which is not null and so is kept until the next
     * clear, even if values arrive later.
     */
    abstract val domainValueByDomainNameCache: ConfigCacheMap<String, List<DomainValue>>
    abstract val categoryValueByIdCache: ConfigCacheMap<String, CategoryValue>

    /** The values of a category, in their order. */
    abstract val categoryByIdCache: ConfigCacheMap<String, List<CategoryValue>>
    abstract val materialsByMaterialSidCache: ConfigCacheMap<String, Material>
    abstract val attributeDisplayGroupsByFormDefinitionCache: ConfigCacheMap<String, List<AttributeDisplayGroup>>
    abstract val domainItemTypeMapLayerByDomainItemTypeCache: ConfigCacheMap<String, List<DomainItemTypeMapLayer>>
    abstract val attributeDefinitionDataByIdCache: ConfigCacheMap<String, AttributeDefinitionData>

    /** The fields of a form by column name, in display order. */
    abstract val formDefinitionAttributeDefinitionsCache: ConfigCacheMap<String, Map<String, AttributeDefinitionData>>

    /** The fields of a domain item type's form, in display order. */
    abstract val attributeDefinitionsByDomainItemTypeCache: ConfigCacheMap<String, List<AttributeDefinitionData>>
    abstract val cardConfigByFormDefinitionIdCache: ConfigCacheMap<String, CardConfig>

    /** The Cityworks entity kind a domain item type comes from (work order, inspection, request, case). */
    abstract val cityworksDomainItemTypeSourceCache: ConfigCacheMap<String, CityworksDomainItemSource>

    /** The map layer a form's records are drawn on, by form definition id and application id. */
    abstract val mapLayerSelectionByFormDefinitionCache: ConfigCacheMap<Pair<String, String?>, MapLayerSelectionDomainModel>

    /**
     * The property getter already has the JVM name getDomainItemTypeCache, so this function with
     * the same return type needs another JVM name to avoid a signature clash; the same holds for
     * the four functions below.
     */
    @JvmName("getDomainItemTypeCacheFn")
    fun getDomainItemTypeCache() = domainItemTypeCache
    @JvmName("getDomainItemClassificationCacheFn")
    fun getDomainItemClassificationCache() = domainItemClassificationCache
    @JvmName("getDomainValueByDomainNameCacheFn")
    fun getDomainValueByDomainNameCache() = domainValueByDomainNameCache
    @JvmName("getAttributeDefinitionDataByIdCacheFn")
    fun getAttributeDefinitionDataByIdCache() = attributeDefinitionDataByIdCache
    @JvmName("getAttributeDisplayGroupsByFormDefinitionCacheFn")
    fun getAttributeDisplayGroupsByFormDefinitionCache() = attributeDisplayGroupsByFormDefinitionCache

    /**
     * Clears every registered ConfigCacheMap in the program, not only the caches of this instance.
     */
    fun clearAll() = ClearableCache.clearCaches()
}

/** The caches over the signed-in user's config database ([configDatabase] is read on every load). */
open class ConfigCache(private val configDatabase: () -> ConfigDatabase) : ConfigCacheInterface() {
    /**
     * The database is fetched again on every load, so values loaded after the session's database
     * changes come from the new one; values already cached stay until a clear.
     */
    private val db get() = configDatabase()

    override val domainItemTypeCache = ConfigCacheMap<String, DomainItemType> { db.domainItemTypeQueries.findById(it).executeAsOneOrNull() }
    override val formDefinitionsCache = ConfigCacheMap<String, FormDefinition> { db.formDefinitionQueries.getById(it).executeAsOneOrNull() }
    override val domainItemClassificationCache =
        ConfigCacheMap<String, DomainItemClassification> { db.domainItemClassificationQueries.findById(it).executeAsOneOrNull() }
    override val domainValueByDomainNameCache =
        ConfigCacheMap<String, List<DomainValue>> { db.domainValueQueries.getDomainValuesByDomainName(it).executeAsList() }
    override val categoryValueByIdCache = ConfigCacheMap<String, CategoryValue> { db.categoryValueQueries.findById(it).executeAsOneOrNull() }
    override val categoryByIdCache = ConfigCacheMap<String, List<CategoryValue>> { db.categoryValueQueries.findByCategoryId(it).executeAsList() }
    override val materialsByMaterialSidCache = ConfigCacheMap<String, Material> { db.materialQueries.findByMaterialSid(it).executeAsOneOrNull() }
    override val attributeDisplayGroupsByFormDefinitionCache =
        ConfigCacheMap<String, List<AttributeDisplayGroup>> { db.attributeDisplayGroupQueries.findByFormDefinitionId(it).executeAsList() }
    override val domainItemTypeMapLayerByDomainItemTypeCache =
        ConfigCacheMap<String, List<DomainItemTypeMapLayer>> { db.domainItemTypeMapLayerQueries.findByDomainItemTypeId(it).executeAsList() }
    /**
     * Each load also reads the field's child fields recursively and its domain values through
     * domainValueByDomainNameCache, so one lookup can fill that cache too.
     */
    override val attributeDefinitionDataByIdCache = ConfigCacheMap<String, AttributeDefinitionData> { id ->
        db.attributeDefinitionQueries.findById(id).executeAsOneOrNull()?.let { toAttributeDefinitionData(it) }
    }
    /**
     * Only top-level fields (no parent_id) become keys, and child fields are reached through
     * children. The LinkedHashMap keeps query order; if two rows share column "a", the later row's
     * data replaces the earlier one but keeps the first row's position.
     */
    override val formDefinitionAttributeDefinitionsCache = ConfigCacheMap<String, Map<String, AttributeDefinitionData>> { formDefinitionId ->
        db.attributeDefinitionQueries.findByFormDefinitionId(formDefinitionId).executeAsList()
            .filter { it.parent_id == null }
            .map { toAttributeDefinitionData(it) }
            .associateByTo(LinkedHashMap()) { it.columnName }
    }
    /**
     * Null when the type is unknown or has no form definition; the lookup runs through
     * domainItemTypeCache and formDefinitionsCache, so it fills both.
     */
    override val attributeDefinitionsByDomainItemTypeCache = ConfigCacheMap<String, List<AttributeDefinitionData>> { typeId ->
        domainItemTypeCache[typeId]?.formdefinition?.let { formDefinitionAttributeDefinitionsCache[it]?.values?.toList() }
    }
    /**
     * A form with no card_config gives null, which is not kept, so that form is read again on each
     * lookup.
     */
    override val cardConfigByFormDefinitionIdCache = ConfigCacheMap<String, CardConfig> { formDefinitionId ->
        formDefinitionsCache[formDefinitionId]?.card_config?.let { CardConfig.parse(it) }
    }
    /**
     * Reads the type's source through domainItemTypeCache; the result is cached under the type id.
     */
    override val cityworksDomainItemTypeSourceCache = ConfigCacheMap<String, CityworksDomainItemSource> { typeId ->
        CityworksDomainItemSource.fromName(domainItemTypeCache[typeId]?.source)
    }
    /**
     * Null when the form is unknown or has no map layer. With a null appId any layer matches. A
     * layer of another application still gives a selection with the layer id but no layer, and
     * that selection is kept under that pair.
     */
    override val mapLayerSelectionByFormDefinitionCache =
        ConfigCacheMap<Pair<String, String?>, MapLayerSelectionDomainModel> { (formDefinitionId, appId) ->
            val mapLayerId = formDefinitionsCache[formDefinitionId]?.maplayer_id ?: return@ConfigCacheMap null
            // A layer id with no row also leaves the layer null.
            val layer = db.mapLayerQueries.findById(mapLayerId).executeAsOneOrNull()?.takeIf { appId == null || it.app_id == appId }
            MapLayerSelectionDomainModel(mapLayerId, layer?.let { MapLayerDomainModel.from(it) })
        }

    /**
     * A field of the configuration with its parsed settings, its child fields (for lists of fields), the coded values of
     * its domain (what its drop-down lists and its value is shown by) and the rules its value sets for other fields.
     */
    fun toAttributeDefinitionData(row: AttributeDefinition): AttributeDefinitionData = AttributeDefinitionData(
        id = row.id,
        columnName = row.columnname,
        description = row.displayname,
        type = row.fieldtype,
        formdefinition = row.formdefinition_id,
        attributeDisplayGroup = row.displaygroup_id,
        domainName = row.domainname,
        required = row.required,
        readOnly = row.readonly,
        visibility = !row.hidden,
        defaultValue = row.defaultvalue,
        sortOrder = row.displayorder,
        config = row.config_json?.let { runCatching { json.decodeFromString<AttributeDefinitionData.Config>(it) }.getOrNull() },
        children = db.attributeDefinitionQueries.findByParentId(row.id).executeAsList().map { toAttributeDefinitionData(it) }
            .takeIf { it.isNotEmpty() },
        parentId = row.parent_id,
    ).withDomain({ domainValueByDomainNameCache[it] }, db.relationshipQueries.findByParentAttribute(row.columnname).executeAsList())
}

/** The caches over a database of their own (previews, tools), not the session's. */
class ConfigCacheStub(database: ConfigDatabase = inMemoryConfigDatabase()) : ConfigCache({ database }) {
    // The default constructor argument calls this on each construction, so each stub gets a
    // separate, empty database.
    companion object {
        fun inMemoryConfigDatabase(): ConfigDatabase {
            // An in-memory SQLite database lives only as long as this driver, and it starts with
            // no tables.
            val driver = app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver(
                app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver.IN_MEMORY, java.util.Properties(),
            )
            // Creates the tables; without it every loader query would fail because the tables do
            // not exist.
            ConfigDatabase.Schema.create(driver)
            return ConfigDatabase(driver)
        }
    }
}
