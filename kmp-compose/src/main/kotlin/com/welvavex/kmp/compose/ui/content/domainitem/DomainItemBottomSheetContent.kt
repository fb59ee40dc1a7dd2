/*
 * Shows a modal bottom sheet of overflow quick actions for a details header and, when the
 * related-activity action is picked, a second sheet for choosing a classification.
 * ShowMoreActionSheet owns both visibility flags: the caller's showMoreActionsSheet opens the
 * first sheet, and a saveable local flag opens the classification sheet. MoreActionSheetContent
 * works out which of the header's quick actions did not fit among the visible buttons and lists
 * them. A tapped row sends its action's display name back, and ShowMoreActionSheet turns that into
 * a QuickActionItems callback or a flag change. The classification choice then flows out as
 * attribute editor UI events through onUiEvent.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.modus.MaxVisibleActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.compose.ui.utils.isLandscape
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.text
import com.welvavex.shared.resources.SharedRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the overflow actions sheet and the classification sheet. The caller sets
 * showMoreActionsSheet to true to open the first sheet, and this function clears it after hiding
 * the sheet. The classification flag is kept with rememberSaveable, so that sheet stays open
 * across a configuration change such as rotation.
 */
@Composable
internal fun ShowMoreActionSheet(
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    openInWebAppUrl: String?,
    header: DetailsHeader?,
    scope: CoroutineScope,
    showMoreActionsSheet: MutableState<Boolean>,
    onQuickActionItemsClicked: (QuickActionItems) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // Skipping the partially expanded state means show() opens the sheet fully in one step.
    val moreActionsSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }

    if (showMoreActionsSheet.value) {
        // The flag is cleared only after hide() finishes inside the coroutine, so the sheet leaves
        // composition once it has slid away rather than vanishing at once.
        val onClose: () -> Unit = remember {
            {
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet.value = false
                }
            }
        }
        val uriHandler = LocalUriHandler.current
        val onOptionSelected: (String) -> Unit = remember {
            { selectedOption ->
                onClose()
                // Options arrive as display name strings, so each branch compares against a
                // QuickActionItems display name. A string that matches none of them only closes
                // the sheet.
                when (selectedOption) {
                    QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.OPEN_IN_WEB_APP)
                    }

                    QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                        // Instead of reporting outward, this branch closes the actions sheet and
                        // raises the local flag, so the classification sheet below is composed on
                        // the next recomposition.
                        showCreatableClassificationsSheet.value = true
                    }

                    QuickActionItems.LOCATE.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.LOCATE)
                    }

                    QuickActionItems.MANUAL_SYNC.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.MANUAL_SYNC)
                    }

                    QuickActionItems.ATTACH.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.ATTACH)
                    }

                    QuickActionItems.DISCARD_DRAFT.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.DISCARD_DRAFT)
                    }

                    QuickActionItems.DUPLICATE.displayName -> {
                        onQuickActionItemsClicked(QuickActionItems.DUPLICATE)
                    }
                }
            }
        }
        MoreActionsSheet(moreActionsSheetState, openInWebAppUrl, header, onOptionSelected, onClose)
        // Because the key is Unit, the effect runs each time this block enters composition after
        // the flag turns true, animating the newly composed sheet open.
        LaunchedEffect(Unit) {
            // we have set the side effect here of displaying the More action bottom sheet, when the more icon app bar is tapped on
            moreActionsSheetState.show()
        }
    }

    if (showCreatableClassificationsSheet.value) {
        // Two events are chained. The related-activity event carries a callback, and when that
        // callback receives quick action data holding a related activity column name, a second
        // event adds a child domain item using that value as a string. If the entry is missing,
        // nothing more is sent.
        val onCreateRelated = remember(onUiEvent) {
            { selectedClassification: String ->
                onUiEvent(
                    AttributeEditorUiEvent.OnCreateRelatedActivityEvent(selectedClassification) { quickActionItem ->
                        quickActionItem.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]?.let {
                            onUiEvent(
                                AttributeEditorUiEvent.OnAddChildDomainItemEvent(
                                    it.toString()
                                )
                            )
                        }
                    }
                )
            }
        }

        // Closing the classification sheet only clears the local flag, which removes the sheet
        // from composition.
        val onDismiss = remember(showCreatableClassificationsSheet) {
            { showCreatableClassificationsSheet.value = false }
        }
        creatableClassificationSheetDelegate.CRAClassificationSheet(
            createDomainItemHelper = createDomainItemHelper,
            scope = scope,
            onClick = onCreateRelated,
            onSheetClose = onDismiss
        )
    }
}

