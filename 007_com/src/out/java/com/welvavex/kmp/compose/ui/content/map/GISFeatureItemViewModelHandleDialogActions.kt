/*
 * Turns the user's answer to a dialog, held in a DialogState, into work on the
 * GISFeatureItemViewModel. A positive answer on the each-or-all asset confirmation does one of two
 * things: it saves draft domain items for the child assets and goes to the module detail route, or
 * it goes to a create route built from the dialog state. A neutral answer on the attachment delete
 * confirmation marks that attachment deleted. Negative, positive and neutral answers each close
 * the dialog by setting its state to null, and other actions go to the dialog delegate's own
 * handler.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

class GISFeatureItemViewModelHandleDialogActions(
    private val dialogState: DialogState,
    private val viewModel: GISFeatureItemViewModel
) {
    /**
     * This method handles all the actions taken by the [DialogAction]s
     */
    suspend fun handleDialogActions() {
        when (dialogState.performedAction) {
            DialogAction.NEGATIVE -> viewModel.dialogDelegate.updateDialogState(null)
            DialogAction.POSITIVE -> {
                if (dialogState.tag == DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION) {
                    // The chosen option is the first list item flagged as selected. If nothing is
                    // selected, or the id matches neither string below, no branch runs and the
                    // dialog is only closed.
                    val selectedAsset = dialogState.listContent?.firstOrNull { it.isItemSelected }?.itemId
                    when (selectedAsset) {
                        "EACH ASSET" -> {
                            // Create domain items for each asset
                            val childAssets = dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>
                                ?: emptyList<GisAssetModel>()
                            // A missing or non-list extra gives an empty list, and any element
                            // that is not a GisAssetModel is dropped.
                            val gisAssetModel = childAssets.filterIsInstance<GisAssetModel>()
                            val domainItemTypeId =
                                dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                            // Without a String type id no drafts are saved, but the navigation
                            // below still happens.
                            domainItemTypeId?.let {
                                viewModel.domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(it, gisAssetModel)
                            }
                            viewModel.updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
                        }

                        "ALL ASSET" -> {
                            val createDomainItemRouteWithParams =
                                viewModel.getCreateDomainItemRouteWithParams(dialogState)
                            // A null or blank route leaves the navigation target unchanged.
                            if (!createDomainItemRouteWithParams.isNullOrBlank()) {
                                viewModel.updateNavigationTargetWithRouteQueryData(createDomainItemRouteWithParams)
                            }
                        }
                    }
                }
                viewModel.dialogDelegate.updateDialogState(null)
            }

            DialogAction.NEUTRAL -> {

                if (dialogState.tag == DialogTag.ATTACHMENT_DELETE_CONFIRMATION) {
                    (dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem)?.let { item ->
                        viewModel.gisFeatureHelper.featureAttachmentRepository.markAsDeletedFeatureAttachment(
                            featureId = viewModel.gisFeatureId.toLongOrNull(),
                            attachmentId = item.attachmentId,
                        )
                    }
                }
                viewModel.dialogDelegate.updateDialogState(null)
            }

            else -> viewModel.dialogDelegate.handleDialogActions(dialogState = dialogState)
        }
    }
}
