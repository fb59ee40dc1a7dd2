/*
 * Routes the result of a module dialog to the action it confirms, choosing first by the button
 * pressed and then by the dialog's tag. Ids and other inputs come from the dialog's extraArgs map.
 * Most branches end by passing null to dialogDelegate.updateDialogState. Actions other than
 * POSITIVE, NEUTRAL and NEGATIVE go to dialogDelegate.handleDialogActions. The two
 * CONFIRM_WITH_OR_WITHOUT_ASSET branches instead hand the dialog state and the loaded domain item
 * to actionsDrillDownHelper, and don't clear the dialog here.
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

private suspend fun ModuleViewModel.handleDialogActions(
    dialogState: DialogState,
    dialogDelegate: DialogDelegate,
) {
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                    // The id is read through toString and then toLong, so it may be stored as any
                    // type whose text is a number. If the id is missing, nothing happens. If no
                    // item is found, the helper receives null.
                    dialogState.extraArgs?.get(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
                    )?.toString()?.let {
                        raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                        actionsDrillDownHelper.handleDialogActions(
                            dialogState,
                            viewModelScope,
                            domainItemRepository.getDomainItem(it.toLong())?.domainItem,
                        )
                    }
                }

                DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION -> {
                    // The choice comes from the first list item marked as selected. With no
                    // selection, or with an id other than the two handled below, the dialog is
                    // only closed.
                    when (dialogState.listContent?.firstOrNull { it.isItemSelected == true }?.itemId) {
                        "EACH ASSET" -> {
                            // Entries that aren't GisAssetModel are dropped, and a missing or
                            // non-list argument gives an empty list.
                            val childGISAssets =
                                (
                                    dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>
                                    )?.mapNotNull {
                                    it as? GisAssetModel
                                } ?: listOf()
                            val compatibleDomainItemTypeId =
                                dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                            // If the type id is absent or not a String, no items are created. The
                            // search view, bottom sheet and dialog are still closed, and the list
                            // view is still targeted.
                            compatibleDomainItemTypeId?.let {
                                createDomainItemForEachAsset(
                                    it,
                                    childGISAssets,
                                )
                            }

                            raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                            hideBottomSheet()
                            updateStateToNavigateListView()
                            dialogDelegate.updateDialogState(
                                null,
                            )
                        }

                        "ALL ASSET" -> {
                            // A null or blank route only skips navigation; the closing steps below
                            // run either way.
                            getCreateDomainItemRouteWithParams(dialogState)
                                ?.takeIf { it.isNotBlank() }
                                ?.let {
                                    updateNavigationTargetWithRouteQueryData(it)
                                }
                            raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                            hideBottomSheet()
                            dialogDelegate.updateDialogState(
                                null,
                            )
                        }

                        else -> {
                            dialogDelegate.updateDialogState(
                                null,
                            )
                        }
                    }
                }

                else -> dialogDelegate.updateDialogState(
                    null,
                )
            }
        }

        DialogAction.NEUTRAL -> {
            when (dialogState.tag) {
                // Same steps as the ALL ASSET choice above: optional navigation, then the search
                // view, bottom sheet and dialog are closed.
                DialogTag.CONFIRM_WITH_REMOVE_INCOMPATIBLE_ASSETS -> {
                    getCreateDomainItemRouteWithParams(dialogState)
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            updateNavigationTargetWithRouteQueryData(it)
                        }
                    raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                    hideBottomSheet()
                    dialogDelegate.updateDialogState(
                        null,
                    )
                }

                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    // Unlike the other branches, this cast needs the stored id to be a Long. An id
                    // of any other type skips the block and only closes the dialog.
                    val domainItemInternalId =
                        dialogState.extraArgs?.get(
                            ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
                        ) as? Long
                    domainItemInternalId?.let {
                        // Navigation to the item follows only a successful delete. Discarding the
                        // tree and showing the success snackbar happen whatever the delete
                        // returns.
                        if (domainItemRepository.deleteDraftedDomainItem(it, true)) {
                            hideBottomSheet()
                            updateNavigationTarget(
                                it.toString(),
                            )
                        }
                        createDomainItemHelper.discardDomainItemTree(it)
                        showSnackBarMessage(
                            text(SharedRes.strings.discard_draft_success),
                            SnackbarType.SUCCESS,
                        )
                    }
                    dialogDelegate.updateDialogState(
                        null,
                    )
                }

                else -> dialogDelegate.updateDialogState(
                    null,
                )
            }
        }

        DialogAction.NEGATIVE -> {
            when (dialogState.tag) {
                // Same handling as the positive case, except that no CloseSearchViewEvent is
                // raised.
                DialogTag.CONFIRM_WITH_OR_WITHOUT_ASSET -> {
                    dialogState.extraArgs?.get(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
                    )?.toString()?.let {
                        actionsDrillDownHelper.handleDialogActions(
                            dialogState,
                            viewModelScope,
                            domainItemRepository.getDomainItem(it.toLong())?.domainItem,
                        )
                    }
                }

                // Navigates to the item without deleting or discarding the draft.
                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    dialogState.extraArgs?.get(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
                    )?.toString()?.let {
                        hideBottomSheet()
                        updateNavigationTarget(
                            it,
                        )
                    }
                    dialogDelegate.updateDialogState(
                        null,
                    )
                }

                else -> dialogDelegate.updateDialogState(
                    null,
                )
            }
        }

        else -> dialogDelegate.handleDialogActions(dialogState)
    }
}
