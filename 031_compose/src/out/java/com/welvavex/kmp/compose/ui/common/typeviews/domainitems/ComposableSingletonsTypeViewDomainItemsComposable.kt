/*
 * Holds composable lambdas as object fields, so each is built once and then shared. Three of them
 * nest. lambda1508664609 draws a 30 dp BadgedBox, whose badge is lambda260904857 and whose content
 * is the 28 dp filter icon in lambda_1839426661. That badge in turn renders lambda_1896500020
 * inside a 9 dp primary-coloured Badge. The last two lambdas draw a sort-by label and its dropdown
 * arrow.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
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

object ComposableSingletonsTypeViewDomainItemsComposable {
    // Content of the badge shown when all filters are applied
    internal val lambda_1896500020: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            painter = painterResource(SharedRes.images.ic_blue_dot),
            contentDescription = "All Filter Applied Icon",
            modifier = Modifier,
            tint = ModusTheme.colors.primary
        )
    }

    /**
     * The badge is shrunk to 9 dp and moved 4 dp left and 6 dp down from the spot BadgedBox gives
     * it.
     */
    internal val lambda260904857: @Composable BoxScope.() -> Unit = @Composable {
        Badge(
            modifier = Modifier
                .size(9.dp)
                .offset(
                    x = (-4).dp,
                    y = 6.dp
                ),
            containerColor = ModusTheme.colors.primary,
            content = lambda_1896500020
        )
    }

    internal val lambda_1839426661: @Composable BoxScope.() -> Unit = @Composable {
        Icon(
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = "FilterBar Filter Icon",
            modifier = Modifier.size(28.dp),
            tint = ModusTheme.colors.onTertiary
        )
    }

    /**
     * The box is 30 dp and the filter icon inside it is 28 dp, so the box is 2 dp larger than the
     * icon.
     */
    internal val lambda1508664609: @Composable () -> Unit = @Composable {
        BadgedBox(
            badge = lambda260904857,
            modifier = Modifier.size(30.dp),
            content = lambda_1839426661
        )
    }

    /**
     * The count in parentheses is fixed text, always 1; it is not computed from any input.
     */
    internal val lambda_1300160053: @Composable () -> Unit = @Composable {
        ModusText(
            text = "${SharedRes.strings.sort_by.text()} (1)",
            style = ModusTheme.typography.button2,
            color = ModusTheme.colors.onSurface
        )
    }

    /**
     * Tagged SortByChipDropDownIcon through kmpTestTag so tests can locate the arrow.
     */
    internal val lambda_1801168433: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "Sort By Drop Down Icon",
            modifier = kmpTestTag(Modifier, "SortByChipDropDownIcon"),
            tint = ModusTheme.colors.onSurface
        )
    }
}
