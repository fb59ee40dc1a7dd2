/*
 * Draws the full-width pill button that shows the selected dropdown item and opens or closes its
 * popup. Clicking it records the button's last measured bounds, toggles the shared expanded state
 * and marks whether the popup is for queries or sorting. Which one depends on showSortIcon, and
 * the matching callback then runs. The trailing arrow reads the same expanded and event-type
 * states to decide whether to point up.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

@Composable
fun SortedItemDisplayBar(
    outlinedButtonWidth: Rect,
    expanded: MutableState<Boolean>,
    showSortIcon: Boolean,
    eventType: MutableState<DropDownItemSelectedEventType>,
    onQueriesClick: () -> Unit,
    onSortClick: () -> Unit,
    selectedPopupMenuItem: DropdownPopupDisplayItem,
) {
    // Both lambdas share this local: the positioning callback overwrites it with the button's
    // bounds in root coordinates. The click handler passes the most recent value to
    // setDropDownFieldSize so the popup can be sized to the button.
    var outlinedButtonWidth1 = outlinedButtonWidth
    OutlinedButton(modifier = Modifier.fillMaxWidth().onGloballyPositioned { coordinates ->
        outlinedButtonWidth1 = coordinates.boundsInRoot()
    },
        onClick = {
            setDropDownFieldSize(outlinedButtonWidth1)
            expanded.value = !expanded.value
            if (showSortIcon) {
                // With a sort icon present, a click on the bar itself counts as a queries request.
                eventType.value = DropDownItemSelectedEventType.Queries
                onQueriesClick()
            } else {
                // Without a sort icon, the bar acts as the sort trigger.
                eventType.value = DropDownItemSelectedEventType.Sort
                onSortClick()
            }
        },
        shape = RoundedCornerShape(50),
        border = BorderStroke(1.dp, ModusTheme.colors.outlineVariant),
        colors = ButtonDefaults.outlinedButtonColors(Color.White)) {
        // The leading icon is drawn only when queriesDisplayIcon returns a non-null vector for the
        // selected item.
        queriesDisplayIcon(selectedPopupMenuItem)?.let {
            Icon(
                imageVector = it,
                contentDescription = "",
                tint = imageVectorFillColorGray
            )
        }
        // weight(1f) lets the title take the space left between the icons, keeping the arrow at
        // the end; long titles are cut to one ellipsized line.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 5.dp),
            text = if (selectedPopupMenuItem.showCount) {
                // The real count appears only once the item is Downloaded, so count 12 and title
                // "Open" gives "(12) Open"; any other state gives "(--) Open".
                if (selectedPopupMenuItem.downloadState != CityworksWorkOrderDownloadStatus.Downloaded) {
                    "(--) ${selectedPopupMenuItem.title}"
                } else {
                    "(${selectedPopupMenuItem.count}) ${selectedPopupMenuItem.title}"
                }
            } else {
                selectedPopupMenuItem.title
            },
            color = imageVectorFillColorGray,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Rotation 180 flips the arrow upward; 360 looks the same as no rotation. Expanded with no
        // sort icon gives 180. Expanded with a sort icon and eventType Sort gives 360, so the
        // arrow stays down.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = if (expanded.value) {
                "ArrowDropUp"
            } else {
                "ArrowDropDown"
            },
            modifier = Modifier.rotate(
                when {
                    (expanded.value && showSortIcon && eventType.value != DropDownItemSelectedEventType.Sort) || (expanded.value && !showSortIcon) -> 180f
                    else -> 360f
                }
            ),
            tint = imageVectorFillColorGray
        )

    }
}
