/*
 * Builds the project list screen from two immutable inputs, AppChooserUIState and
 * FilterSortUIState, and sends every user action back out as an AppChooserEvent or a
 * FilterSortEvent, so nothing on screen changes until the caller passes in new state. ProjectList
 * remembers the scaffold, sheet and grid states, decides tablet or phone from the window width
 * class, and hands layout to ProjectContent. ProjectContent draws the header, search field,
 * FilterBar and a lazy grid of ProjectListItem cards headed by the All projects tile. The filter,
 * sort, status and more-actions content is picked by screenState in
 * ProjectListSheetContentRenderer and shown only while showBottomSheet is set: in a Dialog on
 * tablets, or in a ModalBottomSheet on phones.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.loadImageBitmap
import com.welvavex.kmp.compose.ui.common.ListItemText

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.background
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.ui.semantics.Role
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.LocalTextStyle
import androidx.compose.ui.unit.sp
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListFilterSortContent
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListFilterSummaryContent
import com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet.ProjectListStatusList
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusQuickFloatingActionIconButton
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import com.welvavex.kmp.compose.theme.iconUnselectedTint
import dev.icerock.moko.resources.ImageResource
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.max
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.activityBadgePurpleGradient
import com.welvavex.kmp.compose.theme.activityBadgePurpleLight
import com.welvavex.kmp.compose.theme.activityBadgeTextDark


// Error snackbar at the top of the box; dismissing it also hides the prompt.
@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    onEvent: (AppChooserEvent) -> Unit
) {
    // Gets the host state remembered in ProjectList, the same one showPrompt posts messages to,
    // and sends ShowPrompt(false) before dismissing so the UI state no longer asks for the prompt.
    CustomSnackbar(
        type = SnackbarType.ERROR,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(LocalLoginViewTestTag.current.validationPrompt),
        onDismiss = {
            onEvent(AppChooserEvent.ShowPrompt(false, ""))
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        })
}

// Shows the message in a short snackbar, or only dismisses the current one when show is false.
private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    // Both branches go through the scope because showSnackbar and the host state work are
    // coroutine calls, and this helper is a plain function.
    if (show) scope.launch {
        // showSnackbar waits behind any snackbar still on screen, so dismissing the current one
        // first lets the new message appear at once instead of queueing.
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
    // Holds this card's loaded image; it starts null, so the card draws no image until the load
    // finishes. The grid key keeps this state with the same project when the list reorders.
    val appBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    // Runs once when the card enters composition. If the card leaves within the 500 ms delay, for
    // example during a fast scroll, the effect is cancelled and the load event is never sent.
    LaunchedEffect(Unit) {
        delay(500)
        onProjectAction(AppChooserEvent.LoadProjectImageAndLocation(item))
    }
    // Keyed on picturePath, so a new path cancels any load in flight and starts a fresh one. A
    // null path starts nothing and leaves the old bitmap in place, which is then hidden by the
    // picturePath check below.
    LaunchedEffect(item.picturePath) {
        item.picturePath?.let {
            // The bitmap is loaded and written into the state on Dispatchers.IO.
            withContext(Dispatchers.IO) {
                projectListItemLambda55(appBitmap, loadImageBitmap(it))
            }
        }
    }
    ModusCard(
        testTag = "projectListItemTag",
        onClick = { onProjectAction(AppChooserEvent.AppSelectEvent(item)) },
        shape = ModusTheme.shapes.roundedCorner
    ) { Column {
        // Image
        item.picturePath?.let {
            // The image is drawn only when the card has a path and its bitmap has loaded. It fills
            // the card width at 200 dp height, and ContentScale.Inside only shrinks a larger
            // picture and never enlarges a small one.
            appBitmap.value?.apply {
                Image(
                    bitmap = this,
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
        // A null name or location adds no row, so the card gets shorter rather than showing an
        // empty line.
        item.location?.let { projectLocation ->
            ListItemText(projectLocation)
        }

        // Court & GPX alerts
        val alerts = mutableListOf<@Composable () -> Unit>()
        // casbSystem is a string here, and toBoolean() is true only for "true" in any letter case.
        // Null or any other value adds no field-notes alert.
        item.casbSystem?.takeIf { it.toBoolean() }?.let {
            alerts.add {
                ListItemIcon(
                    imageVector = Icons.OutlinedTriangleExclamationPoint,
                    contentDescription = "inCourtProject",
                    tint = Color(0xFFFBAB55)
                )
                ListItemText(text = "Outstanding field notes")
            }
        }
        // A null gnssComplete adds no alert; only an explicit false asks for the GPX rover file.
        item.gnssComplete?.let {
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
        // Any negative limit turns this alert off. With a limit of 3, a project with 5 workflows
        // in court shows "5 Workflows in Court", while one with exactly 3 shows nothing, because
        // the test is strictly greater.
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
            // The alerts are drawn in the order they were added: field notes, then GPX, then
            // workflows in court. Each gets its own Row so its icon sits beside its text.
            alerts.forEach {
                Row {
                    it()
                }
            }
        }
        // The card's actions (sync, more actions), right-aligned under its text.
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Sync and more-actions controls, or a spinner while the project loads or syncs, are
            // added by projectListItemFlowRowContent.
            projectListItemFlowRowContent(item, workflowsInCourtLimitToDisableSync, onProjectAction)
        }
    } }
}

/**
 * A 48 dp row that scrolls sideways when the chips don't fit. From left to right it holds the
 * filter icon, the sort chip, the status chip and the in-court toggle. The bar keeps no state of
 * its own apart from scroll position: each tap only calls its callback.
 */
