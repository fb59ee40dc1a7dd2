/*
 * Routes a finished dialog first by its performed action (neutral, positive or negative) and then
 * by its tag. It reads ids, assets and type ids from the dialog's extra arguments and uses them to
 * navigate, delete or open drafts, create one item per asset, or pass the parent item to the
 * drill-down helper. Nearly every branch ends by clearing the dialog state through the delegate;
 * the CONFIRM_WITH_OR_WITHOUT_ASSET branches leave it as is. Any other action goes to the
 * delegate's own handler.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.DialogDelegate
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Must run in a coroutine because the repository lookup and draft deletion suspend before
 * navigation state is updated.
 */
internal suspend fun ModuleViewModel.handleDialogActionsBody(
    dialogState: DialogState,
    dialogDelegate: DialogDelegate,
) {
    when (dialogState.performedAction) {
        DialogAction.NEUTRAL -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS -> {
                    // Navigates to create module with incompatible assets removed
                    getCreateDomainItemRouteWithParams(dialogState)?.let { route ->
                        if (route.isNotBlank()) {
                            // A blank route is skipped so no empty navigation target is set; a
                            // null route also skips navigation, but the search view, sheet and
                            // dialog still close.
                            updateNavigationTargetWithRouteQueryData(
                                route
                            )
                        }
                    }
                    raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                    hideBottomSheet()
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    // The id must be stored as a Long; any other type makes the cast yield null,
                    // and the branch then only clears the dialog.
                    val domainItemId =
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long
                    domainItemId?.let {
                        val isRemoved = domainItemRepository.deleteDraftedDomainItem(
                            it,
                            true
                        )
                        // Navigation happens only when the repository reports the draft was
                        // deleted, using the id as text (id 42 becomes target "42"); the tree
                        // discard and success snackbar run either way.
                        if (isRemoved) {
                            hideBottomSheet()
                            updateNavigationTarget(it.toString()) // trigger a navigation
                        }
                        createDomainItemHelper.discardDomainItemTree(it)
                        showSnackBarMessage(
                            SharedRes.strings.discard_draft_success.text(),
                            SnackbarType.SUCCESS
                        )
                    }
                    dialogDelegate.updateDialogState(null)
                }

                else -> {
                    dialogDelegate.updateDialogState(null)
                }
            }
        }

        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                    // Reading the id through toString accepts a stored Long or String, and toLong
                    // then parses it; a non-numeric value throws NumberFormatException.
                    dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.toString()?.let { parentDomainItemId ->
                        raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                        val result =
                            domainItemRepository.getDomainItem(parentDomainItemId.toLong())
                        // A missing item does not skip this call; the helper receives null as the
                        // domain item.
                        actionsDrillDownHelper.handleDialogActions(
                            dialogState,
                            viewModelScope,
                            result?.domainItem
                        )
                    }
                }

                DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION -> {
                    // Only the first selected option counts; with none selected, selectedItemId is
                    // null and the else branch just clears the dialog.
                    val selectedAssetsItemOption = dialogState.listContent?.find { it.isItemSelected }
                    val selectedItemId = selectedAssetsItemOption?.itemId
                    when (selectedItemId) {
                        "EACH ASSET" -> {
                            // A value that is not a List becomes an empty list, and entries that
                            // are not GisAssetModel are dropped, so creation may receive zero
                            // assets.
                            val assets =
                                dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>
                                    ?: emptyList<Any>()
                            val gisAssets: List<GisAssetModel> =
                                assets.filterIsInstance<GisAssetModel>()
                            (dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String)
                                ?.let { domainItemTypeId ->
                                    createDomainItemForEachAsset(domainItemTypeId, gisAssets)
                                }
                            // Items are created only when the type id is a String, yet the views
                            // still close and the state still switches to the list view.
                            raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                            hideBottomSheet()
                            updateStateToNavigateListView()
                            dialogDelegate.updateDialogState(null)
                        }

                        "ALL ASSET" -> {
                            // Unlike EACH ASSET, this navigates to a single create route built
                            // from the dialog's parameters instead of switching to the list view.
                            getCreateDomainItemRouteWithParams(dialogState)?.let { route ->
                                if (route.isNotBlank()) {
                                    updateNavigationTargetWithRouteQueryData(
                                        route
                                    )
                                }
                            }
                            raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                            hideBottomSheet()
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
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                    // Same lookup as the positive branch, but the search view is not closed first.
                    dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.toString()?.let { parentDomainItemId ->
                        val result =
                            domainItemRepository.getDomainItem(parentDomainItemId.toLong())
                        actionsDrillDownHelper.handleDialogActions(
                            dialogState,
                            viewModelScope,
                            result?.domainItem
                        )
                    }
                }

                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    // The id is only turned into text here, so no type check applies, and no draft
                    // is deleted, unlike the neutral branch.
                    val domainItemId =
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.toString()
                    domainItemId?.let {
                        hideBottomSheet()
                        updateNavigationTarget(it) // trigger a navigation
                    }
                    dialogDelegate.updateDialogState(null)
                }

                else -> {
                    dialogDelegate.updateDialogState(null)
                }
            }
        }

        else -> {
            // Any other performed action is left entirely to the delegate's own handler.
            dialogDelegate.handleDialogActions(dialogState)
        }
    }
}
