/*
 * Shows map-related content in a Material 3 modal bottom sheet. The drag handle is picked by the
 * BottomSheetContent variant, and the body is built by getBottomSheetContent. Both paths share one
 * dismiss callback, so swiping away, tapping the scrim and pressing the close button all end the
 * same way.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Holds navigation callbacks and launch-origin details. Its defaults are a null view model, both
 * origin flags false and no route to load.
 */
class MapScreen(
    private val mapViewModelParam: MapViewModel? = null,
    private val onNavigate: (String) -> Unit,
    private val currentNavigationItem: String,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val isFromTabSwitch: Boolean = false,
    private val isFromDeepLink: Boolean = false,
    private val navRouteToLoadMap: String? = null
) {

    /**
     * The onNavigate and onNavigateForResult parameters shadow the constructor properties of the
     * same names. Inside this function, the sheet content gets the arguments passed here, not the
     * stored ones.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LaunchAsModalBottomSheet(
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel,
        onNavigate: (route: String) -> Unit,
        dismissSheet: () -> Unit,
        bottomSheetContent: BottomSheetContent,
        onNavigateForResult: suspend (route: String)
        -> Any?,
    ) {
        // Status bar and display cutout padding keep the sheet below system areas. The zero
        // contentWindowInsets mean the content adds no inset padding of its own. The scrim is
        // onSurface at 32% opacity.
        ModalBottomSheet(
            onDismissRequest = { dismissSheet() },
            modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
            sheetState = modalBottomSheetState,
            // Only the top corners are rounded
            shape = RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp
            ),
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                getDragHandleForBottomSheetContent(bottomSheetContent, dismissSheet)
            },
            contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
            content = {
                getBottomSheetContent(
                    bottomSheetContent, mapViewModel, onNavigate, dismissSheet,
                    onNavigateForResult
                )
            }
        )
    }

    @Composable
    fun getDragHandleForBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        onClose: () -> Unit
    ) {
        // Any variant not listed hits the empty else branch, so the sheet shows no drag handle for
        // it.
        when (bottomSheetContent) {
            is BottomSheetContent.MoreActionSheetContent -> {
                // The More actions and Legend handles differ only in their title string.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.more_actions),
                    showCloseButton = true,
                    onCloseClick = onClose
                )
            }

            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // Only the layers handle draws a divider and sets a content description, which
                // repeats its title.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.layers),
                    showCloseButton = true,
                    onCloseClick = onClose,
                    showDivider = true,
                    contentDescription = text(SharedRes.strings.layers)
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.legend),
                    showCloseButton = true,
                    onCloseClick = onClose
                )
            }

            else -> {}
        }
    }

}
