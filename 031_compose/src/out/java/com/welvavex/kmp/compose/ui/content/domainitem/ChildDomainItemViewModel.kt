/*
 * Extension functions on DomainItemViewModel that add child or form items to one attribute of the
 * item being edited, and that build routes to view those children. The add-child handler picks one
 * path by column name: a related-activity flow, a comments menu, a case-violation dialog, or a map
 * screen that returns selected GIS assets. Assets from the map screen are restored if a deleted
 * child already holds their feature, and otherwise created as new children. They may also supply
 * the parent's missing geometry before the attribute is saved as a draft. The remaining helpers
 * fill a form bottom sheet from cached configuration and pass a child item between screens as JSON
 * in a route parameter.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.cases.CaseViolationConfigurations
import com.welvavex.data.sync.cityworkssync.isCityworksRelatedAttributeColumnName
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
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
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Returns at once because all work runs in a coroutine; the column name picks exactly one branch,
 * and each early branch returns before the map flow.
 */
internal fun DomainItemViewModel.handleAddChildDomainItemEvent(
	event: AttributeEditorUiEvent.OnAddChildDomainItemEvent,
	onNavigateForResult: suspend (route: String) -> Any?
) {
	viewModelScope.launch {
		val columnName = event.columnName
		// Nothing happens if the column has no attribute in the current UI state.
		val currentAttribute = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName) ?: return@launch
		if (currentAttribute.columnName.isCityworksRelatedAttributeColumnName() && domainItemData != null) {
			// The null check is on domainItemData, yet the id still falls back to -1 because the
			// property is read again here.
			actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemData?.internalid ?: -1)
			return@launch
		}
		// The comments column only raises the options-menu flag; no screen is opened.
		if (currentAttribute.columnName == "comments"){
			_showAddCommentsOptionMenu.value =  true
			info("ADD COMMENT --- SHOW THE OPTIONS MENU FOR ADDING COMMENTS")
			return@launch
		}
		if(currentAttribute.columnName == "cw_case_violations"){
			// Loads the violation types for the case-violation dialog. The same list is also
			// placed in the extra args, next to the parent id (-1 if unknown) and the fixed
			// classification id.
			val typeList = configDatabase.domainValueQueries
				.getDomainValuesByDomainName("cityworks_case_violation_type_description")
				.executeAsList()
			val extraArgs = mutableMapOf<ExtraArgKey, Any?>(
				ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID to (domainItemData?.internalid ?: -1),
				ExtraArgKey.CHILD_DOMAIN_ITEMS to typeList,
                ExtraArgKey.CLASSIFICATION_ID to CaseViolationConfigurations.caseViolationClassificationId
			)
			// The helper builds the dialog, then copy swaps in the extra args so they go out with
			// the dialog state.
			val dialogState = createDomainItemHelper.createViolationTypeDialogState(
				domainItemTypes = typeList,
				classificationId = CaseViolationConfigurations.caseViolationClassificationId
			).copy(extraArgs = extraArgs)
			dialogDelegate.updateDialogState(dialogState)
			return@launch
		}
        // Looks up the same attribute as before; the map flow also needs the parent's item type
        // id, so it stops without one.
        val currentAttributeValue = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
        val domainItemTypeId = domainItemData?.domainitemtype_id
        if(domainItemTypeId == null || currentAttributeValue == null){
            return@launch
        }
        // Opens a second coroutine inside the first, so the outer one ends here while this one
        // waits on navigation.
        viewModelScope.launch {
            // Query parameters carry the screen title, parent id, item type id and attribute
            // definition id (empty when the attribute has none).
            val mapViewPath = "/stand-alone-add-child-map-view".addQueryParamToRoutePath(
                paramName = "Map View", paramValue = text(SharedRes.strings.select_associated_assets)
            ).addQueryParamToRoutePath(
                paramName = "domainItemId", paramValue = domainItemData?.internalid.toString()
            ).addQueryParamToRoutePath(
                paramName = "domainItemTypeId", paramValue = domainItemTypeId
            ).addQueryParamToRoutePath(
                paramName = "attributeId", paramValue = currentAttributeValue.attributeDefinitionId ?: ""
            )

            // Suspends until the map screen returns. Anything other than a list gives null, and
            // list elements that are not GisAssetModel are dropped.
            val rawResult = onNavigateForResult(mapViewPath)
            val features = (rawResult as? List<*>)?.filterIsInstance<GisAssetModel>()

            info(features.toString())
            if (features.isNullOrEmpty()) return@launch

            // A deleted child is restored only if its status is "DELETED" and the featureId in its
            // values_json, as a string, matches a selected feature. For example, selecting
            // features A and B while a deleted child holds A restores that child and leaves only B
            // to create.
            val deletedChildren = domainItemRepository.getDeletedAssets(domainItemData?.internalid ?: -1)

            val restoredAssets = deletedChildren.filter {
                it.status == "DELETED"
                        && features.map { selectedFeature -> selectedFeature.featureId }
                    .contains(it.values_json?.valuesMap?.get("featureId").toString())
            }

            if (restoredAssets.isNotEmpty()) {
                domainItemRepository.restoreDeletedAssetsForParent(
                    assetIds = restoredAssets.map { it.internalid },
                    parentId = domainItemData?.internalid ?: -1
                )
            }

            // Removes the restored features so they are not also created as new children.
            val filteredFeatures = features
                .filterNot { feature ->
                    restoredAssets.map { it.values_json?.valuesMap?.get("featureId").toString() }
                        .contains(feature.featureId)
                }

            // Stops when every selected feature was a restore, so no new children are created and
            // nothing is saved.
            if (filteredFeatures.isEmpty()) return@launch


            val childItems = domainItemRepository.createChildDomainItemInstances(domainItemTypeId, filteredFeatures)

            // Update the parent geometry if it is null.
            if (domainItemData?.geometry == null && childItems.isNotEmpty()) {
                // Takes the geometry of the first display item in the first map entry, and expects
                // that list to hold at least one item.
                val firstChildDomainItemGeometryJson: String? =
                    (childItems.values.first() as List<DomainItemDisplayItem>)[0].domainItem.geometry

                // Decode the child geometry to get its spatial reference.
                firstChildDomainItemGeometryJson?.let parentGeometryUpdate@{ jsonChildDomainItemGeometry ->
                    runCatching {
                        // A parse failure gives null, which skips the geometry and tolerance step
                        // but still lets the parent copy below take the raw JSON.
                        MapGeometry.parseJsonGeometry(jsonChildDomainItemGeometry)
                    }.getOrNull()?.let { childDomainItemGeometry ->

                        val formDefinitionIdGeometryType: Int =
                            domainItemUiState.value.domainItemTypeId?.let { domainItemTypeId ->
                                configCache.domainItemTypeCache.get(domainItemTypeId)?.formdefinition?.let { formDefinitionId ->
                                    configCache.formDefinitionsCache.get(formDefinitionId)?.geometryType ?: 1
                                }
                            } ?: 1

                        // The child's own geometry, unless the center point below replaces it.
                        var positionMetaDataForPointGeometry: PositionMetaData? =
                            PositionMetaData().apply { geometry = jsonChildDomainItemGeometry }
                        // convert the geometry of childDomainItem to center point when
                        // parent has point geometry and child domainItem has different geometry
                        if (childDomainItemGeometry.geometry.type != Geometry.Type.Point && formDefinitionIdGeometryType == GeometryTypeShortCode.PNT.code) {
                            // Used only when the parent form expects a point but the child is
                            // another shape. If MapGeometry.create returns null, the child's own
                            // geometry is kept.
                            val centerPointGeometry = mapRepository.mapHelperInterface
                                .getCenterForGeometry(childDomainItemGeometry)

                            val centerPointMapGeometry =
                                MapGeometry.create(centerPointGeometry, childDomainItemGeometry.spatialReference)
                            centerPointMapGeometry?.let { centerPointMapGeometry ->
                                val positionMetaData = centerPointMapGeometry.toPositionMetaDataOfPointType()
                                // Position of the center point, used for the tolerance check and the parent geometry.
                                positionMetaDataForPointGeometry = positionMetaData
                            }
                        }

                        // verify the tolerances
                        val onToleranceExceeded = { isForceCollectAllowed: Boolean, message: AnnotatedString? ->
                            this@handleAddChildDomainItemEvent.updateToleranceAttributeUiState(
                                isForceCollectAllowed, message) {
                                    // The lambda passed here reads
                                    // positionMetaDataForPointGeometry when it runs, so it applies
                                    // the center point chosen above.
                                    viewModelScope.launch {
                                        // apply center point geometry for multi point / line / polygon geometry type
                                        setGeometry(positionMetaDataForPointGeometry)
                                    }
                                }
                        }

                        // Tolerances are checked only if the column defines a tilt or accuracy
                        // tolerance and there is a position to test.
                        val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)
                        if ((tiltTolerance != null || accuracyTolerance != null) && positionMetaDataForPointGeometry != null) {
                            val isWithinTolerance = verifyTolerances(
                                positionMetaDataForPointGeometry!!,
                                tiltTolerance,
                                accuracyTolerance,
                                onToleranceExceeded
                            )
                            // Out of tolerance, this leaves the outer block, so neither
                            // setGeometry nor the parent copy below runs; the geometry is applied
                            // only through the exceeded callback.
                            if (!isWithinTolerance) return@parentGeometryUpdate
                        }
                        setGeometry(positionMetaDataForPointGeometry)
                    }
                    // The parent keeps the child's original JSON geometry, not the center point.
                    domainItemData = domainItemData?.copy(geometry = jsonChildDomainItemGeometry)
                }
            }

            // Works on a copy of the attribute map with the new children attached to the edited
            // attribute. Nothing is saved if that attribute is no longer present.
            domainItemUiState.value.attributes.domainItemAttributes?.toMutableMap()?.let { updatedAttributes ->
                val updatedAttribute = updatedAttributes[currentAttributeValue.columnName]?.copy(childItems = childItems)
                if (updatedAttribute != null) {
                    updatedAttributes[currentAttributeValue.columnName] = updatedAttribute
                    val attributesCustomFieldMap = mutableMapOf<String, Any?>()
                    // Update the attribute value map of DomainItem
                    val updatedDomainItem = createAttributeCustomFieldDataMap(
                        updatedAttributes, attributesCustomFieldMap
                    )
                    domainItemRepository.saveDomainItem(
                        isCreate, updatedDomainItem, attributesCustomFieldMap, "DRAFT", true
                    )
                    formModified()
                }
            }

        }
	}
}


