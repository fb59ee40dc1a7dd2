/*
 * Shows a bottom-sheet form where the user writes a comment, can mark it private and sees the
 * attachments passed in, then reports the result through callbacks. Content keeps the comment text
 * and private flag in saveable state and checks whether the window width is Compact. It passes
 * these values and their setters to the private ContentBody, which draws the fields but holds no
 * form state of its own: each edit goes up through a setter and comes back as a new parameter on
 * recomposition. Saving, closing, attaching and attachment events all go to the caller's lambdas,
 * and initialCommentId is passed through to them unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.SheetState
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentItemCard
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource

/**
 * Groups the form's composables under one name and holds no state of its own.
 */
object AddCommentsForm {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class, ExperimentalComposeUiApi::class)
    @Composable
    fun Content(
        sheetState: SheetState,
        canAddPrivateComment: Boolean,
        initialCommentId: Long,
        attachments: List<AttachmentListDisplayItem>,
        onClose: () -> Unit,
        onSave: (isPrivate: Boolean, comment: String, initialCommentId: Long) -> Unit,
        onAttachClicked: (parentCommentId: Long) -> Unit,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit
    ) {
        // rememberSaveable keeps the typed text across recomposition and configuration changes. It
        // starts empty, so the bottom Add button is disabled at first because it is only enabled
        // when the comment is not empty.
        var comment by rememberSaveable { mutableStateOf("") }
        // Defaults to not private. When canAddPrivateComment is false the switch is never drawn,
        // so this stays false and onSave always receives false.
        var isPrivate by rememberSaveable { mutableStateOf(false) }

        // Compact width is treated as a phone; Medium and Expanded widths count as a tablet. This
        // choice decides the sheet height and whether the divider above the Add button is shown.
        val windowSizeClass = calculateWindowSizeClass()
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        // The keyboard controller can be null, so the Done action below calls hide() with a null
        // check. The focus manager is always present.
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current

        // The sheet is always asked to be visible. The close button only calls onClose, so the
        // sheet goes away only when the caller reacts to that callback.
        ResponsiveBottomSheetDialog(
            visible = true,
            sheetState = sheetState,
            title = text(SharedRes.strings.add_comment),
            onCloseClicked = {
                onClose()
            }
        ) {
            // Passes the current values together with setters that write back into the saveable
            // state above, so the values survive recomposition inside the sheet.
            ContentBody(
                isTablet = isTablet,
                canAddPrivateComment = canAddPrivateComment,
                focusManager = focusManager,
                keyboardController = keyboardController,
                comment = comment,
                onCommentChange = { comment = it },
                attachments = attachments,
                onAttachmentAction = onAttachmentAction,
                isPrivate = isPrivate,
                onPrivateChange = { isPrivate = it },
                onAttachClicked = onAttachClicked,
                initialCommentId = initialCommentId,
                onSave = onSave
            )
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun ContentBody(
        isTablet: Boolean,
        canAddPrivateComment: Boolean,
        focusManager: FocusManager,
        keyboardController: SoftwareKeyboardController?,
        comment: String,
        onCommentChange: (String) -> Unit,
        attachments: List<AttachmentListDisplayItem>,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit,
        isPrivate: Boolean,
        onPrivateChange: (Boolean) -> Unit,
        onAttachClicked: (parentCommentId: Long) -> Unit,
        initialCommentId: Long,
        onSave: (isPrivate: Boolean, comment: String, initialCommentId: Long) -> Unit
    ) {
        // A Box lets the Add button column below be aligned to the bottom and drawn over the
        // scrolling content instead of being placed after it.
        Box(
            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surfaceContainerLowest)
                .kmpTestTag("addCommentsFormBottomSheet")
                .then(
                    if (!isTablet) {
                        // On phones the sheet takes the full available height. On tablets it is
                        // only as tall as its content, up to 600dp.
                        Modifier.fillMaxHeight()
                    } else {
                        Modifier.heightIn(max = 600.dp)
                    }
                )
        ) {
            // Bottom padding leaves room for the "Add" button pinned at the bottom
            Column(modifier = Modifier.fillMaxSize().padding(bottom = 68.dp)) {
                // The private toggle row is only shown to callers that allow private comments.
                if (canAddPrivateComment) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Left part of the row
                        Text(
                            text = stringResource(SharedRes.strings.make_private),
                            textAlign = TextAlign.Center,
                            style = ModusTheme.typography.h6.copy(
                                color = ModusTheme.colors.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                        )

                        // Right part of the row
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Shows the yes or no string for the current isPrivate value, next to
                            // the switch.
                            Text(
                                text = if (isPrivate) stringResource(SharedRes.strings.yes) else stringResource(SharedRes.strings.no)
                            )
                            // The switch only forwards the new value. It shows the change only
                            // after the parent updates isPrivate and this row recomposes.
                            Switch(
                                checked = isPrivate,
                                onCheckedChange = {
                                    onPrivateChange(it)
                                },
                                modifier = Modifier.padding(16.dp),
                                colors = SwitchDefaults.colors(
                                    uncheckedThumbColor = Color.White,
                                    uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest
                                )
                            )
                        }
                    }
                }

                // Heading above the comment text field.
                Text(
                    text = stringResource(SharedRes.strings.dpd_workflow_comment_domain_item_displayname),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    textAlign = TextAlign.Center,
                    style = ModusTheme.typography.h6.copy(
                        color = ModusTheme.colors.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The 16dp padding is applied after the 180dp height, so it falls inside that
                // height and leaves 148dp for the field itself, which shows at most 5 lines. The
                // Done key clears focus and hides the keyboard but does not save.
                ModusOutlineTextField(
                    value = comment,
                    onValueChange = {
                        onCommentChange(it)
                    },
                    modifier = Modifier.fillMaxWidth()
                        .height(180.dp)
                        .padding(16.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            keyboardController?.hide()
                        }
                    ),
                    maxLines = 5
                )

                // Row for "Add Attachment" header and "Add" button
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Heading for the attachment section, placed opposite the small add button.
                    Text(
                        text = stringResource(SharedRes.strings.add_attachment),
                        modifier = Modifier,
                        style = ModusTheme.typography.h6.copy(
                            color = ModusTheme.colors.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // Passes initialCommentId as the parent comment id. The form does not add
                    // attachments itself; new items only appear when the caller supplies a new
                    // attachments list.
                    ModusButton(text = text(SharedRes.strings.add), onClick = {
                        onAttachClicked(initialCommentId)
                    }, modifier = Modifier, type = ButtonType.PILL, size = ButtonSize.X_SMALL, resource = SharedRes.images.ic_plus)
                }

                // The scroll position is remembered across recomposition but not saved, so it
                // resets when the state is recreated.
                val listState = rememberLazyListState()

                // fillMaxSize makes the list take the space left in the column. The column's 68dp
                // bottom padding keeps the last cards from being hidden under the pinned Add
                // button.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().kmpTestTag("attachmentList"),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    state = listState
                ) {
                    // Items are keyed by their position in the list because no key is given. Each
                    // card is read-only here: no action item, no dropdown entries, and no download
                    // or upload progress. Its events still go to onAttachmentAction.
                    items(attachments) { attachment ->
                        TypeViewAttachmentItemCard(
                            fileId = attachment.fileId,
                            attachmentId = attachment.attachmentId,
                            filePath = attachment.filePath,
                            originalFileName = attachment.originalFileName,
                            displayFileSize = attachment.fileSize,
                            modifiedOn = attachment.modifiedOn,
                            createdBy = attachment.createdBy,
                            lastModifiedBy = attachment.lastModifiedBy,
                            showActionItem = false,
                            dropDownItemsCount = 0,
                            selectedItemIndex = null,
                            isFileDownloading = false,
                            isFileUploading = false,
                            onEvent = onAttachmentAction
                        )
                    }
                }
            }

            // Aligned to the bottom of the Box and drawn on top of the content column above. Its
            // height, made of 10dp vertical padding on each side plus the button, is what the 68dp
            // bottom padding makes room for.
            Column(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
                // Divider
                if (!isTablet) {
                    // The hairline divider separates the pinned button from the content on phones
                    // only.
                    HorizontalDivider(
                        thickness = Dp.Hairline,
                        color = ModusTheme.colors.modusDividerColor
                    )
                }
                // isNotEmpty enables the button for any text at all, including a comment that is
                // only a space. On click it sends the current private flag, text and
                // initialCommentId. The form does not clear its own state after saving, so the
                // caller decides what happens next.
                ModusButton(
                    text = text(SharedRes.strings.add),
                    modifier = Modifier.padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                        .fillMaxWidth()
                        .kmpTestTag("addCommentButton"),
                    icon = null,
                    enabled = comment.isNotEmpty(),
                    onClick = {
                        onSave(isPrivate, comment, initialCommentId)
                    }
                )
            }
        }
    }
}
