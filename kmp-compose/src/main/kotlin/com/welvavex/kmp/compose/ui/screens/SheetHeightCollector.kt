/*
 * Converts each upstream pixel height to Dp and forwards it downstream after a 100 ms delay;
 * toSheetHeightDp wires it into a flow.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class SheetHeightCollector<T>(
    private val downstream: FlowCollector<Dp>,
    private val density: Density,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Number throws ClassCastException, and fractions are truncated,
        // e.g. 300.7 becomes 300.
        val heightPx = (value as Number).toInt()
        // Zero or negative heights become 0.dp; e.g. 300 px at density 2 gives 150.dp.
        val sheetHeightDp = if (heightPx > 0) {
            with(density) { heightPx.toDp() }
        } else {
            0.dp
        }
        // Brief pause before the height is passed on
        delay(100)
        // Delays run one after another, so n quick heights take at least n×100 ms to arrive.
        downstream.emit(sheetHeightDp)
    }
}
