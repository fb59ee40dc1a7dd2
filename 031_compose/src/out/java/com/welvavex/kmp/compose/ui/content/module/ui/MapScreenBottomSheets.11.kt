/*
 * Returns the current values of Compose state holders for the offline map areas bottom sheet: a
 * map UI state, two lists of area items and a Boolean flag. Each helper reads `.value` once, so
 * callers get the value at call time; a read made during composition is tracked by Compose, which
 * recomposes the reader when that state changes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

private fun offlineMapAreasBottomSheetUiState(
    state: State<CommonMapUiState>
): CommonMapUiState = state.value

/**
 * Holds whichever list the caller passes in; it has the same body as the next helper, so the two
 * differ only in which state object is supplied.
 */
private fun offlineMapAreasBottomSheetAreas(
    state: State<List<OfflineMapAreaListItem>>
): List<OfflineMapAreaListItem> = state.value

private fun offlineMapAreasBottomSheetAllAreas(
    state: State<List<OfflineMapAreaListItem>>
): List<OfflineMapAreaListItem> = state.value

/**
 * Takes a MutableState but only reads it; any writes to the flag happen elsewhere through the same
 * state object.
 */
private fun offlineMapAreasBottomSheetShowDelete(
    state: MutableState<Boolean>
): Boolean = state.value
