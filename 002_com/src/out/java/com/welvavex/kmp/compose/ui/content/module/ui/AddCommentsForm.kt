/*
 * Renders an add-comment form that picks its container from the window width class. Compact widths
 * get a modal bottom sheet and wider windows get a dialog, with the same FormContent inside
 * either. Content owns the comment text and the private flag as saveable state and passes the
 * MutableState objects down, so FormContent reads and writes the caller's state directly. The form
 * holds an optional private toggle, a comment field, an attachment list supplied by the caller and
 * a footer button. That button hands isPrivate, the text and initialCommentId to onSave.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

/**
 * Shared KMP implementation of the Add Comments Form UI component.
 * This component uses Moko Resources for strings and images. It is shown as a
 * bottom sheet on compact screens and as a dialog otherwise.
 */
object AddCommentsForm {

    /**
     * Entry point for the form. sheetState is only used in the compact branch. initialCommentId is
     * never changed here and is passed unchanged to both onAttachClicked and onSave.
     */
    @Composable
    fun Content(
        sheetState: SheetState,
        canAddPrivateComment: Boolean,
        initialCommentId: Long,
        attachments: List<AttachmentListDisplayItem>,
        onClose: () -> Unit,
        onSave: (Boolean, String, Long) -> Unit,
        onAttachClicked: (Long) -> Unit,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit
    ) {
        // Both states are created here, above the sheet/dialog branch. If the width class changes
        // while the form is open, for example on rotation, the typed text and toggle survive the
        // switch of container. rememberSaveable also restores them after a configuration change.
        val comment = rememberSaveable { mutableStateOf("") }
        val isPrivate = rememberSaveable { mutableStateOf(false) }

        // This is read during composition, so resizing the window can move the form between the
        // sheet and the dialog on the next recomposition.
        val screenWidth = calculateWindowSizeClass().widthSizeClass

        // The keyboard controller can be null on platforms without one. FormContent calls it with
        // a safe call.
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        if (screenWidth == WindowWidthSizeClass.Compact) {
            // A swipe-down or a scrim tap invokes onClose without saving. The zero content insets
            // stop the sheet from adding system-bar padding around the form.
            ModalBottomSheet(
                onDismissRequest = onClose,
                sheetState = sheetState,
                dragHandle = {
                    DragHandleWithTitleAndClose(
                        title = text(SharedRes.strings.add_comment), onClose = onClose)
                },
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
            ) {
                FormContent(
                    screenWidth,
                    canAddPrivateComment,
                    focusManager,
                    keyboardController,
                    comment,
                    attachments,
                    onAttachmentAction,
                    onClose,
                    isPrivate,
                    onAttachClicked,
                    initialCommentId,
                    onSave
                )
            }
        } else {
            // Back press and outside taps are both turned off. The dialog therefore closes through
            // the header's close action, or whatever the caller does in onClose or onSave.
            Dialog(
                onDismissRequest = { onClose() },
                properties = DialogProperties(
                    dismissOnBackPress = false, dismissOnClickOutside = false
                )
            ) {
                FormContent(
                    screenWidth,
                    canAddPrivateComment,
                    focusManager,
                    keyboardController,
                    comment,
                    attachments,
                    onAttachmentAction,
                    onClose,
                    isPrivate,
                    onAttachClicked,
                    initialCommentId,
                    onSave
                )
            }
        }
    }

