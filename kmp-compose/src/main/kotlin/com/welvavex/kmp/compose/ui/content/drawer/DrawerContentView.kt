/*
 * Renders a navigation drawer from a list of DrawerItem values. DrawerContentView places
 * DrawerCells in a full-width, top-aligned column, and DrawerCells turns each list entry into one
 * lazy row. The entry at position 0 becomes a non-clickable profile header with an initials badge.
 * Every later entry becomes a clickable row with an icon and its label.
 */
package com.welvavex.kmp.compose.ui.content.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.mediumTextStyle

@Composable
fun DrawerContentView(cellItems: List<DrawerItem>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DrawerCells(cellItems = cellItems)
    }
}

@Composable
fun DrawerCells(cellItems: List<DrawerItem>) {
    LazyColumn {
        // An empty list renders nothing, and a one-item list renders only the header with no
        // clickable rows. Cells are added without keys, so each is identified by its position.
        cellItems.forEachIndexed { index, cellItem ->
            // The first item is shown as the profile header
            when (index) {
                0 -> item { ProfileView(cellItem = cellItem) }
                else -> item { DrawerCellItem(cellItem = cellItem) }
            }
        }
    }
}

@Composable
fun ProfileView(cellItem: DrawerItem) {
    // This row has no clickable modifier, so the first item's onItemSelected is never invoked from
    // the drawer.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 24.dp, end = 0.dp, bottom = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .background(color = MaterialTheme.colors.primary, shape = CircleShape)
                .width(40.dp)
                .height(40.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null profileInitials gives an empty string, leaving a plain 40dp coloured circle.
            // maxLines = 1 stops longer text from wrapping inside the badge.
            Text(text = cellItem.profileInitials ?: "", maxLines = 1, style = mediumTextStyle(fontWeight = FontWeight.Bold, textColor = Color.White))
        }

        // The header label starts at 24 + 40 + 15 = 79dp, while cell labels start at 24 + 32 + 15
        // = 71dp, so the two kinds of label do not line up.
        Spacer(modifier = Modifier.width(15.dp))

        Text(
            text = cellItem.itemName, style = mediumTextStyle(textColor = Color.Black)
        )
    }

}

@Composable
fun DrawerCellItem(cellItem: DrawerItem) {
    // clickable comes before padding, so taps anywhere in the padded row, not only on its content,
    // trigger onItemSelected.
    Row(
        modifier = Modifier
            .clickable(onClick = cellItem.onItemSelected)
            .fillMaxWidth()
            .padding(start = 24.dp, top = 20.dp, end = 0.dp, bottom = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // itemName also serves as the icon's content description. A null tint falls back to the
        // ambient content colour at the ambient content alpha.
        Icon(
            imageVector = cellItem.icon,
            contentDescription = cellItem.itemName,
            modifier = Modifier
                .width(32.dp)
                .height(32.dp),
            tint = cellItem.tint ?: LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
        )
        Spacer(modifier = Modifier.width(15.dp))
        Text(
            text = cellItem.itemName, style = mediumTextStyle(textColor = Color.Black)
        )
    }

}
