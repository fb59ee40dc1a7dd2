package com.welvavex.presenter.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.cityworks.CWEntityData
import com.welvavex.data.repository.cityworks.toCWEntityData
import com.welvavex.data.repository.domainitem.ASSET_RELATION_ATTRIBUTE
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.workflow.DomainItemTypeData
import com.welvavex.data.repository.workflow.toDomainItemTypeData
import kotlinx.serialization.json.Json

/**
 * The dialogs that lead to creating a record: which type (in a classification, for assets, for
 * a related record), and what the record screen is then opened with ([CreateDomainItemModel]).
 */
interface CreateDomainItemHelperInterface {
    /** A list dialog of [domainItemTypes] (all types of [classificationId] when empty). */
    fun createDomainItemTypeDialogState(domainItemTypes: List<DomainItemTypeData>, classificationId: String?): DialogState

    /** A list dialog of the types (violation types are coded values) a case's violation can have. */
    fun createViolationTypeDialogState(violationTypes: List<DomainValueData>, classificationId: String?): DialogState

    /** The record types of [classificationId] by hierarchy level: parent id ("0" the root) to entries. */
    fun getGroupDomainItemHierarchy(classificationId: String?): Map<String, List<DialogListContentItem>>

    /** The drill-down dialog of the hierarchy level under [parentId] ("0": the root). */
    fun createDomainItemHierarchyDialogState(parentId: String, extraArgs: MutableMap<ExtraArgKey, Any?>?): DialogState?

    /** The drill-down dialogs from the root to the level under [parentId], as a back history. */
    fun createDomainItemHierarchyDrillDownDialogState(parentId: String?, extraArgs: MutableMap<ExtraArgKey, Any?>?): List<DialogState>

    /** The dialog asking whether to create with or without the record's assets (null: ask nothing). */
    fun createRelatedDomainItemDialogState(
        relatedAttributeColumnName: String,
        domainItemId: Long,
        domainItemDisplayItems: List<DomainItemDisplayItem>,
    ): DialogState?

    /** Creating a record of [classificationId] under record [domainItemInternalId]: the type dialog first. */
    fun getCreateDomainItemModel(classificationId: String?, domainItemInternalId: Long?): CreateDomainItemModel?

    /** What follows choosing [selectedItemId] in the dialog [tag]: the next dialog, or the record screen. */
    fun getUpdatedCreateDomainItemModel(tag: DialogTag?, selectedItemId: String, extraArgs: Map<ExtraArgKey, Any?>?): CreateDomainItemModel?

    /** The classification whose records a form attribute ([columnName]) relates. */
    fun getClassificationIdByColumnName(columnName: String?): String?

    /** The form attribute that relates records of [classificationId] to the one they are created from. */
    fun getRelatedActivityAttributeColumnName(classificationId: String?): String?

    /** The entity types of the maintenance back end, by their map layer names. */
    fun getLayerNameToEntityUidFieldName(layerNames: List<String>): Map<String, CWEntityData>

    /** The feature's uid value and its entity type code, from its attributes. */
    fun getUiFieldValueEntityTypeCode(
        entityData: Map<String, CWEntityData>,
        layerName: String?,
        featureAttrs: Map<String, Any?>,
    ): Pair<String?, String?>

    fun createGisAssetModel(
        featureId: String?,
        displayName: String?,
        geometry: String?,
        layerName: String?,
        entityTypeCode: String?,
        uiFieldValue: String?,
    ): GisAssetModel

    fun convertFeatureItemsToGisModels(featureItems: List<FeatureItem>): List<GisAssetModel>

    /** How many assets one record of [domainItemTypeId] may hold; null when not limited. */
    fun getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId: String): Int?

    /** Deletes the draft [itemId] with its child drafts. */
    suspend fun discardDomainItemTree(itemId: Long)
}

