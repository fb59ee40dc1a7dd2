/*
 * Wraps a lazy grid, a plain scrolling column or a lazy column in a Box that overlays a vertical
 * scrollbar on the right edge. Each wrapper pads its content on the right so the scrollbar does
 * not cover it. The bar is wider (30dp instead of 8dp) when the on-screen keyboard flag is set on
 * Windows. TouchScrollbar makes the same choice, so the padding and the drawn thickness stay in
 * step.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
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
import androidx.compose.foundation.rememberScrollbarAdapter2
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.ui.onScreenKeyboardEnabled

private val SCROLLBAR_WIDTH_TOUCHBAR = 30.dp
private val SCROLLBAR_WIDTH_DEFAULT = 8.dp
private val SCROLLBAR_WIDTH_PADDING = 2.dp
/**
 * Subtracted from the right padding in the lazy wrappers only; Scrollable reserves the full width.
 */
private val SCROLLBAR_CONTENT_PADDED = 8.dp

@Composable
fun LazyGridScrollable(
	modifier: Modifier = Modifier,
	state: LazyGridState,
	content: @Composable () -> Unit,
) {
	Box(modifier.fillMaxSize().padding(end = SCROLLBAR_WIDTH_PADDING)) {
		// For example, 30 + 2 - 8 = 24dp in touch mode and 8 + 2 - 8 = 2dp otherwise.
		val contentPaddingRight = when {
			(onScreenKeyboardEnabled.current && isWindows()) -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
			else -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
		}

		Box(Modifier.fillMaxSize().padding(end = contentPaddingRight)) { content() }

		// Declared after the content Box, so it is drawn on top of the content at the end edge.
		TouchScrollbar(
			adapter = rememberScrollbarAdapter2(state),
			modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
		)
	}
}


@Composable
fun Scrollable(
	modifier: Modifier = Modifier,
	scrollState: ScrollState,
	content: @Composable () -> Unit,
) {
	Box(modifier.padding(end = SCROLLBAR_WIDTH_PADDING)) {
		// Gives 32dp in touch mode or 10dp otherwise, with no SCROLLBAR_CONTENT_PADDED
		// subtraction.
		val contentPaddingRight = when {
			(onScreenKeyboardEnabled.current && isWindows()) -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING
			else -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING
		}

		// Padding comes after verticalScroll, so the gap sits inside the scrolled content and
		// moves with it.
		Box(Modifier.verticalScroll(scrollState).padding(end = contentPaddingRight)) { content() }

		TouchScrollbar(
			adapter = rememberScrollbarAdapter2(scrollState),
			modifier = Modifier.align(Alignment.CenterEnd),
		)
	}
}

@Composable
fun LazyListScrollable(
	modifier: Modifier = Modifier,
	state: LazyListState,
	contentPadding: PaddingValues = PaddingValues(0.dp),
	verticalArrangement: Arrangement.Vertical = Arrangement.Top,
	content: LazyListScope.() -> Unit,
) {
	// The caller's modifier goes to the LazyColumn, not this Box; propagateMinConstraints passes
	// the Box's minimum size on to its children.
	Box(Modifier.padding(end = SCROLLBAR_WIDTH_PADDING), propagateMinConstraints = true) {
		val contentPaddingRight = when {
			(onScreenKeyboardEnabled.current && isWindows()) -> SCROLLBAR_WIDTH_TOUCHBAR + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
			else -> SCROLLBAR_WIDTH_DEFAULT + SCROLLBAR_WIDTH_PADDING - SCROLLBAR_CONTENT_PADDED
		}

		Box(Modifier.padding(end = contentPaddingRight)) {
			LazyColumn(
				modifier = modifier,
				state = state,
				contentPadding = contentPadding,
				verticalArrangement = verticalArrangement,
				content = { content() },
			)
		}

		TouchScrollbar(
			adapter = rememberScrollbarAdapter2(state),
			modifier = Modifier.align(Alignment.CenterEnd),
		)
	}
}

/**
 * Reads the current scrollbar style and changes only its thickness, keeping the other style
 * settings.
 */
@Composable
fun TouchScrollbar(modifier: Modifier = Modifier, adapter: ScrollbarAdapter) {
	// Wider scrollbar for touch input when the on-screen keyboard is enabled on Windows
	val style = when {
		(onScreenKeyboardEnabled.current && isWindows()) -> LocalScrollbarStyle.current.copy(
			thickness = SCROLLBAR_WIDTH_TOUCHBAR
		)
		else -> LocalScrollbarStyle.current.copy(thickness = SCROLLBAR_WIDTH_DEFAULT)
	}
	VerticalScrollbar(
		adapter = adapter,
		modifier = modifier,
		style = style,
	)
}
