/*
 * Holds ready-made composable lambdas that draw icons for the project list screen. Three of them
 * show the same 24 dp close icon, tinted with the theme's onSurface color and labelled with the
 * shared close string. One shows a blue dot tinted primary, labelled as filter applied, and one
 * shows an unlabelled 24 dp chevron.
 */
@file:JvmName("ComposableSingletons\$ProjectListKt")

package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.material3.Icon as Material3Icon

/**
 * Icon, description, size modifier and tint are passed by position, so their order must match
 * Icon's parameter order.
 */
@Suppress("ktlint")
internal val `lambda_1`: @Composable () -> Unit = {
    Icon(
        Icons
            .Filled
            .Close,
        text(SharedRes.strings.close),
        Modifier.size(
            24.dp,
        ),
        ModusTheme.colors.onSurface,
    )
}

/**
 * Same content as lambda_1, but each lambda is its own value, so editing one leaves the others
 * unchanged.
 */
@Suppress("ktlint")
internal val `lambda_2`: @Composable () -> Unit = {
    Icon(
        Icons
            .Filled
            .Close,
        text(SharedRes.strings.close),
        Modifier.size(
            24.dp,
        ),
        ModusTheme.colors.onSurface,
    )
}

@Suppress("ktlint")
internal val `lambda_3`: @Composable () -> Unit = {
    Icon(
        Icons
            .Filled
            .Close,
        text(SharedRes.strings.close),
        Modifier.size(
            24.dp,
        ),
        ModusTheme.colors.onSurface,
    )
}

/**
 * The RowScope receiver means this can only be invoked where a row scope is in effect.
 */
@Suppress("ktlint")
internal val `lambda_4`: @Composable RowScope.() -> Unit = {
    Material3Icon(
        painterResource(
            SharedRes.images.ic_blue_dot,
        ),
        text(SharedRes.strings.wcag_filter_applied),
        tint = ModusTheme.colors.primary,
    )
}

/**
 * A null content description gives the chevron no spoken label for accessibility services.
 */
@Suppress("ktlint")
internal val `lambda_5`: @Composable () -> Unit = {
    Icon(
        painterResource(
            SharedRes.images.chevron_right,
        ),
        null,
        Modifier.size(
            24.dp,
        ),
        ModusTheme.colors.onSurface,
    )
}
