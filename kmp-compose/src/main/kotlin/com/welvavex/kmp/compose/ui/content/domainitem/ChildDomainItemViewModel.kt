package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.cases.CaseViolationConfigurations
import com.welvavex.data.sync.cityworkssync.isCityworksRelatedAttributeColumnName
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.GeometryTypeShortCode

import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

import moe.tlaster.precompose.viewmodel.viewModelScope

import tables.forms.FormDefinition

/**
 * Handles the add-child action for an attribute. Cityworks-related columns, comments and case
 * violations each branch off first. Any other column opens the map picker and saves the picked
 * assets as child items of this domain item.
 */
internal fun DomainItemViewModel.handleAddChildDomainItemEvent(
    event: AttributeEditorUiEvent.OnAddChildDomainItemEvent,
    onNavigateForResult: suspend (String) -> Any?,
) {
    viewModelScope.launch {
        val columnName = event.columnName
        val domainItemAttributes = domainItemUiState.value.attributes.domainItemAttributes ?: return@launch
        val currentAttribute = domainItemAttributes[columnName] ?: return@launch

        // Handle Cityworks related attributes
        if (isCityworksRelatedAttributeColumnName(currentAttribute.columnName) && domainItemData != null) {
            // -1 is used when the parent has no internal id.
            val parentDomainItemInternalId = domainItemData?.internalid ?: -1
            actionsDrillDownHelper.handleCreateRelatedActivityFlow(
                relatedAttributeColumnName = columnName,
                domainItemInternalId = parentDomainItemInternalId
            )
            return@launch
        }

        // Handle comments
        if (currentAttribute.columnName == "comments") {
            // Comments open an options menu instead of navigating.
            _showAddCommentsOptionMenu.value = true
            info("ADD COMMENT --- SHOW THE OPTIONS MENU FOR ADDING COMMENTS")
            return@launch
        }

        if (currentAttribute.columnName == "cw_case_violations") {
            val typeOfViolationDomainValues = configDatabase.domainValueQueries.getDomainValuesByDomainName("cityworks_case_violation_type_description").executeAsList()
            val parentDomainItemInternalId = domainItemData?.internalid ?: -1
            val classificationId = CaseViolationConfigurations.caseViolationClassificationId

            // The dialog needs the parent id, the violation type values and the classification id
            // in extraArgs to create the children later.
            val finalDialogState = createDomainItemHelper.createViolationTypeDialogState(
                typeOfViolationDomainValues,
                classificationId,
            ).copy(extraArgs = mutableMapOf(
                ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID to parentDomainItemInternalId,
                ExtraArgKey.CHILD_DOMAIN_ITEMS to typeOfViolationDomainValues,
                ExtraArgKey.CLASSIFICATION_ID to CaseViolationConfigurations.caseViolationClassificationId
            ))

            dialogDelegate.updateDialogState(finalDialogState)
            return@launch
        }

        val currentDomainItemAttributes = domainItemUiState.value.attributes.domainItemAttributes
        val attribute = currentDomainItemAttributes?.get(columnName) ?: return@launch
        // Without a domain item type id, no route can be built, so nothing happens.
        val domainItemTypeId = domainItemData?.domainitemtype_id ?: return@launch

        // Handle general child domain items
        viewModelScope.launch {
            // Build the route with all required parameters at once
            val baseRoute = addQueryParamToRoutePath(
                "/stand-alone-add-child-map-view",
                "Map View",
                text(SharedRes.strings.select_associated_assets),
            )

            // If internalid is null, toString() yields the text "null" for domainItemId.
            val finalRoute = baseRoute
                .let { addQueryParamToRoutePath(it, "domainItemId", domainItemData?.internalid.toString()) }
                .let { addQueryParamToRoutePath(it, "domainItemTypeId", domainItemTypeId) }
                .let { addQueryParamToRoutePath(it, "attributeId", attribute.attributeDefinitionId ?: "") }

            // Suspends until the picker screen returns. Any result that is not a list leads to no
            // save.
            val result = onNavigateForResult(finalRoute)
            val selectedFeatures = (result as? List<*>)?.filterIsInstance<GisAssetModel>()
            info(selectedFeatures.toString())

            // An empty or cancelled selection leaves the domain item unchanged.
            if (!selectedFeatures.isNullOrEmpty()) {
                // Create child domain item instances
                val childItemsMap =
                    domainItemRepository.createChildDomainItemInstances(domainItemTypeId,
                        selectedFeatures)

                val isParentGeometryNull = domainItemData?.geometry == null
                // Only try to parse the first child's geometry if parent geometry is null and there is at least one child
                if (isParentGeometryNull && childItemsMap.isNotEmpty()) {
                    val geometryJson = childItemsMap.values.first()[0].domainItem.geometry

                    // The geometry steps below run only when the parent has no geometry yet. The
                    // geometry comes from the first child of the first group, so that group must
                    // hold at least one child.
                    geometryJson?.let { geoJson ->
                        val childDomainItemGeometry = runCatching {
                            MapGeometry.parseJsonGeometry(geoJson)
                        }.getOrNull()
                        // If the child geometry JSON cannot be parsed, the parent geometry is left
                        // untouched. The child items are still saved below.
                        if (childDomainItemGeometry == null) return@let domainItemData

                        // The child's own geometry, unless the centre point below replaces it.
                        var updatedPositionMetaData = PositionMetaData().apply { geometry = geoJson }
                        // This stays PNT when no domain item type, form definition or geometry type
                        // is found.
                        var geometryTypeId = GeometryTypeShortCode.PNT.code
                        domainItemUiState.value.domainItemTypeId?.let { domainItemTypeId ->
                            configCache.domainItemTypeCache.get(domainItemTypeId).let { domainItemTypeData ->
                                domainItemTypeData?.formdefinition?.let { formDefinitionId ->
                                    val formDefinitionData: FormDefinition? = configCache.formDefinitionsCache.get(formDefinitionId)
                                    geometryTypeId = formDefinitionData?.geometryType ?: GeometryTypeShortCode.PNT.code
                                }
                            }
                        }

                        val isParentGeometryPoint = geometryTypeId == GeometryTypeShortCode.PNT.code
                        val isChildGeoPointType = childDomainItemGeometry.geometry.type == Geometry.Type.Point
                        // A non-point child under a point-type form gives its centre point instead.
                        if (!isChildGeoPointType && isParentGeometryPoint) {
                          // Convert non-point geometry to centroid point for point-type features
                          val mapHelperInterface = mapRepository.mapHelperInterface
                          val centerPoint = mapHelperInterface.getCenterForGeometry(childDomainItemGeometry)
                          val centroidGeometry = MapGeometry.create(centerPoint, childDomainItemGeometry.spatialReference)
                          if (centroidGeometry != null) {
                            toPositionMetaDataOfPointType(centroidGeometry)?.let { positionMetaData ->
                              updatedPositionMetaData = positionMetaData
                            }
                          }
                        }

                        // The lambda reads updatedPositionMetaData when it is called, not when it
                        // is created, so it applies the centroid computed above.
                        val onToleranceExceeded = { forceCollectAllowed: Boolean, message: AnnotatedString ->
                            updateToleranceAttributeUiState(forceCollectAllowed, message) {
                                setGeometry(updatedPositionMetaData)
                            }
                        }

                        // Check both tilt and accuracy tolerances
                        val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)

                        // If either tolerance exists, verify
                        val hasTolerance = (tiltTolerance != null || accuracyTolerance != null)
                        // If tolerance verification fails, the geometry assignment is skipped. The
                        // child items and attributes below are saved either way.
                        if (hasTolerance) {
                            val verified = verifyTolerances(
                                updatedPositionMetaData,
                                tiltTolerance,
                                accuracyTolerance,
                                onToleranceExceeded
                            )
                            if (!verified) {
                                return@let null
                            }
                        }

                        // If verification passed, update geometry
                        setGeometry(updatedPositionMetaData)
                        domainItemData = domainItemData?.copy(
                            geometry = geoJson
                        )
                    } // closes geometryJson.let
                }

                // Get current attributes and create updated versions
                val currentAttributes = domainItemUiState.value.attributes.domainItemAttributes
                // Works on a copy so the map in the current UI state is not edited in place.
                val updatedAttributes = currentAttributes?.toMutableMap()
                val attributeUiState = updatedAttributes?.get(attribute.columnName)

                if (updatedAttributes != null && attributeUiState != null) {
                    // Create updated attribute state with new child items
                    val updatedAttribute = attributeUiState.copy(childItems = childItemsMap)
                    updatedAttributes[attribute.columnName] = updatedAttribute

                    // Create attribute custom field data map to save to domain item
                    val attributesCustomFieldMap: MutableMap<String, CustomFieldData> = mutableMapOf()
                    // This local name hides the view model's domainItemData for the save call
                    // below.
                    val domainItemData = createAttributeCustomFieldDataMap(
                        updatedAttributes,
                        attributesCustomFieldMap
                    )

                    // Save the updated domain item
                    domainItemRepository.saveDomainItem(
                        isCreate,
                        domainItemData,
                        attributesCustomFieldMap,
                        "DRAFT",
                        true
                    )
                    // Marks the form as changed only after the save has been issued.
                    formModified()
                }
            }
        }
    }
}

