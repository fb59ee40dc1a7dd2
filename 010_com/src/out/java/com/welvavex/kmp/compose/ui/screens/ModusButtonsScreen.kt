package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.Platform
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Cached composable lambdas for the Modus buttons screen, a switch row, and the greeting click handlers.
internal val lambda1676397412: @Composable AnimatedVisibilityScope.() -> Unit = {
    Image(
        painter = painterResource(SharedRes.images.android),
        contentDescription = null,
    )
}

/**
 * Delegates to lambda1937419774Content. As a top-level value, every use receives the same lambda
 * instance.
 */
internal val lambda1937419774: @Composable () -> Unit = { lambda1937419774Content() }

@Composable
private fun RowScope.switchRow(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
) {
    // The callback ignores the value the Switch passes and negates the current state, so each
    // click flips whatever the state holds at that moment.
    Switch(checked = enabled.value, onCheckedChange = { enabled.value = !enabled.value })
    Switch(
        checked = darkThemeEnabled.value,
        onCheckedChange = { darkThemeEnabled.value = !darkThemeEnabled.value },
    )
}

/**
 * All five greetAndToggle functions have the same body, so a change to the greeting or toggle must
 * be made in each of them.
 */
private fun greetAndToggleFirst(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    // Each call rewrites the same text but flips visibility, so two calls return showImage to its
    // starting value.
    showImage.value = !showImage.value
}

private fun greetAndToggleSecond(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

private fun greetAndToggleThird(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

private fun greetAndToggleFourth(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

private fun greetAndToggleFifth(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}
