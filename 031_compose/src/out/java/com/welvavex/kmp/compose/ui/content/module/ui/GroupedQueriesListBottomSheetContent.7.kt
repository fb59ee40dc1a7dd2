/*
 * Renders one collapsible classification header inside a lazy list as a full-width clickable box.
 * Tapping the row hands toggleClassificationExpanded the caller-owned expanded set, and the
 * checkbox hands toggleClassQueries the caller-owned checked set. The header itself keeps no
 * selection state: it reads isExpanded and classTriState as parameters, so the caller must
 * recompose it with fresh values after either set changes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Header row of one classification in the grouped manage-queries list: tri-state checkbox
// on the left, expand/collapse chevron on the right, followed by a divider.
@Composable
private fun LazyItemScope.manageQueriesClassificationItem(
    isExpanded: Boolean,
    hasEligibleQueries: Boolean,
    classTriState: ToggleableState,
    classificationId: String,
    headerTitle: String,
    expandedClassifications: MutableState<Set<String>>,
    eligibleQueries: List<String>,
    checkedQueryIds: MutableState<Set<String>>,
) {
    // Eases between 0f and 180f each time isExpanded flips, so the same down-chevron image points
    // up while expanded.
    val rotationState by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f,
        label = "manageExpandChevronRotation",
    )
    val headerBackgroundModifier = Modifier
        .fillMaxWidth()
        .height(56.dp)
    // Highlights only when there is something to select and the state is not Off: with eligible
    // queries, Indeterminate gives primaryContainer, while with none the row stays surface
    // whatever the state.
    val bgColor = if (hasEligibleQueries && classTriState != ToggleableState.Off) {
        ModusTheme.colors.primaryContainer
    } else {
        ModusTheme.colors.surface
    }

    // Rebuilt only when isExpanded or classificationId changes, so the captured expansion flag
    // matches the current row; expandedClassifications is not a key.
    val toggleExpandable = remember(isExpanded, classificationId) {
        { toggleClassificationExpanded(isExpanded, classificationId, expandedClassifications) }
    }

    Box(
        modifier = headerBackgroundModifier
            .background(bgColor)
            .clickable(onClick = toggleExpandable)
            .kmpTestTag("GroupedManageQueries_Header_$headerTitle"),
    ) {
        val checkboxModifier = Modifier
            .align(alignment = Alignment.CenterStart)
            .kmpTestTag("GroupedManageQueries_Checkbox_$headerTitle")

        // Keyed on the tri-state ordinal and the eligible list so the callback sees the current
        // state; checkedQueryIds is not a key.
        val onTriStateChanged = remember(
            hasEligibleQueries,
            classTriState.ordinal,
            eligibleQueries,
        ) {
            { toggleClassQueries(hasEligibleQueries, classTriState, eligibleQueries, checkedQueryIds) }
        }
        // checked follows hasEligibleQueries, not classTriState.
        ModusTriStateCheckbox(
            modifier = checkboxModifier,
            checkboxSize = CheckboxSize.LARGE,
            checked = hasEligibleQueries,
            label = headerTitle,
            state = classTriState,
            onStateChanged = onTriStateChanged,
        )
        val expandIcon = painterResource(SharedRes.images.chevron_down)
        val expandCdText = if (isExpanded) "Collapse" else "Expand"
        val iconColor = ModusTheme.colors.onSurface
        // This tag uses classificationId, while the header and checkbox tags use headerTitle.
        val expandIconModifier = Modifier
            .align(alignment = Alignment.CenterEnd)
            .padding(end = 16.dp)
            .rotate(rotationState)
            .size(24.dp)
            .kmpTestTag("manageExpandAndCollapseIcon_$classificationId")
        Icon(
            painter = expandIcon,
            contentDescription = expandCdText,
            modifier = expandIconModifier,
            tint = iconColor,
        )
    }
    // Drawn after the Box, so it sits outside the clickable, tinted area.
    Divider()
}