@Composable
fun FilterBar(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean = true,
    onFilterTap: () -> Unit,
    onSortByTap: () -> Unit,
    onStatusTap: () -> Unit,
    onInCourtToggle: (Boolean) -> Unit
) {
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(start = 8.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Opens the filter summary sheet. When the bar is disabled, the icon uses the disabled
        // tint along with the disabled button.
        IconButton(
            onClick = onFilterTap,
            modifier = Modifier.kmpTestTag("filterBarFilterIconTag"),
            enabled = isEnabled
        ) {
            Icon(
                painter = painterResource(SharedRes.images.ic_filter),
                contentDescription = null,
                tint = if (isEnabled) ModusTheme.colors.modusIcon else ModusTheme.colors.modusDisabledIcon
            )
        }


        // The label joins the field name and the direction phrase from the two helpers below; for
        // example, Name with Descending shows the project-name label followed by the Z-to-A text.
        // When disabled, the chip gets a zero-width border; when enabled, it gets no border.
        AssistChip(
            onClick = { onSortByTap.invoke() },
            label = {
                val result =
                    "${fieldNameFromEnum(uiFilterSortState.appliedSortField)} ${sortDirectionText(uiFilterSortState.appliedSortField, uiFilterSortState.appliedSortDirection)}"
                Text(result)
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = filterChipBackgroundBlue,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                )
            ),
            trailingIcon = {
                Icon(
                    painter = painterResource(SharedRes.images.ic_drop_down),
                    contentDescription = null,
                    tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                )
            },
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp
            ) else null,
            elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
        )

        // Reads "Status (All)" when select-all is checked. Otherwise it shows the number of
        // applied statuses, so three applied statuses give "Status (3)" and none give "Status
        // (0)".
        val statusChipText = SharedRes.strings.status.text() +
                if (uiFilterSortState.isSelectAllChecked) {
                    " (${SharedRes.strings.all.text()})"
                } else {
                    " (${uiFilterSortState.appliedStatusFilter.size})"
                }

        // The container turns blue when any entry in statusList is false, meaning not every status
        // is shown. An empty statusList counts as all true and keeps the plain background.
        AssistChip(
            onClick = onStatusTap,
            label = {
                Text(
                    statusChipText
                )
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = if (uiFilterSortState.statusList.values.all { it }
                        .not()) filterChipBackgroundBlue else filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                )
            ),
            trailingIcon = {
                Icon(
                    painter = painterResource(SharedRes.images.ic_drop_down),
                    contentDescription = null,
                    tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                )
            },
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp
            ) else null,
            elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
        )

        // selected mirrors hasInCourtItemsToggled, and a tap sends the opposite value. The chip
        // only changes after the caller updates the state.
        FilterChip(
            selected = uiFilterSortState.hasInCourtItemsToggled,
            onClick = { onInCourtToggle.invoke(!uiFilterSortState.hasInCourtItemsToggled) },
            label = {
                val inCourtStringBuilder = StringBuilder()
                inCourtStringBuilder.append(SharedRes.strings.in_court.text())
                if (uiFilterSortState.hasInCourtItemsToggled) {
                    // The label reads the in-court text followed by the localized on or off word,
                    // matching the toggle state.
                    inCourtStringBuilder.append(" ${SharedRes.strings.on.text()}")
                } else {
                    inCourtStringBuilder.append(" ${SharedRes.strings.off.text()}")
                }
                Text(inCourtStringBuilder.toString())
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(25.dp),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                ),
                selectedContainerColor = filterChipBackgroundBlue
            ),
            leadingIcon = if (uiFilterSortState.hasInCourtItemsToggled) {
                {
                    // The check mark is shown only while the toggle is on; otherwise leadingIcon
                    // is null and the chip has no leading slot.
                    Icon(
                        painter = painterResource(SharedRes.images.ic_check_mark),
                        contentDescription = "",
                        tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                    )
                }
            } else {
                null
            },
            elevation = FilterChipDefaults.elevatedFilterChipElevation(elevation = 0.dp)
        )

    }
}

/**
 * Fills the space the grid would use with a centred illustration and message. The message is
 * chosen by ProjectContent to say whether the list is empty or whether filters or a search left
 * nothing.
 */
@Composable
fun EmptyPlaceHolder(placeHolder: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("emptyProjects"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val painter = painterResource(SharedRes.images.empty_placeholder)

        // In dark theme the illustration is drawn at 40% opacity to dim it against the dark
        // background.
        val alpha = if (isSystemInDarkTheme()) {
            0.4f
        } else {
            1f
        }
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.kmpTestTag("emptyProjectsIcon"),
            alpha = alpha
        )
        // A fixed 300 dp width makes long messages wrap into a centred block rather than spanning
        // the whole screen.
        Text(
            text = placeHolder,
            modifier = Modifier
                .width(300.dp)
                .padding(vertical = 8.dp)
                .kmpTestTag("emptyProjectsText"),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
        )
    }
}

