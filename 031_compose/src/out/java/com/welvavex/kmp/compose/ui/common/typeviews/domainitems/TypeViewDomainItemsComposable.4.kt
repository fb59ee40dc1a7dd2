/*
 * Renders a footer row for one domain item in a list. It shows an unsynced icon when the item
 * reports it is unsynced, and an attachment button with a count badge when the attachment list is
 * not empty. Tapping the button sends a DomainItemSelectedEvent through onUiEvent with the item's
 * id and the attribute column name. The composable keeps no state of its own, so it redraws from
 * its parameters alone.
 */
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

/**
 * onUiEvent defaults to a no-op, so a caller that passes no handler gets a button that does
 * nothing when tapped.
 */
@Composable
fun AttachmentDomainItemFooter(
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    attributeColumnName: String,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attachmentListDisplayItem: List<AttachmentListDisplayItem>,
) {
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is the Row's first child, so it sits before the attachment button.
        if (domainItemDisplayItem.isUnsynced()) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = stringResource(SharedRes.strings.unsynced),
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }

        // An empty list draws nothing here, so no button and no zero badge appear.
        if (attachmentListDisplayItem.isNotEmpty()) {
            // The Box lets the badge overlay the button, and align(TopEnd) inside it needs this
            // Box scope.
            Box(Modifier) {
                RoundedImageButton(
                    icon = painterResource(SharedRes.images.attachment_icon),
                    iconSize = 32.dp,
                    buttonBorderColor = Color.Transparent,
                    contentDescription = stringResource(SharedRes.strings.attachments),
                    onClick = {
                        onUiEvent.invoke(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemId = domainItemDisplayItem.domainItemId,
                                attributeId = attributeColumnName
                            )
                        )
                    },
                )
                // The count is the list size, so three attachments give 3. The offset shifts the
                // badge 6dp right of the button's top-right corner. maxCount gets the
                // badge_asset_99plus string text, not a number.
                AssetBadge(
                    modifier = Modifier.align(Alignment.TopEnd).offset(x = 6.dp),
                    badgeType = ModusBadgeType.AssetBadgeType.Default,
                    badgeSize = BadgeSize.AssetBadgeSize.Default,
                    count = attachmentListDisplayItem.size,
                    maxCount = text(SharedRes.strings.badge_asset_99plus),
                )
            }
        }
    }
}
