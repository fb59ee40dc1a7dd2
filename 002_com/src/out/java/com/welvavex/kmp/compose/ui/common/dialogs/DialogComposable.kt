/*
 * Draws a dialog from a DialogState: a title, a body chosen by the dialog type, then a column of
 * action buttons. DialogComposable keeps a remembered copy of the state that starts again whenever
 * a new state is passed in. The select-and-submit body writes the chosen item into that copy. Each
 * button hands onActionClicked a copy of the current state with performedAction set, and never
 * changes the stored state. DialogTitleComposable and DialogActionButton draw the title and the
 * full-width buttons.
 */
package com.welvavex.kmp.compose.ui.common.dialogs

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
 * Function to create the dialog from the [DialogState] passed into the method. The [onItemSelected] will be triggered
 * when someone selects an item from the list if the dialog type is [DialogType.LIST_CONTENT] or [DialogType.LIST_WITH_DRILL_DOWN]
 * The [onActionClicked] function will be executed when the user clicks on one of the 4 action buttons, positive, negative, neutral
 * or "back" from the toolbar if the dialog type is the drill down
 */
@Composable
fun DialogComposable(
    originalDialogState: DialogState,
    onItemSelected: ((DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit)? = null,
    onActionClicked: (DialogState) -> Unit
) {
    // Remembered state keyed on originalDialogState, so it starts again only when a new state is
    // passed in. The click lambdas below read it when clicked, so a
    // selection written by the select-and-submit callback is what they pass to onActionClicked.
    var dialogState by remember(originalDialogState) { mutableStateOf(originalDialogState) }
    // Modifier order matters here: the 20 dp padding is applied first, so the clip and the
    // background sit inside it. RoundedCornerShape(2) takes an Int, so the corner radius is 2
    // percent of the size, not 2 dp.
    CustomKeyboardDismissHandler(
        modifier = Modifier
            .padding(vertical = 20.dp)
            .clip(RoundedCornerShape(2))
            .background(ModusTheme.colors.background)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Draws nothing when the state has no title, so the body then starts at the top of the
            // column.
            DialogTitleComposable(dialogState)
            // The when covers five dialog types, each with its own body. The button section below
            // is drawn for every type.
            when (dialogState.dialogType) {
                DialogType.LIST_CONTENT -> {
                    // weight(1f) gives the list the height left after the title and buttons, so a
                    // long list cannot push the buttons out of the column.
                    Box(Modifier.weight(1f)) {
                        DialogContentComposable.ListContentComposable(
                            dialogState = dialogState,
                            onItemSelected = onItemSelected
                        )
                    }
                }
                // These three types share the text body. They differ only in the extra dismiss
                // buttons added further down.
                DialogType.TEXT_INFO_CONTENT, DialogType.UNSUPPORTED_ACTION, DialogType.NETWORK_ERROR -> {
                    // This Box has no weight, so it takes only the height its text needs.
                    Box {
                        DialogContentComposable.TextContentComposable(dialogState)
                    }
                }
                DialogType.LIST_WITH_DRILL_DOWN -> {
                    Box(Modifier.weight(1f)) {
                        // The transition runs each time the remembered state is replaced, which
                        // happens when a new originalDialogState arrives after a drill-down step.
                        AnimatedContent(
                            targetState = dialogState,
                            transitionSpec = {
                                if (dialogState.performedAction == DialogAction.ON_BACK) {
                                    // In transitionSpec, dialogState means the outer remembered
                                    // state, not the content parameter. For a back step, the new
                                    // page slides in from the left (offset -fullWidth) while the
                                    // old page leaves to the right, each over 500 ms.
                                    slideInHorizontally(
                                        initialOffsetX = { fullWidth -> -fullWidth },
                                        animationSpec = tween(500)
                                    ) togetherWith slideOutHorizontally(
                                        targetOffsetX = { fullWidth -> fullWidth },
                                        animationSpec = tween(500)
                                    )
                                } else {
                                    // For any other action, including a null performedAction, the
                                    // direction is reversed: the new page enters from the right
                                    // and the old page exits to the left.
                                    slideInHorizontally(
                                        initialOffsetX = { fullWidth -> fullWidth },
                                        animationSpec = tween(500)
                                    ) togetherWith slideOutHorizontally(
                                        targetOffsetX = { fullWidth -> -fullWidth },
                                        animationSpec = tween(500)
                                    )
                                }
                            }
                        ) { dialogState ->
                            DialogContentComposable.ListContentWithDrillDownComposable(
                                dialogState = dialogState,
                                onItemSelected = onItemSelected,
                                onActionClicked = onActionClicked
                            )
                        }
                    }
                }
                DialogType.LIST_WITH_SELECT_AND_SUBMIT -> {
                    Box {
                        // Marks only entries whose itemId equals the chosen item's as selected, so
                        // the list stays single-select. A null listContent maps to null and stays
                        // null. The result is stored in the remembered state and is read by the
                        // action buttons when they are clicked. The list itself is given
                        // originalDialogState, so its rows stay equal to its own remembered choice.
                        DialogContentComposable.ListContentWithSelectableComposable(dialogState = originalDialogState) { item, extraArgs ->
                            dialogState.listContent?.map {
                                // Takes the chosen item's itemId, for example 3, and marks each
                                // entry with itemId 3 as selected while clearing the flag on all
                                // others.
                                it.copy(isSelected = it.itemId == item?.itemId)
                            }.apply {
                                // Inside apply, this is the mapped list, or null when listContent
                                // was null.
                                dialogState = dialogState.copy(listContent = this)
                            }
                        }
                    }
                }
            }
            Box(modifier = Modifier.fillMaxWidth()) {
                // Alignment.End only moves the 100 dp dismiss buttons, because DialogActionButton
                // fills the full width. From top to bottom, the buttons are neutral, positive,
                // then negative or dismiss.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.End
                ) {
                    if (dialogState.neutralButtonText != null) {
                        DialogActionButton(
                            buttonText = dialogState.neutralButtonText,
                            style = ButtonStyle.ERROR_SOLID
                        ) {
                            // The neutral button uses the ERROR_SOLID style and reports NEUTRAL.
                            // It is shown only when neutral text is set.
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEUTRAL))
                        }
                    }

                    if (dialogState.positiveButtonText != null) {
                        DialogActionButton(
                            buttonText = dialogState.positiveButtonText,
                            style = ButtonStyle.SECONDARY,
                            testTag = "dialogConfirmButton"
                        ) {
                            // Uses the remembered state, so for select-and-submit the reported
                            // state carries the rows marked by the last selection.
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.POSITIVE))
                        }
                    }

                    // UNSUPPORTED_ACTION always shows a dismiss button in place of the negative
                    // one, even when negativeButtonText is set. It still reports NEGATIVE.
                    if (dialogState.dialogType == DialogType.UNSUPPORTED_ACTION) {
                        ModusButton(
                            text = text(SharedRes.strings.dismiss),
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp).kmpTestTag("Done"),
                            style = ButtonStyle.PRIMARY
                        ) {
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                        }
                    } else if (dialogState.negativeButtonText != null) {
                        DialogActionButton(
                            buttonText = dialogState.negativeButtonText,
                            style = ButtonStyle.SECONDARY,
                            testTag = "dialogCancelButton"
                        ) {
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                        }
                    }
                    // NETWORK_ERROR adds its dismiss button after any negative button. If both are
                    // shown, both report NEGATIVE.
                    if (dialogState.dialogType == DialogType.NETWORK_ERROR) {
                        ModusButton(
                            text = text(SharedRes.strings.dismiss),
                            modifier = Modifier
                                .width(100.dp)
                                .padding(vertical = 8.dp).kmpTestTag("Network-Dialog-Dismiss"),
                            style = ButtonStyle.SECONDARY
                        ) {
                            onActionClicked.invoke(dialogState.copy(performedAction = DialogAction.NEGATIVE))
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun DialogTitleComposable(dialogState: DialogState) {
    // Only a non-null title is drawn, with 16 dp of padding above it.
    dialogState.dialogTitle?.let { title ->
        Box(Modifier.padding(top = 16.dp)) {
            // Copies the theme's h5 style with the onSurface colour and bold weight, then passes
            // it to Text through also.
            ModusTheme.typography.h5.copy(
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.Bold
            ).also {
                Text(
                    text = title,
                    textAlign = TextAlign.Left,
                    style = it
                )
            }
        }
    }
}



/**
 * Draws a full-width ModusButton with 8 dp of vertical padding and calls onAction when clicked.
 */
@Composable
private fun DialogActionButton(buttonText: String?, style: ButtonStyle = ButtonStyle.PRIMARY, testTag : String? = null, onAction: () -> Unit) {
    // A null buttonText shows the shared cancel string. The test tag is chosen in order: testTag,
    // then buttonText, then the cancel string. For example, the neutral button has no testTag, so
    // its tag is its own text, while the confirm button is tagged dialogConfirmButton.
    ModusButton(
        text = buttonText ?: text(SharedRes.strings.cancel),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp).kmpTestTag(testTag ?: buttonText ?: text(SharedRes.strings.cancel)),
        style = style
    ) {
        onAction()
    }
}

@Composable
fun DividerLine(){
    HorizontalDivider(
        Modifier
            .fillMaxWidth()
            .height(1.dp), color = ModusTheme.colors.outlineVariant)
}
