/*
 * Shows map-related panels in a Material 3 modal bottom sheet. LaunchAsModalBottomSheet sets up
 * the sheet itself, with status bar and display cutout padding, rounded top corners, a dimmed
 * scrim and zero content insets, and hands the body to LaunchAsComposableModalBottomSheet. That
 * method picks a panel for the given BottomSheetContent variant, and
 * getDragHandleForBottomSheetContent picks a matching titled handle. Every shown close path runs
 * the caller's suspend dismissSheet in a coroutine scope remembered by the composable that raised
 * it. MapViewModel supplies state read during composition and receives map style changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

class MapScreen{

    private val density = 98
    private val pillHeight = 48.dp
    private val pillWidth = 128.dp
    private val iconSize = Modifier.size(24.dp)
    private val iconSizePadding = Modifier.padding(horizontal = 8.dp)
    private val calloutMaxWidth = 320.dp

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
    @Composable
    fun LaunchAsModalBottomSheet(
        modalBottomSheetState: SheetState,
        mapViewModel:MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        bottomSheetContent: BottomSheetContent,
        onNavigateForResult: (suspend (id: String) -> Any?)
    ) {
        // The scope is remembered across recompositions and cancelled when this composable leaves
        // composition. It is needed because onDismissRequest and onClose are plain callbacks,
        // while dismissSheet is a suspend function.
        val scope = rememberCoroutineScope()
        // Zero contentWindowInsets stops the sheet from adding system inset padding to its body.
        // The status bar and cutout are covered by the modifier instead.
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch {
                    dismissSheet()
                }
            },
            modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
            sheetState = modalBottomSheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                getDragHandleForBottomSheetContent(
                    bottomSheetContent = bottomSheetContent,
                    onClose = {
                        scope.launch {
                            dismissSheet()
                        }
                    }
                )
            },
            contentWindowInsets = {
                WindowInsets(0.dp)
            },
        ) {
            // The body and the drag handle get the same bottomSheetContent, so the handle title
            // and the panel always describe the same variant.
            LaunchAsComposableModalBottomSheet(
                bottomSheetContent = bottomSheetContent,
                onNavigate = onNavigate,
                dismissSheet = dismissSheet,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult
            )
        }
    }

    @Composable
    fun LaunchAsComposableModalBottomSheet(
        bottomSheetContent: BottomSheetContent,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        mapViewModel: MapViewModel,
        onNavigateForResult: (suspend (id: String) -> Any?)
    ) {
        // This is a separate scope from the sheet's, because the panel callbacks below also launch
        // dismissSheet from plain lambdas.
        val scope = rememberCoroutineScope()
        // Variants with no branch here fall through to else and leave the sheet body empty.
        when (bottomSheetContent) {
            is BottomSheetContent.MoreActionSheetContent -> {
                // Both flags are collected only while this variant is composed. Each new value
                // recomposes the panel with the updated flags.
                MoreActionSheetContent(
                    onNavigate = {
                        onNavigate(it)
                    },
                    isUserWorkspaceEnabled = mapViewModel.userWorkspacesEnabled.collectAsState().value,
                    isEnabledAsset = mapViewModel.isEnabledAsset.collectAsState().value
                )
            }

            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                MapLayerSelection(
                    mapViewModel = mapViewModel,
                    updateSelectedMap = { mapStyle ->
                        scope.launch {
                            // changeMapStyle runs before dismissSheet in the same coroutine, so
                            // the sheet closes only after that call returns. If changeMapStyle
                            // throws, dismissSheet is skipped and the sheet stays open.
                            mapViewModel.changeMapStyle(mapStyle)
                            dismissSheet()
                        }
                    }
                )
            }

            is BottomSheetContent.FeatureDetailsBottomSheetContent -> {
                // Both callbacks pass straight through. The result of onNavigateForResult becomes
                // the lambda's result, so the panel receives whatever the caller's suspend
                // function returns.
                FeatureDetailsBottomSheetContent(
                    bottomSheetContent = bottomSheetContent,
                    onNavigate = {
                        onNavigate(it)
                    },
                    onNavigateForResult = { id ->
                        onNavigateForResult(id)
                    }
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                MapLegend(
                    bottomSheetContent = bottomSheetContent,
                    onClose = {
                        scope.launch { dismissSheet() }
                    }
                )
            }

            // This branch matches by equality rather than by type, so this variant is a single
            // instance.
            BottomSheetContent.SelectWorkSpaceBottomSheetContent -> {
                // currentWorkspace is the workspaceId only when appEngineRequest is
                // AppEngineFallbackData; for any other request it is null.
                SelectWorkSpaceBottomSheetContent(
                    onClickCancel = {
                        scope.launch {
                            dismissSheet()
                        }
                    },
                    onNavigate = { workSpaceScreen ->
                        scope.launch {
                            // dismissSheet is launched, not awaited, so onNavigate below runs at
                            // once while the sheet is still closing.
                            dismissSheet()
                        }
                        onNavigate(workSpaceScreen)
                    },
                    currentWorkspace = (mapViewModel.appEngineRequest as? AppEngineDataRequest.AppEngineFallbackData)?.workspaceId
                )
            }

            else -> Unit
        }
    }

    @Composable
    fun getDragHandleForBottomSheetContent(bottomSheetContent: BottomSheetContent, onClose: () -> Unit) {
        // Only three variants get a handle. Feature details, workspace selection and any other
        // variant fall to else and get an empty handle slot.
        when (bottomSheetContent) {
            is BottomSheetContent.MoreActionSheetContent -> {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.more_actions),
                    showCloseButton = true,
                    onClose = onClose,
                )
            }

            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // The layers handle adds bottom cutout padding and reuses the layers title as the
                // accessibility label for its close button.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.layers),
                    showCloseButton = true,
                    hasCutoutBottomPadding = true,
                    onClose = onClose,
                    closeAccessibilityLabel = text(SharedRes.strings.layers)
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.legend),
                    showCloseButton = true,
                    onClose = onClose,
                )
            }

            else -> Unit
        }
    }
}
