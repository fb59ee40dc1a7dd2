package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

// Shared composable lambdas for the close buttons of the activity type bottom sheet.
object `ComposableSingletons$ActivityTypeBottomSheetContentKt` {
    // Close icon tinted with the theme's onSurface color.
    internal val `lambda$_1532163470` = composableLambdaInstance(
        -1532163470,
        false,

        @Composable {
            // The explicit onSurface tint overrides the surrounding content color, so this icon
            // stays in the theme's surface text color.
            Icon(
                painterResource(SharedRes.images.close),
                contentDescription = "Option Menu Bottom Sheet Close Button",
                tint = ModusTheme.colors.onSurface,
            )
        },
    )

    // Close icon with the default tint.
    internal val `lambda$1018692207` = composableLambdaInstance(
        1018692207,
        false,

        @Composable {
            // Without a tint, Icon falls back to LocalContentColor, so the color follows the
            // enclosing container; the description matches the tinted variant.
            Icon(
                painterResource(SharedRes.images.close),
                contentDescription = "Option Menu Bottom Sheet Close Button",
            )
        },
    )
}
