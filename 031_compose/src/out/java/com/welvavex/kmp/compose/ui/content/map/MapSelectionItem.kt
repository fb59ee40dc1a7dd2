/*
 * Draws a fixed-size, clickable card for one map choice, with an image picked by id, a caption
 * from displayText, and a primary-colored border marking the selected item. Clicks go straight to
 * the caller's onClick, and this composable keeps no state, so the caller owns selection and
 * passes it back in through isSelected.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.LocalModusShapes
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun MapSelectionItem(
    id: String?,
    displayImage: ImageBitmap?,
    displayText: String?,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    ModusCard(
        onClick = onClick,
        contentDescription = "MapSelectionItem",
        shape = LocalModusShapes.current.settingsItem,
    ) {
        // An unselected item still gets the 4dp border, only in a transparent color, so the same
        // modifier chain applies in both states.
        val borderColor = if (isSelected) ModusTheme.colors.primary else Color.Transparent
        Column (
            modifier = Modifier
                .width(150.dp)
                .height(220.dp)
                // Add border to the card
                .border(
                    width = 4.dp,
                    color = borderColor,
                    shape = LocalModusShapes.current.settingsItem
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The id picks the image source: the two built-in map ids and null use bundled images
            // and ignore displayImage, while any other id uses displayImage.
            when (id) {
                BaseMapDisplayItem.OFFLINE_MAP_ID -> {
                    // Always show offline map image.
                    Image(
                        painter = painterResource(SharedRes.images.img_default_map_offline),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        contentScale = ContentScale.Crop
                    )
                }
                // A null id is treated as the default map, so an item with no id still shows an
                // image.
                null, BaseMapDisplayItem.DEFAULT_MAP_ID -> {
                    // No image logic, always show default map.
                    Image(
                        painter = painterResource(SharedRes.images.img_default_map),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    // With a custom id and no bitmap, no image is drawn and the Column holds only
                    // the caption, centered by Arrangement.Center; in every other case the image's
                    // weight of 1f makes it fill the height the caption leaves.
                    if (displayImage != null) {
                        Image(
                            bitmap = displayImage,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // A null displayText shows as an empty caption, though the text still takes its 8dp
            // padding.
            ModusText(
                text = displayText ?: "",
                style = ModusTheme.typography.body1,
                modifier = Modifier.padding(8.dp),
                color = ModusTheme.colors.onSurface,
            )
        }
    }
}
