/*
 * Builds a "more actions" bottom sheet for a domain item by working out which quick actions
 * overflow the visible action buttons and listing them as selectable rows. ShowMoreActionSheet
 * owns two flags: the caller's showMoreActionsSheet and a local saved flag for a second
 * classification sheet. Picking the create-related-activity row closes the first sheet and raises
 * the second, while other picks go to onQuickActionItemsClicked. getMoreActions derives the
 * overflow list from device type, orientation and the header, and both MoreActionsSheet and
 * MoreActionSheetContent render it through MoreActionSheetContentList. Actions travel as
 * display-name strings matched against QuickActionItems display names.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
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
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.isLandscape
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The two sheets are composed independently, so the classification sheet can appear while the
 * more-actions sheet is still animating out.
 */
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

    // Remembered outside the if block, so the same state is reused on every reopening; skipping
    // the partial state means show and hide move straight between hidden and expanded.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // rememberSaveable keeps the classification sheet open across configuration changes such as
    // rotation.
    val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }

    if (showMoreActionsSheet.value) {
        // The flag is cleared only after the suspending hide() finishes its animation; clearing it
        // first would drop this block from composition and remove the sheet abruptly. Remembered
        // without keys, so it keeps the scope and sheet state captured when the block entered
        // composition.
        val closeSheet: () -> Unit = remember {
            {
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet.value = false
                }
            }
        }

        val uriHandler = LocalUriHandler.current

        // Every selection closes the sheet first; strings not matched below do nothing beyond
        // that.
        val onOptionSelected: (String) -> Unit = remember {
            { action ->

                closeSheet()

                when (action) {

                    QuickActionItems.OPEN_IN_WEB_APP.displayName -> onQuickActionItemsClicked(QuickActionItems.OPEN_IN_WEB_APP)

                    // Not forwarded to the caller: it raises the classification sheet below while
                    // closeSheet hides this one.
                    QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> showCreatableClassificationsSheet.value =
                        true

                    QuickActionItems.LOCATE.displayName -> onQuickActionItemsClicked(QuickActionItems.LOCATE)

                    QuickActionItems.MANUAL_SYNC.displayName -> onQuickActionItemsClicked(QuickActionItems.MANUAL_SYNC)

                    QuickActionItems.ATTACH.displayName -> onQuickActionItemsClicked(QuickActionItems.ATTACH)

                    QuickActionItems.DISCARD_DRAFT.displayName -> onQuickActionItemsClicked(QuickActionItems.DISCARD_DRAFT)

                    QuickActionItems.DUPLICATE.displayName -> onQuickActionItemsClicked(QuickActionItems.DUPLICATE)

                }
            }
        }

        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            openInWebAppUrl = openInWebAppUrl,
            header = header,
            onOptionSelected = onOptionSelected,
            onClose = closeSheet
        )

        // Runs once each time the block enters composition, animating the sheet up from the hidden
        // state it starts in or was left in by closeSheet.
        LaunchedEffect(Unit) {
            moreActionsSheetState.show()
        }
    }


    if (showCreatableClassificationsSheet.value) {

        // Takes the chosen classification id. The nested callback goes with the create event, and
        // when its result carries the related-activity column value, that value's string form is
        // sent as OnAddChildDomainItemEvent. A missing value sends nothing.
        val handleCreateRelatedActivity = { classificationId: String ->
            val domainItemCreateEvent: (QuickActionItems) -> Unit = { resultAction ->
                val columnNameValue =
                    resultAction.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]
                columnNameValue?.let {
                    val addItemObjectId = it.toString()
                    onUiEvent(
                        AttributeEditorUiEvent.OnAddChildDomainItemEvent(
                            addItemObjectId
                        )
                    )
                }
            }

            onUiEvent(
                AttributeEditorUiEvent.OnCreateRelatedActivityEvent(
                    classificationId,
                    domainItemCreateEvent
                )
            )
        }


        val closeClassificationSheet = {
            showCreatableClassificationsSheet.value = false
        }

        // The delegate gets the helper, the scope, the selection handler and the close callback;
        // closing only clears the local flag.
        creatableClassificationSheetDelegate.CRAClassificationSheet(
            createDomainItemHelper,
            scope,
            handleCreateRelatedActivity,
            closeClassificationSheet
        )
    }
}

/**
 * shouldShowBottomSheet is always true because the caller decides visibility by composing this;
 * any dismiss the dialog reports goes through onClose, so the caller's flag is cleared too.
 */
