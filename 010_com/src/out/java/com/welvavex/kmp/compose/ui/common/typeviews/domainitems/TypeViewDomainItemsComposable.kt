package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

// Filter icon with a small dot badge marking that filters are applied.
@Composable
private fun filterBadgedBox() {
    // The 30dp box around the 28dp icon leaves room for the 9dp badge, which is shifted 4dp left
    // and 6dp down to sit on the icon.
    BadgedBox(
        badge = {
            Badge(
                modifier = Modifier
                    .size(9.dp)
                    .offset((-4).dp, 6.dp),
                backgroundColor = ModusTheme.colors.primary
            ) {
                // The dot is tinted with the badge's own background colour, so the two read as one
                // solid dot.
                Icon(
                    painter = painterResource(SharedRes.images.ic_blue_dot),
                    contentDescription = "All Filter Applied Icon",
                    modifier = Modifier,
                    tint = ModusTheme.colors.primary
                )
            }
        },
        modifier = Modifier.size(30.dp)
    ) {
        Icon(
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = "FilterBar Filter Icon",
            modifier = Modifier.size(28.dp),
            tint = ModusTheme.colors.onTertiary
        )
    }
}

@Composable
private fun sortByText() {
    // Appends a fixed "(1)" to the localized label, so this text always ends in that count
    // regardless of state.
    ModusText(
        text = "${SharedRes.strings.sort_by.text()} (1)",
        style = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface
    )
}

@Composable
private fun sortByDropDownIcon() {
    Icon(
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = "Sort By Drop Down Icon",
        modifier = Modifier.kmpTestTag("SortByChipDropDownIcon"),
        tint = ModusTheme.colors.onSurface
    )
}