// Draws a clickable row with a title, a description
// and an icon button that fires the click event.
@Composable
fun FilterItemRow(title: String, description: String, onClickEvent: () -> Unit) {
    // The whole row and the trailing arrow button call the same callback, so tapping either one
    // does the same thing.
    Row (
        modifier = Modifier
            .padding(start = 16.dp)
            .clickable { onClickEvent() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column (
            modifier = Modifier
                .padding(
                    top = 8.dp,
                    bottom = 8.dp
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                style = ModusTheme.typography.h5,
            )
            Text(
                text = description,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W400,
                style = ModusTheme.typography.h5,
            )
        }

        // The weighted spacer takes the remaining width and pushes the arrow button to the end of
        // the row.
        Spacer(modifier = Modifier.weight(1f))

        IconButton(
            onClick = onClickEvent,
            modifier = Modifier.kmpTestTag("")
        ) {
            Icon(Icons.Default.KeyboardArrowRight, "")
        }
    }
}

/**
 * Selectable sort-field row with its label, direction text and a button that flips the sort direction.
 */
@Composable
@Suppress("LongMethod")
fun SortRow(
    sortField: SortField,
    selectedSortOption: Pair<SortField, SortDirection>,
    onSortEvent: (event: FilterSortEvent) -> Unit,
) {
    // A row counts as selected when its field matches the chosen field, whatever the direction.
    val isRowSelected = selectedSortOption.first == sortField
    val fieldName = fieldNameFromEnum(sortField)
    // Only the selected row in ascending order shows the up arrow. Every other row, including
    // unselected ones, shows the down arrow.
    val sortDirectionImage = if (isRowSelected &&
        selectedSortOption.second == SortDirection.Ascending
    ) {
        SharedRes.images.arrow_upward
    } else {
        SharedRes.images.arrow_downward
    }

    // This when has no else, so a new SortField value will not compile until it has a tag here and
    // a label in fieldNameFromEnum.
    val sortRadioButtonTag =
        when (sortField) {
            SortField.LastOpened -> "sortByLastOpened"
            SortField.CreatedDate -> "sortByCreatedDate"
            SortField.Name -> "sortByProjectName"
            SortField.Status -> "sortByStatus"
            SortField.StartDate -> "sortByStartDate"
            SortField.TargetDate -> "sortByTargetDate"
        }
    val rowBackground =
        if (isRowSelected) {
            ModusTheme.colors.surfaceVariant
        } else {
            ModusTheme.colors.surface
        }

    // The background comes before the padding, so the highlight of the selected row also covers
    // the 16 dp side padding. Role.RadioButton tells accessibility services the row behaves as one
    // choice in a group.
    val rowModifier =
        Modifier
            .kmpTestTag(sortRadioButtonTag)
            .background(rowBackground)
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .selectable(
                selected = isRowSelected,
                role = Role.RadioButton,
                onClick = {
                    onSortEvent(FilterSortEvent.SelectSort(sortField))
                },
            )

    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        // The radio button sends the same SelectSort event as tapping the row, so both select the
        // field.
        RadioButton(
            selected = isRowSelected,
            onClick = {
                onSortEvent(FilterSortEvent.SelectSort(sortField))
            },
            colors =
            RadioButtonDefaults.colors(
                selectedColor = ModusTheme.colors.primary,
                unselectedColor = ModusTheme.colors.onSurface,
            ),
        )
        Column {
            Text(
                fieldName,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
            // An unselected row shows the descending phrase to match its down arrow. The selected
            // row shows its real direction.
            Text(
                sortDirectionText(
                    sortField,
                    if (isRowSelected) selectedSortOption.second else SortDirection.Descending,
                ),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
        }

        Spacer(Modifier.weight(1f))

        IconButton(
            onClick = {
                // Only the selected row can flip its direction
                if (isRowSelected) {
                    // For example, if the selected row is Descending, a tap sends
                    // ChangeSortDirection(Ascending), and a second tap after the state updates
                    // sends Descending again.
                    onSortEvent(
                        FilterSortEvent.ChangeSortDirection(
                            if (selectedSortOption.second == SortDirection.Descending) {
                                SortDirection.Ascending
                            } else {
                                SortDirection.Descending
                            },
                        ),
                    )
                }
            },
            modifier =
            Modifier.kmpTestTag(
                if (isRowSelected &&
                    selectedSortOption.second == SortDirection.Ascending
                ) {
                    "upArrow"
                } else {
                    "downArrow"
                },
            ),
        ) {
            // The field name is the icon's content description, so each arrow is announced by the
            // field it sorts.
            Icon(
                painter = painterResource(sortDirectionImage),
                contentDescription = fieldName,
            )
        }
    }
}

// More-actions sheet content: a title row with a close button on tablets, a divider on phones,
// and the list of action rows.
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun MoreActionsSheetContent(
    selectedItem: AppListDisplayItem?,
    onActionClick: (ProjectAction) -> Unit,
    onClose: () -> Unit,
) {
    // Tablet means a Medium or Expanded width class; only a Compact width counts as a phone.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // View details and Documents are listed for every project. Directions is added only when
    // supportsGeometry is true, so a null selected item or a null flag gives just the first two
    // rows.
    val applicationActions = mutableListOf(
        SettingsItem(
            ProjectAction.ViewDetails.id,
            SharedRes.images.info_outline,
            ProjectAction.ViewDetails.title
        ),
        SettingsItem(
            ProjectAction.Documents.id,
            SharedRes.images.folder,
            ProjectAction.Documents.title
        )
    )
    if (selectedItem?.supportsGeometry == true) {
        applicationActions.add(
            SettingsItem(
                ProjectAction.Direction.id,
                SharedRes.images.ic_directions,
                ProjectAction.Direction.title
            )
        )
    }

    // On phones the content has a fixed 120 dp height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!isTablet) Modifier.height(120.dp) else Modifier)
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        // Phones get their title and close button from the bottom sheet's drag handle in
        // ProjectList instead of this header.
        if (isTablet) {
            // Tablet header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Title
                ModusText(
                    text = SharedRes.strings.more_actions.text(),
                    style = ModusTheme.typography.h5,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                )
                // End-aligned close icon button
                ModusButton(
                    text = "",
                    style = ButtonStyle.ICON_ONLY,
                    leftIcon = Icons.Default.Clear,
                    onClick = onClose,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .kmpTestTag("closeButton")
                )
            }
        }
        // On phones, a hairline divider separates the drag-handle header from the action rows.
        if (!isTablet) {
            HorizontalDivider(thickness = Dp.Hairline, color = ModusTheme.colors.modusDividerColor)
        }
        Column {
            // Each row's click lambda is remembered per callback and item, so it stays the same
            // object across recompositions. The Int the row passes in is ignored, and the item id
            // is mapped back to its ProjectAction. An id that matches none of the three does
            // nothing.
            applicationActions.forEach { item ->
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    onClick = remember(onActionClick, item) {
                        { _: Int ->
                            when (item.id) {
                                ProjectAction.ViewDetails.id -> onActionClick(ProjectAction.ViewDetails)
                                ProjectAction.Documents.id -> onActionClick(ProjectAction.Documents)
                                ProjectAction.Direction.id -> onActionClick(ProjectAction.Direction)
                            }
                        }
                    },
                )
            }
        }
    }
}


