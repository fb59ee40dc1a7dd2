package com.welvavex.data.repository.domainitem

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.MapLayerSelectionDomainModel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import tables.DomainItem
import tables.forms.DomainValue
import tables.forms.FormDefinition

private fun JsonElement.jsonPrimitiveContent(): String? = (this as? JsonPrimitive)?.takeIf { it.isString || it !is kotlinx.serialization.json.JsonNull }?.content

/** Record states kept in `DomainItem.status`. */
object DomainItemStatus {
    const val ACTIVE = "ACTIVE"
    const val DRAFT = "DRAFT"
    const val COMPLETE = "COMPLETE"
    const val DELETED = "DELETED"
}

/** Sync states kept in `DomainItem.sync_status`; the sync uploads what is [UNSYNCED]. */
object DomainItemSyncState {
    /** A draft never saved in another status: nothing to upload yet. */
    const val LOCAL = "LOCAL"
    const val SYNCED = "SYNCED"
    const val UNSYNCED = "UNSYNCED"
    const val PENDING_DETAILS = "PENDING_DETAILS"
    const val DOWNLOADING = "DOWNLOADING"
}

/**
 * A record (domain item) of the work database: its type, workflow status, form values
 * ([values_json]) and geometry. [linkType] says how it is related to the record it is shown under.
 */
@kotlinx.serialization.Serializable
data class DomainItemData(
    val internalid: Long,
    val id: String? = null,
    val externalid: String? = null,
    val app_id: String? = null,
    val domainitemtype_id: String,
    val domainitemstatus_id: String? = null,
    val classification_id: String? = null,
    val assignedtouser_id: Long? = null,
    val displayname: String? = null,
    val values_json: ValuesJson? = null,
    val geometry: String? = null,
    val relateditemid1: String? = null,
    val relateditemtype: String? = null,
    val featureId: String? = null,
    val commitId: String? = null,
    val formVersion: Long? = null,
    val status: String = DomainItemStatus.ACTIVE,
    val syncStatus: String = DomainItemSyncState.SYNCED,
    val bursted: Boolean = false,
    val originaltimestamp: Long = 0,
    val modified: Long = 0,
    val requiresUserAction: Boolean? = null,
    val linkType: DomainItemRelationshipType? = null,
    /** The work order status a maintenance record's form shows ("-1" for none). */
    val workorderstatusid: String? = values_json?.valuesMap?.get("workorderstatusid")?.jsonPrimitiveContent(),
    /** The display value reported while the defaults of a new record were built. */
    val attributeValue: String? = null,
) {
    /** A record value by name: one of its own columns, else its form value (JSON primitives as text). */
    operator fun get(property: String): Any? = when (property) {
        "internalid" -> internalid
        "id" -> id
        "externalid" -> externalid
        "domainitemtype_id" -> domainitemtype_id
        "domainitemstatus_id" -> domainitemstatus_id
        "classification_id" -> classification_id
        "assignedtouser_id" -> assignedtouser_id
        "displayname" -> displayname
        "geometry" -> geometry
        "workorderstatusid" -> workorderstatusid
        else -> values_json?.valuesMap?.get(property)?.let { it.jsonPrimitiveContent() ?: it.toString() }
    }

    val isDraft: Boolean get() = status == DomainItemStatus.DRAFT

    /** False once the record is completed or deleted. */
    val open: Boolean get() = status != DomainItemStatus.COMPLETE && status != DomainItemStatus.DELETED

    /** What a record made from a GIS feature is: its layer ("layer/featureId" in [relateditemid1]). */
    val displaytype: String? get() = relateditemid1?.substringBeforeLast('/', "")?.ifEmpty { null }

    /** The GIS assets the record stands on: the feature it was made from, if any. */
    val assetCount: Int get() = if (featureId != null || displaytype != null) 1 else 0
}

fun DomainItem.toDomainItemData(): DomainItemData = DomainItemData(
    internalid = internalid,
    id = id,
    externalid = externalid,
    app_id = app_id,
    domainitemtype_id = domainitemtype_id,
    domainitemstatus_id = domainitemstatus_id,
    classification_id = classification_id,
    assignedtouser_id = assignedtouser_id?.toLongOrNull(),
    displayname = displayname,
    values_json = ValuesJson.parse(values_json),
    geometry = geometry,
    relateditemid1 = relateditemid1,
    relateditemtype = relateditemtype,
    featureId = feature_id,
    commitId = commit_id,
    formVersion = form_version,
    status = status,
    syncStatus = sync_status,
    bursted = bursted,
    originaltimestamp = created,
    modified = modified,
)

