/*
 * Draws one tappable, full-width list row with, in order, an optional leading icon, a title, an
 * optional error-count badge, an optional progress status badge and an optional trailing icon,
 * followed by a divider. The progress text is worked out once up front and reused for both the
 * visible status badge and the row's accessibility description. Every element after the title is
 * shown or hidden by its own parameter.
 */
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

@Composable
fun CommonListItemView(
    text: String,
    errorCount: String? = "",
    showCount: Boolean = false,
    count: Int = 0,
    completedCount: Int = 0,
    displayProgress: Boolean = false,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    onClick: () -> Unit,
) {
    // When displayProgress is true, badgeText holds the progress text to be displayed.
    val badgeText: String? =
        if (displayProgress) {
            // Equality is the only test, so count 0 with completedCount 0 also shows the completed
            // text. A completedCount above count falls to the progress text.
            if (completedCount == count) {
                text(SharedRes.strings.completed)
            } else {
                // Formats the progress text with completedCount then count, for example 3 and 5
                // for three of five tasks done.
                text(
                    SharedRes.strings.tasks_completed_info,
                    completedCount,
                    count,
                )
            }
        } else {
            // badgeText is null exactly when displayProgress is false, so the later progress
            // branches, which check the same flag, always see a non-null value.
            null
        }
    // If showCount is true, the count is appended to the text.
    val updatedText: String = if (showCount) "$text ($count)" else text
    // The semantics block sets one description for the whole row, so screen readers hear the title
    // and the progress together instead of the badge on its own.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .padding(horizontal = 16.dp)
                .semantics {
                    // With showCount on, text "Tasks" and count 5, this reads "Tasks (5)"; adding
                    // progress gives "Tasks (5)" followed by the badge text.
                    contentDescription =
                        if (displayProgress) "$updatedText $badgeText" else updatedText
                }.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leftImageResource?.let {
            Icon(
                painter = it.painterResource(),
                contentDescription = null, // decorative element
                modifier = Modifier.padding(12.dp).size(24.dp),
                tint = ModusTheme.colors.onSurface,
            )
        }
        // The weight lets the title take all the space the icons and badges leave over. The test
        // tag uses the raw text, so the tag stays the same when the appended count changes.
        ModusText(
            updatedText,
            ModusTheme.typography.h5,
            modifier =
                Modifier
                    .weight(1f)
                    .padding(horizontal = 6.dp, vertical = 12.dp)
                    .kmpTestTag(text),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )

        // The default empty string and null both hide the error badge. Any other string, including
        // "0", is shown as given.
        if (!errorCount.isNullOrEmpty()) {
            Badge(
                containerColor = ModusTheme.colors.onError,
            ) {
                ModusText(
                    errorCount,
                    ModusTheme.typography.button3,
                    modifier =
                        Modifier
                            .padding(3.dp)
                            .kmpTestTag("errorCountBadgeTag"),
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The badge colour uses the same equality check as badgeText, so the green colour and the
        // completed wording always appear together.
        if (displayProgress) {
            // Green once all tasks are completed, default status otherwise
            ModusStatusBadge(
                statusBadgeText = badgeText.toString(),
                statusBadgeType =
                    if (completedCount == count) {
                        ModusBadgeType.StatusBadgeType.Green
                    } else {
                        ModusBadgeType.StatusBadgeType.Default
                    },
            )
        }
        rightImageResource?.let {
            Icon(
                painter = it.painterResource(),
                contentDescription = null, // decorative element
                modifier = Modifier.padding(12.dp).size(24.dp),
                tint = ModusTheme.colors.onSurface,
            )
        }
    }
    // The divider is emitted after the Row as a sibling, not inside it. It therefore sits under
    // the row only when the caller places this item in a vertical layout.
    HorizontalDivider(
        modifier = Modifier.background(ModusTheme.colors.outline),
    )
}