/**
 * Maps a sort field to its localized label. The sort chip in FilterBar and each SortRow use it.
 */
fun fieldNameFromEnum(sortField: SortField): String {
    return when (sortField) {
        SortField.LastOpened -> text(SharedRes.strings.filter_option_date_last_opened)
        SortField.CreatedDate -> text(SharedRes.strings.filter_option_date_created)
        SortField.Name -> text(SharedRes.strings.filter_option_project_name)
        SortField.Status -> text(SharedRes.strings.filter_option_status)
        SortField.StartDate -> text(SharedRes.strings.filter_option_start_date)
        SortField.TargetDate -> text(SharedRes.strings.filter_option_target_date)
    }
}

/**
 * Date fields use the date-specific pair of direction phrases, and Name and Status use the A-to-Z
 * and Z-to-A phrases. For example, Ascending on StartDate gives the "description_last" resource,
 * and Descending on Name gives the Z-to-A one.
 */
fun sortDirectionText(
    sortField: SortField,
    sortDirection: SortDirection,
): String {
    return when (sortDirection) {
        SortDirection.Ascending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(
                SharedRes.strings.filter_option_date_created_description_last,
            )

            else -> text(SharedRes.strings.filter_description_a_to_z)
        }

        SortDirection.Descending -> when (sortField) {
            SortField.LastOpened, SortField.CreatedDate, SortField.StartDate, SortField.TargetDate -> text(
                SharedRes.strings.filter_option_date_created_description_first,
            )

            else -> text(SharedRes.strings.filter_description_z_to_a)
        }
    }
}

/**
 * Picks the sheet body from screenState. The tablet dialog and the phone bottom sheet both reach
 * it through SheetContent, so the two show the same content.
 */
@Composable
private fun ProjectListSheetContentRenderer(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
) {
    when (uiFilterSortState.screenState) {
        ApplicationSheetState.Filter -> ProjectListFilterSummaryContent(
            uiFilterSortState = uiFilterSortState,
            scrollState = scrollState,
            onSortEvent = onSortEvent,
        )

        ApplicationSheetState.Sort -> ProjectListFilterSortContent(
            uiFilterSortState = uiFilterSortState,
            onSortEvent = onSortEvent,
        )

        ApplicationSheetState.Status -> ProjectListStatusList(
            uiFilterSortState = uiFilterSortState,
            onSortEvent = onSortEvent,
        )

        // The action handler sends CloseModal before the ProjectActionEvent, so the sheet is asked
        // to close before the action runs. Both lambdas are remembered per callback to stay stable
        // across recompositions.
        ApplicationSheetState.MoreActions -> {
            MoreActionsSheetContent(
                uiState.selectedListItem,
                onActionClick = remember(onSortEvent, onProjectSelectedEvent) {
                    { action: ProjectAction ->
                        onSortEvent(FilterSortEvent.CloseModal)
                        // Forwards the chosen action as a ProjectActionEvent.
                        onProjectSelectedEvent(AppChooserEvent.ProjectActionEvent(action))
                    }
                },
                onClose = remember(onSortEvent) { { onSortEvent(FilterSortEvent.CloseModal) } },
            )
        }
    }
}

