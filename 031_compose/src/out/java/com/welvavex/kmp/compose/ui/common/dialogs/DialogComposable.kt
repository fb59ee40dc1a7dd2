/*
 * Draws a dialog described by a DialogState: a rounded panel with an optional title, a body picked
 * by the dialog type, and a right-aligned column of action buttons. DialogComposable keeps a
 * remembered working copy of the incoming state that resets whenever a new originalDialogState
 * arrives. The selectable list edits that copy, and every button sends a copy of it to
 * onActionClicked with performedAction set to that button's action. DialogTitleComposable and
 * DialogActionButton are helpers it calls, and DividerLine draws a thin full-width rule.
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
 * isInsideBottomSheet both swaps the panel color and hides the title. onItemSelected goes to the
 * list and drill-down bodies, and onActionClicked gets a state copy from each button and from the
 * drill-down body.
 */
@Composable
fun DialogComposable(
    originalDialogState: DialogState,
    isInsideBottomSheet: Boolean = false,
    onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any>) -> Unit)? = null,
    onActionClicked: (DialogState) -> Unit,
) {
    // Local copy that the selectable list updates; the action buttons read it when clicked.
    var dialogState by remember(originalDialogState) { mutableStateOf(originalDialogState) }

    // Inside a bottom sheet the panel uses the surface color rather than the background color.
    val background = if (isInsideBottomSheet) {
        ModusTheme.colors.surface
    } else {
        ModusTheme.colors.background
    }
    // The 20dp vertical padding comes before clip and background, so it stays as an uncolored gap
    // around the panel. RoundedCornerShape(2) is a percentage of the panel's smaller side: 6dp
    // corners for a panel whose smaller side is 300dp.
    CustomKeyboardDismissHandler(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 20.dp)
            .clip(RoundedCornerShape(2))
            .background(background),
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp)) {
            // In a bottom sheet the title is left out.
            if (!isInsideBottomSheet) {
                DialogTitleComposable(dialogState)
            }
            when (dialogState.dialogType) {
                DialogType.LIST_CONTENT -> {
                    // weight(1f) makes this body take the height left after the title and buttons
                    // are measured, so the buttons stay on screen when the list is long. The text
                    // and selectable bodies only take their content height.
                    Box(modifier = Modifier.weight(1f)) {
                        DialogContentComposable.ListContentComposable(dialogState, onItemSelected)
                    }
                }

                DialogType.LIST_WITH_SELECT_AND_SUBMIT -> {
                    Box {
                        // Single selection: each item is marked selected only when its itemId
                        // matches the tapped one, and a null listContent stays null. The button
                        // handlers below read the state when clicked, so they send this updated
                        // copy. The list is given originalDialogState, so its rows stay equal to
                        // its own remembered choice.
                        DialogContentComposable.ListContentWithSelectableComposable(originalDialogState) { selectedItem, _ ->
                            dialogState = dialogState.copy(
                                listContent = dialogState.listContent?.map { it.copy(isSelected = it.itemId == selectedItem?.itemId) }
                            )
                        }
                    }
                }

                DialogType.LIST_WITH_DRILL_DOWN -> {
                    Box(modifier = Modifier.weight(1f)) {
                        // The animation runs when dialogState changes, which here happens only
                        // when a new originalDialogState resets the remembered copy.
                        // transitionSpec reads the outer dialogState: ON_BACK slides the new page
                        // in from the left and the old one out to the right, and any other action
                        // does the reverse, each over 500 ms.
                        AnimatedContent(
                            targetState = dialogState,
                            transitionSpec = {
                                if (dialogState.performedAction == DialogAction.ON_BACK) {
                                    (slideInHorizontally(tween(500)) { width -> -width } togetherWith
                                            slideOutHorizontally(tween(500)) { width -> width })
                                } else {
                                    (slideInHorizontally(tween(500)) { width -> width } togetherWith
                                            slideOutHorizontally(tween(500)) { width -> -width })
                                }
                            }
                        ) { dialogState ->
                            DialogContentComposable.ListContentWithDrillDownComposable(dialogState, onItemSelected, onActionClicked)
                        }
                    }
                }

                // These three types share the plain text body, and two of them get extra dismiss
                // buttons below.
                DialogType.TEXT_INFO_CONTENT, DialogType.UNSUPPORTED_ACTION, DialogType.NETWORK_ERROR -> {
                    Box {
                        DialogContentComposable.TextContentComposable(dialogState)
                    }
                }
            }
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Buttons stack top to bottom in a fixed order: neutral, positive, then negative
                // or dismiss, then the network dismiss. Alignment.End only matters for the 100dp
                // dismiss buttons, because DialogActionButton fills the width.
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.End,
                ) {
                    if (dialogState.neutralButtonText != null) {
                        DialogActionButton(dialogState.neutralButtonText, ButtonStyle.ERROR_SOLID) {
                            // Sends the working copy, so for LIST_WITH_SELECT_AND_SUBMIT the
                            // current selection is carried back with the action.
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEUTRAL))
                        }
                    }
                    if (dialogState.positiveButtonText != null) {
                        DialogActionButton(dialogState.positiveButtonText, ButtonStyle.SECONDARY, "dialogConfirmButton") {
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.POSITIVE))
                        }
                    }
                    // UNSUPPORTED_ACTION always shows a fixed dismiss button and ignores
                    // negativeButtonText. The button still reports NEGATIVE.
                    if (dialogState.dialogType == DialogType.UNSUPPORTED_ACTION) {
                        ModusButton(
                            text = text(SharedRes.strings.dismiss),
                            style = ButtonStyle.PRIMARY,
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp)
                                .kmpTestTag("Done"),
                            onClick = {
                                onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                            }
                        )
                    } else {
                        if (dialogState.negativeButtonText != null) {
                            DialogActionButton(dialogState.negativeButtonText, ButtonStyle.SECONDARY, "dialogCancelButton") {
                                onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                            }
                        }
                    }
                    // NETWORK_ERROR adds this dismiss button after any negative button. Both
                    // report NEGATIVE, so the caller cannot tell which one was tapped.
                    if (dialogState.dialogType == DialogType.NETWORK_ERROR) {
                        ModusButton(
                            text = text(SharedRes.strings.dismiss),
                            style = ButtonStyle.SECONDARY,
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp)
                                .kmpTestTag("Network-Dialog-Dismiss"),
                            onClick = {
                                onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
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
    // With a null title nothing is drawn, not even the 16dp top padding.
    dialogState.dialogTitle?.let {
        Box(modifier = Modifier.padding(top = 16.dp)) {
            Text(
                text = it,
                modifier = Modifier,
                textAlign = TextAlign.Left,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}

/**
 * A null buttonText falls back to the cancel string. The test tag uses the first non-null of
 * testTag, buttonText and the cancel string: a neutral button with text "Delete" and no testTag is
 * tagged "Delete".
 */
@Composable
private fun DialogActionButton(
    buttonText: String?,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    testTag: String? = null,
    onAction: () -> Unit,
) {
    ModusButton(
        text = buttonText ?: text(SharedRes.strings.cancel),
        style = style,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .kmpTestTag(testTag ?: buttonText ?: text(SharedRes.strings.cancel)),
        onClick = {
            onAction.invoke()
        }
    )
}

@Composable
fun DividerLine() {
    // The line is 1dp tall and spans the full width in the theme's outlineVariant color.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}
