/*
 * Assembles the data a form script receives and hands it to jsDataBuilder, which turns it into
 * JavaScript source. buildData serves the initial load: it gathers raw attribute values, the
 * parent item, the GeoServices items under that parent, and attachments and signatures.
 * buildOnAttributeChangeData serves a field change: it gathers typed attribute values, per-field
 * form metadata, domain and category lookups, and injects the item's id, parent and map layer URL.
 * Both read the work database's relationship and domain item queries and the shared config caches.
 * Nothing is kept between calls, so the two entry points can be called in any order.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.toDomainItemData
import com.welvavex.data.repository.map.getLayerUrl
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toCustomFieldData
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.kmp.compose.ui.content.script.models.toScriptCategoryValue
import com.welvavex.kmp.compose.ui.content.script.models.toScriptDomainValue
import com.welvavex.work.WorkDatabase
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Each build call reads the database and caches afresh and returns a new script string; the only
 * fields are the collaborators and the injected databases.
 */
class ScriptDataProvider(
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configCache: ConfigCacheInterface,
    private val jsDataBuilder: JavaScriptDataBuilderInterface
) : ScriptDataProviderInterface, DbClient {

    /**
     * Source of the relationship and domain item queries used to find an item's parent and the
     * parent's children.
     */
    private val workDatabase: WorkDatabase by injectDB()

    private val configDatabase: ConfigDatabase by injectDB()

    override suspend fun buildData(
        formDomainItemData: DomainItemData?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        linkedDomainItemId: Long?,
        pages: List<CustomFieldPage>?,
        changedAttribute: String?,
        currentUserId: String,
        currentAppId: String
    ): String {
        // Keys are form field names, plus id, linked_entity_id and the two date keys when an item
        // is given.
        val attributeValues = buildAttributeValues(formDomainItemData, formDomainItemAttributes)
        val domainItemData = buildDomainItemData(formDomainItemData)
        val parentDomainItemData = buildParentDomainItemData(formDomainItemData)
        val assetsList = buildAssetsList(formDomainItemData)
        val (attachments, signatures) = buildAttachmentsAndSignatures(formDomainItemAttributes)
        // _internalId is set by populateDomainItemMap, so it exists only when a parent row and its
        // item were both found. Example: parent internalid 42 with linkedDomainItemId 7 gives 42;
        // with no parent found the map is empty and 7 is used.
        val parentDomainItemInternalId = (parentDomainItemData["_internalId"] as? JsonPrimitive)?.longOrNull

        val scriptData = ScriptData(
            attributeValues = attributeValues,
            attachments = attachments,
            signatures = signatures,
            changedAttribute = changedAttribute,
            currentUserId = currentUserId,
            currentAppId = currentAppId,
            linkedDomainItemInternalId = parentDomainItemInternalId ?: linkedDomainItemId,
            domainItem = domainItemData,
            parentDomainItem = parentDomainItemData,
            listOfDomainItemAssets = assetsList
        )

        return jsDataBuilder.generateJavaScriptCode(scriptData)
    }

    /**
     * Differs from buildData in using typed values and in adding formDefinition, domains,
     * categories and the create and trigger flags; no parent or asset maps are built.
     */
    override suspend fun buildOnAttributeChangeData(
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        changedAttribute: String?,
        currentUserId: String,
        currentAppId: String,
        isCreate: Boolean,
        formDomainItemData: DomainItemData?,
        parentDomainItemId: Long?,
        pages: List<CustomFieldPage>?
    ): String {
        val attributeValues = buildAttributeValues(formDomainItemAttributes)
        // Domains are keyed by the reference table named by each field's attribute definition.
        val (domains, categories, categoryValues) = buildDomainsAndCategories(pages, formDomainItemAttributes)
        val formDefinition = buildFormDefinition(pages, formDomainItemAttributes)
        val (attachments, signatures) = buildAttachmentsAndSignatures(formDomainItemAttributes)

        // These stay null when no item is given, so id and parent are then left out of
        // attribute_values.
        var scriptId: Long? = null
        var scriptParentId: Long? = null
        var mapLayerUrl: String? = null

        if (formDomainItemData != null) {
            scriptId = formDomainItemData.internalid
            // Parent comes from the domain item relationship table
            scriptParentId = with(DatabaseUtil) {
                // Null when the relationship table has no parent for this item.
                workDatabase.domainItemRelationshipQueries.findParentDomainItemByChild(formDomainItemData.internalid)
                    .safeExecuteAsOneOrNull()
            }

            // Map layer selected for the form definition of this item's type in the current app
            val domainItemType = configCache.domainItemTypeCache
                .get(formDomainItemData.domainitemtype_id)
            // A missing item type or a type without a form definition means no layer selection is
            // looked up.
            val formDefId = domainItemType?.formdefinition
            // The cache key pairs the form definition with the current app, so the same form can
            // resolve to different layers in different apps.
            val mapLayerSelection = if (formDefId != null) {
                configCache.mapLayerSelectionByFormDefinitionCache
                    .get(formDefId to currentAppId)
            } else {
                null
            }

            if (mapLayerSelection != null) {
                // A selection without a map layer leaves mapLayerUrl null.
                mapLayerUrl = mapLayerSelection.maplayer?.getLayerUrl()
            }
        }

        // Inject id, parent and mapLayerUrl into attribute_values
        val attributeValuesWithExtraValues = attributeValues.toMutableMap()
        // Written after the form fields, so these keys replace any form field of the same name.
        scriptId?.let { attributeValuesWithExtraValues["id"] = JsonPrimitive(it) }
        scriptParentId?.let { attributeValuesWithExtraValues["parent"] = JsonPrimitive(it) }
        // Always present: an empty string when no layer URL was found.
        attributeValuesWithExtraValues["mapLayerUrl"] = JsonPrimitive(mapLayerUrl ?: "")

        // The parent found through the relationship table takes precedence over the
        // parentDomainItemId argument.
        val scriptData = ScriptData(
            attributeValues = attributeValuesWithExtraValues,
            formDefinition = formDefinition,
            domains = domains,
            categoryValues = categoryValues,
            categories = categories,
            attachments = attachments,
            signatures = signatures,
            changedAttribute = changedAttribute,
            create = isCreate,
            trigger = ScriptData.Trigger.AttributeChanged,
            currentUserId = currentUserId,
            currentAppId = currentAppId,
            linkedDomainItemInternalId = scriptParentId ?: parentDomainItemId
        )

        return jsDataBuilder.generateJavaScriptCode(scriptData)
    }

    /**
     * Builds attribute values for script execution on initial load.
     * Includes all form fields (including empty/null values), keyed by their form field name.
     * Also includes domain item base attributes (id, linked_entity_id, creation_date, last_update_date).
     */
    private fun buildAttributeValues(
        formDomainItemData: DomainItemData?,
        formDomainItemAttributes: Map<String, AttributeUiState>?
    ): Map<String, JsonElement> {
        // Unlike the typed variant, every field is kept, with null values written as JsonNull.
        val customFormMap = mutableMapOf<String, JsonElement>()

        formDomainItemAttributes?.forEach { (fieldName, attributeUiState) ->
            customFormMap[fieldName] = convertAttributeValueToJsonElement(attributeUiState.value)
        }

        formDomainItemData?.let {
            // Written after the form fields, so these keys overwrite fields with the same names.
            // The id is always a string: externalid when set, else the internal id as text
            // (internalid 15 with no externalid gives "15").
            customFormMap["id"] = JsonPrimitive(it.externalid ?: it.internalid.toString())
            // Include linked_entity_id (the linked feature, kept in relateditemid1)
            it.relateditemid1?.let { linkedEntityId ->
                customFormMap["linked_entity_id"] = JsonPrimitive(linkedEntityId)
            }
            // Both keys are always present and numeric (0 when the record has no time).
            customFormMap["creation_date"] = JsonPrimitive(it.originaltimestamp)
            customFormMap["last_update_date"] = JsonPrimitive(it.modified)
        }
        return customFormMap
    }

    /**
     * Builds attribute values for script execution (onAttributeChange).
     * Keys are the form field names; values use the typed serialization of each attribute.
     */
    private fun buildAttributeValues(
        formDomainItemAttributes: Map<String, AttributeUiState>?
    ): Map<String, JsonElement> {
        // Fields for which no typed field data can be built are left out entirely, rather than
        // written as null.
        val customFormMap = mutableMapOf<String, JsonElement>()

        // Resolve the form's attribute definitions from the cache via the first attribute's definition
        val firstAttrDefId = formDomainItemAttributes?.values?.firstOrNull()?.attributeDefinitionId
        val formAttributesByColumnName = if (formDomainItemAttributes != null && firstAttrDefId != null) {
            val attributeDefinitionData = configCache.attributeDefinitionDataByIdCache
                .get(firstAttrDefId)
            // A missing definition or one without a form definition leaves the lookup map null,
            // which is still passed to toCustomFieldData.
            val formDefinitionId = attributeDefinitionData?.formdefinition
            if (attributeDefinitionData != null && formDefinitionId != null) {
                configCache.formDefinitionAttributeDefinitionsCache
                    .get(formDefinitionId)
            } else {
                null
            }
        } else {
            null
        }

        // Include form attributes using typed serialization
        formDomainItemAttributes?.forEach { (fieldName, attributeUiState) ->
            val fieldData = attributeUiState.toCustomFieldData(formAttributesByColumnName)
            if (fieldData != null) {
                // Serialization goes through the field's base abstract type, so each value keeps
                // its type-specific shape.
                customFormMap[fieldName] = fieldData.attributeDefinition.baseAbstractType.toJsonElement(fieldData)
            }
        }

        return customFormMap
    }

    /**
     * Domain item data is not provided; always empty.
     */
    private fun buildDomainItemData(formDomainItemData: DomainItemData?): Map<String, JsonElement> =
        emptyMap()

    /**
     * Builds parent domain item data from database.
     */
    private suspend fun buildParentDomainItemData(
        formDomainItemData: DomainItemData?
    ): Map<String, JsonElement> {
        val parentMap = mutableMapOf<String, JsonElement>()
        // No item means no parent keys, so buildData then sees no _internalId.
        if (formDomainItemData == null) return parentMap

        with(DatabaseUtil) {
            workDatabase.domainItemRelationshipQueries.findParentDomainItemByChild(formDomainItemData.internalid)
                .safeExecuteAsOneOrNull()?.let { parentDomainItemId ->
                    val parentDomainItem = workDatabase.domainItemQueries.findByInternalId(parentDomainItemId)
                        .safeExecuteAsOneOrNull()?.toDomainItemData()
                    // A relationship row whose parent item cannot be loaded also yields an empty
                    // map.
                    if (parentDomainItem != null) {
                        populateDomainItemMap(parentMap, parentDomainItem)
                    }
                }
        }

        return parentMap
    }

    /**
     * Builds list of assets (child domain items) from database.
     */
    private suspend fun buildAssetsList(
        formDomainItemData: DomainItemData?
    ): List<Map<String, JsonElement>> {
        // The assets are the children of this item's parent, not of the item itself.
        if (formDomainItemData == null) return emptyList()

        return with(DatabaseUtil) {
            // No parent row gives null here, and the trailing elvis turns that into an empty list.
            workDatabase.domainItemRelationshipQueries.findParentDomainItemByChild(formDomainItemData.internalid)
                .safeExecuteAsOneOrNull()?.let { parentDomainItemId ->
                    workDatabase.domainItemQueries.findChildrenByDomainItemId(parentDomainItemId).executeAsList()
                        .filter { it.relateditemtype == "GeoServices" }
                        .map { it.toDomainItemData() }
                }?.map { childDomainItem ->
                    mutableMapOf<String, JsonElement>().apply {
                        // Each asset map gets the same keys a parent map gets: base fields plus
                        // form attributes by column name.
                        populateDomainItemMap(this, childDomainItem)
                    }
                } ?: emptyList()
        }
    }

    /**
     * Helper to convert Any? attribute value to JsonElement.
     * Note: String values are wrapped as JsonPrimitive directly (not JSON-encoded with quotes).
     */
    private fun Any?.toJsonElement(): JsonElement = when (this) {
        null -> JsonNull
        is String -> JsonPrimitive(this)               // Raw string — no JSON encoding
        is Int, is Long, is Double, is Float -> JsonPrimitive(this as Number)
        is Boolean -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this.toDouble())
        else -> JsonPrimitive(this.toString())
    }

    /**
     * Populates a domain item map with common fields and form attributes.
     */
    private suspend fun populateDomainItemMap(
        map: MutableMap<String, JsonElement>,
        domainItem: DomainItemData
    ) {
        // Read back by buildData to choose linkedDomainItemInternalId.
        map["_internalId"] = JsonPrimitive(domainItem.internalid)
        map["workOrderType"] = JsonPrimitive(domainItem.domainitemtype_id)
        map["work_order_status"] = JsonPrimitive(domainItem.status)
        // Written as JsonNull when absent, so the geometry key is always present.
        map["geometry"] = domainItem.geometry?.let { JsonPrimitive(it) } ?: JsonNull

        // Get attribute definitions for this domain item type
        val attributeDefinitions = configCache.attributeDefinitionsByDomainItemTypeCache
            .get(domainItem.domainitemtype_id)
            ?: return

        // Get form attributes using domainItemDataHelper and add to map
        val formAttributes = domainItemDataHelper.getDomainItemFormAttributes(domainItem, attributeDefinitions)
        // Reached only when the item type has attribute definitions; otherwise the map holds just
        // the four base keys. Attributes are keyed by column name and can overwrite a base key of
        // the same name.
        formAttributes.forEach { (_, customFieldData) ->
            map[customFieldData.columnName] = customFieldData.attributeDefinition.baseAbstractType.toJsonElement(customFieldData)
        }
    }

    /**
     * Builds attachments and signatures lists from form attributes.
     * Photo fields provide attachments, signature fields provide signatures.
     */
    private fun buildAttachmentsAndSignatures(
        formDomainItemAttributes: Map<String, AttributeUiState>?
    ): Pair<List<ScriptData.AttachmentInfo>, List<ScriptData.AttachmentInfo>> {
        // Entries are appended in the iteration order of the attribute map; field types other than
        // photos and signatures contribute nothing.
        val attachments = mutableListOf<ScriptData.AttachmentInfo>()
        val signatures = mutableListOf<ScriptData.AttachmentInfo>()

        formDomainItemAttributes?.forEach { (_, attributeUiState) ->
            when (attributeUiState.fieldType) {
                FieldType.FieldTypePhotos -> {
                    // A photo field without attachments adds nothing; a missing filename or media
                    // path becomes an empty string.
                    attributeUiState.attachments?.forEach { attachment ->
                        attachments.add(
                            ScriptData.AttachmentInfo(
                                id = attachment.attachmentId.toString(),
                                name = attachment.filename ?: "",
                                url = attachment.mediaPath ?: "",
                                type = "photo"
                            )
                        )
                    }
                }
                FieldType.FieldTypeSignature -> {
                    // Signature entries never carry an id, only a label and path, each defaulting
                    // to an empty string.
                    attributeUiState.signatureAttachments?.forEach { signatureAttachment ->
                        signatures.add(
                            ScriptData.AttachmentInfo(
                                id = "",
                                name = signatureAttachment.signatureLabel ?: "",
                                url = signatureAttachment.signatureAttachmentPath ?: "",
                                type = "signature"
                            )
                        )
                    }
                }
                else -> {}
            }
        }

        return Pair(attachments, signatures)
    }

    /**
     * Builds domains, categories, and category_values.
     * Domain values are loaded per domain name, then the referenced category values
     * and their categories are resolved once per category value id.
     */
    private fun buildDomainsAndCategories(
        pages: List<CustomFieldPage>?,
        formDomainItemAttributes: Map<String, AttributeUiState>?
    ): Triple<
        Map<String, List<ScriptData.ScriptDomainValue>?>,
        Map<String, String>,
        Map<String, ScriptData.ScriptCategoryValue>
    > {
        // Every referenced domain gets a key with a null value first; the values are filled in by
        // the loop below.
        val domains = mutableMapOf<String, List<ScriptData.ScriptDomainValue>?>()
        val categories = mutableMapOf<String, String>()
        val categoryValues = mutableMapOf<String, ScriptData.ScriptCategoryValue>()
        // A set, so a category value referenced by several domain values is resolved only once.
        val categoryValueIds = mutableSetOf<String>()

        // The domain (coded value list) of each field on the form's pages
        pages?.forEach { page ->
            page.fields.forEach { fieldName ->
                formDomainItemAttributes?.get(fieldName)?.attributeDefinitionId
                    ?.let { configCache.attributeDefinitionDataByIdCache.get(it)?.referenceDataTable }
                    ?.let { domains[it] = null }
            }
        }

        // Load domain values and collect the ids of the category values they reference
        for (domainName in domains.keys) {
            // A domain missing from the cache keeps its key with a null value, so scripts can tell
            // it was referenced but had no values.
            val domainValues = configCache.domainValueByDomainNameCache
                .get(domainName)
                ?.map { it.toScriptDomainValue() }
            // Only replaces the value of an existing key, so the key iteration is not disturbed.
            domains[domainName] = domainValues

            // The id added is the one on the cached category value, so references that are not in
            // the cache are dropped here.
            domainValues?.forEach { domainValue ->
                domainValue.categoryvalue?.let { categoryValue ->
                    configCache.categoryValueByIdCache
                        .get(categoryValue)
                        ?.let { categoryValueIds.add(it.id) }
                }
            }
        }

        // Build category_values and categories entries
        categoryValueIds.forEach { categoryValueId ->
            configCache.categoryValueByIdCache
                .get(categoryValueId)
                ?.let { categoryValue ->
                    val scriptCategoryValue = categoryValue.toScriptCategoryValue()
                    // Keyed by the converted value's id, so repeats collapse into one entry.
                    categoryValues[scriptCategoryValue.id] = scriptCategoryValue

                    val category = configCache.categoryByIdCache
                        .get(categoryValue.category_id)
                    // Several category values can share one category; the first one seen fills the
                    // entry. The configuration holds a category only as its values, so its id names it.
                    if (category != null && categoryValue.category_id !in categories) {
                        // Example: two category values with category_id C1 produce a single entry
                        // mapping C1 to C1. No entry is made when the category itself is not
                        // cached.
                        categories[categoryValue.category_id] = categoryValue.category_id
                    }
                }
        }

        return Triple(domains, categories, categoryValues)
    }

    /**
     * Builds form definition metadata for field visibility and ordering.
     */
    private fun buildFormDefinition(
        pages: List<CustomFieldPage>?,
        formDomainItemAttributes: Map<String, AttributeUiState>?
    ): Map<String, JsonElement> {
        // Keyed by field name; a field is left out when it has no attribute state, no definition
        // id or no cached definition.
        val formDefinition = mutableMapOf<String, JsonElement>()

        // pageIndex is zero-based; a field listed on several pages ends up with the entry of the
        // last such page.
        pages?.forEachIndexed { pageIndex, page ->
            page.fields.forEach { fieldName ->
                formDomainItemAttributes?.get(fieldName)?.let { attributeUiState ->
                    attributeUiState.attributeDefinitionId?.let { attributeDefinitionId ->
                        configCache.attributeDefinitionDataByIdCache
                            .get(attributeDefinitionId)
                            ?.let { attributeDefinitionData ->
                                val scriptAttrDef = ScriptData.ScriptAttributeDefinition(
                                    fieldType = attributeDefinitionData.fieldType.toString(),
                                    domainName = attributeDefinitionData.referenceDataTable,
                                    weighting = attributeDefinitionData.weighting,
                                    mapServiceId = attributeDefinitionData.mapService?.toLong() ?: -1L,
                                    parentColumnName = attributeDefinitionData.columnName,
                                    visible = attributeUiState.visible,
                                    pageIndex = pageIndex
                                )
                                // Encoded with the default Json instance into a JSON object
                                // element.
                                formDefinition[fieldName] = Json.encodeToJsonElement(
                                    ScriptData.ScriptAttributeDefinition.serializer(),
                                    scriptAttrDef
                                )
                            }
                    }
                }
            }
        }

        return formDefinition
    }

    /**
     * Helper to convert Any? attribute value to JsonElement.
     * Used for attribute_values which contain raw string values.
     */
    private fun convertAttributeValueToJsonElement(value: Any?): JsonElement = when (value) {
        // Int, Long, Double and Float keep their exact type; other Number kinds become Double;
        // lists recurse element by element; any other type is written as its toString text.
        null -> JsonNull
        is String -> JsonPrimitive(value)               // Raw string — no JSON encoding
        is Int, is Long, is Double, is Float -> JsonPrimitive(value as Number)
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value.toDouble())
        is List<*> -> {
            if (value.isEmpty()) {
                JsonArray(emptyList())
            } else {
                // The converter never returns null, so null list items are kept as JsonNull and
                // the array length matches the list.
                val elements = value.mapNotNull { convertAttributeValueToJsonElement(it) }
                JsonArray(elements)
            }
        }
        else -> JsonPrimitive(value.toString())
    }
}