/**
 * Wraps the renderer in a top-start Column, used as the body of both the tablet dialog and the
 * phone sheet.
 */
@Composable
private fun SheetContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (sortEvent: FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ProjectListSheetContentRenderer(
            uiFilterSortState = uiFilterSortState,
            scrollState = scrollState,
            onSortEvent = onSortEvent,
            uiState = uiState,
            onProjectSelectedEvent = onProjectSelectedEvent
        )
    }
}

/**
 * Turns the chip's new checked value into a ToggleInCourtFilter event.
 */
private fun toggleInCourtFilter(onSortEvent: (sortEvent: FilterSortEvent) -> Unit, isOn: Boolean) {
    onSortEvent.invoke(FilterSortEvent.ToggleInCourtFilter(isOn))
}

/**
 * Shows uiState.progressMessage in the shared progress bar inside the progress dialog.
 */
@Composable
private fun progressBarContent(uiState: AppChooserUIState) {
    CustomLinearProgressBar(uiState.progressMessage, "", null, false)
}

/**
 * Screen readers hear the current search text after the fixed phrase; with an empty search the
 * phrase ends after "value".
 */
private fun searchFieldSemantics(uiState: AppChooserUIState, semantics: SemanticsPropertyReceiver) {
    semantics.contentDescription = "Search field with value ${uiState.searchValue}"
}

/**
 * Fills the grid with the All projects tile followed by one card per entry in appsList. Lazy grid
 * keys must be unique, so appsList must not hold two projects with the same app id and title.
 */
private fun LazyGridScope.gridItems(
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {

    // The tile has no explicit key and is always the first cell, ahead of the keyed project cards.
    item {
        AllProjectsItem(
            totalCount = uiState.totalDomainItemCount,
            onProjectSelectedEvent = onProjectSelectedEvent
        )
    }

    // Keys combine the project's app id and title, so projects sharing a title still get distinct
    // keys. Keys also keep each item's state attached to its project when the
    // list is reordered or filtered.
    items(
        items = uiState.appsList,
        key = { project -> "${project.appId}/${project.title}" }
    ) { project ->

        ProjectListItem(
            item = project,
            workflowsInCourtLimitToDisableSync = uiState.workflowsInCourtLimitToDisableSync,
            onProjectAction = onProjectSelectedEvent,
        )
    }
}

@Composable
private fun projectContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (sortEvent: FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    ProjectListSheetContentRenderer(
        uiFilterSortState = uiFilterSortState,
        scrollState = scrollState,
        onSortEvent = onSortEvent,
        uiState = uiState,
        onProjectSelectedEvent = onProjectSelectedEvent
    )
}

/**
 * Lays out the project screen: progress dialog, logout or close button, title, search field,
 * filter bar, project grid or empty placeholder, and on tablets the filter/sort sheet dialog.
 */
@Composable
private fun ProjectContent(
    isTablet: Boolean,
    uiState: AppChooserUIState,
    onSortEvent: (FilterSortEvent) -> Unit,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    sizeThresholdToShowSearch: Int,
    onSearchChanged: (str: String) -> Unit,
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
) {
    // Lays the screen out top to bottom with 8 dp between its sections and a 10 dp gap at the top.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(ModusTheme.colors.background).padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        // The dismiss request does nothing, so back presses and outside taps leave the dialog
        // open. It stays until showProgressDialog turns false.
        if (uiState.showProgressDialog) {
            Dialog(
                onDismissRequest = {
                },
            ) {
                // Shows the current progress message inside the progress dialog.
                progressBarContent(uiState)
            }
        }
        // Opened from the login screen, the header offers logout. Otherwise it shows a close
        // button that sends CloseEvent.
        if (uiState.isFromLoginScreen) {
            ModusFloatingActionButton(
                text = stringResource(SharedRes.strings.logout),
                modifier = Modifier.kmpTestTag("logoutButton"),
                leftImageResource = SharedRes.images.logout,
                size = ButtonSize.DEFAULT,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = { onProjectSelectedEvent(AppChooserEvent.LogoutEvent) },
            )
        } else {
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier.kmpTestTag("closeButton"),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
            ) { onProjectSelectedEvent(AppChooserEvent.CloseEvent) }
        }
        // The screen title stays on one line and ends in an ellipsis if it is too long.
        Text(
            modifier = Modifier.kmpTestTag("selectProjectTitle")
                .padding(horizontal = 16.dp, vertical = 5.dp),
            text = stringResource(SharedRes.strings.projects),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ModusTheme.typography.h3.copy(fontWeight = FontWeight.W600),
            color = ModusTheme.colors.onSurface,
        )
        // The search field stays visible when nothing matches, so the search can be changed.
        if (uiState.unfilteredAppsSize > sizeThresholdToShowSearch || uiState.appsList.isEmpty()) {
            // With the threshold of 10, a list of 12 projects shows the field and a list of 4
            // hides it, unless the current search or filters leave the list empty.
            val modifier = Modifier.kmpTestTag("projectSearchField").fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 5.dp)
                .semantics {
                    searchFieldSemantics(uiState, this)
                }
            // The field is disabled only when the list is empty and the search is blank, so a
            // search for "abc" with no results stays enabled and can be cleared.
            val isEnabled = uiState.appsList.isNotEmpty() || uiState.searchValue.isNotEmpty()
            SearchField(
                modifier = modifier,
                isOutlinedTextField = true,
                backgroundColor = ModusTheme.colors.surface,
                onSearchTextChange = onSearchChanged,
                isEnabled = isEnabled,
                searchText = uiState.searchValue,
                trailingButtonContentDescription = com.welvavex.shared.resources.text(SharedRes.strings.wcag_clear_search),
            )
        }
        // The bar is disabled only when there are no projects at all, before any filtering. Each
        // chip opens the sheet on its own screen state, and the in-court toggle goes through
        // toggleInCourtFilter.
        FilterBar(
            uiFilterSortState,
            isEnabled = uiState.unfilteredAppsSize > 0,
            onFilterTap = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Filter))
            },
            onSortByTap = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort))
            },
            onStatusTap = {
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status))
            },
            onInCourtToggle = { checked ->
                toggleInCourtFilter(onSortEvent, checked)
            },
        )
        // Columns are at least 340 dp wide. An 800 dp grid has 768 dp left after its 16 dp side
        // padding, which fits two columns and their 16 dp gap; a 700 dp grid fits only one.
        if (uiState.appsList.isNotEmpty()) {
            LazyVerticalGrid(
                modifier = Modifier.kmpTestTag("projectListVerticalGrid")
                    .background(ModusTheme.colors.background),
                state = scrollState,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                columns = GridCells.Adaptive(minSize = 340.dp),
                content = {
                    this.gridItems(
                        uiState,
                        onProjectSelectedEvent,
                    )
                },
            )
        } else {
            // The search-specific message is used when a status filter, a search text or the
            // in-court toggle is active. Otherwise the message says there are no projects.
            val placeHolder =
                if (uiFilterSortState.appliedStatusFilter.isNotEmpty() ||
                    uiState.searchValue.isNotEmpty() ||
                    uiFilterSortState.hasInCourtItemsToggled
                ) {
                    stringResource(SharedRes.strings.search_empty_projects_list)
                } else {
                    stringResource(SharedRes.strings.empty_projects_list)
                }
            // Shown in place of the grid when appsList is empty.
            EmptyPlaceHolder(placeHolder)
        }
    }
    // Tablets show the sheet content in a dialog that ignores back presses and outside taps. It
    // closes only when the content sends CloseModal and the caller clears showBottomSheet.
    if (isTablet && uiState.showBottomSheet) {
        Dialog(
            onDismissRequest = { onSortEvent(FilterSortEvent.CloseModal) },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
            content = {
                SheetContent(
                    uiFilterSortState,
                    scrollState,
                    onSortEvent,
                    uiState,
                    onProjectSelectedEvent,
                )
            },
        )
    }
}

