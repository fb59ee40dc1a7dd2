package com.welvavex.data.repository.map

import com.esri.core.geometry.Geometry
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.core.BaseResult
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.UnitResult
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapLayerInfo
import kotlinx.coroutines.CoroutineScope

/** The map work that needs the map SDK: geometry, the GIS features of the web maps, offline areas. */
interface MapHelperInterface {
    /** Applies the map SDK licence when one is configured; false when the map runs unlicensed. */
    fun applyArcGISLicense(): Boolean

    /** [geometry] in [spatialReference]; null when it cannot be projected. */
    fun project(geometry: MapGeometry?, spatialReference: SpatialReference?): MapGeometry?

    /** The centre of [geometry]'s envelope, in its spatial reference; null for no or an empty geometry. */
    fun getCenterForGeometry(geometry: MapGeometry?): Point?

    /**
     * The fields of the layer [layerId] as form fields, with the values a new feature of subtype
     * [featureType] starts with (edit of an existing feature: none). The geometry is one more
     * field, of type FieldTypePositionMetaData.
     */
    suspend fun getFeatureAttributeDefinitions(
        layerId: String,
        featureType: String?,
        template: String?,
        entityUidField: String?,
        geometryType: Geometry.Type,
        isCreate: Boolean,
    ): Map<AttributeDefinitionData, Any?>

    /** Date and date-only form values (column name to type and value) as the GIS stores them (epoch milliseconds). */
    fun convertDateFieldValuesToNativeFormat(fields: Map<String, Pair<FieldType, Any?>>): Map<String, Any?>

    /** Adds a feature to the layer of [featureLayerInfo] with [attributes] (column name to value) and the geometry of [positionMetaData]. */
    suspend fun createFeatureWithAttributes(
        attributes: Map<String, Any?>,
        positionMetaData: PositionMetaData?,
        featureLayerInfo: FeatureLayerInfo,
    ): DataResult<FeatureItem>

    /** Writes [attributes] (and the geometry of [positionMetaData], when given) to the feature [featureId] read before. */
    suspend fun updateFeatureAttributes(featureId: String, attributes: Map<String, Any?>, positionMetaData: PositionMetaData?): UnitResult

    /** Whether the feature [featureId] (read before) may be edited; null when it was not read. */
    fun canUpdate(featureId: String): Boolean?

    /** Whether the geometry of the feature [featureId] (read before) may be edited; null when it was not read. */
    fun canEditGeometry(featureId: String): Boolean?

    /** Forgets the feature [featureId] read before. */
    fun removeFeatureFromCache(featureId: String)

    /** Writes the web map [webMapId]'s offline area [portalItemId] to the offline maps folder, telling the percentage done. */
    suspend fun downloadOfflineMapArea(webMapId: String, portalItemId: String, onProgress: (Int) -> Unit): DataResult<Any>

    /** Stops the running download of the area [portalItemId]. */
    fun cancelDownloadOfflineMapArea(portalItemId: String): BaseResult

    fun deleteOfflineMapArea(webMapId: String, portalItemId: String)

    /** True when an area of the web map has been downloaded. */
    fun areOfflineMapsAvailableForWebMap(webMapId: String?): Boolean

    /**
     * Fills [FeatureItem.relatedFeatureItems] of each item with the features related to it through the relationship
     * classes of its layer ([FeatureItem.layerName], else its description; [getMapLayerInfo] finds that layer).
     */
    suspend fun queryRelatedFeatures(
        selectedFeatureItems: List<FeatureItem>,
        viewModelScope: CoroutineScope,
        getMapLayerInfo: (String) -> MapLayerInfo?,
    )

    /** Whether the feature [featureId] of the layer [description] has related features. */
    suspend fun hasRelatedFeatures(featureId: String, description: String, getMapLayerInfo: (String) -> MapLayerInfo?): Boolean

    /**
     * The features that [geometry] touches in the layers of [layerNameToEntityType] (layer name to entity type), by
     * entity type; [getLayerInfo] gives the layer of an entity type.
     */
    suspend fun queryFeaturesAtGeometry(
        geometry: MapGeometry,
        layerNameToEntityType: Map<String, String>,
        getLayerInfo: (String) -> MapLayerInfo?,
    ): Map<String, List<FeatureItem>>

    /** The feature layers of the web map shown that features can be added to, with their subtypes. */
    suspend fun getCreatableFeatureLayers(): List<CreatableFeatureLayer>

    /** A layer new features can be added to, and the names of its subtypes. */
    data class CreatableFeatureLayer(val layer: FeatureLayerInfo, val subtypes: List<String>)
}
