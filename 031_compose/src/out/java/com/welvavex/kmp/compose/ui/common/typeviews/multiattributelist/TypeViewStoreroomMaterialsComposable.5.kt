/*
 * Renders pieces of a storeroom materials list: a private full-width section title band, and two
 * row wrappers around MaterialRowCard. The wrappers differ only in spacing, alignment and the
 * first label shown ("Type" or "ID"), and each passes its own row back through the click callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
private fun StoreroomSectionTitle(text: String) {
    ModusText(
        text = text,
        textStyle = ModusTheme.typography.h6,
        color = ModusTheme.colors.onSurface,
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.outline)
            .padding(
                horizontal = 16.dp,
                vertical = 8.dp
            )
    )
}

@Composable
fun ColumnScope.MaterialRowItem(row: MaterialRow, imagePainter: Painter, debounceClick: (MaterialRow) -> Unit) {
    MaterialRowCard(
        row = row,
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally)
            .padding(
                start = UiDimensions.sixteenDp,
                end = UiDimensions.sixteenDp,
                top = UiDimensions.eightDp
            ),
        imagePainter = imagePainter,
        firstLabel = "Type",
        onClick = { debounceClick(row) }
    )
}

@Composable
fun EquipmentRowItem(row: MaterialRow, imagePainter: Painter, debounceClick: (MaterialRow) -> Unit) {
    MaterialRowCard(
        row = row,
        modifier = Modifier
            .padding(horizontal = UiDimensions.sixteenDp)
            .fillMaxWidth()
            .wrapContentHeight(),
        imagePainter = imagePainter,
        firstLabel = "ID",
        onClick = { debounceClick(row) }
    )
}
