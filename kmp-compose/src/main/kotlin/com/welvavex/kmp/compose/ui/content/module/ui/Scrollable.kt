package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.ui.OnScreenKeyboardEnabled

/**
 * Thickness used when the on-screen keyboard is enabled on Windows.
 */
private val SCROLLBAR_WIDTH_TOUCHBAR = 30.dp
private val SCROLLBAR_WIDTH_DEFAULT = 8.dp
private val SCROLLBAR_WIDTH_PADDING = 2.dp
private val SCROLLBAR_CONTENT_PADDED = 8.dp

/**
 * A scrollable container with a scrollbar.
 *
 * @param modifier The modifier to be applied to the container.
 * @param state The [LazyGridState] to be used for scrolling.
 * @param content The composable content to be displayed inside the scrollable container.
 */
@Composable
fun LazyGridScrollable(
    modifier: Modifier = Modifier,
    state: LazyGridState,
    content: @Composable () -> Unit
) {
    // The outer end padding keeps the scrollbar 2dp from the container edge.
    Box(modifier.fillMaxSize().padding(end = SCROLLBAR_WIDTH_PADDING)) {
        val contentPaddingRight = when (OnScreenKeyboardEnabled.current && isWindows()) {
            // Reserves room so content does not sit under the scrollbar: with touch it is 30 + 2 -
            // 8 = 24dp, otherwise 8 + 2 - 8 = 2dp.
            true -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
            false -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
        }
        Box(Modifier.fillMaxSize().padding(end = contentPaddingRight)) {
            content()
        }
        // Declared after the content, so the Box draws the scrollbar on top at the end edge.
        TouchScrollbar(Modifier.align(Alignment.CenterEnd).fillMaxHeight(), rememberScrollbarAdapter(state))
    }
}

/**
 * A scrollable container with a scrollbar.
 *
 * @param [modifier] The modifier to be applied to the container.
 * @param [scrollState] The [ScrollState] to be used for scrolling.
 * @param [content] The composable content to be displayed inside the scrollable container.
 */
@Composable
fun Scrollable(
    modifier: Modifier = Modifier,
    scrollState: ScrollState,
    content: @Composable () -> Unit
) {
    Box(modifier.padding(end = SCROLLBAR_WIDTH_PADDING)) {
        val contentPaddingRight = when (OnScreenKeyboardEnabled.current && isWindows()) {
            // Unlike the lazy variants, SCROLLBAR_CONTENT_PADDED is not subtracted here: 30 + 2 =
            // 32dp with touch, 8 + 2 = 10dp otherwise.
            true -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING
            false -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING
        }
        // Padding comes after verticalScroll, so it is part of the scrolled content and the
        // scrollbar overlays only the reserved strip.
        Box(Modifier.verticalScroll(scrollState).padding(end = contentPaddingRight) ) {
            content()
        }
        TouchScrollbar(Modifier.align(Alignment.CenterEnd), rememberScrollbarAdapter(scrollState))
    }
}

/**
 * A scrollable container with a scrollbar.
 *
 * @param [modifier] The modifier to be applied to the container.
 * @param [state] The [LazyListState] to be used for scrolling.
 * @param [contentPadding] The padding to be applied around the content.
 * @param [content] The composable content to be displayed inside the scrollable container.
 */
@Composable
fun LazyListScrollable(
    modifier: Modifier = Modifier,
    state: LazyListState,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: LazyListScope.() -> Unit
) {
    // The caller's modifier goes to the LazyColumn, not this Box. propagateMinConstraints passes
    // the incoming minimum size down to the children.
    Box(Modifier.padding(end = SCROLLBAR_WIDTH_PADDING), propagateMinConstraints = true) {
        val contentPaddingRight = when (OnScreenKeyboardEnabled.current && isWindows()) {
            true -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
            false -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
        }
        Box(Modifier.padding(end = contentPaddingRight)) {
            LazyColumn(modifier, state, contentPadding, verticalArrangement = verticalArrangement) {
                content()
            }
        }
        TouchScrollbar(Modifier.align(Alignment.CenterEnd), rememberScrollbarAdapter(state))
    }
}

/**
 * A scrollbar that is customized to handle touch input.
 *
 * @param [modifier] The modifier to be applied to the scrollbar.
 * @param [adapter] The scrollbar adapter to be used for scrolling.
 */
@Composable
fun TouchScrollbar(
    modifier: Modifier = Modifier,
    adapter: ScrollbarAdapter,
) {
    // Uses the same condition as the containers, so the scrollbar thickness matches the width they
    // reserve.
    val style = when (OnScreenKeyboardEnabled.current && isWindows()) {
        true -> LocalScrollbarStyle.current.copy(thickness = SCROLLBAR_WIDTH_TOUCHBAR)
        false -> LocalScrollbarStyle.current.copy(thickness = SCROLLBAR_WIDTH_DEFAULT)
    }
    VerticalScrollbar(
        adapter = adapter,
        modifier = modifier,
        style = style
    )
}
