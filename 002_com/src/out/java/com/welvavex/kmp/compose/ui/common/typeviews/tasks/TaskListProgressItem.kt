/*
 * Draws a pill-shaped progress bar for the completed tasks, then a localized count line under it,
 * both inset 16dp horizontally. Both counts are fixed for each instance, and it is invoked as a
 * lazy list item.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.progressIndicatorForegroundColor
import com.welvavex.kmp.compose.theme.progressIndicatorTrackColor
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Builder for progress indicator that shows task completion progress,
 * followed by the overall progress text (x/y completed).
 */
internal class TaskListProgressItem(
    private val completedTaskCount: Int,
    private val totalTaskCount: Int,
) {
    /**
     * Needs a LazyItemScope in context, so it can only be called while emitting a lazy list item.
     * The scope itself is not used in the body.
     */
    context(scope: LazyItemScope)
    @Composable
    operator fun invoke() {
        // Progress is passed as a lambda that returns the fraction. It is remembered per pair of
        // counts, so a new lambda is built only when either count changes. Example: 3 of 4 tasks
        // gives 0.75.
        val progress = remember(completedTaskCount, totalTaskCount) {
            { completedTaskCount.toFloat() / totalTaskCount.toFloat() }
        }
        // No stop indicator is drawn at the end of the track
        val drawStopIndicator: (DrawScope) -> Unit = remember {
            // The empty body is deliberate, so the empty-block warning is suppressed.
            @Suppress("EmptyFunctionBlock")
            { _ -> }
        }
        // The 100dp corner radius is more than half of the 16dp height, so clipping rounds both
        // ends fully into a pill.
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(100.dp)),
            color = progressIndicatorForegroundColor,
            trackColor = progressIndicatorTrackColor,
            gapSize = -(10.dp),
            drawStopIndicator = drawStopIndicator
        )
        // The string resource gets completed first and total second as format arguments. Their
        // order must match the resource's placeholders.
        ModusText(
            text = SharedRes.strings.tasks_completed.text(completedTaskCount, totalTaskCount),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            style = ModusTheme.typography.smallText1,
            color = ModusTheme.colors.onSurface
        )
    }
}
