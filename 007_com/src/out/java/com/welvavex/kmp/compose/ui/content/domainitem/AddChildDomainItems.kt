/*
 * Lets the user pick map assets as children of a domain item and stores them on one attribute. It
 * first suspends on a map route that returns the selection, then builds child instances through
 * the repository. If the parent has no geometry, it may take the first child's geometry, reducing
 * it to a centre point for point forms and checking tolerances. Finally it replaces the
 * attribute's child list and auto-saves the item as a draft.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.GeometryTypeShortCode
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Suspends until onNavigateForResult returns, so the caller's coroutine waits for the whole
 * selection screen.
 */
suspend fun DomainItemViewModel.addChildDomainItems(
    onNavigateForResult: suspend (route: String) -> Any,
    domainItemTypeId: String,
    attribute: AttributeUiState,
    columnName: String
) {
    // With no domainItemData, the domainItemId parameter becomes the text "null" because toString
    // is called on a nullable value.
    val route = "/stand-alone-add-child-map-view".addQueryParamToRoutePath(
        paramName = "Map View",
        paramValue = text(SharedRes.strings.select_associated_assets)
    ).addQueryParamToRoutePath(
        paramName = "domainItemId",
        paramValue = domainItemData?.internalid.toString()
    ).addQueryParamToRoutePath(
        paramName = "domainItemTypeId",
        paramValue = domainItemTypeId
    ).addQueryParamToRoutePath(
        paramName = "attributeId",
        paramValue = attribute.attributeDefinitionId.orEmpty()
    )
    val result = onNavigateForResult(route)

    var geometry: String? = null
    // A result that is not a List gives null, and entries that are not GisAssetModel are dropped.
    val selectedFeatures = (result as? List<*>)?.filterIsInstance<GisAssetModel>()
    info(selectedFeatures.toString())
    // A cancelled or empty selection returns before anything is created or saved.
    if (selectedFeatures.isNullOrEmpty()) return


    val childDomainItems =
        domainItemRepository.createChildDomainItemInstances(
            domainItemTypeId = domainItemTypeId,
            gisAssetModels = selectedFeatures
        )

    // Only a parent without geometry adopts one, taken from the first child of the first group.
    if (domainItemData?.geometry == null && childDomainItems.isNotEmpty()) {
        geometry = childDomainItems.values.first()[0].domainItem.geometry
        if (geometry != null) {
            var isWithinTolerance = true
            // Unparseable JSON gives null, which skips the block below while isWithinTolerance
            // stays true, so the raw string is still copied at the end.
            val childGeometry = runCatching { MapGeometry.parseJsonGeometry(geometry) }.getOrNull()
            if (childGeometry != null) {
                // Geometry type 1 is used when the form definition does not set one
                var geometryTypeId = 1
                val domainItemType =
                    domainItemUiState.value.domainItemTypeId?.let { configCache.domainItemTypeCache[it] }
                domainItemType?.formdefinition?.let { formDefinition ->
                    val formDefinitionData =
                        configCache.formDefinitionsCache[formDefinition]
                    // A form with no geometryType falls back to 1, the same default as above.
                    geometryTypeId = formDefinitionData?.geometryType ?: 1
                }

                // A point form takes the center of a non-point child geometry
                var updatedPosition: PositionMetaData? = null
                // For point children or non-point forms updatedPosition stays null, and that null
                // is what setGeometry receives below.
                if (childGeometry.geometry.type != Geometry.Type.Point
                    && geometryTypeId == GeometryTypeShortCode.PNT.code
                ) {
                    val centerPoint = mapRepository.mapHelperInterface.getCenterForGeometry(
                        childGeometry
                    )
                    MapGeometry.create(
                        centerPoint,
                        childGeometry.spatialReference
                    )?.let { centerMapGeometry ->
                        toPositionMetaDataOfPointType(centerMapGeometry)
                    }?.let { updatedPosition = it }
                }

                // The trailing lambda given to updateToleranceAttributeUiState launches
                // setGeometry in viewModelScope, so the position can still be applied after this
                // function has returned.
                val onToleranceExceeded: (forceCollectAllowed: Boolean, message: AnnotatedString?) -> Unit =
                    { forceCollectAllowed, message ->
                        updateToleranceAttributeUiState(
                            forceCollectAllowed,
                            message
                        ) {
                            viewModelScope.launch {
                                setGeometry(updatedPosition)
                            }
                        }
                    }

                val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)
                // With no tolerance configured, or no centre point computed, the geometry counts
                // as within tolerance.
                if ((tiltTolerance != null || accuracyTolerance != null) && updatedPosition != null) {
                    isWithinTolerance = verifyTolerances(
                        positionMetaData = updatedPosition!!,
                        tiltTolerance = tiltTolerance,
                        accuracyTolerance = accuracyTolerance,
                        onToleranceExceeded = onToleranceExceeded
                    )
                }

                if (isWithinTolerance) {
                    setGeometry(updatedPosition)
                }
            }
            // When tolerance fails, neither setGeometry nor this copy runs, leaving the parent
            // without geometry.
            if (isWithinTolerance) {
                domainItemData = domainItemData?.copy(geometry = geometry)
            }
        }
    }

    // A null attribute map skips the update and the save.
    val updatedDomainItemAttribute =
        domainItemUiState.value.attributes.domainItemAttributes?.toMutableMap()

    // Nothing is saved unless the attribute's column is present, and the new children replace the
    // previous childItems instead of being appended.
    updatedDomainItemAttribute?.get(attribute.columnName)?.let { attributeUiState ->
        updatedDomainItemAttribute[attribute.columnName] =
            attributeUiState.copy(
                childItems = childDomainItems
            )

        // Starts empty and is handed to createAttributeCustomFieldDataMap, and the same instance
        // then goes to saveDomainItem.
        val attributesCustomFieldsData = mutableMapOf<String, Any>()
        val updatedDomainItemData = createAttributeCustomFieldDataMap(
            attributes = updatedDomainItemAttribute,
            attributesCustomFields = attributesCustomFieldsData
        )

        // isCreate() chooses create or update, and the record is always stored as an auto-saved
        // draft.
        domainItemRepository.saveDomainItem(
            isCreate = isCreate(),
            domainItemData = updatedDomainItemData,
            attributesCustomFieldsData = attributesCustomFieldsData,
            status = "DRAFT",
            isAutoSave = true
        )
        // Marks the form modified only after the save call returns.
        formModified()
    }
}
