/*
 * Renders the project details screen from the view model's state flow: a wrapper with a header and
 * back button, optional progress and no-internet dialogs, and either a loading placeholder or a
 * scrolling list of fixed sections followed by one row per detail field. User actions in this file
 * reach the view model as ProjectDetailsViewEvent values through raiseEvent, and the screen
 * recomposes whenever uiState emits a new state. The open-project button shares a Box with the
 * list and is pinned to its bottom edge, so the list reserves bottom padding for it.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.appChooserIconBackgroundColor
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun ProjectDetailsView(viewModel: ProjectDetailsViewModel, onBack: () -> Unit) {
    // collectAsState subscribes to the flow, and each emitted state triggers recomposition of
    // everything that reads uiState.
    val uiState: ProjectDetailsViewState by viewModel.uiState.collectAsState()
    ScreenWrapper(
        headerText = uiState.project?.description,
        showHomeButton = true,
        onBackButtonClicked = onBack
    ) {
        if (uiState.showProgressDialog) {
            // The empty dismiss handler stops back presses or outside taps from closing the
            // progress dialog; it only goes away once showProgressDialog turns false.
            Dialog(
                onDismissRequest = {},
                content = { ProgressDialog() }
            )
        }

        if (uiState.showNoInternetDialog) {
            NoInternetDialog(viewModel)
        }

        // Content
        if (uiState.attributesUiState?.isLoading == true) {
            AttributesLoading()
        } else {
            ProjectDetailsContent(viewModel,uiState)
        }
    }

}

@Composable
private fun NoInternetDialog(viewModel: ProjectDetailsViewModel) {
    // Dismissing only raises HideNoInternetDialog; the dialog stays until the view model emits a
    // state with showNoInternetDialog false.
    Dialog(
        onDismissRequest = {
            viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog)
        },
        content = {
            Surface(
                content = { noInternetDialogContent(viewModel) },
            )
        }
    )
}


@Composable
fun ProjectDetailsContent(viewModel: ProjectDetailsViewModel,state:ProjectDetailsViewState) {

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        val listScrollState = rememberScrollState()
        val lazyListState = rememberLazyListState()

        LazyListScrollable(
            modifier = Modifier
                .scrollable(
                    state = listScrollState,
                    orientation = Orientation.Vertical,
                )
                .background(ModusTheme.colors.surface)
                .fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(bottom = 130.dp)
        ) {
            item { projectDetailsHeader() }
            item { ProjectImage(state) }
            item { projectDetailsActions(viewModel) }
            item { projectDetailsFields() }

            // A null detailFields adds no rows; each row is keyed by uniqueKey so it keeps its
            // identity when the list changes.
            state.detailFields?.forEach { element ->
                item(key = element.uniqueKey) {
                    detailFieldItem(element)
                }
            }
        }
        // Placed after the list in the same Box, so it is drawn on top of it.
        OpenProjectButton(viewModel)
    }


}
@Composable
internal fun ProjectImage(state: ProjectDetailsViewState) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(200.dp)
            .background(appChooserIconBackgroundColor)
    ) {
        // A loaded bitmap is scaled to the full box width with its aspect ratio kept; without one,
        // the placeholder image is centered at its own size inside the 200 dp box.
        val img = state.projectPictureBitmap
        if (img != null) {
            Image(
                bitmap = img,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillWidth
            )
        } else {
            Image(
                painter = painterResource(SharedRes.images.application_image_placeholder),
                contentDescription = null,
                modifier = Modifier.align(alignment = Alignment.Center),
            )

        }
    }
}
@Composable
private fun BoxScope.OpenProjectButton(viewModel: ProjectDetailsViewModel) {
    Column(
        modifier = Modifier
            .background(ModusTheme.colors.surface)
            .align(alignment = Alignment.BottomCenter)
    ) {
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SingleAction(
                text = text(SharedRes.strings.open_project),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp),
                onClick = {
                    viewModel.raiseEvent(ProjectDetailsViewEvent.OpenProject)
                }
            )
        }
    }

}