@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    openInWebAppUrl: String?,
    header: DetailsHeader?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit
) {

    val moreActions = getMoreActions(header, openInWebAppUrl)

    ResponsiveBottomSheetDialog(
        shouldShowBottomSheet = true,
        sheetState = sheetState,
        sheetTitle = text(SharedRes.strings.more_actions),
        onDismiss = { onClose() },
    ) {
        MoreActionSheetContentList(
            moreActions = moreActions,
            openInWebAppUrl = openInWebAppUrl,
            onOptionSelected = onOptionSelected,
            onClose = onClose
        )
    }
}

/**
 * Renders the same list without the sheet wrapper, for a host that supplies its own container.
 */
@Composable
fun MoreActionSheetContent(
    header: DetailsHeader?,
    openInWebAppUrl: String?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit
) {

    val moreActions = getMoreActions(header, openInWebAppUrl)

    MoreActionSheetContentList(
        moreActions = moreActions,
        openInWebAppUrl = openInWebAppUrl,
        onOptionSelected = onOptionSelected,
        onClose = onClose
    )
}

@Composable
fun getMoreActions(
    header: DetailsHeader?,
    openInWebAppUrl: String?
) : List<String> {
    val isLandscape = isLandscape()
    val deviceType = deviceType()

    val isCompactMode = deviceType == DeviceType.PHONE
    val isDesktopOrWideMode =
        (deviceType == DeviceType.DESKTOP) || isLandscape

    // A header tied to a GIS feature or a domain item context uses the minimized count on any
    // device. Otherwise the wide check comes first, so a phone in landscape uses the wide count,
    // and non-phone devices in portrait also fall back to it.
    val maxVisibleButtons =
        if (header?.gisFeatureId != null || header?.isDomainItemContextHeader == true) {
            MaxVisibleActionButton.MINIMIZED_VIEW.itemCount
        } else {
            when {
                isDesktopOrWideMode -> MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
                isCompactMode -> MaxVisibleActionButton.COMPACT_SCREEN.itemCount
                else -> MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
            }
        }

    // Passes whether a non-empty web URL exists; a null header or config yields an empty list.
    val moreActions =
        header?.getQuickActionConfig(!openInWebAppUrl.isNullOrEmpty())?.detailActions
            ?: listOf()

    val allMoreActions =
        if (moreActions.size > maxVisibleButtons) {
            // Keeps the actions that do not fit as buttons. For example, with 6 actions and 4
            // visible buttons, indices 3 to 5 go to the sheet and only the first 3 stay out of it.
            // Slicing happens before sorting, so it follows config order.
            val catdItems = moreActions.slice((maxVisibleButtons - 1) until moreActions.size)
            catdItems
        } else {
            moreActions
        }

    // Orders the kept entries by sortOrder, then reduces each one to its action string.
    var sorted = allMoreActions.sortedBy { it.sortOrder }.map {
        it.action
    }

    // Discard draft is only offered for local drafts
    val discardItem =
        sorted.firstOrNull { it == QuickActionItems.DISCARD_DRAFT.displayName }
    // A null header also counts as not a local draft; only the first matching entry is removed.
    if (header?.isLocalDraft != true && discardItem != null) {
        val list = sorted.toMutableList()
        list.remove(discardItem)
        sorted = list
    }
    return sorted
}


@Composable
private fun MoreActionSheetContentList(
    moreActions: List<String>,
    openInWebAppUrl: String?,
    onOptionSelected: (String) -> Unit,
    onClose: () -> Unit) {
    LazyColumn(
        modifier = Modifier.background(ModusTheme.colors.surface),
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        // Actions with no entry in actionButtonDetailsMap are skipped, and that includes
        // open-in-web-app.
        moreActions.forEach { action ->
            val config = actionButtonDetailsMap[action] ?: return@forEach

            // This row uses its own label and icon and appears only with a non-null URL. Its click
            // calls onClose after onOptionSelected, which in ShowMoreActionSheet already closes
            // the sheet.
            if (action == QuickActionItems.OPEN_IN_WEB_APP.displayName) {
                if (openInWebAppUrl != null) {
                    item {
                        CommonListItemView(
                            text = text(SharedRes.strings.open_in_web_app),
                            leadingIcon = SharedRes.images.open_in_new,
                            onClick = {
                                onOptionSelected(action)
                                onClose()
                            }
                        )
                    }
                }
            } else {
                // Other rows only report the action; closing is left to onOptionSelected.
                item {
                    CommonListItemView(
                        text = config.text,
                        leadingIcon = config.imageResource,
                        onClick = { onOptionSelected(action) }
                    )
                }
            }
        }
    }
}
