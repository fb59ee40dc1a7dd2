/*
 * Small private helpers for the map screen's bottom sheets. Some unwrap a Compose State or
 * MutableState into its current value. Others are composable wrappers that pass their arguments on
 * unchanged to AttachmentsSheetMain and AdvancedLocationBottomSheet. The largest builds the
 * advanced location sheet's body. When a getter is called during composition, the State read is
 * tracked, so the calling composable recomposes when that value changes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.compass.CompassDetailsView
import com.welvavex.kmp.compose.ui.common.compass.CompassView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

/**
 * The caller gets the lambda stored at call time, so if the MutableState later gets a new handler,
 * that returned reference does not change.
 */
private fun attachmentsSheetOnUiEvent(
    onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>,
): (AttributeEditorUiEvent) -> Unit {
    return onUiEvent.value
}

// Recomposition entry for the attachments sheet.
@Composable
private fun attachmentsSheetMainUpdate(
    scope: CoroutineScope,
    attachmentsSheetState: SheetState,
    mapViewModel: MapViewModel,
    onNavigateForResult: (Any?, Any?) -> Unit,
    onSelect: () -> Unit,
    onClose: () -> Unit,
) {
    // Arguments are passed by position, and onSelect and onClose are both () -> Unit, so swapping
    // them would still compile but wire the wrong actions.
    AttachmentsSheetMain(
        scope,
        attachmentsSheetState,
        mapViewModel,
        onNavigateForResult,
        onSelect,
        onClose,
    )
}

/**
 * A null value means no compass data yet, which the sheet content uses to skip the compass row.
 */
private fun advancedLocationBottomSheetCompassInfo(
    compassInfo: State<CompassInfo?>,
): CompassInfo? {
    return compassInfo.value
}

// Sheet body: drag handle with title and close, then the compass row once compass data is available.
@Composable
private fun ColumnScope.advancedLocationBottomSheetContent(
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
    compassInfo: State<CompassInfo?>,
) {
    // heightIn caps the column at peekHeight. Background comes after it in the chain, so it paints
    // only the constrained area.
    Column(
        modifier = Modifier.heightIn(0.dp, peekHeight).background(ModusTheme.colors.surfaceContainerLowest),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.locate),
            showCloseIcon = true,
            onClose = onHideBottomSheet,
        )
        // When compassInfo is null, only the drag handle and title are drawn. Inside the let, the
        // name compassInfo refers to the unwrapped non-null value, not the State.
        advancedLocationBottomSheetCompassInfo(compassInfo)?.let { compassInfo ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both children use weight(1f), so they split the leftover width equally. For
                // example, a 360dp row loses 16dp to horizontal padding and 16dp to spacing,
                // leaving 328dp, so each view gets 164dp.
                CompassView(
                    modifier = Modifier.weight(1f),
                    trueNorthFromVertical = compassInfo.trueNorthFromVertical,
                    bearingDegressFromVertical = compassInfo.bearingDegressFromVertical
                )
                CompassDetailsView(modifier = Modifier.weight(1f), compassInfo = compassInfo)
            }
        }
    }
}

// Recomposition entry for the advanced location sheet.
@Composable
private fun advancedLocationBottomSheetUpdate(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
) {
    // Forwards its parameters in the same order they were received.
    AdvancedLocationBottomSheet(mapViewModel, scaffoldState, peekHeight, onHideBottomSheet)
}

/**
 * Returns the list currently held by the State.
 */
private fun baseMapSelectionItems(
    baseMapDisplayItems: State<List<BaseMapDisplayItem>>
): List<BaseMapDisplayItem> {
    return baseMapDisplayItems.value
}

/**
 * Returns the base map id currently held by the State.
 */
private fun baseMapSelectionId(
    baseMapId: State<String>
): String {
    return baseMapId.value
}
