/*
 * Renders a static multi-factor setup screen: a title, an illustration, three icon-and-text
 * sections, and two full-width buttons pinned to the bottom. It holds no state. Both button
 * callbacks are passed straight through to the buttons. The window's width class picks the
 * vertical padding, and the file-level opt-in is what allows the call to calculateWindowSizeClass.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun MfaSetupView(
    onOpenEBuilderClicked: () -> Unit,
    onCancelClicked: () -> Unit
) {
    // Any width class other than Compact counts as a tablet. For example, a phone in portrait is
    // Compact, so it gets 20dp top and 30dp bottom padding, while a Medium or Expanded window gets
    // 10dp on both.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // The outer column fills the full height so the button column below has vertical room to push
    // its buttons down. Side padding stays fixed at 58dp whatever the width class.
    Column(
        modifier = Modifier.fillMaxHeight().background(ModusTheme.colors.surface)
            .padding(
                start = 58.dp,
                top = if (isTablet) 10.dp else 20.dp,
                end = 58.dp,
                bottom = if (isTablet) 10.dp else 30.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = text(SharedRes.strings.mfa_setup_title),
            fontWeight = FontWeight.W600,
            fontSize = 16.sp,
            color = ModusTheme.colors.onSurface,
        )

        // Icon and description
        Icon(
            painter = painterResource(SharedRes.images.mfaVerification),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 15.dp),
            tint = ModusTheme.colors.primary,
        )
        // Stretching the illustration to fillMaxWidth only reserves horizontal space; the
        // painter's own aspect handling decides the drawn size.
        Text(
            text = text(SharedRes.strings.mfa_setup_required),
            color = ModusTheme.colors.onSurface,
        )

        // The smartphone glyph is sized 24 by 28dp, so it is slightly taller than the 24dp check
        // icon further down. The 32dp top padding separates each section from the previous text.
        Icon(
            painter = painterResource(SharedRes.images.smartphone),
            contentDescription = null,
            modifier = Modifier.padding(top = 32.dp, bottom = 8.dp).size(width = 24.dp, height = 28.dp),
            tint = ModusTheme.colors.primary,
        )
        Text(
            text = text(SharedRes.strings.mfa_setup_two_steps),
            color = ModusTheme.colors.onSurface,
        )

        // The check icon comes from the built-in Material rounded icon set, not the shared image
        // resources.
        Icon(
            Icons.Rounded.CheckCircle,
            contentDescription = null,
            modifier = Modifier.padding(top = 32.dp, bottom = 8.dp).size(width = 24.dp, height = 24.dp),
            tint = ModusTheme.colors.primary,
        )
        // No bottom spacing follows this text; the distance to the buttons comes from the button
        // column's bottom arrangement.
        Text(
            text = text(SharedRes.strings.mfa_setup_desktop_login),
            color = ModusTheme.colors.onSurface
        )

        // Buttons
        Column(
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxHeight()
        ) {
            // The button column comes last with fillMaxHeight, so it takes the height left over
            // and Arrangement.Bottom pushes both buttons to its base.
            ModusButton(
                text = text(SharedRes.strings.mfa_setup_goto),
                onClick = onOpenEBuilderClicked,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 15.dp),
                size = ButtonSize.DEFAULT,
                type = ButtonType.STANDARD,
                style = ButtonStyle.PRIMARY
            )
            // The 25dp bottom padding adds to the outer column's bottom padding, so the gap below
            // this tertiary button differs between phone and tablet.
            ModusButton(
                text = text(SharedRes.strings.cancel),
                onClick = onCancelClicked,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 25.dp),
                size = ButtonSize.DEFAULT,
                type = ButtonType.STANDARD,
                style = ButtonStyle.TERTIARY
            )
        }
    }
}
