/*
 * Drives a domain-item screen. Three MutableStateFlows hold UI flags, and raiseEvent turns each
 * DomainItemEvents value into navigation through the caller's onNavigate and onNavigateForResult
 * lambdas, one viewModelScope coroutine per event. For GIS features, the picker result can raise
 * an error dialog, and launching the attributes editor saves featureItem and
 * featureAttributesUIState. When the editor returns, UpdateDomainItemWithFeature builds a
 * GisAssetModel and calls createDomainItemWithFeaturesAction, which refreshes dialogDelegate's
 * dialog state and drill-down history. That saved state must be set before the editor result comes
 * back, or the asset model is built from a null feature. Duplication wraps a repository copy in
 * two sync-progress updates.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.DomainItem

/**
 * By default, save starts disabled, the attributes editor starts shown and an empty display group
 * is selected. The showAttributesEditorView field defaults to a read-only view of the flow that
 * showAttributesEditorView(Boolean) writes.
 */
class DomainItemViewModel(
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val mapRepository: MapRepository,
    private val parentDomainItemId: Long?,
    private val domainItemId: Long,
    private val syncProgessViewState: StateFlow<SyncProgressState>,
    private val _enableSaveButtonState: MutableStateFlow<Boolean> =
        MutableStateFlow(false),
    private val _showAttributesEditorView: MutableStateFlow<Boolean> =
        MutableStateFlow(true),
    private val showAttributesEditorView: StateFlow<Boolean> =
        _showAttributesEditorView.asStateFlow(),
    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem> =
        MutableStateFlow(DisplayGroupsDisplayItem()),
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    // Stores the FeatureItem for reuse after navigation back to Domain Item screen.
    private var featureItem: FeatureItem? = null

    // Save GISFeature AttributesUIState.
    private var featureAttributesUIState: AttributesUiState? = null

    /**
     * Asks the helper for a DialogState built from the classification, the saved featureItem, the
     * flattened saved attributes and the related items. It pushes that state to dialogDelegate,
     * then replaces the drill-down history with a refreshed list.
     */
    private fun createDomainItemWithFeaturesAction(
        classificationId: String = "",
        relatedItems: List<FeatureItem?> = emptyList(),
        isRelativeActivity: Boolean = false,
    ) {
        // The default classificationId is "", so a call without one logs and returns before the
        // helper or delegate is touched.
        if (classificationId.isEmpty()) {
            info("ClassificationId is null")
            return
        }

        // Flattens each attribute entry to its inner value. The map is null while no attributes
        // state has been saved, and that null is passed on to the helper as is.
        val featureAttributesUIStateMap = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }

        // Only the first component of the helper's result is destructured; the GIS asset models it
        // also returns are not read here.
        val (dialogState) = createDomainItemHelper.getDialogStateAndGisAssetModels(
            createDomainItemHelper,
            classificationId,
            featureItem,
            featureAttributesUIStateMap,
            relatedItems,
            isRelativeActivity,
        )

        // Add parentDomainItemId and flag to ExtraArgs if creating related activity from Domain Item
        if (isRelativeActivity) {
            // A related activity with no parent id stops after the helper call but before
            // updateDialogState, so the delegate keeps its previous dialog state.
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // Both puts are skipped when extraArgs is null, so neither the parent id (a Long) nor
            // the "true" flag is added.
            dialogState.extraArgs?.put(
                ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID,
                parentDomainItemId,
            )
            dialogState.extraArgs?.put(
                ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL,
                "true",
            )
        }

        /** Refresh dialog state
         * -- refreshes root levels of hierarchy if [DialogState.listContent] is empty (no child levels exist for hierarchy root)
         * -- refreshes level below hierarchy root if [DialogState.listContent] has child levels (hierarchy drill-down)
         */
        dialogDelegate.updateDialogState(dialogState)
        // Example: with an empty listContent, this is a one-element list holding the root state
        // for parent "0", or an empty list when the helper returns null. With items, it is the
        // helper's drill-down list for the first item's itemId.
        val domainItemDialogStateList: List<DialogState> =
            if (dialogState.listContent.isNullOrEmpty()) {
                // Refresh root / top-level hierarchy list
                val emptyArgsMap = dialogState.extraArgs ?: mutableMapOf()
                // The same extraArgs map, including the parent keys added above, is passed on; a
                // fresh empty mutable map is used only when extraArgs is null.
                createDomainItemHelper.createDomainItemHierarchyDialogState(
                    /**
                     * Use "0" as the parentId param for the root hierarchy
                     * DO NOT use empty String
                     */
                    "0",
                    emptyArgsMap,
                )?.let {
                    listOf(it)
                } ?: emptyList()
            } else {
                // Refresh parent of hierarchy drill-down
                val parentHierarchyId = dialogState.listContent?.get(0)?.itemId
                val emptyArgsMap = dialogState.extraArgs ?: mutableMapOf()
                // parentHierarchyId comes from the first listContent entry and may itself be null,
                // since itemId is read through safe calls.
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                    parentHierarchyId,
                    emptyArgsMap,
                )
            }

        // Update drilldown history with refreshed dialog state history
        dialogDelegate.updateDrillDownHistory(domainItemDialogStateList)
    }

    /**
     * Method to navigate to the Feature Detail screen with required feature item/parameter data
     */
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem?,
        onNavigate: ((String) -> Unit)?,
    ) {
        // Only GISFEATURE items with a featureId, a layerName and a description pass. Anything
        // else returns without navigating.
        val gisFeatureItem = featureItem?.takeIf { item ->
            item.featureType == FeatureType.GISFEATURE &&
                    item.featureId != null &&
                    item.layerName != null &&
                    item.description != null
        } ?: return // Early exit if not a valid GISFeatureItem

        // Nested calls apply innermost first, so the parameters follow the base path in the order
        // featureId, entityName, description, displayValue. The three non-null assertions rely on
        // the takeIf filter above.
        var route = addQueryParamToRoutePath(
            addQueryParamToRoutePath(
                addQueryParamToRoutePath(
                    addQueryParamToRoutePath("/gis-feature-screen", "featureId", gisFeatureItem.featureId!!),
                    "entityName",
                    gisFeatureItem.layerName!!,
                ),
                "description",
                gisFeatureItem.description!!,
            ),
            "displayValue",
            gisFeatureItem.displayValue,
        )

        // The parent id is appended only when this view model was created with one.
        parentDomainItemId?.let { parentId ->
            route = addQueryParamToRoutePath(route, "parentDomainItemId", parentId.toString())
        }

        // Geometry is appended only when the feature has mapGeometry and formatting it yields a
        // non-null string.
        gisFeatureItem.mapGeometry?.formatJsonGeometry()?.let { geometry ->
            route = addQueryParamToRoutePath(route, "featureGeometry", geometry)
        }

        // With a null onNavigate, the route is built and then dropped without navigating.
        onNavigate?.invoke(route)
    }

    /**
     * StateFlow skips values equal to the current one, so setting the same flag twice notifies
     * collectors once.
     */
    fun enableSaveButton(isEnabled: Boolean) {
        _enableSaveButtonState.value = isEnabled
    }

    /**
     * Also called by the features-picker branch of raiseEvent when a valid point comes back.
     */
    fun showAttributesEditorView(shouldShow: Boolean) {
        _showAttributesEditorView.value = shouldShow
    }

    fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

     /**
      * Each call launches a new coroutine in viewModelScope and returns its Job, so events raised
      * together can run concurrently. Branches that read a result need a real onNavigateForResult,
      * because the default lambda returns Unit.
      */
     fun raiseEvent(event: DomainItemEvents,
             onNavigateForResult: suspend (String) -> Any? = { },
             onNavigate: suspend (String) -> Unit = {  }): Job = viewModelScope.launch{

        // RefreshActivityFromNotification, OnClickUpdatingShortcutList and any event without a
        // branch finish without doing anything.
        when (event) {
            is DomainItemEvents.DuplicateDomainItemOclick -> {
                // The DomainItem returned by duplicate is not used by this branch.
                duplicate()
            }

            is DomainItemEvents.OnClickForNavigationResults -> {
                // A null result does nothing. Otherwise the result is cast to String and parsed by
                // the event. getOrThrow rethrows a failed Result, so none of the cases below run.
                onNavigateForResult(event.resultRouteId)?.let {
                    val data = event.onNavigationResultReceived(it as String)
                    val action = when (val result = data.getOrThrow()) {
                        is FeatureAttributesUIState -> DomainItemEvents.UpdateDomainItemWithFeature(
                            result,
                        )

                        is CopiedDomainItemResult.Success -> {
                            // Dismiss sync progress alert and Navigate to new DomainItemScreen
                            val loggerMessage = "Navigating to new DomainItemScreen with internal id: ${result.domainItemId}"

                            // The lambda attaches the new id as a structured event argument next
                            // to the log line.
                            info(loggerMessage) {
                                eventLoggerMessage(
                                    mapOf(
                                        eventsArgumentDomainItemId to result.domainItemId,
                                    ),
                                )
                            }
                            // The dismiss callback is read from the current progress-state
                            // snapshot, so the dialog closes before navigation starts.
                            syncProgessViewState.value.onDismissDialogBoxRequest()

                            // Navigate to the duplicated activity with this activity as parent
                            val domainItemEvents =
                                DomainItemEvents.OnClickListenerNavigateToNewActivityScreenAction(
                                    result.domainItemId,
                                )

                            // Navigation to the copy goes through a fresh event object that
                            // carries the copy's id.
                            domainItemEvents.onNavigationResultReceived(onNavigate)
                        }

                        is CopiedDomainItemResult.Failure -> {
                            // TODO Display error message
                        }

                        else -> {}
                    }
                }
            }

            is DomainItemEvents.OldOnViewAttributesClick -> {
                // Navigates first, then asks the helper for the dialog state of the event's screen
                // args.
                onNavigate(event.domainItemIdLink)
                createDomainItemHelper.getDialogStateForScreenArgs(event.screenArgs)
            }

            is DomainItemEvents.OnNavigateToAttachmentsScreen -> {
                // Suspends until the attachments screen returns; a null result skips the handler,
                // and any other result is cast to String.
                val result = onNavigateForResult(event.resultRouteId)
                result?.let {
                    event.onNavigateToAttachmentsResultReceived(it as String)
                }
            }

            is DomainItemEvents.OnNavigateToCreateShortcutsDSS -> {
                // This branch and the next ones that take event.route forward it unchanged.
                onNavigate(event.route)
            }

            is DomainItemEvents.OnNavigateUpClick -> {
                onNavigate(event.route)
            }

            is DomainItemEvents.RefreshActivityFromNotification -> {}
            is DomainItemEvents.OnClickListenerNavigateToNewActivityScreenAction -> {
                event.onNewActivityClicked(onNavigate)
            }

            is DomainItemEvents.OnClickListenerNavigateToNewChildActivityScreen -> {
                // TODO(potential issue): Manage when navigating to a new child activity but the
                //  user selects Activity in an external/other hierarchy and not a child hierarchy
                val domainItemIdParent = domainItemId.toString()
                // Opens create-activity as a child, with entry point CREATE_DOMAIN_ITEM, this
                // screen's domainItemId as parent and an empty link parameter.
                onNavigate(
                    "$resultRouteCreateActivity?" +
                            "$queryParameterIsChildDomainItem=true" +
                            "&$queryParameterEntryPoint=" +
                            "${EntryPoint.CREATE_DOMAIN_ITEM.name}" +
                            "&$queryParameterParentDomainItemId=$domainItemIdParent" +
                            "&$queryParameterDomainItemIdLink=",
                )
            }

            is DomainItemEvents.OnClickListenerOpenDSS -> {
                onNavigate(event.route)
            }

            is DomainItemEvents.OnClickShowShortcutsEditScreen -> {
                onNavigate(event.route)
            }

            is DomainItemEvents.OnClickUpdatingShortcutList -> {
                //TODO figure out correct way to access this from raise Event.
            }

            is DomainItemEvents.OnEditHierarchySelectedAttribute -> {
                // The returned value is cast to AttributesUiState; a null result means the editor
                // closed without one.
                val result = onNavigateForResult(event.resultRouteId)
                result?.let {
                    event.onNavigationResultReceived(it as AttributesUiState)
                }
            }

            is DomainItemEvents.OnEditSelectedAssetAttributes -> {
                // Same contract as the hierarchy branch: a null result is ignored, and anything
                // else is cast to AttributesUiState.
                val result = onNavigateForResult(event.resultRouteId)
                result?.let {
                    event.onNavigationResultReceived(it as AttributesUiState)
                }
            }

            is DomainItemEvents.OnLaunchGisFeatureAttributesEditor -> {
                // Checks and displays a dialog box to indicate if there are mismatches and prompt unavailability of feature item
                if (gisFeatureErrorDialogBoxState != null) {
                    // While an error dialog is pending, this branch only rewires its callbacks and
                    // does not navigate. Dismiss clears the dialog. Okay clears it, then launches
                    // a child coroutine that builds the asset model and opens the editor with
                    // gisFeatureMap.
                    gisFeatureErrorDialogBoxState = gisFeatureErrorDialogBoxState!!.copy(
                        onDismissRequest = {
                            gisFeatureErrorDialogBoxState = null
                        },
                        onOkayRequest = {
                            gisFeatureErrorDialogBoxState = null
                            launch {
                                // dependentParams is asserted non-null when Okay runs; only its
                                // feature item is used, and the attributes come from
                                // gisFeatureMap.
                                val (_, gisFeatureItem) = event.dependentParams!!
                                val gisAssetModel = createGisAssetModel(gisFeatureItem)
                                onNavigate(
                                    event.onClickListenerLaunchGisFeatureAttributesEditor(
                                        gisFeatureMap!!,
                                        gisAssetModel,
                                    ),
                                )
                            }
                        },
                    )
                } else {
                    // With no pending error dialog and null dependentParams, nothing happens.
                    event.dependentParams?.let { gisFeatureParams ->
                        val (attributesUiState, gisFeatureItem) = gisFeatureParams
                        // A feature without layerName goes to the error entry screen instead of
                        // the editor.
                        if (gisFeatureItem.layerName == null) {
                            onNavigate(resultRouteAttributesEditorEntryPointErrorScreen)
                        } else {
                            // Reset gisFeatureMap after supplying the parameters to raise event
                            gisFeatureMap = null
                            // Save the gisFeatureItem for reuse after navigation back from attributes editor.
                            featureItem = gisFeatureItem
                            // Save the state of the attributesUiState
                            featureAttributesUIState = attributesUiState

                            // Feature and attributes are saved before navigating so that
                            // UpdateDomainItemWithFeature can reuse them when the editor returns.
                            val gisAssetModel = createGisAssetModel(gisFeatureItem)

                            // Save the Selected FeatureItem until it is used for creation of a Domain Item
                            dialogDelegate.updateSelectedFeatureAssociatedToDrillDownHistory(
                                gisFeatureItem,
                            )

                            // Navigate to the Attributes Editor Screen
                            onNavigate(
                                event.onClickListenerLaunchGisFeatureAttributesEditor(
                                    attributesUiState,
                                    gisAssetModel,
                                ),
                            )
                        }
                    }
                }
            }

            is DomainItemEvents.OnLaunchGisFeaturesPicker -> {
                // The picker opens before its result is awaited. Only a LatLngFeatureMapModel
                // whose geometry passes isLatLongGeometryValid reveals the editor. If its
                // errorMessageSet has entries, the first one raises an error dialog; any other
                // result, including a cancelled pick, changes nothing.
                onNavigate(
                    "$resultRouteFeaturesPickerScreen?" +
                        "$queryParameterEntityId=${event.entityId}",
                )

                // Returns a closure, so clearing the dialog and storing the feature happen when
                // the user presses a button, not when the dialog is built.
                fun updateDialogErrorDialogBoxState(gisFeatureItem: FeatureItem) : () -> Unit = {
                    // Reset gisFeatureErrorDialogBoxState
                    gisFeatureErrorDialogBoxState = null
                    // Update featureItem to the selected GISFeatureItem
                    featureItem = gisFeatureItem
                }

                (event.onNavigationResultReceived(onNavigateForResult(event.resultRouteId))
                    ?.getOrNull() as? DomainItemPrecomposeViewModel.LatLngFeatureMapModel)
                    ?.let { LatLngFeatureMapModel ->
                        if (LatLngFeatureMapModel.geoCoordinates.isLatLongGeometryValid()) {
                            // Show the Domain Item attributes editor if a valid geometry point is provided
                            showAttributesEditorView(true)
                            // Check for errors in LatLngFeatureMapModel.errorMessageSet and alert the user
                            LatLngFeatureMapModel.errorMessageSet.firstOrNull()?.let { errorMessage ->
                                errorMessage.feature.let { gisFeatureItem ->
                                    gisFeatureErrorDialogBoxState = ErrorDialogBoxState(
                                        confirmationDialogContentHeading = text(SharedRes.strings.error),
                                        confirmationDialogContent = text(errorMessage.errorMessageResourceKey).substitute(errorMessage.args),
                                        onDismissRequest = updateDialogErrorDialogBoxState(gisFeatureItem),
                                        onOkayRequest = updateDialogErrorDialogBoxState(gisFeatureItem),
                                    )
                                }
                            }
                        }
                    }
                // Do Nothing if user exits the features picker screen without selecting any feature
            }

            is DomainItemEvents.OnRelatedActivityEntryPoint -> {
                // Opens create-activity as a child, with entry point HOME_ACTIVITIES and empty
                // parent id and link parameters.
                onNavigate(
                    "$resultRouteCreateActivity?" +
                        "$queryParameterIsChildDomainItem=true" +
                        "&$queryParameterEntryPoint=" +
                        "${EntryPoint.HOME_ACTIVITIES.name}" +
                        "&$queryParameterParentDomainItemId=" +
                        "&$queryParameterDomainItemIdLink=",
                )
            }

            is DomainItemEvents.OnClickNavigateToFeatureDetailScreen -> {
                // navigateToFeatureDetailScreen takes a plain lambda, so the suspend onNavigate
                // runs in a child coroutine launched from this one.
                navigateToFeatureDetailScreen(event.featureItem) { route ->
                    launch { onNavigate(route) }
                }
            }

            is DomainItemEvents.OnEditFeatureAttributes -> {
                val assetState = event.featureAssetRouteState
                // A missing event id is sent as -1.
                navigateForResult(assetState,  event.id ?: -1)
            }

            is DomainItemEvents.UpdateDomainItemWithFeature -> {
                // Relies on the featureItem saved earlier; with it still null, the helper gets
                // "Feature null" as the asset name.
                val gisAssetModelData = createGisAssetModel(featureItem)
                val feature = gisAssetModelData.id
                // Example: an asset model with id 42 and no displayValue gets the name "Feature
                // 42".
                val gisAssetName = gisAssetModelData.displayValue ?: "Feature $feature"
                val state = event.featureAttributesUIState
                // Mutates the event's own state object, attaching route state marked as an
                // existing feature.
                state.featureAssetRouteState = FeatureAssetRouteState(
                    id = feature,
                    gisAssetName = gisAssetName,
                    layerName = featureItem?.layerName,
                    mapGeometry = featureItem?.mapGeometry?.formatJsonGeometry(),
                    description = gisAssetModelData.displayValue,
                    isExistingFeature = true,
                )
                // Passes one related FeatureItem rebuilt from the asset model and the saved
                // feature, with isRelativeActivity false so no parent arguments are added.
                createDomainItemWithFeaturesAction(
                    state.classificationId,
                    arrayListOf(
                        FeatureItem(
                            featureId = feature,
                            displayValue = gisAssetName,
                            layerName = featureItem?.layerName,
                            mapGeometry = featureItem?.mapGeometry,
                        ),
                    ),
                    false,
                )
            }

            is DomainItemEvents.CreateEmptyDomainItemAcceptSelectedFeatureDialogBoxAction -> {
                // The accept path stores the chosen feature with isFromFaultSaving true; the
                // cancel path below stores null.
                updateSelectedFeatureAssociatedToDrillDownHistory(
                    event.selectedFeatureItem,
                    isFromFaultSaving = true,
                )
            }

            is DomainItemEvents.CreateEmptyDomainItemCancelSelectedFeatureDialogBoxAction -> {
                // Clear the existing FeatureItem from the delegate and dismiss the confirmation dialog, leaving the attributes editor view visible.
                updateSelectedFeatureAssociatedToDrillDownHistory(null)
            }
            else -> {}
        }
    }

    /**
     * The repository is looked up from Koin on each call. The progress view is shown with the
     * duplicating message before the copy, then cleared and marked complete after it.
     */
    private suspend fun duplicate(): DomainItem? {
        val ebDataRepository: EbuilderDataRepositoryInterface = getKoin().get()

        updateSyncProgressView(
            syncProgessViewState.value.copy(
                text(SharedRes.strings.duplicating_activity_message),
                true,
                null,
                false,
            ),
            null,
            null,
        )

        // Copies the item this screen was opened for; the declared return type allows null.
        val domainItem = ebDataRepository.copy(domainItemId)

        // If copy throws, this completion update does not run and the progress view keeps its
        // duplicating message.
        updateSyncProgressView(
            syncProgessViewState.value.copy(
                "",
                false,
                isSyncComplete = true,
            ),
            null,
            null,
        )

        return  domainItem
    }

    /**
     * Looks up the feature's attributes, derives its entity type code and uid from them, and
     * passes everything to the helper's factory. Missing feature fields fall back to nulls and
     * empty values.
     */
    private suspend fun createGisAssetModel(featureItem: FeatureItem?): GisAssetModel {
        // Get the GIS feature's field attributes keyed by column name
        val dataAttributes = if (featureItem?.layerName == null || featureItem.featureId == null) {
            emptyMap()
        } else { // layerName and featureId are present
            mapRepository.getGISFeatureAttributes(
                listOfNotNull(featureItem.layerName, featureItem.description),
                featureItem.featureId!!,
            )?.mapKeys { (attribute, _) ->
                // Map attribute definition data to column name
                attribute.columnName
            } ?: emptyMap()
        }
        // A missing layerName is sent as a one-element list holding "".
        val entityTypeUidMapStringSet =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(featureItem?.layerName ?: ""))
        // The pair is taken as the entity code type uid followed by the entity type code.
        val (entityCodeTypeUid, entityTypeCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            entityTypeUidMapStringSet,
            featureItem?.layerName,
            dataAttributes,
        )
        // With no displayValue, the name falls back to "Feature " plus the id, for example
        // "Feature null" when featureId is also missing.
        return createDomainItemHelper.createGisAssetModel(
            gisAssetId = featureItem?.featureId,
            gisAssetName = featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
            gisAssetGeometry = featureItem?.mapGeometry?.formatJsonGeometry(),
            gisFeatureEntityName = featureItem?.layerName,
            entityTypeCode = entityTypeCode,
            entityCodeTypeUid = entityCodeTypeUid,
            gisFeatureEntityDescription = featureItem?.description,
        )
    }

}
