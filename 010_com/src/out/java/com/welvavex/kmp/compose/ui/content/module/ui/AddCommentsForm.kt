/*
 * Shows a form for writing a comment, optionally marking it private and managing its attachments.
 * On compact-width windows it appears in a modal bottom sheet; on wider windows it appears in a
 * dialog. Content holds the comment text and private flag in saveable state and picks the
 * container from the window width class. It hands the values and their setters to FormContent,
 * which draws the same form in both containers. Attach, save and attachment-row events go straight
 * out through callbacks that carry initialCommentId. AttachmentListItemCell draws one attachment
 * row and reports view and delete taps as TypeViewAttachmentsUIEvent values.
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
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.AttachmentListItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.OtherMediaThumbnailComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.PhotoThumbnailComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.VideoThumbnailComposable
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear

/**
 * Groups the form's composables so callers reach the entry point as AddCommentsForm.Content, while
 * the layout helper stays private.
 */
object AddCommentsForm {
    /**
     * Callers supply the sheet state, the permission for private comments, the comment id and the
     * attachment list; the form never mutates the list and only reports user actions through the
     * callbacks.
     */
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun Content(
        sheetState: SheetState,
        canAddPrivateComment: Boolean,
        initialCommentId: Long,
        attachments: List<AttachmentListDisplayItem>,
        onClose: () -> Unit,
        onSave: (isPrivate: Boolean, text: String, initialCommentId: Long) -> Unit,
        onAttachClicked: (commentId: Long) -> Unit,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit
    ) {
        // The text and the private flag live here, above the container choice, so both branches
        // read the same state; rememberSaveable also keeps them across configuration changes. Both
        // start as an empty string and false.
        var comment by rememberSaveable { mutableStateOf("") }
        var isPrivate by rememberSaveable { mutableStateOf(false) }

        // The width class is recalculated on recomposition, so a resize that crosses the Compact
        // boundary swaps sheet and dialog while the saved text and flag survive.
        val windowSizeClass = calculateWindowSizeClass()
        // Any width class other than Compact, meaning Medium or Expanded, counts as a tablet
        // layout.
        val isTablet =
            windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
        // May be null when no software keyboard controller is available, which is why the Done
        // action calls hide with a safe call.
        val keyboard = LocalSoftwareKeyboardController.current

        val focusManager = LocalFocusManager.current
        // Compact width uses the bottom sheet, whose drag handle slot carries the title and close
        // button.
        if (!isTablet) {
            // Swiping the sheet away or tapping the scrim calls onClose, the same callback as the
            // close button.
            ModalBottomSheet(
                onDismissRequest = onClose,
                sheetState = sheetState,
                dragHandle = {
                    DragHandleWithTitleAndClose(
                        title = text(SharedRes.strings.add_comment),
                        showClose = true,
                        onClose = onClose
                    )
                },
                contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current }
            ) {
                // Arguments are positional and must follow FormContent's parameter order; the two
                // lambdas write back into the state declared above.
                FormContent(
                    isTablet,
                    canAddPrivateComment,
                    focusManager,
                    keyboard,
                    comment,
                    { comment = it },
                    attachments,
                    onAttachmentAction,
                    onClose, isPrivate,
                    { isPrivate = it }, onAttachClicked, initialCommentId,
                    onSave
                )
            }
        } else {
            // With both flags false, back presses and taps outside do not dismiss the dialog, so
            // text typed so far is not lost to a stray tap; the header close button still calls
            // onClose.
            val properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )

