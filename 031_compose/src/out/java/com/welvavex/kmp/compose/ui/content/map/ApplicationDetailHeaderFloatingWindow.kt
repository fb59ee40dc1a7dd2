/*
 * Shows a floating card with the selected item's detail header over the map, aligned to the bottom
 * of the screen. The selection, the GIS asset and the header all come from the MapViewModel. The
 * card is clickable only while something is selected. A click sends a navigate-to-feature-detail
 * event through the view model's identify-features helper, carrying the caller's navigation
 * callbacks.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.ui.AppCardConfigView
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel

/**
 * Floating card showing the detail header of the selected item.
 *
 * Clicking the card opens the feature detail screen of the selected feature. When [content]
 * gets an `onClose` callback, a close button is shown at the top-right.
 */
object ApplicationDetailHeaderFloatingWindow {

    /**
     * Builds the padded, bottom-aligned card; the close button appears only when both a details
     * header exists and onClose is non-null.
     */
    @Composable
    fun content(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onClose: (() -> Unit)?
    ) {
        // Binds the permissions controller of the documents file delegate while this composable is
        // shown.
        BindEffect(mapViewModel.documentsFileDelegate.permissionsController)

        info("ApplicationDetailHeaderFloatingWindow called -- ${mapViewModel.bottomSheetContent.value}")
        // The selected feature comes from a direct read of the current uiState value, while the
        // collectAsState call below is what subscribes this composable to later uiState emissions.
        val commonMapUiState = mapViewModel.uiState.value
        val singleSelectedFeature: FeatureItem? = commonMapUiState.selectedFeatureItem.value
        val commonMapUiStateCollectAsState = mapViewModel.uiState.collectAsState().value
        val gisAssetModel: GisAssetModel? = commonMapUiStateCollectAsState.gisAssetModel
        val detailsHeader: DetailsHeader? = mapViewModel.detailsHeaderState.collectAsState().value

        // Either source counts as a selection. With only gisAssetModel set, the card is enabled,
        // but a click does nothing, because cardClick acts only on singleSelectedFeature.
        val hasSelection = singleSelectedFeature != null || gisAssetModel != null

        // Keyed on the selection and callbacks, so the lambda is rebuilt when any of them changes
        // and never navigates with a stale feature or outdated callbacks.
        val cardClick = remember(singleSelectedFeature, mapViewModel, onNavigate, onNavigateForResult) {
            {
                if (singleSelectedFeature != null) {
                    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent
                        .invoke(
                            IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                                singleSelectedFeature,
                                onNavigate = onNavigate,
                                onResult = onNavigateForResult
                            )
                        )
                }
                // Makes the lambda's result Unit, so it fits the () -> Unit onClick parameter
                // whatever the event invoke returns.
                Unit
            }
        }

        // The outer box fills the screen minus 16dp at the sides and 64dp at the top and bottom,
        // and pins the card to the bottom centre.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 64.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .clickable(enabled = hasSelection, onClick = cardClick)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Without a header the card draws no content, but it stays clickable whenever
                    // hasSelection is true.
                    if (detailsHeader != null) {
                        Box(modifier = Modifier.fillMaxWidth().align(Alignment.Start)) {
                            Column(verticalArrangement = Arrangement.Top) {
                                AppCardConfigView(detailsHeader)
                            }
                            // The close button overlays the header's top-right corner, because
                            // both share this Box.
                            if (onClose != null) {
                                ModusButton(
                                    data = "",
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .kmpTestTag("closeButton"),
                                    leadingIcon = Icons.Default.Clear,
                                    buttonStyle = ButtonStyle.ICON_ONLY,
                                    onClick = onClose
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
