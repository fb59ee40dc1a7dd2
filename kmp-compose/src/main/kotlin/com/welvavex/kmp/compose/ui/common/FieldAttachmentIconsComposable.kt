/*
 * Shows one icon-only button whose icon, badge and tap action all depend on whether the attachment
 * count is above zero. A positive count shows the attachments icon with a count badge, and a tap
 * calls onAttachmentsIconClick. Otherwise no badge appears, the add icon is used, and a tap calls
 * onAddAttachmentIconClick.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

/**
 * Counts of zero or below all take the add path, and because the add callback defaults to a no-op,
 * omitting it leaves an empty-state button that does nothing on tap.
 */
@Composable
fun FieldAttachmentIconComposable(
    attributeAttachmentCount: Int,
    onAddAttachmentIconClick: () -> Unit = {},
    onAttachmentsIconClick: () -> Unit) {

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        BadgedBox(
            badge = {
                if (attributeAttachmentCount > 0) {
                    // The offset shifts the badge 8dp left and 2dp down from the top-end corner,
                    // so it overlaps the icon.
                    Badge(
                        modifier =
                        androidx.compose.ui.Modifier
                            .align(Alignment.TopEnd)
                            .padding(horizontal = 4.dp)
                            .offset(-8.dp, 2.dp)
                            .kmpTestTag("fieldAttachmentIconWithCount"),
                        containerColor = ModusTheme.colors.primary,
                        contentColor = ModusTheme.colors.surface
                    ) {
                        Text(
                            text = attributeAttachmentCount.toString(),
                            textAlign = TextAlign.Center,
                            style = ModusTheme.typography.button3
                        )
                    }
                }
            }
        ) {
            val iconResId = if (attributeAttachmentCount > 0) SharedRes.images.ic_field_attachments_box
            else SharedRes.images.ic_add_field_attachments_box

            // Keying on the count and both callbacks rebuilds the lambda when any changes, so
            // going from 0 to 3 attachments makes a tap call onAttachmentsIconClick instead of the
            // add callback.
            val fieldAttachmentsClickListener = remember(attributeAttachmentCount, onAttachmentsIconClick, onAddAttachmentIconClick) {
                {
                    if (attributeAttachmentCount > 0) {
                        onAttachmentsIconClick()
                    } else {
                        onAddAttachmentIconClick()
                    }
                }
            }

            ModusButton(
                onClick = fieldAttachmentsClickListener,
                modifier = Modifier.kmpTestTag("fieldAttachmentIcon"),
                leadingIcon = iconResId,
                size = ButtonSize.X_LARGE,
                style = ButtonStyle.ICON_ONLY,
                text = ""
            )
        }
    }
}
