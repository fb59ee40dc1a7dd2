package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * This composable is stateless: it renders from uiFilterSortState and forwards every tap to the
 * caller's callbacks.
 */
@Composable
fun FilterBar(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean = true,
    onFilterTap: () -> Unit,
    onSortByTap: () -> Unit,
    onStatusTap: () -> Unit,
    onInCourtToggle: (Boolean) -> Unit
) {
    // Horizontal scroll lets the chips overflow narrow widths instead of being clipped. The
    // padding is applied before the scroll, so it stays fixed outside the scrolling content.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(start = 8.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        IconButton(
            onClick = onFilterTap,
            modifier = Modifier.kmpTestTag("filterBarFilterIconTag"),
            enabled = isEnabled
        ) {
            Icon(
                painter = painterResource(SharedRes.images.ic_filter),
                contentDescription = null,
                tint = if (isEnabled) ModusTheme.colors.modusIcon else ModusTheme.colors.modusDisabledIcon
            )
        }


        AssistChip(
            onClick = { onSortByTap.invoke() },
            label = {
                val result =
                    "${uiFilterSortState.appliedSortBy.description} ${uiFilterSortState.order}"
                Text(result)
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = filterChipBackgroundBlue,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                )
            ),
            trailingIcon = {
                Icon(
                    painter = painterResource(SharedRes.images.ic_drop_down),
                    contentDescription = null,
                    tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                )
            },
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp
            ) else null,
            elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
        )

        // The label shows the all string when isSelectAllChecked is set, otherwise the size of
        // appliedStatusFilter. For example, three applied statuses give the status text followed
        // by " (3)". The count comes from appliedStatusFilter, not statusList.
        val statusChipText = SharedRes.strings.status.text() +
                if (uiFilterSortState.isSelectAllChecked) {
                    " (${SharedRes.strings.all.text()})"
                } else {
                    " (${uiFilterSortState.appliedStatusFilter.size})"
                }

        AssistChip(
            onClick = onStatusTap,
            label = {
                Text(
                    statusChipText
                )
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = if (uiFilterSortState.statusList.values.all { it }
                        .not()) filterChipBackgroundBlue else filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                )
            ),
            trailingIcon = {
                Icon(
                    painter = painterResource(SharedRes.images.ic_drop_down),
                    contentDescription = null,
                    tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                )
            },
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp
            ) else null,
            elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
        )

        // Callers must update uiFilterSortState themselves. The in-court chip only reports the
        // negated current value through onInCourtToggle. It is not given isEnabled, so it stays
        // clickable even when the bar is disabled.
        FilterChip(
            selected = uiFilterSortState.hasInCourtItemsToggled,
            onClick = { onInCourtToggle.invoke(!uiFilterSortState.hasInCourtItemsToggled) },
            label = {
                val inCourtStringBuilder = StringBuilder()
                inCourtStringBuilder.append(SharedRes.strings.in_court.text())
                if (uiFilterSortState.hasInCourtItemsToggled) {
                    inCourtStringBuilder.append(" ${SharedRes.strings.on.text()}")
                } else {
                    inCourtStringBuilder.append(" ${SharedRes.strings.off.text()}")
                }
                Text(inCourtStringBuilder.toString())
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(25.dp),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f
                ),
                selectedContainerColor = filterChipBackgroundBlue
            ),
            leadingIcon = if (uiFilterSortState.hasInCourtItemsToggled) {
                {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_check_mark),
                        contentDescription = "",
                        tint = if (isEnabled) ModusTheme.colors.filterIconBackground else ModusTheme.colors.modusDisabledIcon
                    )
                }
            } else {
                null
            },
            elevation = FilterChipDefaults.elevatedFilterChipElevation(elevation = 0.dp)
        )

    }
}
