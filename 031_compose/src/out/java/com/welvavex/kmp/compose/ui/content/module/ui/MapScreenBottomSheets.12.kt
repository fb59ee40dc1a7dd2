/*
 * Builds the web maps bottom sheet from a header row (drag handle, localized title and close
 * button) and a lazy body whose items come from webMapsSheetItems, plus a private modifier for
 * tracking the sheet's height. The body and header share only the onHideBottomSheet callback,
 * which both pass on to close the sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ColumnScope.webMapsSheetBody(
    webMapConfigList: List<*>,
    offlineMapAreaList: List<*>,
    viewModel: WebMapsBottomSheetViewModel,
    onHideBottomSheet: () -> Unit,
    selectedWebMap: MutableState<*>
) {
    // The lambda is rebuilt only when one of these four keys changes, so otherwise LazyColumn
    // receives the same content instance on each recomposition.
    val sheetContent: LazyListScope.() -> Unit = remember(viewModel, webMapConfigList, offlineMapAreaList, onHideBottomSheet) {
        {
            // Passing this (the LazyListScope receiver) lets webMapsSheetItems add its entries
            // directly to this list.
            webMapsSheetItems(
                webMapConfigList = webMapConfigList,
                offlineMapAreaList = offlineMapAreaList,
                viewModel = viewModel,
                onHideBottomSheet = onHideBottomSheet,
                selectedWebMap = selectedWebMap,
                scope = this
            )
        }
    }

    // Fills the available space with 16 dp padding and an 8 dp gap between consecutive items.
    LazyColumn(
        modifier = Modifier
            .kmpTestTag(testTag = "OfflineMapAreasContentContainer")
            .fillMaxSize()
            .background(color = ModusTheme.colors.background)
            .padding(all = 16.dp),
        verticalArrangement = Arrangement.spacedBy(space = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = sheetContent
    )
}


@Composable
fun webMapsSheetHeader(onHideBottomSheet: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CustomDragHandle()
        val title = text(res = SharedRes.strings.web_maps)
        // Remembering the wrapper keeps the close callback's identity stable until
        // onHideBottomSheet changes.
        val onCloseClick = remember(onHideBottomSheet) {
            { onHideBottomSheet() }
        }
        DragHandleWithTitleAndClose(
            titleLabel = title,
            showCloseButton = true,
            onCloseClick = onCloseClick
        )
    }
}


// Reports the sheet height whenever the measured height changes.
private fun Modifier.collectFeatureBottomSheetSizeChanged(
    sheetHeight: MutableState<Int>,
    onBottomSheetHeightChange: (Int) -> Unit
): Modifier {
    // onGloballyPositioned runs after each placement, and the comparison suppresses repeats:
    // heights 600, 600, 450 give callbacks for 600 and 450 only.
    return onGloballyPositioned { coordinates: LayoutCoordinates ->
        if (sheetHeight.value != coordinates.size.height) {
            // The state is written before the callback, so the callback receives the new height.
            sheetHeight.value = coordinates.size.height
            onBottomSheetHeightChange(sheetHeight.value)
        }
    }
}
