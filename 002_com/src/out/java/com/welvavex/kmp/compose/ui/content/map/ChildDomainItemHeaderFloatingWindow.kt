/*
 * Wraps DetailHeaderFloatingWindow.content for child domain items. It forwards the view model and
 * each navigation, save, close and menu callback unchanged, so all of the header's behaviour comes
 * from that shared function.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import com.welvavex.data.FeatureItem

/**
 * Header floating window for a child domain item. Rendering is delegated to
 * [DetailHeaderFloatingWindow], using its default actions visibility and positioning callback.
 */
object ChildDomainItemHeaderFloatingWindow {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((result: Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onActionSelected: (menuId: String) -> Unit,
    ) {
        // Arguments are passed by name, so the forwarding does not depend on content's parameter
        // order. A null callback such as onClose is passed on as null.
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = onClose,
        )
    }

}
