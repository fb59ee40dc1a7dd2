/*
 * Shows one project as a clickable card. Once the item has been on screen for half a second, it
 * asks the host through onProjectAction to load the project's image and location. When the item
 * has a picture path, the bitmap is loaded on the IO dispatcher into remembered state that the
 * card content reads. Clicking the card sends a select event.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    if (show) {
        // Any snackbar already showing is dismissed first, so the new message replaces it instead
        // of waiting behind it.
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(
                message = message,
                actionLabel = null,
                duration = SnackbarDuration.Short
            )
        }
    } else {
        // With show false, only the dismissal runs.
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}

@Composable
fun ProjectListItem(
    item: AppListDisplayItem,
    modifier: Modifier,
    workflowsInCourtLimitToDisableSync: Int,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    // The bitmap stays null until a picture path is loaded.
    val appBitmap: MutableState<ImageBitmap?> = remember { mutableStateOf(null) }

    // Keyed on item, so a new item cancels any pending delay and starts over. An item that leaves
    // composition within 500 ms never sends the request.
    LaunchedEffect(item) {
        // Wait briefly before requesting the project's image and location
        delay(500)

        onProjectAction(AppChooserEvent.LoadProjectImageAndLocation(item))
    }

    // Runs again when the path changes. A null path skips loading and keeps the previous bitmap.
    LaunchedEffect(item.picturePath) {
        item.picturePath?.let {
            withContext(Dispatchers.IO) {
                loadProjectItemBitmap(it, appBitmap)
            }
        }
    }

    ModusCard(
        modifier = modifier.fillMaxHeight(),
        onClick = { onProjectAction(AppChooserEvent.AppSelectEvent(item)) },
        shape = ModusTheme.shapes.roundedCorner,
        testTag = "projectListItemTag"
    ) {
        ProjectListItemContent(item, appBitmap, onProjectAction, workflowsInCourtLimitToDisableSync)
    }
}
