/*
 * Shows a bottom sheet that lists basemaps and lets the user pick one.
 * BasemapListBottomSheetContent draws a title row with a close button and a divider, then passes
 * the list and both callbacks to BasemapListContent. A tap on a row sends the item to
 * onItemSelected, which raises a BasemapSelectedEvent through raiseEvent from a coroutine, and
 * then calls onHideBottomSheet. No selection state is kept here, so the highlight and check icon
 * come only from each item's isSelected flag as the caller supplies it.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The sheet is stateless: a changed list arrives only as a new baseMapListItems value, and both
 * the close button and a row tap hide the sheet through onHideBottomSheet.
 */
@Composable
fun BasemapListBottomSheetContent(
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseEvent: (MapEvent) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("BaseMapListBottomSheet")
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("BaseMapListBottomSheetTitleContainer"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width left beside the icon button, so
            // TextAlign.Center centers it within that remaining space, not across the whole row.
            Text(
                text = stringResource(SharedRes.strings.base_maps),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold,
                )
            )
            // The close button only hides the sheet and raises no MapEvent.
            IconButton(
                onClick = onHideBottomSheet
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "CloseTrip",
                )
            }
        }

        Divider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = ModusTheme.colors.outlineVariant
        )
        // widthIn caps the list at 665 dp on wide screens and allows any narrower width; spacedBy
        // adds 8 dp between this column's children.
        Column(
            modifier = Modifier
                .kmpTestTag("BasemapListContentContainer")
                .widthIn(0.dp, 665.dp)
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            BasemapListContent(
                baseMapListItems,
                raiseEvent,
                onHideBottomSheet,
            )
        }
    }
}

@Composable
fun BasemapListContent(
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseEvent: (MapEvent) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    LazyColumn {
        // No key is given, so rows are tracked by their position in the list rather than by item
        // identity.
        items(baseMapListItems) { element ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The event is launched, not awaited, so onHideBottomSheet on the next
                        // line can run before raiseEvent has been invoked.
                        onItemSelected(element, raiseEvent)
                        onHideBottomSheet()
                    }
                    .background(
                        if (element.isSelected) {
                            // The selected row gets surfaceVariant as a highlight and every other
                            // row gets surface; because background comes before padding, the color
                            // also fills the padded area.
                            ModusTheme.colors.surfaceVariant
                        } else {
                            ModusTheme.colors.surface
                        }
                    )
                    .padding(horizontal = 10.dp, vertical = 15.dp)
                    .kmpTestTag("AppListItemContainerTag"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Online maps show displayName formatted into the pr_basemap_label_online string
                // resource, and other maps show the bare name.
                val displayName = if (element.isOnlineMap) {
                    stringResource(
                        SharedRes.strings.pr_basemap_label_online,
                        element.displayName
                    )
                } else {
                    element.displayName
                }
                // weight(1f) lets the name fill the space not taken by the optional check icon;
                // text beyond two lines is cut off with an ellipsis.
                Text(
                    text = displayName,
                    modifier = Modifier
                        .padding(end = 5.dp)
                        .weight(1f),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = ModusTheme.typography.h5,
                )
                // Only the selected row gets the check icon and a trailing 10 dp spacer, so
                // unselected rows end at the text.
                if (element.isSelected) {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_check_circle),
                        contentDescription = "SelectedBasemapCheckIcon",
                        modifier = Modifier.size(20.dp),
                        tint = ModusTheme.colors.primary
                    )
                    Spacer(Modifier.width(10.dp))
                }
            }
        }
    }
}

// Raises the selection event on a background dispatcher.
fun onItemSelected(
    item: BasemapListItem,
    raiseEvent: (MapEvent) -> Unit
) {
    // Each call creates a new scope on Dispatchers.Default, so raiseEvent runs off the main
    // thread, after this function has already returned.
    CoroutineScope(Dispatchers.Default).launch {
        raiseEvent(MapEvent.BasemapSelectedEvent(item))
    }
}
