/*
 * Lays out a map screen as one horizontal row: an optional legend panel, chosen by the view
 * model's split-content state, followed by Content. Content receives every caller argument
 * unchanged except enabled, which is routed through a remembered state first. The split state is
 * collected from mapViewModel.moduleSplitContent, so each new value recomposes the row and shows
 * or hides the legend. The legend data comes from a second flow held inside the view model's
 * current uiState.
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
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

object MapScreen {

    @Composable
    fun SpiltView(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent?) -> Unit,
        bottomContent: (@Composable () -> Unit)? = { Spacer(modifier = Modifier.width(0.dp)) },
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any?) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem?>) -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
    ) {
        // collectAsState subscribes for as long as this composable stays in the composition, and
        // each emission triggers a recomposition.
        val splitContent by mapViewModel.moduleSplitContent.collectAsState()
        // Holds whatever enabled value was passed in the latest recomposition.
        val splitViewEnabled by rememberUpdatedState(enabled)
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reading the delegated value into a local means the when below checks one value for
            // this pass.
            val splitContentState = splitContent
            // Legend panel beside the map when the split content asks for it
            when (splitContentState) {
                ModuleSplitContent.MapLegend -> {
                    // uiState.value is read directly rather than collected, so only the mapLegend
                    // flow inside it is observed; a null legend draws nothing here.
                    val legend = mapViewModel.uiState.value.mapLegend.collectAsState()
                    legend.value?.let {
                        MapLegendComposable.View(
                            it
                        )
                    }

                }
                else -> {
                    // A zero-width spacer fills the branch without taking space, so Content keeps
                    // the whole row.
                    Spacer(modifier = Modifier.width(0.dp))
                }
            }
            // The caller's modifier goes to Content; the Row itself always uses fillMaxSize and
            // ignores it.
            Content(
                modifier = modifier,
                mapVM = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemId=selectedChildDomainItemId,
                enabled = splitViewEnabled,
                showBottomSheetContent = showBottomSheetContent,
                bottomContent = bottomContent,
                onBack = onBack,
                onBackWithResult = onBackWithResult,
                onSave = onSave,
                onSaveFeatures = onSaveFeatures,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                gisAssetModelString = gisAssetModelString,
                shouldShowActions = shouldShowActions
            )
        }
    }

}
