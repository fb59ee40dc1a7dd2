/*
 * Wraps dismissModalBottomSheet in a no-argument lambda for use as a modal sheet's dismiss
 * request; the call waits until the lambda runs.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

internal fun modalSheetDismissRequest(
    scope: CoroutineScope,
    modalBottomSheetState: SheetState,
    mapViewModel: MapViewModel
): () -> Unit = { dismissModalBottomSheet(scope, modalBottomSheetState, mapViewModel) }