            // The dialog has no drag handle slot, so FormContent draws its own header when
            // isTablet is true.
            Dialog(
                onDismissRequest = { onClose() },
                properties = properties
            ) {
                // Same call as in the sheet branch, so both containers show the same form and
                // share one state.
                FormContent(
                    isTablet,
                    canAddPrivateComment,
                    focusManager,
                    keyboard,
                    comment,
                    { comment = it },
                    attachments,
                    onAttachmentAction,
                    onClose, isPrivate,
                    { isPrivate = it }, onAttachClicked, initialCommentId,
                    onSave
                )
            }
        }
    }
    /**
     * Stateless layout: every value comes in as a parameter and every change goes out through a
     * callback, so the state stays owned by Content.
     */
    @Composable
    private fun FormContent(
        isTablet: Boolean,
        canAddPrivateComment: Boolean,
        focusManager: FocusManager,
        keyboard: SoftwareKeyboardController?,
        comment: String,
        onCommentChange: (String) -> Unit,
        attachments: List<AttachmentListDisplayItem>,
        onAttachmentAction: (TypeViewAttachmentsUIEvent) -> Unit,
        onClose: () -> Unit,
        isPrivate: Boolean,
        onPrivateChange: (Boolean) -> Unit,
        onAttachClicked: (commentId: Long) -> Unit,
        initialCommentId: Long,
        onSave: (isPrivate: Boolean, text: String, initialCommentId: Long) -> Unit
    ) {
        // The Box stacks two layers: a column holding the scrolling content and a bottom-aligned
        // column holding the Add button over the 68 dp left free below it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surfaceContainerLowest)
                .kmpTestTag("addCommentsFormBottomSheet")
                .then(
                    if (!isTablet) {
                        // Inside the sheet the form fills the available height so the Add button
                        // sits at the bottom of the sheet.
                        Modifier.fillMaxHeight()
                    } else {
                        // In the dialog the height is capped at 600 dp so the form does not
                        // stretch to the full window height on large screens.
                        Modifier.heightIn(max = 600.dp)
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {

            // Leaves room for the add button pinned to the bottom
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 68.dp)
            ) {
                // Only the dialog needs this header; in the sheet the same title and close button
                // come from the drag handle.
                if (isTablet) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        DragHandleWithTitleAndClose(
                            title = text(SharedRes.strings.add_comment),
                            showClose = true,
                            content = {},
                            onClose = onClose
                        )
                    }
                }
                // When private comments are not allowed the switch is never drawn, so nothing
                // calls onPrivateChange and onSave receives the initial false.
                if (canAddPrivateComment) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            stringResource(SharedRes.strings.make_private),
                            textAlign = TextAlign.Center,
                            style = ModusTheme.typography.h6.copy(
                                color = ModusTheme.colors.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The Yes or No label follows the switch, so it changes each time the
                            // switch is flipped.
                            Text(
                                if (isPrivate) {
                                    stringResource(SharedRes.strings.yes)
                                } else {
                                    stringResource(SharedRes.strings.no)
                                }
                            )

                            // The switch reports the new value upward and shows whatever isPrivate
                            // Content passes back, so it is fully controlled by the hoisted state.
                            Switch(
                                checked = isPrivate,
                                onCheckedChange = { value ->
                                    onPrivateChange(value)
                                },
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
                // Section heading above the text field.
                Text(
                    stringResource(SharedRes.strings.dpd_workflow_comment_domain_item_displayname),
                    modifier = Modifier.padding(
                        horizontal = 16.dp
                    ),
                    textAlign = TextAlign.Center,
                    style = ModusTheme.typography.h6.copy(
                        color = ModusTheme.colors.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The field is 180 dp tall, with 16 dp padding taken from that height on each
                // side, and shows at most 5 lines. Each edit goes up through onCommentChange, and
                // the new value returns as comment on recomposition.
                ModusOutlineTextField(
                    value = comment,
                    onValueChange = onCommentChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .padding(16.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            keyboard?.hide()
                        }
                    ),
                    maxLines = 5
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(SharedRes.strings.add_attachment),
                        modifier = Modifier,
                        style = ModusTheme.typography.h6.copy(
                            color = ModusTheme.colors.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // The attach button passes initialCommentId, the same id onSave later
                    // receives, so the caller can tie new attachments to the comment being
                    // written.
                    ModusButton(
                        modifier = Modifier,
                        text = text(SharedRes.strings.add),
                        leadingIcon = SharedRes.images.ic_plus,
                        type = ButtonType.PILL,
                        size = ButtonSize.X_SMALL,
                        onClick = {
                            onAttachClicked(initialCommentId)
                        }
                    )
                }
                // The scroll position is kept in plain remember state, so unlike the text and the
                // flag it is not restored after the form is recreated.
                val attachmentListScroll = rememberLazyListState()
                // fillMaxSize inside the Column lets the list take the height left below the field
                // and header rows, and it scrolls when the attachments overflow it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().kmpTestTag("attachmentList"),
                    state = attachmentListScroll,
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Each row is drawn by AttachmentListItem, which receives the attachment-event
                    // callback unchanged, so view and delete requests reach the caller directly.
                    items(attachments) { attachment ->
                        AttachmentListItem(attachment, onAttachmentAction)
                    }
                }
            }

            // This layer sits at the bottom of the Box on top of the content column, so the Add
            // button stays visible however long the list is.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The hairline divider separates the pinned button from the list only in the sheet
                // layout.
                if (!isTablet) {
                    HorizontalDivider(
                        thickness = Dp.Hairline,
                        color = ModusTheme.colors.modusDividerColor
                    )
                }
                // The button stays disabled until the text is non-empty. isNotEmpty counts
                // whitespace, so a comment of a single space enables it.
                ModusButton(
                    modifier = Modifier
                        .padding(start = 15.dp, end = 15.dp, top = 10.dp, bottom = 10.dp)
                        .fillMaxWidth()
                        .kmpTestTag("addCommentButton"),
                    leadingIcon = null,
                    enabled = comment.isNotEmpty(),
                    text = text(SharedRes.strings.add),
                    onClick = {
                        onSave(isPrivate, comment, initialCommentId)
                    }
                )
            }
        }
    }

    /**
     * The description and tint are read when the lambda composes, so they follow the locale and
     * ModusTheme colors active at that call site.
     */
    // Delete icon for a comment entry.
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = stringResource(SharedRes.strings.delete),
            tint = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Draws one attachment as a card: a thumbnail or download icon, name, size and type line, optional
 * description, and a delete button. Taps become TypeViewAttachmentsUIEvent values passed to
 * performAction.
 */
