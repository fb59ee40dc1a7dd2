/*
 * Resolves a finished dialog for the feature view model. A positive answer to the each/all asset
 * confirmation either saves one draft domain item per child asset and goes to module detail, or
 * goes to a create-item route built from the dialog. Any other positive or negative answer clears
 * the dialog, and other actions are passed to the dialog delegate.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

internal suspend fun GISFeatureItemViewModel.handleDialogActions(dialogState: DialogState) {
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION -> {
                    // The option is the itemId of the first selected entry. With no list or no
                    // selection it is null, so neither branch runs, but the dialog is still
                    // cleared.
                    val selectedAssetOption = dialogState.listContent?.firstOrNull { it.isItemSelected }?.itemId
                    when {
                        selectedAssetOption == "EACH ASSET" -> {
                            val objectList = dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>
                            val assetList = objectList?.filterIsInstance<GisAssetModel>().orEmpty()
                            val typeId = dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                            // Without a String type id no drafts are saved, but navigation to
                            // module detail still happens.
                            typeId?.let {
                                domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(it, assetList)
                            }
                            updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
                        }

                        selectedAssetOption == "ALL ASSET" -> {
                            // A null or blank route skips navigation.
                            getCreateDomainItemRouteWithParams(dialogState)
                                .takeUnless { it.isNullOrBlank() }
                                ?.let { updateNavigationTargetWithRouteQueryData(it) }
                        }
                    }

                    dialogDelegate.updateDialogState(null)
                }

                else -> dialogDelegate.updateDialogState(null)
            }
        }

        DialogAction.NEGATIVE -> dialogDelegate.updateDialogState(null)

        else -> dialogDelegate.handleDialogActions(dialogState)
    }
}
