/*
 * Draws a full-width, pill-shaped outlined button that shows the selected dropdown item and opens
 * or closes its popup. A click flips the shared expanded state and copies the button's measured
 * bounds to dropDownFieldSize for the popup. Depending on showSortIcon, the click then marks the
 * event as Queries or Sort and calls the matching callback. The label and the arrow's rotation are
 * read from expanded, eventType and the selected item on every recomposition.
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
    selectedPopupMenuItem: DropdownPopupDisplayItem
) {

    // Starts as the passed bounds and is replaced with the button's bounds in root coordinates
    // whenever layout places it, so a click hands the latest measured position to
    // dropDownFieldSize.
    var outlinedButtonWidth = outlinedButtonWidth
    OutlinedButton(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                outlinedButtonWidth = coordinates.boundsInRoot()
            },

        onClick = {
            dropDownFieldSize = outlinedButtonWidth
            expanded.value = !expanded.value
            if (showSortIcon) {
                // With showSortIcon true the click counts as a Queries event; eventType is written
                // before the callback runs, and the arrow's rotation below reads it.
                eventType.value = DropDownItemSelectedEventType.Queries
                onQueriesClick()
            } else {
                // Without the sort icon the click counts as a Sort event, which on its own does
                // not hold the arrow down.
                eventType.value = DropDownItemSelectedEventType.Sort
                onSortClick()
            }
        },
        shape = RoundedCornerShape(50),
        border = BorderStroke(1.dp, ModusTheme.colors.outlineVariant),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = Color.White
        )
    ) {
        // add sort icon or filter(if any) icon
        queriesDisplayIcon(selectedPopupMenuItem)?.let {
            // The icon gets an empty content description, so it adds no spoken label.
            Icon(it, "", tint = imageVectorFillColorGray)
        }
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 5.dp),
            text = when {
                // Items with showCount get a count prefix: count 12 and title Open give "(12)
                // Open" once downloadState is Downloaded, otherwise "(--) Open".
                selectedPopupMenuItem.showCount -> {
                    if (selectedPopupMenuItem.downloadState != CityworksWorkOrderDownloadStatus.Downloaded) {
                        "(--) ${selectedPopupMenuItem.title}"
                    } else "(${selectedPopupMenuItem.count}) ${selectedPopupMenuItem.title}"
                }

                else -> selectedPopupMenuItem.title
            },
            color = imageVectorFillColorGray,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A rotation of 180 points the arrow up, and 360 looks the same as none. For example,
        // expanded with showSortIcon true and eventType Sort gives 360, so the arrow stays down,
        // while expanded without the sort icon always gives 180.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = if (expanded.value) "ArrowDropUp" else "ArrowDropDown",
            modifier = Modifier.rotate(
                if ((expanded.value && showSortIcon) && eventType.value != DropDownItemSelectedEventType.Sort
                    || (expanded.value && !showSortIcon)
                ) 180f else 360f
            ),
            tint = imageVectorFillColorGray
        )
    }
}
