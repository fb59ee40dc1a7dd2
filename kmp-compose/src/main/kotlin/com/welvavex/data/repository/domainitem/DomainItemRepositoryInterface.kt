package com.welvavex.data.repository.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.workflow.signature.WorkflowSignatureInfo
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import kotlinx.coroutines.flow.Flow
import tables.classification.CategoryValue
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * The user's records (domain items) in the work database: reading, creating, saving their form
 * values, relating them, deleting drafts, and marking changes for the sync to upload.
 */
interface DomainItemRepositoryInterface {
    fun getDomainItem(domainItemId: Long): DomainItemDisplayItem?

    suspend fun findDomainItem(domainItemId: Long): DomainItemDisplayItem? = getDomainItem(domainItemId)

    /** The record as it changes; null while it does not exist. */
    fun getDomainItemFlow(domainItemId: Long): Flow<DomainItemData?>

    /** The records of the current app and classification, newest change first, as they change. */
    fun getDomainItemsList(): Flow<List<DomainItemListItem>>

    /** The record, unless it is still a draft (or does not exist). */
    fun findDomainItemWithCompleteStatus(domainItemId: Long): DomainItemData?

    /**
     * The record being created on the record screen: the stored draft [domainItemId] if there is
     * one, else a new draft of [domainItemType] (in its initial status) stored now.
     */
    suspend fun createEmptyDomainItem(
        domainItemId: Long?,
        domainItemType: DomainItemType,
        navModel: NavDomainItemModel?,
    ): DomainItemDisplayItem

    /**
     * Stores [domainItem] with the values of [customFields] in its `values_json`, in [status]
     * ("DRAFT", "COMPLETE", ...). A saved record that is not a draft is queued for upload.
     */
    suspend fun saveDomainItem(
        isCreate: Boolean,
        domainItem: DomainItemData?,
        customFields: Map<String, CustomFieldData>,
        status: String,
        isEdited: Boolean = false,
    ): DomainItemData?

    /** True when the record has changes the sync has not uploaded yet. */
    fun isDomainItemUnsynced(domainItem: DomainItemData?): Boolean

    fun updateDomainItemSyncStatus(domainItemId: Long, status: String)

    /** Deletes a draft (and with [areChildItemsAlso] its child drafts); false when it is no draft. */
    suspend fun deleteDraftedDomainItem(domainItemInternalIdInList: Long, areChildItemsAlso: Boolean = false): Boolean

    suspend fun deleteDraftedDomainItem(domainItemInternalIdInList: List<Long>, areChildItemsAlso: Boolean = false): Boolean =
        domainItemInternalIdInList.map { deleteDraftedDomainItem(it, areChildItemsAlso) }.all { it }

    /** Marks a synced record deleted; the sync deletes it on the server. */
    suspend fun markDomainItemForDeletion(domainItemId: Long)

    /** The records related to [domainItemId], by the id of the form attribute relating them (its column name where the form has none). */
    fun getRelatedDomainItems(domainItemId: Long): Flow<Map<String, List<DomainItemDisplayItem>>>

    suspend fun getRelatedDomainItemsByInternalIdAndAttributeId(
        domainItemInternalId: Long,
        attributeDefinitionId: String,
    ): Map<String, List<DomainItemDisplayItem>>

    suspend fun getChildDomainItemsForParent(domainItemId: Long): Map<String, List<DomainItemDisplayItem>>

    suspend fun getParentDomainItem(domainItemId: Long): DomainItemData?

    /** The asset records (made from GIS features) under [domainItemId]. */
    suspend fun findAssociatedAssets(domainItemId: Long): List<DomainItemDisplayItem>

    /** Relates [targetId] to [sourceId] as its child, queued for upload. */
    suspend fun addDomainItemRelationshipForChildDomainItem(sourceId: Long, targetId: Long)

    /**
     * One asset record per GIS feature of [childGisAssetModels] (the one already stored, or a new one
     * that the save of the record being created stores), to become its children; grouped by relating attribute.
     */
    suspend fun createChildDomainItemInstances(
        domainItemTypeId: String,
        childGisAssetModels: List<GisAssetModel>?,
    ): Map<String, List<DomainItemDisplayItem>>

    /** Creates one draft record of [domainItemTypeId] per asset, each with its asset as child. */
    suspend fun createAndSaveDraftDomainItemsForEachAsset(
        domainItemTypeId: String,
        gisAssetModels: List<GisAssetModel>,
    ): List<DomainItemData>

