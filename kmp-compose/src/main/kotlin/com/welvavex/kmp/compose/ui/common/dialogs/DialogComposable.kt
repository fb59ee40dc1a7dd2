/*
 * Renders a dialog from a DialogState: an optional title, a body picked by the dialog type, and a
 * right-aligned column of action buttons. DialogComposable keeps a remembered working copy of the
 * incoming state. The select-and-submit list writes its choice into that copy, and each action
 * button sends a copy of it back through onActionClicked with performedAction set to the button
 * pressed. Taps on rows of the plain and drill-down lists go out through onItemSelected instead.
 * The drill-down list slides between states, and the slide runs backwards when the new state
 * carries ON_BACK.
 */
package com.welvavex.kmp.compose.ui.common.dialogs

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * onItemSelected may be null and is passed only to the LIST_CONTENT and LIST_WITH_DRILL_DOWN
 * bodies. onActionClicked gets both the button presses and the drill-down body's own actions.
 */
@Composable
fun DialogComposable(
    originalDialogState: DialogState,
    onItemSelected:((item: DialogListContentItem,
                     selectedExtraKeyValues: Map<ExtraArgKey, Any?>)-> Unit)? = null,
    onActionClicked: (lastDialogState: DialogState) -> Unit,
) {
    // Remembered state keyed on originalDialogState, so it starts again only when a new state is
    // passed in. Button lambdas read it when clicked, so a click sends the selection last
    // assigned below.
    var dialogState by remember(originalDialogState) { mutableStateOf(originalDialogState) }
    // The padding comes before clip and background, so the 20dp vertical margin stays outside the
    // rounded surface. RoundedCornerShape(2) is a percent of the shorter side, so a 300dp-wide
    // dialog gets corners of about 6dp.
    CustomKeyboardDismissHandler(
        modifier = Modifier
            .padding(vertical = 20.dp)
            .clip(RoundedCornerShape(2))
            .background(ModusTheme.colors.background)
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
        ) {
            // Title Section
            DialogTitleComposable(dialogState)
            // Content Section
            when (dialogState.dialogType) {
                // weight(1f) makes the list take only the height left after the title and buttons
                // are measured. A long list then scrolls inside that space instead of pushing the
                // buttons off screen.
                DialogType.LIST_CONTENT ->
                    Box(modifier = Modifier.weight(1f)) {
                        DialogContentComposable.ListContentComposable(
                            dialogState,
                            onItemSelected
                        )
                    }

                // These text bodies sit in an unweighted Box, so they take only their own height.
                DialogType.TEXT_INFO_CONTENT,
                DialogType.UNSUPPORTED_ACTION,
                DialogType.NETWORK_ERROR ->
                    Box {
                        DialogContentComposable.TextContentComposable(dialogState)
                    }

                DialogType.LIST_WITH_DRILL_DOWN ->
                    Box(modifier = Modifier.weight(1f)) {
                        // Each new DialogState passed as targetState starts a transition. The old
                        // content stays composed with its old state until it has slid out.
                        AnimatedContent(
                            targetState = dialogState,
                            transitionSpec = {
                                if (dialogState.performedAction == DialogAction.ON_BACK) {
                                    // Inside transitionSpec, dialogState is the incoming state.
                                    // For ON_BACK the new page enters from the left (offset
                                    // -width) and the old one leaves to the right. Both slides
                                    // last 500 ms.
                                    slideInHorizontally(animationSpec = tween(500)) { width -> -width } togetherWith
                                            slideOutHorizontally(animationSpec = tween(500)) { width -> width }
                                } else {
                                    // Any other action moves forward: the new page enters from the
                                    // right and the old one leaves to the left.
                                    slideInHorizontally(animationSpec = tween(500)) { width -> width } togetherWith
                                            slideOutHorizontally(animationSpec = tween(500)) { width -> -width }
                                }
                            }
                        ) { targetState ->
                            DialogContentComposable.ListContentWithDrillDownComposable(
                                targetState,
                                onItemSelected,
                                onActionClicked
                            )
                        }

                    }

                DialogType.LIST_WITH_SELECT_AND_SUBMIT -> Box {
                    // The list is given originalDialogState, so its rows stay equal to its own
                    // remembered choice.
                    DialogContentComposable.ListContentWithSelectableComposable(
                        dialogState = originalDialogState
                    ) { item, extraKeys ->
                        // list item clicked with selection
                        dialogState = dialogState.copy(
                            listContent = dialogState.listContent?.map {
                                // Exactly the rows whose itemId equals the clicked item's id are
                                // marked selected, and all others are cleared. For ids A, B and C,
                                // clicking B gives false, true, false. If the item is null, every
                                // row with a non-null itemId is cleared. A null listContent stays
                                // null.
                                it.copy(
                                    isItemSelected = (it.itemId == item?.itemId)
                                )
                            }
                        )
                    }
                }
            }
            // Actions Section
            Box(
                modifier = Modifier
                    .fillMaxWidth(),

                ) {
                // The buttons stack top to bottom: neutral, positive, negative or dismiss, then
                // the network dismiss. DialogActionButton fills the width, so the End alignment
                // only moves the 100dp dismiss buttons.
                Column(modifier = Modifier
                    .fillMaxWidth(),
                    horizontalAlignment = Alignment.End) {
                    // The button reads the remembered dialogState when clicked, so the state it
                    // sends includes any selection made in the select-and-submit list.
                    if (dialogState.neutralButtonText != null) {
                        DialogActionButton(
                            buttonText = dialogState.neutralButtonText,
                            style = ButtonStyle.ERROR_SOLID,
                            onAction = {
                                onActionClicked(dialogState.copy(performedAction = DialogAction.NEUTRAL))
                            }
                        )
                    }

                    if (dialogState.positiveButtonText != null) {
                        // The fixed testTag lets UI tests find this button whatever its text is.
                        DialogActionButton(
                            buttonText = dialogState.positiveButtonText,
                            testTag = "dialogConfirmButton",
                            style = ButtonStyle.SECONDARY,
                            onAction = {
                                onActionClicked(dialogState.copy(performedAction = DialogAction.POSITIVE))
                            }
                        )
                    }

                    // Show Dismiss button for UNSUPPORTED_ACTION dialog
                    if (dialogState.dialogType == DialogType.UNSUPPORTED_ACTION) {
                        // For UNSUPPORTED_ACTION this dismiss button replaces the negative button
                        // even when negativeButtonText is set. It still sends NEGATIVE, the same
                        // as cancel.
                        val dismissText = text(SharedRes.strings.dismiss)
                        ModusButton(
                            text = dismissText,
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp)
                                .kmpTestTag("Done"),
                            style = ButtonStyle.PRIMARY,
                            onClick = {
                                onActionClicked(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                            }
                        )
                    } else if (dialogState.negativeButtonText != null) {
                        DialogActionButton(
                            buttonText = dialogState.negativeButtonText,
                            testTag = "dialogCancelButton",
                            style = ButtonStyle.SECONDARY,
                            onAction = {
                                onActionClicked(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                            }
                        )
                    }

                    // Unlike the unsupported-action case, this dismiss button is added after any
                    // negative button rather than in its place, so a NETWORK_ERROR state with
                    // negativeButtonText shows both buttons, and both send NEGATIVE.
                    if (dialogState.dialogType == DialogType.NETWORK_ERROR) {
                        val dismissText = text(SharedRes.strings.dismiss)
                        ModusButton(
                            text = dismissText,
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp)
                                .kmpTestTag("Network-Dialog-Dismiss"),
                            style = ButtonStyle.SECONDARY,
                            onClick = {
                                onActionClicked(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                            }
                        )
                    }

                }
            }
        }
    }
}

