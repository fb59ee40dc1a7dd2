/*
 * Runs a domain item action after a UI event, choosing between a GIS feature edit route and the
 * general action command. When the view model has a parent id, the item must already have a
 * complete-status record, or a warning snackbar is shown and nothing runs. An edit-type action in
 * that case navigates to the feature editor, awaits its result and feeds it back through the view
 * model's GIS refresh and save-result methods. Every other case validates the attributes when the
 * action asks for it, saves unsaved or new items, and then launches the action command. Its
 * emitted states are collected by DomainItemActionCollector.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.screens.FeatureEditResult
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OnUiEventActionHandler(
    private val viewModel: DomainItemViewModel,
    private val action: ActionDisplayItem?,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val event: AttributeEditorUiEvent
) {
    suspend fun handle() {
        if (viewModel.parentDomainItemId != null) {
            val hasDomainItemBeenSavedAndAssigned =
                viewModel.domainItemRepository.findDomainItemWithCompleteStatus(viewModel.domainItemId)
            if (hasDomainItemBeenSavedAndAssigned != null) {
                // The action type is compared against the localized edit label, so a null action
                // gives false and falls through to the general path below.
                val isEditAction = action?.type == text(SharedRes.strings.edit)
                if (isEditAction) {
                    // Handle Edit action logic based on this domain item
                    val currentFeatureItem = viewModel.featureItem

                    // Without a feature item there are no ids to route with, so the error is
                    // logged and no action runs.
                    if (currentFeatureItem == null) {
                        errorLog("GIS Feature Item is null for Domain Item Id: ${viewModel.domainItemId}")
                        return
                    } else {
                        // Route to the GIS feature editor with the feature's identifying details
                        val navigateToEditPath = addQueryParamToRoutePath(
                            addQueryParamToRoutePath(
                                addQueryParamToRoutePath(
                                    addQueryParamToRoutePath(
                                        addQueryParamToRoutePath(
                                            "/gis-feature-edit",
                                            "featureId",
                                            currentFeatureItem.featureId.toString()
                                        ),
                                        "selectedLayerName",
                                        currentFeatureItem.layerName.toString()
                                    ),
                                    "selectedAssetType",
                                    currentFeatureItem.featureType.toString()
                                ),
                                "selectedTemplate",
                                currentFeatureItem.description.toString()
                            ),
                            "geometryType",
                            currentFeatureItem.mapGeometry?.geometry?.type?.ordinal?.toString() ?: ""
                        )
                        // This suspends until the editor route returns, and the result's type
                        // decides what happens next.
                        val result = onNavigateForResult(navigateToEditPath)
                        info("navigation result $result")
                        // Any result that is not a FeatureEditResult, null included, ends handling
                        // without touching the view model.
                        if (result !is FeatureEditResult) return

                        val updatedState = result.attributeUiState
                        val updatedFields = result.updatedFields

                        // Only a non-null attribute state with at least one changed field triggers
                        // a refresh, reported as a fresh success result; otherwise the editor's
                        // own unit result is passed on.
                        if (updatedState != null && updatedFields.isNotEmpty()) {
                            viewModel.refreshGISData(
                                updatedState.domainItemAttributes,
                                updatedFields,
                            )
                            viewModel.handleSaveGisDataResult(UnitResult())
                        } else {
                            viewModel.handleSaveGisDataResult(result.unitResult)
                        }
                    }
                    // The edit path returns here, so it never reaches the action command below.
                    return
                }
            } else {
                // No complete-status record exists for the child item yet, so the action is
                // blocked with a warning snackbar.
                viewModel._domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            message = SharedRes.strings.block_action_before_save,
                            severity = SnackbarType.WARNING
                        )
                    )
                }
                return
            }
        }

        // These values come from one snapshot of the current UI state before any save runs.
        val domainItemAttributes =
            viewModel._domainItemUiState.value.attributes.domainItemAttributes
        // Validation is skipped when the action is null or sets skipValidation; otherwise the
        // action proceeds only when validateAttributesAndShowError returns false.
        val groups = viewModel._domainItemUiState.value.attributes.displayGroupList
        val customFieldPages = viewModel._domainItemUiState.value.attributes.customFieldPages

        // Action is called
        if (action?.skipValidation != false || !viewModel
                .validateAttributesAndShowError(
                    domainItemAttributes = domainItemAttributes,
                    displayGroupItems = groups,
                    customFieldPages = customFieldPages
                )
        ) {
            // New or modified items are saved first, with the snackbar suppressed, so the action
            // runs against stored data.
            if (viewModel.isCreate() || viewModel.modifiedSinceLastSaved) {
                info("Domain Item ${(event as AttributeEditorUiEvent.DomainItemActionEvent).actionId} being saved")
                viewModel.onSaveEvent(
                    showSnackBar = false,
                    fromActionCall = true
                )
            }
            // This cast throws for any other event type, and it lets the launched block read
            // event.actionId directly.
            info("Domain Item Action: ${(event as AttributeEditorUiEvent.DomainItemActionEvent).actionId}")

            // The command runs in the application scope, so handle returns before the action's
            // states have all been collected.
            viewModel.applicationScope.launch {
                val initialState = ActionState()
                viewModel.actionCommand.execute(
                    initialState = initialState,
                    actionId = event.actionId,
                    domainItemId = viewModel.domainItemId,
                    drillDownHelper = viewModel.actionsDrillDownHelper,
                    dialogDelegate = viewModel.dialogDelegate,
                    onNavigateForResult = onNavigateForResult
                ).collect(DomainItemActionCollector(viewModel))
            }
        } else {
            // Validation blocked the action, and no save or command takes place.
            info("Validation Failed")
        }
    }
}
