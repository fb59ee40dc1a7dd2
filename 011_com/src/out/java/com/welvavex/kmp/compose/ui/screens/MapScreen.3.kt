/*
 * Renders the map screen's split layout: SplitView watches which split panel the view model
 * selects and, when it is the legend, collects the legend layer list from the view model's UI
 * state and draws it in the row beside the map content. All callbacks and display options pass
 * unchanged into Content, except enabled, which is first wrapped by rememberUpdatedState.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds no state of its own; its composables are called through the object, as
 * MapScreen.SplitView.
 */
object MapScreen {

    // Lays out the split view: a row holding the map legend or a spacer, followed by the map content.
    @Composable
    fun SplitView(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (bottomSheetContent: BottomSheetContent?) -> Unit,
        bottomContent: (@Composable () -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any?) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>?) -> Unit)? = null,
        onNavigate: (route: String?) -> Unit,
        onNavigateForResult: suspend (route: String?) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true
    ) {
        // Collecting the StateFlow as Compose state recomposes the row each time the view model
        // switches the split panel.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val mapViewEnabled by rememberUpdatedState(enabled)

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the MapLegend value shows a legend; any other panel value leaves the first slot
            // empty.
            if(moduleSplitContent == ModuleSplitContent.MapLegend) {
                // The current UI state is cast to CommonMapUiState and its mapLegend to a
                // StateFlow, so a different runtime type throws a ClassCastException here; this
                // flow is collected only while the legend panel is selected.
                val mapLegend by ((mapViewModel.uiState.value as CommonMapUiState).mapLegend as StateFlow<List<LayerLegend>?>).collectAsState()
                // A null legend list draws nothing, leaving the map content alone in the row.
                mapLegend?.let {
                    MapLegendComposable.View(it)
                }
            } else {
                // The spacer has zero width, so the first slot takes up no space.
                Spacer(modifier= Modifier.width(0.dp))
            }

            // The caller's modifier goes to Content, not to the row, which always fills the
            // maximum size.
            Content(
              modifier = modifier,
              mapViewModel = mapViewModel,
              domainItemId = domainItemId,
              selectedChildDomainItemId = selectedChildDomainItemId,
              enabled = mapViewEnabled,
              showBottomSheetContent = showBottomSheetContent,
              bottomContent = bottomContent,
              onBack = onBack, onBackWithResult = onBackWithResult,
              onSave = onSave,
              onSaveFeatures = onSaveFeatures,
              onNavigate = onNavigate,
              onNavigateForResult = onNavigateForResult,
              gisAssetModelString = gisAssetModelString,
              shouldShowActions = shouldShowActions,
              shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn
            )
        }
    }
}