@Composable
fun DialogTitleComposable(dialogState: DialogState) {
    // With a null title nothing is emitted, including the 16dp top padding, so the body starts at
    // the top of the column.
    dialogState.dialogTitle?.let {
        Box(
            modifier = Modifier.padding(top = 16.dp)
        ) {
            Text(
                text = it,
                modifier = Modifier,
                textAlign = TextAlign.Left,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold,
                )
            )
        }
    }
}


/**
 * A null buttonText falls back to the shared cancel string. The test tag uses testTag first, then
 * buttonText, then the cancel string. For example, testTag null and buttonText "Retry" give the
 * tag "Retry". A null style becomes PRIMARY.
 */
@Composable
private fun DialogActionButton(
    buttonText: String?,
    style: ButtonStyle? = ButtonStyle.PRIMARY,
    testTag: String? = null,
    onAction: () -> Unit
) {
    val text = buttonText ?: text(SharedRes.strings.cancel)
    val resolvedTestTag = testTag ?: (buttonText ?: text(SharedRes.strings.cancel))
    ModusButton(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .kmpTestTag(resolvedTestTag),
        style = style ?: ButtonStyle.PRIMARY,
        onClick = { onAction() }
    )
}

@Composable
fun DividerLine() {
    // Draws a full-width, 1dp-high divider in the theme's outlineVariant color.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}
