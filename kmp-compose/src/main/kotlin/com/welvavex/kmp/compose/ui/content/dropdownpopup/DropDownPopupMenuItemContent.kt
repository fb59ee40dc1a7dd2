/*
 * Draws one dropdown menu row: an optional 18 dp icon followed by the title. The text color and
 * weight show whether the row is enabled and selected. The test tag is built from the title, so
 * tests can find a row by its title.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun DropDownPopupMenuItemContent(
    imageVector: ImageVector?,
    title: String,
    enabled: Boolean = true,
    isSelected: Boolean
) {

    val modifier =
        Modifier
            .fillMaxWidth()
            .kmpTestTag("attachment" + title.replace("\\", "Or") + "Tag")

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null imageVector no icon is drawn, and the row starts with the text.
        imageVector?.let {
            Icon(
                imageVector = it,
                contentDescription = "",
                modifier = Modifier.size(18.dp),
            )
        }

        // Order matters here: a disabled item keeps the secondaryContainer color even when it is
        // selected, but its weight still follows isSelected.
        val textColor = when {
            !enabled -> ModusTheme.colors.secondaryContainer
            isSelected -> ModusTheme.colors.primary
            else -> ModusTheme.colors.onSurface
        }

        val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal

        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = if (imageVector == null) 0.dp else 12.dp),
            color = textColor,
            fontWeight = fontWeight
        )
    }
}
