/*
 * Shows a menu of actions for one attachment, in a responsive container that is either a bottom
 * sheet or a dialog. TypeViewAttachmentsSheet wraps the content in ResponsiveBottomSheetDialog and
 * passes on the isDialog flag that the container hands to its content lambda. The content picks
 * which rows to show from the item's sync status and attachment type. Each row's click first sends
 * one TypeViewAttachmentsUIEvent carrying the item through performAction and then calls onClose,
 * so the event always goes out before the menu is dismissed.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun TypeViewAttachmentsSheet(
    listDisplayItem: AttachmentListDisplayItem,
    sheetState: SheetState,
    performAction: (typeViewAttachmentsUIEvent: TypeViewAttachmentsUIEvent) -> Unit,
    onClose: () -> Unit
){
    // The fourth argument, true, is passed by position, so it binds to
    // ResponsiveBottomSheetDialog's fourth parameter. The trailing lambda receives isDialog, which
    // the content uses to decide whether to add a Cancel button.
    ResponsiveBottomSheetDialog(
        bottomSheet = true,
        sheetState = sheetState,
        expectedDialogTitle = text(SharedRes.strings.more_actions),
        true,
        onClose = {
            onClose()
        }
    ) { isDialog ->
        TypeViewAttachmentsSheetContent(listDisplayItem,isDialog, performAction, onClose)
    }
}

@Composable
fun TypeViewAttachmentsSheetContent(
    listDisplayItem: AttachmentListDisplayItem,
    isDialog: Boolean,
    performAction: (typeViewAttachmentsUIEvent: TypeViewAttachmentsUIEvent) -> Unit,
    onClose: () -> Unit
){
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The title row is drawn only when the string returned for the secondary related
        // description is non-empty. With no title, the menu opens straight onto the action rows.
        val bottomSheetTitle  = StringUtils.getStringOrDefault(listDisplayItem.secondaryRelatedItemDescription)
        if(bottomSheetTitle.isNotEmpty())
        ModusText(
            bottomSheetTitle ,
            style = ModusTheme.typography.body2.copy(
                fontWeight = FontWeight.Bold
            ),
            modifier = Modifier.padding(
                start = 24.dp,
                top = 10.dp,
                end = 16.dp,
                bottom = 8.dp
            ).kmpTestTag("bottomSheetTitle"),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start
        )
        // View attachment is always listed but is disabled while the status is DOWNLOADING. Every
        // other status leaves it enabled, including statuses that are not SYNCED.
        CommonListItemView(
            itemTitle = text(SharedRes.strings.view_attachment),
            itemTitleStartIcon = SharedRes.images.ic_attachments,
            itemClick = {
                performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                onClose()
            },
            enabled = listDisplayItem.syncStatus != AttachmentSyncStatus.DOWNLOADING,
            showDivider = false
        )
        // Rename or notes and description editing appear only when the attachment is SYNCED. Any
        // other status hides both rows.
        if(listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
            CommonListItemView(
                itemTitle = text(SharedRes.strings.rename_or_notes),
                itemTitleStartIcon = SharedRes.images.rename_file,
                itemClick = {
                    performAction(TypeViewAttachmentsUIEvent.RenameOrNotesEvent(listDisplayItem))
                    onClose()
                },
                showDivider = false
            )
            CommonListItemView(
                itemTitle = text(SharedRes.strings.description),
                itemTitleStartIcon = SharedRes.images.file_description,
                itemClick = {
                    performAction(TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent(listDisplayItem))
                    onClose()
                },
                showDivider = false
            )
        }
        // Markup needs both the PHOTO type and the SYNCED status. For example, a synced document
        // or a photo that is still downloading gets no markup row.
        if(listDisplayItem.attachmentType ==  AttachmentType.PHOTO && listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
            CommonListItemView(
                itemTitle = text(SharedRes.strings.markup),
                itemTitleStartIcon = SharedRes.images.markup_file,
                itemClick = {
                    performAction(TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent(listDisplayItem))
                    onClose()
                },
                showDivider = false
            )
        }
        // Delete is shown for every status and type. Unlike View it is never disabled, so it can
        // be chosen even while the attachment is downloading.
        CommonListItemView(
            itemTitle = text(SharedRes.strings.delete),
            itemTitleStartIcon = SharedRes.images.delete_file,
            itemClick = {
                performAction(TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(listDisplayItem))
                onClose()
            },
            showDivider = false
        )
        // Only the dialog form gets an explicit Cancel button, and the bottom-sheet form has no
        // Cancel row. Pressing Cancel calls onClose directly without sending any event through
        // performAction.
        if(isDialog){
            ModusButton(
                text = text(SharedRes.strings.cancel),
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                buttonType = ButtonType.ROUNDED,
                buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                onButtonPress = onClose,
            )
        }

    }
}
