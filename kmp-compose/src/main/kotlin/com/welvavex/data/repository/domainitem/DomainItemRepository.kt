/*
 * Stores and reads the app's records (domain items) in the session's work database, and looks up
 * their types, forms, attributes, actions and statuses in the config database. Reads convert rows
 * to DomainItemData, either once or as Flows that re-emit when SQLDelight reports a change to the
 * queried tables. Writes go through `insert` or `updateForSave` inside transactions and set
 * `sync_status` to LOCAL or UNSYNCED. Relationship rows link a parent to children under an
 * attribute name. A GIS feature is kept as a record whose relateditemtype is
 * GEO_SERVICES_RELATED_ITEM_TYPE; `assetRecord` finds that record or creates it. Suspend methods
 * run their database work on Dispatchers.IO through `io`, while the other methods run on the
 * caller's thread.
 */
package com.welvavex.data.repository.domainitem

import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.welvavex.data.BackendType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.toAttributeDefinitionData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.workflow.signature.SignatureLinkSource
import com.welvavex.data.repository.workflow.signature.WorkflowSignatureInfo
import com.welvavex.di.DbClient
import com.welvavex.presenter.domainitem.GEO_SERVICES_RELATED_ITEM_TYPE
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.presenter.domainitem.toGisAssetModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import tables.DomainItem
import tables.classification.CategoryValue
import tables.forms.FormDefinition
import tables.workflow.DomainItemType
import kotlin.time.Clock

/** The relating attribute of the assets (GIS features) a record is made for. */
const val ASSET_RELATION_ATTRIBUTE = "assetToInspect"

/** The relating attribute of child records created under a record (actions, comments). */
const val CHILD_RELATION_ATTRIBUTE = "children"

/** The id the module gives its "all activity types" and "all projects" entries. */
private const val ALL_ENTRIES = "ALL_ACTIVITY_TYPES"

/** Field types whose value is a list of related records rather than a value of the record. */
private val RELATION_FIELD_TYPES = setOf(FieldType.FieldTypeDomainItems, FieldType.FieldTypeAssets)

/** Field types kept outside `values_json`: geometry has its column, files are attachments. */
private val NO_VALUE_FIELD_TYPES = setOf(
    FieldType.FieldTypeGeometry, FieldType.FieldTypePhotos, FieldType.FieldTypeFile, FieldType.FieldTypeFolder,
    FieldType.FieldTypeSignature, FieldType.FieldTypeSignatures, FieldType.FieldTypeTimestampSignature,
    FieldType.ATTACHMENTS,
)

/**
 * The records of the work database. Saving writes the form values into `values_json` and marks
 * the record (and new relationships) `UNSYNCED`, which is what the sync uploads; drafts stay
 * `LOCAL` until saved in another status.
 */
class DomainItemRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    private val backendType: () -> BackendType? = { null },
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val signatureLinks: SignatureLinkSource? = null,
) : DomainItemRepositoryInterface {

    /** The UI's way: the databases of the signed-in user's session. */
    constructor(@Suppress("UNUSED_PARAMETER") dbClient: DbClient) : this(SessionDatabases())

    // These are getters, not stored values, so each use asks `databases` again and later calls use
    // whatever database it hands out then.
    private val work get() = databases.work
    private val config get() = databases.config

    // Looks the row up by the local internal id, which is the id `insert` returns, not the server
    // id. Returns null when no row has that id.
    private fun row(id: Long): DomainItem? = work.domainItemQueries.findByInternalId(id).executeAsOneOrNull()

    private fun data(id: Long): DomainItemData? = row(id)?.toDomainItemData()

    override fun getDomainItem(domainItemId: Long): DomainItemDisplayItem? =
        data(domainItemId)?.let { DomainItemDisplayItem(it) }

    // Re-runs the lookup whenever the query's tables change, so it emits null once the record is
    // deleted and a fresh value after each save.
    override fun getDomainItemFlow(domainItemId: Long): Flow<DomainItemData?> =
        work.domainItemQueries.findByInternalId(domainItemId).asFlow().mapToOneOrNull(Dispatchers.IO)
            .map { it?.toDomainItemData() }

    // Pairs the current classification with its chosen saved-query id, using DEFAULT_QUERY_ID when
    // none is chosen. distinctUntilChanged rebuilds the row query only when that pair changes, and
    // flatMapLatest drops the previous list flow. Example: classification "X" with map {"X" to 7}
    // gives ("X", 7); if "X" has no entry it gives ("X", DEFAULT_QUERY_ID).
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getDomainItemsList(): Flow<List<DomainItemListItem>> =
        // "all activity types" / "all projects" (the module's ALL_ACTIVITY_TYPES entries) list every record; a
        // saved query chosen for the classification narrows its records to those the query brought in
        GlobalState.currentClassificationIdFlow.combine(QueriesRepository.getQueryIdMap()) { classificationId, queryIds ->
            classificationId to (classificationId?.let { queryIds[it] } ?: DEFAULT_QUERY_ID)
        }.distinctUntilChanged().flatMapLatest { (classificationId, queryId) ->
            val query = if (classificationId.isNullOrEmpty() || classificationId == ALL_ENTRIES) work.recordsQueries.recordsQueries.selectActive()
            else work.recordsQueries.recordsQueries.findByClassification(classificationId)
            // Rows whose type has no form are dropped by `toListItem` returning null, so the list
            // can be shorter than the query's result.
            listedRows(query, queryId).map { rows -> rows.mapNotNull { toListItem(it.toDomainItemData()) } }
        }

    /** The rows of [query] that the list shows: those of the current app, narrowed to the saved query [queryId] if one is chosen. */
    private fun listedRows(query: Query<DomainItem>, queryId: Long): Flow<List<DomainItem>> =
        query.asFlow().mapToList(Dispatchers.IO).map { rows ->
            val appId = GlobalState.currentApplicationId?.takeUnless { it == ALL_ENTRIES }
            // DEFAULT_QUERY_ID means no saved query, so `inQuery` stays null and no narrowing is
            // done. The saved query's id set is read again on each emission of the rows.
            val inQuery = if (queryId == DEFAULT_QUERY_ID) null
            else work.recordsQueries.savedQueryDomainItemQueries.findDomainItemIdsByQuery(queryId).executeAsList().toSet()
            // Rows without app_id pass for every app, and with no current app (or ALL_ENTRIES)
            // every row passes. Example: with appId "A", rows of app "A" and rows with null app_id
            // are kept, and rows of app "B" are dropped.
            rows.filter { appId == null || it.app_id == null || it.app_id == appId }
                .filter { inQuery == null || it.internalid in inQuery }
        }

    /** The record as a list entry; null when its type has no form (it cannot be opened). */
    private fun toListItem(item: DomainItemData): DomainItemListItem? {
        // The type and form come from the config database, while the record comes from the work
        // database.
        val type = config.domainItemTypeQueries.findById(item.domainitemtype_id).executeAsOneOrNull()
        // `?: return null` also covers an unknown type, because `type?.formdefinition` is then
        // null.
        val form = type?.formdefinition?.let { config.formDefinitionQueries.getById(it).executeAsOneOrNull() } ?: return null
        // The title falls back from the record's display name to the type's name, then to "". The
        // classification falls back from the record to its type, then to "".
        return DomainItemListItem(
            domainItem = item,
            title = item.displayname ?: type?.name ?: "",
            classificationId = item.classification_id ?: type?.domain_item_classification_id ?: "",
            formDefinition = form,
            cardConfig = CardConfig.parse(form.card_config),
            featureInfo = config.featureInfoOf(item.domainitemtype_id),
        )
    }

    // Drafts are treated as not found. Any other status, DELETED included, is returned.
    override fun findDomainItemWithCompleteStatus(domainItemId: Long): DomainItemData? =
        data(domainItemId)?.takeIf { it.status != DomainItemStatus.DRAFT }

    // Returns the stored record when domainItemId names one, so reopening the record screen does
    // not reset it. Otherwise inserts a DRAFT, LOCAL row.
    override suspend fun createEmptyDomainItem(
        domainItemId: Long?,
        domainItemType: DomainItemType,
        navModel: NavDomainItemModel?,
    ): DomainItemDisplayItem = io {
        // `return@io` leaves the io block with the existing record and skips the insert.
        domainItemId?.let { data(it) }?.let { return@io DomainItemDisplayItem(it) }
        // kept under the id the record screen reserved for it, which it watches and keys attachments by
        val id = insert(
            internalId = domainItemId,
            typeId = domainItemType._id,
            statusId = domainItemType.initialstatus_id,
            classificationId = domainItemType.domain_item_classification_id ?: GlobalState.currentClassificationId,
            displayName = null,
            // the values of the record it is made from (a duplicate), if any
            values = ValuesJson(navModel?.domainItemData?.values_json?.valuesMap?.toMutableMap() ?: mutableMapOf()),
            geometry = null,
            status = DomainItemStatus.DRAFT,
            syncStatus = DomainItemSyncState.LOCAL,
        )
        // The `!!` relies on `insert` having just written this row.
        DomainItemDisplayItem(data(id)!!)
    }

    // Writes one record inside a transaction and returns its internal id. With `internalId`,
    // insertOrReplace overwrites any row already under that id; without it, the database assigns
    // the id. The `created` and `modified` columns get the same now() value.
    private fun insert(
        typeId: String,
        statusId: String?,
        classificationId: String?,
        displayName: String?,
        values: ValuesJson,
        geometry: String?,
        status: String,
        syncStatus: String,
        relatedItemId: String? = null,
        relatedItemType: String? = null,
        featureId: String? = null,
        internalId: Long? = null,
    ): Long = work.domainItemQueries.transactionWithResult {
        val time = now()
        if (internalId != null) {
            // Positional arguments follow the order of the named insert below. The two nulls after
            // internalId are the server id and the external id, which are empty for a local
            // record.
            work.domainItemQueries.insertOrReplace(
                DomainItem(
                    internalId, null, null, GlobalState.currentApplicationId, typeId, statusId, classificationId, null, displayName,
                    values.toJsonString(), geometry, relatedItemId, relatedItemType, featureId, null, null, status, syncStatus, false, time, time,
                ),
            )
            return@transactionWithResult internalId
        }
        // The arguments set to null (ids, assigned user, commit, form version) stay empty for a
        // new local record.
        work.domainItemQueries.insert(
            id = null, externalid = null, app_id = GlobalState.currentApplicationId,
            domainitemtype_id = typeId, domainitemstatus_id = statusId, classification_id = classificationId,
            assignedtouser_id = null, displayname = displayName, values_json = values.toJsonString(),
            geometry = geometry, relateditemid1 = relatedItemId, relateditemtype = relatedItemType,
            feature_id = featureId, commit_id = null, form_version = null, status = status,
            sync_status = syncStatus, bursted = false, created = time, modified = time,
        )
        // This is read inside the same transaction, so it is the id of the insert just above.
        work.domainItemQueries.lastInsertedId().executeAsOne()
    }

    // Merges the form fields into the record's values and writes relation fields as relationship
    // rows instead of values. The row is inserted or updated in one transaction. Returns the
    // stored record read back, or null when domainItem is null.
    override suspend fun saveDomainItem(
        isCreate: Boolean,
        domainItem: DomainItemData?,
        customFields: Map<String, CustomFieldData>,
        status: String,
        isEdited: Boolean,
    ): DomainItemData? = io {
        domainItem ?: return@io null
        // Starts from the stored values, so keys that no form field covers are kept and each field
        // overwrites only its own column.
        val values = domainItem.values_json?.valuesMap.orEmpty().toMutableMap()
        // Keyed by column name. Each key becomes the attribute of the relationship rows written in
        // the transaction.
        val relations = mutableMapOf<String, List<Long>>()
        // Each field goes to exactly one place: a list of relation ids, nowhere (geometry and
        // file-like types), or a JSON value converted by its attribute's base type.
        customFields.values.forEach { field ->
            when (field.fieldType) {
                in RELATION_FIELD_TYPES -> relations[field.columnName] = relatedIds(field.value)
                in NO_VALUE_FIELD_TYPES -> Unit
                else -> values[field.columnName] = field.attributeDefinition.baseAbstractType.toJsonElement(field)
            }
        }
        // The first geometry field wins, taken as its toString(). Without one, or with a null
        // value, the record keeps its stored geometry.
        val geometry = customFields.values.firstOrNull { it.fieldType == FieldType.FieldTypeGeometry }
            ?.value?.toString() ?: domainItem.geometry
        val type = config.domainItemTypeQueries.findById(domainItem.domainitemtype_id).executeAsOneOrNull()
        // The type's display_field names a value column whose text becomes the display name. A
        // missing value, a non-primitive value or a JSON null keeps the record's current name.
        val displayName = type?.display_field?.let { (values[it] as? JsonPrimitive)?.contentOrNull }
            ?: domainItem.displayname
        // An internalid of 0 or less means the record is not stored yet, so the save inserts it.
        val existing = domainItem.internalid.takeIf { it > 0 }?.let { row(it) }
        val syncStatus = when {
            // A draft stays LOCAL only while it has never left that state: it is new, or it is
            // stored as LOCAL. Example: a SYNCED record saved again as DRAFT becomes UNSYNCED, so
            // the change is still uploaded. Every non-draft save is UNSYNCED.
            status == DomainItemStatus.DRAFT && (existing == null || existing.sync_status == DomainItemSyncState.LOCAL) ->
                DomainItemSyncState.LOCAL
            else -> DomainItemSyncState.UNSYNCED
        }
        // The row write and the relationship writes share one transaction, so a failure in either
        // rolls both back. The nested `insert` transaction joins this one.
        val savedId = work.domainItemQueries.transactionWithResult {
            val id = if (existing == null) {
                // A new record takes the classification of the passed data, else that of its type.
                insert(
                    typeId = domainItem.domainitemtype_id, statusId = domainItem.domainitemstatus_id,
                    classificationId = domainItem.classification_id ?: type?.domain_item_classification_id,
                    displayName = displayName, values = ValuesJson(values), geometry = geometry,
                    status = status, syncStatus = syncStatus,
                    relatedItemId = domainItem.relateditemid1, relatedItemType = domainItem.relateditemtype,
                    featureId = domainItem.featureId,
                )
            } else {
                // Only values, geometry, display name, statuses and modified time change; every
                // other column of the stored row is kept.
                work.recordsQueries.recordsQueries.updateForSave(
                    values_json = ValuesJson(values).toJsonString(), geometry = geometry, displayname = displayName,
                    // the workflow status is the actions' to change: a form saved from an older copy keeps the stored one
                    domainitemstatus_id = existing.domainitemstatus_id, status = status,
                    sync_status = syncStatus, modified = now(), internalid = existing.internalid,
                )
                existing.internalid
            }
            // `relate` only adds missing links. Taking a record out of a relation field does not
            // remove its relationship row here.
            relations.forEach { (attribute, childIds) -> relate(id, childIds, attribute) }
            id
        }
        // Read back after the transaction so the caller gets the stored state, including the new
        // internalid after an insert.
        data(savedId)
    }

    /** The record ids a relation field's value holds (records, display items, ids). */
    private fun relatedIds(value: Any?): List<Long> = when (value) {
        // Recurses through maps and collections, so nested containers flatten into one list;
        // unknown shapes and non-numeric strings add nothing. Example: listOf("12", 5, "x") gives
        // [12, 5]. An unstored asset record (internalid 0) is stored here through `assetRecord`,
        // and the new row's id is used.
        null -> emptyList()
        is Map<*, *> -> value.values.flatMap { relatedIds(it) }
        is Collection<*> -> value.flatMap { relatedIds(it) }
        is DomainItemDisplayItem -> relatedIds(value.domainItem)
        // an asset record made for the record being created (internalid 0) is stored with it
        is DomainItemData -> listOf(value.toGisAssetModel()?.takeIf { value.internalid == 0L }?.let { assetRecord(value.domainitemtype_id, it).internalid } ?: value.internalid)
        is DomainItemListItem -> listOf(value.id)
        is Number -> listOf(value.toLong())
        is String -> listOfNotNull(value.toLongOrNull())
        else -> emptyList()
    }

    /** Adds the relationships of [childIds] under [parentId] that are not there yet. */
    private fun relate(parentId: Long, childIds: List<Long>, attribute: String) {
        // Existing children are read across all attributes, so a child already linked under one
        // attribute is not linked again under another.
        val existing = work.domainItemRelationshipQueries.findByParent(parentId).executeAsList().map { it.child_domainitem_id }.toSet()
        // Self-links and repeated ids are dropped. Each new link is ACTIVE and UNSYNCED.
        childIds.filter { it != parentId && it !in existing }.distinct().forEach { childId ->
            work.domainItemRelationshipQueries.insert(parentId, childId, attribute, DomainItemStatus.ACTIVE, DomainItemSyncState.UNSYNCED)
        }
    }

    // LOCAL counts as unsynced too, since the sync has not uploaded either state.
    override fun isDomainItemUnsynced(domainItem: DomainItemData?): Boolean =
        domainItem != null && (domainItem.syncStatus == DomainItemSyncState.UNSYNCED || domainItem.syncStatus == DomainItemSyncState.LOCAL)

    override fun updateDomainItemSyncStatus(domainItemId: Long, status: String) {
        // Writes the given string as is, without checking it against the known states.
        work.domainItemQueries.updateSyncStatus(status, domainItemId)
    }

    // Only a DRAFT record is removed. For any other status, or an unknown id, nothing changes and
    // false is returned.
    override suspend fun deleteDraftedDomainItem(domainItemInternalIdInList: Long, areChildItemsAlso: Boolean): Boolean = io {
        val item = row(domainItemInternalIdInList) ?: return@io false
        if (item.status != DomainItemStatus.DRAFT) return@io false
        work.domainItemQueries.transaction {
            if (areChildItemsAlso) {
                // With areChildItemsAlso, children that are drafts or still LOCAL are removed too.
                // Other children are left in place.
                work.domainItemQueries.findChildrenByDomainItemId(item.internalid).executeAsList()
                    .filter { it.status == DomainItemStatus.DRAFT || it.sync_status == DomainItemSyncState.LOCAL }
                    .forEach { deleteLocal(it.internalid) }
            }
            // The parent is removed after its children, in the same transaction.
            deleteLocal(item.internalid)
        }
        true
    }

    // Removes the dependent rows (relationships, then workflow instances) first, and the record
    // row last.
    private fun deleteLocal(id: Long) {
        work.domainItemRelationshipQueries.deleteByDomainItem(id)
        work.recordsQueries.workflowInstanceQueries.deleteByDomainItem(id)
        work.domainItemQueries.deleteByInternalId(id)
    }

    // A record with neither a server id nor an externalid is removed at once. Any other record is
    // kept as DELETED and UNSYNCED, so the sync can send the deletion.
    override suspend fun markDomainItemForDeletion(domainItemId: Long) = io {
        val item = row(domainItemId) ?: return@io
        work.domainItemQueries.transaction {
            if (item.id == null && item.externalid == null) {
                deleteLocal(domainItemId)
            } else {
                work.domainItemQueries.updateStatus(DomainItemStatus.DELETED, domainItemId)
                work.domainItemQueries.setSyncStatusToUnsynced(domainItemId)
            }
        }
    }

    // Groups the parent's children by link attribute, using CHILD_RELATION_ATTRIBUTE when a link
    // has none. Links to missing or DELETED records are skipped, and each child is marked with
    // linkType Child. Example: links (A, "assetToInspect") and (B, null) give {"assetToInspect":
    // [A], "children": [B]}.
    private fun related(parentId: Long): Map<String, List<DomainItemDisplayItem>> =
        work.domainItemRelationshipQueries.findByParent(parentId).executeAsList()
            .mapNotNull { rel -> data(rel.child_domainitem_id)?.let { (rel.linkType ?: CHILD_RELATION_ATTRIBUTE) to it } }
            .filter { it.second.status != DomainItemStatus.DELETED }
            .groupBy({ it.first }, { DomainItemDisplayItem(it.second.copy(linkType = DomainItemRelationshipType.Child)) })

    // Re-emits when the parent's relationship rows change. Each key is turned from a column name
    // into the matching attribute-definition id of the record's form. Example: a column
    // "assetToInspect" whose form attribute has id "attr-9" becomes key "attr-9".
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getRelatedDomainItems(domainItemId: Long): Flow<Map<String, List<DomainItemDisplayItem>>> =
        work.domainItemRelationshipQueries.findByParent(domainItemId).asFlow().mapToList(Dispatchers.IO)
            .map {
                // the record screen looks a relation field's records up by the field's attribute id (a relationship keeps its column)
                val form = row(domainItemId)?.let { config.domainItemTypeQueries.findById(it.domainitemtype_id).executeAsOneOrNull()?.formdefinition }
                // When the record is missing or its type has no form, this list is empty and every
                // key stays a column name.
                val attributes = form?.let { config.attributeDefinitionQueries.findByFormDefinitionId(it).executeAsList() }.orEmpty()
                // A column that no attribute of the form uses keeps its own name as the key.
                related(domainItemId).mapKeys { (column, _) -> attributes.firstOrNull { it.columnname == column }?.id ?: column }
            }

    override suspend fun getRelatedDomainItemsByInternalIdAndAttributeId(
        domainItemInternalId: Long,
        attributeDefinitionId: String,
    ): Map<String, List<DomainItemDisplayItem>> = io {
        // An unknown attribute id gives a null column, and then every group is returned
        // unfiltered.
        val column = config.attributeDefinitionQueries.findById(attributeDefinitionId).executeAsOneOrNull()?.columnname
        related(domainItemInternalId).filterKeys { column == null || it == column }
    }

    override suspend fun getChildDomainItemsForParent(domainItemId: Long): Map<String, List<DomainItemDisplayItem>> =
        io { related(domainItemId) }

    override suspend fun getParentDomainItem(domainItemId: Long): DomainItemData? = io {
        // Expects at most one parent row for the child.
        work.domainItemRelationshipQueries.findParentDomainItemByChild(domainItemId).executeAsOneOrNull()?.let { data(it) }
    }

    override suspend fun findAssociatedAssets(domainItemId: Long): List<DomainItemDisplayItem> = io {
        // Assets are the children marked as GIS features, whichever attribute links them.
        related(domainItemId).values.flatten().filter { it.domainItem.relateditemtype == GEO_SERVICES_RELATED_ITEM_TYPE }
    }

    override suspend fun addDomainItemRelationshipForChildDomainItem(sourceId: Long, targetId: Long) = io {
        // `relate` skips an existing link and a self-link.
        relate(sourceId, listOf(targetId), CHILD_RELATION_ATTRIBUTE)
    }

    override suspend fun createChildDomainItemInstances(
        domainItemTypeId: String,
        childGisAssetModels: List<GisAssetModel>?,
    ): Map<String, List<DomainItemDisplayItem>> = io {
        // Nothing is written here. A feature with a stored record returns that record. Any other
        // feature gets an unstored copy with internalid 0, which `relatedIds` stores when the new
        // record is saved.
        val assets = childGisAssetModels.orEmpty().map { DomainItemDisplayItem(assetRecord(domainItemTypeId, it, store = false)) }
        // Empty or null input gives an empty map, not an empty asset entry.
        if (assets.isEmpty()) emptyMap() else mapOf(ASSET_RELATION_ATTRIBUTE to assets)
    }

    /**
     * The record standing for a GIS feature: the stored one, or a new local one; without [store] a new one is not
     * stored (internalid 0: the record screen shows it on the record being created, whose save stores it).
     */
    private fun assetRecord(domainItemTypeId: String, asset: GisAssetModel, store: Boolean = true): DomainItemData {
        // The feature key joins the layer name (or the entity type) and the feature id with "/";
        // missing parts become "". Example: layer "Hydrants" and feature "42" give "Hydrants/42";
        // with no layer, no entity type and feature "42" the key is "/42".
        val relatedId = "${asset.featureLayerName ?: asset.entityType ?: ""}/${asset.featureId ?: ""}"
        // Searches only the rows selectActive returns, matching on relation type and key, so a
        // known feature is reused rather than added again.
        work.recordsQueries.recordsQueries.selectActive().executeAsList()
            .firstOrNull { it.relateditemtype == GEO_SERVICES_RELATED_ITEM_TYPE && it.relateditemid1 == relatedId }
            ?.let { return it.toDomainItemData() }
        // Takes the first type whose classification is one of the asset classifications. With
        // none, the caller's type id is used below.
        val assetType = config.domainItemTypeQueries.selectAll().executeAsList()
            .firstOrNull { it.domain_item_classification_id in GlobalState.assetClassificationIds }
        // This unstored copy has internalid 0, which `relatedIds` takes as the signal to store it
        // on save.
        if (!store) return DomainItemData(
            internalid = 0, app_id = GlobalState.currentApplicationId, domainitemtype_id = assetType?._id ?: domainItemTypeId,
            domainitemstatus_id = assetType?.initialstatus_id, classification_id = assetType?.domain_item_classification_id,
            displayname = asset.displayValue, values_json = ValuesJson(), geometry = asset.geometry,
            relateditemid1 = relatedId, relateditemtype = GEO_SERVICES_RELATED_ITEM_TYPE, featureId = asset.featureId,
        )
        // Stored as ACTIVE and SYNCED, so the asset is not uploaded on its own until it is marked
        // unsynced, for example by setFeatureAsUnSynced.
        val id = insert(
            typeId = assetType?._id ?: domainItemTypeId,
            statusId = assetType?.initialstatus_id,
            classificationId = assetType?.domain_item_classification_id,
            displayName = asset.displayValue,
            values = ValuesJson(),
            geometry = asset.geometry,
            status = DomainItemStatus.ACTIVE,
            syncStatus = DomainItemSyncState.SYNCED,
            relatedItemId = relatedId,
            relatedItemType = GEO_SERVICES_RELATED_ITEM_TYPE,
            featureId = asset.featureId,
        )
        // The `!!` relies on the insert just above.
        return data(id)!!
    }

    // For each feature, finds or stores its asset record, then inserts a DRAFT, LOCAL record of
    // the given type linked to it under ASSET_RELATION_ATTRIBUTE. Each feature has its own
    // transaction, so a failure keeps the drafts already made for earlier features.
    override suspend fun createAndSaveDraftDomainItemsForEachAsset(
        domainItemTypeId: String,
        gisAssetModels: List<GisAssetModel>,
    ): List<DomainItemData> = io {
        // Looked up once for all features. An unknown type leaves the status null, and the
        // classification falls back to the current one.
        val type = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()
        gisAssetModels.map { asset ->
            work.domainItemQueries.transactionWithResult {
                val assetItem = assetRecord(domainItemTypeId, asset)
                val id = insert(
                    typeId = domainItemTypeId, statusId = type?.initialstatus_id,
                    classificationId = type?.domain_item_classification_id ?: GlobalState.currentClassificationId,
                    displayName = asset.displayValue, values = ValuesJson(), geometry = asset.geometry,
                    status = DomainItemStatus.DRAFT, syncStatus = DomainItemSyncState.LOCAL,
                )
                relate(id, listOf(assetItem.internalid), ASSET_RELATION_ATTRIBUTE)
                data(id)!!
            }
        }
    }

    // Changes the passed record's values in memory only; nothing is written until that record is
    // saved.
    override fun add3dModelsObjectsToValuesJson(encodedChild3DAssetModels: String?, domainItemData: DomainItemData?) {
        // Null, empty or blank text, or a record without values, changes nothing.
        val text = encodedChild3DAssetModels?.takeIf { it.isNotBlank() } ?: return
        val map = domainItemData?.values_json?.valuesMap ?: return
        // Stored as parsed JSON, or as a plain string when the text is not valid JSON.
        map["associated_models"] = runCatching { Json.parseToJsonElement(text) }.getOrElse { JsonPrimitive(text) }
    }

    // True when the caller holds related ids not stored yet, or when the stored record already has
    // at least one child.
    override fun hasRelatedDomainItemsInCreateFlow(domainItemId: Long, relatedDomainItemIds: List<Long>): Boolean =
        relatedDomainItemIds.isNotEmpty() || related(domainItemId).values.any { it.isNotEmpty() }

    override fun switchClassification(classificationId: String?) {
        // A null id keeps the current classification.
        if (classificationId != null) GlobalState.currentClassificationId = classificationId
    }

    // Applies a workflow action in one transaction. It moves the record to the action's target
    // status if the action has one, turns a draft ACTIVE, marks the record UNSYNCED and logs a
    // workflow-instance row. An unknown record or action does nothing.
    override suspend fun processWorkflowInstance(domainItemInternalId: Long, actionId: String) = io {
        val item = row(domainItemInternalId) ?: return@io
        val action = config.actionQueries.getById(actionId).executeAsOneOrNull() ?: return@io
        work.domainItemQueries.transaction {
            action.tostatus_id?.let {
                work.domainItemQueries.updateDomainItemStatus(it, domainItemInternalId)
                // the form's Status field holds the work order's status, as the Cityworks sync sends and reads it
                if (backendType() == BackendType.UNITY_MAINTAIN) {
                    // Builds on the values as stored before this call; `+` replaces any existing
                    // Status entry.
                    val values = ValuesJson.parse(item.values_json).valuesMap.orEmpty() + ("Status" to JsonPrimitive(it))
                    // Geometry and display name are written back unchanged; only values and
                    // modified time change.
                    work.domainItemQueries.updateValues(ValuesJson(values.toMutableMap()).toJsonString(), item.geometry, item.displayname, now(), domainItemInternalId)
                }
            }
            if (item.status == DomainItemStatus.DRAFT) work.domainItemQueries.updateStatus(DomainItemStatus.ACTIVE, domainItemInternalId)
            work.domainItemQueries.setSyncStatusToUnsynced(domainItemInternalId)
            // `item` was read before the updates, so fromstatus is the status before the action.
            // Without a target status, the stored status is logged as both from and to.
            work.recordsQueries.workflowInstanceQueries.insert(
                domainitem_id = domainItemInternalId, action_id = actionId,
                fromstatus_id = item.domainitemstatus_id, tostatus_id = action.tostatus_id ?: item.domainitemstatus_id,
                user_id = item.assignedtouser_id, created = now(), sync_status = DomainItemSyncState.UNSYNCED,
            )
        }
    }

    // A missing record never matches. With shouldExcludeInProgressAndTerminated, DELETED and
    // DOWNLOADING records fail. After that, every active filter option must match, so a list with
    // no active options matches.
    override suspend fun doesDomainItemMatchFilterConfig(
        domainItemId: Long,
        shouldExcludeInProgressAndTerminated: Boolean,
        classificationFilterOptionsList: List<FilterOption>,
    ): Boolean = io {
        val item = data(domainItemId) ?: return@io false
        if (shouldExcludeInProgressAndTerminated &&
            (item.status == DomainItemStatus.DELETED || item.syncStatus == DomainItemSyncState.DOWNLOADING)
        ) return@io false
        classificationFilterOptionsList.filter { it.isActive }.all { matches(item, it) }
    }

    // Each part of the filter that is set must hold, in this order: checked sub-items, date range,
    // text. Parts that are not set are skipped.
    private fun matches(item: DomainItemData, filter: FilterOption): Boolean {
        val value = columnValue(item, filter.columnName)
        val checked = filter.subFilterItems.orEmpty().filter { it.isChecked }.map { it.id }.toSet()
        if (checked.isNotEmpty()) {
            // An array value matches when any element's text is a checked id; a single value must
            // itself be one. Example: the value ["a", "c"] with checked ids {"c"} matches.
            val values = when (value) {
                is JsonArray -> value.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                is JsonPrimitive -> listOfNotNull(value.contentOrNull)
                else -> emptyList()
            }
            if (values.none { it in checked }) return false
        }
        if (filter.fromDate != null || filter.toDate != null) {
            // A date range needs a primitive: epoch milliseconds as a number, or text parsed as an
            // ISO-8601 instant. Any other value fails the filter.
            val primitive = value as? JsonPrimitive ?: return false
            val millis = primitive.longOrNull
                ?: primitive.contentOrNull?.let { runCatching { kotlin.time.Instant.parse(it).toEpochMilliseconds() }.getOrNull() }
                ?: return false
            // Both bounds are inclusive.
            if (filter.fromDate != null && millis < filter.fromDate) return false
            if (filter.toDate != null && millis > filter.toDate) return false
        }
        if (!filter.value.isNullOrEmpty()) {
            // The text test is a case-insensitive substring check. A non-primitive value is
            // searched as its JSON text, and a missing value fails.
            val text = (value as? JsonPrimitive)?.contentOrNull ?: value?.toString() ?: return false
            if (!text.contains(filter.value, ignoreCase = true)) return false
        }
        return true
    }

    /** A record's value of [column]: one of its own columns, else its form value. */
    private fun columnValue(item: DomainItemData, column: String): JsonElement? = when (column) {
        "domainitemstatus_id", "status_id", DomainItemUtil.Property.status.columnName() -> JsonPrimitive(item.domainitemstatus_id)
        "domainitemtype_id", "type_id" -> JsonPrimitive(item.domainitemtype_id)
        "assignedtouser_id" -> JsonPrimitive(item.assignedtouser_id)
        "displayname" -> JsonPrimitive(item.displayname)
        "created", "originaltimestamp" -> JsonPrimitive(item.originaltimestamp)
        "modified" -> JsonPrimitive(item.modified)
        else -> item.values_json?.valuesMap?.get(column)
    }

    // Counts the listed rows of one classification, narrowed by app and saved query through
    // `listedRows`, as the record list does. The count is recomputed when that classification's
    // saved query changes.
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getFilteredDomainItemCount(classificationId: Any, query: Any?): Flow<Int> =
        QueriesRepository.getQueryIdMap().map { it[classificationId.toString()] ?: DEFAULT_QUERY_ID }
            .distinctUntilChanged().flatMapLatest { queryId ->
                listedRows(work.recordsQueries.recordsQueries.findByClassification(classificationId.toString()), queryId).map { it.size }
            }

    // Counts records per classification among the rows selectActive returns. Classifications of
    // the current app's types that have no rows are added with count 0. Each entry gives the total
    // and the SYNCED count. Example: two rows in "C1", one of them SYNCED, give
    // DomainItemCount("C1", 2, 1).
    override fun getDomainItemCountByClassification(): Flow<List<DomainItemCount>> =
        work.recordsQueries.recordsQueries.selectActive().asFlow().mapToList(Dispatchers.IO).map { rows ->
            val byClassification = rows.groupBy { it.classification_id }
            // The app's classifications without a record yet are counted too (0), so they can be picked and created.
            val appClassifications = GlobalState.currentApplicationId?.let { app ->
                config.domainItemTypeQueries.findByAppId(app).executeAsList().map { it.domain_item_classification_id }
            }.orEmpty()
            (byClassification.keys + appClassifications).distinct().map { id ->
                val items = byClassification[id].orEmpty()
                DomainItemCount(id, items.size.toLong(), items.count { it.sync_status == DomainItemSyncState.SYNCED }.toLong())
            }
        }

    override fun getCategoryValue(id: String): CategoryValue? =
        config.categoryValueQueries.findById(id).executeAsOneOrNull()

    // Goes from the attribute to its form definition id, then to the form. Returns null when
    // either is missing.
    override fun getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId: String): FormDefinition? =
        config.attributeDefinitionQueries.findById(attributeDefinitionId).executeAsOneOrNull()
            ?.let { config.formDefinitionQueries.getById(it.formdefinition_id).executeAsOneOrNull() }

    // Returns the type's source, else its id. Null for a null record or an unknown type.
    override fun getDomainItemStatusPrefix(domainItemData: DomainItemData?): String? =
        domainItemData?.let { item ->
            config.domainItemTypeQueries.findById(item.domainitemtype_id).executeAsOneOrNull()?.let { it.source ?: it._id }
        }

    override fun getDomainItemStatusById(domainItemStatusKey: String): DomainItemStatusData? =
        // the statuses the config sync stores, else a status kept as a coded value
        config.domainItemStatusQueries.findById(domainItemStatusKey).executeAsOneOrNull()?.let {
            DomainItemStatusData(it.id, it.code, it.description, it.enableRequiredValidation)
        } ?: config.domainValueQueries.findById(domainItemStatusKey).executeAsOneOrNull()?.let { value ->
            val options = ValuesJson.parse(value.values_json).valuesMap
            // A coded value's enableRequiredValidation option defaults to true when it is missing
            // or is not a boolean.
            DomainItemStatusData(
                id = value.id,
                code = value.code,
                description = value.description,
                enableRequiredValidation = (options?.get("enableRequiredValidation") as? JsonPrimitive)?.booleanOrNull ?: true,
            )
        }

    // Uses the display name when set, else the column name.
    override fun getAttributeAliasNameForAttributeId(attributeId: String): String? =
        config.attributeDefinitionQueries.findById(attributeId).executeAsOneOrNull()?.let { it.displayname ?: it.columnname }

    // True only for a GIS-feature record whose stored copy is UNSYNCED. The sync status of the
    // passed object itself is not used.
    override suspend fun featureDomainItemHasEdits(domainItem: DomainItemData?): Boolean = io {
        domainItem?.takeIf { it.relateditemtype == GEO_SERVICES_RELATED_ITEM_TYPE }
            ?.let { data(it.internalid) }?.syncStatus == DomainItemSyncState.UNSYNCED
    }

    // Marks only GIS-feature records. Returns false for null, an unknown id, or any other record.
    override suspend fun setFeatureAsUnSynced(domainItem: DomainItemData?): Boolean = io {
        val item = domainItem?.let { data(it.internalid) } ?: return@io false
        if (item.relateditemtype != GEO_SERVICES_RELATED_ITEM_TYPE) return@io false
        work.domainItemQueries.setSyncStatusToUnsynced(item.internalid)
        true
    }

    // Reads the stored copy when there is one, else uses the passed data. Maps every attribute of
    // the type's form to its converted value, null where the record has none. Returns null when
    // the type has no form.
    override suspend fun getFeatureAttributesOfChildDomainItem(domainItem: DomainItemData?): Map<AttributeDefinitionData, Any?>? = io {
        val item = domainItem?.let { data(it.internalid) ?: it } ?: return@io null
        val form = config.domainItemTypeQueries.findById(item.domainitemtype_id).executeAsOneOrNull()?.formdefinition
            ?: return@io null
        val values = item.values_json?.valuesMap.orEmpty()
        config.attributeDefinitionQueries.findByFormDefinitionId(form).executeAsList()
            .map { it.toAttributeDefinitionData() }
            .associateWith { def -> values[def.columnName]?.let { def.baseAbstractType.fromJsonElement(def, it) } }
    }

    // True when any type has a map-layer row that names a compatible type.
    override fun existsAnyRowWithCompatibleMapLayerId(): Boolean =
        config.domainItemTypeQueries.selectAll().executeAsList().any { type ->
            config.domainItemTypeMapLayerQueries.findByDomainItemTypeId(type._id).executeAsList()
                .any { it.compatibleDomainItemTypeId != null }
        }

    // Flags each SYNCED row found for the id as PENDING_DETAILS. Rows in any other sync state keep
    // it, so local changes are not marked.
    override suspend fun loadDomainItemDetailsFromServer(externalId: String?) = io {
        externalId ?: return@io
        work.domainItemQueries.findById(externalId).executeAsList().forEach {
            if (it.sync_status == DomainItemSyncState.SYNCED) {
                work.domainItemQueries.updateSyncStatus(DomainItemSyncState.PENDING_DETAILS, it.internalid)
            }
        }
    }

    // Only a SYNCED record without geometry is flagged; otherwise nothing changes.
    override suspend fun loadDomainItemLocation(domainItemId: Long) = io {
        val item = row(domainItemId) ?: return@io
        if (item.geometry == null && item.sync_status == DomainItemSyncState.SYNCED) {
            work.domainItemQueries.updateSyncStatus(DomainItemSyncState.PENDING_DETAILS, domainItemId)
        }
    }

    // Stores a comment as a child record of domainItemID. It updates the row of
    // domainItemCommentId when that row exists, else inserts an ACTIVE, UNSYNCED one, and then
    // links it. Returns the comment's internal id.
    override suspend fun addDPDNewCommentAsDomainItem(
        domainItemCommentId: Long?,
        commentText: String,
        isPrivate: Boolean,
        domainItemTypeId: String,
        domainItemID: Long,
        domainItemTypeStatusId: String?,
    ): Long = io {
        // These values replace the whole values_json of an existing comment.
        val values = ValuesJson(mutableMapOf("comment" to JsonPrimitive(commentText), "isPrivate" to JsonPrimitive(isPrivate)))
        val existing = domainItemCommentId?.let { row(it) }
        work.domainItemQueries.transactionWithResult {
            val id = if (existing != null) {
                work.recordsQueries.recordsQueries.updateForSave(
                    values.toJsonString(), existing.geometry, existing.displayname, domainItemTypeStatusId ?: existing.domainitemstatus_id,
                    DomainItemStatus.ACTIVE, DomainItemSyncState.UNSYNCED, now(), existing.internalid,
                )
                existing.internalid
            } else {
                // The display name is the first 80 characters of the comment text.
                insert(
                    typeId = domainItemTypeId, statusId = domainItemTypeStatusId,
                    classificationId = config.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()?.domain_item_classification_id,
                    displayName = commentText.take(80), values = values, geometry = null,
                    status = DomainItemStatus.ACTIVE, syncStatus = DomainItemSyncState.UNSYNCED,
                )
            }
            // `relate` skips a link that already exists, so editing a comment does not link it
            // twice.
            relate(domainItemID, listOf(id), CHILD_RELATION_ATTRIBUTE)
            id
        }
    }

    override suspend fun getWorkflowInstanceSignatureLink(domainItemId: Long): WorkflowSignatureInfo? {
        // Uses the server id, else the externalid. Returns null when neither is set, the record is
        // missing, or no signature source was given.
        val instanceId = io { row(domainItemId)?.let { it.id ?: it.externalid } } ?: return null
        return signatureLinks?.signatureInfo(instanceId)
    }

    // Computed on each read from all actions: any status an action starts from is OPEN, and a
    // status that actions only end in is CLOSED. Example: actions A→B and B→C give A and B OPEN,
    // and C CLOSED.
    override val domainItemStatusGroups: Map<String, DomainItemStatusGroup>
        get() {
            val actions = config.actionQueries.selectAll().executeAsList()
            val open = actions.mapNotNull { it.fromstatus_id }.toSet()
            val closed = actions.mapNotNull { it.tostatus_id }.filter { it !in open }
            return open.associateWith { DomainItemStatusGroup.OPEN } + closed.associateWith { DomainItemStatusGroup.CLOSED }
        }

    // DRAFT and UNSYNCED come before the workflow group. A status missing from statusGroups, or a
    // null status, counts as OPEN.
    override fun getRelatedDomainItemStatus(
        domainItem: DomainItemData,
        statusGroups: Map<String, DomainItemStatusGroup>,
    ): DomainItemStatusGroup = when {
        domainItem.status == DomainItemStatus.DRAFT -> DomainItemStatusGroup.DRAFT
        domainItem.syncStatus == DomainItemSyncState.UNSYNCED -> DomainItemStatusGroup.UNSYNCED
        else -> domainItem.domainitemstatus_id?.let { statusGroups[it] } ?: DomainItemStatusGroup.OPEN
    }

    // The passed map geometry wins; otherwise the stored geometry JSON is parsed.
    override fun getAssetGeometry(domainItem: DomainItemData, assetMapGeometry: MapGeometry?): MapGeometry? =
        assetMapGeometry ?: MapGeometry.parseJsonGeometry(domainItem.geometry)

    // These four switches depend only on whether the backend is UNITY_MAINTAIN. With no backend
    // type (null), the first, second and fourth are false and shouldShowAllActivityTypes is true.
    override fun supportsOnDemandLoading(): Boolean = backendType() == BackendType.UNITY_MAINTAIN

    override fun isAssetQueriesSupported(): Boolean = backendType() == BackendType.UNITY_MAINTAIN

    override fun shouldShowAllActivityTypes(): Boolean = backendType() != BackendType.UNITY_MAINTAIN

    override fun shouldAddAssetsToCreateTypesOnly(): Boolean = backendType() == BackendType.UNITY_MAINTAIN

    // Moves database work off the caller's thread; the block itself does not suspend.
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }
}
