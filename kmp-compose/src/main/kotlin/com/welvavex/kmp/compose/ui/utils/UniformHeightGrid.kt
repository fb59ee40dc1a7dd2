/*
 * Lays out a list of items as a vertically scrolling grid in which the cells of each row share one
 * height. The available width picks a column count, and the items are chunked into rows of that
 * size. Each row becomes one entry of the lazy list handed to LazyListScrollable. Every cell in a
 * row gets an equal width share and stretches to the row's height.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import kotlin.math.max

/**
 * Adaptive fits as many whole columns of the given width as the screen allows, never fewer than
 * one: 350dp over 100dp is 3.5, truncated to 3. Any other mode gets one column.
 */
private fun getColumnCount(columnMode: EqualHeightGridColumnMode, screenWidth: Dp): Int =
    when (columnMode) {
        is Adaptive -> max(1, (screenWidth / columnMode.width).toInt())
        is Constant -> columnMode.columns
        else -> 1
    }

@Composable
fun <T> UniformHeightGrid(
    items: List<T>,
    columnMode: EqualHeightGridColumnMode,
    lazyListState: LazyListState,
    verticalItemPadding: Dp = 0.dp,
    horizontalItemPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
    itemContent: @Composable (T) -> Unit,
) {
    BoxWithConstraints(modifier = modifier, propagateMinConstraints = true) {
        // constraints.maxWidth is in pixels, so it is converted to Dp with the current density
        // before being divided by a column width.
        val columnCount = getColumnCount(columnMode, with(LocalDensity.current) { constraints.maxWidth.toDp() })
        // The last row may be short: 7 items in 3 columns give rows of 3, 3 and 1.
        val rowsList = items.chunked(columnCount)

        // remember compares its keys by equality, so an equal rowsList keeps the same content
        // lambda across recompositions.
        LazyListScrollable(
            modifier = Modifier.fillMaxWidth(),
            state = lazyListState,
            content =
                remember(
                    rowsList,
                    horizontalItemPadding,
                    verticalItemPadding,
                    itemContent,
                    columnCount,
                ) {
                    {
                        items(rowsList) { itemsForRow ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .height(IntrinsicSize.Min),
                            ) {
                                // IntrinsicSize.Min sizes the Row to its cells' minimum intrinsic
                                // height, and fillMaxHeight stretches every cell to it, so heights
                                // match within a row only.
                                itemsForRow.forEach { item ->
                                    Box(
                                        Modifier
                                            .weight(1f)
                                            .fillMaxHeight()
                                            .padding(
                                                horizontal = horizontalItemPadding,
                                                vertical = verticalItemPadding,
                                            ),
                                    ) {
                                        itemContent(item)
                                    }
                                }
                                // after rendering all the items for the row, give extra columns
                                // some weight
                                repeat(columnCount - itemsForRow.size) {
                                    // With 1 item in 3 columns, two spacers fill the other two
                                    // thirds, so the item keeps the width it has in a full row.
                                    Spacer(Modifier.weight(1f))
                                }
                            }
                        }
                    }
                },
        )
    }
}
