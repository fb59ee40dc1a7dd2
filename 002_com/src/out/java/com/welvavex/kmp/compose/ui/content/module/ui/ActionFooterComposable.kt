/*
 * Draws the footer row of a domain item card: an optional unsynced icon on the left, then
 * right-aligned buttons for card actions, viewing on the map, and a "more actions" menu. One card
 * action fires as soon as its button is clicked. Two or more open a bottom sheet that lists them.
 * The more-actions button opens a second sheet whose entries come from the attribute state's quick
 * action config. Each sheet is driven by a saveable boolean flag together with a SheetState. The
 * flag is set before show() is awaited, and on close the sheet is hidden before the flag is
 * cleared. Every choice leaves through onUiEvent, onViewOnMap or a launched coroutine given the
 * platform URI handler.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.screens.ActionsSheetContent
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * onUiEvent defaults to a no-op, so without a handler the selected actions are only logged by info
 * and reach nothing.
 */
@Composable
fun ActionFooterComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    onViewOnMap: (Long) -> Unit
) {
    // With skipPartiallyExpanded set, show() opens the sheet straight to full height, with no
    // half-open stop.
    val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Because this is rememberSaveable, the open flag is restored with saved state, so an open
    // sheet is composed again after recreation.
    var showActionsSheet by rememberSaveable { mutableStateOf(false) }


    // Coroutines launched here for show and hide are bound to this composable's lifetime.
    val scope = rememberCoroutineScope()

    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(false) }

    // This is null when the item has no card footer. Null and an empty list both hide the action
    // button and the actions sheet.
    val actions = domainItemDisplayItem.cardFooter?.actionItems
    // The single-action button and the sheet both call this, so both paths send the same event,
    // pairing the action id with this item's domainItemId.
    val onActionSelected = { actionId: String ->
        info("Action selected: $actionId")
        onUiEvent(
            AttributeEditorUiEvent.DomainItemChildActionEvent(
                actionId,
                domainItemDisplayItem.domainItemId
            )
        )
    }

    Row(
        modifier = Modifier
            .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon shows only when isUnsynced() is true. The test tag lets UI tests find it.
        if (domainItemDisplayItem.isUnsynced()) {
            Image(
                painter = painterResource(imageResource = SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            //Actions button
            if (actions != null && actions.isNotEmpty()) {
                // Example: with one action, the button shows that action's own description and
                // fires it directly. With three actions, a generic take-action button opens the
                // sheet listing all three.
                if (actions.size == 1) {
                    SingleAction(
                        actions[0].description, Modifier, false, ButtonSize.X_SMALL
                    ) {
                        onActionSelected(actions[0].id)
                    }
                } else {
                    SingleAction(
                        com.welvavex.shared.resources.text(SharedRes.strings.take_action),
                        modifier = Modifier,
                        true,
                        ButtonSize.X_SMALL
                    ) {
                        // Only the first action's description is logged, even though the sheet
                        // lists every action.
                        info("Take Action clicked ${actions[0].description}")
                        scope.launch {
                            // The flag goes true first, so that ModalBottomSheet below enters
                            // composition before show() animates it in.
                            showActionsSheet = true
                            actionsSheetState.show()
                        }
                    }
                }
            }

            // Fixed 8dp gap between the action button and the map button. It is added even when no
            // action button is drawn.
            Spacer(modifier = Modifier.width(8.dp))

            //Map button
            RoundedImageButton(
                painter = painterResource(SharedRes.images.location_on),
                size = 32.dp,
                contentDescription = stringResource(SharedRes.strings.map_marker)
            ) {
                // Only the item id is passed. What the map does with it is up to the caller.
                onViewOnMap(domainItemDisplayItem.domainItemId)
            }
            Spacer(modifier = Modifier.width(8.dp))

            //More Action button
            RoundedImageButton(
                painter = painterResource(SharedRes.images.ic_more_vertical),
                size = 32.dp,
                contentDescription = stringResource(SharedRes.strings.more_actions)
            ) {
                scope.launch {
                    // Same order as the actions sheet: compose the sheet first, then await its
                    // show animation.
                    showMoreActionsSheet = true
                    moreActionsSheetState.show()
                }
            }

            // Report Actions Sheet
            if (showActionsSheet && actions != null && actions.isNotEmpty()) {
                // The actions list is checked again here because the flag can stay true from saved
                // state while the footer's actions are read fresh on each composition.
                ModalBottomSheet(
                    onDismissRequest = {
                        scope.launch {
                            actionsSheetState.hide()
                            // The flag is cleared only after hide() returns, so the exit animation
                            // plays before the sheet leaves composition. Clearing it first would
                            // remove the sheet with no animation.
                            showActionsSheet = false
                        }
                    },
                    modifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding(),
                    sheetState = actionsSheetState,
                    shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    scrimColor = ModusTheme.colors.onSurface.copy(0.32F),
                    dragHandle = null,
                    contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                    content = {
                        ActionsSheetContent(
                            actions = actions,
                            onActionSelected = { actionId ->
                                scope.launch {
                                    actionsSheetState.hide()
                                    // The selected action is dispatched only after the sheet has
                                    // finished hiding, and the flag is cleared last.
                                    onActionSelected(actionId)
                                    showActionsSheet = false
                                }
                            }
                        )
                    }
                )
            }

            if (showMoreActionsSheet) {
                // The trailing lambda is the sheet's onClose. It runs the same hide-then-clear
                // sequence as the actions sheet.
                MoreActionsSheet(
                    attributeUiState,
                    moreActionsSheetState,
                    onUiEvent,
                    domainItemDisplayItem,
                    attributeColumnName
                ) {
                    scope.launch {
                        moreActionsSheetState.hide()
                        showMoreActionsSheet = false
                    }
                }
            }
            // 10dp of trailing space after the last button.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

/**
 * A swipe or scrim dismiss, the header's close button, and every option choice, including
 * unrecognised ones, all end by calling onClose.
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
    // A separate scope, used only to launch openInWebAppCoroutine from an option tap.
    val scope = rememberCoroutineScope()

    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                showCloseButton = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        content = {
            val uriHandler = LocalUriHandler.current

            val quickActionConfig = attributeUiState.quickActionConfig
            val moreActions = quickActionConfig?.listActions ?: listOf()

            val onOptionsSelected = { action: String ->
                when (action) {
                    "DIRECTIONS" -> {
                        // Action codes are matched as exact strings. DIRECTIONS sends this item's
                        // id.
                        onUiEvent(
                            AttributeEditorUiEvent.OnAssetDirectionEvent(domainItemDisplayItem.domainItemId)
                        )
                    }

                    "LOCATE" -> {
                        // LOCATE carries no item id.
                        onUiEvent(
                            AttributeEditorUiEvent.OnAdvanceLocateEvent
                        )
                    }

                    "VIEW_ASSET_DETAILS" -> {
                        // View details passes both the item id and the attribute column name this
                        // footer was given.
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemId = domainItemDisplayItem.domainItemId,
                                attributeName = attributeColumnName
                            )
                        )
                    }

                    "OPEN_IN_WEB_APP" -> {
                        // openInWebAppCoroutine is launched in a coroutine, with the display item
                        // and the current URI handler.
                        scope.launch {
                            openInWebAppCoroutine(domainItemDisplayItem, uriHandler)
                        }
                    }

                    else -> {
                        // Unknown codes are only logged, but the sheet still closes.
                        info("Action not handled: $action")
                    }
                }
                onClose()
            }
            LazyColumn(
                modifier = Modifier.background(color = ModusTheme.colors.surface),
                contentPadding = PaddingValues(bottom = 20.dp)
            ) {
                // One lazy item per configured action, in list order. Each gets the shared
                // selection callback.
                for (action in moreActions) {
                    item {
                        moreActionItem(action, onOptionsSelected)
                    }
                }
            }
        }
    )
}
