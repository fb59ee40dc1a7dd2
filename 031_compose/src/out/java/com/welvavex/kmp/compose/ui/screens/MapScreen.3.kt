/*
 * Lays out the map screen as one horizontal row: a legend panel first, shown only while the view
 * model's split content is MapLegend, then the map content. The split state and the legend are
 * both collected as Compose state, so a change to either recomposes the row and switches the
 * legend in or out.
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

object MapScreen {
    @Composable
    /**
     * Renders the split view layout (map + optional legend).
     */
    fun SplitView(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemIds: List<Long>? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        bottomContent: (@Composable () -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any?) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>) -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true,
    ) {
        // Collected as state so that a switch between MapLegend and any other split value
        // recomposes the row.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        // Keeps the latest enabled argument in remembered state, and its value is what Content
        // receives.
        val mapViewEnabled by rememberUpdatedState(enabled)
        // The row builds its own fillMaxSize modifier, so the caller's modifier reaches only
        // Content and never the row.
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (moduleSplitContent) {
                ModuleSplitContent.MapLegend -> {
                    // Reads the ui state's current value as CommonMapUiState and collects its
                    // mapLegend flow, so legend updates recompose this branch.
                    val mapLegend by (mapViewModel.uiState.value as CommonMapUiState).mapLegend.collectAsState()
                    // A null legend draws nothing here, and the map stays the row's only visible
                    // child.
                    mapLegend?.let { legendItems ->
                        MapLegendComposable.View(legendItems)
                    }
                }
                else -> {
                    // For every split value other than MapLegend, a zero-width spacer fills the
                    // legend slot, so the map takes the row alone.
                    Spacer(modifier = Modifier.width(0.dp))
                }
            }
            // Every parameter is passed on unchanged except enabled, which comes from
            // mapViewEnabled.
            Content(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemIds = selectedChildDomainItemIds,
                enabled = mapViewEnabled,
                showBottomSheetContent = showBottomSheetContent,
                bottomContent = bottomContent,
                onBack = onBack,
                onBackWithResult = onBackWithResult,
                onSave = onSave,
                onSaveFeatures = onSaveFeatures,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                gisAssetModelString = gisAssetModelString,
                shouldShowActions = shouldShowActions,
                shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn,
            )
        }
    }
}
