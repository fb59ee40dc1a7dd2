/*
 * Builds reusable composable lambdas for a filter button with a badge dot and for the parts of a
 * sort-by chip. filterButtonContent puts filterIconContent inside a BadgedBox whose badge slot
 * calls badgeContent. badgeContent then draws badgeDotContent inside a small Badge. The sort label
 * and dropdown icon do not depend on the filter pieces.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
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

/**
 * Declared with a RowScope receiver because a Badge's content lambda runs in RowScope, which lets
 * badgeContent call it.
 */
val badgeDotContent:@Composable RowScope.() -> Unit = {
    Icon(
        painterResource(SharedRes.images.ic_blue_dot),
        contentDescription = "All Filter Applied Icon",
        modifier = Modifier,
        tint = ModusTheme.colors.primary
    )
}

/**
 * The 9dp badge is offset -4dp horizontally and 6dp vertically, shifting it left and down from
 * where BadgedBox places it.
 */
val badgeContent:@Composable BoxScope.() -> Unit = {
    Badge(
        Modifier
            .size(9.dp)
            .offset(-4.dp, 6.dp),
        ModusTheme.colors.primary
    ) {
        badgeDotContent()
    }
}

val filterIconContent:@Composable BoxScope.() -> Unit ={
    Icon(
        painterResource(SharedRes.images.ic_filter),
        contentDescription = "FilterBar Filter Icon",
        modifier = Modifier.size(28.dp),
        tint = ModusTheme.colors.onTertiary
    )
}

val filterButtonContent:@Composable () -> Unit = {
    BadgedBox(
        modifier = Modifier.size(30.dp),
        badge = {
            badgeContent()
        }
    ) {
        filterIconContent()
    }
}

/**
 * Appends a fixed " (1)" to the localized sort_by string.
 */
val sortByLabelContent:@Composable () -> Unit={
    val sortByLabelModified=
        "${text(SharedRes.strings.sort_by)} (1)"
    ModusText(
        text = sortByLabelModified,
        textStyle = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface
    )
}

/**
 * The test tag lets UI tests find this icon.
 */
val sortByDropDownIconContent:@Composable () -> Unit={
    Icon(
        modifier = Modifier.kmpTestTag("SortByChipDropDownIcon"),
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = "Sort By Drop Down Icon",
        tint = ModusTheme.colors.onSurface
    )
}
