/*
 * Resolves the user's response to a dialog on the model attributes screen. A positive answer on
 * the each/all asset confirmation reads the selected list item. "EACH ASSET" creates a draft
 * domain item for each child asset when a compatible type id is present, then navigates to the
 * module detail route. "ALL ASSET" navigates to the route from getCreateDomainItemRouteWithParams,
 * but only if that route is not blank. A positive answer on any other tag, or a negative answer,
 * only closes the dialog. Any other action is passed to dialogDelegate.handleDialogActions.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel

internal suspend fun ModelAttributesViewModel.handleDialogAction(dialogState: DialogState) {
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION -> {
                    // If the list is missing or has no selected item, the dialog closes and the
                    // function returns without navigating.
                    val selectedId = dialogState.listContent?.firstOrNull { it.isItemSelected }?.itemId
                        ?: run {
                            dialogDelegate.updateDialogState(null)
                            return
                        }
                    when (selectedId) {
                        "EACH ASSET" -> {
                            // A missing key or a non-list value gives an empty list, and
                            // filterIsInstance drops entries that are not GisAssetModel, so no
                            // drafts are created for them.
                            val childAssets = dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL)
                                ?.let { it as? List<*> }
                                ?.filterIsInstance<GisAssetModel>()
                                ?: emptyList()
                            val typeId = dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                            if (typeId != null) {
                                domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(typeId, childAssets)
                            }
                            // Navigation happens even when no type id was found and no drafts were
                            // saved.
                            updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
                            dialogDelegate.updateDialogState(null)
                        }
                        "ALL ASSET" -> {
                            val route = getCreateDomainItemRouteWithParams(dialogState)
                            if (!route.isNullOrBlank()) {
                                updateNavigationTargetWithRouteQueryData(route)
                            }
                            dialogDelegate.updateDialogState(null)
                        }
                        else -> {
                            dialogDelegate.updateDialogState(null)
                        }
                    }
                }
                else -> {
                    dialogDelegate.updateDialogState(null)
                }
            }
        }
        DialogAction.NEGATIVE -> {
            dialogDelegate.updateDialogState(null)
        }
        else -> {
            // Actions that are neither positive nor negative leave closing and any follow-up to
            // the delegate.
            dialogDelegate.handleDialogActions(dialogState)
        }
    }
}