@Composable
private fun AttachmentListItemCell(
    listDisplayItem: AttachmentListDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit,
) {
    // Material Card with a 4 dp rounded shape and the theme surface color, inset 16 dp from the
    // sides.
    Card(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp), backgroundColor = ModusTheme.colors.surface
    ) {
        Row (
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically

        ) {
            // weight(1f) gives the clickable area all the width the delete button does not use, so
            // tapping anywhere on the thumbnail or text sends a ViewAttachmentEvent for this item.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("attachmentItemContainerTag")
                    .clickable {
                        performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A fixed 55 dp box keeps the text column aligned whichever thumbnail or icon is
                // shown.
                Box(
                    modifier = Modifier
                        .size(55.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Only attachments with SYNCED status get a real thumbnail; every other status
                    // shows the download icon.
                    when (listDisplayItem.syncStatus) {
                        AttachmentSyncStatus.SYNCED -> {
                            // PHOTO and VIDEO have their own thumbnail composables; any other type
                            // falls back to the generic media thumbnail.
                            when (listDisplayItem.attachmentType) {
                                AttachmentType.PHOTO -> {
                                    PhotoThumbnailComposable(listDisplayItem)
                                }

                                AttachmentType.VIDEO -> {
                                    VideoThumbnailComposable(listDisplayItem)
                                }

                                else -> {
                                    OtherMediaThumbnailComposable(listDisplayItem)
                                }
                            }
                        }

                        else -> {
                            // The icon is decorative, with a null content description, and is
                            // drawn at 50 dp inside the 55 dp box.
                            Icon(
                                painter = painterResource(SharedRes.images.ic_download),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(50.dp).padding(horizontal = 3.dp, vertical = 2.dp),
                                tint = ModusTheme.colors.onSurface
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.width(5.dp))
                Column(
                    modifier = Modifier
                        .padding(horizontal = 5.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Long names are cut to two lines with an ellipsis so a row keeps a bounded
                    // height.
                    androidx.compose.material.Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier
                            .padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = ModusTheme.typography.body1
                    )

                    // The line is empty only when both parts are blank; otherwise both are joined
                    // with a bullet even if one is blank. For example, a byte count of "2 MB" with
                    // a blank content type gives "2 MB • ".
                    androidx.compose.material.Text(
                        text = if(listDisplayItem.byteCountString.isBlank() && listDisplayItem.contentType.isBlank()) "" else (listDisplayItem.byteCountString + " \u2022 " + listDisplayItem.contentType),
                        modifier = Modifier
                            .padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        style = ModusTheme.typography.body
                    )

                    // The description line is left out when it is blank, so rows without one stay
                    // shorter.
                    if(listDisplayItem.attachmentDescription.isNotBlank()){
                        androidx.compose.material.Text(
                            text = listDisplayItem.attachmentDescription,
                            modifier = Modifier
                                .padding(bottom = 2.dp),
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            style = ModusTheme.typography.body
                        )
                    }
                }
            }
            // Delete sends a DeleteAttachmentEvent at once; this cell shows no confirmation, and
            // any confirmation is up to whatever handles the event.
            IconButton(
                onClick = {
                    performAction(TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(listDisplayItem))
                },
                modifier = Modifier.kmpTestTag("optionMenuTag")
            ) {
                // The delete icon has no content description, so the button's purpose is not
                // announced by this code.
                Icon(
                    painter = painterResource(SharedRes.images.ic_delete),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp),
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
    }
}
