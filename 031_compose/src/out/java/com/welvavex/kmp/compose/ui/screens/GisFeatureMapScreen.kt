package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.navigation.Navigator

object GisFeatureMapScreen {

  /** Route constants */
  const val title: String = "Map View"
  const val route: String = "/gis-feature-map-view"
  const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
  const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
  const val ROUTE_QUERY_DATA = "navGisFeatureItemProperties"

  /**
   * Composable content for the GIS feature Map screen.
   *
   * This function is responsible for rendering the UI and managing its state for the Map screen.
   *
   * @param modifier The [Modifier] to be applied to the composable.
   * @param gisAssetModelString Serialized gisAsset body properties.
   * @param parentDomainItemId ID of the parent domain item.
   * @param enabled Whether the screen is enabled.
   * @param showBottomSheetContent Callback for showing bottom sheet content.
   * @param onBack Callback for back action.
   * @param onBackWithResult Callback for back with result action.
   * @param navigator The [Navigator] for navigation.
   * @param mapViewModel The [MapViewModel] instance for the screen.
   */
  @Composable
  fun Content(
    modifier: Modifier = Modifier,
    mapViewModel: MapViewModel,
    gisAssetModelString: String?,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode,
    enabled: Boolean = true,
    screenTitle: String? = title,
    showBottomSheetContent: (BottomSheetContent) -> Unit,
    onBack: () -> Unit = {},
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
  ) {
    val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
    // The header shows a back button only while split content is open. Otherwise the floating
    // RoundedBackButton below appears instead, so exactly one back control is visible.
    val showBackButton = moduleSplitContent != ModuleSplitContent.None

    // Keyed on Unit, so this runs once when Content enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
      mapViewModel.initMapTypeToGISAsset()
    }

    ScreenWrapper(
      modifier = modifier,
      title =
        if (moduleSplitContent == ModuleSplitContent.MapLegend) {
          // The legend title replaces screenTitle while the legend is open.
          text(SharedRes.strings.legend)
        } else {
          screenTitle
        },
      showBackButton = showBackButton,
      onBack = { onBack() },
      onCloseIconClick = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) },
    ) {
      Box(contentAlignment = Alignment.TopStart) {
        if (!showBackButton) {
          RoundedBackButton(
            onBack = { onBack() },
          )
        }

        // remember keeps one lambda across recompositions, so it captures the navigator from the
        // first composition.
        val onNavigate = remember { mutableStateOf { route: String -> navigator.navigate(route) } }
        // Keyed only on gisAssetModelString, so a change to parentDomainItemId or gisFeatureMode
        // alone does not re-run initialisation. The map mode is set only after initGisFeatureMap
        // returns.
        LaunchedEffect(gisAssetModelString) {
          mapViewModel.initGisFeatureMap(
            gisAssetModelString,
            parentDomainItemId,
            gisFeatureMode,
            true,
          )
          mapViewModel.updateMapMode(MapMode.GIS_FEATURE_MAP_MODE)
        }
        // The map takes input only while no sheet, or only a domain item header sheet, is shown,
        // and the screen itself is enabled.
        val mapEnabled =
          (mapViewModel.bottomSheetContent.value == BottomSheetContent.None ||
            mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
        MapScreen.SplitView(
          modifier = Modifier,
          mapViewModel = mapViewModel,
          enabled = mapEnabled,
          showBottomSheetContent = showBottomSheetContent,
          onBack = onBack,
          onBackWithResult = onBackWithResult,
          onNavigate = onNavigate.value,
          onBottomSheetContentLaunched = { navigator.goBack() },
          gisAssetModelString = gisAssetModelString,
        )
      }
    }
  }

}
