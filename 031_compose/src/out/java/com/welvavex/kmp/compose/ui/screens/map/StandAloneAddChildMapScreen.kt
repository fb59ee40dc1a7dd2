/*
 * Shows a map where the user picks features to add as children of a domain item, and passes them
 * to a caller-supplied onSave after conversion. Content stacks a toolbar above
 * MapScreen.SplitView. Three paths reach onSelectedGisFeatures and then onSave only when the
 * result is non-empty: the toolbar's Add button, the split view's feature selection, and the view
 * model's featureItemsAddRequest. The toolbar reads the view model's selected features and module
 * split content to choose its title, navigation icon and actions. When the screen opens, and
 * whenever domainItemId changes, addChildFromRoute runs for the given domain item and attribute.
 */
package com.welvavex.kmp.compose.ui.screens.map

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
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
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.onSelectedGisFeatures
import com.welvavex.kmp.compose.ui.screens.MapScreen
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.desc.PluralFormatted
import dev.icerock.moko.resources.desc.StringDesc
import moe.tlaster.precompose.navigation.Navigator

/**
 * A stand-alone map screen for adding child features to a domain item.
 */
@OptIn(ExperimentalMaterial3Api::class)
object StandAloneAddChildMapScreen {
    /**
     * Route path plus the query keys for the domain item id, its type id and the attribute id that
     * this screen reads.
     */
    const val ROUTE = "/stand-alone-add-child-map-view"
    const val ROUTE_QUERY_DOMAIN_ITEM_ID = "domainItemId"
    const val ROUTE_QUERY_DOMAIN_ITEM_TYPE_ID = "domainItemTypeId"
    const val ROUTE_QUERY_ATTRIBUTE_ID = "attributeId"
    const val TITLE: String = "Map View"

