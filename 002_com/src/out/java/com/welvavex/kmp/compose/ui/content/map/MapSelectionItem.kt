/*
 * Draws one selectable base-map tile: a fixed-size card whose image is picked by map id and whose
 * caption is the display text. Selection appears only as a primary-coloured border, and the whole
 * card forwards taps to onClick, so the caller owns the selected state.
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
        testTag = "MapSelectionItem",
        shape = LocalModusShapes.current.settingsItem
    ) {
        // The border reuses the card's shape so its outline follows the card corners; an
        // unselected tile draws a transparent border, so only the colour changes with selection.
        Column(
            Modifier
                .width(150.dp)
                .height(220.dp)
                .border(
                    width = 4.dp,
                    color = if (isSelected) {
                        ModusTheme.colors.primary
                    } else {
                        Color.Transparent
                    },
                    shape = LocalModusShapes.current.settingsItem
                ),
            Arrangement.Center,
            Alignment.CenterHorizontally
        ) {
            // Built-in ids always show a bundled image and ignore displayImage, and a null id
            // counts as the default map; any other id uses displayImage.
            when(id) {
                BaseMapDisplayItem.OFFLINE_MAP_ID -> {
                    // weight(1f) gives the image the height the caption leaves free in the 220.dp
                    // column, and Crop fills that area without distortion.
                    Image(
                        painterResource(SharedRes.images.img_default_map_offline),
                        null,
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentScale = ContentScale.Crop
                    )
                }
                BaseMapDisplayItem.DEFAULT_MAP_ID, null -> {
                    Image(
                        painterResource(SharedRes.images.img_default_map),
                        null,
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    // If a custom id has no bitmap, no image is drawn and the caption sits alone,
                    // centred by Arrangement.Center.
                    displayImage?.let {
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // A null displayText shows as an empty caption that still keeps its padding.
            ModusText(
                text = displayText ?: "",
                style = ModusTheme.typography.body1,
                modifier = Modifier.padding(8.dp),
                color = ModusTheme.colors.onSurface
            )
        }
    }
}
