/*
 * Shows a list of feature types in a bottom sheet over a transparent, empty scaffold body. The
 * caller owns the scaffold state and decides what happens when the header is closed or a type is
 * picked.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info

@Composable
fun FeatureTypeBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    // this param will be used to capture if use has selected any feature type
    onTypeSelected: ((FeatureTypeData) -> Unit)? = {},
    onHideBottomSheet: () -> Unit
) {
    // Logs the current bottomSheetContent value each time this composable is recomposed.
    info("FeatureTypeBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // The sheet peeks at 160 dp, is as wide as screenWidthDp() reports, and has an empty drag
    // handle slot.
    BottomSheetScaffold(
        sheetContent = {
            Column(Modifier.fillMaxWidth()) {
                BottomSheetHeader(contentStringId = GeneratedResources.string.feature_type) {
                    // The sheet is not hidden here; only the caller's callback runs.
                    onHideBottomSheet()
                }
                // The selection callback is passed through unchanged and may be null.
                ExpandableList(featureTypes = featureTypes, onTypeSelected = onTypeSelected)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 160.dp,
        sheetMaxWidth = screenWidthDp().dp,
        sheetDragHandle = {},
        containerColor = Color.Transparent,
        content = {}
    )
}
