/*
 * Decides how an action chosen on a domain item is carried out. For a child item (one with a
 * parent id), the item must be found with complete status, and an edit action goes to the GIS
 * feature edit screen instead of the action flow. That screen's result is applied back to the view
 * model. Other actions pass attribute validation, save a new or modified item, and then run on the
 * view model scope through DomainItemActionExecutor.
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
import moe.tlaster.precompose.viewmodel.viewModelScope

private class DomainItemActionHandler(
    private val viewModel: DomainItemViewModel,
    private val action: ActionDisplayItem?,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val e: AttributeEditorUiEvent,
) {
    suspend fun run() {
        // Only child items get the completeness check and the GIS edit path. Items without a
        // parent go straight to validation.
        if (viewModel.parentDomainItemId != null) {
            val completeDomainItem = viewModel.domainItemRepository.findDomainItemWithCompleteStatus(viewModel.domainItemId)

            // When the repository finds no item with complete status, the action is blocked with a
            // warning snackbar and nothing else runs.
            if (completeDomainItem == null) {
                viewModel._domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            message = SharedRes.strings.block_action_before_save,
                            type = SnackbarType.WARNING,
                        ),
                    )
                }
                return
            }

            // The action type is compared with the localized edit text. Other actions on a child
            // item fall through to validation.
            if (action != null && action.type == text(SharedRes.strings.edit)) {
                // Without a feature item the route cannot be built, so the action stops after
                // logging.
                if (viewModel.featureItem == null) {
                    errorLog("GIS Feature Item is null for Domain Item Id: ${viewModel.domainItemId}")
                    return
                }

                // The route carries the feature's id, layer, type, description and geometry type
                // ordinal. A missing geometry gives an empty geometryType value.
                val gisEditRoute =
                    "/gis-feature-edit"
                        .addQueryParamToRoutePath(
                            "featureId",
                            viewModel.featureItem!!.featureId.toString(),
                        ).addQueryParamToRoutePath(
                            "selectedLayerName",
                            viewModel.featureItem!!.layerName.toString(),
                        ).addQueryParamToRoutePath(
                            "selectedAssetType",
                            viewModel.featureItem!!.featureType.toString(),
                        ).addQueryParamToRoutePath(
                            "selectedTemplate",
                            viewModel.featureItem!!
                                .description
                                .toString(),
                        ).addQueryParamToRoutePath(
                            "geometryType",
                            viewModel.featureItem!!.mapGeometry?.geometry?.type?.ordinal?.toString() ?: "",
                        )

                // Suspends until the editor screen returns. Any result that is not a
                // FeatureEditResult, null included, ends the action with no change.
                val result = onNavigateForResult(gisEditRoute)
                info("navigation result $result")
                if (result !is FeatureEditResult) return
                result.attributeUiState?.let { attributeState ->
                    if (result.updatedFields.isEmpty()) {
                        viewModel.handleSaveGisDataResult(result.unitResult)
                    } else {
                        viewModel.refreshGISData(
                            attributeState.domainItemAttributes,
                            result.updatedFields,
                        )
                        viewModel.handleSaveGisDataResult(UnitResult())
                    }
                } ?: run {
                    // Without attribute state, only the editor's result is reported.
                    viewModel.handleSaveGisDataResult(result.unitResult)
                }
                // The edit action never reaches validation or the action flow below.
                return
            }
        }

        // Run validation
        if (action != null &&
            !action.skipValidation &&
            viewModel.validateAttributesAndShowError(
                viewModel._domainItemUiState.value
                    .attributes.domainItemAttributes,
                viewModel._domainItemUiState.value
                    .attributes.displayGroupList,
                viewModel._domainItemUiState.value
                    .attributes.customFieldPages,
            )
        ) {
            // validateAttributesAndShowError returns true on failure. Actions flagged
            // skipValidation bypass it.
            info("Validation Failed")
            return
        }

        // The save is awaited before the action is launched, so the action works on stored data.
        if (viewModel.isCreate() || viewModel.modifiedSinceLastSaved) {
            info("Domain Item ${(e as AttributeEditorUiEvent.DomainItemActionEvent).actionId} being saved")
            viewModel.onSaveEvent(
                withoutAction = false,
                isDomainAction = true,
            )
        }

        info("Domain Item Action: ${(e as AttributeEditorUiEvent.DomainItemActionEvent).actionId}")
        // The action flow is launched on viewModelScope, so run returns without waiting for it to
        // finish.
        viewModel.viewModelScope.launch {
            DomainItemActionExecutor(viewModel, e, onNavigateForResult).run()
        }
    }
}