/**
 * Builds the list of form definitions that can be attached through the "associatedForms" attribute
 * of the parent's type. When event.domainItemType is set, the list is narrowed to that compatible
 * type.
 */
internal fun DomainItemViewModel.handleAddFormDomainItemEvent(
    event: AttributeEditorUiEvent.OnAddChildDomainItemEvent,
    onNavigateForResult: suspend (String) -> Any?,
) {
    viewModelScope.launch {
        val parentDomainItemInternalId = domainItemData?.internalid ?: -1
        val parentDomainItemTypeId = domainItemData?.domainitemtype_id ?: ""
        val parentDomainItemTypeData = configCache.domainItemTypeCache.get(parentDomainItemTypeId)
        val parentDomainItemFormDefinitionId: String? = parentDomainItemTypeData?.formdefinition
        parentDomainItemFormDefinitionId?.let { parentDomainItemFormDefinitionId ->
            val parentDomainItemAttributeDefinitionsMap: Map<String, AttributeDefinitionData>? =
                configCache.formDefinitionAttributeDefinitionsCache.get(parentDomainItemFormDefinitionId)
            // A parent form without an "associatedForms" definition offers no forms.
            val associatedFormsAttributeDefinitionData =
                parentDomainItemAttributeDefinitionsMap?.get("associatedForms") ?: return@let
            val extraArgs: LinkedHashMap<ExtraArgKey, Any> = linkedMapOf<ExtraArgKey, Any>().apply {
                put(ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID, parentDomainItemInternalId)
                put(ExtraArgKey.ATTRIBUTE_COLUMN_NAME, event.columnName)
            }
            val domainItemTypeMapLayerList =
                configCache.domainItemTypeMapLayerByDomainItemTypeCache.get(parentDomainItemTypeId)
            val associatedFormsDomainItemTypeMapLayerList =
                domainItemTypeMapLayerList?.filter { domainItemTypeMapLayer ->
                    val attributeDefinitionId =
                        domainItemTypeMapLayer.attributeDefinition
                    // Keeps only the map layers bound to the associatedForms attribute definition.
                    attributeDefinitionId == associatedFormsAttributeDefinitionData.id
                }
            // Keyed by form definition id, so two map layers that point to the same form produce
            // one entry, and the later layer's name wins. Insertion order follows the layer list.
            val formDefinitionsMap: LinkedHashMap<String, String?> =
                linkedMapOf<String, String?>()
            // An empty domainItemType means no filter is applied.
            val filteredDomainItemTypeMapLayerList = if (event.domainItemType.isNotEmpty()) {
                associatedFormsDomainItemTypeMapLayerList?.filter { it.compatibleDomainItemTypeId == event.domainItemType }
            } else {
                associatedFormsDomainItemTypeMapLayerList
            }
            filteredDomainItemTypeMapLayerList?.forEach { domainItemTypeMapLayer ->
                val childDomainItemTypeId = domainItemTypeMapLayer.compatibleDomainItemTypeId ?: ""
                val childDomainItemTypeData = configCache.domainItemTypeCache.get(childDomainItemTypeId)
                val formDefinitionId: String? = childDomainItemTypeData?.formdefinition
                val formDefinitionData = configCache.formDefinitionsCache.get(formDefinitionId ?: "")
                if (formDefinitionId != null && formDefinitionData != null) {
                    // Falls back to the description when the form has no name.
                    val formDefinitionName: String? = formDefinitionData.name ?: formDefinitionData.description
                    formDefinitionsMap[formDefinitionId] = formDefinitionName
                }
            }
            // Every item gets its own read-only copy of the same parent id and column name.
            val list = formDefinitionsMap.map { (id, value) ->
                BottomSheetItem(id, value.orEmpty(), null, extraArgs = extraArgs.toMap())
            }
            formListItems.value = list
            // With exactly one form, it is opened at once and the sheet is hidden. With none,
            // nothing is shown.
            if (formListItems.value.count() == 1) {
                val bottomSheetItem = formListItems.value.first()
                onFormDefinitionSelected(bottomSheetItem, onNavigateForResult)
                hideBottomSheet()
            }
            // The list is shown only when there is a real choice, which means more than one form.
            showFormList.value = formListItems.value.count() > 1
        }
    }
}

