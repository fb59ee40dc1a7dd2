/*
 * Draws the footer row under a domain item card. It shows an unsynced marker and, when
 * multi-select mode is off, a footer action button, a map button and a more-actions button. Each
 * of the two bottom sheets is driven by a pair: a saveable Boolean flag decides whether the sheet
 * is composed, and a SheetState animates it. Opening sets the flag before show(), and closing
 * clears it after hide(). Choices in either sheet become AttributeEditorUiEvent values sent to
 * onUiEvent.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.screens.ActionsSheetContent
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Footer actions come from the card's own footer items, while the more-actions list comes from
 * attributeUiState. onViewOnMap receives the item's domainItemId.
 */
@Composable
fun ActionFooterComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    onViewOnMap: (Long) -> Unit,
    enableMultiSelectMode: Boolean
) {
    // skipPartiallyExpanded makes show() go straight to the fully expanded state rather than
    // stopping half-open.
    val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // rememberSaveable keeps the open flag across recreation of the composition, so an open sheet
    // is composed again. The SheetState beside it is only remembered.
    val showActionsSheet = rememberSaveable { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }

    // hide() suspends until the sheet has animated away, and only then is the flag cleared. This
    // lets the sheet leave the composition after it is off screen rather than mid-animation.
    val hideMoreActionsSheet = remember(scope, moreActionsSheetState, showMoreActionsSheet) {
        {
            scope.launch {
                moreActionsSheetState.hide()
                showMoreActionsSheet.value = false
            }
            // Returning Unit makes the lambda's type () -> Unit, not () -> Job, so it can be
            // passed as a plain callback.
            Unit
        }
    }

    // This is null when the item has no card footer, and the action buttons and take-action sheet
    // are then skipped.
    val actions = domainItemDisplayItem.cardFooter?.actionItems

    // The lambda is keyed on the display item, so a recomposition with another item sends that
    // item's domainItemId, not a stale one.
    val onActionSelected = remember(onUiEvent, domainItemDisplayItem) {
        { actionId: String ->
            info("Action selected: $actionId")
            onUiEvent(
                AttributeEditorUiEvent.DomainItemChildActionEvent(
                    actionId = actionId,
                    domainItemId = domainItemDisplayItem.domainItemId
                )
            )
            Unit
        }
    }

    Row (
        Modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        // In multi-select mode the row holds only the optional unsynced icon; the buttons and both
        // sheets are not composed.
        if (!enableMultiSelectMode) {
            // The weighted spacer takes the free width after the icon, pushing the button row to
            // the end.
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                if (actions != null && actions.isNotEmpty()) {
                    // With exactly one action its description labels the button and a click fires
                    // it directly. With two or more, an overflow "take action" button opens a
                    // sheet listing them all.
                    if (actions.size == 1) {
                        val description = actions[0].description
                        val onClick = remember(onActionSelected, actions) { { onActionSelected(actions[0].id) } }
                        SingleAction(
                            text = description,
                            modifier = Modifier,
                            buttonSize = ButtonSize.X_SMALL,
                            onClick = onClick
                        )
                    } else {
                        val s = text(SharedRes.strings.take_action)
                        val onClick = remember(actions, scope, actionsSheetState, showActionsSheet) {
                            {
                                // This logs only the first action's description, although the
                                // sheet lists every action.
                                info("Take Action clicked ${actions[0].description}")
                                scope.launch {
                                    // The flag must be true before show(), because the sheet below
                                    // is composed only while the flag is set.
                                    showActionsSheet.value = true
                                    actionsSheetState.show()
                                }
                                Unit
                            }
                        }
                        SingleAction(
                            text = s,
                            modifier = Modifier,
                            isOverflow = true,
                            buttonSize = ButtonSize.X_SMALL,
                            onClick = onClick
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                val onMapClick = remember(onViewOnMap, domainItemDisplayItem) {
                    { onViewOnMap(domainItemDisplayItem.domainItemId) }
                }
                RoundedImageButton(
                    imagePainter = painterResource(SharedRes.images.location_on),
                    contentDescription = stringResource(SharedRes.strings.map_marker),
                    onClick = onMapClick,
                    imageSize = 32.dp
                )
                Spacer(Modifier.width(8.dp))
                val onMoreClick = remember(scope, showMoreActionsSheet, moreActionsSheetState) {
                    {
                        scope.launch {
                            showMoreActionsSheet.value = true
                            moreActionsSheetState.show()
                        }
                        Unit
                    }
                }
                RoundedImageButton(
                    imagePainter = painterResource(SharedRes.images.ic_more_vertical),
                    contentDescription = stringResource(SharedRes.strings.more_actions),
                    onClick = onMoreClick,
                    imageSize = 32.dp
                )
                // The actions check is repeated so the sheet is never composed with a null or
                // empty list, even if the flag stayed true while the item changed.
                if (showActionsSheet.value && (actions != null && actions.isNotEmpty())) {
                    // The sheet flag is cleared only once the hide animation has finished
                    val onDismiss = remember(scope, actionsSheetState, showActionsSheet) {
                        {
                            // invokeOnCompletion runs whether hide() finishes or is cancelled, so
                            // the flag is cleared either way.
                            scope.launch { actionsSheetState.hide() }.invokeOnCompletion { showActionsSheet.value = false }
                            Unit
                        }
                    }
                    ResponsiveBottomSheetDialog(
                        isVisible = true,
                        sheetState = actionsSheetState,
                        title = text(SharedRes.strings.take_action),
                        onDismiss = onDismiss
                    ) {
                        // The chosen action is sent only after the hide has completed, so the
                        // event fires once the sheet is gone. For example, choosing "b" hides the
                        // sheet, clears the flag, then calls onActionSelected("b").
                        val onSelected = remember(scope, actionsSheetState, showActionsSheet, onActionSelected) {
                            { selected: String ->
                                scope.launch { actionsSheetState.hide() }.invokeOnCompletion {
                                    showActionsSheet.value = false
                                    onActionSelected(selected)
                                }
                                Unit
                            }
                        }
                        ActionsSheetContent(
                            actions = actions,
                            onActionSelected = onSelected
                        )
                    }
                }
                // This is composed while the flag is true, and onClose goes through
                // hideMoreActionsSheet so the flag drops after the hide animation.
                if (showMoreActionsSheet.value) {
                    MoreActionsSheet(
                        attributeUiState = attributeUiState,
                        sheetState = moreActionsSheetState,
                        onUiEvent = onUiEvent,
                        domainItemDisplayItem = domainItemDisplayItem,
                        attributeColumnName = attributeColumnName,
                        onClose = { hideMoreActionsSheet() }
                    )
                }
                // Trailing gap after the last button, in addition to the row's 10dp end padding.
                Spacer(Modifier.width(10.dp))
            }
        }
    }
}

/**
 * Lists the quick actions set up for the attribute and turns a tapped row into one
 * AttributeEditorUiEvent. Every tap then closes the sheet through onClose.
 */
@Composable
private fun MoreActionsSheet(
    attributeUiState: AttributeUiState,
    sheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    onClose: () -> Unit
) {
    // With no quickActionConfig the list is empty, and the sheet opens with a title but no rows.
    val moreActions = attributeUiState.quickActionConfig?.listActions ?: emptyList()

    ResponsiveBottomSheetDialog(
        isVisible = true,
        sheetState = sheetState,
        title = text(SharedRes.strings.more_actions),
        onDismiss = { onClose() }
    ) {
        // This maps an action name to its event, passing this item's domainItemId and the
        // attribute column name where the event needs them.
        val onOptionsSelected = remember(onUiEvent, domainItemDisplayItem, attributeColumnName, onClose) {
            { actionName: String ->
                when (actionName) {
                    "LOCATE" ->
                        onUiEvent(AttributeEditorUiEvent.OnAdvanceLocateEvent)
                    "OPEN_IN_WEB_APP" -> {
                        // When the item has no web-app URL, an empty string is sent rather than
                        // skipping the event.
                        val externalUrl = domainItemDisplayItem.openInWebAppUrl ?: ""
                        onUiEvent(AttributeEditorUiEvent.OnOpenExternalUrlEvent(externalUrl = externalUrl))
                    }
                    "VIEW_ASSET_DETAILS" ->
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemId = domainItemDisplayItem.domainItemId,
                                columnName = attributeColumnName
                            )
                        )
                    "DIRECTIONS" ->
                        onUiEvent(
                            AttributeEditorUiEvent.OnAssetDirectionEvent(domainItemDisplayItem.domainItemId)
                        )
                    "REMOVE_ASSET_FROM_DOMAIN_ITEM" -> {
                        // The item id is wrapped in a one-element list, since this event takes a
                        // list of ids.
                        onUiEvent(
                            AttributeEditorUiEvent.ShowRemoveAssetFromDomainItemDialogEvent(attributeColumnName, listOf(domainItemDisplayItem.domainItemId))
                        )
                    }
                    else -> { info("Action not handled: $actionName") }
                }
                // The sheet closes after every choice, including names that fell to the else
                // branch and only logged.
                onClose()
            }
        }
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            moreActions.forEach { action ->
                item {
                    // Lookup keyed by the configured action string. When there is no entry,
                    // actionItem is null and the row has no icon.
                    val actionItem = actionButtonDetailsMap[action.action]
                    // With a null actionItem or item, name.toString() yields the text "null",
                    // which matches no branch above and is only logged before the sheet closes.
                    val onClick = remember(onOptionsSelected, actionItem) { { onOptionsSelected(actionItem?.item?.name.toString()) } }
                    CommonListItemView(
                        line1 = action.action,
                        icon = actionItem?.imageResource,
                        onClick = onClick
                    )
                }
            }
        }
    }
}
