/*
 * Supplies the desktop implementations of the shared platform functions: platform lookup,
 * file-based image loading, test tags, the map view, device classification and OS detection.
 * Compass registration, compass unregistration and back handling have empty bodies, so shared code
 * calling them gets no compass updates and no back events here.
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
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileInputStream

actual fun getPlatform(): Platform = DesktopPlatform()

actual suspend fun loadImageBitmap(path: String): ImageBitmap {
    // `use` closes the stream even if decoding throws. A missing path throws from FileInputStream
    // to the caller.
    return FileInputStream(File(path)).use { fileInputStream ->
        loadImageBitmap(fileInputStream)
    }
}

actual fun Modifier.kmpTestTag(name: String): Modifier = this.testTag(name)

/**
 * Delegates to DesktopMapView. The cast throws if the shared view model is any MapViewModel other
 * than a DesktopMapViewModel.
 */
@Composable
actual fun ArcGisMapView(
    mapViewModel: MapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any) -> Unit
) = DesktopMapView(
    mapViewModel = mapViewModel as DesktopMapViewModel,
    enabled = enabled,
    noInteractionMapArea = noInteractionMapArea,
    onSave = onSave
)

actual fun unRegisterCompassEventListener() {
    // No-op on desktop
}

actual suspend fun registerCompassEventListener(
    mapHelperInterface: MapHelperInterface,
    destinationGeometry: MapGeometry,
    viewModelScope: CoroutineScope,
    unityLocationManager: UnityLocationManagerInterface,
    updateCompassUI: (CompassInfo) -> Unit
) {
    // No-op on desktop
}

@Composable
actual fun deviceType(): DeviceType {
    // The result follows the current window width, so resizing can change it. For example, a
    // narrow window reports PHONE.
    val widthSizeClass = calculateWindowSizeClass().widthSizeClass
    return when (widthSizeClass) {
        WindowWidthSizeClass.Compact -> DeviceType.PHONE
        WindowWidthSizeClass.Medium -> DeviceType.TABLET
        else -> DeviceType.DESKTOP // Wider windows map to desktop
    }
}

actual fun isWindows(): Boolean {
    // Matching is case-insensitive, so any OS name containing "Windows" returns true.
    val os = System.getProperty("os.name")
    return os.contains("Windows", ignoreCase = true)
}

@Composable
actual fun CustomBackHandler(
    enabled: Boolean,
    onBack: () -> Unit
) {
    // No back handling on desktop
}
