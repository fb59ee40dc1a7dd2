/*
 * Draws the footer row of a domain item card, with an unsynced marker, a take-action control, a
 * map button and an overflow button, and hosts two modal bottom sheets. Each sheet is driven by a
 * saveable Boolean flag paired with a SheetState. Opening sets the flag and then animates show().
 * Closing animates hide() and then clears the flag, so the sheet leaves composition only after it
 * has slid away. Chosen actions become AttributeEditorUiEvent values sent to onUiEvent, and
 * MoreActionsSheet maps quick action names to events before closing itself.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.CommonListItemView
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
 * Renders the action footer for a domain item list item, including an optional "Take Action"
 * button, a map-marker icon, and a "more actions" overflow button. Two modal bottom sheets are
 * managed inside this composable: one for the primary list actions and one for secondary "more" actions.
 *
 * @param attributeUiState Current UI state containing quick action configuration.
 * @param onUiEvent Callback invoked with [AttributeEditorUiEvent] values in response to user actions.
 * @param domainItemDisplayItem The domain item data driving which actions are shown.
 * @param attributeColumnName The attribute column name used when navigating to asset details.
 * @param onViewOnMap Callback invoked with the domain item ID when the user taps the map-marker button.
 */
@Composable
fun ActionFooterComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    onViewOnMap: (Long) -> Unit,
) {
    // With skipPartiallyExpanded set, show() opens the sheet straight to full height with no
    // half-expanded stop.
    val actionsSheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This flag decides whether the actions ModalBottomSheet is in composition at all. The
    // SheetState only animates a sheet that is already composed.
    val showActionsSheet = rememberSaveable { mutableStateOf(value = false) }
    // This scope runs the suspending show() and hide() calls from click and dismiss handlers. It
    // is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()
    val moreActionsSheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showMoreActionsSheet = rememberSaveable { mutableStateOf(value = false) }
    val cardFooter = domainItemDisplayItem.cardFooter
    // This is null when the item has no cardFooter. A null list and an empty list both hide the
    // take-action control.
    val actions = cardFooter?.actionItems
    // The single-action button and the actions sheet share this handler, which pairs the chosen
    // action id with this item's domainItemId.
    val onActionSelected = { actionId: String ->
        info(message = "Action selected: $actionId")
        onUiEvent(
            AttributeEditorUiEvent.DomainItemChildActionEvent(
                actionId = actionId,
                domainItemId = domainItemDisplayItem.domainItemId,
            ),
        )
    }
    Row(
        modifier =
            Modifier
                .padding(
                    start = 10.dp,
                    top = 0.dp,
                    end = 10.dp,
                    bottom = 10.dp,
                )
                .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The unsynced icon appears only for items flagged isUnsynced and sits at the start of the
        // row.
        if (domainItemDisplayItem.isUnsynced) {
            Image(
                modifier = Modifier.kmpTestTag("Unsynced Icon"),
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
            )
        }
        Spacer(modifier = Modifier.weight(weight = 1f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Comparing with true treats null as false. After this check, actions is smart-cast to
            // non-null inside the block.
            if (actions?.isNotEmpty() == true) {
                // With exactly one action, the button fires it directly and no sheet is used. For
                // example, [A] shows A.description, or an empty label when that is null, and a
                // click calls onActionSelected(A.id).
                if (actions.size == 1) {
                    SingleAction(
                        label = actions[0].description.orEmpty(),
                        modifier = Modifier,
                        size = ButtonSize.X_SMALL,
                        onClick = { onActionSelected(actions[0].id) },
                    )
                } else {
                    // With two or more actions, a generic label with an expand icon opens the
                    // sheet that lists them all.
                    val takeActionText = text(resource = SharedRes.strings.take_action)
                    SingleAction(
                        label = takeActionText,
                        modifier = Modifier,
                        showExpandIcon = true,
                        size = ButtonSize.X_SMALL,
                        onClick = {
                            info(message = "Take Action clicked ${actions[0].description}")
                            scope.launch {
                                // The flag is set before show() so that the ModalBottomSheet is
                                // composed by the time the animation runs.
                                showActionsSheet.value = true
                                actionsSheetState.show()
                            }
                        },
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The map button passes only this item's domainItemId to onViewOnMap.
            RoundedImageButton(
                buttonImage = painterResource(SharedRes.images.location_on),
                buttonSize = 32.dp,
                onClick = { onViewOnMap(domainItemDisplayItem.domainItemId) },
                contentDescription = stringResource(SharedRes.strings.map_marker),
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The overflow button is always shown, whether or not the item has card actions.
            RoundedImageButton(
                buttonImage = painterResource(SharedRes.images.ic_more_vertical),
                buttonSize = 32.dp,
                onClick = {
                    scope.launch {
                        showMoreActionsSheet.value = true
                        moreActionsSheetState.show()
                    }
                },
                contentDescription = stringResource(SharedRes.strings.more_actions),
            )
            // The non-empty check is repeated, so the sheet is not composed if the actions list
            // becomes empty while the flag is still set.
            if (showActionsSheet.value && actions?.isNotEmpty() == true) {
                ModalBottomSheet(
                    onDismissRequest = {
                        scope.launch {
                            // hide() is awaited before the flag is cleared, so the sheet animates
                            // out instead of vanishing when it leaves composition.
                            actionsSheetState.hide()
                            showActionsSheet.value = false
                        }
                    },
                    modifier =
                        Modifier
                            .statusBarsPadding()
                            .displayCutoutPadding(),
                    sheetState = actionsSheetState,
                    shape = RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomEnd = 0.dp,
                        bottomStart = 0.dp,
                    ),
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = null,
                    contentWindowInsets =
                    {
                        ModalBottomSheetWindowInsetsHack.current
                    },
                ) {
                    // On selection, the sheet is hidden first, then removed, and only then is the
                    // action dispatched. The event therefore reaches onUiEvent after the sheet has
                    // closed.
                    ActionsSheetContent(
                        actions = actions,
                        onSelected = { selected ->
                            scope.launch {
                                actionsSheetState.hide()
                                showActionsSheet.value = false
                                onActionSelected(selected)
                            }
                        },
                    )
                }
            }
            // MoreActionsSheet gets an onClose that follows the same order of hide and then clear
            // the flag as the actions sheet.
            if (showMoreActionsSheet.value) {
                MoreActionsSheet(
                    attributeUiState = attributeUiState,
                    sheetState = moreActionsSheetState,
                    onUiEvent = onUiEvent,
                    domainItemDisplayItem = domainItemDisplayItem,
                    attributeColumnName = attributeColumnName,
                    onClose = {
                        scope.launch {
                            moreActionsSheetState.hide()
                            showMoreActionsSheet.value = false
                        }
                    },
                )
            }
            // The trailing 10dp spacer keeps the last button off the row's end edge.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

/**
 * Lists the quick actions from attributeUiState.quickActionConfig in a modal sheet whose header
 * has a title and a close button. The same onClose serves three cases: a dismiss request, the
 * header's close button and every option click. A selection is matched by name against a fixed set
 * of strings, turned into the matching AttributeEditorUiEvent for this item, and followed by
 * onClose.
 */
@Composable
private fun MoreActionsSheet(
    attributeUiState: AttributeUiState,
    sheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(resource = SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose,
            )
        },
        contentWindowInsets = {
            ModalBottomSheetWindowInsetsHack.current
        },
    ) {
        val localUriHandler = LocalUriHandler.current
        // A missing quickActionConfig or listActions gives an empty list, so the sheet shows only
        // its header.
        val moreActions: List<QuickActionItem> =
            attributeUiState.quickActionConfig?.listActions ?: emptyList()
        // The option name is matched as a plain string, and names that match no case are only
        // logged. onClose runs after the when block, so every selection closes the sheet, handled
        // or not.
        val onOptionsSelected = { actionName: String ->
            when (actionName) {
                "OPEN_IN_WEB_APP" -> {
                    // A null openInWebAppUrl is sent as an empty string rather than skipping the
                    // event.
                    val externalUrl = domainItemDisplayItem.openInWebAppUrl ?: ""
                    onUiEvent(
                        AttributeEditorUiEvent.OnOpenExternalUrlEvent(
                            url = externalUrl,
                        )
                    )
                }

                "VIEW_ASSET_DETAILS" -> {
                    // Asset details navigation needs the caller's attributeColumnName as well as
                    // the item id.
                    onUiEvent(
                        AttributeEditorUiEvent.DomainItemSelectedEvent(
                            internalId = domainItemDisplayItem.domainItemId,
                            columnName = attributeColumnName,
                        ),
                    )
                }

                "DIRECTIONS" -> {
                    onUiEvent(
                        AttributeEditorUiEvent.OnAssetDirectionEvent(
                            domainItemId = domainItemDisplayItem.domainItemId,
                        ),
                    )
                }

                "LOCATE" -> {
                    // The locate event carries no item data, unlike the other branches.
                    onUiEvent(
                        AttributeEditorUiEvent.OnAdvanceLocateEvent
                    )
                }

                else -> {
                    info(message = "Action not handled: $actionName")
                }
            }
            onClose()
        }
        LazyColumn(
            modifier = Modifier.background(color = ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp),
        ) {
            // Each configured quick action becomes one lazy item, kept in configuration order.
            moreActions.forEach { quickAction ->
                item {
                    // The display details come from looking up the action string in
                    // actionButtonDetailsMap. If the lookup misses, there is no left image, and
                    // item?.name.toString() yields the text "null". That text then falls to the
                    // else branch, where it is logged, and the sheet closes. The row's label is
                    // always the raw quickAction.action string.
                    val actionItem = actionButtonDetailsMap[quickAction.action]
                    CommonListItemView(
                        text = quickAction.action,
                        leftImageResource = actionItem?.imageResource,
                        onClick = { onOptionsSelected(actionItem?.item?.name.toString()) },
                    )
                }
            }
        }
    }
}
