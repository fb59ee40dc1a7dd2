/*
 * Supplies the desktop side of shared platform hooks: platform lookup, Windows detection, test
 * tags, a window-width device type, the map view and file-based image loading. Back handling and
 * the compass listener hooks do nothing here. The map hook hands its arguments on to the desktop
 * map view.
 */
package com.welvavex.kmp.compose

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.unit.IntSize

import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.map.DesktopMapView
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.location.UnityLocationManagerInterface

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.CoroutineScope

actual fun getPlatform(): Platform = DesktopPlatform()

/**
 * Matches when the os.name property contains "Windows" in any letter case.
 */
internal actual fun isWindows(): Boolean =
  System.getProperty("os.name").contains("Windows", ignoreCase = true)

actual fun Modifier.kmpTestTag(name: String): Modifier {
  return testTag(name)
}

@Composable
fun deviceType(): DeviceType {
  val windowSizeClass = calculateWindowSizeClass()
  // Compact width gives PHONE and Medium gives TABLET; Expanded and any other class give DESKTOP.
  return when (windowSizeClass.widthSizeClass) {
    WindowWidthSizeClass.Compact -> {
      DeviceType.PHONE
    }
    WindowWidthSizeClass.Medium -> {
      DeviceType.TABLET
    }
    else -> DeviceType.DESKTOP
  }
}
@Composable
actual fun CustomBackHandler(enabled: Boolean, onBack: () -> Unit) {}
/**
 * The caller must pass a DesktopMapViewModel, since the cast throws ClassCastException for any
 * other MapViewModel.
 */
@Composable
actual fun ArcGisMapView(
  mapViewModel: MapViewModel,
  enabled: Boolean,
  noInteractionMapArea: Pair<IntSize, Offset>?,
  onSave: (Any) -> Unit
) {
  // The modifier is left at its default value
  DesktopMapView(
    mapViewModel = mapViewModel as DesktopMapViewModel,
    enabled = enabled,
    noInteractionMapArea = noInteractionMapArea,
    onSave = onSave
  )
}

actual suspend fun registerCompassEventListener(
  mapHelperInterface: MapHelperInterface,
  destinationGeometry: MapGeometry,
  viewModelScope: CoroutineScope,
  unityLocationManager: UnityLocationManagerInterface,
  updateCompassUI: (CompassInfo) -> Unit
) {
}

actual fun unRegisterCompassEventListener() {
}

/**
 * The path is read as a local file, so a missing file throws FileNotFoundException; use closes the
 * stream even if decoding fails.
 */
actual suspend fun loadImageBitmap(path: String): ImageBitmap =
  FileInputStream(File(path)).use { stream ->
    loadImageBitmap(stream)
  }
