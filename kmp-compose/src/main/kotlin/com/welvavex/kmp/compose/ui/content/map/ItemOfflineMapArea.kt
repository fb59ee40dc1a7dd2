/*
 * Draws one offline map area as a bordered card row: a cropped thumbnail on the left, then the
 * name, an optional size and update time, and a status corner that shows download progress, a
 * download prompt or a done mark. The thumbnail comes from the suspending getThumbnail callback
 * and is stored in remembered state. The card first draws the bundled default map image, then
 * redraws with the bitmap once it arrives, or keeps the default if the call returns null. Clicks
 * go out through onClick for the card and the download prompt, and through onClickMore for the
 * menu icon, each passing the item.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.util.fromEpochSecondsToDateTimeString
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Composable function to display an offline map area item.
 *
 * @param selected Whether the item is drawn with the selected border.
 * @param item The offline map area item to display.
 * @param getThumbnail Function to get the thumbnail image for the offline map area.
 * @param onClickMore Callback when the more options icon is clicked.
 * @param onClick Callback when the item is clicked.
 */
@Composable
fun ItemOfflineMapArea(
    selected: Boolean,
    item: OfflineMapAreaListItem,
    getThumbnail: suspend (OfflineMapAreaListItem) -> ImageBitmap?,
    onClickMore: (OfflineMapAreaListItem) -> Unit,
    onClick: (OfflineMapAreaListItem) -> Unit
) {
    // The state is keyed on the item too, so a new item starts with a null thumbnail rather than
    // showing the previous item's bitmap until its own load finishes.
    val thumbnail = remember(item) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on the item, the load runs when this item enters composition and again for a new item,
    // and is cancelled when it leaves.
    LaunchedEffect(item) {
        // A null result leaves the default image in place, and a non-null result triggers
        // recomposition of the image branch below.
        thumbnail.value = getThumbnail(item)
    }

    // Selection changes only the border: 4 dp in the primary colour when selected, otherwise a 1
    // dp outline. Taps anywhere on the card report through onClick.
    ModusCard(
        onClick = { onClick(item) },
        contentDescription = "OfflineMapArea",
        shape = ModusTheme.shapes.settingsItem,
        border = if (selected) BorderStroke(
            4.dp,
            ModusTheme.colors.primary
        ) else BorderStroke(1.dp, ModusTheme.colors.outline),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth().height(140.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Both branches share one modifier, so the thumbnail and the fallback fill the
                // same 100 dp wide box at the row's full 140 dp height. Crop fills that box
                // without letterboxing.
                val imageBoxModifier = Modifier.fillMaxHeight().width(100.dp)
                // Within one composition pass the state value does not change between this check
                // and the !! read below, so the bitmap branch always receives a non-null value.
                if (thumbnail.value != null) {
                    Image(
                        bitmap = thumbnail.value!!,
                        contentDescription = "Offline Map Area Thumbnail",
                        modifier = imageBoxModifier,
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Image(
                        painter = painterResource(SharedRes.images.img_default_map_offline),
                        contentDescription = "Offline Map Area Thumbnail",
                        modifier = imageBoxModifier,
                        contentScale = ContentScale.Crop
                    )
                }
                // weight(1f) gives the text column all the width left after the 100 dp image.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) lets the name shrink to leave room for the menu icon. Long
                        // names wrap to two lines and then end with an ellipsis.
                        ModusText(
                            text = item.displayName,
                            style = ModusTheme.typography.h4,
                            modifier = Modifier.weight(1f),
                            color = ModusTheme.colors.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        // The more-options menu appears only for downloaded areas, with a 10 dp
                        // gap before it.
                        if (item.downloaded) {
                            Spacer(modifier = Modifier.width(10.dp))
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = SharedRes.strings.more.text(),
                                modifier = Modifier.clickable { onClickMore(item) },
                            )
                        }
                    }
                    // This row takes the column's remaining height and aligns its children to the
                    // bottom, which pushes the size, the date and the status icon to the card's
                    // lower edge.
                    Row(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Column(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Sizes of zero or less are omitted rather than shown as an empty
                            // size.
                            if (item.size > 0) {
                                ModusText(
                                    text = FileUtils.getSizeDisplayText(item.size),
                                    style = ModusTheme.typography.body2,
                                    color = ModusTheme.colors.onSurface,
                                )
                            }
                            // dateUpdated is read as epoch seconds, and a value of 0 or less means
                            // no update time, so the line is omitted.
                            if (item.dateUpdated > 0) {
                                ModusText(
                                    text = fromEpochSecondsToDateTimeString(item.dateUpdated),
                                    style = ModusTheme.typography.body2,
                                    color = ModusTheme.colors.onSurface,
                                )
                            }
                        }
                        // Progress takes priority over download state: while progressVisible is
                        // true the spinner shows even if downloaded is set. progress is on a 0–100
                        // scale and is divided by 100f, so 45 fills 0.45 of the ring. It is passed
                        // as a lambda, so its changes are read when the indicator draws.
                        if (item.progressVisible.value) {
                            CircularProgressIndicator(
                                progress = { item.progress.value / 100f },
                                modifier = Modifier.size(24.dp),
                                color = ModusTheme.colors.primary,
                                strokeWidth = 2.dp,
                                trackColor = ModusTheme.colors.surfaceVariant,
                            )
                        } else if (!item.downloaded) {
                            // The download prompt calls the same onClick as the card, so the
                            // caller handles a tap on the prompt and a tap on the card alike.
                            Row(
                                modifier = Modifier.wrapContentHeight()
                                    .clickable { onClick(item) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                ModusText(
                                    text = SharedRes.strings.offline_map_areas_download.text(),
                                    style = ModusTheme.typography.body2.copy(
                                        fontWeight = FontWeight.Bold
                                    ),
                                    modifier = Modifier.padding(end = 8.dp),
                                    color = ModusTheme.colors.primary
                                )
                                Icon(
                                    painter = painterResource(SharedRes.images.ic_map_download),
                                    contentDescription = SharedRes.strings.offline_map_areas_download.text(),
                                    modifier = Modifier.size(20.dp),
                                    tint = ModusTheme.colors.primary,
                                )
                            }
                        } else {
                            // This branch covers an area that is downloaded and not in progress.
                            // It shows a success-tinted done icon and reuses the download string
                            // as its description.
                            Icon(
                                painter = painterResource(SharedRes.images.ic_offline_map_dowload_done),
                                contentDescription = SharedRes.strings.offline_map_areas_download.text(),
                                modifier = Modifier.size(20.dp),
                                tint = ModusTheme.colors.modusSuccessTint,
                            )
                        }
                    }
                }
            }
        }
    )
}