/** How a record relates to the record it is listed under. */
enum class DomainItemRelationshipType { Parent, Child, Related }

/** What a domain-items field of a form lists. */
enum class DomainItemAttributeType { DOMAIN_ITEM, RELATED_DOMAIN_ITEM, ASSOCIATED_ASSET, ASSOCIATED_FORMS, FORMS }

/** A record as one entry of a list or dialog. */
data class DomainItemDisplayItem(
    val domainItem: DomainItemData,
    val title: String = domainItem.displayname ?: domainItem.internalid.toString(),
) {
    val displayname: String? get() = domainItem.displayname
    val domainItemTypeId: String get() = domainItem.domainitemtype_id
}

/** Anything a record list can sort and search. */
interface DomainItemListEntity {
    val id: Long
    val title: String
}

/** A record with what a list card needs: its type, classification, form and card layout. */
data class DomainItemListItem(
    val domainItem: DomainItemData,
    override val title: String = domainItem.displayname ?: "",
    val domainItemTypeId: String = domainItem.domainitemtype_id,
    /** The record's classification ("" when neither the record nor its type names one). */
    val classificationId: String = domainItem.classification_id.orEmpty(),
    /** The form the record is opened with. */
    val formDefinition: FormDefinition,
    val cardConfig: CardConfig? = null,
    val belongsToVisibleMapLayer: Boolean = true,
    /** The map layer the record's type is drawn on; null when its type has none. */
    val featureInfo: DomainItemFeatureInfo? = null,
) : DomainItemListEntity {
    override val id: Long get() = domainItem.internalid
    val geometry: String? get() = domainItem.geometry
    val isDraft: Boolean get() = domainItem.isDraft
    val relatedItemType: String? get() = domainItem.relateditemtype
    val syncStatus: String get() = domainItem.syncStatus
    fun isUnsynced(): Boolean = domainItem.syncStatus != DomainItemSyncState.SYNCED
}

/** Where a record is drawn on the map: the map layer its type is linked to. */
data class DomainItemFeatureInfo(val mapLayerSelection: MapLayerSelectionDomainModel?)

/** The map layer [domainItemTypeId] is drawn on (its first link that names no compatible type); null when it has none. */
fun ConfigDatabase.featureInfoOf(domainItemTypeId: String): DomainItemFeatureInfo? =
    domainItemTypeMapLayerQueries.findByDomainItemTypeId(domainItemTypeId).executeAsList()
        .firstOrNull { it.compatibleDomainItemTypeId == null && it.attributeDefinition == null }?.let { link ->
        DomainItemFeatureInfo(MapLayerSelectionDomainModel(link.mapLayerId,
            mapLayerQueries.findById(link.mapLayerId).executeAsOneOrNull()?.let { MapLayerDomainModel.from(it) }))
    }

/** How many records a classification holds, and how many of them are synced. */
data class DomainItemCount(val classificationId: String?, val totalCount: Long, val syncedCount: Long)

/** Download state of a saved query's records. */
enum class DownloadStatus { DOWNLOAD, DOWNLOADING, DOWNLOADED }

/** One coded value of a domain (drop-down list). */
data class DomainValueData(
    val id: String,
    val domainname: String,
    val code: String,
    val description: String? = null,
    val categoryvalue: String? = null,
    val displayorder: Long = 0,
    val values_json: ValuesJson? = null,
)

fun DomainValue.toDomainValueData(): DomainValueData = DomainValueData(
    id = id,
    domainname = domainname,
    code = code,
    description = description,
    categoryvalue = categoryvalue,
    displayorder = displayorder,
    values_json = values_json?.let { ValuesJson.parse(it) },
)

/** A workflow status of a record type; [enableRequiredValidation] says whether saving in it checks required fields. */
data class DomainItemStatusData(
    val id: String,
    val code: String,
    val description: String? = null,
    val enableRequiredValidation: Boolean = true,
)

/** A coded value as a field shows it. */
data class CustomFieldValueInfo(val domainValue: DomainValueData) {
    val displayCode: String get() = domainValue.code
    val displayValue: String get() = domainValue.description ?: domainValue.code
}

/** The names of the record columns that forms and filters address directly. */
sealed class DomainItemUtil {
    enum class Property(private val column: String) {
        workOrderStatus("workorderstatusid"),
        workOrderType("workordertype"),
        organisationalUnit("organisationalunit"),
        assignedTo("assignedto"),
        status("domainitemstatus_id"),
        displayName("displayname");

        fun columnName(): String = column
        override fun toString(): String = column
    }
}
