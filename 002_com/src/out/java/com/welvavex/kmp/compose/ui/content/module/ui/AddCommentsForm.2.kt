/*
 * Renders one attachment row inside a card: a thumbnail or placeholder icon, the name, a
 * size-and-type line, an optional description and a trailing button. The caller supplies the
 * display item and a callback. The composable keeps no state of its own and reports taps only by
 * sending TypeViewAttachmentsUIEvent values through that callback. Tapping the left area sends a
 * view event, and the trailing button sends a delete event; both carry the item that was rendered.
 */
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
 * Everything shown is read from listDisplayItem on each recomposition, so passing a changed item,
 * such as one with a new sync status, re-renders the row. The caller decides what the view and
 * delete events do.
 */
@Composable
internal fun AttachmentListItemCell(
    listDisplayItem: AttachmentListDisplayItem,
    performAction: (TypeViewAttachmentsUIEvent) -> Unit
) {
    // The 16.dp horizontal padding insets the card from the list edges, and the 4.dp vertical
    // padding separates consecutive rows.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = ModusTheme.colors.surface
    ) {
        // SpaceBetween together with the weighted first child keeps the trailing button pinned to
        // the right edge.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this clickable area all the width the button leaves, so long text
            // wraps or ellipsizes instead of pushing the button off screen. The test tag lets UI
            // tests find and tap this area.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("attachmentItemContainerTag")
                    .clickable {
                        // The whole item is passed back, so the handler receives the same data
                        // that was displayed.
                        performAction(TypeViewAttachmentsUIEvent.ViewAttachmentEvent(listDisplayItem))
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The fixed 55.dp box gives every row the same thumbnail slot, whichever branch
                // fills it.
                Box(
                    modifier = Modifier
                        .size(55.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Only items whose status is SYNCED get a real thumbnail; any other status
                    // shows the download icon instead.
                    if (listDisplayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
                        // PHOTO and VIDEO each have their own thumbnail composable, which receives
                        // this BoxScope; every other type falls to the else branch.
                        when (listDisplayItem.attachmentType) {
                            AttachmentType.PHOTO -> {
                                // Photo type thumbnail view
                                PhotoThumbnailComposable(this, listDisplayItem)
                            }

                            AttachmentType.VIDEO -> {
                                // Video type thumbnail view
                                VideoThumbnailComposable(this, listDisplayItem)
                            }

                            else -> {
                                OtherMediaThumbnailComposable(listDisplayItem)
                            }
                        }

                    } else {
                        // A 50.dp icon with 3.dp horizontal and 2.dp vertical padding fits inside
                        // the 55.dp slot.
                        Icon(
                            painter = painterResource(SharedRes.images.ic_download),
                            contentDescription = null,
                            modifier = Modifier
                                .size(50.dp)
                                .padding(horizontal = 3.dp, vertical = 2.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                    }
                }

                Spacer(
                    modifier = Modifier.width(5.dp)
                )

                Column(
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The name is capped at two lines and ellipsized, so a long file name cannot
                    // grow the row without limit.
                    Text(
                        text = listDisplayItem.attachmentName,
                        modifier = Modifier.padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = ModusTheme.typography.body1
                    )

                    // The label is empty only when both parts are blank. For "2 MB" and
                    // "image/png" it reads "2 MB • image/png". If only one part is blank, the
                    // bullet and its spaces still appear.
                    val attachmentLabel =
                        if (listDisplayItem.byteCountString.isBlank() && listDisplayItem.contentType.isBlank()) {
                            ""
                        } else {
                            "${listDisplayItem.byteCountString} \u2022 ${listDisplayItem.contentType}"
                        }

                    // This Text is emitted even when the label is empty, so its bottom padding
                    // still takes space.
                    Text(
                        text = attachmentLabel,
                        modifier = Modifier.padding(bottom = 5.dp),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        style = ModusTheme.typography.body
                    )

                    // When the description is blank the line is left out entirely, so those rows
                    // are shorter.
                    if (listDisplayItem.attachmentDescription.isNotBlank()) {
                        Text(
                            text = listDisplayItem.attachmentDescription,
                            modifier = Modifier.padding(bottom = 2.dp),
                            color = ModusTheme.colors.onSurface,
                            textAlign = TextAlign.Start,
                            style = ModusTheme.typography.body
                        )
                    }
                }
            }

            // Sends a delete event for this item; the tag lets UI tests find the button.
            IconButton(
                onClick = {
                    performAction(
                        TypeViewAttachmentsUIEvent.DeleteAttachmentEvent(
                            listDisplayItem
                        )
                    )
                },
                modifier = Modifier.kmpTestTag("optionMenuTag")
            ) {
            }
        }
    }
}
