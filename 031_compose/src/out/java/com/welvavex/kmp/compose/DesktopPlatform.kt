/*
 * Supplies this target's bodies for the shared platform hooks, drawing on Compose Desktop, java.io
 * and the JVM system properties. The map composable hands its arguments unchanged to
 * DesktopMapView. Device type comes from the current window width rather than from any hardware
 * check. Compass registration, unregistration and the back handler have empty bodies, so
 * updateCompassUI is never called and onBack never fires on this target.
 */
package com.welvavex.kmp.compose

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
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

actual fun Modifier.kmpTestTag(name: String) = testTag(name)

actual fun getPlatform(): Platform = DesktopPlatform()

/**
 * The file is read through a stream that use closes even when decoding throws; a path that does
 * not exist makes FileInputStream throw before any decoding starts.
 */
actual suspend fun loadImageBitmap(path: String): ImageBitmap {
    return FileInputStream(File(path)).use {
        loadImageBitmap(it)
    }
}

@Composable
@UiComposable
actual fun ArcGisMapView(
    mapViewModel: MapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any?) -> Unit,
) {
    // The cast is unchecked, so passing any MapViewModel that is not a DesktopMapViewModel throws
    // ClassCastException during composition.
    DesktopMapView(
        mapViewModel = mapViewModel as DesktopMapViewModel,
        enabled = enabled,
        noInteractionMapArea = noInteractionMapArea,
        onSave = onSave,
    )
}

actual suspend fun registerCompassEventListener(
    mapHelperInterface: MapHelperInterface,
    destinationGeometry: MapGeometry,
    viewModelScope: CoroutineScope,
    unityLocationManager: UnityLocationManagerInterface,
    updateCompassUI: (CompassInfo?) -> Unit,
) {

}

actual fun unRegisterCompassEventListener(){

}


@Composable
actual fun deviceType(): DeviceType {
    // The size class is recalculated from the window, so resizing the window can move the result
    // between phone, tablet and desktop on the next recomposition.
    val widthSizeClass = calculateWindowSizeClass().widthSizeClass
    return when (widthSizeClass) {
        WindowWidthSizeClass.Compact -> DeviceType.PHONE
        WindowWidthSizeClass.Medium -> DeviceType.TABLET
        else -> DeviceType.DESKTOP
    }
}

actual fun isWindows(): Boolean {
    // The match ignores case and only needs the substring, so a name such as "Windows 11" gives
    // true.
    val os = System.getProperty("os.name")
    return os.contains("Windows", ignoreCase = true)
}

@Composable
actual fun CustomBackHandler(enabled: Boolean, onBack: () -> Unit){

}
