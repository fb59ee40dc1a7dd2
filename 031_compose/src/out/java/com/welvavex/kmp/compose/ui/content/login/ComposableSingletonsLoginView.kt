/*
 * Holds fixed pieces of login-screen content as stored composable lambdas, so each is built once
 * and the same instance is passed wherever it is used. Two draw the back and front city background
 * images, two draw a clear icon, and one draws a centred account-selection label with a dropdown
 * arrow. Images come from shared resources, and tints come from LocalLoginViewColors.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$LoginViewKt` {
    /**
     * Back city layer. The tint is read from LocalLoginViewColors when this runs, so it follows
     * whichever colors the surrounding composition provides.
     */
    internal val `lambda$2076094191`: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {

            Image(
                painter = painterResource(SharedRes.images.login_bg_city_back),
                contentDescription = "login_bg_city_back",
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.BottomCenter,
                colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityBackImageTintColor),
            )
        }

    /**
     * Front city layer, drawn like the back one but with its own tint. fillMaxSize with
     * BottomCenter keeps the image pinned to the bottom edge.
     */
    internal val `lambda$-1612629800`: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {

            Image(
                painter = painterResource(SharedRes.images.login_bg_city_front),
                contentDescription = "login_bg_city_front",
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.BottomCenter,
                colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityFrontImageTintColor),
            )
        }

    internal val `lambda$86470198`: @Composable () -> Unit =
        @Composable {

            Icon(
                painter = painterResource(SharedRes.images.ic_text_clear),
                contentDescription = "Remove organisation from history",
            )
        }

    /**
     * Uses the same clear icon as the history entry above and differs only in its accessibility
     * description.
     */
    internal val `lambda$-2137611388`: @Composable () -> Unit =
        @Composable {

            Icon(
                painter = painterResource(SharedRes.images.ic_text_clear),
                contentDescription = "Login Text Clear",
            )
        }

    internal val `lambda$1094567099`: @Composable RowScope.() -> Unit =
        @Composable {

            // weight(1f) comes from the RowScope receiver and gives the text all the width the
            // icon leaves, so the text is centred across that space.
            Text(
                text = "Select Account",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.body1,
            )

            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = "Dropdown - Account Select",
            )
        }
}