/**
 * Entry point of the screen. It remembers the scaffold, bottom-sheet and grid states across
 * recompositions and passes them down, together with the two state objects and the two event
 * callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ProjectList(
    uiState: AppChooserUIState,
    uiFilterSortState: FilterSortUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    onSortEvent: (FilterSortEvent) -> Unit,
    onSearchChanged: (String) -> Unit = {}
) {
    val scaffoldState = rememberScaffoldState()
    // skipPartiallyExpanded makes the sheet open fully, without stopping at a half-height state.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The same grid state goes to the project grid and to the filter summary sheet content.
    val scrollState = rememberLazyGridState()
    // Compact width counts as a phone, and Medium or Expanded as a tablet, the same test
    // MoreActionsSheetContent uses.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // The constant is passed in as a parameter to ProjectContent.
    val sizeThresholdToShowSearch = SIZE_THRESHOLD_TO_SHOW_SEARCH

    Scaffold(
        scaffoldState = scaffoldState,
        // No snackbar is drawn; the host state is only read.
        snackbarHost = { scaffoldState.snackbarHostState }
    ) {
        // The Box stacks the prompt over the content, so the error snackbar can sit at the top
        // centre of the screen.
        Box {
            ProjectContent(
                isTablet = isTablet,
                uiState = uiState,
                onSortEvent = onSortEvent,
                onProjectSelectedEvent = onProjectSelectedEvent,
                sizeThresholdToShowSearch = sizeThresholdToShowSearch,
                onSearchChanged = onSearchChanged,
                uiFilterSortState = uiFilterSortState,
                scrollState = scrollState
            )
            // Sends its dismiss events through the same AppChooserEvent callback as the rest of
            // the screen.
            Prompt(
                scaffoldState = scaffoldState,
                onEvent = onProjectSelectedEvent
            )

            // Phones show the sheet content in a modal bottom sheet.
            if (!isTablet && uiState.showBottomSheet) {

                // Only the top corners are rounded, since the sheet rises from the bottom edge.
                val shape =
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                // A swipe down or a tap on the scrim sends CloseModal. A drag handle with title
                // and close button is drawn only for more actions; the other sheet screens get an
                // empty handle slot. The content insets come from the
                // modalBottomSheetWindowInsetsHack composition local.
                ModalBottomSheet(
                    onDismissRequest = { onSortEvent(FilterSortEvent.CloseModal) },
                    modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                    sheetState = bottomSheetState,
                    shape = shape,
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = {
                        if (uiFilterSortState.screenState == ApplicationSheetState.MoreActions) {
                            // Sends CloseModal from the handle's close button, the same event as a
                            // swipe or scrim tap.
                            DragHandleWithTitleAndClose(
                                title = text(SharedRes.strings.more_actions),
                                showClose = true,
                                onClose = { onSortEvent(FilterSortEvent.CloseModal) }
                            )
                        }
                    },
                    contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
                    content = {
                        SheetContent(
                            uiFilterSortState = uiFilterSortState,
                            scrollState = scrollState,
                            onSortEvent = onSortEvent,
                            uiState = uiState,
                            onProjectSelectedEvent = onProjectSelectedEvent
                        )
                    }
                )
            }
        }
    }
}

/**
 * Writes the loaded bitmap into the card's state, which redraws the card. A null result clears any
 * image shown before.
 */
