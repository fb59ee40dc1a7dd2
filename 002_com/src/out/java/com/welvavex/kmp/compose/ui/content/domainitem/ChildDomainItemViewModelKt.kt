package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.isCityworksRelatedAttributeColumnName
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Handles the event of adding a child domain item.
 *
 * For Cityworks related attributes this starts the 'Create related activity' flow, for the comments
 * attribute it shows the add comment options menu. Otherwise it opens the map view for selecting
 * associated assets, creates child domain items from the selection and saves them as a draft.
 *
 * @param event The event containing information about the child domain item to be added.
 * @param onNavigateForResult Navigates to the given route and returns the result of that page.
 */
internal fun DomainItemViewModel.handleAddChildDomainItemEvent(
    event: AttributeEditorUiEvent.OnAddChildDomainItemEvent,
    onNavigateForResult: suspend (route: String) -> Any?
) {
    viewModelScope.launch {
        val columnName = event.columnName
        val currentAttribute =
            (domainItemUiState.value as DomainItemUiState).attributes.domainItemAttributes?.get(
                columnName
            ) as? AttributeUiState
        // An unknown column name, or an attribute that is not an AttributeUiState, ignores the
        // event.
        currentAttribute?.let { attr ->
            when {
                // handle 'Create related activity' flow for Cityworks related attributes
                attr.columnName.isCityworksRelatedAttributeColumnName() && domainItemData != null -> {
                    actionsDrillDownHelper.handleCreateRelatedActivityFlow(
                        selectedAttributeColumnName = columnName,
                        parentInternalId = domainItemData?.internalid ?: -1L
                    )
                }

                // handle 'Add Comment' flow for Comments attribute
                attr.columnName == "comments" -> {
                    /*
                     * Show the update comment options menu i.e., "Add Shared Comment" or "Add Private Comment"
                     * */
                    _showAddCommentsOptionMenu.value = true
                    info("ADD COMMENT --- SHOW THE OPTIONS MENU FOR ADDING COMMENTS")
                }

                else -> {
                    val attribute = (domainItemUiState.value as DomainItemUiState).attributes.domainItemAttributes?.get(
                        columnName
                    ) as? AttributeUiState
                    domainItemData?.domainitemtype_id?.let { domainItemTypeId ->
                        if (attribute != null) {

                            /* open the map view for selecting associated assets and wait for the selection */
                            viewModelScope.launch {
                                var route =
                                    "/stand-alone-add-child-map-view".addQueryParamToRoutePath(
                                        queryParamName = "Map View",
                                        queryParamValue = text(SharedRes.strings.select_associated_assets)
                                    )

                                route = route.addQueryParamToRoutePath(
                                    "domainItemId",
                                    domainItemData?.internalid.toString()
                                )

                                route = route.addQueryParamToRoutePath(
                                    "domainItemTypeId",
                                    domainItemTypeId
                                )
                                route = route.addQueryParamToRoutePath(
                                    "attributeId",
                                    attribute.attributeDefinitionId ?: ""
                                )
                                val result =
                                    (onNavigateForResult(route) as? List<*>)?.filterIsInstance<GisAssetModel>()
                                info(result.toString())
                                result?.let {
                                    // An empty selection creates and saves nothing.
                                    if (it.isNotEmpty()) {
                                        // CREATE CHILD DM ITEMS
                                        val createdChildDomainItems =
                                            domainItemRepository.createChildDomainItemInstances(
                                                parentDomainItemTypeId = domainItemTypeId,
                                                gisAssetsList = it
                                            )

                                        // The parent's geometry is filled from a child only when
                                        // the parent has none. An existing geometry is never
                                        // replaced.
                                        if (domainItemData?.geometry == null) {
                                            // set the root level geometry when it is null
                                            // since the data entries that needs to be posted to the server are prepared on save trigger from these properties.
                                            // We need to keep the geometry of the instance that is created now.
                                            if (createdChildDomainItems.isNotEmpty()) {
                                                val createdChildDomainItemGeometry =
                                                    (createdChildDomainItems.values.first()[0] as DomainItemDisplayItem).domainItem.geometry
                                                if (createdChildDomainItemGeometry != null) {
                                                    // If the stored geometry cannot be parsed, the
                                                    // exception is swallowed and the view model's
                                                    // geometry stays unchanged.
                                                    runCatching {
                                                        MapGeometry.parseJsonGeometry(
                                                            createdChildDomainItemGeometry
                                                        )
                                                    }.getOrNull()?.let { childDomainItemGeometry ->
                                                        geometry = childDomainItemGeometry.toPositionMetaDataOfPointType()
                                                    }
                                                    domainItemData = domainItemData?.copy(geometry = createdChildDomainItemGeometry)
                                                }
                                            }
                                        }

                                        // Adding the child Domain item instances to the current attribute's Ui state
                                        val updatedAttributes =
                                            (domainItemUiState.value as DomainItemUiState).attributes.domainItemAttributes?.toMutableMap()
                                        // The attributes are read again after the map view
                                        // returns, so the copy reflects the UI state at that point
                                        // rather than when the event arrived.
                                        val currentAttribute =
                                            updatedAttributes?.get(attribute.columnName) as? AttributeUiState
                                        currentAttribute?.let {
                                            val newAttribute = it.copy(
                                                childDomainItems = createdChildDomainItems
                                            )
                                            updatedAttributes?.put(
                                                attribute.columnName,
                                                newAttribute
                                            )

                                            // The same map instance goes to the builder and then
                                            // to the save, so the save sees whatever the builder
                                            // put into it.
                                            val customFieldsData = mutableMapOf<String, Any?>()
                                            val domainItemDataToUpdate =
                                                createAttributeCustomFieldDataMap(
                                                    updatedAttributes = updatedAttributes,
                                                    fieldIdAttributeValsMap = customFieldsData
                                                )
                                            domainItemRepository.saveDomainItem(
                                                isCreate = isCreate(),
                                                domainItem = domainItemDataToUpdate,
                                                fieldIdAttributeValsMap = customFieldsData,
                                                syncStatus = "DRAFT",
                                                canReturnResult = true
                                            )

                                            // The form is marked modified only after the save call
                                            // has returned.
                                            formModified()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}

/**
 * Decodes the [dataString] into a [NavDomainItemModel].
 *
 * @param dataString The JSON string to decode.
 * @return The decoded [NavDomainItemModel] or `null` if decoding fails.
 *
 */
internal fun DomainItemViewModel.decodeDataStringToNavModel(dataString: String?): NavDomainItemModel? {
    // Null or blank input returns null without logging anything.
    return if (!dataString.isNullOrBlank()) {
        runCatching {
            // Any decoding exception is caught and logged with the raw string, and the caller
            // receives null.
            json.decodeFromString(NavDomainItemModel.serializer(), dataString)
        }.onFailure { e ->
            errorLog("Failed to decode the dataString $dataString", e)
        }.getOrNull()
    } else {
        null
    }
}

/**
 * Creates a route that points to the child domain item.
 *
 * In create mode a GIS asset child is passed as an encoded [NavDomainItemModel], otherwise by its internal id.
 */
internal fun DomainItemViewModel.createRouteToViewChildDomainItem(
    parentDomainItemId: Long?,
    internalId: Long,
    columnName: String
): String {
    // The child page is always opened with isCreate set to false, even when the parent is in
    // create mode.
    var route = "/domain-item"
        .addQueryParamToRoutePath(
            queryParamName = "isCreate", queryParamValue = "false"
        )
        .addQueryParamToRoutePath(
            queryParamName = "parentDomainItemInternalId",
            queryParamValue = parentDomainItemId?.toString() ?: ""
        )
    val currentAttribute =
        (domainItemUiState.value as DomainItemUiState).attributes.domainItemAttributes?.get(
            columnName
        ) as? AttributeUiState
    // If the column has no attribute state, the route holds only isCreate and the parent id.
    currentAttribute?.let { attribute ->
        val selectedDomainItem =
            (attribute.value as? Map<String, List<DomainItemDisplayItem>>)?.flatMap {
                it.value
            }?.firstOrNull { domainItemDisplayItem ->
                domainItemDisplayItem.domainItem.internalid == internalId
            }?.domainItem

        // Only a GeoServices item in create mode travels as an encoded model. Every other case
        // passes just the internal id.
        if (isCreate() && selectedDomainItem != null && selectedDomainItem.relateditemtype == "GeoServices") {
            val data = NavDomainItemModel(
                domainItemTypeId = selectedDomainItem.domainitemtype_id,
                domainItem = selectedDomainItem
            )
            val result = runCatching {
                json.encodeToString(NavDomainItemModel.serializer(), data)
            }.onFailure { e ->
                errorLog("Unable to encode the NavDomainItemModel $data", e)
            }.getOrNull()

            // If encoding fails, the route carries neither navModel nor internalId.
            result?.let {
                route = route.addQueryParamToRoutePath(
                    queryParamName = "navModel", queryParamValue = it
                )
            }
        } else {
            route = route.addQueryParamToRoutePath(
                queryParamName = "internalId", queryParamValue = internalId.toString()
            )
        }
    }
    return route
}
