package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
 * A composable function that displays a list item with optional left and right images, a text label,
 * and an optional error count and progress indicator.
 *
 * @param text The text label for the list item.
 * @param errorCount An optional error count to display as a badge. Defaults to an empty string.
 * @param showCount Whether to display the total count of the list item in brackets next to the text label. Defaults to false.
 * @param count The total count of the item.
 * @param completedCount An optional completed count to display as a progress indicator. Defaults to 0.
 * @param displayProgress Whether to display the progress indicator. Defaults to false.
 * @param leftImageResource An optional image resource to display to the left of the text label.
 * @param rightImageResource An optional image resource to display to the right of the text label.
 * @param onClick A lambda function to be called when the list item is clicked.
 * @param enabled Whether the list item is enabled or disabled. Defaults to true.
 * @param includeDividers Whether to include a divider below the list item. Defaults to true.
 */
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
    enabled: Boolean = true,
    includeDividers: Boolean = true
) {

    var progressText: String? = null
    if(displayProgress){
        // Equal counts read as finished, so 0 of 0 shows the completed text rather than a 0/0
        // ratio; the badge colour below uses the same test.
        progressText = if(completedCount == count){
            text(SharedRes.strings.completed)
        }else{
            text(SharedRes.strings.tasks_completed_info, completedCount, count)
        }
    }

    // With showCount, "Tasks" and count 5 become "Tasks (5)". The test tag below keeps the plain
    // text, so the tag stays the same when the count changes.
    var updatedText = text
    if(showCount){
        updatedText = "$text ($count)"
    }

    // Create the list item row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .padding(horizontal = 16.dp) // Padding around the row
            .semantics {
                // This description is set on the whole row, so the text and progress are announced
                // together. progressText is only set when displayProgress is true, and the check
                // keeps "null" out of the description otherwise.
                contentDescription = if(displayProgress) { "$updatedText $progressText" } else { updatedText }
            }
            .clickable(enabled = enabled, onClick = { onClick() }), // Make the row clickable
        horizontalArrangement = Arrangement.SpaceBetween, // Arrange elements with space in between
        verticalAlignment = Alignment.CenterVertically // Center vertically within the row
    ) {
        // If a left image resource is provided, display it
        leftImageResource?.let {
            // The icon has no description of its own because the row's description covers it. When
            // disabled, it is dimmed to 38% alpha, like the text.
            Icon(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier
                    .padding(12.dp)
                    .size(24.dp), // Set size of the icon
                tint = ModusTheme.colors.onSurface.copy(alpha = if (enabled) 1f else 0.38f)
            )
        }

        // Display the main text label
        ModusText(
            text = updatedText,
            style = ModusTheme.typography.h5,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 6.dp, vertical = 12.dp) // Padding around the text
                .kmpTestTag(text),
            color = ModusTheme.colors.onSurface.copy(alpha = if (enabled) 1f else 0.38f),
            textAlign = TextAlign.Start
        )

        // If an error count is provided, display it as a badge
        if (errorCount.isNotEmpty()) {
            // The default empty errorCount hides the badge. Any non-empty string, including "0",
            // shows it.
            Badge(
                containerColor = ModusTheme.colors.onError // Set the container color for the badge
            ) {
                ModusText(
                    text = errorCount,
                    style = ModusTheme.typography.button3,
                    modifier = Modifier
                        .padding(3.dp) // Padding around the badge text
                        .kmpTestTag("errorCountBadgeTag"),
                    textAlign = TextAlign.Center // Center align the badge text
                )
            }
        }

        // If progress should be displayed, show the status badge
        if (displayProgress) {
            ModusStatusBadge(
                progressText = progressText.toString(),
                statusType = if(completedCount == count){ ModusBadgeType.StatusBadgeType.Green }else{ ModusBadgeType.StatusBadgeType.Default }
            )
        }

        // If a right image resource is provided, display it
        rightImageResource?.let {
            // The icon has no description of its own because the row's description covers it. When
            // disabled, it is dimmed to 38% alpha, like the text.
            Icon(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier
                    .padding(12.dp)
                    .size(24.dp), // Set size of the icon
                tint = ModusTheme.colors.onSurface.copy(alpha = if (enabled) 1f else 0.38f)
            )
        }
    }

    // If includeDividers is true, add a horizontal divider below the list item
    if (includeDividers) {
        // The divider is emitted next to the Row in the caller's layout, not inside it. Where it
        // ends up depends on that parent.
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline)
        )
    }
}
