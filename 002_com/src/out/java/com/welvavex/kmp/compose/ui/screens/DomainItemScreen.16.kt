/*
 * Wraps AnimatedVisibility in 100 ms linear slides along one axis, using the same pixel offset for
 * entering and leaving, so content arrives from and departs toward the same side. Callers flip
 * visibilityValue to run the slide. The loading list is a fixed placeholder of twenty shimmer rows
 * with no data input.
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

// Slide-in and slide-out animated visibility wrappers and the shimmer list
// shown while attributes load.
@Composable
fun HorizontalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable() (AnimatedVisibilityScope.() -> Unit)
) {
    // remember(offsetValue) keeps one offset lambda across recompositions and builds a new one
    // only when the offset changes. Example: an offsetValue of -300 starts the content 300 px to
    // the left and slides it back there on exit.
    AnimatedVisibility(
        visible = visibilityValue,
        enter = slideInHorizontally(
            animationSpec = tween(100,
                easing = LinearEasing),
            initialOffsetX = remember(offsetValue) { { offsetValue } }),
        exit = slideOutHorizontally(
            animationSpec = tween(100,
                easing = LinearEasing),
            targetOffsetX = remember(offsetValue) { { offsetValue } })
    ) {
        content()
    }
}



/**
 * Positive offsets are below the final position. Example: an offsetValue of 200 enters from 200 px
 * down and exits downward by the same amount.
 */
@Composable
fun VerticalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable() (AnimatedVisibilityScope.() -> Unit)
) {
    AnimatedVisibility(
        visible = visibilityValue,
        enter = slideInVertically(
            animationSpec = tween(100,
                easing = LinearEasing),
            initialOffsetY = remember(offsetValue) { { offsetValue } }),
        exit = slideOutVertically(
            animationSpec = tween(100,
                easing = LinearEasing),
            targetOffsetY = remember(offsetValue) { { offsetValue } })
    ) {
        content()
    }
}


@Composable
fun AttributesLoading() {
    // The test tag lets UI tests find the placeholder. The bottom padding of 82.dp is larger than
    // the 8.dp on the other sides.
    LazyColumn(
        modifier = Modifier.kmpTestTag("domainItemListShimmerVerticalGridTag").background(ModusTheme.colors.background),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 82.dp),
        content = {
            items(20) {
                // Each of the twenty rows spans the full width and is given the titleLarge text
                // style with its content centred vertically at the start.
                Shimmer(
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.titleLarge,
                    contentAlignment = Alignment.CenterStart,
                )
            }
        }
    )
}
