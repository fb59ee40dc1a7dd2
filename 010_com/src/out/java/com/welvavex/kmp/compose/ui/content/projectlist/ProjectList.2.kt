package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Shows the message in a short snackbar, or only dismisses the current one when show is false.
private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    // Any snackbar still on screen is dismissed first, so the new message replaces it instead of
    // waiting behind it in the host's queue.
    if (show) scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        scaffoldState.snackbarHostState.showSnackbar(
            message,
            duration = SnackbarDuration.Short
        )
    }
    else scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }
}

/**
 * Individual item of the project list.
 *
 * @param item [AppListDisplayItem] project information to display
 * @param workflowsInCourtLimitToDisableSync [Int] limit of workflows in court to display warning
 * @param onProjectAction [AppChooserEvent] -> [Unit] callback for project actions
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ProjectListItem(
    item: AppListDisplayItem,
    workflowsInCourtLimitToDisableSync: Int,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    // Kept without a key, so the loaded bitmap survives recomposition and is replaced only by a
    // later load.
    val appBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on Unit, so the request fires once per entry into composition and never for a later
    // item passed to the same slot. If the item leaves composition within 500 ms, the effect is
    // cancelled and no request is sent.
    LaunchedEffect(Unit) {
        delay(500)
        onProjectAction(AppChooserEvent.LoadProjectImageAndLocation(item))
    }
    // Runs again whenever the path changes. A null path starts no load.
    LaunchedEffect(item.picturePath) {
        item.picturePath?.let {
            withContext(Dispatchers.IO) {
                loadBitmap(it, appBitmap)
            }
        }
    }
    ModusCard(
        testTag = "projectListItemTag",
        onClick = { onProjectAction(AppChooserEvent.AppSelectEvent(item)) },
        shape = ModusTheme.shapes.roundedCorner
    ) {
        // Image
        item.picturePath?.let {
            appBitmap.value?.apply {
                Image(
                    bitmap = this.also {
                        cropBitmap(bitmap = it, heightToWidthRatio = THREESIXTEENTHS)
                    },
                    contentDescription = "projectImage",
                    contentScale = ContentScale.Inside,
                    alignment = Alignment.Center,
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                )
            }
        }
        item.projectId?.let { ListItemImageContent(it) }

        // Text
        item.name?.let { projectName -> ListItemTitle(projectName) }
        item.location?.let { projectLocation ->
            ListItemText(projectLocation)
        }

        // Court & GPX alerts
        val alerts = mutableListOf<@Composable () -> Unit>()
        // casbSystem is nullable, so only true adds the alert. Null and false add nothing.
        item.casbSystem?.takeIf { it }?.let {
            alerts.add {
                ListItemIcon(
                    imageVector = Icons.OutlinedTriangleExclamationPoint,
                    contentDescription = "inCourtProject",
                    tint = Color(0xFFFBAB55)
                )
                ListItemText(text = "Outstanding field notes")
            }
        }
        item.gnssComplete?.let {
            // Only an explicit false warns. Null means nothing to report.
            if (it == false) {
                alerts.add {
                    ListItemIcon(
                        imageVector = Icons.OutlinedTriangleExclamationPoint,
                        contentDescription = "GPXIncomplete",
                        tint = Color(0xFFFBAB55)
                    )
                    ListItemText(text = "GPX rover file required")
                }
            }
        }
        // A negative limit turns this alert off. With limit 3, a count of 4 shows "4 Workflows in
        // Court" and a count of 3 shows nothing.
        if (workflowsInCourtLimitToDisableSync > -1) {
            item.workflowsInCourt?.let {
                if (it > workflowsInCourtLimitToDisableSync) {
                    alerts.add {
                        ListItemIcon(
                            imageVector = Icons.OutlinedTriangleExclamationPoint,
                            contentDescription = "WorkflowsInCourt",
                            tint = Color(0xFFFBAB55)
                        )
                        ListItemText(text = "$it Workflows in Court")
                    }
                }
            }
        }
        if (alerts.isNotEmpty()) {
            alerts.forEach {
                // Each alert gets its own Row, so its icon and text sit side by side.
                Row {
                    it()
                }
            }
        }
    }
}
