/*
 * Shows a full-screen map for adding child items, with a toolbar above a split map view that share
 * one MapViewModel. Selected GIS features reach the caller three ways: the toolbar save action,
 * the split view's save-all callback, and a pending featureItemsAddRequest on the view model. Each
 * way turns the features into items through onSelectedGisFeatures and calls onSave only when that
 * list is not empty. When the screen is entered, addChildEffect runs once for each domainItemId.
 */
package com.welvavex.kmp.compose.ui.screens.map

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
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
    /**
     * Query value names that go with ROUTE; nothing in this object reads them.
     */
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
        attributeId: String? = null
    ) {
        // Converts the selected GIS features to items and saves them when there are any
        fun onSaveFeatures(features: List<FeatureItem>) {
            // domainItemTypeId may be null and is passed through unchanged.
            val items = mapViewModel.onSelectedGisFeatures(
                domainItemTypeId = domainItemTypeId,
                selectedFeatures = features
            )
            // An empty conversion result saves nothing, so onSave never receives an empty list
            // from here.
            if (items.isNotEmpty()) {
                onSave(items)
            }
        }

        // The effect is keyed on the pending list, so recomposing with the same list does not save
        // it again; a new list starts a new save, and a null request removes the effect.
        mapViewModel.featureItemsAddRequest?.let { featureItems ->
            LaunchedEffect(featureItems) {
                onSaveFeatures(featureItems)
            }
        }
        Column(
            modifier = modifier.fillMaxSize(),
        ) {
            MapToolBarWithActions(
                mapViewModel = mapViewModel,
                screenTitle = screenTitle,
                onBack = onBack,
                onSave = ::onSaveFeatures
            )

            // Keyed only on domainItemId, so a change to attributeId alone does not run
            // addChildEffect again.
            LaunchedEffect(domainItemId) {
                addChildEffect(domainItemId, mapViewModel, attributeId)
            }
            // The navigate lambda is remembered without a key, so it keeps the navigator from the
            // first composition; inside the with block, value is that lambda.
            with(remember { mutableStateOf<(String) -> Unit>({ routeString -> navigator.navigate(routeString) }) }) {
                // Keyed on navigator, so this lambda is rebuilt when a different navigator is
                // passed.
                val onNavigateForResult = remember<suspend (String) -> Any?>(navigator) {
                    { route -> navigator.navigateForResult(route) }
                }

                // The map takes input only while no bottom sheet is shown and the caller has
                // enabled it.
                val mapEnabled = mapViewModel.bottomSheetContent.value == BottomSheetContent.None && enabled
                MapScreen.SpiltView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    routeQueryDomainItemId = domainItemId,
                    routeQueryFeatureId = null,
                    enabled = mapEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onSave = onSave,
                    onSaveAll = { features ->
                        val items = mapViewModel.onSelectedGisFeatures(
                            domainItemTypeId = domainItemTypeId,
                            selectedFeatures = features
                        )
                        if (items.isNotEmpty()) {
                            // Uses the same non-empty check as onSaveFeatures before saving.
                            onSave(items)
                        }
                    },
                    onNavigate = value,
                    onNavigateForResult = onNavigateForResult
                )
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MapToolBarWithActions(
        mapViewModel: MapViewModel,
        screenTitle: String,
        onBack: () -> Unit,
        onSave: (List<FeatureItem>) -> Unit
    ) {
        // Collecting as state makes the toolbar recompose whenever the selection changes.
        val selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures
            .collectAsState()
        // With 3 features selected, the title is the plural asset string for the count 3,
        // formatted with "3"; with none selected, it is screenTitle.
        val title = if (selectedFeatures.value.isNotEmpty()) {
            val selectedFeatureCount = selectedFeatures.value.size
            val assetsText = StringDesc.PluralFormatted(
                SharedRes.plurals.assets_with_count_plural,
                selectedFeatureCount,
                selectedFeatureCount.toString()
            ).text()
            assetsText
        } else {
            screenTitle
        }
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState()
        // The close button shows for any split content other than None.
        val showModuleSplitCloseButton = moduleSplitContent.value != ModuleSplitContent.None

        // The selection State itself is handed to the slot helpers, so they read the current
        // selection when they compose.
        TopAppBar(
            title = {
                mapToolBarTitle(title, moduleSplitContent)
            },
            navigationIcon = {
                mapToolBarNavigation(
                    showModuleSplitCloseButton,
                    mapViewModel,
                    onBack,
                    selectedFeatures
                )
            },
            actions = {
                mapToolBarActions(selectedFeatures, onSave)
            }
        )
    }
}
