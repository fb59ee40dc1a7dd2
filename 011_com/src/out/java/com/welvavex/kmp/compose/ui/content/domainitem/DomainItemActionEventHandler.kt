/*
 * Runs a domain-item action event. When the item has a parent, it first requires the item to
 * already be stored. An edit action then goes to the GIS feature editor and applies whatever that
 * editor returns. Every other path validates the attributes, saves the item if it is new or
 * modified, and then starts the action follow-up. Results are reported through the view model's
 * shared `_domainItemUiState` flow and its save-result handler.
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

class DomainItemActionEventHandler(
    private val viewModel: DomainItemViewModel,
    private val action: ActionDisplayItem?,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val e: AttributeEditorUiEvent
) {

    suspend fun run() {
        if (viewModel.parentDomainItemId != null) {
            val domainItem =
                viewModel.domainItemRepository.findDomainItemWithCompleteStatus(viewModel.domainItemId)
            // A null lookup means the item cannot be found in the repository yet, so only a
            // warning snackbar is shown and the action is blocked.
            if (domainItem == null) {
                viewModel._domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            snackbarType = SnackbarType.WARNING,
                            message = SharedRes.strings.block_action_before_save
                        )
                    )
                }

                return
            }
            // The type is compared with the localized `edit` string, so this branch matches only
            // when the action type holds the current resource text.
            if (action != null && action.type == SharedRes.strings.edit.text()) {
                if (viewModel.featureItem == null) {
                    errorLog("GIS Feature Item is null for Domain Item Id: ${viewModel.domainItemId}")
                    return
                }

                val route = "/gis-feature-edit"
                    .addQueryParamToRoutePath("featureId", viewModel.featureItem!!.featureId.toString())
                    .addQueryParamToRoutePath("selectedLayerName", viewModel.featureItem!!.layerName.toString())
                    .addQueryParamToRoutePath("selectedAssetType", viewModel.featureItem!!.featureType.toString())
                    .addQueryParamToRoutePath("selectedTemplate", viewModel.featureItem!!.description.toString())
                    .addQueryParamToRoutePath(
                        "geometryType",
                         viewModel.featureItem!!.mapGeometry?.geometry?.type?.ordinal?.toString() ?: ""
                    )

                val result = onNavigateForResult(route)
                info("navigation result $result")

                // Any other navigation result, including null, ends the handler without changing
                // state.
                if (result !is FeatureEditResult) return

                val updatedState = result.attributeUiState
                val updatedFields = result.updatedFields

                // With no edited attribute state or an empty change list, only the editor's own
                // save outcome is reported.
                if (updatedState == null || updatedFields.isEmpty()) {
                    viewModel.handleSaveGisDataResult(result.unitResult)
                    return
                }

                val attributes = updatedState.domainItemAttributes

                viewModel.refreshGISData(attributes, updatedFields)
                // The returned fields have just been applied through `refreshGISData`, so success
                // is reported with a new `UnitResult`.
                viewModel.handleSaveGisDataResult(UnitResult())

                return
            }
        }
        val attributesMap = viewModel._domainItemUiState.value.attributes.domainItemAttributes
        val displayGroupList = viewModel._domainItemUiState.value.attributes.displayGroupList
        val customFieldPages = viewModel._domainItemUiState.value.attributes.customFieldPages
        // Validation is skipped when there is no action or the action opts out; a true return from
        // `validateAttributesAndShowError` means validation failed, and the handler stops.
        if (action != null && !action.skipValidation && viewModel.validateAttributesAndShowError(
                attributesMap,
                displayGroupList,
                customFieldPages
            )
        ) {
            info("Validation Failed")
            return
        }

        // The save runs before the follow-up is launched, with its snackbar suppressed and
        // `triggerAction` set.
        if (viewModel.isCreate || viewModel.modifiedSinceLastSaved) {
            // This cast requires `e` to be a `DomainItemActionEvent`; any other event type throws
            // a `ClassCastException`.
            info("Domain Item ${(e as AttributeEditorUiEvent.DomainItemActionEvent).actionId} being saved")
            viewModel.onSaveEvent(showSnackbar = false, triggerAction = true)
        }
        info("Domain Item Action: ${(e as AttributeEditorUiEvent.DomainItemActionEvent).actionId}")

        // The follow-up runs as a separate coroutine in `applicationScope`, so `run` returns
        // without waiting for it.
        viewModel.applicationScope.launch {
            domainItemActionFollowUp(viewModel, e, onNavigateForResult)
        }
    }
}
