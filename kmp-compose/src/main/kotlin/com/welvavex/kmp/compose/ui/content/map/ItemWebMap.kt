/*
 * Renders one selectable card for a web map configuration, showing a thumbnail, the title and how
 * many of its offline map areas are downloaded. Two state holders, keyed on the item, start empty
 * and are filled by a LaunchedEffect that calls the two supplied loaders, and the download count
 * is derived from the loaded list. Until the thumbnail loader returns a bitmap, a bundled default
 * image is drawn in its place. Selection changes only the border, and clicks are passed straight
 * to onClick.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import tables.apps.Application_WebMapConfig

/**
 * Composable function that displays a web map item with a thumbnail, title, and download count.
 *
 * @param selected Indicates whether the web map item is selected.
 * @param webMapDisplayItem The web map configuration item to display.
 * @param getThumbnail Suspended function that retrieves the thumbnail image for the web map.
 * @param getOfflineMaps Function that retrieves the list of offline map areas.
 * @param onClick Callback function invoked when the user clicks on the web map item.
 */
@Composable
fun ItemWebMap(
    selected: Boolean,
    webMapDisplayItem: Application_WebMapConfig,
    getThumbnail: suspend () -> ImageBitmap?,
    getOfflineMaps: () -> List<OfflineMapAreaListItem>,
    onClick: () -> Unit,
) {
    // Keyed on the item, so a new item starts again from an empty list and never briefly shows the
    // previous item's areas.
    val offlineMaps = remember(webMapDisplayItem) {
        mutableStateOf(listOf<OfflineMapAreaListItem>())
    }
    // Counts only areas whose downloaded flag is true; for example, three areas with two
    // downloaded give 2.
    val downloadCount by derivedStateOf { offlineMaps.value.filter { it.downloaded }.size }
    // Null until the loader finishes, and it stays null if the loader returns null, which keeps
    // the default image showing.
    var thumbnail by remember(webMapDisplayItem) { mutableStateOf<ImageBitmap?>(null) }

    // Keyed on the item, so both loads run when the item enters composition and again when a new
    // item takes this slot.
    LaunchedEffect(webMapDisplayItem) {
        // The offline list is read before the thumbnail is fetched, so the count line can appear
        // while the thumbnail is still loading.
        offlineMaps.value = getOfflineMaps.invoke()
        thumbnail = getThumbnail.invoke()
    }

    val offlineMapAreaItem = ModusTheme.shapes.settingsItem
    // A selected card gets a 4 dp primary-colour border, and an unselected one gets a 1 dp
    // outline-colour border.
    val border = if (selected) {
        BorderStroke(4.dp, ModusTheme.colors.primary)
    } else {
        BorderStroke(1.dp, ModusTheme.colors.outline)
    }
    ModusCard(
        onClick = { onClick() },
        testTag = "OfflineMapArea",
        shape = offlineMapAreaItem,
        border = border,
    ) {
        // The row has a fixed height of 140 dp, so the thumbnail and the text column share that
        // height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A loaded bitmap is cropped into a 100 dp wide strip, and when none is available the
            // default map image fills the same strip.
            thumbnail?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = Modifier.fillMaxHeight().width(100.dp),
                    contentScale = ContentScale.Crop,
                )
            } ?: run {
                val thumbnailImage = painterResource(SharedRes.images.img_default_map_offline)
                Image(
                    painter = thumbnailImage,
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = Modifier.fillMaxHeight().width(100.dp),
                    contentScale = ContentScale.Crop,
                )
            }
            // Weight 1 gives the text column all the width left after the 100 dp thumbnail.
            Column(
                modifier = Modifier
                    .weight(1f).fillMaxHeight()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null title is shown as an empty string, and long titles are cut with an
                    // ellipsis after two lines.
                    ModusText(
                        modifier = Modifier.weight(1f),
                        text = webMapDisplayItem.title ?: "",
                        style = ModusTheme.typography.h4,
                        color = ModusTheme.colors.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                // Hidden while the list is empty, which includes the time before the load
                // completes, so a 0 of 0 count is never shown.
                if (offlineMaps.value.isNotEmpty()) {
                    // The format receives the downloaded count and then the total; for example,
                    // two downloaded out of three areas pass 2 and 3.
                    ModusText(
                        modifier = Modifier.padding(top = 5.dp),
                        text = stringResource(
                            SharedRes.strings.webmap_download_count,
                            downloadCount,
                            offlineMaps.value.size,
                        ),
                        style = ModusTheme.typography.body2,
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        }
    }
}
