package com.welvavex.presenter.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.map.MapGeometry
import kotlinx.serialization.Serializable

/**
 * A GIS feature (asset) a record is created for or linked to: its layer, id, name, geometry
 * (Esri JSON) and the entity type and uid the back end knows it by.
 */
@Serializable
data class GisAssetModel(
    val featureId: String? = null,
    val featureDescription: String? = null,
    val displayName: String? = featureDescription,
    val featureLayerName: String? = null,
    val featureType: String? = null,
    val geometry: String? = null,
    val entityType: String? = null,
    val entitySid: String? = null,
    val uiFieldValue: String? = null,
) {
    val displayValue: String? get() = displayName ?: featureDescription
    val id: String? get() = featureId

    /** The feature as the map lists it. */
    fun toFeatureItem(): FeatureItem = FeatureItem(
        featureId = featureId.orEmpty(),
        description = featureDescription.orEmpty(),
        layerName = featureLayerName,
        displayName = displayValue.orEmpty(),
        displayValue = displayValue.orEmpty(),
        title = displayValue.orEmpty(),
        geometry = MapGeometry.parseJsonGeometry(geometry),
        entityUidValue = uiFieldValue,
    )
}

/**
 * The asset a record stands for: records made from a GIS feature keep it in `relateditemid1`
 * ("layer/featureId") with `relateditemtype` "GeoServices".
 */
fun DomainItemData.toGisAssetModel(): GisAssetModel? {
    if (relateditemtype != GEO_SERVICES_RELATED_ITEM_TYPE) return null
    val parts = relateditemid1?.split("/") ?: return null
    val layer = parts.dropLast(1).joinToString("/").ifEmpty { null }
    return GisAssetModel(
        featureId = featureId ?: parts.lastOrNull(),
        featureDescription = displayname,
        featureLayerName = layer,
        geometry = geometry,
        entityType = layer,
        entitySid = featureId ?: parts.lastOrNull(),
    )
}

/** The related item type of records made from GIS features. */
const val GEO_SERVICES_RELATED_ITEM_TYPE = "GeoServices"

/**
 * What the record screen is opened with when it creates a record: the type, the record it is
 * created under, and the assets (and encoded 3D model objects) it is created for.
 */
@Serializable
data class NavDomainItemModel(
    val selectedDomainItemTypeId: String? = null,
    val relatedDomainItemInternalId: Long? = null,
    val childGisAssetModels: List<GisAssetModel>? = null,
    val encodedChild3DAssetModels: String? = null,
    val formDefinitionInternalId: String? = null,
    /** The record the screen shows when it is opened for an asset record (made from a GIS feature). */
    val domainItemData: DomainItemData? = null,
) {
    /** The asset record handed over with the navigation, shown until the stored one is read. */
    val gisAssetDomainItem: DomainItemData? get() = domainItemData
}

/** Where creating a record stands: the dialog to show next and the assets picked so far. */
data class CreateDomainItemModel(
    val dialogState: DialogState? = null,
    val gisAssetModels: List<GisAssetModel> = emptyList(),
    val domainItemTypeId: String? = null,
    /** The encoded [NavDomainItemModel] the record screen is opened with; null while a dialog is shown. */
    val navArguments: String? = null,
)
