/*
 * Reacts to the button the user pressed on a dialog shown by GISFeatureItemViewModel. The positive
 * action on the each-or-all-asset confirmation dialog either creates draft items or builds a
 * creation route, and then navigates. Every path except the delegated one clears the dialog state
 * afterwards.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

internal class GISFeatureItemViewModelHandleDialogActions(
    private val dialogState: DialogState,
    private val viewModel: GISFeatureItemViewModel
) {
    suspend operator fun invoke() {
            when (dialogState.performedAction) {
                DialogAction.POSITIVE -> {
                    if (dialogState.tag==DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION) {
                        // The empty string stands for no selected option and falls through to the
                        // plain dismissal below.
                        val selectedOptionId = dialogState.listContent?.find { it.isItemSelected }?.itemId ?: ""
                        if(selectedOptionId == "EACH ASSET"){
                            // A missing or non-list value gives an empty list, and
                            // filterIsInstance drops any element that is not a GisAssetModel.
                            val assetList = dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>
                            val gisAssetModels = if (assetList != null) {
                                assetList.filterIsInstance<GisAssetModel>()
                            } else {
                                listOf()
                            }
                            val domainItemTypeId=dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                            // Without a compatible type id, no drafts are saved, but navigation to
                            // the module detail route still happens.
                            if (domainItemTypeId != null) {
                                viewModel.domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(domainItemTypeId,gisAssetModels)
                            }
                            viewModel.updateNavigationTargetWithRouteQueryData(
                                routeWithQueryData = "/module_detail/{isSingleApp}"
                            )

                            // The early return skips the generic dismissal at the end of the
                            // positive branch, so the dialog is not cleared twice.
                            viewModel.dialogDelegate.updateDialogState(null)
                            return
                        }
                        else if(selectedOptionId == "ALL ASSET"){
                            val createDomainItemRoute = viewModel.getCreateDomainItemRouteWithParams(dialogState)
                            // A null or blank route leaves the current navigation target
                            // unchanged, but the dialog is still closed.
                            if (!createDomainItemRoute.isNullOrBlank()) {
                                viewModel.updateNavigationTargetWithRouteQueryData(
                                    routeWithQueryData = createDomainItemRoute
                                )
                            }
                            viewModel.dialogDelegate.updateDialogState(null)
                            return
                        }
                    }
                    // Reached for other dialog tags or unrecognised options: the positive action
                    // only dismisses the dialog.
                    viewModel.dialogDelegate.updateDialogState(null)
                }
                DialogAction.NEGATIVE -> {
                    viewModel.dialogDelegate.updateDialogState(null)
                }
                else -> {
                    // Actions other than positive and negative go to the delegate, and the dialog
                    // state is not cleared here.
                    viewModel.dialogDelegate.handleDialogActions(dialogState)
                }
            }
    }
}
