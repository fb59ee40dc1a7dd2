/*
 * Renders a project's details screen from a view model's state flow and turns user taps into
 * ProjectDetailsViewEvent values passed to raiseEvent. ProjectDetailsView collects uiState and can
 * layer a blocking progress dialog and an offline dialog over the screen. Below them it shows
 * either a loading placeholder or ProjectDetailsContent. ProjectDetailsContent lays out an image
 * header, quick actions and detail rows in a scrolling list, with OpenProjectButton pinned over
 * the list's bottom edge. Apart from scroll positions, these composables hold no state; what they
 * show is read from ProjectDetailsViewState and the view model on each recomposition.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.kmp.compose.ui.screens.ListItemComposable
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun ProjectDetailsView(viewModel: ProjectDetailsViewModel, onBack: () -> Unit) {
    // The delegated state always reads the latest uiState snapshot, and each emission recomposes
    // the whole screen.
    val state by viewModel.uiState.collectAsState()

    // The title follows the project's description and stays null while no project is present in
    // the state.
    ScreenWrapper(title = state.project?.description, showBackButton = true, onBack = onBack) {
        // overlay blocks interaction for other items while progress is ongoing
        if (state.showProgressDialog)
            // The dismiss callback is empty, so back presses and outside taps cannot close it; it
            // goes away only when showProgressDialog turns false.
            Dialog(onDismissRequest = {}) {}
        if (state.showNoInternetDialog)
            // The view never hides this dialog itself; it stays up until the view model clears
            // showNoInternetDialog after a HideNoInternetDialog event.
            NoInternetDialog(viewModel)
        // The comparison with true treats a null attributesUiState as not loading, so the content
        // is shown when no attribute state exists yet.
        if (state.attributesUiState?.isLoading == true)
            AttributesLoading()
        else
            ProjectDetailsContent(viewModel, state)
    }
}

@Composable
private fun NoInternetDialog(viewModel: ProjectDetailsViewModel) {
    // Outside taps or back, the X button and the Dismiss button all raise the same
    // HideNoInternetDialog event, so all three close paths behave alike.
    Dialog(onDismissRequest = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) }) {
        Surface {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                //header and X button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = text(SharedRes.strings.project_details_no_internet_header),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.h3
                    )
                    // An icon-only button gets empty text; the close image is its only visible
                    // content.
                    ModusButton(
                        text = "",
                        leadingIcon = SharedRes.images.close,
                        style = ButtonStyle.ICON_ONLY,
                        size = ButtonSize.X_SMALL,
                        onClick = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) }
                    )
                }
                //message
                Text(
                    text = text(SharedRes.strings.project_details_no_internet_message),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1,
                )
                //dismiss button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The test tag lets UI tests find and press this button by name.
                    ModusButton(
                        text = text(SharedRes.strings.dismiss),
                        leftIcon = null,
                        style = ButtonStyle.SECONDARY,
                        modifier = Modifier.kmpTestTag("offlineDismissButton"),
                        onClick = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) }
                    )
                }
            }
        }
    }
}

@Composable
fun ProjectDetailsContent(viewModel: ProjectDetailsViewModel, state: ProjectDetailsViewState) {
    Box {
        val listScrollState = rememberScrollState()
        // The 130 dp bottom padding leaves room for the last rows to scroll clear of the
        // open-project button, which is drawn over the list in the same Box.
        val contentPadding = PaddingValues(bottom = 130.dp)
        val lazyListState = rememberLazyListState()
        LazyListScrollable(
            state = lazyListState,
            contentPadding = contentPadding,
            modifier = Modifier
                .scrollable(
                    listScrollState,
                    orientation = Orientation.Vertical,
                )
                .background(ModusTheme.colors.surface)
                .fillMaxSize(),
        ) {
            item {
            }
            item {
                ProjectImage(state)
            }
            item { // quick actions view
                // Only ZOOM, DIRECTIONS and DOCUMENTS are mapped to events; any other quick action
                // item is ignored here.
                QuickActionsView(quickActions = viewModel.getQuickActions(), false) { item ->
                    when (item) {
                        QuickActionItems.ZOOM -> viewModel.raiseEvent(ProjectDetailsViewEvent.ZoomToLocation)
                        QuickActionItems.DIRECTIONS -> viewModel.raiseEvent(ProjectDetailsViewEvent.DrivingDirections)
                        QuickActionItems.DOCUMENTS -> viewModel.raiseEvent(ProjectDetailsViewEvent.LoadDocuments)
                        else -> { //not handled in this screen
                        }
                    }
                }
            }
            item {}
            // A null detailFields adds no rows. Each row is keyed by its uniqueKey, so rows keep
            // their identity when the field list changes.
            state.detailFields?.forEach { uiElement ->
                item(uiElement.uniqueKey) {
                    // The click handler is a no-op and the third argument only returns an empty
                    // lambda, so these rows are display-only on this screen.
                    ListItemComposable(
                        uiElement,
                        {},
                        { {} },
                        ModusTheme.colors.onPrimary
                    )
                }
            }
        }
        // It is placed after the list inside the Box, so it is drawn on top of the list's bottom
        // part.
        OpenProjectButton(viewModel)
    }
}

@Composable
private fun ProjectImage(state: ProjectDetailsViewState) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .background(appChooserIconBackgroundColor)
    ) {
        // With a bitmap, the picture fills the 200 dp band and is scaled to its width; without
        // one, the placeholder image is centred at its natural size on the icon background colour.
        if (state.projectPictureBitmap != null) {
            Image(
                bitmap = state.projectPictureBitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillWidth
            )
        } else {
            Image(
                painter = painterResource(SharedRes.images.application_image_placeholder),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * The BoxScope receiver is what allows align(BottomCenter) against the Box in
 * ProjectDetailsContent.
 */
@Composable
private fun BoxScope.OpenProjectButton(viewModel: ProjectDetailsViewModel) {
    // create button at bottom
    Column(
        modifier = Modifier
            .background(ModusTheme.colors.surface)
            .align(Alignment.BottomCenter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider marks the boundary between the scrolling rows and the fixed button area.
        HorizontalDivider(modifier = Modifier.background(ModusTheme.colors.outline))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Horizontal padding is applied after fillMaxWidth, so the action spans the full width
            // minus 16 dp on each side.
            SingleAction(
                text(SharedRes.strings.open_project),
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp)
            ) {
                // Opening the project is left entirely to the view model; the view only reports
                // the tap.
                viewModel.raiseEvent(ProjectDetailsViewEvent.OpenProject)
            }
        }
    }
}