fun projectListItemLambda55(appBitmap: MutableState<ImageBitmap?>, bitmap: ImageBitmap?) {
    appBitmap.value = bitmap
}


/**
 * Lays out a card's action controls at the end of its FlowRow.
 */
@Composable
private fun FlowRowScope.projectListItemFlowRowContent(
    item: AppListDisplayItem,
    workflowsInCourtLimitToDisableSync: Int,
    onProjectAction: (AppChooserEvent) -> Unit
) {
    // The sync button appears only when the badge count is above zero.
    if (item.badgeCount > 0) {
        // Sync is only allowed while the badge count stays within the limit and no instances are syncing
        val enabled = (workflowsInCourtLimitToDisableSync < 0 ||
                item.badgeCount <= workflowsInCourtLimitToDisableSync) &&
                item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
        // With a limit of 3, a badge of 2 on a project that is not syncing instances enables sync,
        // and a badge of 4 disables it. A limit of -1 allows any badge count, but syncing
        // instances still disables the button.
        ModusQuickFloatingActionIconButton(
            modifier = Modifier.padding(start = 10.dp),
            iconImageResource = SharedRes.images.sync,
            size = ActionButtonType.SMALL_EXPANDED,
            enabled = enabled,
            contentModifier = Modifier.padding(8.dp),
            onClick = remember(enabled, onProjectAction, item) {
                {
                    // The lambda is remembered with enabled as a key, so it sees the current
                    // value, and this check keeps a disabled state from ever sending a sync.
                    if (enabled) {
                        onProjectAction(AppChooserEvent.SyncProjectEvent(item))
                    }
                }
            }
        )
    }
    // More actions are offered for every status except LOADING, NOT_SYNCED and SYNCING_INSTANCES.
    // Those three show a spinner in its place.
    if (item.syncStatus != ApplicationDetailsSyncStatus.LOADING &&
        item.syncStatus != ApplicationDetailsSyncStatus.NOT_SYNCED &&
        item.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
    ) {
        ModusQuickFloatingActionIconButton(
            modifier = Modifier.padding(start = 10.dp),
            iconImageResource = SharedRes.images.ic_more_vertical,
            size = ActionButtonType.SMALL_EXPANDED,
            contentModifier = Modifier.padding(8.dp),
            onClick = remember(onProjectAction, item) {
                {
                    // Opens the sheet on the more-actions screen and passes along the card's item.
                    onProjectAction(AppChooserEvent.OpenBottomSheet(ApplicationSheetState.MoreActions, item))
                }
            }
        )
    } else {
        // The spacer keeps the same 10 dp gap before the spinner that the buttons get from their
        // start padding.
        Spacer(modifier = Modifier.size(10.dp))
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp).align(Alignment.CenterVertically),
            strokeWidth = 2.dp
        )
    }
}

// Project list screen helpers: the filter chip contents, the sort row icon and the
// more-actions click handler used by the sheet.