/**
 * Adds a form domain item based on the given event, handling form definition selection.
 *
 * This function performs the following steps:
 * - Retrieves the domain item data (associated form details, attribute definitions).
 * - Prepares a map of form definitions associated with the domain item type.
 * - Updates the UI to reflect available forms for selection.
 * - Automatically selects and proceeds if only one form option is available.
 *
 * @param event The event containing details like the column name and domain item type.
 * @param onNavigateForResult A callback function for navigating to another screen and retrieving results.
 */
internal fun DomainItemViewModel.handleAddFormDomainItemEvent(
	event: AttributeEditorUiEvent.OnAddChildDomainItemEvent,
	onNavigateForResult: suspend (route: String) -> Any?
) {
	// The parent id falls back to -1 and the item type id to "" when no item data is loaded.
	viewModelScope.launch {
		val parentDomainItemId = domainItemData?.internalid ?: -1L
		val parentDomainItemTypeId = domainItemData?.domainitemtype_id ?: ""
		val parentDomainItemFormDefinitionId = configCache.domainItemTypeCache.get(id = parentDomainItemTypeId)?.formdefinition
		// Nothing is shown unless the parent's form defines an "associatedForms" attribute.
		if (parentDomainItemFormDefinitionId != null) {
			val attributeDefinition = configCache.formDefinitionAttributeDefinitionsCache.get(parentDomainItemFormDefinitionId)
			val associatedFormColumnName = "associatedForms"
			val smartFormsAttribute = attributeDefinition?.get(associatedFormColumnName)
			if (smartFormsAttribute != null) {
				val extraArgs = mutableMapOf<ExtraArgKey, Any?>(
					ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID to parentDomainItemId,
					ExtraArgKey.ATTRIBUTE_COLUMN_NAME to event.columnName
				)
				// Keeps only the parent's map layers linked to that attribute, then narrows them
				// to the event's item type when one is given.
				val domainItemTypeMapLayerList = configCache.domainItemTypeMapLayerByDomainItemTypeCache
					.get(parentDomainItemTypeId)?.filter {
						it.attributeDefinition == smartFormsAttribute.id
					}
				val formDefinitionMap = mutableMapOf<String, String>()
				val domainItemTypeMapList = if (event.domainItemType.isNotEmpty()) {
					domainItemTypeMapLayerList?.filter { it.compatibleDomainItemTypeId == event.domainItemType }
				} else {
					domainItemTypeMapLayerList
				}
				// Results are keyed by form definition id, so compatible types that share a form
				// give one entry. A missing name falls back to the description.
				domainItemTypeMapList?.forEach {
					val formDefinitionId = configCache.domainItemTypeCache.get(
						it.compatibleDomainItemTypeId ?: ""
					)?.formdefinition
					val formDefinition = configCache.formDefinitionsCache.get(formDefinitionId ?: "")
					if (formDefinitionId != null && formDefinition != null) {
						formDefinitionMap[formDefinitionId] = formDefinition.name ?: formDefinition.description
					}
				}

				// Each bottom-sheet item gets its own read-only copy of the extra args.
				formListItems.value = formDefinitionMap.map { (key, value) ->
					BottomSheetItem(
						id = key,
						text = value,
						null,
						extraArgs = extraArgs.toMap()
					)
				}

				// A single form is opened at once and the sheet is hidden. The list is shown only
				// for two or more forms; with zero it stays hidden and empty.
				if (formListItems.value.size == 1) {
					val selectedFormItem = formListItems.value.first()
					onFormDefinitionSelected(selectedFormItem, onNavigateForResult)
					hideBottomSheet()
				}

				showFormList.value = formListItems.value.size > 1

			}
		}

	}
}

