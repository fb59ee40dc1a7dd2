package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeList
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info

// Shows a bottom sheet listing feature types.
@Composable
fun FeatureTypeBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: ((FeatureTypeData) -> Unit)? = { },
    onHideBottomSheet: () -> Unit,
) {
    // This runs on every composition and recomposition, so it can log several times for one
    // visible sheet.
    info("FeatureTypeBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // The empty drag handle hides the default handle, the empty content draws nothing behind the
    // sheet, and the sheet stays 160 dp tall when collapsed.
    BottomSheetScaffold(
        sheetContent = {
            FeatureTypeList(
                featureTypes,
                onTypeSelected,
                onHideBottomSheet
            )
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 160.dp,
        sheetDragHandle = { },
        content = { }
    )
}
