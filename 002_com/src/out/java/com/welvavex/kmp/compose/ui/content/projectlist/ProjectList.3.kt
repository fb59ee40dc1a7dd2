/*
 * Shows one project as a clickable card with a badge, and fetches its thumbnail off the main
 * thread once the item supplies an image path. The first effect asks the caller to load the image
 * and location; the second reacts when that path arrives.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.offset
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun ProjectListItem(
    item: AppListDisplayItem,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    // Stays null until a thumbnail is decoded, and is passed to the content so it can recompose
    // when the value is set.
    val projectBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    // Keyed on Unit, so it runs once per entry into composition; if the item leaves within 500 ms,
    // the coroutine is cancelled and no request is sent.
    LaunchedEffect(Unit) {
        // Wait briefly before requesting the project image and location.
        delay(500)
        onProjectAction(AppChooserEvent.LoadProjectImageAndLocation(appListItem = item))
    }

    // Use LaunchedEffect to trigger the load when the picturePath changes.
    LaunchedEffect(item.picturePath) {
        // A null path skips loading, and a new path cancels any load still running for the old
        // one.
        item.picturePath?.let { localImagePath ->
            withContext(Dispatchers.IO) {
                projectBitmap.value = loadThumbnailFromDisk(localImagePath)
            }
        }
    }
    BadgedBox({
        Badge(
            modifier = Modifier.offset((-15).dp),
            backgroundColor = ModusTheme.colors.primary
        ) {
            ProjectListItemBadge(item)
        }
    }) {
        // Clicking the card reports a selection of this item to the caller.
        ModusCard(
            onClick = { onProjectAction(AppChooserEvent.AppSelectEvent(item)) },
            tag = "projectListItemTag",
            shape = ModusTheme.shapes.roundedCorner
        ) {
            ProjectListItemContent(item, projectBitmap, onProjectAction)
        }
    }
}
