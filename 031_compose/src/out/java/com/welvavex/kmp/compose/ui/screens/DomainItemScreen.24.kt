/*
 * Builds pieces for a domain item screen: a sheet listing display groups and two
 * slide-in/slide-out visibility wrappers. DisplayGroupSheet puts the groups from an
 * AttributesUiState into a responsive bottom sheet dialog and marks the selected group by its id.
 * The two animation helpers share the same 100 ms linear timing. Each enters from the negative
 * offset and exits toward the positive one.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DisplayGroupSheet(
	sheetState: SheetState,
	state: AttributesUiState,
	onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
	onClose: () -> Unit = {}
) {
	// The dialog is always visible, so the caller controls showing it by composing or dropping
	// this function. remember keyed on each callback keeps the wrapper lambdas stable across
	// recompositions until that callback changes. The list does not scroll and has no top bar of
	// its own.
	ResponsiveBottomSheetDialog(isVisible = true, sheetState = sheetState, topBar = text(resource = SharedRes.strings.menu), onClose = remember(onClose) { { onClose() } }, content = {
		DisplayGroupsContentScrollable(state.displayGroups, state.selectedDisplayGroup?.id, onDisplayGroupSelected = remember(onDisplayGroupSelected) {
			{ dgItem: DisplayGroupsDisplayItem? ->
				onDisplayGroupSelected(dgItem!!)
			}
		}, isListScrollable = false, topBar = null)
	})
}

@Composable
fun HorizontalSlideAnimatedVisibility(
	visibilityValue: Boolean,
	offsetValue: Int,
	content: @Composable AnimatedVisibilityScope.() -> Unit
) {
	// The offset ignores the full width passed in. With offsetValue 200, content enters from x =
	// -200 px and exits to x = +200 px, so it always moves left to right.
	AnimatedVisibility(visible = visibilityValue, modifier = Modifier, enter = slideInHorizontally(animationSpec = tween(durationMillis = 100, easing = LinearEasing), initialOffsetX = remember(offsetValue) { { _: Int -> -offsetValue } }), exit = slideOutHorizontally(targetOffsetX = remember(offsetValue) { { _: Int -> offsetValue } }, animationSpec = tween(durationMillis = 100, easing = LinearEasing))) {
		content()
	}
}

@Composable
fun VerticalSlideAnimatedVisibility(
	visibilityValue: Boolean,
	offsetValue: Int,
	content: @Composable AnimatedVisibilityScope.() -> Unit
) {
	// The vertical variant works the same way. Content enters from above, at negative Y, and
	// leaves downward by the same offsetValue.
	AnimatedVisibility(visible = visibilityValue, modifier = Modifier, enter = slideInVertically(animationSpec = tween(durationMillis = 100, easing = LinearEasing), initialOffsetY = remember(offsetValue) { { _: Int -> -offsetValue } }), exit = slideOutVertically(targetOffsetY = remember(offsetValue) { { _: Int -> offsetValue } }, animationSpec = tween(durationMillis = 100, easing = LinearEasing))) {
		content()
	}
}
