/*
 * Builds the dialog states and navigation arguments that lead from "create a record" to the record
 * screen. It reads record types, classifications, form attributes and map layers from the
 * session's config database. A type dialog carries its context in its extraArgs map:
 * classification id, parent record id, picked assets, and an optional hierarchy.
 * getUpdatedCreateDomainItemModel reads that context back when the user picks an entry, and either
 * opens the next drill-down level or encodes a NavDomainItemModel as JSON. For map features,
 * getDialogStateAndGisAssetModels turns the features into GisAssetModels, then keeps only the
 * types whose map layers cover every picked layer.
 */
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
import com.welvavex.data.repository.workflow.DomainItemTypeData
import com.welvavex.data.repository.workflow.toDomainItemTypeData
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.serialization.json.Json
import tables.domain.DomainItemClassification
import tables.forms.DomainValue

/**
 * The dialogs that lead to creating a record: which type (in a classification, for assets, for
 * a related record), and what the record screen is then opened with ([CreateDomainItemModel]).
 */
interface CreateDomainItemHelperInterface {
    /** A list dialog of [domainItemTypes] (all types of [classificationId] when empty). */
    fun createDomainItemTypeDialogState(domainItemTypes: List<DomainItemTypeData>, classificationId: String?): DialogState

    /** A list dialog of the types (violation types are coded values) a case's violation can have. */
    fun createViolationTypeDialogState(violationTypes: List<DomainValue>, classificationId: String?): DialogState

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

    /** An asset for a feature; [featureUID] describes the feature (its description, else its layer). */
    fun createGisAssetModel(
        featureId: String?,
        featureDisplayValue: String?,
        geometry: String?,
        layerName: String?,
        entityTypeCode: String?,
        uiFieldValue: String?,
        featureUID: String? = null,
    ): GisAssetModel

    /**
     * The map features as assets. Each feature's entity type and uid are looked up by its layer.
     * Features with an empty id are left out.
     */
    fun convertFeatureItemsToGisModels(featureItems: List<FeatureItem>): List<GisAssetModel>

    /** How many assets one record of [domainItemTypeId] may hold; null when not limited. */
    fun getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId: String): Int?

    /** Deletes the draft [itemId] with its child drafts. */
    suspend fun discardDomainItemTree(itemId: Long)

    /** The classifications of the current app that have record types to create. */
    fun getCreatableClassifications(): List<DomainItemClassification>

    /** The creatable classifications whose records can be related to another record. */
    fun getCreatableRelatedClassifications(): List<DomainItemClassification>

    /** The creatable classifications with a record type made from map features. */
    fun getCreatableClassificationsFromGISAssetContext(): List<DomainItemClassification>

    /**
     * The assets a record of [domainItemTypeId] can hold (its type's map layers, all when it names
     * none); the others are added to [incompatibleAssets].
     */
    fun filterFeaturesByDomainItemType(
        domainItemTypeId: String,
        convertedFeatures: List<GisAssetModel>,
        incompatibleAssets: MutableList<GisAssetModel>,
    ): List<GisAssetModel>

    /** Tells the user more assets were picked than one record may hold. */
    fun createExceedMaxCountDialogState(): DialogState

    /** Asks whether to go on without the assets a record of [domainItemTypeId] cannot hold. */
    fun createIncompatibleAssetsDialogState(
        domainItemTypeId: String,
        incompatibleAssets: List<GisAssetModel>,
        validAssets: List<GisAssetModel>,
    ): DialogState

    /** The encoded [NavDomainItemModel] the record screen creates a record of [domainItemTypeId] with. */
    fun getCreateDomainItemParams(
        domainItemTypeId: String,
        parentDomainItemId: Long?,
        pGisAssetModels: List<GisAssetModel>? = null,
    ): String

    /** The types of [classificationId] a record can be created of for assets of [layerNames]. */
    fun getDomainItemTypeDialogStateByLayerNames(
        classificationId: String?,
        layerNames: List<String>,
        selectedGisAssets: List<GisAssetModel>,
        isResetFromViewWorkLocation: Boolean = false,
    ): DialogState

    /** The type dialog for creating a record of [classificationId] for the selected features, and their assets. */
    fun getDialogStateAndGisAssetModels(
        createDomainItemHelperInterface: CreateDomainItemHelperInterface,
        classificationId: String?,
        selectedFeature: FeatureItem?,
        mQueryResultFeatureAttributes: Map<String, Any?>?,
        selectedFeatures: List<FeatureItem?>?,
        isCreateRelatedActivity: Boolean,
    ): Pair<DialogState, List<GisAssetModel>>
}