/**
 * Wraps the content in a modal sheet whose handle shows a title and a close button. Both the close
 * button and a swipe or outside-tap dismissal go through onClose, so the flag is cleared the same
 * way in every case.
 */
@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    openInWebAppUrl: String?,
    header: DetailsHeader?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit
) {
    @Suppress("DEPRECATION")
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(resource = SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }

    ) {
        MoreActionSheetContent(header, openInWebAppUrl, onOptionSelected, onClose)
    }
}

/**
 * Lists the quick actions that are not shown as header buttons, ordered by sortOrder, as tappable
 * rows.
 */
@Composable
fun MoreActionSheetContent(
    header: DetailsHeader?,
    openInWebAppUrl: String?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit
) {
    val isLandscape = isLandscape()
    val deviceType = deviceType()
    val isCompactScreen = deviceType == DeviceType.PHONE
    val isDesktopOrLandscape = deviceType == DeviceType.DESKTOP || isLandscape

    // A null header passes both checks, since gisFeatureId is null and isDomainItemContextHeader
    // is not true, so it gets the device-based limit. Any header with a GIS feature id, or flagged
    // as a domain item context header, uses the minimized count. Portrait tablets fall to the else
    // branch and share the desktop count.
    val maxVisibleButtonsWhenNotExpanded: Int = if (
        header?.gisFeatureId == null && header?.isDomainItemContextHeader != true
    ) {
        when {
            // Desktop or landscape-wide screens
            isDesktopOrLandscape -> MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount

            // Phone-sized screens
            isCompactScreen -> MaxVisibleActionButton.COMPACT_SCREEN.itemCount

            // tablet (portrait mode)
            else -> MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
        }
    } else {
        // Feature or domain item context header
        MaxVisibleActionButton.MINIMIZED_VIEW.itemCount
    }

    // With no header, or no quick action config, this list is empty and the sheet renders no rows.
    val availableActions =
        header?.getQuickActionConfig(isOpenInWebSupported = !openInWebAppUrl.isNullOrEmpty())?.detailActions
            ?: listOf()

    // Actions that don't fit in the header go to the sheet
    val hiddenActionButtons =
        if (availableActions.size > maxVisibleButtonsWhenNotExpanded) {
            // The slice starts one before the limit. With a limit of 4 and 6 actions, it takes
            // indices 3 to 5, which is three actions. When all actions fit, every one of them is
            // listed in the sheet.
            availableActions.slice(maxVisibleButtonsWhenNotExpanded.minus(1)..<availableActions.size)
        } else {
            availableActions
        }

    val moreActions =
        hiddenActionButtons.sortedBy { it.sortOrder }.map { it.action }

    val discardItem =
        moreActions.firstOrNull { it == QuickActionItems.DISCARD_DRAFT.displayName }
    // Discard draft stays only for local drafts; otherwise its first occurrence is removed. A null
    // header counts as not a local draft.
    val updatedMoreActions = if (header?.isLocalDraft == true || discardItem == null) {
        // Keep the list unchanged
        moreActions
    } else {
        // Remove the item from the list
        moreActions.toMutableList().apply { remove(discardItem) }
    }

    val modifier = Modifier
        .background(color = ModusTheme.colors.surface)

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        // Any action without an entry in actionButtonDetailsMap is skipped, including the web app
        // action.
        updatedMoreActions.forEach { action ->
            val selectedItem = actionButtonDetailsMap[action] ?: return@forEach
            if (action == QuickActionItems.OPEN_IN_WEB_APP.displayName) {
                // The web app row appears only with a non-null URL. It uses its own label and
                // icon, and it calls onClose in addition to onOptionSelected.
                if (openInWebAppUrl != null) {
                    item {
                        CommonListItemView(
                            text = text(resource = SharedRes.strings.open_in_web_app),
                            rightImageResource = SharedRes.images.open_in_new,
                            onClick = {
                                onOptionSelected(action)
                                onClose()
                            }
                        )
                    }
                }
            } else {
                item {
                    // Other rows take their label and icon from the map entry and leave closing to
                    // the onOptionSelected handler, which in ShowMoreActionSheet calls onClose
                    // first.
                    CommonListItemView(
                        text = selectedItem.text,
                        rightImageResource = selectedItem.imageResource,
                        onClick = {
                            onOptionSelected(action)
                        }
                    )
                }
            }
        }
    }
}
