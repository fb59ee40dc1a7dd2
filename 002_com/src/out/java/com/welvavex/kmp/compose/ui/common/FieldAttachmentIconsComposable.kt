/*
 * Draws a field's attachment control as one icon-only button, wrapped in a badge that shows how
 * many attachments the field has. The single count parameter drives all three choices: whether the
 * badge appears, which icon is shown, and which callback a tap runs. With a count above zero the
 * button opens the existing attachments; at zero or below it offers to add one.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * The add callback defaults to a no-op, so a caller that omits it gets a button that does nothing
 * when the count is zero or negative.
 */
@Composable
fun FieldAttachmentIconComposable(
    attributeAttachmentCount: Int,
    onAddAttachmentIconClick: () -> Unit = {},
    onAttachmentsIconClick: () -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BadgedBox(
            badge = {
                if (attributeAttachmentCount > 0) {
                    // Only composed when the count is positive, so a zero count shows the bare
                    // icon with no "0" badge.
                    Badge(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(horizontal = 4.dp)
                            .offset(x = (-8).dp, y = 2.dp).kmpTestTag("fieldAttachmentIconWithCount"),
                        containerColor = ModusTheme.colors.primary,
                        contentColor = ModusTheme.colors.surface
                    ) {
                        // Shows the raw count with no upper cap, so a count of 150 renders as
                        // "150".
                        Text(
                            text = attributeAttachmentCount.toString(),
                            textAlign = TextAlign.Center,
                            style = ModusTheme.typography.button3
                        )
                    }
                }
            },
        ) {
            // The text is empty because the button's style is icon-only, so the image carries the
            // meaning.
            ModusButton(
                text = "",
                modifier = Modifier.kmpTestTag("fieldAttachmentIcon"),
                leadingImageResource = if (attributeAttachmentCount > 0) {
                    SharedRes.images.ic_field_attachments_box
                } else {
                    SharedRes.images.ic_add_field_attachments_box
                },
                style = ButtonStyle.ICON_ONLY,
                size = ButtonSize.X_LARGE,
                onClick = {
                    if (attributeAttachmentCount > 0) {
                        onAttachmentsIconClick()
                    } else {
                        onAddAttachmentIconClick()
                    }
                })
        }
    }
}