/**
 * Every lookup queries the config database of [databases]. [domainItemRepository] is used only to
 * read records and delete drafts in discardDomainItemTree.
 */
class CreateDomainItemHelper(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val databases: SessionDatabases = SessionDatabases(),
) : CreateDomainItemHelperInterface {
    /**
     * A getter, so databases.config is read on every access rather than captured once when the
     * helper is built.
     */
    private val config get() = databases.config
    /**
     * Only used here to encode NavDomainItemModel; ignoreUnknownKeys affects decoding only.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A null classification gives the types of all classifications. The sort is case-insensitive,
     * so "alpha" comes before "Beta".
     */
    private fun typesOf(classificationId: String?): List<DomainItemTypeData> =
        (if (classificationId == null) config.domainItemTypeQueries.selectAll() else config.domainItemTypeQueries.findByClassificationId(classificationId))
            .executeAsList().map { it.toDomainItemTypeData() }.sortedBy { it.name.lowercase() }

    /**
     * Entries are searchable. itemId is the type id, which getUpdatedCreateDomainItemModel later
     * looks up again.
     */
    private fun DomainItemTypeData.toItem() = DialogListContentItem(itemId = id, itemName = name, description = description, isSearchable = true)

    /**
     * The classification id is stored in a fresh mutable map, so callers can add the parent id or
     * assets to it afterwards.
     */
    override fun createDomainItemTypeDialogState(domainItemTypes: List<DomainItemTypeData>, classificationId: String?): DialogState {
        // An empty list is treated as "not given", so an empty list can never produce an empty
        // dialog here; getDomainItemTypeDialogStateByLayerNames clears the list afterwards for
        // that reason.
        val types = domainItemTypes.ifEmpty { typesOf(classificationId) }
        // The title is the classification's alias, else its short code. It is null when there is
        // no id or no matching row.
        val classification = classificationId?.let { config.domainItemClassificationQueries.findById(it).executeAsOneOrNull() }
        return DialogState(
            tag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            dialogTitle = classification?.alias ?: classification?.shortCode,
            listContent = types.map { it.toItem() },
            extraArgs = mutableMapOf(ExtraArgKey.CLASSIFICATION_ID to classificationId),
        )
    }

    /**
     * A violation type is shown by its description, falling back to its code. The dialog has no
     * title and shares the type dialog's tag.
     */
    override fun createViolationTypeDialogState(violationTypes: List<DomainValue>, classificationId: String?): DialogState =
        DialogState(
            tag = DialogTag.FILTERED_DOMAIN_ITEM_TYPES,
            dialogType = DialogType.LIST_CONTENT,
            listContent = violationTypes.map { DialogListContentItem(itemId = it.id, itemName = it.description ?: it.code, isSearchable = true) },
            extraArgs = mutableMapOf(ExtraArgKey.CLASSIFICATION_ID to classificationId),
        )

    /**
     * The hierarchy built here is one level deep: every type sits under ROOT and no type has
     * children. Deeper levels exist only when a caller passes its own map in extraArgs.
     */
    override fun getGroupDomainItemHierarchy(classificationId: String?): Map<String, List<DialogListContentItem>> =
        mapOf(ROOT to typesOf(classificationId).map { it.toItem() })

    /**
     * A hierarchy map passed in extraArgs wins. Otherwise one is built from the classification in
     * extraArgs, or from the global current classification. The cast does not check the map's
     * element types.
     */
    @Suppress("UNCHECKED_CAST")
    private fun hierarchyOf(extraArgs: Map<ExtraArgKey, Any?>?): Map<String, List<DialogListContentItem>> =
        extraArgs?.get(ExtraArgKey.CREATE_DOMAIN_ITEM_HIERARCHY) as? Map<String, List<DialogListContentItem>>
            ?: getGroupDomainItemHierarchy(extraArgs?.get(ExtraArgKey.CLASSIFICATION_ID) as? String ?: GlobalState.currentClassificationId)

    /**
     * Returns null when the level has no entries, so a leaf id yields no dialog.
     */
    override fun createDomainItemHierarchyDialogState(parentId: String, extraArgs: MutableMap<ExtraArgKey, Any?>?): DialogState? {
        val hierarchy = hierarchyOf(extraArgs)
        val entries = hierarchy[parentId]?.takeIf { it.isNotEmpty() } ?: return null
        // Each entry shows a drill-down arrow and a child count only when the hierarchy has its
        // own non-empty level keyed by the entry's id.
        return DialogState(
            tag = if (parentId == ROOT) DialogTag.HIERARCHY_CATEGORY else DialogTag.HIERARCHY_SUB_CATEGORY,
            dialogType = DialogType.LIST_WITH_DRILL_DOWN,
            listContent = entries.map { it.copy(showDrillDownArrow = !hierarchy[it.itemId].isNullOrEmpty(), childCounts = hierarchy[it.itemId]?.size ?: 0) },
            extraArgs = extraArgs ?: mutableMapOf(),
        )
    }

    /**
     * Walks up from parentId to the root. Each step finds the level whose entries contain the
     * current id. Example: for {"0": [A], "A": [B]} and parentId "B", the path becomes [A, B]. The
     * dialogs are then built for "0", "A" and "B"; "B" has no level and is dropped, which leaves
     * two dialogs.
     */
    override fun createDomainItemHierarchyDrillDownDialogState(parentId: String?, extraArgs: MutableMap<ExtraArgKey, Any?>?): List<DialogState> {
        val hierarchy = hierarchyOf(extraArgs)
        // the path from the root down to parentId
        val path = mutableListOf<String>()
        var current = parentId
        // A null parentId, or one never found as an entry, ends the walk. The ids collected so far
        // are kept.
        while (current != null && current != ROOT) {
            // Inserted at the front so the path reads from the top level down.
            path.add(0, current)
            current = hierarchy.entries.firstOrNull { (_, items) -> items.any { it.itemId == current } }?.key
        }
        // The root dialog always comes first, as the bottom of the back history.
        return (listOf(ROOT) + path).mapNotNull { createDomainItemHierarchyDialogState(it, extraArgs) }
    }

    override fun createRelatedDomainItemDialogState(
        relatedAttributeColumnName: String,
        domainItemId: Long,
        domainItemDisplayItems: List<DomainItemDisplayItem>,
    ): DialogState? {
        // With no related records there is nothing to ask, so the caller gets null.
        if (domainItemDisplayItems.isEmpty()) return null
        // The dialog's text is the related records' titles, for example "Pipe 1, Pipe 2".
        val names = domainItemDisplayItems.joinToString(", ") { it.title }
        // The extraArgs carry what the next step needs: the parent record, the relating attribute,
        // its classification (resolved from the column name), and the child records.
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
        // An explicit classification wins over the global current one.
        val dialog = createDomainItemTypeDialogState(emptyList(), classificationId ?: GlobalState.currentClassificationId)
        // Null when the classification has no types, which means nothing can be created.
        if (dialog.listContent.isNullOrEmpty()) return null
        // Stored in the dialog's mutable map. getUpdatedCreateDomainItemModel reads it back as the
        // related record id, and only when the value is a Long.
        dialog.extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = domainItemInternalId
        return CreateDomainItemModel(dialogState = dialog)
    }

    override fun getUpdatedCreateDomainItemModel(
        tag: DialogTag?,
        selectedItemId: String,
        extraArgs: Map<ExtraArgKey, Any?>?,
    ): CreateDomainItemModel? {
        // Built before the tag check, so selecting in any dialog resolves the hierarchy the same
        // way.
        val hierarchy = hierarchyOf(extraArgs)
        // Only a hierarchy entry that has its own level drills down. Any other pick is treated as
        // a record type id.
        if ((tag == DialogTag.HIERARCHY_CATEGORY || tag == DialogTag.HIERARCHY_SUB_CATEGORY) && !hierarchy[selectedItemId].isNullOrEmpty()) {
            return CreateDomainItemModel(dialogState = createDomainItemHierarchyDialogState(selectedItemId, extraArgs?.toMutableMap()))
        }
        // Null when the picked id is not a record type in the config database.
        val type = config.domainItemTypeQueries.findById(selectedItemId).executeAsOneOrNull() ?: return null
        // Non-asset elements of the list are dropped. The list is null when extraArgs has no
        // assets.
        @Suppress("UNCHECKED_CAST")
        val assets = (extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>()
        // A parent id stored as any type other than Long is ignored.
        val parent = extraArgs?.get(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID) as? Long
        val navModel = NavDomainItemModel(
            selectedDomainItemTypeId = type._id,
            relatedDomainItemInternalId = parent,
            childGisAssetModels = assets,
            formDefinitionInternalId = type.formdefinition,
        )
        // A null dialogState tells the caller to open the record screen with navArguments instead
        // of another dialog.
        return CreateDomainItemModel(
            dialogState = null,
            gisAssetModels = assets.orEmpty(),
            domainItemTypeId = type._id,
            navArguments = json.encodeToString(NavDomainItemModel.serializer(), navModel),
        )
    }

    /**
     * The first classification (in query order) matches. It matches when the column name equals
     * its id (ignoring case) or contains its short code. Example: "INSP_PARENT" matches short code
     * "insp".
     */
    override fun getClassificationIdByColumnName(columnName: String?): String? {
        columnName ?: return null
        // a relating attribute names the classification of the records it relates ("<shortCode>..." or its id)
        return config.domainItemClassificationQueries.selectAll().executeAsList().firstOrNull { c ->
            columnName.equals(c.id, true) || columnName.contains(c.shortCode, ignoreCase = true)
        }?.id
    }

    /**
     * Null when the classification does not exist or no form of its types has a relating
     * attribute.
     */
    override fun getRelatedActivityAttributeColumnName(classificationId: String?): String? {
        classificationId ?: return null
        val classification = config.domainItemClassificationQueries.findById(classificationId).executeAsOneOrNull() ?: return null
        val types = typesOf(classificationId)
        // Lazy: forms are queried one type at a time, and the search stops at the first
        // FieldTypeDomainItems attribute whose column name contains the classification's short
        // code.
        return types.asSequence().mapNotNull { it.formdefinition }.flatMap { form ->
            config.attributeDefinitionQueries.findByFormDefinitionId(form).executeAsList().asSequence()
        }.firstOrNull { it.fieldtype == "FieldTypeDomainItems" && it.columnname.contains(classification.shortCode, ignoreCase = true) }
            ?.columnname
    }

    /**
     * A layer matches an entity by layer name or by code, ignoring case, and the first match wins.
     * Layers without a match are absent from the map.
     */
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
        // Both values are null when the layer is missing or has no entity type.
        val entity = layerName?.let { entityData[it] } ?: return null to null
        // The uid attribute is found by name, ignoring case. A null attribute value leaves the uid
        // null while the code is still returned.
        val uid = entity.uidFieldName?.let { field ->
            featureAttrs.entries.firstOrNull { it.key.equals(field, ignoreCase = true) }?.value?.toString()
        }
        return uid to entity.code
    }

    /**
     * featureUID wins over the display value as the description. The feature id also serves as the
     * entity sid.
     */
    override fun createGisAssetModel(
        featureId: String?,
        featureDisplayValue: String?,
        geometry: String?,
        layerName: String?,
        entityTypeCode: String?,
        uiFieldValue: String?,
        featureUID: String?,
    ): GisAssetModel = GisAssetModel(
        featureId = featureId,
        featureDescription = featureUID ?: featureDisplayValue,
        displayName = featureDisplayValue,
        featureLayerName = layerName,
        geometry = geometry,
        entityType = entityTypeCode,
        entitySid = featureId,
        uiFieldValue = uiFieldValue,
    )

    override fun convertFeatureItemsToGisModels(featureItems: List<FeatureItem>): List<GisAssetModel> {
        // Entity types are looked up once for all distinct layers, not once per feature.
        val entities = getLayerNameToEntityUidFieldName(featureItems.mapNotNull { it.layerName }.distinct())
        return featureItems.filter { it.featureId.isNotEmpty() }.map { item ->
            val (uid, code) = getUiFieldValueEntityTypeCode(entities, item.layerName, item.attributes)
            // The display name falls back from display value to title to "Feature <id>". A uid
            // missing from the attributes falls back to the feature's own entityUidValue.
            createGisAssetModel(
                featureId = item.featureId,
                featureDisplayValue = item.displayValue.ifEmpty { item.title }.ifEmpty { "Feature ${item.featureId}" },
                geometry = item.mapGeometry?.formatJsonGeometry(),
                layerName = item.layerName,
                entityTypeCode = code,
                uiFieldValue = uid ?: item.entityUidValue,
            ).copy(featureType = item.featureType.name)
        }
    }

    /**
     * Uses the first attribute of the type's form that is the asset relation column or has the
     * FieldTypeAssets field type. Null when the type, form, attribute, its config JSON, or the
     * limit itself is missing.
     */
    override fun getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId: String): Int? {
        val form = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()?.formdefinition ?: return null
        return config.attributeDefinitionQueries.findByFormDefinitionId(form).executeAsList()
            .firstOrNull { it.columnname == ASSET_RELATION_ATTRIBUTE || it.fieldtype == "FieldTypeAssets" }
            ?.config_json?.let { com.welvavex.data.repository.attributedefinition.AttributeDefinitionData.Config.parse(it) }
            ?.maxNumberOfRelatedDomainItems
    }

    /**
     * Does nothing for an unknown record or one that is not a draft. Deleting a draft removes its
     * child records too.
     */
    override suspend fun discardDomainItemTree(itemId: Long) {
        val item = domainItemRepository.getDomainItem(itemId)?.domainItem ?: return
        if (item.status == DomainItemStatus.DRAFT) domainItemRepository.deleteDraftedDomainItem(itemId, areChildItemsAlso = true)
    }

    /**
     * Without a current application, classifications of every application are considered.
     */
    override fun getCreatableClassifications(): List<DomainItemClassification> {
        val appId = GlobalState.currentApplicationId
        val all = if (appId != null) config.domainItemClassificationQueries.findByAppId(appId).executeAsList()
        else config.domainItemClassificationQueries.selectAll().executeAsList()
        // Keeps classifications that have at least one type. This costs one type query per
        // classification.
        return all.filter { typesOf(it.id).isNotEmpty() }
    }

    /**
     * A classification qualifies when some form of its types has an attribute relating it to
     * another record.
     */
    override fun getCreatableRelatedClassifications(): List<DomainItemClassification> =
        getCreatableClassifications().filter { getRelatedActivityAttributeColumnName(it.id) != null }

    /**
     * Keeps classifications where at least one type is linked to a map layer.
     */
    override fun getCreatableClassificationsFromGISAssetContext(): List<DomainItemClassification> =
        getCreatableClassifications().filter { c -> typesOf(c.id).any { layersOf(it.id).isNotEmpty() } }

    /** The map layer names the records of a type can be made for. */
    private fun layersOf(domainItemTypeId: String): Set<String> =
        config.domainItemTypeMapLayerQueries.findByDomainItemTypeId(domainItemTypeId).executeAsList().flatMap { link ->
            val layer = config.mapLayerQueries.findById(link.mapLayerId).executeAsOneOrNull()
            // Each link contributes the layer id, plus the layer's display name and entity type
            // when the layer row exists. An asset can therefore match a type by any of these.
            listOfNotNull(link.mapLayerId, layer?.layerDisplayName, layer?.entitytype)
        }.toSet()

    override fun filterFeaturesByDomainItemType(
        domainItemTypeId: String,
        convertedFeatures: List<GisAssetModel>,
        incompatibleAssets: MutableList<GisAssetModel>,
    ): List<GisAssetModel> {
        // Example: type layers {"hydrants"}. An asset on layer "Hydrants" is kept. An asset on
        // layer "Valves" whose entity type is also not a listed name goes to incompatibleAssets.
        val layers = layersOf(domainItemTypeId)
        // A type with no layers accepts every asset and leaves incompatibleAssets untouched.
        if (layers.isEmpty()) return convertedFeatures
        val (compatible, incompatible) = convertedFeatures.partition { asset ->
            listOfNotNull(asset.featureLayerName, asset.entityType).any { name -> layers.any { it.equals(name, ignoreCase = true) } }
        }
        // Appended, not replaced, so callers can collect incompatible assets across calls.
        incompatibleAssets.addAll(incompatible)
        return compatible
    }

    override fun createExceedMaxCountDialogState(): DialogState = DialogState(
        tag = DialogTag.VALIDATION_FAIL,
        dialogType = DialogType.TEXT_INFO_CONTENT,
        dialogTitle = text(SharedRes.strings.assets),
        textContent = "More assets are selected than one record can hold.",
        positiveButtonText = text(SharedRes.strings.ok),
    )

    /**
     * Used when some picked assets do not fit the chosen type. Continuing drops them from the
     * record.
     */
    override fun createIncompatibleAssetsDialogState(
        domainItemTypeId: String,
        incompatibleAssets: List<GisAssetModel>,
        validAssets: List<GisAssetModel>,
    ): DialogState {
        val type = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()
        // Each asset is named by its layer, else its display value. Duplicates are removed, so
        // three hydrants read "Hydrants" once.
        val names = incompatibleAssets.mapNotNull { it.featureLayerName ?: it.displayValue }.distinct().joinToString(", ")
        // The type id and the remaining valid assets go into extraArgs, so the record can be
        // created with only those after confirmation.
        return DialogState(
            tag = DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            dialogTitle = type?.name,
            textContent = "${type?.name ?: domainItemTypeId} does not support having $names. Continuing will remove these from the ${type?.name ?: "record"}.",
            neutralButtonText = text(SharedRes.strings.remove_asset_from_domain_item),
            negativeButtonText = text(SharedRes.strings.cancel),
            extraArgs = mutableMapOf(
                ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID to domainItemTypeId,
                ExtraArgKey.CHILD_GIS_ASSET_MODEL to validAssets,
            ),
        )
    }

    override fun getCreateDomainItemParams(
        domainItemTypeId: String,
        parentDomainItemId: Long?,
        pGisAssetModels: List<GisAssetModel>?,
    ): String {
        // An unknown type still yields arguments, only without a form definition id.
        val type = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()
        return json.encodeToString(
            NavDomainItemModel.serializer(),
            NavDomainItemModel(
                selectedDomainItemTypeId = domainItemTypeId,
                relatedDomainItemInternalId = parentDomainItemId,
                childGisAssetModels = pGisAssetModels,
                formDefinitionInternalId = type?.formdefinition,
            ),
        )
    }

    override fun getDomainItemTypeDialogStateByLayerNames(
        classificationId: String?,
        layerNames: List<String>,
        selectedGisAssets: List<GisAssetModel>,
        isResetFromViewWorkLocation: Boolean,
    ): DialogState {
        // A type is kept when it has no layers, or when every picked layer name matches one of its
        // layers, ignoring case. Example: picks on "Hydrants" and "Valves" drop a type linked only
        // to "hydrants". With no picked layers, every type is kept.
        val types = typesOf(classificationId).filter { type ->
            val layers = layersOf(type.id)
            layers.isEmpty() || layerNames.all { name -> layers.any { it.equals(name, ignoreCase = true) } }
        }
        // When no type fits, createDomainItemTypeDialogState would load every type of the
        // classification. The next line empties the list again in that case.
        return createDomainItemTypeDialogState(types.ifEmpty { emptyList() }, classificationId).let { state ->
            val listed = if (types.isEmpty()) emptyList() else state.listContent
            // copy keeps the same extraArgs map. The assets stored here are what
            // getUpdatedCreateDomainItemModel reads under CHILD_GIS_ASSET_MODEL.
            state.copy(listContent = listed).also {
                it.extraArgs[ExtraArgKey.CHILD_GIS_ASSET_MODEL] = selectedGisAssets
                it.extraArgs[ExtraArgKey.SELECTED_GIS_LAYER] = layerNames
            }
        }
    }

    override fun getDialogStateAndGisAssetModels(
        createDomainItemHelperInterface: CreateDomainItemHelperInterface,
        classificationId: String?,
        selectedFeature: FeatureItem?,
        mQueryResultFeatureAttributes: Map<String, Any?>?,
        selectedFeatures: List<FeatureItem?>?,
        isCreateRelatedActivity: Boolean,
    ): Pair<DialogState, List<GisAssetModel>> {
        // A non-empty multi-selection wins. Otherwise the single feature is used, with the query
        // result's attributes merged in, and those attributes override the feature's own on equal
        // keys. With neither, the asset list is empty.
        val features = selectedFeatures?.filterNotNull()?.takeIf { it.isNotEmpty() } ?: listOfNotNull(
            selectedFeature?.let { f -> mQueryResultFeatureAttributes?.let { f.copy(attributes = f.attributes + it) } ?: f }
        )
        // The conversion goes through the given interface, not this instance, so its
        // implementation decides the assets.
        val assets = createDomainItemHelperInterface.convertFeatureItemsToGisModels(features)
        val state = getDomainItemTypeDialogStateByLayerNames(
            classificationId, assets.mapNotNull { it.featureLayerName }.distinct(), assets,
        )
        // For a related record, the assets are also kept under a separate key next to
        // CHILD_GIS_ASSET_MODEL.
        if (isCreateRelatedActivity) state.extraArgs[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = assets
        return state to assets
    }

    /**
     * ROOT is the key getGroupDomainItemHierarchy files all types under. The drill-down walk stops
     * when it reaches ROOT.
     */
    companion object {
        /** The parent id of the hierarchy's top level. */
        const val ROOT = "0"
    }
}
