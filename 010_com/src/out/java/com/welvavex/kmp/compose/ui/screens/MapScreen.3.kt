package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
    // Lays out the map legend (or an empty spacer) beside the map content.
    @Composable
    fun SplitView(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent?) -> Unit,
        bottomContent: (@Composable () -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any?) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>?) -> Unit)? = null,
        onNavigate: ((String?) -> Unit),
        onNavigateForResult: suspend (String?) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true
    ) {
        // Collected as state so switching between legend and no legend recomposes this row.
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState()
        // Holds the latest enabled value across recompositions; the map content receives its
        // current value.
        val rememberedMapViewEnabled = rememberUpdatedState(enabled)

        // The row always fills the available space; the caller's modifier is applied to the map
        // content, not to this row.
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            if(moduleSplitContent.value == ModuleSplitContent.MapLegend){
                // Assumes uiState currently holds a CommonMapUiState; any other state type throws
                // ClassCastException here.
                val legendItems = (mapViewModel.uiState.value as CommonMapUiState).mapLegend.collectAsState()
                // A null legend draws nothing, so the map content takes the whole row.
                legendItems.value?.let {
                    MapLegendComposable.View(it)
                }
            }else{
                // Zero width, so the map content is not offset when the legend is hidden.
                Spacer(Modifier.width(0.dp))
            }

            Content(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemId = selectedChildDomainItemId,
                enabled = rememberedMapViewEnabled.value,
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
                shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn
            )
        }
    }
}
