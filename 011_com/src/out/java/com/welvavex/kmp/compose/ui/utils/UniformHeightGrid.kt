/*
 * Lays out items in a vertically scrolling lazy list of rows, with every cell in a row stretched
 * to that row's height. The width available to the grid is turned into a column count, the item
 * list is split into rows of that size, and each row becomes one lazy list entry.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private fun getColumnCount(
    columnMode: EqualHeightGridColumnMode,
    screenWidth: Dp
): Int {
    return when (columnMode) {
        is Adaptive -> {
            // The division's fractional part is dropped, with a floor of one column: 350dp with a
            // 100dp width gives 3 columns, while 80dp gives 0 and so 1.
            maxOf(1, (screenWidth / columnMode.width).toInt())
        }

        is Constant -> {
            columnMode.columns
        }

        else -> {
            // Any other mode falls back to a single column.
            1
        }
    }
}

@Composable
fun <T> UniformHeightGrid(
    items: List<T>,
    columnMode: EqualHeightGridColumnMode,
    verticalItemPadding: Dp = 0.dp,
    horizontalItemPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
    itemContent: @Composable (item: T) -> Unit
) {
    BoxWithConstraints(
        propagateMinConstraints = true
    ) {
        // The count is recomputed from the incoming constraints, so a width change regroups items
        // into new rows.
        val columns = getColumnCount(
            columnMode = columnMode,
            screenWidth = LocalDensity.current.run { constraints.maxWidth.toDp() }
        )
        // A count that isn't a multiple leaves a shorter last row: 7 items in 3 columns gives rows
        // of 3, 3 and 1.
        val rows = items.chunked(columns)

        LazyColumn(modifier = modifier) {
            // Each row is sized to its tallest cell so all cells in a row share one height
            this.items(rows) { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .padding(bottom = verticalItemPadding),
                    horizontalArrangement = Arrangement.spacedBy(horizontalItemPadding)
                ) {
                    row.forEach { item ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            itemContent(item)
                        }
                    }
                    // Keep cell widths in a short last row
                    repeat(columns - row.size) {
                        // A last row holding 1 item in 3 columns gets 2 spacers, so its cell keeps
                        // a third of the width.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
