package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.AssetBadge
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Footer for attachment domain items. It lays out a row with an unsynced marker
// and, when attachments exist, a box holding an attachment button and a count badge.
@Composable
fun AttachmentDomainItemFooter(
    onUiEvent: (AttributeEditorUiEvent) -> Unit = { event -> },
    attributeColumnName: String,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attachmentListDisplayItem: List<AttachmentListDisplayItem>,
) {
    // Footer row containing the optional unsynced indicator and the attachment action.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Show the unsynced icon only when the domain item is unsynced.
        if (domainItemDisplayItem.isUnsynced) {
            // In the Row the icon comes before the attachment Box, so it sits to the left of the
            // attachment control. Without it, the control moves to the start. Test lookups depend
            // on the "Unsynced Icon" tag string.
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = stringResource(SharedRes.strings.unsynced),
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }

        // Render the attachment control only when there are attachments.
        if (attachmentListDisplayItem.isNotEmpty()) {
            // The Box is needed because Modifier.align(Alignment.TopEnd) on the badge is only
            // available in a BoxScope. The badge then sits over the button's top-right corner and
            // is pushed 6.dp further right. An empty list skips the whole Box, so a zero count is
            // never shown. The badge count is the list size: three attachments show 3. The click
            // sends only the item id and column name, never the list.
            Box(
                modifier = Modifier
            ) {
                // Button that reports the domain item as selected for this attribute column.
                RoundedImageButton(
                    drawableResImage = painterResource(SharedRes.images.attachment_icon),
                    imageSize = 32.dp,
                    description = stringResource(SharedRes.strings.attachments),
                    backgroundColor = Color.Transparent,
                    onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName
                            )
                        )
                    },
                )

                // Overlay the attachment count badge on the button.
                AssetBadge(
                    badgeSize = BadgeSize.AssetBadgeSize.Default,
                    badgeType = ModusBadgeType.AssetBadgeType.Default,
                    displayContent = attachmentListDisplayItem.size,
                    displayTipText = text(SharedRes.strings.badge_asset_99plus),
                    modifier = Modifier.align(Alignment.TopEnd).offset(x = 6.dp)
                )
            }

        }
    }
}