    /**
     * Displays the child map screen content
     */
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
        onSave: (features: Any) -> Unit = {},
        navigator: Navigator,
        attributeId: String? = null,
    ) {
        // Converts the features and passes them to onSave when any remain
        fun onSaveFeatures(features: List<FeatureItem>) {
            // Conversion needs the view model and the domain item type id as well as the raw
            // features, and its result reaches onSave typed as Any.
            val selectedGisFeatures = onSelectedGisFeatures(
                mapViewModel = mapViewModel,
                domainItemTypeId = domainItemTypeId,
                features = features,
            )
            // An empty conversion result skips onSave entirely, so callers are never handed an
            // empty save.
            if (selectedGisFeatures.isNotEmpty()) {
                onSave(selectedGisFeatures)
            }
        }

        // Handle external feature addition requests
        mapViewModel.featureItemsAddRequest?.let { features ->
            LaunchedEffect(features) {
                // The effect is keyed on the request list, so only a new, unequal list triggers
                // another save. If the request becomes null, the let block leaves composition and
                // the effect is cancelled.
                onSaveFeatures(features)
            }
        }

        Column(
            modifier = modifier.fillMaxSize(),
        ) {
            // The toolbar's save goes through onSaveFeatures, so the Add button gets the same
            // conversion and empty check as the other save paths.
            MapToolBarWithActions(
                mapViewModel = mapViewModel,
                screenTitle = screenTitle,
                onBack = onBack,
                onSave = ::onSaveFeatures,
            )

            // Keyed on domainItemId, this runs once on first composition and again each time the
            // id changes, including when the id is null.
            LaunchedEffect(domainItemId) {
                addChildFromRoute(domainItemId, mapViewModel, attributeId)
            }
            // The navigation lambda is created once and kept across recompositions, and SplitView
            // receives it as a plain function through its value.
            val onNavigate = remember { mutableStateOf<(String) -> Unit>({ routeString -> navigator.navigate(routeString) }) }

            // Keyed on navigator, so a different navigator instance produces a new suspend lambda
            // that returns whatever navigateForResult yields.
            val onNavigateForResult = remember<suspend (String) -> Any?>(navigator) {
                { route -> navigator.navigateForResult(route) }
            }

            // The map accepts input only when no bottom sheet is showing and the caller allows it;
            // for example, enabled true with a sheet open gives false.
            val isMapEnabled = mapViewModel.bottomSheetContent.value == BottomSheetContent.None && enabled

            // Map view content
            MapScreen.SplitView(
                modifier = modifier,
                mapViewModel = mapViewModel,
                assetId = domainItemId,
                onEntitySelected = null,
                enabled = isMapEnabled,
                showBottomSheetContent = showBottomSheetContent,
                onAddChildButtonClick = onBack,
                onSaveAddChildren = onSave,
                onFeaturesSelected = remember(mapViewModel, domainItemTypeId, onSave) {
                    { features ->
                        val messageFeatures = onSelectedGisFeatures(
                            mapViewModel = mapViewModel,
                            domainItemTypeId = domainItemTypeId,
                            features = features,
                        )
                        // This mirrors onSaveFeatures for selections made inside the split view.
                        // The remember keys rebuild the lambda only when the view model, type id
                        // or onSave changes.
                        if (messageFeatures.isNotEmpty()) {
                            onSave(messageFeatures)
                        }
                    }
                },
                navigate = onNavigate.value,
                navigateForResult = onNavigateForResult,
            )
        }
    }

    /**
     * Custom TopAppBar with add action for the Add Child Map View
     */
    @Suppress("ktlint:standard:function-naming")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MapToolBarWithActions(
        mapViewModel: MapViewModel,
        screenTitle: String,
        onBack: () -> Unit,
        onSave: (List<FeatureItem>) -> Unit,
    ) {
        // Collecting as state recomposes the toolbar each time the selection changes.
        val selectedFeatures by mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()

        // With three features selected, the plural resource is formatted for count 3 with "3" as
        // its argument; with none selected, the caller's screenTitle is shown.
        val titleText: String = if (selectedFeatures.isNotEmpty()) {
            text(
                StringDesc.PluralFormatted(
                    SharedRes.plurals.assets_with_count_plural,
                    selectedFeatures.size,
                    selectedFeatures.size.toString(),
                ),
            )
        } else {
            screenTitle
        }

        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        // Any content other than None counts as visible, and visible content takes priority over
        // the selection in the navigation icon.
        val moduleSplitVisible = moduleSplitContent != ModuleSplitContent.None

        TopAppBar(
            title = {
                Text(
                    text = when {
                        // While the legend is open, its title replaces both the selection count
                        // and the screen title.
                        moduleSplitContent == ModuleSplitContent.MapLegend -> {
                            text(SharedRes.strings.legend)
                        }
                        else -> titleText
                    },
                )
            },
            navigationIcon = {
                if (moduleSplitVisible) {
                    // Show close button for module split content
                    IconButton(
                        onClick = remember(mapViewModel) {
                            {
                                // This close button only dismisses the module split content and
                                // leaves the feature selection as it is.
                                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
                            }
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close",
                        )
                    }
                } else if (selectedFeatures.isEmpty()) {
                    // The back arrow appears only when no split content is open and nothing is
                    // selected, so onBack cannot fire while a selection is pending.
                    IconButton(
                        onClick = onBack,
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = text(SharedRes.strings.back),
                        )
                    }
                } else {
                    IconButton(
                        onClick = remember(mapViewModel) {
                            {
                                // The bottom sheet is closed first, then the identify helper state
                                // is cleared.
                                mapViewModel.updateBottomSheetState(BottomSheetContent.None)
                                mapViewModel.identifyFeaturesHelper.clearState()
                            }
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Close",
                        )
                    }
                }
            },
            actions = {
                // Show Add button when there are selected features
                if (selectedFeatures.isNotEmpty()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The button is enabled unconditionally because it only appears when
                        // something is selected. It sends the current selection to onSave, which
                        // Content wires to onSaveFeatures for conversion.
                        ModusButton(
                            text = text(SharedRes.strings.add),
                            trailingIcon = null,
                            style = ButtonStyle.TEXT_ONLY,
                            enabled = true,
                            onClick = {
                                onSave(selectedFeatures)
                            },
                        )
                    }
                }
            },
        )
    }
}