class CreateDomainItemHelper(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val databases: SessionDatabases = SessionDatabases(),
) : CreateDomainItemHelperInterface {
    private val config get() = databases.config
    private val json = Json { ignoreUnknownKeys = true }

    private fun typesOf(classificationId: String?): List<DomainItemTypeData> =
        (if (classificationId == null) config.domainItemTypeQueries.selectAll() else config.domainItemTypeQueries.findByClassificationId(classificationId))
            .executeAsList().map { it.toDomainItemTypeData() }.sortedBy { it.name.lowercase() }

    private fun DomainItemTypeData.toItem() = DialogListContentItem(itemId = id, itemName = name, description = description, isSearchable = true)

    override fun createDomainItemTypeDialogState(domainItemTypes: List<DomainItemTypeData>, classificationId: String?): DialogState {
        val types = domainItemTypes.ifEmpty { typesOf(classificationId) }
        val classification = classificationId?.let { config.domainItemClassificationQueries.findById(it).executeAsOneOrNull() }
        return DialogState(
            tag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            dialogTitle = classification?.alias ?: classification?.shortCode,
            listContent = types.map { it.toItem() },
            extraArgs = mutableMapOf(ExtraArgKey.CLASSIFICATION_ID to classificationId),
        )
    }

    override fun createViolationTypeDialogState(violationTypes: List<DomainValueData>, classificationId: String?): DialogState =
        DialogState(
            tag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            listContent = violationTypes.map { DialogListContentItem(itemId = it.id, itemName = it.description ?: it.code, isSearchable = true) },
            extraArgs = mutableMapOf(ExtraArgKey.CLASSIFICATION_ID to classificationId),
        )

    override fun getGroupDomainItemHierarchy(classificationId: String?): Map<String, List<DialogListContentItem>> =
        mapOf(ROOT to typesOf(classificationId).map { it.toItem() })

    @Suppress("UNCHECKED_CAST")
    private fun hierarchyOf(extraArgs: Map<ExtraArgKey, Any?>?): Map<String, List<DialogListContentItem>> =
        extraArgs?.get(ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY) as? Map<String, List<DialogListContentItem>>
            ?: getGroupDomainItemHierarchy(extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String ?: GlobalState.currentClassificationId)

    override fun createDomainItemHierarchyDialogState(parentId: String, extraArgs: MutableMap<ExtraArgKey, Any?>?): DialogState? {
        val hierarchy = hierarchyOf(extraArgs)
        val entries = hierarchy[parentId]?.takeIf { it.isNotEmpty() } ?: return null
        return DialogState(
            tag = if (parentId == ROOT) DialogTag.HIERARCHY_CATEGORY else DialogTag.HIERARCHY_SUB_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            listContent = entries.map { it.copy(showDrillDownArrow = !hierarchy[it.itemId].isNullOrEmpty(), childCounts = hierarchy[it.itemId]?.size ?: 0) },
            extraArgs = extraArgs ?: mutableMapOf(),
        )
    }

    override fun createDomainItemHierarchyDrillDownDialogState(parentId: String?, extraArgs: MutableMap<ExtraArgKey, Any?>?): List<DialogState> {
        val hierarchy = hierarchyOf(extraArgs)
        // the path from the root down to parentId
        val path = mutableListOf<String>()
        var current = parentId
        while (current != null && current != ROOT) {
            path.add(0, current)
            current = hierarchy.entries.firstOrNull { (_, items) -> items.any { it.itemId == current } }?.key
        }
        return (listOf(ROOT) + path).mapNotNull { createDomainItemHierarchyDialogState(it, extraArgs) }
    }

    override fun createRelatedDomainItemDialogState(
        relatedAttributeColumnName: String,
        domainItemId: Long,
        domainItemDisplayItems: List<DomainItemDisplayItem>,
    ): DialogState? {
        if (domainItemDisplayItems.isEmpty()) return null
        val names = domainItemDisplayItems.joinToString(", ") { it.title }
        return DialogState(
            tag = DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            textContent = names,
            extraArgs = mutableMapOf(
                ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID to domainItemId,
                ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME to relatedAttributeColumnName,
                ExtraArgKey.CLASSIFICATION_ID to getClassificationIdByColumnName(relatedAttributeColumnName),
                ExtraArgKey.CHILD_DOMAIN_ITEMS to domainItemDisplayItems,
            ),
        )
    }

    override fun getCreateDomainItemModel(classificationId: String?, domainItemInternalId: Long?): CreateDomainItemModel? {
        val dialog = createDomainItemTypeDialogState(emptyList(), classificationId ?: GlobalState.currentClassificationId)
        if (dialog.listContent.isNullOrEmpty()) return null
        dialog.extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = domainItemInternalId
        return CreateDomainItemModel(dialogState = dialog)
    }

    override fun getUpdatedCreateDomainItemModel(
        tag: DialogTag?,
        selectedItemId: String,
        extraArgs: Map<ExtraArgKey, Any?>?,
    ): CreateDomainItemModel? {
        val hierarchy = hierarchyOf(extraArgs)
        if ((tag == DialogTag.HIERARCHY_CATEGORY || tag == DialogTag.HIERARCHY_SUB_CATEGORY) && !hierarchy[selectedItemId].isNullOrEmpty()) {
            return CreateDomainItemModel(dialogState = createDomainItemHierarchyDialogState(selectedItemId, extraArgs?.toMutableMap()))
        }
        val type = config.domainItemTypeQueries.findById(selectedItemId).executeAsOneOrNull() ?: return null
        @Suppress("UNCHECKED_CAST")
        val assets = (extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>()
        val parent = extraArgs?.get(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID) as? Long
        val navModel = NavDomainItemModel(
            selectedDomainItemTypeId = type._id,
            relatedDomainItemInternalId = parent,
            childGisAssetModels = assets,
            formDefinitionInternalId = type.formdefinition,
        )
        return CreateDomainItemModel(
            dialogState = null,
            gisAssetModels = assets.orEmpty(),
            domainItemTypeId = type._id,
            navArguments = json.encodeToString(NavDomainItemModel.serializer(), navModel),
        )
    }

    override fun getClassificationIdByColumnName(columnName: String?): String? {
        columnName ?: return null
        // a relating attribute names the classification of the records it relates ("<shortCode>..." or its id)
        return config.domainItemClassificationQueries.selectAll().executeAsList().firstOrNull { c ->
            columnName.equals(c.id, true) || columnName.contains(c.shortCode, ignoreCase = true)
        }?.id
    }

    override fun getRelatedActivityAttributeColumnName(classificationId: String?): String? {
        classificationId ?: return null
        val classification = config.domainItemClassificationQueries.findById(classificationId).executeAsOneOrNull() ?: return null
        val types = typesOf(classificationId)
        return types.asSequence().mapNotNull { it.formdefinition }.flatMap { form ->
            config.attributeDefinitionQueries.findByFormDefinitionId(form).executeAsList().asSequence()
        }.firstOrNull { it.fieldtype == "FieldTypeDomainItems" && it.columnname.contains(classification.shortCode, ignoreCase = true) }
            ?.columnname
    }

    override fun getLayerNameToEntityUidFieldName(layerNames: List<String>): Map<String, CWEntityData> {
        val entities = config.cWEntityQueries.selectAll().executeAsList()
        return layerNames.mapNotNull { layer ->
            entities.firstOrNull { it.layerName.equals(layer, ignoreCase = true) || it.code.equals(layer, ignoreCase = true) }
                ?.let { layer to it.toCWEntityData() }
        }.toMap()
    }

    override fun getUiFieldValueEntityTypeCode(
        entityData: Map<String, CWEntityData>,
        layerName: String?,
        featureAttrs: Map<String, Any?>,
    ): Pair<String?, String?> {
        val entity = layerName?.let { entityData[it] } ?: return null to null
        val uid = entity.uidFieldName?.let { field ->
            featureAttrs.entries.firstOrNull { it.key.equals(field, ignoreCase = true) }?.value?.toString()
        }
        return uid to entity.code
    }

    override fun createGisAssetModel(
        featureId: String?,
        displayName: String?,
        geometry: String?,
        layerName: String?,
        entityTypeCode: String?,
        uiFieldValue: String?,
    ): GisAssetModel = GisAssetModel(
        featureId = featureId,
        featureDescription = displayName,
        displayName = displayName,
        featureLayerName = layerName,
        geometry = geometry,
        entityType = entityTypeCode,
        entitySid = featureId,
        uiFieldValue = uiFieldValue,
    )

    override fun convertFeatureItemsToGisModels(featureItems: List<FeatureItem>): List<GisAssetModel> {
        val entities = getLayerNameToEntityUidFieldName(featureItems.mapNotNull { it.layerName }.distinct())
        return featureItems.filter { it.featureId.isNotEmpty() }.map { item ->
            val (uid, code) = getUiFieldValueEntityTypeCode(entities, item.layerName, item.attributes)
            createGisAssetModel(
                featureId = item.featureId,
                displayName = item.displayValue.ifEmpty { "Feature ${item.featureId}" },
                geometry = item.mapGeometry?.formatJsonGeometry(),
                layerName = item.layerName,
                entityTypeCode = code,
                uiFieldValue = uid ?: item.entityUidValue,
            ).copy(featureType = item.featureType.name)
        }
    }

    override fun getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId: String): Int? {
        val form = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()?.formdefinition ?: return null
        return config.attributeDefinitionQueries.findByFormDefinitionId(form).executeAsList()
            .firstOrNull { it.columnname == ASSET_RELATION_ATTRIBUTE || it.fieldtype == "FieldTypeAssets" }
            ?.config_json?.let { com.welvavex.data.repository.attributedefinition.AttributeDefinitionData.Config.parse(it) }
            ?.maxNumberOfRelatedDomainItems
    }

    override suspend fun discardDomainItemTree(itemId: Long) {
        val item = domainItemRepository.getDomainItem(itemId)?.domainItem ?: return
        if (item.status == DomainItemStatus.DRAFT) domainItemRepository.deleteDraftedDomainItem(itemId, areChildItemsAlso = true)
    }

    companion object {
        /** The parent id of the hierarchy's top level. */
        const val ROOT = "0"
    }
}
