/*
 * Shows a view model's list of views as a centered spinner while loading, a scrollable list of
 * clickable cards when views exist, or a centered message when there are none. ViewsListView reads
 * both state flows and picks the branch. ViewsList lays out one ViewItem per entry, and each
 * ViewItem hands its own response to the shared click callback. Loading is checked first, so the
 * empty message appears only after loading ends.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.ViewsResponse
import com.welvavex.util.toImageBitmap

import dev.icerock.moko.resources.compose.painterResource

@Composable
fun ViewsListView(
    viewModel: ViewsListViewModel,
    onViewClicked: (ViewsResponse) -> Unit
) {
    // collectAsState recomposes this function whenever either flow emits, and the by delegation
    // unwraps the current value.
    val views by viewModel.views.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The order of checks matters: while isLoading is true, even a non-empty list from earlier
        // is hidden behind the spinner.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else if (views.isNotEmpty()) {
            ViewsList(views, onViewClicked)
        } else {
            NoViewsFound()
        }
    }
}

@Composable
fun ViewsList(
    views: List<ViewsResponse>, onViewClicked: (ViewsResponse) -> Unit

) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp)
    ) {
        // Each entry becomes one ViewItem. No key is given, so items are identified by their
        // position in the list.
        items(views) { view ->
            ViewItem(view, onViewClicked)
        }
    }
}

@Composable
fun ViewItem(view: ViewsResponse, onViewClicked: (ViewsResponse) -> Unit) {
    // Padding is applied before background and clickable, so the 16dp horizontal and 4dp vertical
    // margin lies outside the rounded card and does not respond to clicks. The test tag is built
    // from the id, so an id of abc gives View_Container_abc.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(ModusTheme.colors.surface.copy(alpha = 0.99f), RoundedCornerShape(5.dp))
            .kmpTestTag("View_Container_${view.id}")
            .clickable {
                onViewClicked(view)
            }
    ) {

        Spacer(modifier = Modifier.size(16.dp))

        // When thumbnail bytes are present they are decoded into a bitmap on every recomposition
        // of this item. Otherwise the shared placeholder image is drawn. Both are 50dp, cropped
        // and vertically centered.
        view.thumbnailByteArray?.let {
            val imageBitmap = it.toImageBitmap()
            Image(
                bitmap = imageBitmap,
                contentDescription = "Views_Thumbnail",
                modifier = Modifier
                    .size(50.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.Crop
            )
        } ?: run {
            Image(
                painter = painterResource(SharedRes.images.empty_placeholder),
                contentDescription = "Views_placeholder_Thumbnail",
                modifier = Modifier
                    .size(50.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.size(16.dp))

        // weight(1f) gives the text column all the row width left after the two 16dp spacers and
        // the 50dp image.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            ModusText(
                view.name,
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )
            // A null description shows "--", so every card keeps three text lines.
            ModusText(
                view.description ?: "--",
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
            )
            ModusText(
                view.createdOn,
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
            )
        }
    }
}

/**
 * The BoxScope receiver lets the message call align to center itself within ViewsListView's Box,
 * so it can only be called from inside a Box content block.
 */
@Composable
private fun BoxScope.NoViewsFound() {
    ModusText(
        text(SharedRes.strings.no_views_found),
        style = ModusTheme.typography.body1,
        modifier = Modifier
            .padding(16.dp)
            .align(Alignment.Center),
        color = ModusTheme.colors.onSurface,
    )
}
