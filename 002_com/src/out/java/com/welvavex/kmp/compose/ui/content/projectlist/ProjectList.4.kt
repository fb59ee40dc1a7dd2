/*
 * Draws one horizontal bar for the project list: an icon button followed by two pill-shaped chips,
 * and each control passes its tap to a callback the caller supplies. The single isEnabled flag
 * drives every control. It sets each control's enabled state and switches tints, text colors, the
 * button's image and the chip borders between their normal and disabled looks. The bar keeps no
 * state of its own, so the caller decides what each tap does and when the bar is disabled.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BadgedBox
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Filter bar of the project list, with its filter, sort-by and status controls.
 */
@Composable
fun FilterBar(
    isEnabled: Boolean = true,
    onFilterTap: () -> Unit,
    onSortByTap: () -> Unit,
    onStatusTap: () -> Unit
) {
    // The row fills the width at a fixed 48 dp height with an 8 dp start inset. Children are
    // packed from the start and aligned to the top, so the 30 dp badged box and the chips sit at
    // the top of the 48 dp band rather than centered.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(start = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Taps go straight to onFilterTap, and the button ignores them while isEnabled is false.
        // The test tag lets UI tests locate this button.
        IconButton(
            onClick = onFilterTap, modifier = Modifier.kmpTestTag("filterBarFilterIconTag"),
            enabled = isEnabled
        ){
            // The filter icon is placed as the badge over the list image, inside a 30 dp box. It
            // is tinted gray when enabled and takes the theme's disabled-icon color otherwise.
            BadgedBox(
                badge =
                {
                    Icon(
                        modifier = Modifier.padding(end = 2.dp),
                        tint = if (isEnabled)Color.Gray else ModusTheme.colors.modusDisabledIcon,
                        painter = painterResource(SharedRes.images.ic_filter),
                        contentDescription = "Filter"
                    )
                },
                modifier = Modifier
                    .size(30.dp)
            ) {
                // When disabled, the base image is swapped for a different resource rather than
                // tinted. Its 5 dp padding shrinks it inside the 30 dp box, and it is decorative,
                // so it has no content description.
                Image(
                    modifier = Modifier
                        .padding(5.dp),
                    painter = painterResource(if (isEnabled)SharedRes.images.ic_list else SharedRes.images.ic_linear_drawerremoved),
                    alpha = 1f,
                    contentDescription = null
                )
            }
        }
        // The sort-by chip shows bold label text and an 8 dp caret with 8 dp padding on every
        // side. The status chip reuses the same "filterChipItem" and "sortDownIcon" tags, so a
        // test matching either tag finds two nodes. While disabled, the container uses the theme's
        // disabled chip background at 40% alpha.
        AssistChip(
            onClick = { onSortByTap() },
            enabled = isEnabled,
            label = {
                Text(
                    modifier = Modifier.kmpTestTag("filterChipItem"),
                    color = if (isEnabled)
                        filterChipText
                    else
                        ModusTheme.colors.modusDisabledChipText,
                    text = text(SharedRes.strings.sort_by),
                    fontWeight = FontWeight.Bold
                )

                Icon(
                    modifier = Modifier
                        .kmpTestTag("sortDownIcon")
                        .padding(8.dp)
                        .size(8.dp),
                    tint = if (isEnabled)filterChipText else ModusTheme.colors.modusDisabledChipText,
                    painter = painterResource(SharedRes.images.ic_caret_down_filled),
                    contentDescription = null
                )
            }, modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(alpha = 0.4f),
            ),
            elevation = AssistChipDefaults.elevatedAssistChipElevation(1.dp),
            border =
            if(isEnabled){
                // While enabled the chip draws no border.
                null
            }else{
                // While disabled, a border is built with a width of 0 dp, so no outline stroke is
                // visible.
                AssistChipDefaults.assistChipBorder(
                    enabled = true,
                    borderWidth = 0.dp
                )
            }
        )
        // The status chip repeats the sort-by chip's layout, colors, tags and border rule. Only
        // its label string and its callback differ.
        AssistChip(
            onClick = onStatusTap,
            enabled = isEnabled,
            label = {
                Text(
                    modifier = Modifier.kmpTestTag("filterChipItem"),
                    color = if (isEnabled)filterChipText else ModusTheme.colors.modusDisabledChipText,
                    text = text(SharedRes.strings.status),
                    fontWeight = FontWeight.Bold
                )

                Icon(
                    modifier = Modifier
                        .kmpTestTag("sortDownIcon")
                        .padding(8.dp)
                        .size(8.dp),
                    tint = if (isEnabled)filterChipText else ModusTheme.colors.modusDisabledChipText,
                    painter = painterResource(SharedRes.images.ic_caret_down_filled),
                    contentDescription = null
                )
            }, modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(alpha = 0.4f),
            ),
            elevation = AssistChipDefaults.elevatedAssistChipElevation(1.dp),
            border =
            if(isEnabled){
                // Same rule as the sort-by chip: no border while enabled.
                null
            }else{
                // The disabled look again uses a zero-width border, which keeps the two chips
                // visually identical.
                AssistChipDefaults.assistChipBorder(
                    enabled = true,
                    borderWidth = 0.dp
                )
            }
        )
    }
}
