/*
 * Provides two login-screen composables: a logout floating action button pinned to the top-start
 * corner of an enclosing Box, and a fixed-height logo aligned to the start of an enclosing Column.
 * Each is an extension on a layout scope so it can call that parent's align. The button keeps no
 * state and only reports clicks by sending LoginEvent.LogOut to the caller's handler.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

@Composable
fun BoxScope.LogoutButton(onLoginEvent: (LoginEvent) -> Unit) {
    // The align(Alignment.TopStart) at the end of this modifier comes from the BoxScope receiver,
    // so LogoutButton can only be called inside a Box.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .kmpTestTag(LocalLoginViewTestTag.current.logoutButton).align(Alignment.TopStart),
    ) {
        ModusFloatingActionButton(
            text = text(SharedRes.strings.logout),
            image = SharedRes.images.ic_logout,
            size = ButtonSize.DEFAULT,
            style = FloatingActionButtonStyle.TERTIARY,
            onClick = { onLoginEvent(LoginEvent.LogOut) }
        )
    }
}
@Composable
fun ColumnScope.OneMobileLogoView() {
    val logoImage = painterResource(SharedRes.images.one_mobile_logo)
    // ContentScale.Fit scales the logo to fit within the 65dp height and keeps its aspect ratio.
    // CenterStart keeps it against the start edge when there is spare width.
    Image(
        modifier = Modifier
            .kmpTestTag("oneMobileLogo")
            .height(65.dp)
            .align(Alignment.Start),
        painter = logoImage,
        contentDescription = "one_mobile_logo",
        alignment = Alignment.CenterStart,
        contentScale = ContentScale.Fit,
    )
}
