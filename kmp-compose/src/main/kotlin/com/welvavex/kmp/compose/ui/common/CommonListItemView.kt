package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Common List Item View
 * - This composable defines a template for list items.
 * - Customize the list item by changing the [text] parameter. Modify the logic inside the Text composable to handle text content.
 * - Adjust the [leftImageResource] parameter to determine the image on the left side of the list item.
 * - Choose whether to display a progress badge or a regular badge with [displayProgress] and [errorCount]
 *   When [displayProgress] is true, customize the progress badge with [completedCount] and [count].
 *   Modify the logic in the StatusBadge to handle progress and count.
 * - Set [rightImageResource] to customize the image on the right side of the list item.
 * - Utilize [includeDividers] to control the inclusion of dividers between list items.
 * - Implement the click behavior of the list item by overriding [onClick].
 */
@Suppress("CyclomaticComplexMethod", "LongParameterList")
@Composable
fun CommonListItemView(
    text: String,
    errorCount: String = "",
    showCount: Boolean = false,
    count: Int = 0,
    completedCount: Int = 0,
    displayProgress: Boolean = false,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    onClick: () -> Unit,
    includeDividers: Boolean = true
) {
    // Progress text exists only when displayProgress is true. An equal pair (including 0 of 0)
    // reads as completed. Otherwise the counts are formatted, e.g. 3 of 5.
    val countText: String? = if (displayProgress) {
        if (completedCount == count) {
            text(SharedRes.strings.completed)
        } else {
            val tasksCompletedInfo = SharedRes.strings.tasks_completed_info
            text(tasksCompletedInfo, completedCount, count)
        }
    } else {
        null
    }

    // The count is appended even when progress is shown, e.g. "Tasks (4)".
    val showAsCount = if (showCount) "$text ($count)" else text

    // clickable comes after padding, so the 16dp side margins are outside the click and ripple
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .padding(horizontal = 16.dp)
            .semantics {
                // Screen readers get the label plus the progress text in one description.
                // countText is null only when displayProgress is false, so it never appears here
                // as "null".
                contentDescription = if (displayProgress) {
                    "$showAsCount $countText"
                } else {
                    showAsCount
                }
            }
            .clickable { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (leftImageResource != null) {
            // The icon is decorative because the row semantics already describe the item.
            Icon(
                painter = painterResource(leftImageResource),
                contentDescription = null,
                modifier = Modifier
                    .padding(12.dp)
                    .size(24.dp),
                tint = ModusTheme.colors.onSurface
            )
        }

        // weight(1f) lets the label take the leftover width, keeping the icons and badges at the
        // row edges. The test tag uses the raw text, so it stays the same when the count changes.
        ModusText(
            text = showAsCount,
            style = ModusTheme.typography.h5,
            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = 6.dp,
                    vertical = 12.dp
                )
                .kmpTestTag(text),
            textAlign = TextAlign.Start,
            color = ModusTheme.colors.onSurface
        )

        // Print the error count in a badge if it is provided
        if (errorCount.isNotEmpty()) {
            // errorCount is shown as given, and an empty string hides the badge.
            Badge(
                containerColor = ModusTheme.colors.onError
            ) {
                ModusText(
                    modifier = Modifier.padding(3.dp)
                        .kmpTestTag("errorCountBadgeTag"),
                    text = errorCount,
                    style = ModusTheme.typography.button3,
                    textAlign = TextAlign.Center
                )
            }
        }

        if (displayProgress) {
            // countText is non-null here because this branch repeats the displayProgress check.
            // Green uses the same equality test as the completed text.
            ModusStatusBadge(
                text = countText.toString(),
                statusBadgeType = if (completedCount == count) {
                    ModusBadgeType.StatusBadgeType.Green
                } else {
                    ModusBadgeType.StatusBadgeType.Default
                }
            )
        }

        if (rightImageResource != null) {
            Icon(
                painter = painterResource(rightImageResource),
                contentDescription = null,
                modifier = Modifier
                    .padding(12.dp)
                    .size(24.dp),
                tint = ModusTheme.colors.onSurface
            )
        }
    }

    // The divider is a sibling after the Row, so the parent layout decides where it goes.
    if (includeDividers) {
        HorizontalDivider(
            modifier = Modifier
                .background(color = ModusTheme.colors.outline)
        )
    }
}
