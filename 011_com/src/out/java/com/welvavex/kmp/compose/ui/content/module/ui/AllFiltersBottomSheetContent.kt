/*
 * Builds parts of the all-filters bottom sheet: a fixed-height header and a scrolling list of
 * filter options. Both composables hold no filter state. The caller owns the editable list and
 * receives the reset, close and per-filter clicks through the lambdas passed in.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun FilterSheetHeader(
    onResetAll: () -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // All three children share one Box and are placed with align, so the title stays centred
    // whatever the button widths are, and the 60.dp height fixes the header size.
    Box(modifier = Modifier.fillMaxWidth().height(60.dp).kmpTestTag("AllFiltersBottomSheetHeader"), contentAlignment = Alignment.TopStart) {
        ModusButton(text = text(SharedRes.strings.reset_all), modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("All Filters Reset All Button"), onClick = onResetAll, buttonStyle = ButtonStyle.TEXT_ONLY)
        ModusText(text = text(SharedRes.strings.all_filters), style = ModusTheme.typography.h5, modifier = Modifier.align(Alignment.Center), color = ModusTheme.colors.onSurface)
        ModusButton(text = "", modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("All Filters BottomSheet Close Button"), onClick = onHideBottomSheet, icon = SharedRes.images.close, buttonSize = ButtonSize.X_SMALL, buttonStyle = ButtonStyle.ICON_ONLY)
    }
}

/**
 * The ColumnScope receiver is needed because weight only exists inside a column; with weight(1f)
 * the list takes the height left over by its siblings.
 */
@Composable
private fun ColumnScope.AllFiltersList(
    editableAllFiltersList: List<FilterOption>,
    filterClick: (FilterOption) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().weight(1f), ) {
        // Remembering the state here keeps the scroll position across recompositions while this
        // composable stays on screen.
        val listState = rememberLazyListState()
        LazyListScrollable(
            Modifier.fillMaxSize().weight(1f), listState,
            PaddingValues(top = 8.dp, bottom = 25.dp),
            Arrangement.spacedBy(2.dp)
        ) {
            // filterClick is passed through unchanged, so clicks on the emitted items reach the
            // caller.
            allFiltersList(editableAllFiltersList, filterClick)

        }
    }
}
