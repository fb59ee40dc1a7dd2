/*
 * Renders the header row of one classification group inside a lazy list item. Tapping the row adds
 * or removes the group's id in a shared set of expanded ids, and the chevron's animated rotation
 * follows the isExpanded flag. In multi-selection mode the header checkbox rebuilds the whole
 * option list with every sub-item of the group set to one checked value, then passes it to
 * onEditableOptionsChange. The caller owns the list and the tri-state value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.animateFloatAsState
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
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Header row of one classification group: a tri-state checkbox (or a plain title in
 * single-selection mode) and a chevron that expands or collapses the group.
 */
@Composable
private fun LazyItemScope.ExpandableGroupedFilterItem(
    isExpanded: Boolean,
    classificationId: String,
    headerTitle: String,
    expandedClassifications: MutableState<Set<String>>,
    isSingleSelection: Boolean,
    classTriState: ToggleableState,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    editableOptions: List<FilterOption>
) {
    // The angle animates between 0 and 180 degrees each time isExpanded flips, turning the same
    // chevron image to point up or down.
    val rotationState by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f,
        label = "expandChevronRotation"
    )

    // Keyed on isExpanded and classificationId so the remembered lambda is rebuilt when either
    // changes. Otherwise it would keep an old flag and toggle the wrong way. The set itself is
    // read at click time through the MutableState.
    val toggleExpandedClassification: () -> Unit = remember(isExpanded, classificationId) {
        {
            val current = expandedClassifications.value
            // Set arithmetic never duplicates an id: expanding "b" with {"a"} gives {"a","b"}, and
            // collapsing it gives {"a"} back.
            val next = if (isExpanded) {
                current - classificationId
            } else {
                current + classificationId
            }
            expandedClassifications.value = next
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(onClick = toggleExpandedClassification)
            .kmpTestTag("GroupedCodedValue_Header_$headerTitle"),
        contentAlignment = Alignment.TopStart
    ) {
        if (!isSingleSelection) {
            ModusTriStateCheckbox(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .kmpTestTag("GroupedCodedValue_Checkbox_$headerTitle"),
                size = CheckboxSize.LARGE,
                label = headerTitle,
                value = classTriState,
                onCheckedChange = remember(classTriState, onEditableOptionsChange, editableOptions, classificationId) {
                    {
                        // When tri-state is On (all selected), we deselect all; otherwise select all
                        val newCheckedState = classTriState != ToggleableState.On
                        // Example: Off or Indeterminate gives newCheckedState true, so every
                        // sub-item in this group becomes checked. On gives false, so all are
                        // cleared.
                        val updatedOptions = editableOptions.map { opt ->
                            if (opt.groupKey?.classificationId == classificationId) {
                                // An option whose subFilterItems is null keeps null. Because the
                                // result is turned back into a set, sub-items that become equal
                                // after the copy collapse into one.
                                val updatedSubs = opt.subFilterItems?.map { sub ->
                                    sub.copy(checked = newCheckedState)
                                }?.toSet()
                                opt.copy(subFilterItems = updatedSubs)
                            } else {
                                // Options from other classifications, or with no groupKey, are
                                // passed through as the same objects.
                                opt
                            }
                        }
                        // Nothing is mutated here. The checkbox only changes once the caller
                        // stores updatedOptions and recomposes with a new classTriState.
                        onEditableOptionsChange(updatedOptions)
                    }
                }
            )
        } else {
            // In single-selection mode the header shows only the title, so there is no group-wide
            // select action.
            ModusText(
                text = headerTitle,
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        // The test tag uses classificationId, while the header and checkbox tags use headerTitle.
        Icon(
            painter = painterResource(SharedRes.images.chevron_down),
            contentDescription = if (isExpanded) "Collapse" else "Expand",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)
                .rotate(rotationState)
                .size(24.dp)
                .kmpTestTag("expandAndCollapseIcon_$classificationId"),
            tint = ModusTheme.colors.onSurface
        )
    }

    Divider()
}
