/*
 * Shows a "more actions" modal bottom sheet for a details header and routes whichever action the
 * user picks. ShowMoreActionSheet shows the sheet while the caller-owned showMoreActionsSheet flag
 * is true, builds the dismiss and selection callbacks, and renders MoreActionsSheet, which hosts
 * MoreActionSheetContent inside a ModalBottomSheet. MoreActionSheetContent works out which actions
 * go into the list from the device type, orientation and header, and passes back the chosen
 * action's display name. Choosing create related activity sets a saveable flag that opens a second
 * classification sheet, and its selection is forwarded as UI events.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.modus.MaxVisibleActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.compose.ui.utils.isLandscape
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ShowMoreActionSheet(
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    openInWebAppUrl: String?,
    header: DetailsHeader?,
    scope: CoroutineScope,
    showMoreActionsSheet: MutableState<Boolean>,
    onQuickActionItemsClicked: (QuickActionItems) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // skipPartiallyExpanded makes show() and hide() move between hidden and fully expanded only.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Kept apart from showMoreActionsSheet so the classification sheet can stay open after the
    // more-actions sheet is dismissed, and rememberSaveable keeps it across configuration changes.
    var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }

    if (showMoreActionsSheet.value) {
        // This sits inside the if block, so the remembered lambda leaves composition when the flag
        // turns false and is built fresh each time the sheet is shown.
        val onDismissRequest: () -> Unit = remember {
            {
                // The sheet hides with its animation first, and only then is the flag cleared, so
                // the sheet leaves composition after the animation has run.
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet.value = false
                }
            }
        }
        val uriHandler = LocalUriHandler.current
        // Options are matched by display name string, because MoreActionSheetContent reports names
        // and not enum values; every selection dismisses the sheet first.
        val onOptionSelected: (String) -> Unit = remember {
            { selected ->
                onDismissRequest()
                when {
                    selected == QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                        scope.launch {
                            // openUri runs on Dispatchers.Default, and a null URL does nothing.
                            withContext(Dispatchers.Default) {
                                openInWebAppUrl?.let {
                                    uriHandler.openUri(it)
                                }
                            }
                        }
                    }

                    selected == QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                        // Only the flag is set here; the classification sheet below is composed on
                        // its own, so it still shows after the more-actions flag has been cleared.
                        showCreatableClassificationsSheet = true
                    }

                    // The remaining options are forwarded as enum values, and a name that matches
                    // no branch is ignored.
                    selected == QuickActionItems.LOCATE.displayName -> {
                        onQuickActionItemsClicked.invoke(QuickActionItems.LOCATE)
                    }

                    selected == QuickActionItems.MANUAL_SYNC.displayName -> {
                        onQuickActionItemsClicked.invoke(QuickActionItems.MANUAL_SYNC)
                    }

                    selected == QuickActionItems.ATTACH.displayName -> {
                        onQuickActionItemsClicked.invoke(QuickActionItems.ATTACH)
                    }

                    selected == QuickActionItems.DISCARD_DRAFT.displayName -> {
                        onQuickActionItemsClicked.invoke(QuickActionItems.DISCARD_DRAFT)
                    }

                    selected == QuickActionItems.DUPLICATE.displayName -> {
                        onQuickActionItemsClicked.invoke(QuickActionItems.DUPLICATE)
                    }
                }
            }
        }

        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            onDismissRequest = onDismissRequest,
            openInWebUrl = openInWebAppUrl,
            header = header,
            onOptionSelected = onOptionSelected
        )
        // Keyed on Unit, so show() runs once each time this block enters composition, that is,
        // each time the flag turns true.
        LaunchedEffect(Unit) {
            moreActionsSheetState.show()
        }
    }

    //Show Create Related Activity Classifications List Bottom Sheet
    if (showCreatableClassificationsSheet) {
        // A chosen classification sends OnCreateRelatedActivityEvent with a callback; when that
        // callback gets items whose data holds the related activity column name, it sends
        // OnAddChildDomainItemEvent with that name as a string, and items without the key send
        // nothing.
        creatableClassificationSheetDelegate.CRAClassificationSheet(
            createDomainItemHelper = createDomainItemHelper,
            scope = scope,
            onRelatedActivitySelected = {
                onUiEvent(
                    AttributeEditorUiEvent.OnCreateRelatedActivityEvent(
                        classificationId = it, onQuickActionItemsClicked = { quickActionItems ->
                            quickActionItems.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]?.let { columnName ->
                                onUiEvent(
                                    AttributeEditorUiEvent.OnAddChildDomainItemEvent(columnName.toString())
                                )
                            }
                        })
                )
            }, onDismiss = { showCreatableClassificationsSheet = false }
        )
    }

}

@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    openInWebUrl: String?,
    header: DetailsHeader?,
    onOptionSelected: (String) -> Unit
) {
    // The close button in the drag handle and a dismissal from outside the sheet both use the same
    // onDismissRequest.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                titleName = text(SharedRes.strings.more_actions),
                showCloseButton = true,
                onDismissClicked = onDismissRequest
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
    ) {
        // onDismissRequest is passed on as onClose.
        MoreActionSheetContent(header, openInWebUrl, onOptionSelected, onDismissRequest)
    }
}

@Composable
fun MoreActionSheetContent(
    header: DetailsHeader?,
    openInWebAppUrl: String?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit
) {

    val isLandscape = isLandscape()
    val platformType = deviceType()
    val isCompactScreen =
        platformType == DeviceType.PHONE
    val isDesktopOrWideScreen =
        platformType == DeviceType.DESKTOP || isLandscape

    // Headers with a gisFeatureId or the domain item context flag get MINIMIZED_VIEW; otherwise a
    // phone in portrait gets COMPACT_SCREEN, and a desktop or any landscape device gets
    // DESKTOP_OR_WIDE_SCREEN.
    val maxVisibleActionButtonCount = if (header?.gisFeatureId != null
        || header?.isDomainItemContextHeader == true
    ) {
        MaxVisibleActionButton.MINIMIZED_VIEW.itemCount
    } else {
        if (!isDesktopOrWideScreen && isCompactScreen) {
            MaxVisibleActionButton.COMPACT_SCREEN.itemCount
        } else {
            MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
        }
    }

    // The flag passed is true only for a non-null, non-empty URL; a null header or config gives an
    // empty list.
    val detailsActions = header?.getQuickActionConfig(!openInWebAppUrl.isNullOrEmpty())?.detailActions.orEmpty()

    val quickActionItems = mutableListOf<String>()

    // When every action fits, all of them are listed; otherwise the list starts at index max minus
    // one, so with 6 actions and a max of 4, subList(3, 6) lists the last three.
    val modActionButtons =
        if (detailsActions.size <= maxVisibleActionButtonCount) {
            detailsActions
        } else {
            detailsActions.subList(maxVisibleActionButtonCount - 1, detailsActions.size)
        }

    // Sorting happens after slicing, so the slice follows the config's order and sortOrder only
    // orders the rows in this sheet.
    modActionButtons.sortedBy {
        it.sortOrder
    }.forEach {
        quickActionItems.add(it.action)
    }

    val discardDraftText = quickActionItems.find {
        it == QuickActionItems.DISCARD_DRAFT.displayName
    }
    // Discard draft is kept only when the header is a local draft, and a null header also removes
    // it; only the first match is removed.
    if (header?.isLocalDraft != true && discardDraftText != null) {
        quickActionItems.remove(discardDraftText)
    }

    LazyColumn(
        modifier = Modifier.background(ModusTheme.colors.surface),
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        // Names with no entry in actionButtonDetailsMap produce no row.
        quickActionItems.forEach { actionName ->
            actionButtonDetailsMap[actionName]?.let { selectedItem ->
                if (actionName == QuickActionItems.OPEN_IN_WEB_APP.displayName) {
                    // The open in web app row appears only when the URL is non-null, and it calls
                    // onClose after onOptionSelected; in ShowMoreActionSheet both calls reach the
                    // same dismiss handler.
                    openInWebAppUrl?.let {
                        item {
                            // This row uses its own fixed string and image and not the map entry's
                            // text and image.
                            CommonListItemView(
                                text(SharedRes.strings.open_in_web_app),
                                image = SharedRes.images.open_in_new,
                                onCheckItemClick = {
                                    onOptionSelected(actionName)
                                    onClose()
                                }
                            )
                        }
                    }
                } else {
                    item {
                        CommonListItemView(
                            selectedItem.text,
                            image = selectedItem.imageResource,
                            onCheckItemClick = {
                                onOptionSelected(actionName)
                            }
                        )
                    }
                }
            }
        }
    }
}