    /**
     * Lays out the form body for both containers. It branches on screenWidth only for sizing, the
     * header row and the footer divider.
     */
    @Composable
    private fun FormContent(
        screenWidth: WindowWidthSizeClass,
        canAddPrivateComment: Boolean,
        focusManager: FocusManager,
        keyboardController: SoftwareKeyboardController?,
        commentState: MutableState<String>,
        attachments: List<AttachmentListDisplayItem>,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit,
        onClose: () -> Unit,
        isPrivateState: MutableState<Boolean>,
        onAttachClicked: (Long) -> Unit,
        initialCommentId: Long,
        onSave: (Boolean, String, Long) -> Unit
    ) {
        // These are property delegates over the states owned by Content. Assigning comment or
        // isPrivate writes straight into that shared state and triggers recomposition.
        var comment by commentState
        var isPrivate by isPrivateState
        // The Box stacks the scrolling Column and the footer. The footer is aligned to the bottom
        // over the Column, and the Column's 68dp bottom padding keeps the last rows from being
        // hidden beneath the add button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surfaceContainerLowest)
                .kmpTestTag("addCommentsFormBottomSheet")
                .then(
                    if (screenWidth == WindowWidthSizeClass.Compact) {
                        // In the sheet the form stretches to the full available height, so the
                        // footer sits at the sheet's bottom edge.
                        Modifier.fillMaxHeight()
                    } else {
                        // In the dialog the height is capped at 600dp. The attachment list scrolls
                        // inside that cap instead of growing the dialog.
                        Modifier.heightIn(max = 600.dp)
                    }
                )
        ) {
            Column(modifier = Modifier.fillMaxSize().padding(bottom = 68.dp)) {
                // The compact sheet already shows the title and close control as its drag handle.
                // The header row is added only for the dialog so the control is not duplicated.
                if (screenWidth != WindowWidthSizeClass.Compact) {
                    Row(
                        modifier = Modifier.fillMaxWidth().height(60.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        DragHandleWithTitleAndClose(
                            title = text(SharedRes.strings.add_comment), onClose = onClose)
                    }
                }
                // When private comments are not allowed the toggle is never shown, so isPrivate
                // keeps its initial false and onSave receives false.
                if (canAddPrivateComment) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(SharedRes.strings.make_private),
                            textAlign = TextAlign.Center,
                            style = ModusTheme.typography.h6.copy(
                                color = ModusTheme.colors.onSurface, fontWeight = FontWeight.Bold
                            )
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The label mirrors the switch: it shows the yes string while
                            // isPrivate is true and the no string otherwise.
                            Text(
                                text = if (isPrivate) stringResource(SharedRes.strings.yes)
                                else stringResource(SharedRes.strings.no)
                            )
                            Switch(
                                checked = isPrivate,
                                onCheckedChange = { isPrivate = it },
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
                Text(
                    text = stringResource(SharedRes.strings.dpd_workflow_comment_domain_item_displayname),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    textAlign = TextAlign.Center,
                    style = ModusTheme.typography.h6.copy(
                        color = ModusTheme.colors.onSurface, fontWeight = FontWeight.Bold
                    )
                )
                // The IME Done action only clears focus and hides the keyboard; it does not
                // submit. The field is fixed at 180dp tall, shows at most 5 lines and scrolls
                // beyond that.
                ModusOutlineTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier.fillMaxWidth().height(180.dp).padding(16.dp),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    }),
                    maxLines = 5
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(SharedRes.strings.add_attachment),
                        modifier = Modifier,
                        style = ModusTheme.typography.h6.copy(
                            color = ModusTheme.colors.onSurface, fontWeight = FontWeight.Bold
                        )
                    )
                    // Adding an attachment is delegated to the caller with initialCommentId. This
                    // form does not change the attachments list itself; new items appear only when
                    // the caller recomposes it with an updated list.
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        modifier = Modifier,
                        icon = SharedRes.images.ic_plus,
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL,
                        onClick = {
                            onAttachClicked(initialCommentId)
                        }
                    )
                }
                // Attachment list
                val listState = rememberLazyListState()
                // fillMaxSize inside the Column gives the list whatever height remains after the
                // rows above. In the dialog that remainder is bounded by the 600dp cap.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().kmpTestTag("attachmentList"),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Items are keyed by position because no key is given. Each row reports its
                    // actions through onAttachmentAction as a TypeViewAttachmentsUIEvent.
                    items(attachments) { attachment ->
                        AttachmentItem(
                            attachmentItem = attachment,
                            onAction = onAttachmentAction,
                            onAttachmentRemoved = {})
                    }
                }
            }

            // Bottom Button or Footer
            Column(
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
            ) {
                // The hairline divider separates the footer from the list only in the sheet
                // layout.
                if (screenWidth == WindowWidthSizeClass.Compact) {
                    HorizontalDivider(
                        thickness = Dp.Hairline,
                        color = ModusTheme.colors.modusDividerColor
                    )
                }
                // The button is enabled as soon as the text is non-empty, so whitespace-only input
                // such as a single space still enables it. The click only calls onSave. It does
                // not clear the fields or close the container, so any reset or dismissal is up to
                // the caller.
                ModusButton(
                    text = text(SharedRes.strings.add),
                    modifier = Modifier.padding(
                        start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp
                    ).fillMaxWidth().kmpTestTag("addCommentButton"),
                    enabled = comment.isNotEmpty(),
                    onClick = {
                        onSave(
                            isPrivate, comment, initialCommentId
                        )
                    },
                )
            }
        }
    }
}