    /** Puts the encoded 3D model objects into the record's values ("associated_models"). */
    fun add3dModelsObjectsToValuesJson(encodedChild3DAssetModels: String?, domainItemData: DomainItemData?)

    /** True when records were already related to [domainItemId] while it is being created. */
    fun hasRelatedDomainItemsInCreateFlow(domainItemId: Long, relatedDomainItemIds: List<Long>): Boolean

    /** Makes [classificationId] the current classification. */
    fun switchClassification(classificationId: String?)

    /** Runs workflow action [actionId] on the record: its new status, queued for upload. */
    suspend fun processWorkflowInstance(domainItemInternalId: Long, actionId: String)

    /** True when the record passes every active filter of [classificationFilterOptionsList]. */
    suspend fun doesDomainItemMatchFilterConfig(
        domainItemId: Long,
        shouldExcludeInProgressAndTerminated: Boolean,
        classificationFilterOptionsList: List<FilterOption>,
    ): Boolean

    /** How many records of a classification the list shows (its saved query, the current app), as it changes. */
    fun getFilteredDomainItemCount(classificationId: Any, query: Any? = null): Flow<Int>

    /** Counts per classification (all and synced), as they change. */
    fun getDomainItemCountByClassification(): Flow<List<DomainItemCount>>

    fun getCategoryValue(id: String): CategoryValue?

    /** The prefix of the keys ("<prefix>_<status id>") of [domainItemData]'s statuses: its type's source, else its type. */
    fun getDomainItemStatusPrefix(domainItemData: DomainItemData?): String?

    /** A workflow status by its key ("<prefix>_<status id>"), kept as a coded value of the configuration. */
    fun getDomainItemStatusById(domainItemStatusKey: String): DomainItemStatusData?

    /** The form the attribute definition belongs to. */
    fun getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId: String): FormDefinition?

    fun getAttributeAliasNameForAttributeId(attributeId: String): String?

    /** True when an asset record (GIS feature) has local edits not yet uploaded. */
    suspend fun featureDomainItemHasEdits(domainItem: DomainItemData?): Boolean

    /** Queues an asset record's edits for upload; true when it has some. */
    suspend fun setFeatureAsUnSynced(domainItem: DomainItemData?): Boolean

    /** The feature attributes an asset record carries, by the attribute definitions of its form. */
    suspend fun getFeatureAttributesOfChildDomainItem(domainItem: DomainItemData?): Map<AttributeDefinitionData, Any?>?

    /** True when some record type can be created from a map layer's features. */
    fun existsAnyRowWithCompatibleMapLayerId(): Boolean

    /** Asks the sync to fetch the record's full details (they arrive with the next download). */
    suspend fun loadDomainItemDetailsFromServer(externalId: String?)

    /** Asks the sync to fetch the record's location. */
    suspend fun loadDomainItemLocation(domainItemId: Long)

    /** Adds a comment on the record as a child record of [domainItemTypeId]. */
    suspend fun addDPDNewCommentAsDomainItem(
        domainItemCommentId: Long?,
        commentText: String,
        isPrivate: Boolean,
        domainItemTypeId: String,
        domainItemID: Long,
        domainItemTypeStatusId: String?,
    ): Long

    /** The signing link of a construction workflow instance (the record) and its state; null when it has none. */
    suspend fun getWorkflowInstanceSignatureLink(domainItemId: Long): WorkflowSignatureInfo?

    /** The workflow statuses by how the map draws their records: open (actions lead on) or closed. */
    val domainItemStatusGroups: Map<String, DomainItemStatusGroup>

    /** How the map draws [domainItem]: a draft, a record with changes to upload, or by its status' group. */
    fun getRelatedDomainItemStatus(domainItem: DomainItemData, statusGroups: Map<String, DomainItemStatusGroup>): DomainItemStatusGroup

    /** Where an asset record is drawn: the geometry of its feature on the map, else the one it stores. */
    fun getAssetGeometry(domainItem: DomainItemData, assetMapGeometry: MapGeometry?): MapGeometry?

    /** Records of the maintenance back end are listed first and their details fetched on demand. */
    fun supportsOnDemandLoading(): Boolean

    fun isAssetQueriesSupported(): Boolean

    fun shouldShowAllActivityTypes(): Boolean

    fun shouldAddAssetsToCreateTypesOnly(): Boolean
}

/** How the map draws a record, by where it stands in its workflow and its sync. */
enum class DomainItemStatusGroup { DRAFT, UNSYNCED, OPEN, CLOSED }
