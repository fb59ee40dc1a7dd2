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
 * ItemWebMap - Individual item card for displaying a single web map configuration
 * 
 * @param selected Whether the card is drawn with the highlighted border
 * @param webMapDisplayItem The web map configuration to display
 * @param getThumbnail Loads the thumbnail shown on the card
 * @param getOfflineMaps Returns the offline map areas of this web map
 * @param onClick Callback invoked when the card is clicked
 */
@Composable
fun ItemWebMap(
    selected: Boolean,
    webMapDisplayItem: Application_WebMapConfig,
    getThumbnail: suspend () -> ImageBitmap,
    getOfflineMaps: () -> List<OfflineMapAreaListItem>,
    onClick: () -> Unit
) {
    // Starts empty, so the download count line stays hidden until getOfflineMaps has returned.
    val offlineMaps = remember(webMapDisplayItem) { mutableStateOf<List<OfflineMapAreaListItem>>(emptyList()) }
    // Counts only downloaded areas and recomputes whenever offlineMaps changes. For example, 3
    // areas with 2 downloaded gives 2.
    val downloadCount by derivedStateOf {
        offlineMaps.value.filter { it.downloaded }.size
    }
    // Stays null until getThumbnail returns, and the default map image is shown until then.
    var thumbnail: ImageBitmap? by remember(webMapDisplayItem) { mutableStateOf(null) }

    // Keyed on webMapDisplayItem, so a new item in the same slot reloads the maps and
    // thumbnail. The offline list
    // is assigned before the suspending thumbnail load, so the count can appear while the image is
    // still loading.
    LaunchedEffect(webMapDisplayItem) {
        offlineMaps.value = getOfflineMaps()
        thumbnail = getThumbnail()
    }

    ModusCard(
        onClick = { onClick() },
        "OfflineMapArea",
        shape = ModusTheme.shapes.settingsItem,
        border = if (selected) BorderStroke(4.dp, ModusTheme.colors.primary) else BorderStroke(1.dp, ModusTheme.colors.outline)
    ) {
        // Web Map Item Layout
        Row(
            modifier = Modifier.fillMaxWidth().height(140.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Loaded thumbnail, if any
            thumbnail?.let { it ->
                Image(
                    bitmap = it,
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(100.dp),
                    contentScale = ContentScale.Crop
                )
            } ?: run {
                // Default image
                Image(
                    painter = painterResource(SharedRes.images.img_default_map_offline),
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(100.dp),
                    contentScale = ContentScale.Crop
                )
            }

            // weight(1f) gives the text column whatever width the 100dp image leaves in the row.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                
                // Top row: Title
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null title shows as empty text, and long titles are cut to two lines.
                    ModusText(
                        text = webMapDisplayItem.title ?: "",
                        style = ModusTheme.typography.h4,
                        modifier = Modifier.weight(1f),
                        color = ModusTheme.colors.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
                
                // An empty list hides the line rather than showing zero of zero. With 2 of 3
                // downloaded, the string gets 2 and 3 as its arguments.
                if (offlineMaps.value.isNotEmpty()) {
                    ModusText(
                        text = stringResource(SharedRes.strings.webmap_download_count, downloadCount, offlineMaps.value.size),
                        style = ModusTheme.typography.body2,
                        modifier = Modifier.padding(top = 5.dp),
                        color = ModusTheme.colors.onSurface
                    )
                }
            }
        }
    }
}
