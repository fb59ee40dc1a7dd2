package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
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

import kotlinx.coroutines.CoroutineScope

class DesktopPlatform : Platform {
    /**
     * os.name and os.version joined by a single space.
     */
    override val name: String = System.getProperty("os.name") + " " + System.getProperty("os.version")
    override val tag: String = "Desktop"
}

fun getPlatform(): Platform = DesktopPlatform()

actual suspend fun loadImageBitmap(path: String): ImageBitmap? {
    // A missing or unreadable file throws rather than returning null; use closes the stream after
    // decoding.
    return File(path).inputStream().use { loadImageBitmap(it) }
}

actual fun Modifier.kmpTestTag(name: String): Modifier {
    return testTag(name)
}

@Composable
actual fun ArcGisMapView(
    mapViewModel: MapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any?) -> Unit
) {
    // Unchecked cast: any MapViewModel that is not a DesktopMapViewModel throws ClassCastException
    // here.
    DesktopMapView(mapViewModel = mapViewModel as DesktopMapViewModel, enabled = enabled, noInteractionMapArea = noInteractionMapArea, onSave = onSave)
}

/**
 * No compass on desktop: this returns at once and updateCompassUI is never called.
 */
actual suspend fun registerCompassEventListener(
    mapHelperInterface: MapHelperInterface,
    destinationGeometry: MapGeometry,
    viewModelScope: CoroutineScope,
    unityLocationManager: UnityLocationManagerInterface,
    updateCompassUI: (CompassInfo) -> Unit
) {
}
actual fun unRegisterCompassEventListener() {}

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
actual fun deviceType(): DeviceType {
    val windowSizeClass = calculateWindowSizeClass()
    // Compact maps to PHONE and Medium to TABLET. Expanded, or any other width class, maps to
    // DESKTOP.
    return when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Compact -> DeviceType.PHONE
        WindowWidthSizeClass.Medium -> DeviceType.TABLET
        else -> DeviceType.DESKTOP
    }
}

/**
 * Case-insensitive substring match, so any os.name containing "windows" counts.
 */
actual fun isWindows(): Boolean = System.getProperty("os.name").contains("Windows", ignoreCase = true)

/**
 * No back handling on desktop; onBack is never called.
 */
@Composable
actual fun CustomBackHandler(enabled: Boolean, onBack: () -> Unit) {
}
