/*
 * Builds parts of a map screen's bottom sheets: a capture-location column, the rows of a lazy list
 * for picking a facility floor level, and a handler for sheet state changes. The column puts a
 * title row above CollectFeatureContent and sends its layout coordinates, together with
 * sheetHeight and the height callback, to onCollectFeatureSheetPositioned. Each floor-level row
 * hides the sheet and then passes the chosen level to MapViewModel. confirmSheetValueChange either
 * calls a callback or sets peekHeight, depending on the sheet value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.FacilityLevelData
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun collectFeatureSheetColumn(
    onBottomSheetHeightChange: (Float) -> Unit,
    sheetHeight: MutableState<Float>,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (Geometry?) -> Unit,
    isAddLocationEnabled: Boolean,
    isAddPointEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
    isReticleEnabled: Boolean,
    bottomSheetScope: ColumnScope
) {
    // The lambda is remembered with onBottomSheetHeightChange as its only key, so
    // onGloballyPositioned gets the same instance on each recomposition until that callback
    // changes. sheetHeight is captured when the lambda is built, so passing a different
    // MutableState has no effect until the key changes.
    val collectFeatureSheetOnPositioned = remember(onBottomSheetHeightChange) {
        { coordinates: LayoutCoordinates ->
            onCollectFeatureSheetPositioned(onBottomSheetHeightChange, sheetHeight, coordinates)
        }
    }
    // navigationBarsPadding comes before onGloballyPositioned in the chain, so the reported
    // coordinates describe the column inside the navigation bar inset.
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .onGloballyPositioned(collectFeatureSheetOnPositioned),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)
                    .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ModusText(
                text = text(SharedRes.strings.capture_location),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.size(12.dp))

            // The green GNSS badge appears only while the reticle is off. With the reticle on, the
            // row holds just the title and the 12.dp spacer.
            if (!isReticleEnabled) {
                ModusStatusBadge(
                    badgeCaption = text(SharedRes.strings.gnss),
                    badgeType = ModusBadgeType.StatusBadgeType.Green
                )
            }
        }


        // All collect callbacks and flags are passed to CollectFeatureContent unchanged.
        CollectFeatureContent(
            onUndo = onUndo,
            onClear = onClear,
            onAddPoint = onAddPoint,
            isAddPointEnabled = isAddPointEnabled,
            isAddLocationEnabled = isAddLocationEnabled,
            onAddLocation = onAddLocation,
            title = title,
            collectedGeometryType = collectedGeometryType
        )
    }
}

/**
 * Selecting a row calls onHideBottomSheet first and then onFacilityLevelSelected with that row's
 * facilityId and id. The selected state is passed as a lambda, so each row reads the current
 * selectedLevelId when it evaluates the lambda, not when the rows are built.
 */
private fun LazyListScope.selectFloorLevelItems(
    availableLevels: State<List<FacilityLevelData>>,
    mapViewModel: MapViewModel,
    onHideBottomSheet: () -> Unit,
    selectedLevelId: State<String?>
) {
    // There is one row for each entry in availableLevels.value. Reading value here ties the rows
    // to that State. No key is given, so items are identified by their position in the list.
    items(
        items = availableLevels.value) { facilityLevelData ->

        SelectFloorLevel(
            facilityLevelData = facilityLevelData,
            onFloorLevelSelected = {
                onHideBottomSheet()
                mapViewModel.onFacilityLevelSelected(
                    facilityId = facilityLevelData.facilityId,
                    facilityLevelId = facilityLevelData.id
                )
            },
            isFacilityLevelSelectedProvider = {
                selectedLevelId.value == facilityLevelData.id
            },
            onInfoSelected = {
            }
        )
    }
}

/**
 * Runs the callback for the new sheet value and always accepts the change.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun confirmSheetValueChange(
    onExpanded: () -> Unit,
    peekHeight: MutableState<Dp>,
    onHidden: () -> Unit,
    sheetValue: SheetValue
): Boolean {

    // Every value passed in is logged before the branch runs, including repeated values.
    info("confirmValueChange - sheetValue = $sheetValue")
    // The three branches cover all three SheetValue cases. Only the Hidden and Expanded cases call
    // a callback.
    when (sheetValue) {
        SheetValue.Hidden -> {
            onHidden()
        }

        SheetValue.PartiallyExpanded -> {
            // A partial expand always sets the peek height to a fixed 350.dp, whatever it was
            // before. For example, a peekHeight of 200.dp becomes 350.dp.
            peekHeight.value = 350.dp
        }

        SheetValue.Expanded -> {
            onExpanded()
        }
    }
    return true
}