@Composable
private fun StatusChipText(
    isEnabled: Boolean,
    statusChipText: String,
) {
    // Chip label in bold, using the disabled chip text colour when not enabled.
    Text(
        text = statusChipText,
        modifier =
            Modifier
                .kmpTestTag("filterChipItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun SortDownIcon(isEnabled: Boolean) {
    // An 8 dp caret inside 8 dp of padding on each side takes 24 dp in all, and dims with the
    // chip.
    Icon(
        painter = painterResource(SharedRes.images.ic_caret_down_filled),
        contentDescription = null,
        modifier =
            Modifier
                .kmpTestTag("sortDownIcon")
                .padding(8.dp)
                .size(8.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
    )
}

@Composable
private fun InCourtTickIcon(
    isEnabled: Boolean,
) {
    // A 16 dp tick tinted like the chip text, and dimmed when disabled.
    Icon(
        painter = painterResource(SharedRes.images.in_court_tick),
        contentDescription = null,
        modifier =
            Modifier
                .size(16.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
    )
}

@Composable
private fun InCourtChipText(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean,
) {
    // Shows the in-court badge text while the toggle is on, and the all-court text otherwise.
    val statusChipText =
        if (uiFilterSortState.hasInCourtItemsToggled) {
            text(
                SharedRes.strings.badge_in_court,
            )
        } else {
            text(
                SharedRes.strings.badge_court_all,
            )
        }
    Text(
        text = statusChipText,
        modifier =
            Modifier
                .kmpTestTag("filterChipInCourtItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun SortRowLabel(
    selectedSortOption: Pair<SortField, SortDirection>,
    sortDirectionImage: ImageResource,
    fieldName: String,
    isSelected: Boolean,
) {
    // An unselected row shows the downward arrow, so it announces the descending phrase; the
    // selected row announces its own direction.
    val sortDirection =
        if (!isSelected || selectedSortOption.second == SortDirection.Descending) {
            text(
                SharedRes.strings.wcag_sort_desc_order_of,
            )
        } else {
            text(
                SharedRes.strings.wcag_sort_asc_order_of,
            )
        }
    // The selected field's arrow uses the primary colour; arrows of the other fields use the
    // unselected tint.
    MaterialIcon(
        painter = painterResource(sortDirectionImage),
        contentDescription = "$sortDirection $fieldName",
        modifier = Modifier.size(24.dp),
        tint =
            if (isSelected) {
                ModusTheme.colors.primary
            } else {
                iconUnselectedTint
            },
    )
}

private fun actionClickHandler(
    onActionClick: (ProjectAction) -> Unit,
    item: SettingsItem,
    index: Int,
) {
    val action = ProjectAction.from(item.id)
    onActionClick(action)
}

/**
 * A full-width tile, placed first in the grid, that selects all projects at once and shows their
 * total as a badge.
 */
@Composable
private fun AllProjectsItem(totalCount: Int?, onProjectSelectedEvent: (AppChooserEvent) -> Unit) {
    // The tile height is the larger of two line heights and three line heights plus 4 dp, in the
    // font picked below. For a 24 sp line height at font scale 1, that is max(48, 76) = 76 dp.
    val minHeight = with(LocalDensity.current) {
        // A positive total picks the h4 line height and a null or zero total picks h2, so the tile
        // height changes with the count.
        val font = if (totalCount != null && totalCount > 0) {
            ModusTheme.typography.h4
        } else {
            ModusTheme.typography.h2
        }
        max(font.lineHeight.toDp() * 2, font.lineHeight.toDp() * 3 + 4.dp)
    }

    val activityTypeTextColor = activityBadgeTextDark

    val activityTypeColor = activityBadgePurpleGradient

    // A tap sends AppSelectEvent with a made-up item whose appId is "ALL_ACTIVITY_TYPES" and whose
    // title is the localized all-projects text. The caller receives the same event type as for a
    // project card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        onClick = { onProjectSelectedEvent(AppChooserEvent.AppSelectEvent(AppListDisplayItem(appId = "ALL_ACTIVITY_TYPES", title = text(SharedRes.strings.all_projects)))) }
    ) {
        // Row: coloured "All" box, spacer, then a column with the count badge above the label
        Row(
            modifier = Modifier
                .background(ModusTheme.colors.surface),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 80 dp block, as tall as the text column beside it, so the coloured block
            // spans the full height of the row.
            Box(
                modifier = Modifier
                    .width(80.dp)
                    .height(minHeight)
                    .background(activityTypeColor),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = text(SharedRes.strings.all),
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = activityTypeTextColor,
                    style = ModusTheme.typography.h2,
                )
            }

            Spacer(modifier = Modifier.width(5.dp))

            Column(
                Modifier
                    .padding(
                        start = 8.dp,
                        end = 8.dp
                    )
                    .weight(1f)
                    .height(minHeight)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The badge shows the total formatted into the badge text, and 0 when the
                    // total is null.
                    ModusBadge(
                        modifier = Modifier.background(
                            activityBadgePurpleLight,
                            ModusTheme.shapes.badge
                        ),
                        text = text(SharedRes.strings.workflow_in_court_badge, totalCount ?: 0),
                        textColor = activityBadgeTextDark,
                    )
                }

                // The all-projects label is left-aligned and ends in an ellipsis if it is too
                // long.
                Text(
                    text = text(SharedRes.strings.all_projects),
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.h4,
                    textAlign = TextAlign.Start,
                )
            }
        }
    }
}

// The search field shows once the list holds more projects than this.
private const val SIZE_THRESHOLD_TO_SHOW_SEARCH = 10

// Warning sign of the court and GPX alerts on a project card.
private val Icons.OutlinedTriangleExclamationPoint: ImageVector get() = Icons.Outlined.Warning

// Project number under the card image.
@Composable
private fun ListItemImageContent(projectId: String) =
    ListItemText(text = projectId, textStyle = ModusTheme.typography.body2)

/**
 * A project name takes at most two lines and ends in an ellipsis after that.
 */
@Composable
private fun ListItemTitle(title: String) =
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        style = ModusTheme.typography.h4,
        color = ModusTheme.colors.onSurface,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )

/**
 * Card lines in body1 style, passed on to the common ListItemText.
 */
@Composable
private fun ListItemText(text: String) = ListItemText(text = text, textStyle = ModusTheme.typography.body1)

/**
 * Alert icons are 20 dp, with 4 dp of start padding, placed before their alert text in the same
 * Row.
 */
@Composable
private fun ListItemIcon(imageVector: ImageVector, contentDescription: String?, tint: Color) =
    Icon(imageVector = imageVector, contentDescription = contentDescription, tint = tint, modifier = Modifier.padding(start = 4.dp).size(20.dp))
