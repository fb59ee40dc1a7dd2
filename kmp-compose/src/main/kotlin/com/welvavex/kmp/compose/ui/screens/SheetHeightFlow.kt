/*
 * Turns a flow of pixel heights into a cold flow of Dp heights, converting and delaying each value
 * through SheetHeightCollector.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun <T> Flow<T>.toSheetHeightDp(density: Density): Flow<Dp> = flow {
    collect(SheetHeightCollector(this, density))
}
