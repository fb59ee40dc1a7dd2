/*
 * Renders the project details screen from the view model's uiState and sends each user action back
 * as a ProjectDetailsViewEvent through raiseEvent. ProjectDetailsView collects the state and wraps
 * the screen in ScreenWrapper. It lays a progress dialog or a no-internet dialog over the screen
 * when the matching flags are set. It then shows either a loading screen or ProjectDetailsContent.
 * The content is a scrolling list (spacer, image, quick actions, detail fields) with an
 * open-project button pinned over its bottom edge in the same Box, and every dialog and event here
 * depends on state the view model emits.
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
import androidx.compose.foundation.layout.Spacer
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
import dev.icerock.moko.resources.compose.painterResource
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.kmp.compose.ui.screens.ListItemComposable
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun ProjectDetailsView(
    viewModel: ProjectDetailsViewModel,
    onBack: () -> Unit,
) {
    // The screen recomposes each time uiState emits; the delegated state always reads the latest
    // value, and a null project leaves the title null.
    val state by viewModel.uiState.collectAsState()

    ScreenWrapper(
        title = state.project?.description,
        showBackButton = true,
        backHandler = onBack
    ) {
        // The onDismissRequest below is empty, so back presses and outside taps do nothing; the
        // dialog goes away only when a new state has showProgressDialog false.
        if (state.showProgressDialog) {
            Dialog(onDismissRequest = {}) {
                // The progress bar receives only a title here; the other three arguments are
                // fixed, blank or off.
                CustomLinearProgressBar(
                    state.progressDialogTitle,
                    "",
                    null,
                    false,
                )
            }
        }

        // Both dialogs can be shown at once, since neither flag is checked against the other.
        if (state.showNoInternetDialog) {
            NoInternetDialog(viewModel = viewModel)
        }

        when {
            // If we have attributes loading, show the unified loading screen
            state.attributesUiState?.isLoading() == true -> AttributesLoading()
            else -> ProjectDetailsContent(viewModel, state)
        }
    }
}

/**
 * Outside tap or back press, the close icon and the dismiss button all raise HideNoInternetDialog,
 * and none of them hides the dialog directly. It stays open until the view model emits state with
 * showNoInternetDialog false.
 */
@Composable
private fun NoInternetDialog(
    viewModel: ProjectDetailsViewModel
) {
    Dialog(
        onDismissRequest = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) }
    ) {
        Surface {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = SharedRes.strings.project_details_no_internet_header.text(),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.h3
                    )
                    ModusButton(
                        onClick = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) },
                        buttonStyle = ButtonStyle.ICON_ONLY,
                        text = "",
                        icon = SharedRes.images.close,
                        size = ButtonSize.X_SMALL
                    )
                }
                Text(
                    text = SharedRes.strings.project_details_no_internet_message.text(),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The test tag lets UI tests find this button. The cast gives the null icon
                    // the type ImageVector?, so Kotlin knows which icon parameter type of
                    // ModusButton is meant.
                    ModusButton(
                        modifier = Modifier.kmpTestTag("offlineDismissButton"),
                        onClick = { viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog) },
                        buttonStyle = ButtonStyle.SECONDARY,
                        icon = null as ImageVector?,
                        text = SharedRes.strings.dismiss.text()
                    )
                }
            }
        }
    }
}

/**
 * Takes the state as an argument, so the caller decides which snapshot is drawn; the view model is
 * used only for quickActions and for raising events.
 */
@Composable
fun ProjectDetailsContent(
    viewModel: ProjectDetailsViewModel,
    state: ProjectDetailsViewState
) {
    Box {
        // This ScrollState is attached through the scrollable modifier, in addition to the list
        // state passed to LazyListScrollable.
        val listScrollState = rememberScrollState()
        // The 130dp bottom padding lets the last detail rows scroll up past the area covered by
        // the open-project button, which is drawn over the list.
        LazyListScrollable(
            modifier = Modifier
                .scrollable(
                    state = listScrollState,
                    orientation = Orientation.Vertical,
                )
                .background(ModusTheme.colors.surface)
                .fillMaxSize(),
            listState = rememberLazyListState(),
            contentPadding = PaddingValues(bottom = 130.dp)
        ) {
            item {

                Spacer(modifier = Modifier.height(16.dp))
            }

            item {
                ProjectImage(state)
            }

            item {
                // Only ZOOM, DIRECTIONS and DOCUMENTS are mapped to events; any other
                // QuickActionItems value is ignored. The quick-action dialog is always off here.
                QuickActionsView(
                    quickActions = viewModel.quickActions,
                    showQuickActionDialog = false,
                    onClick = { quickActionItem ->
                        when (quickActionItem) {
                            QuickActionItems.ZOOM -> {
                                viewModel.raiseEvent(ProjectDetailsViewEvent.ZoomToLocation)
                            }

                            QuickActionItems.DIRECTIONS -> {
                                viewModel.raiseEvent(ProjectDetailsViewEvent.DrivingDirections)
                            }

                            QuickActionItems.DOCUMENTS -> {
                                viewModel.raiseEvent(ProjectDetailsViewEvent.LoadDocuments)
                            }

                            else -> {}
                        }
                    }
                )
            }

            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // A null detailFields list adds no rows. Each field is keyed by uniqueKey, and Compose
            // lazy lists require keys to be unique, so two fields with the same key would fail at
            // runtime.
            state.detailFields?.forEach { field ->
                item(key = field.uniqueKey) {
                    // Rows are display-only: value changes are dropped, and the navigation
                    // callback returns an empty lambda.
                    ListItemComposable(
                        uiComponent = field,
                        onValueChanged = { },
                        onNavigationClick = { { } },
                        backgroundColor = ModusTheme.colors.onPrimary
                    )
                }
            }
        }

        // Placed after the list in the Box so it is drawn on top of it; it uses the BoxScope
        // receiver to pin itself to the bottom.
        OpenProjectButton(viewModel)
    }
}

@Composable
private fun ProjectImage(
    state: ProjectDetailsViewState
) {
    // The fixed 200dp height keeps the header the same size whether a picture or the placeholder
    // is shown.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .background(appChooserIconBackgroundColor)
    ) {
        // With a bitmap, the image fills the box and is scaled to its width, keeping its aspect
        // ratio. With a null bitmap, the elvis branch centers the placeholder resource at its own
        // size.
        state.projectPictureBitmap?.let {
            Image(
                modifier = Modifier.fillMaxSize(),
                bitmap = it,
                contentDescription = null,
                contentScale = ContentScale.FillWidth
            )
        }
            ?: Image(
                modifier = Modifier.align(Alignment.Center),
                painter = painterResource(SharedRes.images.application_image_placeholder),
                contentDescription = null,
            )
    }
}

/**
 * A BoxScope receiver is needed for align(Alignment.BottomCenter). The surface-colored background
 * hides the list rows scrolling underneath.
 */
@Composable
private fun BoxScope.OpenProjectButton(viewModel: ProjectDetailsViewModel) {
    Column(
        modifier = Modifier
            .background(ModusTheme.colors.surface)
            .align(Alignment.BottomCenter)
    ) {
        // Divider above the buttons
        HorizontalDivider(
            Modifier.background(
                ModusTheme.colors.outline
            )
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Tapping the full-width action raises OpenProject; the view model decides what
            // opening means.
            SingleAction(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp),
                actionTitle = SharedRes.strings.open_project.text(),
                actionClick = {
                    viewModel.raiseEvent(ProjectDetailsViewEvent.OpenProject)
                }
            )
        }
    }
}
