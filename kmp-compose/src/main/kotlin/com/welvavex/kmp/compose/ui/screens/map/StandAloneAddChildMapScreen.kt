/*
 * Runs a map screen for picking GIS features to add under a parent domain item. Content switches
 * the map view model into add-child mode and loads child items for a non-null id, then shows the
 * toolbar above the shared map split view. Three paths lead to one local save function: the
 * toolbar's add action, the split view's feature callback and a pending add request on the view
 * model. The toolbar reads the selected features and the module split content as state, and uses
 * them to pick its title, navigation icon and actions.
 */
package com.welvavex.kmp.compose.ui.screens.map

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.onSelectedGisFeatures
import com.welvavex.kmp.compose.ui.screens.MapScreen
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.desc.PluralFormatted
import dev.icerock.moko.resources.desc.StringDesc
import moe.tlaster.precompose.navigation.Navigator

object StandAloneAddChildMapScreen {
    const val TITLE = "Map View"

    const val ROUTE = "/stand-alone-add-child-map-view"
    const val ROUTE_QUERY_DOMAIN_ITEM_ID = "domainItemId"
    const val ROUTE_QUERY_DOMAIN_ITEM_TYPE_ID = "domainItemTypeId"
    const val ROUTE_QUERY_ATTRIBUTE_ID = "attributeId"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        domainItemTypeId: String?,
        screenTitle: String = TITLE,
        enabled: Boolean,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        onSave: (Any) -> Unit = {},
        navigator: Navigator,
        attributeId: String? = null,
    ) {
        // Converts features to assets for the current item type and forwards them to onSave only
        // when at least one asset results. An empty conversion is dropped, so callers never
        // receive an empty selection.
        fun onSaveFeatures(features: List<FeatureItem>) {
            val selectedAssets = mapViewModel.onSelectedGisFeatures(
                domainItemTypeId, features
            )
            if (selectedAssets.isNotEmpty()) {
                onSave(selectedAssets)
            }
        }

        val featureItemsAddRequest = mapViewModel.featureItemsAddRequest
        if (featureItemsAddRequest != null) {
            // Keyed on the request list, so it runs once per new request. The request is reset
            // before saving, which keeps the same list from being picked up again by a later
            // composition.
            LaunchedEffect(featureItemsAddRequest) {
                mapViewModel.resetFeatureItemsAddRequest()
                onSaveFeatures(features = featureItemsAddRequest)
            }
        }
        Column(modifier.fillMaxSize()) {
            MapToolBarWithActions(
                mapViewModel = mapViewModel,
                screenTitle = screenTitle,
                onBack = onBack,
                onSave = ::onSaveFeatures,
            )
            // Reruns whenever domainItemId changes. A null id returns early, leaving the map mode
            // and loaded items as they were. A null attributeId is passed as an empty string.
            LaunchedEffect(domainItemId) {
                domainItemId ?: return@LaunchedEffect
                mapViewModel.updateMapMode(MapMode.ADD_CHILD_MAP_MODE)
                mapViewModel.loadChildDomainItems(
                    parentDomainItemId = domainItemId,
                    attributeId = attributeId.orEmpty(),
                    selectedChildDomainItemId = null
                )
            }
            // remember keeps one lambda instance across recompositions, so it holds the navigator
            // from the first composition. The for-result lambda below is rebuilt on every
            // recomposition.
            val onNavigate = remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }
            val onNavigateForResult: suspend (route: String) -> Any? = { route ->
                navigator.navigateForResult(route)
            }

            // The map accepts input only while no bottom sheet is shown and the caller has enabled
            // the screen. For example, an open sheet disables it even when enabled is true.
            val mapEnabled = mapViewModel.bottomSheetContent.value == BottomSheetContent.None && enabled
            MapScreen.SplitView(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                enabled = mapEnabled,
                showBottomSheetContent = showBottomSheetContent,
                onBack = onBack,
                onSave = onSave,
                onSaveFeatures = { features ->
                    onSaveFeatures(features = features)
                },
                onNavigate = onNavigate.value,
                onNavigateForResult = onNavigateForResult
            )
        }
    }

    /**
     * Shows the screen title, or the number of selected assets together with an add action
     * while features are selected.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MapToolBarWithActions(
        mapViewModel: MapViewModel,
        screenTitle: String,
        onBack: () -> Unit,
        onSave: (List<FeatureItem>) -> Unit
    ) {
        // Collected as state so that the title, icon and add action recompose whenever the
        // selection changes.
        val selectedFeatures by mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()
        val title = if (selectedFeatures.isNotEmpty()) {
            // With 3 selected features, this picks the plural form for 3 and fills in "3" as its
            // argument.
            StringDesc.PluralFormatted(
                SharedRes.plurals.assets_with_count_plural,
                selectedFeatures.size,
                selectedFeatures.size.toString()
            ).localized()
        } else {
            screenTitle
        }
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState()
        val showModuleSplitCloseButton = (moduleSplitContent.value != ModuleSplitContent.None)
        TopAppBar(
            title = {
                Text(
                    if (moduleSplitContent.value == ModuleSplitContent.MapLegend) {
                        SharedRes.strings.legend.text()
                    } else title
                )
            },
            navigationIcon = {
                if (showModuleSplitCloseButton) {
                    IconButton(onClick = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                } else if (selectedFeatures.isEmpty()) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                } else {
                    // Hides the bottom sheet and clears the selection together. The empty
                    // selection then returns the toolbar to the screen title and the back arrow.
                    IconButton(onClick = {
                        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
                        mapViewModel.identifyFeaturesHelper.clearState()
                    }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            },
            actions = {
                if (selectedFeatures.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ModusButton(
                            text = SharedRes.strings.add.text(),
                            trailingIcon = null,
                            style = ButtonStyle.TEXT_ONLY,
                            enabled = true,
                            onClick = { onSave(selectedFeatures) }
                        )
                    }
                }
            }
        )
    }
}
