package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.OtherMediaThumbnailComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.PhotoThumbnailComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.VideoThumbnailComposable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Draws one attachment as a card row. It holds no state: every tap is sent out through
 * performAction as a view or delete event for this item.
 */
@Composable
private fun AttachmentListItemCell(
    listDisplayItem: AttachmentListDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp), backgroundColor = ModusTheme.colors.surface
    ) {
        Row (
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically

        ) {
            // weight(1f) gives this row all the width the delete button leaves, so the button
            // stays at the end. A tap anywhere outside that button sends ViewAttachmentEvent.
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
                // The fixed 55dp box keeps the text column at the same offset whether it holds a
                // thumbnail or the download icon.
                Box(
                    modifier = Modifier
                        .size(55.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Only SYNCED items get a thumbnail. Any other status shows the download icon
                    // instead.
                    when (listDisplayItem.syncStatus) {
                        AttachmentSyncStatus.SYNCED -> {
                            // Every type other than PHOTO and VIDEO falls to the generic media
                            // thumbnail.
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
                    // The name wraps to at most two lines, then ends with an ellipsis.
                    Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier
                            .padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = ModusTheme.typography.body1
                    )

                    // The text is empty only when both parts are blank. For example, "12 KB" and
                    // "image/jpeg" give "12 KB • image/jpeg". The row and its padding are laid out
                    // even when the text is empty.
                    Text(
                        text = if(listDisplayItem.byteCountString.isBlank() && listDisplayItem.contentType.isBlank()) "" else (listDisplayItem.byteCountString + " \u2022 " + listDisplayItem.contentType),
                        modifier = Modifier
                            .padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        style = ModusTheme.typography.body
                    )

                    // A blank description leaves out the whole row, padding included.
                    if(listDisplayItem.attachmentDescription.isNotBlank()){
                        Text(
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
            // The delete event is sent straight from the tap, with no confirmation step here.
            // Tests that look up "optionMenuTag" depend on that tag name.
            IconButton(
                onClick = {
                    performAction(TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(listDisplayItem))
                },
                modifier = Modifier.kmpTestTag("optionMenuTag")
            ) {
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
