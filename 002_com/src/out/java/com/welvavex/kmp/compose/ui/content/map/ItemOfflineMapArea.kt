/*
 * Renders one card in a list of offline map areas. A thumbnail sits on the left. On the right are
 * the name, an optional size and update time, and a status corner that shows download progress, a
 * download action or a done mark. The thumbnail starts as null and is fetched through the suspend
 * getThumbnail. The bundled default image shows while it is null, or if the fetch returns null.
 * Taps on the card and on the download action both go to onClick. The more menu exists only for
 * downloaded areas and reports through onClickMore, while selected changes only the border.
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
import kotlinx.coroutines.CoroutineScope

@Composable
fun ItemOfflineMapArea(
    selected: Boolean,
    item: OfflineMapAreaListItem,
    getThumbnail: suspend (OfflineMapAreaListItem) -> ImageBitmap?,
    onClickMore: (OfflineMapAreaListItem) -> Unit,
    onClick: (OfflineMapAreaListItem) -> Unit
) {

    // Keyed on item, so a new item resets the thumbnail to null instead of briefly showing the
    // previous item's image.
    val thumbnail = remember(item) { mutableStateOf<ImageBitmap?>(null) }
    // The loader is remembered on getThumbnail and item and then used as the LaunchedEffect key. A
    // recomposition with the same inputs keeps the same lambda and does not refetch. A change in
    // either input cancels the running fetch and starts a new one.
    val loadThumbnail: suspend CoroutineScope.() -> Unit = remember(getThumbnail, item) {
        { thumbnail.value = getThumbnail(item) }
    }
    // Runs the loader in the composition's coroutine scope, so the fetch is cancelled if the card
    // leaves composition.
    LaunchedEffect(loadThumbnail, block = loadThumbnail)

    // A selected card gets a 4 dp primary border; any other card gets a 1 dp outline border.
    val border: BorderStroke = if (selected) BorderStroke(4.dp, ModusTheme.colors.primary) else BorderStroke(1.dp, ModusTheme.colors.outline)

    // The click lambda is remembered on onClick and item, so the card gets the same instance
    // across recompositions with unchanged inputs.
    ModusCard(
        tag = "OfflineMapArea",
        shape = ModusTheme.shapes.settingsItem,
        border = border,
        onClick = remember(onClick, item) { { onClick(item) } }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(140.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both image branches share this full-height, 100 dp wide frame, so the layout does
            // not shift when the fetched bitmap replaces the default.
            val frame = Modifier.fillMaxHeight().width(100.dp)
            // Shows the fetched bitmap when present. The run branch covers both the loading phase
            // and a null result from getThumbnail.
            thumbnail.value?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = frame,
                    contentScale = ContentScale.Crop
                )
            } ?: run {
                Image(
                    painter = painterResource(SharedRes.images.img_default_map_offline),
                    contentDescription = "Offline Map Area Thumbnail",
                    modifier = frame,
                    contentScale = ContentScale.Crop
                )
            }
            // Weight 1 gives the text column all the width left after the 100 dp thumbnail.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // The name takes weight 1 and wraps to at most two lines with an ellipsis,
                    // which leaves room for the more icon beside it.
                    ModusText(
                        item.displayName,
                        ModusTheme.typography.h4,
                        Modifier.weight(1f),
                        ModusTheme.colors.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The more menu appears only for areas already downloaded; its tap passes this
                    // item to onClickMore.
                    if (item.downloaded) {
                        Spacer(Modifier.width(10.dp))
                        Icon(
                            Icons.Filled.MoreVert,
                            contentDescription = text(SharedRes.strings.more),
                            modifier = Modifier.clickable(onClick = remember(onClickMore, item) {{ onClickMore(item) }})
                        )
                    }
                }
                // This row fills the remaining column height with bottom alignment, so the size,
                // date and status sit at the bottom edge of the 140 dp card.
                Row(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Column(
                        Modifier.weight(1f).fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // A size of zero or less is treated as unknown and not shown.
                        if (item.size > 0) {
                            ModusText(
                                FileUtils.getSizeDisplayText(item.size),
                                ModusTheme.typography.body2,
                                color = ModusTheme.colors.onSurface
                            )
                        }
                        // A dateUpdated of zero or less is hidden; other values are formatted as
                        // epoch seconds.
                        if (item.dateUpdated > 0L) {
                            ModusText(
                                fromEpochSecondsToDateTimeString(item.dateUpdated),
                                ModusTheme.typography.body2,
                                color = ModusTheme.colors.onSurface
                            )
                        }
                    }
                    // Progress takes priority: while progressVisible is true the indicator
                    // replaces both the download action and the done icon, even for a downloaded
                    // item.
                    if (item.progressVisible.value) {
                        val primary = ModusTheme.colors.primary
                        val surfaceVariant = ModusTheme.colors.surfaceVariant
                        // The progress lambda divides a 0–100 value by 100, so 45 becomes 0.45.
                        // item.progress is read inside the lambda rather than during composition,
                        // so the indicator can follow progress changes without recomposing this
                        // whole item.
                        CircularProgressIndicator(
                            progress = remember(item) { { item.progress.value.toFloat() / 100 } },
                            modifier = Modifier.size(24.dp),
                            color = primary,
                            strokeWidth = 2.dp,
                            trackColor = surfaceVariant
                        )
                    }
                    else if (!item.downloaded) {
                        // Tapping the download action calls onClick, the same callback as the
                        // whole card; there is no separate download callback.
                        Row(
                            Modifier.wrapContentHeight().clickable(onClick = remember(onClick, item) { { onClick(item) } }),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            val primary = ModusTheme.colors.primary
                            ModusText(
                                text(SharedRes.strings.offline_map_areas_download),
                                ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold),
                                Modifier.padding(end = 8.dp),
                                color = primary
                            )
                            Icon(
                                painter = painterResource(SharedRes.images.ic_map_download),
                                contentDescription = text(SharedRes.strings.offline_map_areas_download),
                                modifier = Modifier.size(20.dp),
                                tint = primary
                            )
                        }
                    }
                    else {
                        // Reached only when the area is downloaded and no progress is showing; it
                        // shows a done icon in the success tint.
                        Icon(
                            painter = painterResource(SharedRes.images.ic_offline_map_dowload_done),
                            contentDescription = text(SharedRes.strings.offline_map_areas_download),
                            modifier = Modifier.size(20.dp),
                            tint = ModusTheme.colors.modusSuccessTint
                        )
                    }
                }
            }
        }
    }
}