/**
 * Decodes an encoded NavDomainItemModel string into a NavDomainItemModel object.
 *
 * @param dataString The encoded string to decode
 * @return The decoded NavDomainItemModel, or null if the string is blank or cannot be decoded
 */
internal fun DomainItemViewModel.decodeDataStringToNavModel(dataString: String?) : NavDomainItemModel? {
    // Null or blank input returns null without logging.
    if (dataString.isNullOrBlank()) return null
    runCatching {
        json.decodeFromString<NavDomainItemModel>(dataString)
    }.onFailure {
        // On a decode failure, the raw string is logged and null is returned.
        errorLog("Failed to decode the dataString $dataString", it)
    }.getOrNull()?.let { return it }
    return null
}


/**
 * Creates a route to view a child domain item.
 *
 * @param parentDomainItemId The parent domain item internal Id
 * @param internalId The selected domain item ID
 * @param columnName The column name associated with the attribute
 * @return The route string with appropriate query parameters
 */
internal fun DomainItemViewModel.createRouteToViewChildDomainItem(
    parentDomainItemId: Long?,
    internalId: Long,
    columnName: String
): String {
    // Start with the base route using isCreate=false
    var route = addQueryParamToRoutePath(
        route = "/domain-item",
        paramName = "isCreate",
        paramValue = false.toString()
    )

    // Add parent domain item internal Id
    route = addQueryParamToRoutePath(
        route = route,
        paramName = "parentDomainItemInternalId",
        paramValue = parentDomainItemId?.toString() ?: ""
    )

    // Use attributes and columnName to retrieve the attribute ui state
    val attributeUiState = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName) ?: return route
    // The cast below checks only that the value is a Map, because element types are erased at
    // runtime.
    val attributeValue = attributeUiState.value

    // Loop through the map of domain item nav models and find the one to get the domain item data
    val selectedDomainItem: DomainItemData? =
        (attributeValue as? Map<String, List<DomainItemDisplayItem>>)
            ?.values
            ?.flatten()
            ?.find { it.domainItem.internalid == internalId }
            ?.domainItem

    // Check if the domain item data is of type relateditemtype = "GeoServices"
    val isGisAsset = selectedDomainItem?.relateditemtype == "GeoServices"

    // Look up the domain item data from the internalId and if create is true, then create a NavDomainItemModel object with
    // all information that is passed over as an encodable string to pass over from one page to another. This is allow us
    // to get information about the domainitem relateditemtype.
    if (isCreate && selectedDomainItem != null && isGisAsset) {
        // The ViewModel for this route should parse the dataString into a NavDomainItemModel, and thus,
        // for the relateditemtype == "GeoServices", it should show the view attributes of the domain item instead of the interactive map view
        val navDomainItemModel = NavDomainItemModel(domainItemData = selectedDomainItem, selectedDomainItemTypeId = selectedDomainItem.domainitemtype_id)
        // If encoding fails, the route carries neither navModel nor internalId.
        runCatching {
            json.encodeToString(NavDomainItemModel.serializer(), navDomainItemModel)
        }.onFailure {
            errorLog("Unable to encode the NavDomainItemModel $navDomainItemModel", it)
        }.getOrNull()?.let { dataString ->
            route = addQueryParamToRoutePath(
                route = route,
                paramName = "navModel",
                paramValue = dataString
            )
        }
    } else {
        // Otherwise pass the internalId of the selected domain item
        route = addQueryParamToRoutePath(
            route = route,
            paramName = "internalId",
            paramValue = internalId.toString()
        )
    }

    return route
}