/*
* ************************************************************************
* Decode NavModel String to NavDomainItemModel
* ************************************************************************
* */

fun DomainItemViewModel.decodeDataStringToNavModel(dataString: String?): NavDomainItemModel? {
    // Null or blank input returns null without logging. A decode failure is logged and also
    // returns null.
    return if (dataString.isNullOrBlank()) {
        null
    } else {
        runCatching {
            json.decodeFromString<NavDomainItemModel>(dataString)
        }.onFailure {
            errorLog("Failed to decode the dataString $dataString", it)
        }.getOrNull()
    }
}

// Creating route for the child items, passing the selected GIS asset child domain item while creating.
internal fun DomainItemViewModel.createRouteToViewChildDomainItem(
    parentDomainItemId: Long?,
    internalId: Long,
    columnName: String
): String {
    // The route always opens an existing item and carries the parent id, or an empty value when
    // there is none.
    var route = "/domain-item".addQueryParamToRoutePath(
        paramName = "isCreate", paramValue = "false" // Explicitly using false
    ).addQueryParamToRoutePath(
        paramName = "parentDomainItemInternalId", paramValue = parentDomainItemId?.toString() ?: ""
    )

    // If the column has no attribute, the route is returned without an internalId or navModel
    // parameter.
    domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.let { attributeUiState ->
        val selectedDomainItem: DomainItemData? = when (val value = attributeUiState.value) {
            is Map<*, *> -> {
                // Expects the attribute value to be a map whose values are lists of display items,
                // and finds the one with the matching internal id.
                value.entries.flatMap { entry ->
                    entry.value as Iterable<DomainItemDisplayItem>
                }.firstOrNull { displayItem ->
                    displayItem.domainItem.internalid == internalId
                }?.domainItem
            }

            else -> null
        }

        // During creation, a GeoServices child is passed whole as encoded JSON instead of by id.
        // If encoding fails, neither parameter is added.
        if (isCreate && selectedDomainItem != null && selectedDomainItem.relateditemtype == "GeoServices") {
            NavDomainItemModel(domainItemtypeId = selectedDomainItem.domainitemtype_id, dataItem = selectedDomainItem).let { navModel ->
                runCatching {
                    json.encodeToString(NavDomainItemModel.serializer(), navModel)
                }.onFailure {
                    errorLog("Unable to encode the NavDomainItemModel $navModel", it)
                }.getOrNull()
            }?.let { dataString ->
                route = route.encodeQueryParamAndAddToRoutePath(paramName = "navModel", paramValue = dataString)
            }
        } else {
            // Every other case passes only the child's internal id.
            route = route.addQueryParamToRoutePath(paramName = "internalId", paramValue = internalId.toString())
        }
    }
    return route
}
